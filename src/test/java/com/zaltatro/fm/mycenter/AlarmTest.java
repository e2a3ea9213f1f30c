/*
 * Tests two alarm features end to end against a local RadioApiServer. The first is the wake-up
 * alarm clock: the boot broadcast arms it again, and it reaches the main screen through the
 * splash. The second is live-programme appointments, booked with LiveAppointAlarmHelper and
 * cancelled from their list page. The scheduled helper finds an alarm by the action of the intent
 * its PendingIntent carries, so a test can check that an alarm is set and later gone. Both tests
 * end playback and stop the server in a finally block, so a failure does not leave them running
 * for the next test.
 */
package com.zaltatro.fm.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.db.dao.LiveAppointmentDao;
import com.zaltatro.fm.db.entity.LiveAppointment;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.play.playback.RadioPlaybackManager;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.setting.LiveAppointAlarmHelper;
import com.zaltatro.fm.setting.LiveAppointFragment;
import com.zaltatro.fm.splash.EntryActivity;
import com.zaltatro.standin.RadioApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * A one-time alarm clock at 7:30 on 中国之声: after a restart it is armed again; when it rings
     * the splash opens the main screen with the alarm, which switches it off and plays the channel.
     */
    @Test
    public void theAlarmClockWakesWithItsChannel() throws Exception {
        RadioApiServer server = MyTab.server();
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            AppPreferences prefs = AppPreferences.getInstance();
            prefs.setAlarmSwitch(true);
            prefs.setColockHour(7);
            prefs.setColockMins(30);
            prefs.setColockRepeatWeeksName("0");
            prefs.setAlarmRadio(1006);
            // The boot broadcast is what makes the app schedule the alarm from these preferences;
            // nothing above schedules it directly.
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            MyTab.settle(200);
            ScheduledAlarm alarm = scheduled(app, "com.zaltatro.fm.alarmclock");
            assertNotNull(alarm);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, at.get(Calendar.MINUTE));
            // A trigger at or before now would mean a past 7:30 was chosen instead of the next
            // one.
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

            // it rings
            Intent wake = shadowOf(alarm.operation).getSavedIntent();
            // The ring is replayed by starting the splash with the very intent the alarm's
            // PendingIntent would deliver.
            Activity entry = Robolectric.buildActivity(EntryActivity.class, wake).setup().get();
            Intent next = null;
            // Polls up to 100 times for the activity the splash starts next, because the splash
            // starts it only after some settling.
            for (int i = 0; i < 100 && next == null; i++) {
                MyTab.settle(100);
                next = shadowOf(app).getNextStartedActivity();
            }
            // When the splash first shows the guide, handing RESULT_OK back lets it go on to the
            // main screen, which is then the next started activity.
            if (next.getComponent().getClassName().endsWith("NewGuideActivity")) {
                shadowOf(entry).receiveResult(next, Activity.RESULT_OK, null);
                next = shadowOf(app).getNextStartedActivity();
            }
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("com.zaltatro.fm.alarmclock", next.getAction());
            // Ringing a one-time alarm switches the alarm off and removes its schedule, so it will
            // not ring again.
            assertFalse(prefs.getAlarmSwitch());
            assertEquals(null, scheduled(app, "com.zaltatro.fm.alarmclock"));
            // Opening the main screen with the alarm intent plays the alarm channel, 1006.
            MyTab.open(next);
            assertEquals(1006, RadioPlaybackManager.getInstance().getCurrentEntry().getId());
        } finally {
            // Runs even when an assertion fails, so playback does not carry into the next test.
            MyTab.endPlayback();
            server.stop();
        }
    }

    /**
     * A live programme booked on a channel's programme list shows on the My tab and in 直播预约,
     * where cancelling drops its alarm and row.
     */
    @Test
    public void aLiveAppointmentShowsAndIsCancelled() throws Exception {
        RadioApiServer server = MyTab.server();
        try {
            MainActivity main = MyTab.open();
            LiveAppointment appointment = new LiveAppointment();
            appointment.setAppointmentId(504);
            appointment.setAnchorName("午间音乐");
            appointment.setTitle("广东音乐之声");
            // Two hours ahead, 7,200,000 ms, so the appointment lies in the future and its alarm
            // can be set.
            long start = System.currentTimeMillis() + 2 * 3600 * 1000;
            appointment.setAppointmentTime(start);
            LiveAppointAlarmHelper.setAlarm(main, start, appointment);
            // The appointment's alarm is recognised by an intent action equal to the receiver's
            // class name.
            assertNotNull(scheduled(main, "com.zaltatro.fm.receiver.LiveAppointAlarmReceiver"));
            View my = MainActivity.myCenterFragment.getView();
            // Called directly, so the My tab text reflects the new appointment at once.
            MainActivity.myCenterFragment.updateLiveAppointText();
            // The line holds the anchor name, a space and more, so only its start is checked; the
            // message argument shows the actual text on failure.
            assertTrue(MyTab.text(my, R.id.broadname), MyTab.text(my, R.id.broadname).startsWith("午间音乐 "));

            my.findViewById(R.id.live_appoint_ll).performClick();
            MyTab.settle(1000);
            Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.second_fragment_root);
            assertTrue(String.valueOf(page), page instanceof LiveAppointFragment);
            ListView list = page.getView().findViewById(R.id.live_appoint_content);
            List<String> row = MyTab.rows(list).get(0);
            assertEquals("午间音乐", row.get(0));
            assertTrue(row.toString(), row.get(1).startsWith("广东音乐之声 "));
            // The cancel button is clicked on a row view freshly built by the adapter for row 0,
            // not on an attached child of the list.
            list.getAdapter().getView(0, null, list).findViewById(R.id.cancel_timing_txt).performClick();
            MyTab.settle(500);
            assertEquals(0, list.getAdapter().getCount());
            // Cancelling removes all three traces: the alarm, the stored appointment and the My
            // tab line, which falls back to the empty-state text.
            assertEquals(null, scheduled(main, "com.zaltatro.fm.receiver.LiveAppointAlarmReceiver"));
            assertTrue(LiveAppointmentDao.getInstance().queryAppointments(null, null, null).isEmpty());
            assertEquals("无直播预约节目", MyTab.text(my, R.id.broadname));
        } finally {
            MyTab.endPlayback();
            server.stop();
        }
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent carries an intent with this action, or
     * null if there is none; alarms without a PendingIntent are skipped, since they have no saved
     * intent to read.
     */
    private static ScheduledAlarm scheduled(Context context, String action) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }
}
