/*
 * Broadcast receiver that routes system and app broadcasts by action. Boot or reboot calls
 * AlarmSettings.init. Connectivity changes pause or resume both players and warn about mobile
 * data. Storage mount and removal show toasts, and headset unplugging is passed to AppUtils. Two
 * app-defined actions save the item now playing to recent history and announce it with a
 * KG_ACTION_RECENT_DATA broadcast. Network handling keeps the dialog, toast flag and pause flag in
 * static fields, so a later broadcast, possibly on another receiver instance, sees what an earlier
 * one set. Activities register through setCurrentActivity so the mobile-data dialog has a window.
 */
package com.zaltatro.fm.component;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.db.dao.PeriodicalDao;
import com.zaltatro.fm.db.dao.RadioHistoryDao;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackService;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.PeriodicalInfo;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.play.playback.PlaybackManager;
import com.zaltatro.fm.play.playback.RadioPlaybackManager;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.Keys;
import com.zaltatro.fm.setting.alarm.AlarmSettings;
import com.zaltatro.fm.songdownload.SongDownloadUtils;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.DialogHelper;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.framework.component.base.BaseFragmentActivity;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.NetworkUtil;

public class StateComponent extends BroadcastReceiver {

    private final String TAG = StateComponent.class.getSimpleName();

    // 网络弹窗
    private static Dialog networkDialog = null;

    // 网络通知可用性
    private static boolean toastEnabled = true;

    /**
     * Activity that hosts the mobile-data dialog; when it is null or lacks window focus, a
     * status-bar notification is posted instead.
     */
    private static BaseFragmentActivity currentActivity = null;

