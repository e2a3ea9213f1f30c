/*
 * Plays live channel streams and recorded catch-up programmes through the FMediaPlayer taken in
 * onCreate, choosing between them on every call by PlayDataPreference's record flag. Clients reach
 * it through PlayerStub: they set a ChannelFile or ChannelRecordFile, then call play.
 * startPlayback sets the source and prepares asynchronously; the prepared listener starts the
 * player on a worker thread, which posts to playHandler to fade in, show the notification and
 * start progress reports. playState is shared by the handler, worker threads and player callbacks,
 * and drives listener updates, retries after errors, and stopHandler's self-stop when the service
 * is neither playing nor bound.
 */
package com.zaltatro.fm.vitamio.player;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.fm.component.MediaButtonReceiver;
import com.zaltatro.fm.db.JsonCache;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.media.FMediaPlayer;
import com.zaltatro.fm.play.playback.RadioPlaybackManager;
import com.zaltatro.fm.play.playback.PlaylistState;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.Keys;
import com.zaltatro.fm.preference.PlayDataPreference;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.setting.manager.SettingManager;
import com.zaltatro.fm.statistics.MonitorReporter;
import com.zaltatro.fm.statistics.PlayDurationReporter;
import com.zaltatro.fm.statistics.RealtimeStatReporter;
import com.zaltatro.fm.util.DateFormatUtils;
import com.zaltatro.fm.util.DisplayUtil;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.JsonUtil;
import com.zaltatro.fm.util.ListenerDispatcher;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.HostReplacer;
import com.zaltatro.framework.device.NetworkUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.zaltatro.fm.util.AppUtils;
@SuppressLint("NewApi")
public class MediaPlaybackService extends Service  {

	private static final String TAG = MediaPlaybackService.class.getSimpleName();

	/**
	 * File path where listening durations recorded while offline are kept as space-separated
	 * "name#millis" entries; saveListenDuration reports and deletes them once the network is back.
	 */
	public static final String playTodayCacheKey = StoragePaths.ROOT_DIR + "playtoday";
	/**
	 * Stays -1 until the first onStartCommand; every stopSelf call passes it.
	 */
	private int startId = -1;	
	/**
	 * True from onBind or onRebind until onUnbind; stopHandler stops the service only while this
	 * is false.
	 */
	private boolean bound = false;
	private boolean stopRequested = true;
	private FMediaPlayer player;
	private AudioManager audioManager;
	/**
	 * Live mode reads currentChannelFile and record mode reads currentRecordFile. Both can be set
	 * at once, and the record flag picks which one is used.
	 */
	private ChannelFile currentChannelFile = null;
	private ChannelRecordFile currentRecordFile = null;
	/**
	 * Updated by ProgressReporter every 500 ms. onError adds lastPosition/1000 seconds to the
	 * record order before it retries.
	 */
	private long lastPosition = 0;

	/**
	 * maxVolume is the STREAM_MUSIC volume index read when a fade begins, and currentVolumeStep
	 * counts toward or away from it. The player volume is step/maxVolume, so with maxVolume 15 a
	 * fade has 16 levels from 0 to 1.0.
	 */
	private int maxVolume = 0;
	private int currentVolumeStep = 0;

	private long playStartTime = 0; // 开始播放时刻
	private long stopTime = 0; // 结束播放时刻

	/**
	 * Reset to 0 by startPlayback and stopPlayback and raised by onError. It is not reset by the
	 * reloads that RE_PLAY_NETWORK_AVAILABLE triggers, so it caps retries across a chain of
	 * errors.
	 */
	private int retryCount = 0;
	/**
	 * Replaced each time playback starts; stopPlayback, onError and onCompletion remove it from
	 * playHandler.
	 */
	private ProgressReporter progressReporter;
	private int playState = STATE_IDLE;

	/**
	 * prepareStartTime marks the start of preparation so startPlayRunnable can report startup
	 * latency. bufferStartTime and buffering track a rebuffer that began with network available.
	 * The stop, error and buffering-end paths each report its elapsed seconds with a different
	 * code letter.
	 */
	private long prepareStartTime = 0;// 开始缓存的时刻
	private boolean buffering = false;// 是否在缓存
	private long bufferStartTime = 0;// 缓存开始的时间
	/**
	 * mobileDataWarning and recordIntelliList are only stored and returned through PlayerStub.
	 */
	private boolean mobileDataWarning;
	private List<RecordIntelliEntity> recordIntelliList;
    
	/**
	 * 存放播放状态侦听器LISTENER
	 */
	private HashMap<String, IPlayStateListener> playStateListeners = new HashMap<String, IPlayStateListener>();

