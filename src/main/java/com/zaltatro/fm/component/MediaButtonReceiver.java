/*
 * Receives headset and media-button broadcasts and toggles playback. onReceive keeps only key-up
 * events and measures press length. It posts the key code and duration to MediaKeyHandler, which
 * picks the streaming or internal player. Messages carry what = 100, the only code the handler
 * acts on.
 */
package com.zaltatro.fm.component;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.framework.component.debug.VoiceLog;

/**
 * 耳机按键监听器
 * 当点击一下的时候就暂停或者开始播放
 */
public class MediaButtonReceiver extends BroadcastReceiver
{
    private final String TAG = MediaButtonReceiver.class.getSimpleName();

    /**
     * Created at construction, so it uses the looper of the thread that builds the receiver.
     */
    private Handler handler = new MediaKeyHandler();

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        VoiceLog.debug("MediaButtonReceiver","action--->"+intent.getAction());
        // 获得KeyEvent对象
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
        {
            KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only the release counts, so one press gives one toggle rather than two.
            if (keyEvent == null|| keyEvent.getAction() != KeyEvent.ACTION_UP)
            {
                return;
            }

            int keyCode = keyEvent.getKeyCode();
            // Press duration in milliseconds, from key-down to key-up. For example, 5300 - 3000 =
            // 2300 for a long hold.
            long eventTime = keyEvent.getEventTime() - keyEvent.getDownTime();

            Message message = Message.obtain();
            message.what = 100;
            Bundle bundle = new Bundle();
            bundle.putInt("key_code", keyCode);
            bundle.putLong("event_time", eventTime);
            message.setData(bundle);
            handler.sendMessage(message);
            // On an ordered broadcast, this keeps lower-priority receivers from handling the same
            // key.
            abortBroadcast();
        }
    }

    @SuppressLint("HandlerLeak")
    private class MediaKeyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Bundle bundle = msg.getData();
                    int keyCode = bundle.getInt("key_code");
                    long eventTime = bundle.getLong("event_time");
                    if (eventTime > 2000)
                    {
                        // 长按事件
                    }
                    switch (keyCode)
                    {
                        // 点一次
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            // Streaming mode uses PlaybackServiceManager; otherwise the internal
                            // player handles the key.
                            if (AppUtils.isStreamingMode()) {
                                // Playing or buffering both count as active. A press while
                                // buffering stops the stream instead of queuing playback.
                                if (PlaybackServiceManager.isPlaying()
                                        || PlaybackServiceManager.isBuffering())
                                {
                                    PlaybackServiceManager.stop();
                                }
                                else
                                {
                                    PlaybackServiceManager.startPlayback();
                                }
                            } else {
                                if (InternalPlaybackServiceUtil.isPlaying()
                                        || InternalPlaybackServiceUtil.isBuffering())
                                {
                                    // The internal player pauses rather than stops, unlike the
                                    // streaming branch.
                                    InternalPlaybackServiceUtil.pause();
                                }
                                else
                                {
                                    InternalPlaybackServiceUtil.play();
                                }
                            }

                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    // Codes other than 100 fall through to the default Handler behaviour.
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
