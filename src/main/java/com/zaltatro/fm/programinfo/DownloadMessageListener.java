/*
 * Turns song download callbacks into a message with what 21, posted half a second later to the
 * handler it holds. setHandler can swap that handler.
 */
package com.zaltatro.fm.programinfo;

import android.os.Handler;
import android.os.Message;

import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.songdownload.DownloadStateListener;

/**
 * 歌曲下载的监听器，下载状态变化时通知界面刷新
 */
public class DownloadMessageListener extends DownloadStateListener.Stub {
    private Handler handler;

    public DownloadMessageListener(Handler handler) {
        super();
        this.handler = handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onProgress(Song song, int progress) {
        // Only progress values 2 and 5 post a refresh; any other value is ignored.
        switch (progress) {
        case 2:
        case 5:
            Message baiduMessage = new Message();
            baiduMessage.what = 21;
            handler.sendMessageDelayed(baiduMessage, 500);
            break;
        }
    }

    @Override
    public void onStateChanged(Song form, int state) {
        // Every state change posts the same message 21, whatever the state value is.
        Message message = new Message();
        message.what =  21;
        handler.sendMessageDelayed(message, 500);
    }

}
