/*
 * Shows a toast for playback errors reported by PlaybackServiceManager. start() attaches a
 * play-state listener under this class's simple name and registers a receiver on the activity for
 * six fmplayer actions. The listener turns player callbacks into broadcasts, and the receiver
 * reacts only to the error action. The error code travels in the broadcast. Whether a container
 * was supplied decides between a fresh Toast per error and one reused Toast. Call stop() only
 * after start(): it unregisters the receiver without checking started, and Android rejects
 * unregistering a receiver that is not registered.
 */
package com.zaltatro.fm.play.scroll;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaltatro.fm.R;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.play.PlayFragmentNewActivity;
import com.zaltatro.fm.play.playback.RadioPlaybackManager;
import com.zaltatro.fm.vitamio.player.IPlayStateListener;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;

/**
 * </br>
 * </br>类型名称 : PlaybackToastController 类型描述 : 播放异常提示控制器 功能细节描述 : 播放出现异常的时候，显示对应的toast提示用户
 */
public class PlaybackToastController {

  /**
   * Used as the key for both adding and removing the listener in PlaybackServiceManager.
   */
  private final String logTag = PlaybackToastController.class.getSimpleName();

  /**
   * Needed for toasts, string resources, receiver registration and sending broadcasts, so every
   * path here assumes it is non-null except showToast.
   */
  private Activity activity = null;

  /**
   * Only tested for null; it chooses between the two message tables in the receiver, and nothing
   * is ever added to it.
   */
  private ViewGroup container = null;

  /**
   * 1: MainActivity, 2: PlayFragmentNewActivity
   */
  private int sourceType = 0;

  /**
   * Keeps repeated start() calls from adding the listener and receiver twice.
   */
  private boolean started = false;

  /**
   * 0: 未知错误; 2: 电台无效; 3: 网络异常; 4: 资源异常;
   */
  private int errorType;

  /**
   * Created lazily by showToast and then reused, so a later message replaces the text of the one
   * on screen.
   */
  private Toast toast;

