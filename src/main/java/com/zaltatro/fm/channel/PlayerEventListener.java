/*
 * Bridges player state callbacks to a Handler. Each callback except onBufferUpdate sends one empty
 * message with a fixed code. The receiving Handler's thread does the actual work, whatever thread
 * the Stub is called on.
 */
package com.zaltatro.fm.channel;

import android.os.Handler;

import com.zaltatro.fm.vitamio.player.IPlayStateListener;

public class PlayerEventListener extends IPlayStateListener.Stub {

    private final int startEvent = 0x20001;

    private final int pauseEvent = 0x20002;

    private final int stopEvent = 0x20003;

    private final int bufferStartEvent = 0x20004;
    private final int bufferEndEvent = 0x20005;
    private final int progressEvent = 0x20006;
    /**
     * Must be non-null before the first callback, because each send dereferences it. setHandler
     * can retarget later messages.
     */
    private Handler handler;

    public PlayerEventListener(Handler handler) {
        super();
        this.handler = handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onPlay() {
        handler.sendEmptyMessage(startEvent);
    }

    @Override
    public void onPause() {
        handler.sendEmptyMessage(pauseEvent);

    }

    @Override
    public void onStop() {
        handler.sendEmptyMessage(stopEvent);
    }

    @Override
    public void onPrepared() {
        // onPrepared and onComplete map to the buffer start/end codes, not to separate
        // prepare/complete codes.
        handler.sendEmptyMessage(bufferStartEvent);

    }

    @Override
    public void onComplete() {
        handler.sendEmptyMessage(bufferEndEvent);

    }

    @Override
    public void onSeek(int time) {
        // The seek position is dropped; only the event code reaches the handler.
        handler.sendEmptyMessage(progressEvent);

    }

    @Override
    public void onBufferUpdate(int time) {
    }
}
