/*
 * Forwards each play-state callback to its handler as an empty message from a fixed set of what
 * codes. The mapping is not one to one: onPlay and onPrepared both send the prepare code, onPause
 * sends the start code and onStop the pause code. onBufferUpdate sends the buffer-end code and
 * onSeek the buffer-start code; the complete-message code goes only to onComplete.
 */
package com.zaltatro.fm.programinfo;

import android.os.Handler;

import com.zaltatro.fm.vitamio.player.IPlayStateListener;

public class PlayerMessageHandler extends IPlayStateListener.Stub {

    private final int prepareMessage = 0x20002;
    private final int startMessage = 0x20001;
    private final int pauseMessage = 0x20003;
    private final int stopMessage = 0x20004;
    private final int completeMessage = 0x20005;
    private final int bufferStartMessage = 0x20006;
    private final int bufferEndMessage = 0x20007;

    /**
     * Replaceable through setHandler; each callback posts to whichever handler is current.
     */
    private Handler handler;

    public PlayerMessageHandler(Handler handler) {
        super();
        this.handler = handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onBufferUpdate(int persent) {
        // Sent on every buffer update, whatever the percentage.
        handler.sendEmptyMessage(bufferEndMessage);
    }

    @Override
    public void onComplete() {
        handler.sendEmptyMessage(completeMessage);
    }

    @Override
    public void onPause() {
        handler.sendEmptyMessage(startMessage);
    }

    @Override
    public void onPlay() {
        handler.sendEmptyMessage(prepareMessage);
    }

    @Override
    public void onPrepared() {
        handler.sendEmptyMessage(prepareMessage);
    }

    @Override
    public void onSeek(int progress) {
        // The seek position is not passed on; only the code is sent.
        handler.sendEmptyMessage(bufferStartMessage);
    }

    @Override
    public void onStop() {
        handler.sendEmptyMessage(pauseMessage);
    }

}
