/*
 * Shows a status-bar notification when an appointment alarm broadcast arrives. It then deletes the
 * stored appointment matching the broadcast's key and trigger time. Tapping the notification opens
 * EntryActivity with the channel key.
 */
package com.zaltatro.fm.component;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zaltatro.fm.R;
import com.zaltatro.fm.db.dao.LiveAppointmentDao;
import com.zaltatro.fm.db.entity.LiveAppointment;
import com.zaltatro.fm.preference.Keys;
import com.zaltatro.fm.splash.EntryActivity;
import com.zaltatro.fm.util.DateFormatUtils;

import java.util.List;

/**
 * 预约直播状态栏显示ui
 */
public class LiveAppointAlarmReceiver extends BroadcastReceiver {

    /**
     * Built lazily and reused only while this receiver instance lives.
     */
    private RemoteViews remoteViews;

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionName = intent.getAction();
        // Other actions are ignored, so the alarm intent must carry exactly this action string.
        if ("com.zaltatro.fm.receiver.LiveAppointAlarmReceiver".equals(actionName)) {
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            // A missing key becomes -1 and a missing trigger time becomes 0. The delete below then
            // targets those values.
            int key = intent.getIntExtra("key", -1);
            long trigerAtTime = intent.getLongExtra("trigerAtTime", 0);
            if (remoteViews == null) {
                remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.notify_live_appoint);
            }

            remoteViews.setTextViewText(R.id.notify_download_finish_textview_title, title);
            remoteViews.setTextViewText(R.id.notify_download_finish_textview_sub_title, content);
            // Shows the current time, not trigerAtTime.
            remoteViews.setTextViewText(R.id.notify_live_appoint_time, DateFormatUtils.formatTodayTomorrow(System.currentTimeMillis()));

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification();
            notification.icon = R.drawable.icon;
            notification.tickerText = "\u9177FM\u6d88\u606f";
            notification.contentView = remoteViews;
            notification.when = System.currentTimeMillis();

            Intent intent2 = new Intent(context, EntryActivity.class);
            intent2.setAction(Keys.liveAppointAction);
            intent2.putExtra("channel_key", key);
            // The request code is the channel key, so each key gets its own PendingIntent. A
            // second alarm for the same key replaces the extras via FLAG_UPDATE_CURRENT.
            PendingIntent alarmpendingIntent = PendingIntent.getActivity(
                    context, key, intent2,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            notification.contentIntent = alarmpendingIntent;
            notification.defaults = Notification.DEFAULT_VIBRATE;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The fixed notification id means each new alarm replaces the previous notification
            // instead of stacking.
            manager.notify(1000, notification);

            //notifiy后删除本条预约
            List<LiveAppointment> appointments = LiveAppointmentDao.getInstance()
                    .queryAppointments("key=" + key + " and numLiveTime = '" + trigerAtTime + "'", null,
                            null);
            // The delete runs only when the same filter finds at least one row.
            if (appointments != null && appointments.size() > 0) {
                LiveAppointmentDao.getInstance().deleteAppointments("key=" + key + " and numLiveTime = '" + trigerAtTime + "'", null);
            }
        }

    }
}
