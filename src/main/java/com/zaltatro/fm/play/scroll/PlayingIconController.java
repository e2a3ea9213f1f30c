/*
 * Keeps a play/pause ImageView in step with whichever player AppPreferences selects.
 * getKugouPlayerType 0 picks PlaybackServiceManager; any other value picks
 * InternalPlaybackServiceUtil. Construction calls refreshState to read the current player state.
 * register() then adds one listener to both players and a receiver on the activity. The listener
 * relays callbacks as broadcasts, and the receiver calls showPlaying, showPaused or showBuffering,
 * which swap drawables and the buffering animation and record state through setState.
 * togglePlayback is the click handler; it acts on that recorded state. Call unregister() only
 * after register(), since it unregisters the receiver unconditionally.
 */
package com.zaltatro.fm.play.scroll;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltatro.fm.R;
import com.zaltatro.fm.db.dao.SongDao;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.play.PlayCallback;
import com.zaltatro.fm.play.PlayFragmentNewActivity;
import com.zaltatro.fm.play.playback.PlaybackManager;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.DialogHelper;
import com.zaltatro.fm.vitamio.player.IPlayStateListener;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.NetworkUtil;

import java.io.File;

/**
 * 类型名称 :PlayingIconController 类型描述 :为播放按钮设置不同状态的状态显示 功能细节描述 : 正在播放 暂停 缓冲状态
 */
public class PlayingIconController {
  /**
   * Within this class the state codes are only compared for equality, so their numeric values
   * carry no further meaning.
   */
  public static final int STATE_PAUSE = 65538;
  public static final int STATE_PLAYING = 65539;
  public static final int STATE_BUFFERING = 65540;

  /**
   * The same key registers and removes the listener on both players.
   */
  private final String logTag = PlayingIconController.class.getSimpleName();

  /**
   * A value of 0 means no resource; showBuffering checks this for the buffering drawable and
   * animation, but the playing and paused ids are passed to getDrawable unchecked.
   */
  private int playingDrawableRes = 0;
  private int pausedDrawableRes = 0;
  private int bufferingDrawableRes = 0;
  private int idleDrawableRes = 0;
  private int bufferingAnimRes = 0;

  /**
   * Must be non-null: showPaused and setState touch it without a null check.
   */
  private ImageView animView = null;
  private ImageView iconView = null;
  private Activity activity = null;
  private Interpolator interpolator = null;
  /**
   * The public constructor passes null here, so the overlay steps in showPlaying and setState run
   * only when initialize receives a real view.
   */
  private ImageView overlayView = null;
  /**
   * Starts as paused, then refreshState overwrites it during construction. Afterwards it changes
   * only through setState, so it records the last show call rather than a live query of the
   * player.
   */
  private int state = STATE_PAUSE;
  /**
   * An optional external animation: only the play broadcast starts it, and the buffering, pause,
   * completion and error broadcasts stop it.
   */
  private AnimationDrawable animation = null;
  /**
   * True only while the buffering frame animation is shown, which lets setState know it must hide
   * animView when leaving buffering.
   */
  private boolean animating = false;
  private Animation fadeAnimation = null;
  /**
   * Holds the animView background after setBackgroundResource, so the frame animation can be
   * started.
   */
  private AnimationDrawable bufferingAnimation = null;

  private boolean active = true;
  /**
   * Guards register() so the listener and receiver are added at most once until unregister().
   */
  private boolean registered = false;

  /**
   * 播放状态监听器
   */
  private PlayStateListener playStateListener;

  /**
   * Lazily created and reused by showToast, so a later message replaces the text of an earlier
   * one.
   */
  private Toast toast;

  /**
   * May be null. It gets onStart on buffering start and play, and onStop on error and on every
   * buffer update.
   */
  private PlayCallback callback;

