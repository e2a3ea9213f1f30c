package com.zaltatro.fm.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    /**
     * My tab → 定时关闭 → "30分钟后": the tab's timer runs with its backup alarm, the choice is kept
     * for the next start and ten seconds before the end the tab warns; "不开启" clears it all.
     */
    @Test
    public void thirtyMinutesFromTheMyTabThenOff() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            // the player services bind while the main screen is created, before it shows
            // the player binding is static: one made by an earlier test's application is renewed
            android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
            try {
                com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil.unbindFromService(app);
            } catch (IllegalArgumentException notBound) {
            }
            com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil.bindToService(app);
            org.robolectric.android.controller.ActivityController<MainActivity> controller =
                    Robolectric.buildActivity(MainActivity.class).create();
            settle(1500);
            MainActivity main = controller.start().postCreate(null).resume().visible().get();
            settle(1000);
            MyCenterFragment my = MainActivity.myCenterFragment;
            assertNotNull(my.getView());
            my.getView().findViewById(R.id.alarm_ll).performClick();
            settle(500);
            ListView choices = main.findViewById(R.id.timer_list);
            choices.performItemClick(choices.getChildAt(2), 2, 2);
            settle(500);

            assertNotNull(my.getSleepTimer());
            assertEquals(1800, AppPreferences.getInstance().getChannelPlayColockSec());
            AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
            assertTrue(closeAlarmScheduled(alarms));

            // ten seconds before the end the tab warns (the end itself exits the app's process)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30 * 60 - 10));
            boolean warned = false;
            for (Intent i : shadowOf(main.getApplication()).getBroadcastIntents()) {
                warned |= "com.zaltatro.fm.timer.off.tip".equals(i.getAction()) && i.getIntExtra("second", -1) == 10;
            }
            assertTrue(warned);

            // "不开启" switches it off again
            my.getView().findViewById(R.id.alarm_ll).performClick();
            settle(500);
            choices = main.findViewById(R.id.timer_list);
            choices.performItemClick(choices.getChildAt(0), 0, 0);
            settle(500);
            assertNull(my.getSleepTimer());
            assertEquals(0, AppPreferences.getInstance().getChannelPlayColockSec());
            assertFalse(closeAlarmScheduled(alarms));
        } finally {
            server.stop();
        }
    }

    /**
     * Ten seconds before a sleep timer ends the screen in front counts down to the close; its
     * "取消关闭" keeps the app running: the timer, its backup alarm and the kept choice are cleared.
     */
    @Test
    public void theCountdownDialogCancelsTheClose() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            MainActivity main = MyTab.open();
            MyCenterFragment my = MainActivity.myCenterFragment;
            my.getView().findViewById(R.id.alarm_ll).performClick();
            MyTab.settle(500);
            ListView choices = main.findViewById(R.id.timer_list);
            choices.performItemClick(choices.getChildAt(1), 1, 1); // 10分钟后
            MyTab.settle(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10 * 60 - 10));
            android.app.Dialog countdown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(countdown.isShowing());
            android.widget.TextView text = countdown.findViewById(R.id.timer_off_text);
            // shown at ten seconds left, it counts down each second
            String shown = text.getText().toString();
            assertTrue(shown, shown.equals("酷FM将在 10 秒后关闭") || shown.equals("酷FM将在 9 秒后关闭"));
            int left = shown.contains("10") ? 10 : 9;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals("酷FM将在 " + (left - 3) + " 秒后关闭", text.getText().toString());

            countdown.findViewById(R.id.timer_off_btn_cancel).performClick();
            MyTab.settle(300);
            assertFalse(countdown.isShowing());
            assertNull(my.getSleepTimer());
            assertEquals(0, AppPreferences.getInstance().getChannelPlayColockSec());
            AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
            assertFalse(closeAlarmScheduled(alarms));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            for (Intent i : shadowOf(main.getApplication()).getBroadcastIntents()) {
                assertFalse("com.zaltatro.fm.music.click_action_close".equals(i.getAction()));
            }
        } finally {
            server.stop();
        }
    }

    private static boolean closeAlarmScheduled(AlarmManager alarms) {
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && "com.zaltatro.fm.music.click_action_close".equals(
                    shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return true;
            }
        }
        return false;
    }

    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }
}
