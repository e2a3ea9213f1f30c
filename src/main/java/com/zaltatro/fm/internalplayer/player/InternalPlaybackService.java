/*
 * Runs audio playback as an Android Service, driving the shared FMediaPlayer instance and exposing
 * control to other components through the IInternalPlaybackService.Stub binder. A play request
 * through sendSongToPlay makes the song current, notifies PREPARED and posts SEND_SONG_TO_PLAY to
 * mUIHandler after Delayed ms. That message runs playMusic, which stops the player, resets flags
 * and posts MSG_PLAY_SONG to the worker PlayBackHandler, which hands the song to NetPlayControler
 * and starts progress updates and cache trimming. Player callbacks, which act only when the
 * player-type preference equals 1, then move the state through notifyChanged. notifyChanged
 * updates sCurrentState and the isPlaying/isPauseing/isBuffering flags, refreshes the notification
 * and dispatches numeric codes to the IPlayStateListener map.
 */
package com.zaltatro.fm.internalplayer.player;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zaltatro.downloader.CachedSongEntry;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.db.dao.DownloadTaskDao;
import com.zaltatro.fm.db.dao.PeriodicalDao;
import com.zaltatro.fm.db.dao.PlaylistDao;
import com.zaltatro.fm.db.dao.SongDao;
import com.zaltatro.fm.lockscreen.LockScreenReceiver;
import com.zaltatro.fm.media.FMediaPlayer;
import com.zaltatro.fm.notification.NotificationController;
import com.zaltatro.fm.play.playback.PlaybackManager;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.provider.IPreference;
import com.zaltatro.fm.preference.provider.PreferenceCache;
import com.zaltatro.fm.programinfo.PlayCountReporter;
import com.zaltatro.fm.statistics.RealtimeStatReporter;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.DateFormatUtils;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.ListenerDispatcher;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.fm.vitamio.player.IPlayStateListener;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.NetworkUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class InternalPlaybackService extends BaseService implements LockScreenReceiver.ScreenStateListener {

    /**
     * Log tag taken from the class's simple name; the notification receiver and the listener
     * add/remove calls log with it.
     */
    private final String tag = InternalPlaybackService.class.getSimpleName();

    public static final String BACK_PROCESS = "com.zaltatro.fm.music.player";

    public static final String PLAYER_STATE_STOP_SERVICE = "com.zaltatro.fm.music.stop.service";

    /**
     * File name that backPlayList reads a serialized Playlist from through
     * AppUtils.readObjectFromFile and then overwrites with the emptied list.
     */
    public static final String PLAYLIST_NAME = "1.sjp";

    /**
     * Notification-button actions registered in onCreate and handled by receiver: this one skips
     * to the next program.
     */
    public static final String STATUS_BAR_COVER_CLICK_ACTION = "com.zaltatro.fm.music.click_action";

    /**
     * Toggles play and pause from the notification.
     */
    public static final String STATUS_BAR_PAUSE_CLICK_ACTION = "com.zaltatro.fm.music.click_action_pause";

    /**
     * Goes back to the previous program from the notification.
     */
    public static final String STATUS_BAR_PRE_CLICK_ACTION = "com.zaltatro.fm.music.click_action_pre";

    /**
     * Shuts down playback and kills this process through closeApp.
     */
    public static final String STATUS_BAR_CLOSE_CLICK_ACTION = "com.zaltatro.fm.music.click_action_close";

    public static final String STATUS_BAR_COLLECT_CLICK_ACTION = "com.zaltatro.fm.music.click_action_collect";

    /**
     * The PLAYER_STATE_* strings below are passed to notifyChanged, which matches them with equals
     * and updates the playback flags for each one it recognises.
     */
    public static final String PLAYER_STATE_DETAILE = "com.zaltatro.fm.music.playback.detaile";

    public static final String PLAYER_STATE_PREPARED = "com.zaltatro.fm.music.playback.prepared";

    public static final String PLAYER_STATE_STATR = "com.zaltatro.fm.music.playback.start";

    public static final String PLAYER_STATE_PLAYLIST = "com.zaltatro.fm.music.playback.playlist";

    public static final String PLAYER_STATE_PAUSED = "com.zaltatro.fm.music.playback.paused";

    public static final String PLAYER_STATE_STOPPED = "com.zaltatro.fm.music.playback.stoped";

    public static final String PLAYER_STATE_ERROR = "com.zaltatro.fm.music.playback.error";

    public static final String PLAYER_STATE_INIT = "com.zaltatro.fm.music.playback.init";

    public static final String PLAYER_STATE_END = "com.zaltatro.fm.music.playback.end";

    public static final String PLAYER_STATE_CLEAR = "com.zaltatro.fm.music.playback.clear";

    /**
     * 播放器action
     */
    public static final String PLAYER_STATE_ACTIONS = "com.zaltatro.fm.music.playback.action";

    /**
     * 状态：初始化
     */
    public static final int STATE_INIT = 0;

    /**
     * 状态：准备播放状态
     */
    public static final int STATE_PREPARED = 1;

    /**
     * 状态：正在播放
     */
    public static final int STATE_PLAYING = 2; // start called

    /**
     * 状态：停止
     */
    public static final int STATE_STOPPED = 3;

    /**
     * 状态：暂停
     */
    public static final int STATE_PAUSED = 4;

    /**
     * 状态：播放完成
     */
    public static final int STATE_COMPLETED = 5;

    /**
     * 状态：播放错误
     */
    public static final int STATE_ERROR = 6;

    /**
     * 关闭锁屏界面action
     */
    public static final String ACT_CLOSE_ACTIVITY_SCREEN = "com.zaltatro.fm.close_screen_activity";

    /**
     * Action string declared for connectivity changes; onCreate does not add it to any filter.
     */
    public static final String CONNECTIVITY_ACTION = "com.zaltatro.fm.music.connectivity";

    /**
     * Same value as Intent.ACTION_SCREEN_ON; onCreate registers it with mLockScreenReceiver, which
     * was built with this service as its ScreenStateListener.
     */
    public static final String ACT_SCREEN_ON = "android.intent.action.SCREEN_ON";

    /**
     * Same value as Intent.ACTION_SCREEN_OFF, registered alongside the screen-on action.
     */
    public static final String ACT_SCREEN_OFF = "android.intent.action.SCREEN_OFF";

    /**
     * Static flag set in onCreate from SystemUtil.isCmwap(this).
     */
    public static boolean sCmwap = false;

    static public String sNetworkType;

    /**
     * Instance field despite the s prefix; holds one of the STATE_* values, is written by
     * notifyChanged and resetParams, and is returned by the binder's getState.
     */
    private int sCurrentState = STATE_INIT;

    /**
     * Evaluates to 524,288,000 bytes; CacheControlThread deletes cached files other than the
     * current song's while the cache directory is larger than this.
     */
    public static long MAX_CACHE_LIMIT = 500 * 1024 * 1024L;

    /**
     * Last value given to setBufferSize; the binder's changPlayModel compares it with mTotalSize
     * to tell whether the whole file has been buffered.
     */
    private long bufferSize = 0;

    /**
     * Stored as int, so setTotalSize narrows the long it receives and a size above
     * Integer.MAX_VALUE wraps.
     */
    private int mTotalSize;

    /**
     * 数据源是否已准备好
     */
    private boolean mIsDataSourcePrepared = false;

    /**
     * True only between PLAYER_STATE_PAUSED and the next state change; pause() returns at once
     * while it is set, so repeated pause calls do nothing.
     */
    private boolean isPauseing = false;

    /**
     * 缓冲中的状态
     */
    private boolean isBuffering = false;

    /**
     * 正在播放
     */
    private boolean isPlaying = false;

    /**
     * Cleared by resetParams and reported by the binder's isNetSong.
     */
    private boolean isNetSong;

    /**
     * Guard checked and set by CacheControlThread so that a trimming pass which is still running
     * makes a new pass return at once.
     */
    public boolean delCacheJobRunning = false;

    /**
     * 是下一曲
     */
    private boolean isNext = false;

    /**
     * 网络播放出错
     */
    private boolean isNetPlayError = false;

    /**
     * Number of fade steps: the music stream volume index read when a fade starts.
     */
    private int mCurrentAudio = 0;

    /**
     * Current fade step; the volume applied is mDelayAudio / mCurrentAudio, counting up for a
     * fade-in and down for a fade-out.
     */
    private int mDelayAudio = 0;

    /**
     * Created lazily wherever it is found null, so every notification path can run before or after
     * onCreate has built it.
     */
    private NotificationController kgNotificationOperation;

    private AudioManager mAudioManager;

    /**
     * Constructed with this service as the listener, so screen on/off broadcasts reach
     * whenScreenOnToDo and whenScreenOffToDo.
     */
    private final LockScreenReceiver mLockScreenReceiver = new LockScreenReceiver(this);

    /**
     * The current song; sendSongToPlay replaces it, MSG_GET_PALYLIST loads it from the saved
     * playlist, and stats, notifications and completion handling all read it.
     */
    private Song mTepSong = null;

    private boolean isStopApp;

    /**
     * Song that was current before the last sendSongToPlay; stop() clears it.
     */
    private Song mLastSong = null;

    /**
     * Play-state listeners keyed by caller id; add, remove and lookup synchronize on the map, and
     * callbackListener hands it to ListenerDispatcher.
     */
    private HashMap<String, IPlayStateListener> mListeners = new HashMap<String, IPlayStateListener>();

    private TelephonyManager mTelephonyManager;

    private ShowInfo mShowInfo;

    private PeriodicalInfo mPeriodicalInfo;

    /**
     * startId from the latest onStartCommand; stopSelf(int) only stops the service if this is
     * still the most recent start request.
     */
    private int mServiceStartId = -1;

    /**
     * True while a client is bound; mDelayedStopHandler and onUnbind check it before stopping the
     * service.
     */
    private boolean mServiceInUse = false;

    private FMediaPlayer mSongPlayer;

    /**
     * Worker-thread handler built on the BaseService work looper; playlist loading, saving and
     * song handoff run on it.
     */
    private PlayBackHandler mPlayBackHandler;

    private Playlist mPlaylist;

    private SeekbarUpdate mSeekbarProgress;

    /**
     * Position in ms to seek to once the player is prepared; -1 means none, and onPrepared clears
     * it after seeking.
     */
    private int mSeekPlayPos = -1;

    /**
     * Buffered byte count captured when seeking, passed to NetPlayControler.setSeekReadBufSize; a
     * fresh play passes 0 instead.
     */
    private long mSeekReadBufSize = -1;

    /**
     * Set when the player starts; stop and sendSongToPlay subtract it to report seconds played.
     */
    private long mPlayTimeBegin;

    /**
     * Set when a song is sent to play; audioRunnable subtracts it to report seconds spent
     * buffering before start.
     */
    private long mBufferTimeBegin;

    /**
     * Set when a song is sent and again at each buffering start; error, buffering end and stop
     * subtract it to report stall seconds.
     */
    private long mBlockTimeBegin;

    /**
     * 后台进程的preference对象
     */
    private IPreference mPreferenceBack = null;

    private static final int[] Pop = {
            -20, 50, 70, 80, 50, -10, -30, -30, -20, -20
    };

    /**
     * 音频淡入
     */
    private static final int FADEIN = 770;

    /**
     * 音频淡出
     */
    private static final int FADEOUT = 771;

    /**
     * Message code for mUIHandler that plays a song after the Delayed wait queued by
     * sendSongToPlay.
     */
    private final int SEND_SONG_TO_PLAY = 122;

    /**
     * 添加正在播放的电台id到recent列表
     */
    private static final int MSG_ADD_PROGRAM_RECENT = 772;

    /**
     * 记录节目播放次数
     */
    private static final int MSG_KEEP_PLAY_COUNT = 773;

    /**
     * 刷新通知栏
     */
    private static final int MSG_PLAY_SHOW = 16;

    /**
     * 播放歌曲
     */
    private static final int MSG_PLAY_SHOW_NOTIFI = 15;

    /**
     * The codes from here to MSG_BACK_PLAYLIST are handled by PlayBackHandler on the worker
     * thread, except MSG_SHOW_MESSAGE which goes to mUIHandler.
     */
    private static final int MSG_PLAY_ADD = 0x04;

    /**
     * 保存播放列表
     */
    private static final int MSG_PLAY_SAVE = 0x07;

    private static final int MSG_SHOW_MESSAGE = 0x02;

    private static final int MSG_PLAY_SONG = 0x03;

    private static final int MSG_GET_PALYLIST = 11;

    private static final int MSG_BACK_PLAYLIST = 12;

    /**
     * Delay in ms before a queued song starts; onCreate replaces the 500 default with
     * getTotalMemory's result, and getPlaylistNotify sleeps this long.
     */
    private long Delayed = 500;

    // 播放锁
    private Object mPlayLocker = new Object();

    /**
     * Last position returned by getCurrentPosition, kept so a call made while preparing can still
     * fall back to it; resetParams zeroes it.
     */
    int postition = 0;

    /**
     * Cached duration in ms from getDuration, returned as is when neither the song nor the player
     * supplies a new value; resetParams zeroes it.
     */
    long duration = 0;

    /**
     * Handler built without a looper argument, so it binds to the thread constructing the service,
     * the main thread; it runs toasts, delayed play, notification updates, volume fades and the
     * offline stop.
     */
    @SuppressLint("NewApi")
    public Handler mUIHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_ADD_PROGRAM_RECENT:
                    // Posted one second after playback starts, so a program that is skipped
                    // straight away is not broadcast as recent.
                    Intent intent = new Intent("com.zaltatro.fm.recent.program");
                    sendBroadcast(intent);

                    break;
                case MSG_SHOW_MESSAGE:
                    String msgStr = (String) msg.obj;
                    if (msgStr != null) {
                        Toast.makeText(InternalPlaybackService.this, msgStr, 3).show();
                    }

                    break;

                // arg1 carries the seek position in ms set by sendSongToPlay; a null song is
                // reported as a playback error.
                case SEND_SONG_TO_PLAY:
                    Song sendSong = (Song) msg.obj;
                    int seekpos = msg.arg1;
                    if (sendSong != null) {
                        playMusic(sendSong, seekpos);
                    } else {
                        notifyChanged(PLAYER_STATE_ERROR);
                    }

                    break;

                case MSG_PLAY_SHOW_NOTIFI:
                    Song notifiMusic = (Song) msg.obj;
                    if (notifiMusic != null) {
                        // The song's name is cleared before it is played.
                        notifiMusic.setName(null);
                    }
                    playMusic(notifiMusic);
                    break;

                // Updates the notification for the given song without touching playback.
                case MSG_PLAY_SHOW:
                    Song sendShow = (Song) msg.obj;
                    if (sendShow != null) {

                        displayNotifcation(sendShow);
                    }
                    break;

                // Ramps volume up one step every 80 ms: with a stream volume of 10 the values go
                // 0.0, 0.1 … 1.0 over about 800 ms. At stream volume 0 the first step divides 0 by
                // 0, giving NaN, and the next gives infinity, which ends the ramp at full volume.
                case FADEIN: {
                    float volume = (float) (mDelayAudio * 1.0 / mCurrentAudio);
                    VoiceLog.info("playfragment", "Fadein volume " + volume);
                    if (volume >= 1) {
                        setVolume(1.0f, 1.0f);
                    } else {
                        setVolume(volume, volume);
                        mDelayAudio++;
                        sendEmptyMessageDelayed(FADEIN, 80);
                    }
                    break;
                }

                // Ramps volume down one step every 5 ms from 1.0, so 10 steps take about 50 ms,
                // and finishes by setting 0 when the step reaches zero.
                case FADEOUT: {
                    float volume = (float) (mDelayAudio * 1.0 / mCurrentAudio);
                    VoiceLog.info("playfragment", "Fadeout volume " + volume);
                    if (volume <= 0) {
                        setVolume(0.0f, 0.0f);
                    } else {
                        setVolume(volume, volume);
                        mDelayAudio--;
                        sendEmptyMessageDelayed(FADEOUT, 5);
                    }
                    break;
                }
                // Fires IDLE_DELAY after buffering began offline; playback stops only if it is
                // still buffering and the network is still unavailable.
                case MSG_PLAYER_DELAY_STOP:
                    if (isBuffering && !NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                        stop();
                    }
                    break;
            }
        };

    };

    /**
     * Evaluates to 774, distinct from every other code mUIHandler switches on; being a
     * compile-time constant it can be used in the switch above its declaration.
     */
    private static final int MSG_PLAYER_DELAY_STOP = MSG_PLAY_SHOW + 758;

    /**
     * 60 seconds; used both as the idle-shutdown delay and as the offline-buffering timeout.
     */
    private static final int IDLE_DELAY = 60000;

    /**
     * Stops playback when external storage is unmounted, removed, shared or ejected, since a
     * cached file may live there; the mounted case does nothing.
     */
    private BroadcastReceiver UsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED) || action.equals(Intent.ACTION_MEDIA_REMOVED)
                    || action.equals(Intent.ACTION_MEDIA_SHARED) || action.equals(Intent.ACTION_MEDIA_EJECT)) {
                if (isPlaying()) {
                    stop();
                }

            } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {

            }
        }
    };

    /**
     * Dispatches notification-button and audio-noisy broadcasts. When the player-type preference
     * is 0 the commands go to PlaybackServiceManager, otherwise to this service's own methods.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(PLAYER_STATE_STOP_SERVICE)) {

            } else if (action.equals(STATUS_BAR_PAUSE_CLICK_ACTION)) {
                if (AppPreferences.getInstance().getKugouPlayerType() == 0) {
                    if (PlaybackServiceManager.isPlaying() || PlaybackServiceManager.isBuffering()) {
                        PlaybackServiceManager.stop();
                    } else {
                        PlaybackServiceManager.startPlayback();
                    }

                } else {
                    // Playing leads to pause; paused (as reported by InternalPlaybackServiceUtil)
                    // leads to resume through play(); anything else restarts the current song from
                    // position 0.
                    if (isPlaying()) {
                        pause();
                    } else {
                        if (InternalPlaybackServiceUtil.isPauseing()) {
                            play();
                        } else {
                            Song song = getPlayerSong();
                            playMusic(song);
                        }
                    }
                }

            } else if (action.equals(STATUS_BAR_COVER_CLICK_ACTION)) {
                VoiceLog.info(tag, "通知栏点击--->下一首");

                if (AppPreferences.getInstance().getKugouPlayerType() == 0) {
                    PlaybackServiceManager.playNext();
                } else {
                    // Also broadcasts the skip and asks the worker thread to report a play count
                    // for the new program.
                    next();
                    sendBroadcast(new Intent("NEXT_PRGORAM_ACTION"));
                    mPlayBackHandler.sendEmptyMessage(MSG_KEEP_PLAY_COUNT);
                }
            } else if (action.equals(STATUS_BAR_PRE_CLICK_ACTION)) {
                VoiceLog.info(tag, "通知栏点击--->上一首");

                if (AppPreferences.getInstance().getKugouPlayerType() == 0) {
                    PlaybackServiceManager.playPrevious();
                } else {
                    prev();
                    sendBroadcast(new Intent("PRE_PROGRAM_ACTION"));
                    mPlayBackHandler.sendEmptyMessage(MSG_KEEP_PLAY_COUNT);
                }
            } else if (action.equals(STATUS_BAR_CLOSE_CLICK_ACTION)) {
                // 退出应用
                VoiceLog.info(tag, "通知栏点击--->关闭应用");
                closeApp();

            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                if (isPlaying) {
                    pause();
                }
            }

        }

    };

    /**
     * Binding cancels any pending idle shutdown and marks the service in use, so
     * mDelayedStopHandler will not stop it.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        VoiceLog.info("infox", "InternalPlaybackService服务onBind");
        mDelayedStopHandler.removeCallbacksAndMessages(null);

        mServiceInUse = true;
        return iPlaybackService;
    }

    /**
     * START_STICKY makes the system recreate the service after it is killed and call this with a
     * null intent, which is why both cases are logged.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            VoiceLog.info("infox", "InternalPlaybackService服务onStartCommand intent=null");
        } else {
            VoiceLog.info("infox", "InternalPlaybackService服务onStartCommand intent!=null");
        }

        mServiceStartId = startId;
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        mDelayedStopHandler.removeCallbacksAndMessages(null);

        // make sure the service will shut down on its own if it was
        // just started but not bound to and nothing is playing
        Message msg = mDelayedStopHandler.obtainMessage();
        // Idle shutdown after 60 s; mDelayedStopHandler only acts if nothing is playing and no
        // client is bound by then.
        mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);

        return START_STICKY;
    }

    /**
     * Order matters: the player listeners are set first, mPlayBackHandler exists before
     * MSG_GET_PALYLIST is sent to it, and mTelephonyManager is assigned before onDestroy
     * unregisters its listener.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        VoiceLog.info("infox", "InternalPlaybackService服务onCreate");

        // Stores this process's pid so stopBackProcess can kill it later.
        AppPreferences.getInstance().setBackProcessId(android.os.Process.myPid());

        initPlayer();

        NetPlayControler.getInstance().setService(this);

        mPreferenceBack = KugouFMApplication.getProcessHelper().getPreference();

        mPlayBackHandler = new PlayBackHandler(getWorkLooper());

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // 注册来电监听
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(STATUS_BAR_COVER_CLICK_ACTION);
        commandFilter.addAction(STATUS_BAR_PAUSE_CLICK_ACTION);
        commandFilter.addAction(STATUS_BAR_PRE_CLICK_ACTION);
        commandFilter.addAction(PLAYER_STATE_STOP_SERVICE);
        commandFilter.addAction(STATUS_BAR_CLOSE_CLICK_ACTION);
        commandFilter.addAction(STATUS_BAR_COLLECT_CLICK_ACTION);
        commandFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // From API 33 a receiver registered at runtime passes an exported flag;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, commandFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, commandFilter);
        }

        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        usbFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        usbFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        usbFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        usbFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media mount broadcasts carry a file: URI, so the filter must declare that scheme or none
        // of these actions would match.
        usbFilter.addDataScheme("file");

        registerReceiver(UsbReceiver, usbFilter);

        IntentFilter screentFilter = new IntentFilter();
        screentFilter.addAction(ACT_SCREEN_OFF);
        screentFilter.addAction(ACT_SCREEN_ON);
        registerReceiver(mLockScreenReceiver, screentFilter);

        // Loads the saved playlist and current song on the worker thread, so mPlaylist and
        // mTepSong are null until that message has run.
        mPlayBackHandler.sendEmptyMessage(MSG_GET_PALYLIST);

        kgNotificationOperation = new NotificationController(this);

        // Chooses 800 ms or 500 ms as the queued-play delay depending on reported total memory.
        Delayed = getTotalMemory();

        sCmwap = SystemUtil.isCmwap(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        VoiceLog.debug("infox", "onLowMemory");
    }

    @Override
    public void onRebind(Intent intent) {
        VoiceLog.info("infox", "InternalPlaybackService服务onRebind");

        mDelayedStopHandler.removeCallbacksAndMessages(null);

        mServiceInUse = true;
    }

    /**
     * Returning true asks the system to call onRebind, not onBind, when a client binds again; the
     * service stops itself only if nothing is playing.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        VoiceLog.info("infox", "InternalPlaybackService服务onUnbind");

        mServiceInUse = false;
        if (!isPlaying()) {
            stopSelf(mServiceStartId);
        }
        return true;
    }

    /**
     * Sets isStopApp first so the STOPPED notification is not refreshed, tears down playback, then
     * kills the pid onCreate stored, which is this process's own pid unless the preference was
     * rewritten elsewhere.
     */
    @SuppressLint("NewApi")
    public void stopBackProcess() {
        VoiceLog.debug("infox", "stopBackProcess");
        isStopApp = true;
        stopPlay();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .killBackgroundProcesses(getPackageName());

        // 停止后台服务
        stopSelf();
        int id = AppPreferences.getInstance().getBackProcessId();
        VoiceLog.debug("infox", android.os.Process.myPid() + ":后台进程:" + id);
        android.os.Process.killProcess(id);
    }

    /**
     * Every listener below first checks the player-type preference and ignores the event unless it
     * equals 1; the partial wake lock keeps the CPU running during playback with the screen off.
     */
    private void initPlayer() {

        mSongPlayer = FMediaPlayer.getInstance();
        mSongPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        mSongPlayer.setOnPreparedListener(onPreparedListener);
        mSongPlayer.setOnErrorListener(onErrorListener);
        mSongPlayer.setOnCompletionListener(onCompletionListener);
        mSongPlayer.setOnInfoListener(onInfoListener);
        mSongPlayer.setOnStopedListener(onStopedListener);
    }

    /**
     * Becomes a no-op once release() has nulled mSongPlayer.
     */
    public void setVolume(float left, float right) {
        if (mSongPlayer != null) {
            mSongPlayer.setVolume(left, right);
        }
    }

    /**
     * A pending fade-in is cancelled and volume jumps to full before the ramp restarts; a pending
     * fade-out is cancelled so the two ramps never run together. The new ramp then starts from
     * silence.
     */
    public void audioFadeIn() {

        if (mUIHandler.hasMessages(FADEIN)) {
            mUIHandler.removeMessages(FADEIN);

            setVolume(1.0f, 1.0f);
            VoiceLog.debug("myplayer", "audioFadeIn时间:" + DateFormatUtils.formatNow());
            VoiceLog.info("playfragment", "声音淡入hasMessages(FADEIN)");

        } else if (mUIHandler.hasMessages(FADEOUT)) {
            VoiceLog.info("playfragment", "声音淡入hasMessages(FADEOUT),remove Message");

            mUIHandler.removeMessages(FADEOUT);
        }

        mCurrentAudio = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mDelayAudio = 0;
        setVolume(0.0f, 0.0f);
        mUIHandler.sendEmptyMessage(FADEIN);

    }

    /**
     * If a fade-out is already pending, this call only cancels it and returns, leaving the volume
     * wherever the ramp had reached; otherwise it cancels any fade-in and ramps down from full.
     */
    public void audioFadeOut() {
        if (mUIHandler.hasMessages(FADEOUT)) {
            VoiceLog.info("playfragment", "---声音淡出hasMessages(FADEOut)");

            mUIHandler.removeMessages(FADEOUT);
            return;

        } else if (mUIHandler.hasMessages(FADEIN)) {
            VoiceLog.info("playfragment", "---声音淡出hasMessages(FADEIN)");

            mUIHandler.removeMessages(FADEIN);
        }

        mCurrentAudio = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        setVolume(1.0f, 1.0f);
        mDelayAudio = mCurrentAudio;
        mUIHandler.sendEmptyMessage(FADEOUT);
    }

    /**
     * Synchronized so two prepare callbacks cannot both launch audioRunnable; it is skipped when
     * the state is already STATE_PLAYING.
     */
    private synchronized void startAudio() {
        VoiceLog.debug("info", "--startAudio----");

        if (sCurrentState != STATE_PLAYING) {
            new Thread(audioRunnable).start();

            VoiceLog.debug("info", "onPrepared");

        }

    }

    /**
     * Prepares a local file asynchronously; onPrepared finishes the start. A non-numeric song id
     * makes Integer.parseInt throw NumberFormatException, a subclass of IllegalArgumentException,
     * which the first catch reports as a playback error.
     */
    public boolean startPlayer(String fileLocation, int seekPos) {
        boolean isOk = false;
        try {
            File file = new File(fileLocation);
            if (!file.isFile()) {
                Toast.makeText(getApplicationContext(), "歌曲不存在", 3).show();
            } else {
                if (mSongPlayer != null) {
                    mSongPlayer.reset();
                    mSongPlayer.setDataSourceAndId(fileLocation, Integer.parseInt(mTepSong.getId()));

                    mSongPlayer.prepareCheckAsync();

                    isOk = true;

                    // Stored after the async prepare is requested, so onPrepared reads this seek
                    // target when it seeks.
                    mSeekPlayPos = seekPos;
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            e.printStackTrace();
            isOk = false;
            notifyChanged(PLAYER_STATE_ERROR);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            isOk = false;
            notifyChanged(PLAYER_STATE_ERROR);
        } catch (java.lang.Error e) {
            e.printStackTrace();
            isOk = false;
            notifyChanged(PLAYER_STATE_ERROR);
        }

        return isOk;
    }

    public Song getPlayerSong() {
        return mTepSong;
    }

    /**
     * 播放音频的runnable
     */
    private Runnable audioRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                VoiceLog.debug("ServiceStub", "【开始播放】");
                setVolume(0f, 0f);

                if (mSongPlayer != null && !mSongPlayer.start()) {
                    notifyChanged(PLAYER_STATE_END);
                } else {

                    // Seconds from send to actual start; for example a song sent 2,500 ms ago
                    // reports 2.5.
                    float btime = (System.currentTimeMillis() - mBufferTimeBegin) / 1000.0f;
                    mPlayTimeBegin = System.currentTimeMillis();
                    if (SystemUtil.isAvalidNetSetting(InternalPlaybackService.this)) {
                        new Thread() {
                            public void run() {
                                RealtimeStatReporter statReporter = new RealtimeStatReporter(
                                        InternalPlaybackService.this);
                                statReporter.reportSongPlay(mTepSong, btime, "B");
                            };
                        }.start();
                    }

                    notifyChanged(PLAYER_STATE_STATR);
                    VoiceLog.debug("ServiceStub", "【开始播放】2");
                    mUIHandler.removeMessages(MSG_ADD_PROGRAM_RECENT);
                    mUIHandler.sendEmptyMessageDelayed(MSG_ADD_PROGRAM_RECENT, 1000);
                    isPlaying = true;

                    audioFadeIn();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } catch (java.lang.Error e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Consumes the preparing flag: a prepare callback that arrives when no prepare is pending is
     * ignored.
     */
    private FMediaPlayer.OnPreparedListener onPreparedListener = new FMediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(FMediaPlayer mp) {
            Log.v("ServiceStub", "onPrepared()");

            if (mSongPlayer == null) {
                return;
            }

            if (AppPreferences.getInstance().getKugouPlayerType() != 1) {
                return;
            }

            VoiceLog.debug("------onPrepared()-----setIsPreparing(false)----------");

            if (isPlayerPreparing()) {
                setIsPreparing(false);
            } else {

                return;
            }

            // When the prepared source belongs to a song other than mTepSong, that call restarts
            // playback with mTepSong and this callback stops here.
            if (IsNotLastSongPlayLast()) {
                return;
            }

            // Seeks one second early so playback resumes with a little overlap: 30,000 ms becomes
            // 29,000, while 800 ms or exactly 1,000 ms stay unchanged because subtracting would
            // not leave a positive value.
            if (mSeekPlayPos > 0) {
                int curPos = mSeekPlayPos;
                if (mSeekPlayPos - 1000 > 0) {
                    curPos = mSeekPlayPos - 1000;
                } else {
                    curPos = mSeekPlayPos;
                }
                mSongPlayer.seekTo(curPos);
                mSeekPlayPos = -1;
            }
            startAudio();
        }

    };

    /**
     * Returns true, marking the error as handled; the error is reported only when the failed
     * source is still the current song, and progress updates stop either way.
     */
    private FMediaPlayer.OnErrorListener onErrorListener = new FMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(FMediaPlayer mp, int what, int extra) {
            if (AppPreferences.getInstance().getKugouPlayerType() != 1) {
                return false;
            }

            float btime = (System.currentTimeMillis() - mBlockTimeBegin) / 1000.0f;

            new Thread() {
                public void run() {
                    new RealtimeStatReporter(InternalPlaybackService.this).reportSongPlay(mTepSong, btime, "S");
                };
            }.start();

            setIsPreparing(false);
            if (!IsNotLastSongPlayLast()) {
                notifyChanged(PLAYER_STATE_ERROR);
            }
            mUIHandler.removeCallbacks(mSeekbarProgress);
            return true;

        }
    };

    /**
     * Tracks buffering stalls. While paused both buffering events are ignored; a stall starts a
     * timer and, when offline, schedules the delayed stop; the end of a stall cancels that stop
     * and reports the stall length.
     */
    private FMediaPlayer.OnInfoListener onInfoListener = new FMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(FMediaPlayer mp, int what, int extra) {
            VoiceLog.verbose("节目 onInfo");

            if (AppPreferences.getInstance().getKugouPlayerType() != 1) {
                return false;
            }

            setIsPreparing(false);
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    if (sCurrentState == STATE_PAUSED) {
                        return true;
                    }

                    mBlockTimeBegin = System.currentTimeMillis();
                    notifyChanged(PLAYER_STATE_PREPARED);
                    if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                        VoiceLog.debug("ServiceStub", "---MEDIA_INFO_BUFFERING_START----- PLAY_DELAY_STOP---");
                        mUIHandler.removeMessages(MSG_PLAYER_DELAY_STOP);
                        mUIHandler.sendEmptyMessageDelayed(MSG_PLAYER_DELAY_STOP, IDLE_DELAY);
                    }

                    break;

                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    if (sCurrentState == STATE_PAUSED) {
                        return true;
                    }

                    mUIHandler.removeMessages(MSG_PLAYER_DELAY_STOP);

                    float btime = (System.currentTimeMillis() - mBlockTimeBegin) / 1000.0f;

                    new Thread() {
                        public void run() {
                            new RealtimeStatReporter(InternalPlaybackService.this).reportSongPlay(mTepSong, btime, "R");
                        };
                    }.start();

                    Log.v("ServiceStub", "onBufferingEnd()");
                    notifyChanged(PLAYER_STATE_STATR);

                    break;
            }

            return true;
        }

    };

    /**
     * Saves the song's full duration as its last play position, then either honours the
     * play-until-finished timer by clearing it and closing the app, or advances to the next
     * program.
     */
    private FMediaPlayer.OnCompletionListener onCompletionListener = new FMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(FMediaPlayer mp) {
            VoiceLog.debug("ServiceStub", "--OnCompletionListener-----------------onCompletion-----");

            if (AppPreferences.getInstance().getKugouPlayerType() != 1) {
                return;
            }

            if (mTepSong != null) {
                VoiceLog.debug("ServiceStub", "--OnCompletionListener---step 1.5---");
                PeriodicalDao.updateLastPlayPos(InternalPlaybackService.this, mTepSong.getId(), (int) getDuration());
            }
            VoiceLog.debug("ServiceStub", "--OnCompletionListener---step 2---");
            mUIHandler.removeCallbacks(mSeekbarProgress);

            // 是否设置定时关闭
            if (AppPreferences.getInstance().getIsSetPlayFinish() > 0) {
                AppPreferences.getInstance().setChannelPlayColockSec(0);
                AppPreferences.getInstance().setSetTimingTime(0L);
                AppPreferences.getInstance().setIsSetPlayFinish(0);
                closeApp();
            } else {
                VoiceLog.debug("ServiceStub", "--OnCompletionListener---step 5---");
                onCompletionAndPlayNext();

            }

        }
    };

    /**
     * Persists the stop position only when both the song id and position are positive, so stops at
     * position 0 or with no id leave the stored position unchanged.
     */
    private FMediaPlayer.OnStopedListener onStopedListener = new FMediaPlayer.OnStopedListener() {
        @Override
        public void onStoped(FMediaPlayer mp, int currentPosition, int songId) {
            if (AppPreferences.getInstance().getKugouPlayerType() != 1) {
                return;
            }
            if (songId > 0 && currentPosition > 0) {
                PeriodicalDao.updateLastPlayPos(InternalPlaybackService.this, String.valueOf(songId), currentPosition);
            }
        }
    };

    public void playMusic(Song PlayMusic) {
        playMusic(PlayMusic, 0);
    }

    /**
     * Held by sendSongToPlay only on its fallback path, when posting SEND_SONG_TO_PLAY fails.
     */
    private Object mSongToPlayLocker = new Object();

    /**
     * 播放歌曲
     */
    public void playMusic(Song PlayMusic, int seekPos) {

        // Any request arriving while a prepare is pending is dropped; the flag is cleared by
        // onPrepared, onInfo, onError, the pause threads and notifyNetPlayError.
        if (PlayMusic == null) {
            return;
        }

        if (isPlayerPreparing()) {
            VoiceLog.debug("----------------isPlayerPreparing()-----return---");
            return;
        }

        VoiceLog.debug("myplayer", "playMusic时间" + DateFormatUtils.formatNow());
        setIsPreparing(true);

        if (mSongPlayer != null) {
            mSongPlayer.stop();
        }

        synchronized (mPlayLocker) {

            stopMusicDownload();

            NetPlayControler.getInstance().setNotifyPlay(false);

            if (sCurrentState != STATE_PREPARED) {
                notifyChanged(PLAYER_STATE_PREPARED);
            }

            // Resets sCurrentState to STATE_INIT after the PREPARED notification, so flags stay
            // cleared until the player reports again.
            resetParams();

            mSeekReadBufSize = 0;

            mSeekPlayPos = seekPos;

            setBufferSize(0);
            setTotalSize(0);

            NetPlayControler.getInstance().setSeekReadBufSize(0);

            // Replaces any song still queued on the worker, so only the latest request is played.
            mPlayBackHandler.removeMessages(MSG_PLAY_SONG);

            displayNotifcation(PlayMusic);
            Message msg = mPlayBackHandler.obtainMessage();
            msg.what = MSG_PLAY_SONG;
            msg.obj = PlayMusic;
            msg.arg1 = seekPos;
            mPlayBackHandler.sendMessage(msg);
        }
    }

    public void notifyPlayError() {
        notifyChanged(PLAYER_STATE_ERROR);
    }

    /**
     * Does nothing at all, not even flag updates, unless InternalPlaybackServiceUtil reports the
     * service bound. Listener codes sent: INIT 103 with 10, PREPARED 100, STATR 102, STOPPED and
     * END 104, PAUSED 103, ERROR 105 with 10.
     */
    public void notifyChanged(String what) {

        if (!InternalPlaybackServiceUtil.isBind()) {
            VoiceLog.debug("infox", "!isServiceExisted");
            return;
        }
        VoiceLog.debug("infox", "action:" + what);

        if (what.equals(PLAYER_STATE_INIT)) {
            resetParams();

            sCurrentState = STATE_INIT;
            onNotifyChangedNotifcation();
            callbackListener(103, 10);

        } else if (what.equals(PLAYER_STATE_CLEAR)) {
            // Only clears the network-error flag; no listener is told.
            isNetPlayError = false;
        } else if (what.equals(PLAYER_STATE_PREPARED)) {
            sCurrentState = STATE_PREPARED;
            isBuffering = true;
            isPlaying = false;
            isPauseing = false;
            mIsDataSourcePrepared = false;
            callbackListener(100);
        } else if (what.equals(PLAYER_STATE_STATR)) {
            sCurrentState = STATE_PLAYING;
            isBuffering = false;
            mIsDataSourcePrepared = true;
            isPauseing = false;
            isPlaying = true;
            onNotifyChangedNotifcation();
            callbackListener(102);
        } else if (what.equals(PLAYER_STATE_STOPPED)) {
            resetParams();

            // closeApp and stopBackProcess set isStopApp so the notification is not rebuilt while
            // the app exits; the flag is then cleared.
            if (!isStopApp) {
                onNotifyChangedNotifcation();
            }

            isStopApp = false;

            callbackListener(104);
        } else if (what.equals(PLAYER_STATE_END)) {
            mIsDataSourcePrepared = false;
            sCurrentState = STATE_COMPLETED;
            isBuffering = false;
            isPauseing = false;
            isPlaying = false;
            onNotifyChangedNotifcation();
            callbackListener(104);
        } else if (what.equals(PLAYER_STATE_PAUSED)) {
            isPauseing = true;
            isPlaying = false;
            isBuffering = false;
            sCurrentState = STATE_PAUSED;
            VoiceLog.debug("xiawt", "------sCurrentState = STATE_PAUSED--------");
            mIsDataSourcePrepared = true;
            onNotifyChangedNotifcation();
            callbackListener(103);
        } else if (what.equals(PLAYER_STATE_ERROR)) {
            resetParams();
            isPauseing = false;
            isPlaying = false;
            isBuffering = false;
            sCurrentState = STATE_ERROR;
            mIsDataSourcePrepared = false;

            onNotifyChangedNotifcation();

            VoiceLog.debug("infox", "播放失败，请稍后再试...");

            stopMusicDownload();

            callbackListener(105, 10);
        }
    }

    public void setFileSize(long length) {
        if (mSongPlayer != null) {
            mSongPlayer.setFileSize(length);
        }
    }

    /**
     * Stores the size locally for changPlayModel and forwards it to the player.
     */
    public synchronized void setBufferSize(long size) {

        bufferSize = size;

        if (mSongPlayer != null) {
            mSongPlayer.setBufferSize(size);
        }
    }

    public synchronized void setServDuration(long duration) {
        if (mSongPlayer != null) {
            mSongPlayer.setServDuration(duration);
        }
    }

    public synchronized void setDownloadStatus(boolean status) {
        if (mSongPlayer != null) {
            mSongPlayer.setDownloadStatus(status);
        }
    }

    /**
     * While a prepare is pending and the player is not playing this returns 0 without reading the
     * player; otherwise it reads the player, clamps a negative value to 0 and caches it, or
     * returns the cached value if the player is null.
     */
    public int getCurrentPosition() {

        int curPos = 0;
        if (mSongPlayer == null || !isPlayerPreparing || mSongPlayer.isPlaying()) {
            if (mSongPlayer != null) {
                postition = mSongPlayer.getCurrentPosition();
            }

            if (postition < 0) {
                postition = 0;
            }

            curPos = postition;
        }

        return curPos;

    }

    /**
     * Leaves mIsDataSourcePrepared and isPlayerPreparing untouched; callers that need those
     * cleared do it themselves.
     */
    private void resetParams() {
        sCurrentState = STATE_INIT;
        isPauseing = false;
        isNetSong = false;
        isNext = false;
        isPlaying = false;
        isBuffering = false;
        isNetPlayError = false;

        postition = 0;
        duration = 0;

    }

    /**
     * Reports the flag set by STATR and PAUSED; seek() requires it.
     */
    private boolean isDataSourcePrepared() {
        if (mSongPlayer != null) {
            return mIsDataSourcePrepared;
        }
        return false;
    }

    public boolean isPlaying() {
        if (isPlaying) {

            return true;
        }
        return false;
    }

    /**
     * Clearing the preparing flag lets the next playMusic or seekAndPlay call proceed after a
     * network failure.
     */
    public void notifyNetPlayError() {
        isNetPlayError = true;
        setIsPreparing(false);
        setDownloadStatus(false);
    }

    /**
     * Prefers the song's own duration when positive; otherwise reads the player's duration only
     * while it plays, else keeps the cached value. For example a song with duration 0 that is
     * paused returns whatever was cached last.
     */
    public long getDuration() {
        if (mSongPlayer.isPlaying()) {
            if (mTepSong != null && mTepSong.getDuration() > 0) {
                duration = mTepSong.getDuration();
            } else {
                long playDuration = mSongPlayer.getDuration();
                duration = playDuration;
            }

        } else {
            if (mTepSong != null && mTepSong.getDuration() > 0) {
                duration = mTepSong.getDuration();
            }
        }

        return duration;
    }

    public long getCurrentBufSize() {
        return (mSongPlayer != null ? mSongPlayer.getCurrentBufSize() : 0);
    }

    /**
     * stopPlay releases the player and unregisters receivers before the phone listener and pending
     * handler messages are dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // 强制播放结束
        stopPlay();

        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

        mDelayedStopHandler.removeCallbacksAndMessages(null);
        mUIHandler.removeCallbacksAndMessages(null);

        VoiceLog.info("infox", "InternalPlaybackService服务onDestroy");
    }

    /**
     * Can run twice, from closeApp and again from onDestroy; the second unregister throws
     * IllegalArgumentException, which is caught, and any receivers later in the block are then
     * skipped.
     */
    private void stopPlay() {

        releaseNotif();
        release();

        stopForeground(false);

        try {
            this.unregisterReceiver(receiver);
            this.unregisterReceiver(UsbReceiver);
            this.unregisterReceiver(mLockScreenReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // 保存当前播放节目
        PlaylistDao.savePlaylistSelect(this, getPlaylist().getSelectedIndex());
    }

    /**
     * 释放Notfication
     */
    private void releaseNotif() {
        // Cancels notification id 0 and then every notification this app posted.
        NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(0);
        nm.cancelAll();
    }

    /**
     * Drops any toast message not yet shown so only the newest appears.
     */
    private void showMsg(String msg) {
        mUIHandler.removeMessages(MSG_SHOW_MESSAGE);

        android.os.Message activeCheckMsg = new Message();
        activeCheckMsg.obj = msg;
        activeCheckMsg.what = MSG_SHOW_MESSAGE;
        mUIHandler.sendMessage(activeCheckMsg);
    }

    /**
     * After this mSongPlayer is null, so setVolume, setBufferSize and the other guarded calls
     * become no-ops.
     */
    public void release() {
        stop();

        if (mSongPlayer != null) {
            mSongPlayer.release();
            mSongPlayer = null;
        }
    }

    /**
     * The download is paused first, the fade-out and the player stop run concurrently, and the
     * stop happens on a background thread so the caller never blocks. STOPPED is notified even
     * when there is no player.
     */
    private void stop() {

        pauseMusicDownload();

        if (mSongPlayer != null) {
            mLastSong = null;

            audioFadeOut();

            new Thread(new Runnable() {
                public void run() {
                    try {
                        mSongPlayer.stop();
                    } catch (Exception e) {
                    }
                };
            }).start();

            // Seconds since the last stall began and since playback began, reported under the tags
            // "I" and "P".
            final float btime = (System.currentTimeMillis() - mBlockTimeBegin) / 1000.0f;
            final float ptime = (System.currentTimeMillis() - mPlayTimeBegin) / 1000.0f;

            new Thread() {
                public void run() {
                    RealtimeStatReporter statReporter = new RealtimeStatReporter(InternalPlaybackService.this);
                    statReporter.reportSongPlay(mTepSong, btime, "I");
                    statReporter.reportSongPlay(mTepSong, ptime, "P");
                };
            }.start();

            mUIHandler.removeCallbacks(mSeekbarProgress);

        }
        notifyChanged(PLAYER_STATE_STOPPED);

    }

    /**
     * Refreshes the notification for mTepSong, as opposed to displayNotifcation which updates it
     * for a given song.
     */
    private void onNotifyChangedNotifcation() {
        if (kgNotificationOperation == null) {
            kgNotificationOperation = new NotificationController(this);
        }

        kgNotificationOperation.setSong(mTepSong);
        kgNotificationOperation.refreshNotification(mTepSong);
    }

    /**
     * Collapses the notification shade, stops and resets the player, tears everything down,
     * unbinds, then kills its own process, so nothing after killProcess runs.
     */
    private void closeApp() {
        isStopApp = true;
        collapseStatusBar(this);
        if (mSongPlayer != null) {
            mSongPlayer.stop();
        }
        resetParams();

        // 强制播放结束
        stopPlay();

        stopForeground(true);
        stopSelf();
        InternalPlaybackServiceUtil.unbindFromService(getApplicationContext());

        int killPid = android.os.Process.myPid();
        VoiceLog.info(tag, killPid + "");
        android.os.Process.killProcess(killPid);
    }

    /**
     * Uses reflection on the "statusbar" system service: API 16 and below expose collapse, later
     * versions collapsePanels. Any exception, such as a missing method, is printed and ignored.
     */
    public void collapseStatusBar(Context context) {
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            Method method;
            if (Build.VERSION.SDK_INT <= 16) {
                method = statusBarManager.getClass().getMethod("collapse");
            } else {
                method = statusBarManager.getClass().getMethod("collapsePanels");
            }
            method.invoke(statusBarManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called through run() on the worker thread, not started as a new thread, so it runs
     * synchronously after each song handoff.
     */
    class CacheControlThread implements Runnable {
        public void run() {
            if (delCacheJobRunning == true) {
                return;
            }

            delCacheJobRunning = true;
            long cachedSize = 0;
            try {

                File cachedPath = new File(StoragePaths.PROGRAM_CACHE_DIR);
                cachedSize = FileUtils.getDirSize(cachedPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 缓存超出上限时，删除除当前播放外的缓存文件
            if (cachedSize > MAX_CACHE_LIMIT) {
                // Deletes cached songs other than the current one until under the limit; with 600
                // MB cached in 40 MB files, three deletions bring it to 480 MB and the loop stops.
                // Database rows are removed even when the file is already gone, but only existing
                // files reduce the count.
                for (CachedSongEntry cachedSong : DownloadTaskDao.queryAll(InternalPlaybackService.this)) {
                    if (!cachedSong.getKey().equals(mTepSong.getId())) {
                        long filesize = cachedSong.getFileSize();
                        if (FileUtils.exists(cachedSong.getFilePath())) {
                            FileUtils.delete(cachedSong.getFilePath());
                            cachedSize -= filesize;
                        }
                        DownloadTaskDao.deleteByKey(InternalPlaybackService.this, cachedSong.getKey());
                        if (cachedSize < MAX_CACHE_LIMIT) {
                            break;
                        }
                    }

                }
            }
            delCacheJobRunning = false;
        }
    }

    /**
     * Pausing keeps downloaded data so resumeMusicDownload can continue; stopMusicDownload below
     * drops the download.
     */
    public void pauseMusicDownload() {

        NetPlayControler.getInstance().pausePlayerDownload();

    }

    /**
     * 停止音频下载
     */
    public void stopMusicDownload() {
        NetPlayControler.getInstance().stopPlayerDownload();

    }

    /**
     * 恢复音频下载
     *
     * @param song
     */
    public void resumeMusicDownload(Song song) {
        NetPlayControler.getInstance().resumePlayerDownload(song);
    }

    /**
     * Playing, or buffering with no prepare pending, leads to a real pause and PAUSED; otherwise,
     * for example mid-prepare, the player and download are stopped and the state goes to INIT. The
     * notification is sent at once, before the background thread finishes.
     */
    public void pause() {
        if (isPauseing) {
            return;
        }

        synchronized (mPlayLocker) {
            if (isPlaying() || (!isPlayerPreparing && isBuffering)) {
                VoiceLog.debug("ServiceStub", "------pause()-1---");
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            if (mSongPlayer != null) {
                                mSongPlayer.pause();
                                VoiceLog.debug("ServiceStub", "------mSongPlayer.pause()---");
                            }

                            pauseMusicDownload();

                        } catch (Exception e) {

                        } finally {
                            setIsPreparing(false);
                        }
                    };
                }).start();

                notifyChanged(PLAYER_STATE_PAUSED);
            } else {
                VoiceLog.debug("ServiceStub", "------pause()-2---");

                new Thread(new Runnable() {
                    public void run() {
                        try {
                            if (mSongPlayer != null) {
                                mSongPlayer.stop();
                            }

                            stopMusicDownload();
                        } catch (Exception e) {

                        } finally {
                            setIsPreparing(false);

                            setDownloadStatus(false);
                        }

                    };
                }).start();
                notifyChanged(PLAYER_STATE_INIT);
            }
        }

    }

    /**
     * 播放列表加1
     */
    private void addSelect() {
        // Wraps to the start: with 5 songs, index 4 becomes 0.
        int mPlaySelected = mPlaylist.getSelectedIndex();
        mPlaySelected = mPlaySelected + 1;
        if (mPlaySelected >= mPlaylist.size()) {
            mPlaySelected = 0;
        }

        mPlaylist.select(mPlaySelected);

    }

    /**
     * With isNext set by startCache and a next song ready, the cached next song plays and the
     * index advances with addSelect. Otherwise the playlist selects its next entry, and a Song is
     * rebuilt from its PeriodicalInfo at the automatic quality setting.
     */
    public void next() {

        synchronized (mPlayLocker) {
            if (isNext && mPlaylist.getNextSong() != null) {
                // 单曲缓存,播放下一首的缓存
                sendSongToPlay(mPlaylist.getNextSong(), 0);

                mPeriodicalInfo = PlaybackManager.toPeriodicalInfo(mPlaylist.getNextSong());
                PlaylistDao.savePeriodicalInfo(mPeriodicalInfo);

                addSelect();
                isNext = false;
            } else {

                mPlaylist.selectNext();

                if (mPlaylist.getNextSong() != null) {
                    mPeriodicalInfo = PlaybackManager.toPeriodicalInfo(mPlaylist.getNextSong());
                    PlaylistDao.savePeriodicalInfo(mPeriodicalInfo);
                    Song nextPlayer = PlaybackManager.buildSong(InternalPlaybackService.this, mPeriodicalInfo, AppUtils.getAutoQualityFlag());
                    sendSongToPlay(nextPlayer, 0);
                } else {
                    if (mPlaylist.getNextSong() == null) {
                        getNextSong(false);
                    }
                    mPeriodicalInfo = PlaybackManager.toPeriodicalInfo(mPlaylist.getNextSong());
                    PlaylistDao.savePeriodicalInfo(mPeriodicalInfo);
                    Song nextPlayer = PlaybackManager.buildSong(InternalPlaybackService.this, mPeriodicalInfo, AppUtils.getAutoQualityFlag());

                    sendSongToPlay(nextPlayer, 0);

                }

            }
        }

    }

    /**
     * Reports play time for the outgoing song, points the new song at its cache path, makes it
     * current and notifies PREPARED. Only the latest SEND_SONG_TO_PLAY survives, so several skips
     * within Delayed ms start only the last song.
     */
    private void sendSongToPlay(final Song songToPlay, int seekPos) {
        if (mTepSong != null) {
            final float ptime = (System.currentTimeMillis() - mPlayTimeBegin) / 1000.0f;

            new Thread() {
                public void run() {
                    RealtimeStatReporter statReporter = new RealtimeStatReporter(InternalPlaybackService.this);
                    statReporter.reportSongPlay(mTepSong, ptime, "P");
                };
            }.start();

        }
        mLastSong = mTepSong;
        songToPlay.setFilePath(NetPlayControler.getInstance().getCachePath(songToPlay));

        mTepSong = songToPlay;
        mBufferTimeBegin = mBlockTimeBegin = System.currentTimeMillis();
        notifyChanged(PLAYER_STATE_PREPARED);

        mUIHandler.removeMessages(SEND_SONG_TO_PLAY);
        Message msg = mUIHandler.obtainMessage();
        msg.what = SEND_SONG_TO_PLAY;
        msg.obj = songToPlay;
        msg.arg1 = seekPos;

        // sendMessageDelayed returns false when the handler's looper is quitting; the song is then
        // played directly.
        if (!mUIHandler.sendMessageDelayed(msg, Delayed)) {
            synchronized (mSongToPlayLocker) {
                playMusic(songToPlay, seekPos);
            }
        }
    }

    /**
     * 播放第一曲
     */
    public void first() {
        // Selects the first entry, saves its program info and plays it from position 0.
        synchronized (mPlayLocker) {
            VoiceLog.debug("infox", "第一曲x:" + mPlaylist.getSelectedIndex());

            mPlaylist.selectFirst();

            final Song mFirstSong = mPlaylist.getSelectedSong();
            VoiceLog.debug("infox", "播放：" + mFirstSong.getName());
            mPeriodicalInfo = PlaybackManager.toPeriodicalInfo(mFirstSong);
            PlaylistDao.savePeriodicalInfo(mPeriodicalInfo);
            Song nextPlayer = PlaybackManager.buildSong(InternalPlaybackService.this, mPeriodicalInfo, AppUtils.getAutoQualityFlag());
            sendSongToPlay(nextPlayer, 0);
            VoiceLog.debug("infox", "第一曲x:sendSongToPlay");

        }
    }

    /**
     * Steps the selection back, saves its program info and plays a rebuilt Song from position 0.
     */
    public void prev() {
        synchronized (mPlayLocker) {
            VoiceLog.debug("infox", "上一曲x:" + mPlaylist.getSelectedIndex());
            mPlaylist.selectPrev();

            final Song mPrevSong = mPlaylist.getSelectedSong();
            VoiceLog.debug("infox", "播放：" + mPrevSong.getName());
            mPeriodicalInfo = PlaybackManager.toPeriodicalInfo(mPrevSong);
            PlaylistDao.savePeriodicalInfo(mPeriodicalInfo);
            Song nextPlayer = PlaybackManager.buildSong(InternalPlaybackService.this, mPeriodicalInfo, AppUtils.getAutoQualityFlag());
            sendSongToPlay(nextPlayer, 0);
        }
    }

    /**
     * Nothing is cached for the last entry. Otherwise isNext is set and the next song is prepared
     * for caching, unless SongDao already has it downloaded, in which case isNext is cleared so
     * next() builds the song normally.
     */
    public void startCache() {
        if (mPlaylist.getSelectedIndex() == mPlaylist.size() - 1) {
            isNext = false;
        } else {
            isNext = true;
            getNextSong(true);
            List<Song> cacheSong = SongDao.getDownloadedSongsById(InternalPlaybackService.this, mPlaylist.getNextSong().getId());
            if (cacheSong != null && cacheSong.size() > 0) {
                isNext = false;
            } else {
                // 单曲缓存
                NetPlayControler.getInstance().startCache(mPlaylist.getNextSong(), mPlaylist);
            }

        }

    }

    /**
     * Synchronized on the service; at the last index it clears the playlist's next song, otherwise
     * it either marks the next entry for caching or moves the selection.
     */
    private synchronized void getNextSong(boolean isCache) {
        if (mPlaylist.getSelectedIndex() == mPlaylist.size() - 1) {
            mPlaylist.setNextSong(null);
        } else {
            if (isCache) {
                mPlaylist.cacheNext();
            } else {
                mPlaylist.selectNext();
            }
        }

    }

    /**
     * Runs on the BaseService work looper, keeping database work and the NetPlayControler handoff
     * off the main thread.
     */
    private class PlayBackHandler extends Handler {

        public PlayBackHandler(Looper looper) {
            super(looper);
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The progress updater is replaced, not added: the old one is removed, a new one
                // runs its first tick here and then reposts itself on mUIHandler every 500 ms.
                case MSG_PLAY_SONG:
                    Song songPlay = (Song) msg.obj;
                    int seekPos = msg.arg1;
                    if (songPlay != null) {

                        NetPlayControler.getInstance().playMusic(songPlay, seekPos);
                        mUIHandler.removeCallbacks(mSeekbarProgress);
                        mSeekbarProgress = new SeekbarUpdate(mSongPlayer);
                        mSeekbarProgress.run();
                        new CacheControlThread().run();
                    }
                    break;

                // Upserts the song and saves the current selection index; a null song leaves both
                // unchanged.
                case MSG_PLAY_ADD: {
                    Song song = (Song) msg.obj;
                    Playlist playlist = getPlaylist();
                    if (song != null) {
                        PlaylistDao.upsertSong(getApplicationContext(), song);
                        PlaylistDao.savePlaylistSelect(getApplicationContext(), playlist.getSelectedIndex());
                    }

                    break;
                }

                case MSG_PLAY_SAVE:
                    VoiceLog.debug("infox", "保存播放列表2");

                    PlaylistDao.savePlaylist(InternalPlaybackService.this, getPlaylist());

                    break;

                case MSG_GET_PALYLIST:
                    try {
                        // If loading throws, the exception is printed and mTepSong keeps its
                        // previous value.
                        mPlaylist = PlaylistDao.loadPlaylist(InternalPlaybackService.this);

                        mTepSong = mPlaylist.getSelectedSong();

                        if (mPlaylist != null) {
                            mPlaylist.getSelectedSong();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case MSG_BACK_PLAYLIST:
                    backPlayList();
                    break;

                case MSG_KEEP_PLAY_COUNT: {

                    PeriodicalInfo periodicalInfoStartKey = InternalPlaybackServiceUtil.getPeriodicalInfo();
                    if (periodicalInfoStartKey != null) {
                        VoiceLog.info("penny", "mPeriodicalInfoKey=" + periodicalInfoStartKey.getRecordKey());

                        PlayCountReporter.reportPlayCount(periodicalInfoStartKey.getRecordKey());

                    }
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Progress ticker: for a 180,000 ms song at 45,000 ms it sends code 106 with 25 percent and
     * lets NetPlayControler adjust download speed unless paused. The loop ends only when the
     * player-type check fails or the listener map is null.
     */
    class SeekbarUpdate implements Runnable {

        private FMediaPlayer mPlayer;

        public SeekbarUpdate(FMediaPlayer songplayer) {
            mPlayer = songplayer;
        }

        @Override
        public void run() {
            if (mListeners == null) {
                return;
            }

            if (AppPreferences.getInstance().getKugouPlayerType() != 1) {
                return;
            }

            if ((mPlayer != null) && (isPlaying || isPauseing || isBuffering)) {
                long dur = mPlayer.getDuration();
                int pos = mPlayer.getCurrentPosition();
                if (dur > 0) {
                    int curPos = (int) (mPlayer.getCurrentPosition() * 100 / dur);
                    callbackListener(106, 0, curPos);

                    // 开始检测下载速度
                    if (isPauseing == false) {
                        NetPlayControler.getInstance().HandleDownloadSpeedControl(dur, pos);
                    }
                }

            }

            mUIHandler.postDelayed(this, 500);
        }
    }

    /**
     * 保存播放列表
     */
    private void savePlaylist() {
        // Saving is queued to the worker thread, so the caller returns before the playlist is
        // written.
        Message msg = mPlayBackHandler.obtainMessage();
        msg.what = MSG_PLAY_SAVE;
        mPlayBackHandler.sendMessage(msg);
    }

    /**
     * 获取当前播放列表
     *
     * @return
     */
    private Playlist getPlaylist() {
        // Returns an empty Playlist, not null, before MSG_GET_PALYLIST has loaded one.
        if (mPlaylist == null) {
            mPlaylist = new Playlist();
        }

        return mPlaylist;
    }

    /**
     * update:设置播放列表
     *
     * @param playlist
     */
    private void setPlaylist(Playlist playlist) {
        // Replaces the playlist reference without saving it.
        mPlaylist = playlist;
    }

    /**
     * After END, the last entry wraps around to the first, otherwise playback moves on; each case
     * broadcasts its own action for the UI.
     */
    public void onCompletionAndPlayNext() {
        notifyChanged(PLAYER_STATE_END);

        VoiceLog.debug("ServiceStub", "--onCompletionAndPlayNext---");

        if (mPlaylist.getSelectedIndex() == mPlaylist.size() - 1) {
            // 列表播放完毕之后，从第一曲开始播放
            first();
            sendBroadcast(new Intent("FIRST_PRGORAM_ACTION"));
        } else {
            // 当媒体播放完毕之后，播放下一曲
            next();
            sendBroadcast(new Intent("NEXT_PRGORAM_ACTION"));
        }
    }

    /**
     * The seek target is recorded before the preparing check, so a seek made during a pending
     * prepare still takes effect when onPrepared seeks. resetParams sets STATE_INIT, so PREPARED
     * is always notified here.
     */
    public void seekAndPlay(int currentPos) {
        if (mTepSong == null) {
            return;
        }

        mSeekReadBufSize = getCurrentBufSize();
        mSeekPlayPos = currentPos;

        if (isPlayerPreparing()) {
            return;
        }

        setIsPreparing(true);

        synchronized (mPlayLocker) {
            stopMusicDownload();

            NetPlayControler.getInstance().setNotifyPlay(false);

            NetPlayControler.getInstance().setSeekReadBufSize(mSeekReadBufSize);
            resetParams();
            // 准备播放状态
            if (sCurrentState != STATE_PREPARED) {
                notifyChanged(PLAYER_STATE_PREPARED);
            }
            mPlayBackHandler.removeMessages(MSG_PLAY_SONG);
            Message msg = mPlayBackHandler.obtainMessage();
            msg.what = MSG_PLAY_SONG;
            msg.obj = mTepSong;
            msg.arg1 = currentPos;
            mPlayBackHandler.sendMessage(msg);
        }
    }

    /**
     * 继续播放，异常情况下能够继续播放
     */
    public void play() {
        // 准备状态时
        if (sCurrentState == STATE_PREPARED) {
            // A prepare is already under way, so a play request is ignored.
            return;
        }

        // 暂停状态时，点击播放
        if (sCurrentState == STATE_PAUSED) {
            // Resumes the player and its download on a background thread while STATR is notified
            // at once.
            synchronized (mPlayLocker) {
                new Thread(new Runnable() {

                    public void run() {
                        try {
                            mSongPlayer.resume();

                            resumeMusicDownload(mTepSong);
                        } catch (Exception e) {

                        }
                    };
                }).start();

                notifyChanged(PLAYER_STATE_STATR);
            }
            return;
        }

        // 出错状态时，点击播放
        if (sCurrentState == STATE_ERROR) {
            // After an error the current song is re-requested at the last known position through
            // seekAndPlay.
            synchronized (mPlayLocker) {
                int currentPos = getCurrentPosition();
                if (currentPos >= 0) {
                    seekAndPlay(currentPos);
                }
            }
        } else {
            // 正常申请资源播放, 开始播放一首新的歌曲
            if (mTepSong != null) {
                playMusic(mTepSong);
            }
        }

    }

    /**
     * 保存播放列表
     */
    private void backPlayList() {
        // Moves a playlist from the serialized file into PlaylistDao and writes the emptied list
        // back, so a later call finds nothing to move.
        try {
            Playlist playlist = (Playlist) AppUtils.readObjectFromFile(this, PLAYLIST_NAME);
            if (playlist != null && playlist.size() > 0) {
                PlaylistDao.savePlaylist(this, playlist);
                playlist.clear();
                AppUtils.writeObjectToFile(this, PLAYLIST_NAME, playlist);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /** 定时器通知 */
    private final Handler mDelayedStopHandler = new Handler() {
        // Idle shutdown: stops the service only if nothing is playing and no client is bound.
        @Override
        public void handleMessage(Message msg) {
            // 正在播放或仍被绑定时不停止
            if (isPlaying() || mServiceInUse) {
                return;
            }
            // Shut down the service.
            stopSelf(mServiceStartId);
        }
    };

    /**
     * Returns a delay in ms: 800 when AppUtils reports total memory below 240, otherwise 500.
     */
    private long getTotalMemory() {
        long totalMem = 0;
        totalMem = AppUtils.getTotalMemory(this);

        return (totalMem < 240 ? 800 : 500);
    }

    /**
     * Clamps to the duration: with 180,000 ms, 200,000 becomes 180,000 and -5 becomes 0. Returns
     * false without seeking until the data source is prepared.
     */
    public boolean seek(int seekPos) {
        boolean result = true;
        if (mSongPlayer != null && mIsDataSourcePrepared) {
            if (seekPos < 0) {
                seekPos = 0;
            }
            if (seekPos > getDuration()) {
                seekPos = (int) getDuration();
            }
            mSongPlayer.seekTo(seekPos);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Parses the string form of the SDK level; a parse failure yields 0.
     */
    public static int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return version;
    }

    /**
     * Waits for the thread to finish, ignoring interruption and other exceptions.
     */
    private void waitThread(Thread thread) {
        if (thread != null) {
            try {
                thread.join();
            } catch (Exception e) {
            }
        }
    }

    /*********** 接口调用 ******************************************************************************************************************************************************************************************/

    private final IInternalPlaybackService.Stub iPlaybackService = new IInternalPlaybackService.Stub() {

        // Binder methods run on binder threads, not the main thread; most simply forward to the
        // service. This one starts the song from position 0.
        @Override
        public void playMusic(Song songplay, boolean isSeek) {

            if (songplay != null) {
                sendSongToPlay(songplay, 0);
            }

        }

        @Override
        public boolean startPlayer(String fileLocation, int playPostion) {

            return InternalPlaybackService.this.startPlayer(fileLocation, playPostion);
        }

        @Override
        public int getState() {
            return sCurrentState;
        }

        @Override
        public void notifyNetPlayError() {
            InternalPlaybackService.this.notifyNetPlayError();
        }

        @Override
        public boolean isDataSourcePrepared() {
            return InternalPlaybackService.this.isDataSourcePrepared();
        }

        @Override
        public void stop() {
            InternalPlaybackService.this.stop();
        }

        @Override
        public void startNetPlayer(Song songToPlay) {
        }

        @Override
        public void notifyChanged(String what) {
            InternalPlaybackService.this.notifyChanged(what);
        }

        @Override
        public Playlist getPlaylist() {
            return InternalPlaybackService.this.getPlaylist();
        }

        @Override
        public void savePlaylist() {
            InternalPlaybackService.this.savePlaylist();
        }

        @Override
        public void play() {
            InternalPlaybackService.this.play();

        }

        @Override
        public boolean isPlaying() {
            return InternalPlaybackService.this.isPlaying();
        }

        @Override
        public void setBufferSize(long bufferSize) {
            InternalPlaybackService.this.setBufferSize(bufferSize);
        }

        @Override
        public void setTotalSize(long totalSize) {
            InternalPlaybackService.this.setTotalSize(totalSize);
        }

        @Override
        public Song getPlayerSong() {
            return InternalPlaybackService.this.getPlayerSong();
        }

        @Override
        public void next() {
            InternalPlaybackService.this.next();
        }

        @Override
        public boolean seek(int pos) {
            return InternalPlaybackService.this.seek(pos);
        }

        @Override
        public void prev() {
            InternalPlaybackService.this.prev();
        }

        @Override
        public void pauseMusicAndDownload() {
            InternalPlaybackService.this.pauseMusicDownload();
        }

        @Override
        public void pause() {
            InternalPlaybackService.this.pause();
        }

        @Override
        public boolean isNetSong() {
            return isNetSong;
        }

        @Override
        public boolean isPauseing() {
            return isPauseing;
        }

        @Override
        public boolean isBuffering() {
            return isBuffering;
        }

        @Override
        public void deleteSong(boolean delAll, Song deleteSong, int position) {
            InternalPlaybackService.this.deleteSong(delAll, deleteSong, position);
        }

        @Override
        public void setIsNext(boolean isNext) {
            InternalPlaybackService.this.setIsNext(isNext);
        }

        // Stops first so listeners get STOPPED, then empties and saves the playlist asynchronously
        // and clears flags.
        @Override
        public void clear() {
            stop();
            getPlaylist().clear();
            savePlaylist();
            resetParams();
        }

        @Override
        public void reorderClear() {
            getPlaylist().clear();
            savePlaylist();

        }

        @Override
        public void notifyPlayError() {
            InternalPlaybackService.this.notifyPlayError();
        }

        @Override
        public void changPlayModel() {
            // Once the whole file is buffered the next-song caching path is turned off.
            if (bufferSize > 0 && mTotalSize > 0 && bufferSize >= mTotalSize) {
                isNext = false;
                synchronized (mPlayLocker) {

                }
            }
        }

        @Override
        public void clearPlayer() {
            // Makes the playlist's selected song current without starting playback.
            mTepSong = getPlaylist().getSelectedSong();
        }

        @Override
        public long getBufferedSize() {
            return getBufferSize();
        }

        @Override
        public long getDuration() {
            return InternalPlaybackService.this.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return InternalPlaybackService.this.getCurrentPosition();
        }

        @Override
        public void stopBackProcess() {
            InternalPlaybackService.this.stopBackProcess();
        }

        @Override
        public void setPlayALL(Song song) {
            if (song != null) {
                getPlaylist().selectOrAdd(song);
            }
        }

        @Override
        public void removeSong(int index) {
            Playlist playlist = getPlaylist();
            // Indexes at or beyond the size are ignored; a removal is saved on the worker thread.
            if (playlist.size() > index) {
                playlist.remove(index);
                savePlaylist();
            }
        }

        @Override
        public Song getSong(int index) {
            return InternalPlaybackService.this.getSong(index);
        }

        @Override
        public long getTotalSize() {
            return InternalPlaybackService.this.getTotalSize();
        }

        @Override
        public void onPlayMusic(int releaseID) {
            if (mTepSong != null) {
                NetPlayControler.getInstance().onPlayMusic(mTepSong, releaseID);
            }
        }

        // Sleeps Delayed ms on the calling binder thread before notifying.
        @Override
        public void getPlaylistNotify() {
            VoiceLog.debug("infox", "getPlaylistNotify");
            try {
                Thread.sleep(Delayed);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            notifyChanged(PLAYER_STATE_PLAYLIST);
        }

        // A listener added under an existing id replaces the previous one.
        @Override
        public void addPlayStateListener(String id, IPlayStateListener playStateListener) {
            synchronized (mListeners) {
                mListeners.put(id, playStateListener);
                VoiceLog.warn(tag, "节目 添加Listener--->" + id);
            }

        }

        @Override
        public void removePlayStateListener(String id) {
            synchronized (mListeners) {
                if (mListeners.containsKey(id)) {
                    mListeners.remove(id);

                    VoiceLog.error(tag, "###节目 移除Listener--->" + id);
                }
            }

        }

        @Override
        public void showNotifcation(Song playMusic) {
            if (kgNotificationOperation == null) {
                kgNotificationOperation = new NotificationController(InternalPlaybackService.this);
            }

            kgNotificationOperation.setSong(playMusic);
            kgNotificationOperation.updateNotification(playMusic);

        }

        @Override
        public void notifyChangedNotifcation(Song playMusic) {
            VoiceLog.info(tag, "改变通知栏内容--->" + playMusic);
            if (kgNotificationOperation == null) {
                kgNotificationOperation = new NotificationController(InternalPlaybackService.this);
            }
            kgNotificationOperation.setSong(playMusic);
            kgNotificationOperation.refreshNotification(playMusic);
        }

        @Override
        public void setSelectedIndex(int index) {

            InternalPlaybackService.this.mPlaylist.setSelectedIndex(index);
        }

        @Override
        public void setShowInfo(ShowInfo info) {
            mShowInfo = info;
            PlaylistDao.saveShowInfo(info);
        }

        // Loads the show info from PlaylistDao on first request and caches it.
        @Override
        public ShowInfo getShowInfo() {
            if (mShowInfo == null) {
                mShowInfo = PlaylistDao.getShowInfo();
            }
            return mShowInfo;
        }

        @Override
        public void setPeriodicalInfo(PeriodicalInfo info) {
            mPeriodicalInfo = info;
            PlaylistDao.savePeriodicalInfo(info);
        }

        // Loads the program info from PlaylistDao on first request and caches it; next, prev and
        // first overwrite it.
        @Override
        public PeriodicalInfo getPeriodicalInfo() {
            if (mPeriodicalInfo == null) {
                mPeriodicalInfo = PlaylistDao.getPeriodicalInfo();
            }
            return mPeriodicalInfo;
        }

        @Override
        public void setIsPreparing(boolean isPreparing) {
            InternalPlaybackService.this
                    .setIsPreparing(isPreparing);
        }

        @Override
        public void setDownloadStatus(boolean status) {
            InternalPlaybackService.this.setDownloadStatus(status);
        }

        @Override
        public long getCurrentBufSize() {
            return InternalPlaybackService.this.getCurrentBufSize();
        }

        @Override
        public IPreference getPreferenceBack() {
            return mPreferenceBack;
        }

        // Passes the foreground process's preference to PreferenceCache as its secondary remote.
        @Override
        public void setPreferenceFore(IPreference preference) {
            PreferenceCache.setSecondaryRemote(preference);
        }

        @Override
        public boolean isContainsKey(String id) {
            synchronized (mListeners) {
                return mListeners.containsKey(id) ? true : false;
            }
        }

        @Override
        public void startCache() {
            InternalPlaybackService.this.startCache();
        }

        @Override
        public void seekAndplayMusic(Song songToPlay, int seekPos) {
            if (songToPlay != null) {
                sendSongToPlay(songToPlay, seekPos);
            }
        }

    };

    /**
     * 删除歌曲
     *
     * @param isAll
     *            是否删除全部
     * @param DelMusic
     *            被删除的歌曲
     * @param delMusPos
     *            被删除歌曲的位置
     */
    private void deleteSong(boolean isAll, Song DelMusic, int delMusPos) {

        // Only reacts when the deleted song is the current one: the selection is clamped so a
        // position past the end picks the last entry, for example 3 in a list of 3 becomes 2.
        // Deleting all resets the state to INIT.
        Playlist playlist = getPlaylist();

        if (!isAll) {
            if (DelMusic != null && mTepSong != null && TextUtils.equals(DelMusic.getId(), mTepSong.getId())) {
                playlist.setSelectedIndex(delMusPos >= playlist.size() ? playlist.size() - 1 : delMusPos);
                mTepSong = playlist.getSelectedSong();
                displayNotifcation(mTepSong);
            }
        } else {
            if (kgNotificationOperation == null) {
                kgNotificationOperation = new NotificationController(InternalPlaybackService.this);
            }

            notifyChanged(PLAYER_STATE_INIT);
        }
    }

    /**
     * Updates the notification for an arbitrary song; a null song only ensures the controller
     * exists.
     */
    private void displayNotifcation(Song song) {
        if (kgNotificationOperation == null) {
            kgNotificationOperation = new NotificationController(InternalPlaybackService.this);
        }

        if (song != null) {
            kgNotificationOperation.setSong(song);
            kgNotificationOperation.updateNotification(song);
        }
    }

    public Song getSong(int index) {
        if (mPlaylist != null) {
            return mPlaylist.getSong(index);
        }

        return null;
    }

    public void setSongFilePath(String filePath) {
        if (mTepSong != null) {
            mTepSong.setFilePath(filePath);
        }
    }

    /**
     * The one-argument form passes -1 as the argument; the three-argument form sends two values,
     * as the progress ticker does.
     */
    private void callbackListener(int what) {
        ListenerDispatcher.dispatch(mListeners, what, -1);
    }

    private void callbackListener(int what, int arg1) {
        ListenerDispatcher.dispatch(mListeners, what, arg1);
    }

    private void callbackListener(int what, int arg0, int arg1) {
        ListenerDispatcher.dispatchWithArgs(mListeners, what, arg0, arg1);
    }

    public int getTotalSize() {
        return mTotalSize;
    }

    /**
     * @param totalSize
     *            the totalSize to set
     */
    public void setTotalSize(long totalSize) {
        // Narrowed to int, so totals above Integer.MAX_VALUE wrap.
        this.mTotalSize = (int) totalSize;
    }

    public long getBufferSize() {
        return bufferSize;
    }

    public void setIsNext(boolean mIsNext) {
        this.isNext = mIsNext;
    }

    /**
     * Remembers that a call paused playback, so only those pauses resume automatically when the
     * call ends.
     */
    private boolean isTelep = false;

    /**
     * Pauses through InternalPlaybackServiceUtil when a call rings or is answered, and resumes on
     * idle only if still paused and the pause came from a call.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {

                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    // 来电处理
                    if (InternalPlaybackServiceUtil.isPlaying()) {
                        InternalPlaybackServiceUtil.pause();
                        isTelep = true;
                    }
                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING: {
                    // 来电处理
                    if (InternalPlaybackServiceUtil.isPlaying()) {
                        InternalPlaybackServiceUtil.pause();
                        isTelep = true;
                    }
                    break;
                }
                case TelephonyManager.CALL_STATE_IDLE: {

                    // 来电挂断
                    if (InternalPlaybackServiceUtil.isPauseing()) {
                        if (isTelep) {
                            isTelep = false;
                            InternalPlaybackServiceUtil.play();
                        }
                    }
                    break;
                }
            }
        }

    };

    /**
     * Guards pending prepares: playMusic and seekAndPlay return early while it is set, and
     * onPrepared acts only if it was set.
     */
    public synchronized void setIsPreparing(boolean preparing) {
        isPlayerPreparing = preparing;
    }

    private boolean isPlayerPreparing = false;

    public boolean isPlayerPreparing() {
        return isPlayerPreparing;
    }

    /**
     * If the player holds a source whose song id differs from mTepSong's id, playback is restarted
     * with mTepSong and true is returned so the caller abandons the stale callback.
     */
    private boolean IsNotLastSongPlayLast() {
        boolean result = false;
        if (mSongPlayer == null) {
            return result;
        }

        if ((!TextUtils.isEmpty(mSongPlayer.getDataSource()))
                && mSongPlayer.getSongId() != Integer.parseInt(mTepSong.getId())) {
            VoiceLog.debug("internalplaybackService", "IsNotLastSongPlayLast playMusic");
            playMusic(mTepSong);

            result = true;
        }
        return result;
    }

    /**
     * Broadcasts ACT_CLOSE_ACTIVITY_SCREEN each time the screen turns on.
     */
    @Override
    public void whenScreenOnToDo() {
        VoiceLog.debug("-------sendBroadcast----ACT_CLOSE_ACTIVITY_SCREEN----");
        sendBroadcast(new Intent(ACT_CLOSE_ACTIVITY_SCREEN));

    }

    @Override
    public void whenScreenOffToDo() {

    }
}