	/**
	 * Handler on the thread that creates the service, which for a Service is the main thread, so
	 * fades, notifications and listener dispatch all run in order on one thread. STATE_PLAYING,
	 * STATE_PAUSED and STATE_IDLE double as message codes, and STATE_BUFFERING (9) equals
	 * BUFFERING_START. Because of that, the STATE_BUFFERING message that startPlayback sends is
	 * handled as the BUFFERING_START case.
	 */
	@SuppressLint("HandlerLeak")
	private Handler playHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The notification Song is built for every message, fade steps included. It is null in
			// record mode with no record file, and in live mode with no channel file, because
			// buildSong returns null then.
			Song mSong ;
			if(!PlayDataPreference.getInstance().getChannelRecordPlay()){
				mSong = buildSong(currentChannelFile);
			}else{
				if(currentRecordFile!=null){
					mSong = buildSong(currentRecordFile);
					mSong.setShowName("回听:"+mSong.getShowName());
				}else{
					mSong = null;
				}
			}
				switch (msg.what) {

					// Each step sets volume step/maxVolume and re-posts itself after 80 ms until
					// the ratio reaches 1.0. With maxVolume 10 it passes through 0, 0.1 … 0.9 and
					// then sets 1.0, which takes about 0.8 s.
					case FADEIN:
						float fadeInVolume = currentVolumeStep * 1.0f / maxVolume;
						VoiceLog.debug("playfragment", "Fadein volume "+fadeInVolume);
						if (fadeInVolume >= 1.0f) {
							setVolume(1.0f, 1.0f);
						} else {
							setVolume(fadeInVolume,fadeInVolume);
							currentVolumeStep++;
							sendEmptyMessageDelayed(FADEIN, 80);
						} 					
						break;
					// Counts down from maxVolume with 5 ms between steps and ends by setting 0.
					case FADEOUT:
						float fadeOutVolume = currentVolumeStep * 1.0f / maxVolume;
						VoiceLog.debug("playfragment", "Fadeout volume "+fadeOutVolume);
						if (fadeOutVolume <= 0f) {
							setVolume(0f,0f);
						} else {
							setVolume(fadeOutVolume,fadeOutVolume);
							currentVolumeStep--;
							sendEmptyMessageDelayed(FADEOUT, 5);
						}
						break;
					// Each state message does up to three things: it broadcasts an intent,
					// refreshes the notification and dispatches a PLAYBACK_* code to listeners
					// with extra -1. STATE_IDLE does not broadcast.
					case BUFFERING_START:
						VoiceLog.warn(TAG,"改变通知栏STATE_BUFFERINGSTART--->");
						sendBroadcast(new Intent("com.zaltatro.fm.voice.start.buffering"));
						InternalPlaybackServiceUtil.notifyChangedNotifcation(mSong);
						sendStateToListeners(PLAYBACK_BUFFERINGSTART);
						break;
					case BUFFERING_END:
						VoiceLog.warn(TAG,"改变通知栏STATE_BUFFERINGEND--->");
						sendBroadcast(new Intent(new Intent("com.zaltatro.fm.voice.end.buffering")));
						InternalPlaybackServiceUtil.notifyChangedNotifcation(mSong);
						sendStateToListeners(PLAYBACK_BUFFERINGEND);
						break;
					case STATE_PLAYING:
						VoiceLog.warn(TAG,"改变通知栏STATE_PLAYING--->");
						//播放语音播报
						sendBroadcast(new Intent("com.zaltatro.fm.voice.play"));
						InternalPlaybackServiceUtil.notifyChangedNotifcation(mSong);
						sendStateToListeners(PLAYBACK_PLAYING);
						break;
					case STATE_PAUSED:
						VoiceLog.warn(TAG, "改变通知栏STATE_PAUSED--->");
						//播放语音播报
						sendBroadcast(new Intent("com.zaltatro.fm.voice.pause"));
						InternalPlaybackServiceUtil.notifyChangedNotifcation(mSong);
						sendStateToListeners(PLAYBACK_PAUSED);
						break;
					case STATE_IDLE:
						VoiceLog.warn(TAG,"改变通知栏STATE_IDLE--->");
						InternalPlaybackServiceUtil.notifyChangedNotifcation(mSong);
						sendStateToListeners(PLAYBACK_IDLE);
						break;
					// Full reload of the current mode's source. It stops and resets the player,
					// sets the source again and prepares, and the prepared listener then restarts
					// playback. playState is left unchanged. Setting the source also runs any
					// pending stopPlayer work and raises sourceCount.
					case RE_PLAY_NETWORK_AVAILABLE:
						player.stop();
						player.reset();
						if(!PlayDataPreference.getInstance().getChannelRecordPlay()){
							if(currentChannelFile!=null){
								setChannelSource();
								player.prepareCheckAsync();
							}
						}else{
							if(currentRecordFile!=null){
								setRecordSource();
								player.prepareCheckAsync();
							}
						}
						break;
					// Sent one minute after buffering starts without a network. It stops playback
					// only if the service is still buffering and the network is still down when
					// the message arrives.
					case RE_PLAY_CHECK_NETWORK:
						// 重试缓存的时候,判断如果无网络,则停止播放
                        if (playState == STATE_BUFFERING && !NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                        	stopPlayback();
                        }
						break;
					// Sent 60 s after playback starts. stopPlayer, notifyError and every new start
					// cancel it, so the broadcast fires only after a full minute of uninterrupted
					// play.
					case TOSS_RECENT_MUSIC:
						Intent intent = new Intent("com.zaltatro.fm.recent.music");
						sendBroadcast(intent);
						break;
					// Removing the old reporter before creating the new one keeps a single 500 ms
					// reporting chain. run() reports at once and then re-posts itself.
					case TOSS_START_PLAYER:
						try {
							onPlaybackStarted();
				        	/* 初始化上报播放进度 */
				            playHandler.removeCallbacks(progressReporter);
				            progressReporter = new ProgressReporter(player);
				            progressReporter.run();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
				}
		}

	};
	/**
	 * Any message stops the service with the latest startId, but only if it is not playing and no
	 * client is bound. onCreate and onStartCommand queue these with a one-minute delay, and
	 * binding clears them.
	 */
	@SuppressLint("HandlerLeak")
	private Handler stopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isPlaying() && !bound) {
				stopSelf(startId);
			}
		}
	};
	
	/**
	 * Message codes for playHandler. The PLAYBACK_* values below are dispatched to
	 * IPlayStateListener instances through ListenerDispatcher, not to the handler.
	 */
	private static final int FADEIN = 2;
	private static final int BUFFERING_START = 9;
	private static final int BUFFERING_END = 10;
	private static final int TOSS_RECENT_MUSIC = 0x404;
	private static final int TOSS_START_PLAYER = 0x406;
	private static final int FADEOUT = 0x303;
	private static final int RE_PLAY_CHECK_NETWORK = 0x407;
	private static final int RE_PLAY_NETWORK_AVAILABLE = 0x405;
	private static final int PLAYBACK_BUFFERINGSTART = 100;
	private static final int PLAYBACK_BUFFERINGEND = 101;
	private static final int PLAYBACK_PLAYING = 102;
	private static final int PLAYBACK_PAUSED = 103;
	private static final int PLAYBACK_IDLE = 104;
	private static final int PLAYBACK_ERROR = 105;
	private static final int PLAYBACK_PROCESS = 106;

	// 播放状态
	private static final int STATE_ERROR = -1;
	/**
	 * isPlaying counts only STATE_PLAYING, so the buffering, paused, error and complete states all
	 * count as not playing for the self-stop checks.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_COMPLETE = 5;
	private static final int STATE_RELEASE = 7;
	private static final int STATE_BUFFERING = 9;
	private static final int STATE_BUFFERING_FINISH = 10;

	/**
	 * These have the same values as android.media.MediaPlayer's MEDIA_INFO_BUFFERING_START and
	 * MEDIA_INFO_BUFFERING_END.
	 */
	private static final int MEDIA_INFO_BUFFERING_START = 701;
	private static final int MEDIA_INFO_BUFFERING_END = 702;
	/**
	 * The player callbacks act only when AppPreferences reports this player type; otherwise they
	 * return early or return false.
	 */
	private static final int FM_PLAYER_TYPE = 0;

	// 错误码
	private static final int MSG_NOTIFY_ERROR_PLAY_FAILED = 2;
	/**
	 * Sent as the "error" extra of the error broadcast and as the listener extra. onError can send
	 * the player's own what code instead.
	 */
	private static final int MSG_NOTIFY_ERROR_NO_NETWORK = 3;
	private static final int MSG_NOTIFY_ERROR_NO_DATA = 4;
	

	/**
	 * Runs on a worker thread from startPlayerThread. It mutes before start() so that fadeIn can
	 * ramp up from silence. Latency is the time since preparation began in seconds, so 1500 ms
	 * gives 1.5. TOSS_START_PLAYER and the posted runnable go to the same queue in that order. The
	 * runnable's fadeIn therefore runs after onPlaybackStarted's fadeIn and restarts the ramp from
	 * zero.
	 */
	private Runnable startPlayRunnable = new Runnable() {
		public void run() {
			Log.v("ServiceStub", "【开始播放】");
			try {
				setVolume(0f, 0f);
				// 返回值 成功-true 失败-false
				if (player != null && !player.start()) {
					playState = STATE_IDLE;
					playHandler.sendEmptyMessage(STATE_IDLE);
				} else {
					float start = (System.currentTimeMillis() - prepareStartTime) / 1000.0f;
					// The report runs on its own thread and reads the current file for the active
					// mode when it runs.
					new Thread(){
						public void run() {
							RealtimeStatReporter mRealtimeStatReporter = new RealtimeStatReporter(MediaPlaybackService.this);
							if(!PlayDataPreference.getInstance().getChannelRecordPlay()){
								mRealtimeStatReporter.reportRealtime(currentChannelFile.getUrl(), start,"B");
							}else{
								mRealtimeStatReporter.reportRealtime(currentRecordFile.getUrl(), start,"B");
							}
						}
					}.start();

					VoiceLog.error("xhc", "onplay  首次缓冲 " + start);
					Log.v("ServiceStub", "【开始播放执行】");
					playHandler.removeMessages(TOSS_START_PLAYER);
					playHandler.sendEmptyMessage(TOSS_START_PLAYER);
					playHandler.post(new Runnable() {
						public void run() {
							playState = STATE_PLAYING;
							fadeIn();
						}
					});
				}
							
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * PlayerStub holds this service only through a WeakReference.
	 */
	private final IBinder binder = new PlayerStub(this);

	@Override
	public void onCreate() {

		VoiceLog.debug("infox", "MediaPlaybackSercie服务onCreate()");
		super.onCreate();

		// init media player
		initMediaPlayer();

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// assign a bogus message that would stop the service if the client did
		// not bind to the service
		Message msg = stopHandler.obtainMessage();
		// If no client binds within 60 s, stopHandler stops the service unless it is playing by
		// then.
		stopHandler.sendMessageDelayed(msg, 60000);
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {
		}
		radioManager = PlaylistState.getInstance();
		registerMediaButton();
	}

	/**
	 * Set to the PlaylistState instance in onCreate. The stub's playlist methods check it for null
	 * because they may run before that.
	 */
	private PlaylistState radioManager;
	@Override
	public IBinder onBind(Intent intent) {
		// Binding cancels any pending self-stop.
		stopHandler.removeCallbacksAndMessages(null);
		bound = true;
		return binder;
	}

	/**
	 * 60000 ms, used for the self-stop delay and for the offline buffering check.
	 */
	private static final long ONE_MINUTE = 1000 * 60;
	
	/**
	 * Called because onUnbind returns true. It cancels the pending stop just as onBind does.
	 */
	@Override
	public void onRebind(Intent intent) {
		VoiceLog.debug("infox", "MediaPlaybackSercie服务onUnbind()");
		stopHandler.removeCallbacksAndMessages(null);
		bound = true;
	}

	/**
	 * Each start command replaces the pending self-stop with a fresh one-minute timer.
	 * START_STICKY asks the system to recreate the service after it is killed, possibly with a
	 * null intent, which is what the log line checks.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent == null)VoiceLog.debug("infox", "MediaPlaybackSercie服务onStartCommand() intent == null");
		else VoiceLog.debug("infox", "MediaPlaybackSercie服务onStartCommand() intent != null");
		
		this.startId = startId;
		// assign a bogus message that would stop the service if the player was
		// not started
		stopHandler.removeCallbacksAndMessages(null);
		Message msg = stopHandler.obtainMessage();
		stopHandler.sendMessageDelayed(msg, ONE_MINUTE);

		return START_STICKY;
	}
	
	/**
	 * Stops right away when nothing is playing. Returning true makes later binds arrive through
	 * onRebind.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		VoiceLog.debug("infox", "MediaPlaybackSercie服务onUnbind()");
		bound = false;
		if (!isPlaying())
			stopSelf(startId);
		return true;
	}

	/**
	 * Nulling player makes the null checks across the service skip player calls after release.
	 * Clearing both handlers keeps fades, retries and self-stop messages from running on a
	 * destroyed service.
	 */
	@Override
	public void onDestroy() {
		VoiceLog.debug("infox","MediaPlaybackService服务onDestroy");
		if (isPlaying())
			Log.e(TAG, "Service being destroyed while still playing.");

		if(player != null){
			Log.e(TAG, "MediaPlayback Service onDestroy");
			player.release();
		}
		
		player = null;
		
		stopHandler.removeCallbacksAndMessages(null);
		playHandler.removeCallbacksAndMessages(null);
		synchronized (playStateListeners) {
			playStateListeners.clear();
		}
		
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		} catch (Exception e) {
		}
		super.onDestroy();
		unregisterMediaButton();
		stopForeground(false);
	}

	private boolean isPlaying() {
		return playState == STATE_PLAYING;
	}
	
	private boolean isBuffering() {
		return playState == STATE_BUFFERING;
	}

	/**
	 * Live mode sets the channel source and prepares, moving to BUFFERING. Record mode does the
	 * same unless it is paused. A missing file reports NO_DATA, and with no player nothing
	 * happens.
	 */
	private void startPlayback() {
		VoiceLog.debug(TAG, "onPlay--->1");
		playHandler.removeMessages(RE_PLAY_NETWORK_AVAILABLE);
		retryCount = 0;
		buffering = false;
		if (player != null) {
			if(!PlayDataPreference.getInstance().getChannelRecordPlay()){
			if (currentChannelFile != null){
				// Only a call made while already buffering is ignored. Every other state, PLAYING
				// and PAUSED included, sets the source again and re-prepares, so a paused live
				// stream reloads instead of resuming.
				if(playState != STATE_BUFFERING){
					VoiceLog.debug(TAG, "onPlay--->4");
					Log.v("ServiceStub", "play[STATE_PREPARING]");
					prepareStartTime = System.currentTimeMillis();
					VoiceLog.error("xhc", "开始电台直播播放");
						setChannelSource();
						player.prepareCheckAsync();
						playState = STATE_BUFFERING;
						playHandler.sendEmptyMessage(STATE_BUFFERING);
				}
			}
			else
				notifyError(MSG_NOTIFY_ERROR_NO_DATA);
			
			}else{
				// The resume runs on its own thread and its exceptions are dropped. onBufferingEnd
				// runs at once, without waiting for it.
				if (currentRecordFile != null){
					// A paused recording resumes in place rather than reloading. onBufferingEnd
					// then moves the state to PLAYING.
					if(playState == STATE_PAUSED){
						new Thread(new Runnable()
						{   
							public void run()
							{
								try {
									player.resume();
								} catch (Exception e) {
								}
							}
						}).start();	
						onBufferingEnd();
					}else if(playState != STATE_BUFFERING){
						prepareStartTime = System.currentTimeMillis();
						VoiceLog.error("xhc", "开始电台回播播放");
							setRecordSource();
							player.prepareCheckAsync();
							playState = STATE_BUFFERING;
							playHandler.sendEmptyMessage(STATE_BUFFERING);
						}
				 } else
					notifyError(MSG_NOTIFY_ERROR_NO_DATA);
				
			}
			
		}
	}

	/**
	 * Starts startPlayRunnable on a new thread unless the state is already PLAYING. It is
	 * synchronized on the same monitor as the source-setting and stop code.
	 */
	private synchronized void startPlayerThread() {
		if(playState != STATE_PLAYING)
			new Thread(startPlayRunnable).start();
	}

	/**
	 * Runs on playHandler through TOSS_START_PLAYER. playStartTime is the base that
	 * saveListenDuration measures from, and the monitor report runs on its own thread so its
	 * network call stays off the handler.
	 */
	private void onPlaybackStarted() {
		playStartTime = System.currentTimeMillis();
		fadeIn();
		playHandler.sendEmptyMessage(STATE_PLAYING);

		playHandler.removeMessages(TOSS_RECENT_MUSIC);
		playHandler.sendEmptyMessageDelayed(TOSS_RECENT_MUSIC, 60000);
		Song mSong = null;
		if(!PlayDataPreference.getInstance().getChannelRecordPlay()){
			mSong =  buildSong(currentChannelFile);
		}else{
			if(currentRecordFile!=null){
				mSong =  buildSong(currentRecordFile);
				mSong.setShowName("回听:"+mSong.getShowName());
			}
		}
		InternalPlaybackServiceUtil.showNotifcation(mSong);
		
		new Thread() {
			@Override
			public void run() {
				try {
					MonitorReporter reporter = new MonitorReporter(MediaPlaybackService.this);
					reporter.reportMonitor(1, 0);
				} catch (ApiException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
		SettingManager.stopRing();
	}

	/**
	 * The state becomes PAUSED even without a player. In record mode startPlayback then resumes in
	 * place; in live mode it reloads.
	 */
	public void pausePlayback() {
		if (player != null) {
			player.pause();
			playHandler.sendEmptyMessage(STATE_PAUSED);
		}
			
		if (playState != STATE_PAUSED)
			playState = STATE_PAUSED;

	}

	/**
	 * If a rebuffer is in progress, its elapsed time is reported against the channel URL first.
	 * The method then cancels retries and progress reports, fades out and stops the player, and
	 * records the listening time. Setting playStartTime to 0 at the end makes a second stop skip
	 * the duration report.
	 */
	public void stopPlayback() {
		if (buffering) {
			final float end = (System.currentTimeMillis() - bufferStartTime) / 1000.0f;
			new Thread() {
				public void run() {
					RealtimeStatReporter mRealtimeStatReporter = new RealtimeStatReporter(MediaPlaybackService.this);
					mRealtimeStatReporter.reportRealtime(currentChannelFile.getUrl(), end, "I");
				}
			}.start();
			buffering = false;
			VoiceLog.error("xhc", "onStop  用户手动停止" + end);

		}
		stopRequested = true;
		playHandler.removeMessages(RE_PLAY_NETWORK_AVAILABLE);
		playHandler.removeCallbacks(progressReporter);
		retryCount = 0;
		if (player != null) {
			fadeOut();
			stopPlayer();
			saveListenDuration();
		}
		playStartTime = 0;
	}

	/**
	 * listenTime is in milliseconds since onPlaybackStarted. Only sessions longer than 10 s that
	 * had a real start are reported. Online, it reports the current session, then each cached
	 * "name#millis" entry; an unparsable millis value falls back to 10000. For example, "A#15000
	 * B#20000 " reports A for 15000 and B for 20000. Offline, it writes the session as one such
	 * entry.
	 */
	private void saveListenDuration() {
		stopTime = System.currentTimeMillis();
		final long listenTime = stopTime - playStartTime;
		// 收听超过10秒才上报
		if (listenTime > 1000 * 10 && playStartTime > 0) {
			new Thread(new Runnable(){
				
			  public void run() {       
				  if (currentChannelFile != null) {
						PlayDurationReporter reporter = new PlayDurationReporter(getApplicationContext());
						if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
							try {
								reporter.reportPlayDuration(currentChannelFile.getName(), listenTime);
								String timeStr = FileUtils.readString(playTodayCacheKey);
								VoiceLog.debug("xhc", "播放时长统计缓存 "+timeStr);
								if(!TextUtils.isEmpty(timeStr)){
									String[] timeArray = timeStr.split(" ");
									for(int j =0;j<timeArray.length;j++){
										String[] channelTimeArray = timeArray[j].split("#");
										if(channelTimeArray.length==2){
											reporter.reportPlayDuration(channelTimeArray[0],
													DisplayUtil.parseLongOrDefault(channelTimeArray[1],10*1000));
										}
									}
								}
							} catch (ApiException e) {
								e.printStackTrace();
							}
							// Runs after the try whether or not a report threw, so cached entries
							// are deleted either way.
							FileUtils.delete(playTodayCacheKey);
						} else {
							FileUtils.createFile(playTodayCacheKey, 0);
							FileUtils.writeBytes(playTodayCacheKey, 
									(currentChannelFile.getName()+"#"+String.valueOf(listenTime)+" ").getBytes());
							
						}
					}
			  }
			}).start();
			
		}
		
		// The analytics value is whole seconds converted back to milliseconds, so 12345 ms is sent
		// as 12000.
		long duration = listenTime/1000;
		if (duration >= 10 && playStartTime > 0) {
			try {
				com.umeng.analytics.MobclickAgent.onEventValue(this, "playerDuration", new HashMap<String, String>(), (int) (duration * 1000));
			} catch (Exception e) {
			}
		}
	}

	/** Counts the sources set on the player, so that a stop's late reset spares a newer one. */
	private volatile int sourceCount;

	/** True from a stopPlayer call until its stop and reset have run; guarded by this. */
	private boolean stopPending;

	/** Runs a pending stop and reset before a new source is set. Call while holding this. */
	private void runPendingStop() {
		// Exceptions from stop or reset are dropped so the caller can still set the new source.
		if (stopPending) {
			stopPending = false;
			try {
				player.stop();
				player.reset();
			} catch (Exception e) {
			}
		}
	}

	/** Reports a source that could not be set, after the caller has updated the state. */
	private void reportSourceError() {
		playHandler.post(new Runnable() {
			public void run() {
				notifyError(MSG_NOTIFY_ERROR_PLAY_FAILED);
			}
		});
	}

	/**
	 * Mutes at once and runs stop and reset on a worker thread. The state becomes IDLE without
	 * waiting for them; a source set after this stop runs them first and is then left alone.
	 */
	public void stopPlayer() {
		if (player != null) {
			setVolume(0f,0f);
			// Snapshot of sourceCount. The worker stops and resets only if no source was set in
			// the meantime. For example, with stopped = 4, a setChannelSource that runs first
			// clears stopPending through runPendingStop and raises the count to 5. The worker then
			// sees 5 ≠ 4 and leaves the new source alone.
			final int stopped = sourceCount;
			synchronized (this) {
				stopPending = true;
			}
			new Thread(new Runnable()
			{   
				public void run()
				{
					try {
						synchronized (MediaPlaybackService.this) {
							if (player != null && stopped == sourceCount) {
								stopPending = false;
								player.stop();
								player.reset();
							}
						}
					} catch (Exception e) {
					}
				}
			}).start();
			
			// Listeners and the notification see IDLE right away, while the stop and reset may
			// still be pending on the worker.
			playHandler.sendEmptyMessage(STATE_IDLE);
			playHandler.removeMessages(TOSS_RECENT_MUSIC);
		}
			

		if (playState != STATE_IDLE)
			playState = STATE_IDLE;

	}

	/**
	 * Releases the player but keeps the field. STATE_RELEASE makes isPlaying and isBuffering
	 * return false.
	 */
	public void releasePlayer() {
		if (player != null) 
			player.release();

		if (playState != STATE_RELEASE)
			playState = STATE_RELEASE;

	}

	public void resetPlayer() {
		if (player != null) 
			player.reset();
	}

	/**
	 * Called from infoListener. The buffering notice is sent only when a player exists.
	 */
	public void onBufferingStart() {
		if (player != null) 
			playHandler.sendEmptyMessage(BUFFERING_START);
		if (playState != STATE_BUFFERING)
			playState = STATE_BUFFERING;
	}

	/**
	 * Ignored while IDLE, so a buffering-end that arrives after a stop does not bring the state
	 * back. Otherwise the state passes through BUFFERING_FINISH and ends as PLAYING in the same
	 * call.
	 */
	public void onBufferingEnd() {
		if (playState != STATE_IDLE) {
			if (player != null)
				playHandler.sendEmptyMessage(BUFFERING_END);
			if (playState != STATE_BUFFERING_FINISH)
				playState = STATE_BUFFERING_FINISH;
			playState = STATE_PLAYING;
		}
	}

	/**
	 * Sets ERROR, broadcasts err in the "error" extra, sends PLAYBACK_ERROR with err to listeners
	 * and cancels the recent-music broadcast.
	 */
	public void notifyError(int err) {
		playState = STATE_ERROR;
		Intent intent = new Intent("com.zaltatro.fm.voice.error");
		intent.putExtra("error", err);
		sendBroadcast(intent);
		sendStatus(PLAYBACK_ERROR, err);
		playHandler.removeMessages(TOSS_RECENT_MUSIC);
	}

	public long getCurrentPosition() {
		return player != null ? player.getCurrentPosition() : 0;
	}

	public long getDuration() {
		return player != null ? player.getDuration() : 0;
	}

	public int getBufferProgress() {
		return 0;
	}
	
	public void setBufferSize(long size) {
		if (player != null)
			player.setBufferSize(size);
	}

	/**
	 * The millisecond position is cast to int, so values above Integer.MAX_VALUE (about 24.8 days)
	 * wrap.
	 */
	public void seekTo(long msec) {
		if (player != null) 
			player.seekTo((int) msec);
	}

	public void setAudioTrack(int track) {
	}

	public void setVolume(float leftVolume, float rightVolume) {
		if (player != null)
			player.setVolume(leftVolume, rightVolume);
	}

	public void setWakeMode(int mode) {
		if (player != null)
			player.setWakeMode(getApplicationContext(), mode);
	}

	/**
	 * The listener fields are set by field initializers, which run before onCreate, so they are
	 * non-null here.
	 */
	private void initMediaPlayer() {
		Log.v(TAG, "initMediaPlayer()");
		player = FMediaPlayer.getInstance();
		player.setOnPreparedListener(preparedListener);
		player.setOnErrorListener(errorListener);
		player.setOnCompletionListener(completionListener);
		player.setOnInfoListener(infoListener);
	}

	/**
	 * Registers MediaButtonReceiver by calling
	 * AudioManager.registerMediaButtonEventReceiver(ComponentName) through reflection. Any failure
	 * is printed and ignored.
	 */
	private void registerMediaButton()
	{
		if (Build.VERSION.SDK_INT >= 8)
		{
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			ComponentName name = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
			Method md;
			try
			{
				md = am.getClass().getDeclaredMethod("registerMediaButtonEventReceiver", ComponentName.class);

				md.invoke(am, name);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		System.out.println("registerMediaButtonEventReceiver");

	}

	/**
	 * Stops only if buffering or playing, advances PlaylistState, loads its current channel
	 * through setDataSource, then calls startPlayback. prev works the same way but steps back.
	 */
	public void next() {
		if (player != null) {
			if ((isBuffering())||(isPlaying())) {
				stopPlayback();
			}
			PlaylistState.getInstance().playNext();
			setDataSource(PlaylistState.getInstance().getCurrentChannelFile());
			startPlayback();
		}
	}
	
	public void prev() {
		if (player != null) {
			if (isBuffering() || isPlaying()) {
				stopPlayback();
			}
			PlaylistState.getInstance().playPrevious();
			setDataSource(PlaylistState.getInstance().getCurrentChannelFile());
			startPlayback();
		}
	}
	private void unregisterMediaButton()
	{
		if (Build.VERSION.SDK_INT >= 8)
		{
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			ComponentName name = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
			Method md;
			try
			{
				md = am.getClass().getDeclaredMethod("unregisterMediaButtonEventReceiver", ComponentName.class);
				md.invoke(am, name);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		System.out.println("unRegisterMediaButtonEventReceiver");
	}

	/**
	 * Cancels a fade in progress; if it was a fade-in, volume first jumps to full. It then reads
	 * the current stream volume and restarts the ramp from zero.
	 */
	public void fadeIn(){
		if (playHandler.hasMessages(FADEIN)) {
			playHandler.removeMessages(FADEIN);
			setVolume(1.0f, 1.0f);
			VoiceLog.debug("playfragment", "声音淡入hasMessages(FADEIN)");
		} else if (playHandler.hasMessages(FADEOUT)) {
			VoiceLog.debug("playfragment", "声音淡入hasMessages(FADEOUT),remove Message");
			playHandler.removeMessages(FADEOUT);
		}

		maxVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		currentVolumeStep = 0;
		setVolume(0f,0f);
		playHandler.sendEmptyMessage(FADEIN);
	}
	
	/**
	 * If a fade-out is already queued, it is cancelled and none is restarted, so the volume stays
	 * where it was. Otherwise it cancels any fade-in and starts a fade-out from full volume.
	 */
	public void fadeOut(){
		if (playHandler.hasMessages(FADEOUT)) {
			VoiceLog.debug("playfragment", "---声音渐出hasMessages(FADEOut)");
			playHandler.removeMessages(FADEOUT);
			
		} else {
			if (playHandler.hasMessages(FADEIN)) {
				VoiceLog.debug("playfragment", "---声音渐出hasMessages(FADEIN)");
				playHandler.removeMessages(FADEIN);
				
			}
			maxVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			setVolume(1.0f, 1.0f);
			currentVolumeStep = maxVolume;
			playHandler.sendEmptyMessage(FADEOUT);
			
		}
	}
	
	/**
	 * An empty URL clears currentChannelFile and reports PLAY_FAILED, so a later startPlayback
	 * reports NO_DATA.
	 */
	public void setDataSource(ChannelFile item) {
		VoiceLog.debug("playfragment", "mediaService setDataSource"+item.getUrl());
		if (TextUtils.isEmpty(item.getUrl())) {
			this.currentChannelFile = null;
			notifyError(MSG_NOTIFY_ERROR_PLAY_FAILED);
		} else {
			this.currentChannelFile = item;
		}
	}
	
	/**
	 * A non-empty record file is also saved through saveRecordToDb.
	 */
	public void setRecordDataSource(ChannelRecordFile item) {
		if (TextUtils.isEmpty(item.getUrl())) {
			this.currentRecordFile = null;
			notifyError(MSG_NOTIFY_ERROR_PLAY_FAILED);
		} else {
			this.currentRecordFile = item;
			//保存记录
			saveRecordToDb(item);
		}
	}
	
	public void setRecordSource(){
		if(player!=null){
			// runPendingStop and the increment run under the lock. A stopPlayer worker either
			// finishes its reset before this source is set, or sees the new count and skips it.
			synchronized (this) {
				runPendingStop();
				sourceCount++;
			}
			try {
				player.setIsVodFM(true);
				// order is an offset in seconds. Below 1 playback starts at timeKey; otherwise at
				// startTime plus order seconds on the record's date, in compact date form. The range is passed
				// as the start and end query parameters.
				if(currentRecordFile.getOrder()<1){
					player.setDataSource(currentRecordFile.getUrl()
							+ "?start=" + currentRecordFile.getTimeKey() + "&end="
								+currentRecordFile.getEndDate());
				}else{
					String nowTimeKey = ChannelRecordFile
							.addSecondsToTimeWithSeconds(currentRecordFile.getDate(), currentRecordFile.getStartTime(),
									currentRecordFile.getOrder()); 
					String nowTimeKeyDate = DateFormatUtils
							.formatCompactDate(currentRecordFile.getDate()+ " "+ nowTimeKey);
					player.setDataSource(currentRecordFile.getUrl()
							+ "?start=" + nowTimeKeyDate + "&end="
								+currentRecordFile.getEndDate());
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				reportSourceError();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				reportSourceError();
			}
				
		}
	}
	
	/**
	 * With the high or low stream setting the suffix is fixed: URL u becomes u+"/48" or u+"/24".
	 * Otherwise Wi-Fi gets "/48" and any other network type gets "/24". Both backup-URL branches
	 * build the same URLs.
	 */
	public void setChannelSource(){
		if (player != null) {
			synchronized (this) {
				runPendingStop();
				sourceCount++;
			}
			try {
				player.setIsVodFM(false);
				if(AppPreferences.getInstance().getStreamModel().equals(Keys.highStreamKey)){
					player.setDataSource(currentChannelFile.getUrl()+"/48");
				}else if(AppPreferences.getInstance().getStreamModel().equals(Keys.lowStreamKey)){
					player.setDataSource(currentChannelFile.getUrl()+"/24");
				}else{
					if(currentChannelFile.getBackupUrl()!=null){
						if(NetworkUtil.getNetworkType(this).equals("wifi")){
							player.setDataSource(currentChannelFile.getUrl()+"/48");
							VoiceLog.debug("xhc", "play url "+currentChannelFile.getUrl()+"/48");
						}else{
							player.setDataSource(currentChannelFile.getUrl()+"/24");
							VoiceLog.debug("xhc", "play url "+currentChannelFile.getUrl()+"/24");
						}
					}else{
						if(NetworkUtil.getNetworkType(this).equals("wifi")){
							player.setDataSource(currentChannelFile.getUrl()+"/48");
							VoiceLog.debug("xhc", "play url "+currentChannelFile.getUrl()+"/48");
						}else{
							player.setDataSource(currentChannelFile.getUrl()+"/24");
							VoiceLog.debug("xhc", "play url "+currentChannelFile.getUrl()+"/24");
						}
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				reportSourceError();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				reportSourceError();
			}
		}
	}
	

	/**
	 * Returns -1 when no channel is set.
	 */
	public long getCurrentChannelId() {
		return currentChannelFile != null ? currentChannelFile.getId() : -1;
	}

	/**
	 * Listeners are keyed by string, so adding under an existing key replaces the earlier
	 * listener.
	 */
	public void addPlayStateListener(String key, IPlayStateListener listener) {
		synchronized (playStateListeners) {
			playStateListeners.put(key, listener);
			VoiceLog.debug(TAG, "电台 添加Listener--->" + key);
		}
	}

	public void removePlayStateListener(String key) {
		synchronized (playStateListeners) {
			if (playStateListeners.containsKey(key)) {
				playStateListeners.remove(key);
				VoiceLog.warn(TAG, "电台 移除Listener--->" + key);
			}
		}
	}

	public boolean hasPlayStateListener(String key) {
		synchronized (playStateListeners) {
			return playStateListeners.containsKey(key);
		}
	}

	/**
	 * Starts the player on a worker thread once preparation finishes, but only for FM_PLAYER_TYPE.
	 */
	private FMediaPlayer.OnPreparedListener preparedListener = new FMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(FMediaPlayer mp) {
			Log.v("ServiceStub", "onPrepared()");
			if(player != null && AppPreferences.getInstance().getKugouPlayerType() == FM_PLAYER_TYPE){
				startPlayerThread();
			}
		}
	};
	
	private FMediaPlayer.OnErrorListener errorListener = new FMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(FMediaPlayer mp, int what, int extra) {
			Log.v("ServiceStub", "onError()");
			// Returning false for other player types leaves the error unhandled by this service.
			if(AppPreferences.getInstance().getKugouPlayerType() != FM_PLAYER_TYPE){
				return false;
			}
			
			playHandler.removeCallbacks(progressReporter);
			
			// 缓冲中错误,上报缓冲失败
			if (buffering) {
				// A rebuffer that ends in an error reports its elapsed seconds against the channel
				// URL.
				float end = (System.currentTimeMillis() - bufferStartTime) / 1000.0f;
				final float start = end;
				new Thread() {
					public void run() {
						RealtimeStatReporter mRealtimeStatReporter = new RealtimeStatReporter(MediaPlaybackService.this);
						mRealtimeStatReporter.reportRealtime(currentChannelFile.getUrl(), start, "S");
					}
				}.start();
				buffering = false;
				VoiceLog.error("xhc", "onError  缓冲失败" + end);
			}
			
			// In record mode the first error (retryCount 1) schedules a reload after 500 ms; the
			// second (retryCount 2) reports PLAY_FAILED. The reason code is ignored here.
			if(PlayDataPreference.getInstance().getChannelRecordPlay()){
				retryCount++;
				if (retryCount < 2) {
					playHandler.removeMessages(RE_PLAY_NETWORK_AVAILABLE);
					playHandler.sendEmptyMessageDelayed(RE_PLAY_NETWORK_AVAILABLE, 500);
					VoiceLog.error("xhc", "onError  缓冲失败,重试reload:"+retryCount);
				} else {
					VoiceLog.error("xhc", "onError  缓冲失败,超过重试次数");
					notifyError(MSG_NOTIFY_ERROR_PLAY_FAILED);
				}
			}else{
				// In live mode only errors with extra 101 get a response; all others are consumed
				// by returning true.
				if(extra == 101){
					HashMap<String, String> umengMap = new HashMap<String, String>();
					umengMap.put("framework_err", String.valueOf(what));
					umengMap.put("impl_err", String.valueOf(extra));
					RadioEntry re = RadioPlaybackManager.getInstance().getCurrentEntry();
					if(re != null) umengMap.put("radio_key", String.valueOf(re.getId()));
					com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "playerErrorCode", umengMap);
					// With no network the reported code becomes NO_NETWORK and the foreground
					// notification is removed.
					final boolean isNoNet = !NetworkUtil.isNetworkAvailable(getApplicationContext());
					if (isNoNet) {
						what = MSG_NOTIFY_ERROR_NO_NETWORK;
						stopForeground(true);
					}
					
					// Shows the buffering state while the retry waits.
					playHandler.sendEmptyMessage(BUFFERING_START);
					playHandler.removeMessages(RE_PLAY_NETWORK_AVAILABLE);
					// On the first such error the channel URL is set to the backup base plus the
					// channel id, a reload follows after 2 s, and retryCount becomes 1. The next
					// extra-101 error before startPlayback resets the count pauses playback and
					// reports the error.
					if (retryCount < 1) {
						
						if(!PlayDataPreference.getInstance().getChannelRecordPlay()){
							// setUrl changes the ChannelFile object itself, so it keeps the backup
							// URL.
							currentChannelFile.setUrl(UrlPreference.getInstance().getBackupChannelPlayUrl() + currentChannelFile.getId());
						}else{
							currentRecordFile.setUrl(HostReplacer.replaceHostNow(currentRecordFile.getUrl()));
							currentRecordFile.setOrder(currentRecordFile.getOrder()+(int)lastPosition/1000);
						}
						
						playHandler.sendEmptyMessageDelayed(RE_PLAY_NETWORK_AVAILABLE, 2000);
						retryCount++;
						VoiceLog.debug("xhc", "onError  use backup url reload"+retryCount);
					} else {
						pausePlayback();
						notifyError(what);
						new Thread() {
							public void run() {
								try {
									if(MediaPlaybackService.this != null)
									{
										MonitorReporter reporter = new MonitorReporter(MediaPlaybackService.this);
										reporter.reportMonitor(0, 12000);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}.start();
					}
				}
			}
			
			return true;
		}
	};

	/**
	 * Handles buffering start and end only when a channel file is set.
	 */
	private FMediaPlayer.OnInfoListener infoListener = new FMediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(FMediaPlayer mp, int what, int extra) {
			VoiceLog.warn("电台 onInfo");
			if (AppPreferences.getInstance().getKugouPlayerType() != FM_PLAYER_TYPE)
				return false;

			switch (what) {
			case MEDIA_INFO_BUFFERING_START:
				if (currentChannelFile != null) {
					// Offline, no timing starts; the state becomes BUFFERING and a network check
					// is queued one minute later.
					if(!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
						VoiceLog.error("ServiceStub", "---onBufferingStart----- PLAY_DELAY_STOP---");
						onBufferingStart();
						playHandler.removeMessages(RE_PLAY_CHECK_NETWORK);
						playHandler.sendEmptyMessageDelayed(RE_PLAY_CHECK_NETWORK, ONE_MINUTE);
						break;
					}
					Log.v("ServiceStub", "onBufferingStart()");
					bufferStartTime = System.currentTimeMillis();
					buffering = true;
					onBufferingStart();
					VoiceLog.error("xhc", "onBufferingStart ");
				}
				break;
			case MEDIA_INFO_BUFFERING_END:
				// Any buffering end cancels the pending offline check, with or without a channel
				// file.
				playHandler.removeMessages(RE_PLAY_CHECK_NETWORK);
				if (currentChannelFile != null) {
					Log.v("ServiceStub", "onBufferingEnd()");
					onBufferingEnd();
					
					// Rebuffer time in seconds since bufferStartTime, reported on its own thread.
					final float end = (System.currentTimeMillis() - bufferStartTime) / 1000.0f;
					buffering = false;
					new Thread() {
						public void run() {
							RealtimeStatReporter mRealtimeStatReporter = new RealtimeStatReporter(MediaPlaybackService.this);
							mRealtimeStatReporter.reportRealtime(currentChannelFile.getUrl(), end, "R");
						}
					}.start();
					VoiceLog.error("xhc", "onBufferingEnd  缓冲结束" + end);
				}
				break;
			}
			return true;
		}
	};
	
	private FMediaPlayer.OnCompletionListener completionListener = new FMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(FMediaPlayer mp) {
			Log.v(TAG, "onCompletion()");
			if(AppPreferences.getInstance().getKugouPlayerType() != FM_PLAYER_TYPE) return;
			// Completion ends record playback: the record flag and VOD mode are switched back to
			// live.
			playState = STATE_COMPLETE;
			playHandler.removeCallbacks(progressReporter);
			PlayDataPreference.getInstance().setChannelRecordPlay(false);
			player.setIsVodFM(false);
			// When the play-finish setting is above zero, the timer settings are cleared and an
			// app-close broadcast is sent. Otherwise live playback of currentChannelFile starts
			// again.
			if(AppPreferences.getInstance().getIsSetPlayFinish()>0){
				AppPreferences.getInstance().setChannelPlayColockSec(0);
				AppPreferences.getInstance().setSetTimingTime(0);
				AppPreferences.getInstance().setIsSetPlayFinish(0);
				VoiceLog.debug("penny", "发送回播完后定时关闭APP的广播");
				sendBroadcast(new Intent("com.zaltatro.fm.music.click_action_close"));
			}else{
			startPlayback();
			sendBroadcast(new Intent("com.zaltatro.fm.player.fm.live.play"));
			}
		}
	};
	
	/**
	 * Marks that a call stopped playback. For example, playing, then RINGING, stops playback and
	 * sets the flag. OFFHOOK keeps it, because nothing is playing by then. IDLE restarts playback
	 * and clears it. If nothing was playing when the call came in, the flag stays false and
	 * playback does not resume.
	 */
	private boolean callActive = false;
	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				callActive = isPlaying() ? true : callActive;
				if (isPlaying()) {
					stopPlayback();
				}
			} else if (state == TelephonyManager.CALL_STATE_RINGING) {
				callActive = isPlaying() ? true : callActive;
				
				if (isPlaying()) {
					stopPlayback();
				}
			} else {
				if (state == TelephonyManager.CALL_STATE_IDLE && callActive) {
					startPlayback();
					callActive = false;
				}
			}
		}
	};


	/**
	 * Provides access for other (local) activities to the PlayerService
	 */
	public class PlayerStub extends IMediaPlaybackService.MediaPlaybackServiceStub {

		/**
		 * Most stub methods forward to the service through this reference. The playlist, record
		 * and warning accessors use the outer instance's fields directly.
		 */
		WeakReference<MediaPlaybackService> service;

		PlayerStub(MediaPlaybackService service) {
			this.service = new WeakReference<MediaPlaybackService>(service);
		}

		@Override
		public void play() {
			Log.v("ServiceStub", "play()");
			service.get().startPlayback();
		}

		@Override
		public void pause() {
			Log.v("ServiceStub", "pause()");
			service.get().pausePlayback();
		}

		@Override
		public void stop() {
			Log.v("ServiceStub", "stop()");
			service.get().stopPlayback();
		}

		@Override
		public void release() {
			Log.v("ServiceStub", "release()");
			service.get().releasePlayer();
		}

		@Override
		public void reset() {
			Log.v("ServiceStub", "reset()");
			service.get().resetPlayer();
		}

		@Override
		public boolean isPlaying() {
			Log.v(TAG, "isPlaying()");
			return service.get().isPlaying();
		}

		@Override
		public boolean isBuffering() {
			Log.v(TAG, "isBuffering()");
			return service.get().isBuffering();
		}

		@Override
		public long getCurrentPosition() {
			Log.v(TAG, "getCurrentPosition()");
			return service.get().getCurrentPosition();
		}

		@Override
		public long getDuration() {
			Log.v(TAG, "getDuration()");
			return service.get().getDuration();
		}

		@Override
		public int getBufferProgress() {
			Log.v(TAG, "getBufferProgress()");
			// getBufferProgress always returns 0.
			return service.get().getBufferProgress();
		}

		@Override
		public void setBufferSize(long size) {
			Log.v(TAG, "setBufferSize()");
			service.get().setBufferSize(size);
		}

		@Override
		public void seekTo(long msec) {
			Log.v(TAG, "seekTo()");
			service.get().seekTo(msec);
		}

		@Override
		public void setAudioTrack(int track) {
			Log.v(TAG, "setAudioTrack()");
			service.get().setAudioTrack(track);
		}

		@Override
		public void setVolume(float leftVolume, float rightVolume) {
			Log.v(TAG, "setVolume()");
			if (service != null)
				service.get().setVolume(leftVolume, rightVolume);
		}

		@Override
		public void setWakeMode(int mode) {
			Log.v(TAG, "setWakeMode()");
			service.get().setWakeMode(mode);
		}

		@Override
		public void setDataSource(ChannelFile item) {
			Log.v("ServiceStub", "setDataSource()");
			service.get().setDataSource(item);
		}

		@Override
		public void addPlayStateListener(String key, IPlayStateListener listener) {
			Log.v(TAG, "addPlayStateListener()");
			service.get().addPlayStateListener(key, listener);
		}

		@Override
		public void removePlayStateListener(String key) {
			Log.v(TAG, "removePlayStateListener()");
			service.get().removePlayStateListener(key);
		}

		@Override
		public long getCurrentChannelId() {
			Log.v(TAG, "getCurrentChannelId()");
			return service.get().getCurrentChannelId();
		}


		@Override
		public void registerMediaButton() {
			service.get().registerMediaButton();
		}
		@Override
		public void unregisterMediaButton() {
			service.get().unregisterMediaButton();
		}

		@Override
		public void next() {
			Log.v("ServiceStub", "next()");
			service.get().next();
		}
		
		@Override
		public void prev() {
			Log.v("ServiceStub", "prev()");
			service.get().prev();
		}
		
		/**
		 * The list is cast to ArrayList, so any other List type throws ClassCastException.
		 */
		@Override
		public void setPlaylist(List<RadioEntry> list) {
			if (radioManager != null) {
				radioManager.setPlaylist((ArrayList<RadioEntry>) list);
			}
		}

		@Override
		public void setRange(int directive, int type, long id) {
			if (radioManager != null) {
				radioManager.seekTo(directive, type, id);
			}
		}

		@Override
		public List<RadioEntry> getPlaylist() {
			return radioManager != null ? radioManager.getPlaylist() : null;
		}

		@Override
		public int getCurrentIndex() {
			return radioManager != null ? radioManager.getCurrentIndex() : 0;
		}

		@Override
		public void setCurrentIndex(int n) {
			if (radioManager != null) radioManager.setCurrentIndex(n);
		}

		@Override
		public void setPlayMode(int mode) {
			if (radioManager != null) radioManager.setPlayMode(mode);
		}

		@Override
		public int getPlayMode() {
			return radioManager != null ? radioManager.getPlayMode() : -1;
		}

		@Override
		public void setProgress(long t) {
			if (radioManager != null) radioManager.setProgress(t);
		}

		@Override
		public long getProgress() {
			return radioManager != null ? radioManager.getProgress() : -1;
		}

		@Override
		public boolean isPlayerReady() {
			return radioManager != null ? radioManager.getPlayerState() : false;
		}

		@Override
		public void setPlayerReady(boolean ready) {
			if (radioManager != null) radioManager.setPlayerState(ready);
		}

		@Override
		public void setEntryAt(int index, RadioEntry entry) {
			if (radioManager != null) radioManager.setEntry(index, entry);
		}
		
		/**
		 * In live mode the current channel is refreshed from the playlist before the notification
		 * is shown. Record mode shows the stored record file, prefixed like the handler's
		 * notifications.
		 */
		@Override
		public void showNotification() {
			if(!PlayDataPreference.getInstance().getChannelRecordPlay()){
				if (radioManager != null) {
					currentChannelFile = radioManager.getCurrentChannelFile();
	  				InternalPlaybackServiceUtil.showNotifcation(buildSong(currentChannelFile));
				}
			}else{
				if(currentRecordFile!=null){
					Song mSong =  buildSong(currentRecordFile);
					mSong.setShowName("回听:"+mSong.getShowName());
	  				InternalPlaybackServiceUtil.showNotifcation(mSong);
				}
			}
		}
		@Override
		public void startAlarmRing() {
			SettingManager.getInstance(getApplicationContext(), null).startRing();
		}

		@Override
		public void stopAlarmRing() {
			SettingManager.getInstance(getApplicationContext(), null);
			SettingManager.stopRing();
		}

		@Override
		public void setRecordFile(ChannelRecordFile item) {
			Log.v("ServiceStub", "setRecordDataSource()");
			service.get().setRecordDataSource(item);
		}

		@Override
		public void setMobileDataWarning(boolean needWarning) {
			mobileDataWarning = needWarning;
			
		}

		@Override
		public boolean isMobileDataWarning() {
			
			return mobileDataWarning;
		}

		@Override
		public ChannelRecordFile getRecordFile() {
			return currentRecordFile;
		}

		@Override
		public void setIntelliEntries(List<RecordIntelliEntity> list) {
			recordIntelliList = list;
		}

		@Override
		public List<RecordIntelliEntity> getIntelliEntries() {
			return recordIntelliList;
		}
		
		@Override
		public boolean hasPlayStateListener(String key) {
			return service.get().hasPlayStateListener(key);
		}

		/**
		 * Changes only the stored order. The new offset applies the next time setRecordSource
		 * runs.
		 */
		@Override
		public void setRecordOffset(int seconds) {
			if(currentRecordFile!=null){
				currentRecordFile.setOrder(seconds);
			}
		}

	}
	
	// 每500毫秒上报一次播放进度
	class ProgressReporter implements Runnable {
		/**
		 * Each run reports progress as a whole percent, pos*100/duration, so 30000 of 120000 ms
		 * gives 25. Sources with duration 0 or less report nothing.
		 */
		private FMediaPlayer player;

		public ProgressReporter(FMediaPlayer player) {
			this.player = player;
		}

		public void run() {
			
			if(player != null && (player.isPlaying() || player.isPausing())) {
				long duration = player.getDuration();
				if(duration > 0) {
					long pos = player.getCurrentPosition();
					int progress = (int) (pos  * 100 / duration);
					lastPosition = getCurrentPosition();
					sendProgress(PLAYBACK_PROCESS, 0, progress);
				}
				
			}
			// It re-posts itself every time, even when nothing is playing, so only removeCallbacks
			// ends the chain.
			playHandler.postDelayed(this, 500);
		}
	}
	
	
	/**
	 * Returns null for a null item. An empty image URL falls back to the logo URL for the channel
	 * id.
	 */
	private Song buildSong(ChannelFile item) {
		if (item == null)
			return null;
		Song song = new Song();
		song.setId(String.valueOf(item.getId()));
		song.setName(item.getName());
		song.setShowName(item.getDescription());
		String url = item.getImageUrl();
		if(AppUtils.isEmpty(url)){
			url = UrlPreference.getInstance().getLogoUrl(item.getId());
		}
		song.setSong_img_url(url);
		song.setUrl(item.getUrl());
		return song;
	}
	
	/**
	 * State updates carry extra -1; sendStatus passes a caller-chosen extra and sendProgress
	 * passes two.
	 */
	private void sendStateToListeners(int type) {
		ListenerDispatcher.dispatch(playStateListeners, type, -1);
	}
	
	private void sendStatus(int type, int extra) {
		ListenerDispatcher.dispatch(playStateListeners, type, extra);
	}
	
	private void sendProgress(int type, int extra1, int extra2) {
		ListenerDispatcher.dispatchWithArgs(playStateListeners, type, extra1, extra2);
	}
	
	/**
	 * The static synchronized method locks on the class. The file is stored as JSON under the
	 * fixed keys "json_object" and "102".
	 */
	public static synchronized boolean saveRecordToDb(ChannelRecordFile file) {
		return JsonCache.getInstance().saveCache("json_object", "102", JsonUtil.toJson(file));
	}
}
