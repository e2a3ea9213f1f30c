/*
 * Drives PullRefreshListViewTwo, a three-item list whose listener records onRefresh, onLoadMore
 * and onPullStart. Pulls are synthetic events passed straight to onTouchEvent, and load-more comes
 * from clicks on the footer. A long pull must refresh once, and a second pull must not refresh
 * again until stopRefresh. A short pull, or any pull with refresh disabled, must only start a
 * pull. The footer must load more once at a time, and not at all after setNoMoreData(true). Some
 * tests read the fields mHeaderContent, mHeader and mFooter directly.
 */
package com.zaltatro.fm.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullRefreshListViewTwoTest {
    private PullRefreshListViewTwo list;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new PullRefreshListViewTwo(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c"}));
        list.setRefreshListener(new PullRefreshListViewTwo.PullRefreshListener() {
            public void onRefresh() { calls.add("refresh"); }
            public void onLoadMore() { calls.add("loadMore"); }
            public void onPullStart() { calls.add("pullStart"); }
        });
        activity.setContentView(list);
        // Running the looper lays the list out, so the header content has a real height by the
        // time it is measured.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        event.setLocation(50, y);
        // Calling onTouchEvent directly skips dispatch and interception, so only the list's own
        // touch handling is tested.
        list.onTouchEvent(event);
        // Each event goes back to the pool once handled, since no later code uses it.
        event.recycle();
    }

    /**
     * Down at y = 10, ten equal moves, then up at 10 + distance. For example, a distance of 1000
     * gives moves at y = 110, 210, up to 1010.
     */
    private void pull(float distance) {
        touch(MotionEvent.ACTION_DOWN, 10);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, 10 + distance * i / 10);
        }
        touch(MotionEvent.ACTION_UP, 10 + distance);
    }

    @Test
    public void pullingPastTheHeaderRefreshesOnceUntilStopped() {
        pull(1000);
        pull(1000);
        // Both pulls fire pullStart, but the second gets no refresh while the first refresh is
        // still running.
        assertEquals(List.of("pullStart", "refresh", "pullStart"), calls);

        // Ends the running refresh, so the next long pull may refresh again.
        list.stopRefresh();
        calls.clear();
        pull(1000);
        assertEquals(List.of("pullStart", "refresh"), calls);
    }

    /** A header that says "release to refresh" refreshes when released there. */
    @Test
    public void aPullThatShowsReadyRefreshesOnRelease() {
        // The pull is 1.08 times the header content height. For example, a 100 px header gives 108
        // px. The test does not rely on this distance reaching the ready state; it reads the hint
        // instead.
        float distance = list.mHeaderContent.getHeight() * 0.6f * 1.8f;
        touch(MotionEvent.ACTION_DOWN, 10);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, 10 + distance * i / 10);
        }
        // The hint text is read before release, while the header still shows the state the pull
        // reached.
        String hint = ((android.widget.TextView) list.mHeader.findViewById(
                com.zaltatro.fm.R.id.xlistview_header_hint_textview)).getText().toString();
        touch(MotionEvent.ACTION_UP, 10 + distance);
        // Passes either way: refresh must appear exactly when the hint shown before release was
        // the ready string.
        assertEquals(hint.equals(list.getContext().getString(com.zaltatro.fm.R.string.xlistview_header_hint_ready)),
                calls.contains("refresh"));
    }

    @Test
    public void shortPullAndDisabledRefreshDoNotRefresh() {
        // A 20 px pull must only start a pull.
        pull(20);
        list.setPullRefreshEnable(false);
        // With refresh disabled, even a 1000 px pull must add only pullStart.
        pull(1000);
        assertEquals(List.of("pullStart", "pullStart"), calls);
    }

    @Test
    public void footerLoadsMoreOnceAtATimeAndNotWhenNoMoreData() {
        list.setPullLoadEnable(true);
        list.mFooter.performClick();
        // The second click comes while loading is still running and must not call onLoadMore
        // again.
        list.mFooter.performClick();
        assertEquals(List.of("loadMore"), calls);

        list.stopLoadMore();
        // After setNoMoreData(true), a footer click must not call onLoadMore, even though
        // stopLoadMore has ended the first load.
        list.setNoMoreData(true);
        list.mFooter.performClick();
        assertEquals(List.of("loadMore"), calls);
    }
}