  /**
   * 播放器控制
   * 
   * @param iconView
   *          :是所显示的view
   * @param activity
   * @param playingDrawableRes
   *          :正在播放时的显示的图片资源
   * @param pausedDrawableRes
   *          :暂停播放时所显示的图片资源
   * @param bufferingDrawableRes
   *          :缓冲时所显示的图片资源
   * @param idleDrawableRes
   *          :空闲时所显示的图片资源
   * @param animView
   * @param bufferingAnimRes
   *          :显示动画资源
   * @param anim :动画处理
   */
  public PlayingIconController(ImageView iconView, Activity activity, int playingDrawableRes,
      int pausedDrawableRes, int bufferingDrawableRes, int idleDrawableRes,
      ImageView animView, int bufferingAnimRes, PlayCallback callback, AnimationDrawable anim) {
    this.callback = callback;
    this.animation = anim;
    // The mobile data warning is applied from the saved preference each time a controller is built.
    PlaybackServiceManager
        .setMobileDataWarning(AppPreferences.getInstance().getWifiFlowOnPlay());
    // The overlay view and interpolator are passed as null, so the interpolator becomes a
    // LinearInterpolator. Because initialize ends with refreshState, the icon matches the player
    // before register() is called.
    initialize(iconView, activity, playingDrawableRes, pausedDrawableRes, bufferingDrawableRes,
        idleDrawableRes, animView, bufferingAnimRes, null, null);
  }

  /**
   * 初始化播放器的不同状态；
   */
  private void initialize(ImageView iconView, Activity activity, int playingDrawableRes,
      int pausedDrawableRes, int bufferingDrawableRes, int idleDrawableRes,
      ImageView animView, int bufferingAnimRes, ImageView overlayView, Interpolator interpolator) {
    this.pausedDrawableRes = pausedDrawableRes;
    this.playingDrawableRes = playingDrawableRes;
    this.bufferingDrawableRes = bufferingDrawableRes;
    this.iconView = iconView;
    this.idleDrawableRes = idleDrawableRes;
    this.bufferingAnimRes = bufferingAnimRes;
    this.activity = activity;
    this.animView = animView;
    this.overlayView = overlayView;
    if (interpolator != null) {
      this.interpolator = interpolator;
    } else {
      this.interpolator = new LinearInterpolator();
    }
    // The listener is built once here and reused by every register() call.
    playStateListener = new PlayStateListener();
    // This must come last: the show methods dereference iconView, animView and activity, which are
    // only assigned above.
    refreshState();
  }

