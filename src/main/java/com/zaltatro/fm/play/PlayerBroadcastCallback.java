/*
 * Receives player state callbacks through the IPlayStateListener binder stub and re-sends each one
 * as a broadcast, with a fixed action string, from the attached PlayFragmentNewActivity. Buffer
 * updates instead call the activity's live or record progress method, chosen by
 * PlaybackServiceManager's record mode. setActivity swaps the target, and while the activity is
 * null every callback is dropped.
 */
package com.zaltatro.fm.play;

import android.content.Intent;

import com.zaltatro.fm.vitamio.player.IPlayStateListener;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;

/**
 * 播放状态监听，把播放状态转发为广播
 */
public class PlayerBroadcastCallback extends IPlayStateListener.Stub {

    private PlayFragmentNewActivity activity;

    public PlayerBroadcastCallback(PlayFragmentNewActivity activity) {

        this.activity = activity;
    }

    public void setActivity(PlayFragmentNewActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onPrepared() {

        if (activity != null) {
            activity.sendBroadcast(new Intent("com.zaltatro.fm.fmplayer.onBufferingStart"));
        }
    }

    @Override
    public void onPlay() {

        if (activity != null) {
            activity.sendBroadcast(new Intent("com.zaltatro.fm.fmplayer.onBufferingEnd"));
        }
    }

    @Override
    public void onPause() {

        if (activity != null) {
            activity.sendBroadcast(new Intent("com.zaltatro.fm.fmplayer.onPlay"));
        }
    }

    @Override
    public void onStop() {

        if (activity != null) {
            activity.sendBroadcast(new Intent("com.zaltatro.fm.fmplayer.onPause"));
        }
    }

    @Override
    public void onComplete() {

        if (activity != null) {
            activity.sendBroadcast(new Intent("com.zaltatro.fm.fmplayer.onCompletion"));
        }
    }

    @Override
    public void onSeek(int what) {

        if (activity != null) {
            activity.sendBroadcast(new Intent("com.zaltatro.fm.fmplayer.onError"));
        }
    }

    @Override
    public void onBufferUpdate(int percent) {

        // The percent is not used; the activity recomputes progress from the player itself.
        if (activity != null) {
            if (!PlaybackServiceManager.isRecordPlayMode()) {
                activity.updateLiveProgress();
            } else {
                activity.updateRecordProgress();
            }
        }
    }

}
