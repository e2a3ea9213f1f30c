/*
 * Runs a full MainActivity under Robolectric against a RadioApiServer from StandIn.start() and
 * drives the Discover "more" panel through clicks and hand-built touch events. settle advances the
 * main looper's clock in 50 ms steps while sleeping briefly in real time, so both delayed looper
 * work and background work can finish between steps. titles reads the tab order from the
 * ViewPager's PagerAdapter. After the reorder a second MainActivity is built, and its tabs must
 * show the new order, so the check depends on state kept outside the first activity.
 */
package com.zaltatro.fm.discover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FindMoreTest {

    /** The Discover "more" panel: a tap jumps to the category; a drag reorders the tabs, and the order is kept. */
    @Test
    public void morePanelJumpsAndReordersCategories() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            settle(500);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle(1500);
            ViewPager pager = (ViewPager) activity.findViewById(R.id.discover_viewpager);
            // The server's four categories arrive as four tabs in this order, with the recommend
            // tab first.
            assertEquals(List.of("推荐", "音乐", "资讯", "城市"), titles(pager));

            activity.findViewById(R.id.discover_tab_more).performClick();
            settle(500);
            ViewGroup panel = (ViewGroup) activity.findViewById(R.id.more_tab_list);
            // Panel child 2 is expected to match pager position 2, which the next assertion
            // checks.
            panel.getChildAt(2).performClick(); // 资讯
            settle(1500);
            assertEquals(2, pager.getCurrentItem());

            activity.findViewById(R.id.discover_tab_more).performClick();
            settle(500);
            panel = (ViewGroup) activity.findViewById(R.id.more_tab_list);
            // The sort button is pressed before the drag, and the finish button only after it.
            activity.findViewById(R.id.more_tab_sort_btn).performClick();
            drag(panel, panel.getChildAt(2), panel.getChildAt(1)); // 资讯 before 音乐
            settle(500);
            activity.findViewById(R.id.more_tab_finish_btn).performClick();
            settle(1500);
            // The pager is fetched again after finish so the check reads whatever view the
            // activity holds at that point.
            pager = (ViewPager) activity.findViewById(R.id.discover_viewpager);
            assertEquals(List.of("推荐", "资讯", "音乐", "城市"), titles(pager));

            // A fresh activity built from scratch must show the same reordered tabs, so the order
            // has to survive the first activity.
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle(1500);
            assertEquals(List.of("推荐", "资讯", "音乐", "城市"), titles((ViewPager) again.findViewById(R.id.discover_viewpager)));
        } finally {
            server.stop();
        }
    }

    /**
     * String.valueOf turns a null page title into "null" instead of throwing, so a missing title
     * shows up as a mismatch.
     */
    private static List<String> titles(ViewPager pager) {
        PagerAdapter adapter = pager.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(String.valueOf(adapter.getPageTitle(i)));
        }
        return titles;
    }

    /** Presses the middle of one item and lets go over another. */
    private static void drag(ViewGroup panel, View from, View to) throws InterruptedException {
        // The centre comes from layout bounds relative to the panel, the coordinate space
        // panel.dispatchTouchEvent expects; a child with left 0 and right 200 gives x 100.
        float x0 = (from.getLeft() + from.getRight()) / 2f;
        float y0 = (from.getTop() + from.getBottom()) / 2f;
        float x1 = (to.getLeft() + to.getRight()) / 2f;
        float y1 = (to.getTop() + to.getBottom()) / 2f;
        // All three events share the down time t and carry event times t, t + 50 and t + 400, so
        // the gesture reads as one continuous press.
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        // About 300 ms of looper time passes while the press is still held, so time-based handling
        // between the move and the release gets to run.
        settle(300);
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void settle(long millis) throws InterruptedException {
        // Steps are 50 ms each, rounded up: 500 gives 10 steps and 300 gives 6. Each step sleeps
        // only 20 ms of real time, so 500 ms of looper time takes about 200 ms of wall time.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
