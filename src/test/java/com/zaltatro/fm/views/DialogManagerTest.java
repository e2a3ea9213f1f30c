/*
 * Shows the alarm prompt through DialogManager with a confirm listener and a timeout Callback,
 * both writing to one shared list. The test then advances the main looper's clock to see what
 * fires and when. Left alone, the callback fires after 10 s and by 31 s, and the dialog closes. A
 * confirm tap records only "confirm", and closing a second prompt records nothing, even after 31
 * s.
 */
package com.zaltatro.fm.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.zaltatro.fm.R;
import com.zaltatro.fm.util.Callback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The alarm prompt: confirm plays at once, unanswered it plays after 30 s, closed it does not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogManagerTest {
    /**
     * Both callbacks write here, so one assertion checks which of them fired and how many times.
     */
    private final List<String> calls = new ArrayList<>();

    private CommonDialog show(Activity activity) {
        return DialogManager.getInstance().showDialog(activity, new View.OnClickListener() {
            public void onClick(View v) { calls.add("confirm"); }
        }, "定时播放提醒", "马上收听", "确定", new Callback() {
            public void call() { calls.add("timeout"); }
        });
    }

    @Test
    public void unansweredPromptConfirmsAfterThirtySeconds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonDialog dialog = show(activity);
        // idleFor moves the looper's simulated clock forward and runs the tasks that fall due by
        // then. Nothing may have fired after 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of(), calls);
        // The total is now 10 + 21 = 31 s. So the timeout must fire after 10 s and by 31 s, and
        // the dialog must close with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(List.of("timeout"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmOrCloseStopsTheCountdown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonDialog dialog = show(activity);
        dialog.findViewById(R.id.sureBtn).performClick();
        // A second prompt from the same activity is closed at once. Its countdown must stop too,
        // or "timeout" would be added by the 31 s mark.
        show(activity).findViewById(R.id.cancelBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Only the confirm tap is recorded; neither countdown fires.
        assertEquals(List.of("confirm"), calls);
    }
}