    /**
     * 因网络变化而暂停了播放
     */
    public static boolean pausedByNetwork = false;
    /**
     * Notification fields belong to this instance; notificationManager is fetched lazily in
     * onNetworkChanged and fetched again in showPausedNotification.
     */
    private NotificationManager notificationManager = null;
    private Notification notification = null;
    private PendingIntent pendingIntent = null;
    private RemoteViews notificationView;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions are compared in order, and an action matching none of them is ignored.
        String action = intent.getAction();
        VoiceLog.debug(TAG, "action--->" + action);
        // 开机或重启
        if (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_REBOOT)) {
            onBoot(context);
        }
        // 网络发生变化
        else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            onNetworkChanged(context);
            // SD拔出
        } else if (action.equals(Intent.ACTION_MEDIA_REMOVED)) {
            onSdRemoved(context);
            // SD插入
        } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            onSdMounted(context);
            // 锁屏
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            onScreenOff();
            // 耳机拔出
        } else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            onHeadsetUnplugged(intent);
        } else if (action.equals("com.zaltatro.fm.recent.music")) {
            insertRecentMusic(context);
        } else if (action.equals("com.zaltatro.fm.recent.program")) {
            insertRecentProgram(context);
        }

    }

    /** 关机或者重启后重置闹钟 */
    private void onBoot(Context context) {
        VoiceLog.debug("xhc", "开机 重启闹钟");
        AlarmSettings.init(context);
    }

    /** 网络发生变化 */
    private void onNetworkChanged(final Context context) {

        VoiceLog.debug(TAG, "网络状态发生改变");

        // 修改数据流配置
        if (AppPreferences.getInstance().getBoolean(Keys.highOrLowStreamKey, false)) {
            AppPreferences.getInstance().putString(Keys.highOrLowStreamKey, Keys.changeTheNetworkKey);
        }

        // Offline: the toast appears only while no mobile-data dialog is showing, the download
        // layer still marks the network usable, and toastEnabled is true. For example, two
        // disconnect broadcasts in a row give one toast, because the first clears the flag.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if ((networkDialog == null || !networkDialog.isShowing()) && SongDownloadUtils.isNetworkUsable() && toastEnabled) {
                Toast.makeText(context, "网络连接不可用，请检查网络连接", Toast.LENGTH_LONG).show();
                toastEnabled = false;
            }
        } else {
            // Any connection re-enables the toast and marks the network usable for downloads
            // before the type-specific handling below.
            toastEnabled = true;
            SongDownloadUtils.setNetworkUsable(true);
            if (NetworkUtil.getNetworkType(context).equals("wifi")) { // WIFI
                // downloads stopped by a network error go on over Wi-Fi (the song download service)
                context.sendBroadcast(new Intent(InternalPlaybackService.CONNECTIVITY_ACTION));
                // Removes the paused notification from showPausedNotification, which posts under
                // the same ID.
                if (notificationManager == null) {
                    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                }
                notificationManager.cancel(1238122);
                // If the mobile-data dialog is still open and neither player is playing or
                // buffering, the dialog is closed and the player halted for mobile data is
                // restarted by the path matching the streaming mode. The return then skips the
                // mobile check; if something still plays, control falls through.
                if (networkDialog != null && networkDialog.isShowing()) {
                    if (!(InternalPlaybackServiceUtil.isPlaying())
                            && !(InternalPlaybackServiceUtil.isBuffering())
                            && !(PlaybackServiceManager.isPlaying())
                            && !(PlaybackServiceManager.isBuffering())) { // 没有在播放
                        networkDialog.cancel();
                        if (pausedByNetwork) {
                            if (AppUtils.isStreamingMode()) {
                                PlaybackServiceManager.startPlayback();
                            } else {
                                InternalPlaybackServiceUtil.play();
                            }
                            pausedByNetwork = false;
                        }
                        return;
                    }
                }
            }
            // On mobile data, playback that needs the network is halted and the user is warned.
            if (NetworkUtil.isMobileNetwork(context)) {
                try {
                    // flag is true when either player is playing or buffering, or a download is
                    // active; flag2 is true when the current song is already downloaded and can
                    // play offline.
                    boolean flag = (PlaybackServiceManager.isPlaying() || PlaybackServiceManager.isBuffering()
                            || InternalPlaybackServiceUtil.isBuffering()
                            || InternalPlaybackServiceUtil.isPlaying() || SongDownloadUtils.getActiveCount() > 0);
                    boolean flag2 = AppUtils.isCurrentSongDownloaded();
                    // Streaming mode stops the streaming player even for a downloaded song;
                    // otherwise only an undownloaded song is paused. pausedByNetwork records the
                    // halt, so a later Wi-Fi broadcast or the dialog button restarts playback and
                    // clears the flag.
                    if (AppUtils.isStreamingMode()) {
                        if (PlaybackServiceManager.isBuffering() || PlaybackServiceManager.isPlaying()) {
                            PlaybackServiceManager.stop();
                            pausedByNetwork = true;
                        }
                    } else {
                        if ((InternalPlaybackServiceUtil.isPlaying() || InternalPlaybackServiceUtil.isBuffering()) && !flag2) { // 关掉未缓存节目的播放
                            InternalPlaybackServiceUtil.pause();
                            pausedByNetwork = true;
                        }
                    }

                    // 若当前播放的为缓存的则不弹出
                    if (!flag2 && flag && currentActivity != null && currentActivity.hasWindowFocus()) {
                        // Reached for an undownloaded song while something plays or downloads and
                        // the current activity has focus; the dialog is stored in the static
                        // networkDialog so a later Wi-Fi broadcast can cancel it.
                        networkDialog = DialogHelper.showDataFlowWarning(currentActivity, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) { // 播放或下载
                                // Confirming turns off the mobile-data warning, resumes whichever
                                // player was halted above and retries failed downloads.
                                PlaybackServiceManager.setMobileDataWarning(false);
                                if (pausedByNetwork) {
                                    if (AppUtils.isStreamingMode()) {
                                        PlaybackServiceManager.startPlayback();
                                    } else {
                                        InternalPlaybackServiceUtil.play();
                                    }
                                    pausedByNetwork = false;
                                }

                                SongDownloadUtils.retryFailed();

                            }
                        });
                        networkDialog.show();
                    } else if (!flag2 && flag) {
                        // Same case without a focused activity falls back to the notification; a
                        // downloaded current song gets neither.
                        showPausedNotification(context);
                    }
                } catch (Exception e) {
                    // Any exception ends the mobile handling where it was thrown; it is printed
                    // and not rethrown.
                    e.printStackTrace();
                }
            }

        }
    }

    /** SD卡已拔出 */
    private void onSdRemoved(Context context) {
        Toast.makeText(context, R.string.sd_remove, Toast.LENGTH_SHORT).show();
    }

    /** SD卡挂载成功 */
    private void onSdMounted(Context context) {
        Toast.makeText(context, R.string.sd_mounted, Toast.LENGTH_SHORT).show();
    }

    /** 锁屏 */
    private void onScreenOff() {
    }

    /** 耳机拔出 */
    private void onHeadsetUnplugged(Intent intent) {
        VoiceLog.debug(TAG, "耳机拔出--->");
        AppUtils.onHeadsetUnplugged();
    }

    /**
     * 插入最近播放历史
     */
    private void insertRecentMusic(Context context) {
        VoiceLog.debug("mof", "insertRecent");
        // With no current radio entry nothing is saved or broadcast; otherwise
        // KG_ACTION_RECENT_DATA tells listeners the history changed.
        RadioEntry entry = RadioPlaybackManager.getInstance().getCurrentEntry();
        if (entry != null) {
            RadioHistoryDao.getInstance().saveRecent(entry);
            context.sendBroadcast(new Intent("KG_ACTION_RECENT_DATA"));
        }
    }

    private void insertRecentProgram(Context context) {
        Song entry = PlaybackManager.getInstance().getCurrentSong(context);
        // A null PeriodicalInfo from the conversion skips both the save and the broadcast.
        PeriodicalInfo mPeriodicalInfo = PlaybackManager.getInstance().toPeriodicalInfo(entry);
        if (mPeriodicalInfo != null) {
            PeriodicalDao.saveRecent(context, mPeriodicalInfo);
            context.sendBroadcast(new Intent("KG_ACTION_RECENT_DATA"));
        }
    }

    public static BaseFragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Held statically and read by onNetworkChanged and showPausedNotification; null disables the
     * dialog path.
     */
    public static void setCurrentActivity(BaseFragmentActivity currentActivity) {
        StateComponent.currentActivity = currentActivity;
    }

    /**
     * Posts a custom-layout notification that clears itself when tapped and opens the current
     * activity's class, or MainActivity when none is set, with weakNetworkNotifyKey set to true.
     */
    private void showPausedNotification(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notificationView = new RemoteViews(context.getPackageName(), R.layout.network_notification_item);
        notificationView.setTextViewText(R.id.notificationTitle, "酷FM网络发生变化，播放下载暂停");
        notification.contentView = notificationView;
        notification.icon = R.drawable.icon;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent intent;
        if (currentActivity != null) {
            intent = new Intent(context, currentActivity.getClass());
        } else {
            intent = new Intent(context, MainActivity.class);
        }
        intent.putExtra(Keys.weakNetworkNotifyKey, true);
        pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        notification.contentIntent = pendingIntent;

        // This ID matches the cancel in the Wi-Fi branch, so each new post replaces the previous
        // one.
        notificationManager.notify(1238122, notification);
    }
}
