/*
 * Schedules and cancels wake-up alarms for live-show appointments and keeps a database row for
 * each one. setAlarm stores the appointment and registers a broadcast to LiveAppointAlarmReceiver
 * whose request code is the new row key. cancelAlarm finds the row by appointment id and time,
 * cancels the matching PendingIntent and deletes those rows. computeTriggerTime turns an hour, a
 * minute and a day label into the wall-clock millis that setAlarm takes. The AlarmManager is
 * cached in a static field from whichever context reaches it first.
 */
package com.zaltatro.fm.setting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.fm.component.LiveAppointAlarmReceiver;
import com.zaltatro.fm.db.dao.LiveAppointmentDao;
import com.zaltatro.fm.db.entity.LiveAppointment;

import java.util.Calendar;
import java.util.List;

public class LiveAppointAlarmHelper {

  private static AlarmManager am;

  /**
   * The row key returned by the insert becomes the PendingIntent request code, so each appointment
   * gets its own alarm. Reusing a request code with FLAG_UPDATE_CURRENT replaces the earlier
   * extras instead of adding a second alarm.
   */
  public static void setAlarm(Context context, long triggerAtTime, LiveAppointment appointment) {

    long key = LiveAppointmentDao.getInstance().insertAppointment(appointment);

    if (am == null) {
      am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
    String content = "<<" + appointment.getAnchorName() + ">>已经开始了，进入收听吧";

    Intent intent = new Intent(context, LiveAppointAlarmReceiver.class);
    intent.setAction("com.zaltatro.fm.receiver.LiveAppointAlarmReceiver");

    intent.putExtra("title", appointment.getAnchorName());
    intent.putExtra("content", content);
    intent.putExtra("key", appointment.getAppointmentId());
    intent.putExtra("trigerAtTime", appointment.getAppointmentTime());

    PendingIntent sender = PendingIntent.getBroadcast(context, (int) key, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    // RTC_WAKEUP reads triggerAtTime as wall-clock milliseconds and wakes the device when the
    // alarm fires.
    am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, sender);
  }

  public static void cancelAlarm(Context context, LiveAppointment appointment) {
    // A PendingIntent is matched by request code plus the intent's action and component, not by
    // its extras. The cancel therefore only hits the alarm whose request code from setAlarm equals
    // lastid.
    int lastid = LiveAppointmentDao.getInstance().queryLastId(
        "key=" + appointment.getAppointmentId() + " and numLiveTime = '"
            + appointment.getAppointmentTime() + "'", null, null, 0);

    if (am == null) {
      am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
    String content = "<<" + appointment.getAnchorName() + ">>已经开始了，进入收听吧";

    Intent intent = new Intent(context, LiveAppointAlarmReceiver.class);
    intent.setAction("com.zaltatro.fm.receiver.LiveAppointAlarmReceiver");

    intent.putExtra("title", appointment.getAnchorName());
    intent.putExtra("content", content);
    intent.putExtra("key", appointment.getAppointmentId());
    intent.putExtra("trigerAtTime", appointment.getAppointmentTime());

    PendingIntent sender = PendingIntent.getBroadcast(context, lastid, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    am.cancel(sender);

    LiveAppointmentDao.getInstance().deleteAppointments(
        "key=" + appointment.getAppointmentId() + " and numLiveTime = '"
            + appointment.getAppointmentTime() + "'", null);
  }

  public static void cancelAlarms(Context context, List<LiveAppointment> list){
    if (am == null) {
      am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
    
    // A null or empty list does nothing more once the AlarmManager has been cached.
    if(list==null||list.size()<=0){
      return;
    }
    
    for(int i=0;i<list.size();i++){
      
      cancelAlarm(context, list.get(i));
    }
    
  }
  
  /**
   * Builds today's date at the given hour and minute, with seconds and milliseconds zeroed, in the
   * default time zone. Example: hour 20, minute 30 and day 明天 give today at 20:30:00.000 plus
   * 86,400,000 ms, which is 20:30 tomorrow.
   */
  public static long computeTriggerTime(int hour, int minute, String day) {
    Calendar calendar = Calendar.getInstance();

    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int dayOfMonth = calendar.get(Calendar.DATE);
    int hourOfDay = hour;
    int minuteOfHour = minute;

    calendar.set(year, month, dayOfMonth, hourOfDay, minuteOfHour, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    long triggerAtMillis = calendar.getTimeInMillis();
    
    // Only the exact label 明天 moves the time one day ahead. Any other label, including null, keeps
    // today's date even when that time has already passed.
    if(day!=null&&day.equals("明天")){
      triggerAtMillis +=24*60*60*1000;;
    }

    return triggerAtMillis;
  }

}
