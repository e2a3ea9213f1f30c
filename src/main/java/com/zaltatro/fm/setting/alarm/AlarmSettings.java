package com.zaltatro.fm.setting.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.splash.EntryActivity;

import java.util.Calendar;

/**
 * The alarm clock: from the saved switch, time and repeat days, arms one RTC_WAKEUP alarm that
 * starts EntryActivity with the action com.zaltatro.fm.alarmclock, which then plays the alarm
 * radio. Repeat days are a comma list of Calendar.DAY_OF_WEEK values; "0" rings once.
 */
public class AlarmSettings {

	public static final String ACTION_ALARM_CLOCK = "com.zaltatro.fm.alarmclock";

	/** Re-arms the alarm from the preferences, or cancels it when the switch is off. */
	public static void init(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent sender = alarmIntent(context);
		am.cancel(sender);
		AppPreferences prefs = AppPreferences.getInstance();
		if (!prefs.getAlarmSwitch()) {
			return;
		}
		long trigger = nextTrigger(System.currentTimeMillis(), prefs.getColockHour(), prefs.getColockMins(),
				getRepeatDays());
		prefs.setColockTime(trigger);
		am.set(AlarmManager.RTC_WAKEUP, trigger, sender);
	}

	public static String getRepeatDays() {
		return AppPreferences.getInstance().getColockRepeatWeeksName();
	}

	public static void setAlarmEnabled(Context context, boolean enabled) {
		AppPreferences.getInstance().setAlarmSwitch(enabled);
		init(context);
	}

	/** The first hour:minute after now that falls on one of the repeat days (any day for "0"). */
	static long nextTrigger(long now, int hour, int minute, String repeatDays) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < 8; i++) {
			boolean dayFits = repeatDays.indexOf("0") != -1
					|| ("," + repeatDays + ",").contains("," + c.get(Calendar.DAY_OF_WEEK) + ",");
			if (c.getTimeInMillis() > now && dayFits) {
				break;
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c.getTimeInMillis();
	}

	private static PendingIntent alarmIntent(Context context) {
		Intent intent = new Intent(context, EntryActivity.class);
		intent.setAction(ACTION_ALARM_CLOCK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