  /**
   * 播放状态监听器
   */
  private BroadcastPlayListener playListener;
  /**
   * Only the error action does anything; the other five are registered but ignored. The error code
   * comes from the intent's errorType extra, falling back to the errorType field when it is absent.
   */
  private BroadcastReceiver receiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.zaltatro.fm.fmplayer.onBufferingStart".equals(action)) {
      } else if ("com.zaltatro.fm.fmplayer.onBufferingEnd".equals(action)) {
      } else if ("com.zaltatro.fm.fmplayer.onPlay".equals(action)) {
      } else if ("com.zaltatro.fm.fmplayer.onPause".equals(action)) {
      } else if ("com.zaltatro.fm.fmplayer.onCompletion".equals(action)) {
      } else if ("com.zaltatro.fm.fmplayer.onError".equals(action)) {
        // The intent's errorType extra wins; the field set in onSeek is used only when the extra
        // is absent.
        int errorType = intent.getIntExtra("errorType", PlaybackToastController.this.errorType);
        if (container == null) {// 没有容器时直接弹出 Toast
          // Codes 0 and 2 show the same text in this branch, and codes such as 1, 5 or negative
          // values reach default and show nothing.
          switch (errorType) {
            case 2:// 电台无效
              Toast.makeText(activity, "\u8be5\u7535\u53f0\u65e0\u6548\uff0c\u8bd5\u8bd5\u5176\u5b83\u7535\u53f0", Toast.LENGTH_SHORT).show();
              break;
            case 3:// 网络异常
              Toast.makeText(activity, "\u64ad\u653e\u7535\u53f0\u65f6\uff0c\u68c0\u6d4b\u5230\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT).show();
              break;
            case 4:// 资源异常
              // For code 4, a non-null current channel file from RadioPlaybackManager is handed
              // back to PlaybackServiceManager as the current channel before the toast. The
              // message shown depends on whether that file was null.
              if (RadioPlaybackManager.getInstance().getCurrentChannelFile() != null) {
                PlaybackServiceManager.setCurrentChannel(RadioPlaybackManager
                    .getInstance().getCurrentChannelFile());
                Toast.makeText(activity, "\u68c0\u6d4b\u5230\u8d44\u6e90\u95ee\u9898\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
              } else {
                Toast.makeText(activity, "\u68c0\u6d4b\u5230\u8d44\u6e90\u95ee\u9898\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u8fdb\u5165", Toast.LENGTH_SHORT).show();
              }
              break;
            case 0:
              Toast.makeText(activity, "\u8be5\u7535\u53f0\u65e0\u6548\uff0c\u8bd5\u8bd5\u5176\u5b83\u7535\u53f0", Toast.LENGTH_SHORT).show();
              break;
            default:
              break;
          }

        } else {
          // Unlike the branch above, every code shows something here, because default also calls
          // showToast.
          switch (errorType) {
            case 2:// 电台无效
              showToast("\u8be5\u7535\u53f0\u65e0\u6548\uff0c\u8bf7\u8bd5\u8bd5\u5176\u5b83\u7535\u53f0");
              break;
            case 3:// 网络异常
              // Network errors use the shared no_network string resource instead of an inline
              // literal.
              showToast(activity.getString(R.string.no_network));
              break;
            case 4:// 资源异常
              // Same channel hand-back as the no-container branch, but the message does not depend
              // on whether the file was null.
              if (RadioPlaybackManager.getInstance().getCurrentChannelFile() != null) {
                PlaybackServiceManager.setCurrentChannel(RadioPlaybackManager
                    .getInstance().getCurrentChannelFile());
              }
              showToast("\u8be5\u7535\u53f0\u64ad\u653e\u4e0d\u4e86\uff0c\u8bf7\u8bd5\u8bd5\u5176\u4ed6\u7535\u53f0");
              break;
            case 0:
              showToast("\u672a\u77e5\u9519\u8bef\uff0c\u8bf7\u8bd5\u8bd5\u5176\u5b83\u7535\u53f0\u6216\u8282\u76ee");
              break;
            default:
              showToast("\u8be5\u7535\u53f0\u64ad\u653e\u4e0d\u4e86\uff0c\u8bf7\u8bd5\u8bd5\u5176\u4ed6\u7535\u53f0");
              break;
          }
        }
      }
    }
  };

  /**
   * Only stores references and builds the listener; nothing is registered until start().
   */
  public PlaybackToastController(Activity activity, ViewGroup container) {
    this.activity = activity;
    this.container = container;
    if (activity instanceof MainActivity) {
      sourceType = 1;
    } else if (activity instanceof PlayFragmentNewActivity) {
      sourceType = 2;
    }

    // One listener instance is reused, so start() after stop() registers the same stub again under
    // the same key.
    playListener = new BroadcastPlayListener();
  }

  /**
   * 启动播放状态的监听
   */
  public void start() {
    // started is set to true even when the guard skips registration, so it simply stays true
    // across repeated calls.
    if (!started) {
      PlaybackServiceManager.addListener(logTag, playListener);
      registerReceiver();
    }
    started = true;
  }

  /**
   * 停止监听播放状态
   */
  public void stop() {
    // Removal is by key, so it needs no reference to the listener object.
    PlaybackServiceManager.removeListener(logTag);
    started = false;
    unregisterReceiver();
  }

  /**
   * With a null activity nothing is shown. Otherwise the first call creates the Toast with empty
   * text, and every call sets the text and shows it again.
   */
  public void showToast(String text) {
    if (activity != null) {
      if (toast == null) {
        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
      }
      toast.setText(text);
      toast.show();
    }
  }

  /**
   * These six actions must match the strings sent by BroadcastPlayListener and compared in
   * onReceive; PlayingIconController registers the same six, so each broadcast reaches both
   * controllers when both are registered.
   */
  private void registerReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.zaltatro.fm.fmplayer.onBufferingStart");
    filter.addAction("com.zaltatro.fm.fmplayer.onBufferingEnd");
    filter.addAction("com.zaltatro.fm.fmplayer.onPlay");
    filter.addAction("com.zaltatro.fm.fmplayer.onPause");
    filter.addAction("com.zaltatro.fm.fmplayer.onCompletion");
    filter.addAction("com.zaltatro.fm.fmplayer.onError");
    // A receiver registered this way runs onReceive on the main thread, where creating and showing
    // a Toast is allowed.
    activity.registerReceiver(receiver, filter);
  }

  private void unregisterReceiver() {
    if (receiver != null) {
      activity.unregisterReceiver(receiver);
    }
  }

  /**
   * 通过广播来传递播放状态 ；
   */
  private class BroadcastPlayListener extends IPlayStateListener.Stub {

    @Override
    public void onPrepared() {
      // Player callbacks are not handled directly; each is resent as a broadcast on the activity
      // so the receiver above runs the reaction on the main thread.
      activity.sendBroadcast(new Intent("com.zaltatro.fm.fmplayer.onBufferingStart"));
    }

    @Override
    public void onPlay() {
      activity.sendBroadcast(new Intent("com.zaltatro.fm.fmplayer.onBufferingEnd"));
    }

    @Override
    public void onPause() {
      activity.sendBroadcast(new Intent("com.zaltatro.fm.fmplayer.onPlay"));
    }

    @Override
    public void onStop() {
      activity.sendBroadcast(new Intent("com.zaltatro.fm.fmplayer.onPause"));
    }

    @Override
    public void onComplete() {
      activity.sendBroadcast(new Intent("com.zaltatro.fm.fmplayer.onCompletion"));
    }

    /**
     * Buffer progress is dropped; no broadcast is sent for it.
     */
    @Override
    public void onBufferUpdate(int bufferProgress) {
    }

    @Override
    public void onSeek(int errorType) {
      // The code travels with the broadcast; the field is kept as a fallback for intents without
      // the extra.
      PlaybackToastController.this.errorType = errorType;
      // The error code goes into the intent as the errorType extra, which onReceive reads first.
      Intent errorIntent = new Intent("com.zaltatro.fm.fmplayer.onError");
      errorIntent.putExtra("errorType", errorType);
      activity.sendBroadcast(errorIntent);
    }
  }

}
