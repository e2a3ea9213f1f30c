/*
 * Builds a TagFlowLayout from an anonymous TagAdapter that makes one TextView per string, then
 * checks selection by clicking children. The tests rely on child i being tag i. The adapter field
 * keeps the last adapter made, so a test can preselect through it after layoutWith returns.
 * setMaxSelectCount(1) makes selection single.
 */
package com.zaltatro.fm.djspace.view.flowlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TagFlowLayoutTest {

    /**
     * Overwritten by every layoutWith call, so it always belongs to the most recent layout.
     */
    private TagAdapter<String> adapter;

    private TagFlowLayout layoutWith(String... tags) {
        TagFlowLayout layout = new TagFlowLayout(RuntimeEnvironment.getApplication());
        adapter = new TagAdapter<String>(Arrays.asList(tags)) {
            @Override
            public View getView(FlowLayout parent, int position, String t) {
                TextView view = new TextView(parent.getContext());
                view.setText(t);
                return view;
            }
        };
        // Setting the adapter builds the children at once; the tests click them without any layout
        // pass.
        layout.setAdapter(adapter);
        return layout;
    }

    @Test
    public void singleSelectionMovesAndTogglesOff() {
        TagFlowLayout layout = layoutWith("music", "talk", "news");
        layout.setMaxSelectCount(1);
        layout.getChildAt(0).performClick();
        // With at most one selection, clicking tag 2 moves the selection away from tag 0 instead
        // of adding to it.
        layout.getChildAt(2).performClick();
        assertEquals(Set.of(2), layout.getSelectedList());
        assertTrue(layout.getChildAt(2).isSelected());
        assertEquals(false, layout.getChildAt(0).isSelected());

        // Clicking the selected tag again clears it, leaving an empty set.
        layout.getChildAt(2).performClick();
        assertTrue(layout.getSelectedList().isEmpty());
    }

    @Test
    public void preselectionAndHandledClicksKeepTheSelection() {
        TagFlowLayout layout = layoutWith("music", "talk");
        layout.setMaxSelectCount(1);
        // Preselecting through the adapter after setAdapter still updates the layout's set and the
        // child's selected state.
        adapter.setSelectedList(1);
        assertEquals(Set.of(1), layout.getSelectedList());
        assertTrue(layout.getChildAt(1).isSelected());

        layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Returns true only for tag 0, so only that click counts as handled by the
                // listener.
                return position == 0;
            }
        });
        // The handled click on tag 0 leaves the selection at {1}.
        layout.getChildAt(0).performClick();
        assertEquals(Set.of(1), layout.getSelectedList());
    }
}
