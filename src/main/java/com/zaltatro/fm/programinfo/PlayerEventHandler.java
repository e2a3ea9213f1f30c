/*
 * Play-state listener whose only active callback, onPlay, sends empty message 17 to the handler it
 * holds; every other callback does nothing. setHandler swaps the target handler.
 */
package com.zaltatro.fm.programinfo;

import android.os.Handler;

import com.zaltatro.fm.vitamio.player.IPlayStateListener;

/**
 * 播放器事件的处理，类只实现了部分事件侦听
 */
public class PlayerEventHandler extends IPlayStateListener.Stub {

    private Handler handler;

    public PlayerEventHandler(Handler handler) {
        super();
        this.handler = handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onBufferUpdate(int persent) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onPlay() {
        // The handler is used without a null check, so one must be set before playback starts.
        handler.sendEmptyMessage(17);
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onSeek(int progress) {

    }

    @Override
    public void onStop() {

    }

}
