/*
 * Starts and stops the repeating alarm that launches PollService through a PendingIntent. Both
 * methods build the same service intent, with the same action and request code 0. So the
 * PendingIntent in cancelPoll matches the scheduled one, and cancel removes that alarm.
 */
package com.zaltatro.fm.poll;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AlarmHelper {
	public static void scheduleRepeatingPoll(Context context,
			int pollIntervalMinutes, boolean isWake) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE); // 先读取闹钟管理器,在设置为定期触发闹钟

		Intent i = new Intent(context, PollService.class);
		i.setAction("com.zaltatro.fm.service.PollingService");
		// FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so scheduling again replaces the
		// alarm rather than adding a second one.
		PendingIntent pending = PendingIntent.getService(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The first trigger is the current elapsed time, so the first poll fires at once. Elapsed
		// time keeps counting through sleep and ignores wall-clock changes.
		long currentTime = SystemClock.elapsedRealtime();

		// isWake chooses whether the alarm may wake a sleeping device. The interval is minutes
		// times 60,000 ms, so 15 gives 900,000 ms.
		if (isWake) {
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, currentTime,
					pollIntervalMinutes * 60 * 1000L, pending);
		} else {
			am.setRepeating(AlarmManager.ELAPSED_REALTIME, currentTime,
					pollIntervalMinutes * 60 * 1000L, pending);
		}
	}

	public static void cancelPoll(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, PollService.class); // 指定要启动的服务
		intent.setAction("com.zaltatro.fm.service.PollingService");
		PendingIntent pending = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT); // 设置为服务启动
		am.cancel(pending);
	}
}
