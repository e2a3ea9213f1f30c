/*
 * Puts a DragLinerLayout with one full-size child into an activity on a 400 by 600 dp screen. It
 * records the open, close and cancel listener calls and feeds the layout synthetic drags. A drag
 * across 60% of the width must report opened then closed. A drag across 20% must report opened
 * then canceled, and a mostly vertical move reports nothing. After each drag, scrollX must be back
 * at 0. With no children, a down event is not consumed.
 */
package com.zaltatro.fm.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The qualifiers fix the screen size, so getWidth, and with it the drag distances below, is the
 * same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w400dp-h600dp")
public class DragLinerLayoutTest {
    private DragLinerLayout layer;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The child gives the layer content to drag; the empty-layer test removes it again.
        layer = new DragLinerLayout(activity);
        layer.addView(new View(activity), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layer.setDragListener(new DragLinerLayout.DragListener() {
            public void onDragOpened(DragLinerLayout l) { calls.add("opened"); }
            public void onDragClosed(DragLinerLayout l) { calls.add("closed"); }
            public void onDragCanceled(DragLinerLayout l) { calls.add("canceled"); }
        });
        activity.setContentView(layer);
        // Running the looper lets layout happen, so getWidth is no longer zero when the tests
        // compute drag targets.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        // Every drag starts at (10, 100), and all events share one timestamp.
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        // Five moves at equal steps to the target. For example, toX = 250 gives x = 58, 106, 154,
        // 202 and 250 at constant y.
        for (int i = 1; i <= 5; i++) {
            layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE,
                    10 + (toX - 10) * i / 5, 100 + (toY - 100) * i / 5, 0));
        }
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
        // One second of looper time lets any slide animation finish before the scrollX assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void dragPastAThirdClosesTheLayer() {
        // The target is 10 plus 0.6 of the width, past the one-third mark named in the test.
        drag(10 + layer.getWidth() * 0.6f, 100);
        assertEquals(List.of("opened", "closed"), calls);
        assertEquals(0, layer.getScrollX());
    }

    @Test
    public void shortDragSlidesBackAndVerticalMoveIsNoDrag() {
        // Only 0.2 of the width, which must end in canceled rather than closed.
        drag(10 + layer.getWidth() * 0.2f, 100);
        // From (10, 100) to (30, 400): 20 px across against 300 px down, which must add no entry.
        drag(30, 400);
        // The list spans both drags, so the second drag adding nothing is checked here as well.
        assertEquals(List.of("opened", "canceled"), calls);
        assertEquals(0, layer.getScrollX());
    }

    @Test
    public void emptyLayerLetsTouchesThrough() {
        layer.removeAllViews();
        long now = SystemClock.uptimeMillis();
        // A false return means the empty layer did not consume the down, so the touch goes to
        // whatever lies beneath.
        assertFalse(layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0)));
    }
}
