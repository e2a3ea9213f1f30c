/*
 * Binds a PagerSlidingTabStrip to a ViewPager whose adapter has three titled pages, with both in a
 * vertical LinearLayout. The strip must build one TextView tab per title, in order. A tab click
 * must select the page at its index and report that index once to the tab click listener. The
 * selected tab's text color must then differ from an unselected tab's.
 */
package com.zaltatro.fm.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The plain framework Application is used instead of the app's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagerSlidingTabStripTest {

    @Test
    public void tabsFollowTitlesAndATapSelectsItsPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] titles = {"推荐", "音乐", "情感"};
        ViewPager pager = new ViewPager(activity);
        // generateViewId gives the pager an id that no other view in the hierarchy uses.
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return titles.length; }
            // Each page is a View added to the container, so the object returned for a position is
            // that view, and identity decides the match.
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
            // The strip's tab texts are expected to come from these titles, in adapter order.
            public CharSequence getPageTitle(int position) { return titles[position]; }
        });
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // -1 is MATCH_PARENT for the width; the heights are 100 px for the strip and 400 px for
        // the pager.
        root.addView(strip, new LinearLayout.LayoutParams(-1, 100));
        root.addView(pager, new LinearLayout.LayoutParams(-1, 400));
        activity.setContentView(root);
        // Binding happens after the adapter is set, so the strip can read all three titles from
        // it.
        strip.setViewPager(pager);
        final List<Integer> taps = new ArrayList<>();
        strip.setOnTabClickListener(new PagerSlidingTabStrip.TabClickListener() {
            public void onTabClick(View v, int position) { taps.add(position); }
        });
        // Running the main looper lets posted layout work finish before the tab views are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();

        // The tabs are read as the children of the strip's first child.
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("音乐", ((TextView) tabs.getChildAt(1)).getText().toString());

        // A click on the last tab must move the pager to item 2 and report 2 exactly once to the
        // listener.
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(List.of(2), taps);
        int selected = ((TextView) tabs.getChildAt(2)).getCurrentTextColor();
        int other = ((TextView) tabs.getChildAt(0)).getCurrentTextColor();
        // Only a difference is required, so the check does not depend on which colors the strip
        // uses.
        assertEquals(true, selected != other);
    }
}