  // 播放按钮点击处理
  public void togglePlayback(final Activity activity2) {
    // Idle does nothing, and playing or buffering pauses. From paused the checks run in order. No
    // network in streaming mode gives a toast. An undownloaded song on a mobile network gives the
    // data-flow warning until the user confirms it. Network or a local file starts buffering.
    // Anything else gives a toast.
    if (state == STATE_IDLE) {
      // 如果状态是空闲状态，不做任何处理
    } else if (state == STATE_PLAYING || state == STATE_BUFFERING) {
      // The icon switches to paused at once instead of waiting for the player's broadcast.
      showPaused();
      // With player type 0, PlaybackServiceManager is paused only in record play mode and stopped
      // otherwise; the internal player is always paused.
      if (AppPreferences.getInstance().getKugouPlayerType() == 0) {
        if (PlaybackServiceManager.isRecordPlayMode()) {
          PlaybackServiceManager.pause();
        } else {
          PlaybackServiceManager.stop();
        }
      } else {
        InternalPlaybackServiceUtil.pause();
      }
    } else if (state == STATE_PAUSE) {
      // Used only by the final else branch, which is reached when playback cannot start for a
      // reason other than the earlier checks.
      String toastString = "\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5";
      // Connectivity is checked with the activity stored at construction, while the mobile-network
      // check below uses the argument activity2.
      if (!NetworkUtil.isNetworkConnected(activity) && AppUtils.isStreamingMode()) {//无网络，流模式下无法播放
        // For MainActivity, any showing static popupWindow is dismissed first, ignoring failures,
        // and the no-network toast is shown either way.
        if (activity2 instanceof MainActivity) {
          if (MainActivity.popupWindow != null && MainActivity.popupWindow.isShowing()) {
            try {
              MainActivity.popupWindow.dismiss();
            } catch (Exception e) {
            }
            showToast(activity.getString(R.string.no_network));
          } else {
            showToast(activity.getString(R.string.no_network));
          }
        } else if (activity2 instanceof PlayFragmentNewActivity) {
          // For PlayFragmentNewActivity without a showing popup, the toast appears only if the
          // window has focus. Any other activity type gets no feedback at all.
          if (PlayFragmentNewActivity.popupWindow != null &&
              PlayFragmentNewActivity.popupWindow.isShowing()) {
            try {
              PlayFragmentNewActivity.popupWindow.dismiss();
            } catch (Exception e) {
            }
            showToast(activity.getString(R.string.no_network));
          } else if (activity2.hasWindowFocus()) {
            try {
              showToast(activity.getString(R.string.no_network));
            } catch (Exception ex) {
              VoiceLog.debug("life", "popwindow show error");
            }
          }
        }
      } else if (!AppUtils.isCurrentSongDownloaded()
          && NetworkUtil.isMobileNetwork(activity2)
          && AppPreferences.getInstance().getWifiFlowOnPlay()) {
        // 弹框提醒用户使用移动网络可能会产生流量
        try {
          // On confirmation, the active player is stopped or paused, and the warning is switched
          // off in both the service and the saved preference. The icon is set to paused if that
          // player is neither playing nor buffering. togglePlayback then runs again; with the
          // preference now false, it skips this dialog branch.
          DialogHelper.showDataFlowWarning(activity2,
              new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  if (AppPreferences
                      .getInstance()
                      .getKugouPlayerType() == 0) {
                    if (PlaybackServiceManager
                        .isRecordPlayMode()) {
                      PlaybackServiceManager.pause();
                    } else {
                      PlaybackServiceManager.stop();
                    }
                    PlaybackServiceManager.setMobileDataWarning(false);
                    AppPreferences.getInstance()
                        .setWifiFlowOnPlay(false);
                    // 如果系统播放器没有正常播放
                    if (!PlaybackServiceManager.isPlaying()
                        && !PlaybackServiceManager
                            .isBuffering()) {
                      showPaused();
                    }
                  } else {
                    InternalPlaybackServiceUtil.stop();
                    PlaybackServiceManager.setMobileDataWarning(false);
                    AppPreferences.getInstance()
                        .setWifiFlowOnPlay(false);
                    // 如果内置播放器没有正常播放
                    if (!InternalPlaybackServiceUtil
                        .isPlaying()
                        && !InternalPlaybackServiceUtil
                            .isBuffering()) {
                      showPaused();
                    }
                  }
                  togglePlayback(activity2);
                }
              });
        } catch (Exception e) {
          // If the dialog cannot be shown, the click is dropped: no toast, and the icon stays
          // paused.
          return;
        }
      } else if (NetworkUtil.isNetworkConnected(activity) || hasLocalFile()) {
        // 显示等待动画
        showBuffering();
        // showBuffering runs before the start call so the buffering icon appears immediately; the
        // player's broadcasts then move it on to playing or paused.
        if (AppPreferences.getInstance()
            .getKugouPlayerType() == 0) {

          PlaybackServiceManager.startPlayback();
        } else {
          InternalPlaybackServiceUtil.play();
        }
      } else {
        showToast(toastString);
      }
    }
  }

  /**
   * 查看本地是否有该歌曲的文件
   */
  private boolean hasLocalFile() {
    // In streaming mode this returns true without touching the disk. Otherwise it is true only
    // when SongDao gives a non-null path for the current song (looked up through
    // MainActivity.instance) and a file exists there.
    if (!AppUtils.isStreamingMode()) {
      Song currentSong = PlaybackManager.getInstance().getCurrentSong(
          MainActivity.instance);
      String path = SongDao.getFilePathOfSong(activity, currentSong);
      if (path != null && new File(path).exists()) {
        return true;
      } else {
        return false;
      }
    }
    return true;
  }

  /**
   * 显示toast
   */
  private void showToast(String text) {
    // Does nothing when activity is null. Otherwise it reuses one Toast, creating it with empty
    // text on first use.
    if (activity != null) {
      if (toast == null) {
        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
      }
      toast.setText(text);
      toast.show();
    }
  }

  // ////////////////////////////////////////////////////////////////////////////
  // 播放状态管理
  // ////////////////////////////////////////////////////////////////////////////

  protected static final int STATE_IDLE = 65537;

  /**
   * Returns the last state set by a show method, not a fresh query of either player.
   */
  public int getState() {
    return state;
  }

  /**
   * When leaving buffering, the frame animation view is hidden and cleared. The overlay is hidden
   * on every state except playing, so only showPlaying leaves it visible.
   */
  private void setState(int state) {
    this.state = state;

    if (state != STATE_BUFFERING && animating) {
      animView.setVisibility(View.GONE);
      animView.clearAnimation();
      animating = false;
    }

    if (overlayView != null && overlayView.getVisibility() == View.VISIBLE &&
        state != STATE_PLAYING) {
      overlayView.setVisibility(View.GONE);
      overlayView.clearAnimation();
    }
  }

  /**
   * 显示播放状态
   */
  public void showPlaying() {
    // Sets only the drawable and visibility; the state is recorded last, through setState.
    iconView.setImageDrawable(activity.getResources().getDrawable(
        playingDrawableRes));
    iconView.setVisibility(View.VISIBLE);

    // Each showPlaying call reloads and restarts the playing_fade animation on the overlay.
    if (overlayView != null) {
      overlayView.setVisibility(View.VISIBLE);
      overlayView.startAnimation(AnimationUtils.loadAnimation(
          activity, R.anim.playing_fade));
    }

    setState(STATE_PLAYING);
  }

  /**
   * 显示暂停状态
   */
  public void showPaused() {
    // animView is hidden here even when no buffering animation was running.
    animView.setVisibility(View.GONE);
    iconView.setImageDrawable(activity.getResources().getDrawable(
        pausedDrawableRes));
    iconView.setVisibility(View.VISIBLE);
    setState(STATE_PAUSE);
  }

  /**
   * 显示缓冲状态
   */
  public void showBuffering() {
    // 显示动画
    if (state != STATE_BUFFERING) {
      // The enclosing check ignores repeated buffering events, so the animation is not restarted.
      // With no buffering drawable, showPlaying runs first: state briefly becomes playing, then
      // setState below sets buffering.
      if (bufferingDrawableRes != 0) {
        iconView.setImageDrawable(activity.getResources().getDrawable(
            bufferingDrawableRes));
      } else {
        // 没有缓冲图标时显示播放状态
        showPlaying();
      }
      // The cast needs bufferingAnimRes to be a frame-animation resource. While it runs, iconView
      // is hidden and animating is set, which lets setState undo both later.
      if (bufferingAnimRes != 0) {
        animView.setVisibility(View.VISIBLE);
        animView.setBackgroundResource(bufferingAnimRes);
        bufferingAnimation = (AnimationDrawable) animView.getBackground();
        bufferingAnimation.start();
        animating = true;
        iconView.setVisibility(View.GONE);
      }
      setState(STATE_BUFFERING);
    }
  }

  /**
   * 刷新播放状态
   */
  public void refreshState() {
    // Playing is checked before buffering, so a player reporting both shows as playing; neither
    // gives paused.
    if (AppPreferences.getInstance().getKugouPlayerType() == 0) {
      if (PlaybackServiceManager.isPlaying()) {
        showPlaying();
      } else if (PlaybackServiceManager.isBuffering()) {
        showBuffering();
      } else {
        showPaused();
      }
    } else {
      if (InternalPlaybackServiceUtil.isPlaying()) {
        showPlaying();
      } else if (InternalPlaybackServiceUtil.isBuffering()) {
        showBuffering();
      } else {
        showPaused();
      }
    }

  }

  /**
   * 注册播放状态监听器，并注册广播
   */
  public void register() {
    // active is set on every call, but the listener and receiver are added only on the first call
    // after construction or unregister().
    active = true;
    if (!registered) {
      PlaybackServiceManager.addListener(logTag, playStateListener);
      InternalPlaybackServiceUtil.addPlayStateListener(logTag, playStateListener);
      registerReceiver();
    }
    registered = true;
  }

  /**
   * 注销播放状态监听器和广播
   */
  public void unregister() {
    // Removes the listener from both players by key before unregistering the receiver from the
    // activity.
    active = false;
    PlaybackServiceManager.removeListener(logTag);
    InternalPlaybackServiceUtil.removePlayStateListener(logTag);
    registered = false;
    unregisterReceiver();
  }

  /**
   * The same six actions as in PlaybackToastController, so broadcasts from either controller's
   * listener reach both receivers while both are registered.
   */
  private void registerReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.zaltatro.fm.fmplayer.onBufferingStart");
    filter.addAction("com.zaltatro.fm.fmplayer.onBufferingEnd");
    filter.addAction("com.zaltatro.fm.fmplayer.onPlay");
    filter.addAction("com.zaltatro.fm.fmplayer.onPause");
    filter.addAction("com.zaltatro.fm.fmplayer.onCompletion");
    filter.addAction("com.zaltatro.fm.fmplayer.onError");
    activity.registerReceiver(receiver, filter);
  }

  private void unregisterReceiver() {
    if (receiver != null) {
      activity.unregisterReceiver(receiver);
    }
  }

  private BroadcastReceiver receiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Runs on the main thread, which is where the show methods must update the views.
      if ("com.zaltatro.fm.fmplayer.onBufferingStart".equals(action)) {
        // 开始缓冲时显示等待动画
        VoiceLog.debug(logTag, "ON_BUFFERING_START--->");
        showBuffering();
        if (callback != null) {
          callback.onStart();
        }
        // The external animation is stopped while buffering and only restarted by the play
        // broadcast.
        if (animation != null) {
          animation.stop();
        }
      } else if ("com.zaltatro.fm.fmplayer.onBufferingEnd".equals(action)) {
        // 缓冲结束则切换为播放状态
        VoiceLog.debug(logTag, "ON_BUFFERING_END--->");
        showPlaying();
        if (animation != null) {
          animation.stop();
        }
      } else if ("com.zaltatro.fm.fmplayer.onPlay".equals(action)) {
        // 开始播放则切换为播放状态
        VoiceLog.debug(logTag, "ON_PLAY--->");
        showPlaying();
        if (callback != null) {
          callback.onStart();
        }
        if (animation != null) {
          animation.start();
        }
      } else if ("com.zaltatro.fm.fmplayer.onPause".equals(action)) {
        // 暂停播放则切换为暂停状态
        VoiceLog.debug(logTag, "ON_PAUSE--->");
        showPaused();
        if (animation != null) {
          animation.stop();
        }
      } else if ("com.zaltatro.fm.fmplayer.onCompletion".equals(action)) {
        VoiceLog.debug(logTag, "ON_COMPLETION--->");
        // A completion that arrives while the icon shows buffering leaves the buffering icon in
        // place.
        if (getState() != STATE_BUFFERING) {
          showPaused();
        }
        if (animation != null) {
          animation.stop();
        }
      } else if ("com.zaltatro.fm.fmplayer.onError".equals(action)) {
        // 播放出错则切换为暂停状态
        showPaused();
        // The icon is paused before the callback is told to stop.
        if (callback != null) {
          callback.onStop();
        }
        VoiceLog.debug(logTag, "ON_ERROR--->");
        if (animation != null) {
          animation.stop();
        }
      }
    }
  };

  /**
   * 播放状态监听器，监听缓冲开始 缓冲结束 播放 暂停 完成播放播放的出错这几个状态，并相应的发出广播
   */
  private class PlayStateListener extends IPlayStateListener.Stub {

    @Override
    public void onPrepared() {
      // Each player callback is resent as a broadcast, so the view changes happen in the receiver
      // on the main thread.
      activity.sendBroadcast(new Intent("com.zaltatro.fm.fmplayer.onBufferingStart"));
      Log.i("playstate", "onbuffering start...");
    }

    @Override
    public void onPlay() {
      activity.sendBroadcast(new Intent("com.zaltatro.fm.fmplayer.onBufferingEnd"));
      Log.i("playstate", "onBuffering end...");
    }

    @Override
    public void onPause() {
      activity.sendBroadcast(new Intent("com.zaltatro.fm.fmplayer.onPlay"));
      Log.i("playstate", "onPlay...");
    }

    @Override
    public void onStop() {
      activity.sendBroadcast(new Intent("com.zaltatro.fm.fmplayer.onPause"));
      Log.i("playstate", "onPause...");
    }

    @Override
    public void onComplete() {
      activity.sendBroadcast(new Intent("com.zaltatro.fm.fmplayer.onCompletion"));
      Log.i("playstate", "onCompletion...");
    }

    /**
     * No broadcast is sent for buffer progress; the value is ignored, and the callback receives
     * onStop on every update.
     */
    @Override
    public void onBufferUpdate(int bufferProgress) {
      if (callback != null) {
        callback.onStop();
      }
    }

    @Override
    public void onSeek(int errorType) {
      // No errorType extra is attached, so a PlaybackToastController receiving this broadcast
      // falls back to its own stored errorType field.
      activity.sendBroadcast(new Intent("com.zaltatro.fm.fmplayer.onError"));
    }
  }
}
