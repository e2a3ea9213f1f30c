/*
 * Arms and disarms one wake-up alarm that fires the close broadcast a given number of seconds from
 * now.
 */
package com.zaltatro.fm.setting.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The alarm that backs the sleep timer, broadcasting com.zaltatro.fm.music.click_action_close at
 * its end; cancelled with the timer.
 */
public class SleepTimerHelper {

	private static final String ACTION_CLOSE = "com.zaltatro.fm.music.click_action_close";

	public static void start(Context context, int seconds) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The 1000L makes the product a long; for example, 5400 seconds puts the alarm 5,400,000
		// ms ahead. Setting it again replaces the earlier alarm, because the PendingIntent is
		// equal.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, closeIntent(context));
	}

	public static void cancel(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(closeIntent(context));
	}

	private static PendingIntent closeIntent(Context context) {
		// start and cancel build an equal intent with request code 0, which is what lets cancel
		// find the armed alarm.
		return PendingIntent.getBroadcast(context, 0, new Intent(ACTION_CLOSE),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
