/*
 * Routes player, poll and timer broadcasts to a PlayFragmentNewActivity that is passed in at
 * construction. Each recognised action calls one fixed callback on the activity. All actions
 * except the timer cancel are handled only while the activity is attached and not finishing.
 * detach clears the activity so that later broadcasts are ignored.
 */
package com.zaltatro.fm.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.fm.mycenter.MyCenterFragment.SleepTimer;
import com.zaltatro.framework.component.debug.VoiceLog;

public class PlayNewActivityPlayReceiver extends BroadcastReceiver {
    private PlayFragmentNewActivity activity;

    public PlayNewActivityPlayReceiver(PlayFragmentNewActivity activity) {
        this.activity = activity;
    }

    /**
     * After this, every branch below skips its work because activity is null.
     */
    public void detach() {
        this.activity = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every action except the timer cancel is checked against an attached, non-finishing
        // activity before its callback runs.
        if ("com.zaltatro.fm.poll.newdatas".equals(action) && activity != null && !activity.isFinishing()) {
            VoiceLog.debug("mira", "ACTION_POLL_NEW_DATAS......");
            activity.onDataUpdated();
        } else if ("com.zaltatro.fm.fmplayer.onBufferingStart".equals(action) && activity != null && !activity.isFinishing()) {
            activity.onPlayStarted();
        } else if ("com.zaltatro.fm.fmplayer.onBufferingEnd".equals(action) && activity != null && !activity.isFinishing()) {
            activity.onPlayPaused();
        } else if ("com.zaltatro.fm.fmplayer.onPlay".equals(action) && activity != null && !activity.isFinishing()) {
            activity.onPlayStopped();
        } else if ("com.zaltatro.fm.fmplayer.onPause".equals(action) && activity != null && !activity.isFinishing()) {
            activity.onLoadingStarted();
        } else if ("com.zaltatro.fm.fmplayer.onCompletion".equals(action) && activity != null && !activity.isFinishing()) {
            activity.onLoadingFinished();
        } else if ("com.zaltatro.fm.fmplayer.onError".equals(action) && activity != null && !activity.isFinishing()) {
            activity.onLoadFailed();
        } else if (action.equals("com.zaltatro.fm.timer.off.cancel")) {
            if (activity != null) {
                VoiceLog.debug("mira", "ACTION_TIMER_OFF_CANCEL..........");
                // Cancels the running sleep timer and clears it, so later reads return null.
                if (activity.getSleepTimer() != null) {
                    activity.getSleepTimer().cancel();
                    activity.setSleepTimer((SleepTimer) null);
                }
            }

            // The label goes back to "定时" whenever the activity has one, whether or not a timer
            // was running.
            if (activity != null && activity.getTimingText() != null) {// 恢复显示为定时
                activity.getTimingText().setText("定时");
            }
        }
    }
}
