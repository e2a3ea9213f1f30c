/*
 * Wraps a player engine held in mNative behind a process-wide singleton, adding wake-lock handling
 * and listener lists. An Android Handler delivers events on the creating thread's looper, or on
 * the main looper if that thread has none. Events posted through postEventFromNative become
 * Handler messages that fan out to the registered listeners. prepareCheckAsync races a background
 * prepare against a 3000 ms timeout message; whichever claims the RunablePrepare first reports
 * either prepared or an invalid-URL error. Static AudioTrack helpers create, feed and destroy one
 * shared output track, guarded by the class lock and the audioTrackReleasing flag.
 */
package com.zaltatro.fm.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * @Description 播放控制类 native层中实现了功能机制
 */

public class FMediaPlayer
{
	public final static String		TAG						= "FMediaPlayer";

	/**
	 * These are message codes handled by EventHandler; MEDIA_TIMEOUT is posted from this class by
	 * prepareCheckAsync.
	 */
	private final static int		MEDIA_PREPARED			= 1;
	private final static int		MEDIA_PLAYBACK_COMPLETE	= 2;
	private final static int		MEDIA_INFO				= 200;
	private final static int		MEDIA_TIMEOUT			= 300;
	private final static int		MEDIA_BUFFERING_UPDATE	= 3;
	private final static int		MEDIA_ERROR				= 100;
	/**
	 * This value is sent as arg2 of MEDIA_ERROR when the prepare finds no URL or the timeout wins
	 * the claim.
	 */
	public final static int			MEDIA_ERROR_URL_INVALID	= 101;
	private final static int		MEDIA_NOP				= 0;																	// interface
																																	// test
	private final static int		MEDIA_SEEK_COMPLETE		= 4;
	private final static int		MEDIA_STOPED			= 5;
	// KGPlayback输出通知码
	public final static int			MEDIA_INFO_BUFFERING_START	= 701;
	public final static int			MEDIA_INFO_BUFFERING_END	= 702;
	public final static int			MEDIA_INFO_BUFFER_SIZE		= 703;
	public final static int			MEDIA_INFO_DECODER			= 704;
	public final static int			MEDIA_INFO_REAL_BIT_RATE	= 705; // 实际码率

	/**
	 * The setOn…Listener methods fill these lists without duplicates, and release empties them.
	 */
	private ArrayList<OnPreparedListener>		mPreparedListeners		= new ArrayList<FMediaPlayer.OnPreparedListener>();
	private ArrayList<OnErrorListener>			mErrorListeners			= new ArrayList<FMediaPlayer.OnErrorListener>();
	private ArrayList<OnCompletionListener>		mCompletionListeners	= new ArrayList<FMediaPlayer.OnCompletionListener>();

	
	/**
	 * setWakeMode creates this lock; stayAwake acquires or releases it and does nothing to it
	 * while it is null.
	 */
	private PowerManager.WakeLock	mWakeLock				= null;
	private boolean				mStayAwake;
	private EventHandler		mEventHandler;
	/**
	 * The native libraries "fg" and "fm_player" are not here: their part is done by the stand-in
	 * FMediaPlayerNative (stubs/), which each former native method below calls.
	 */
	static
	{
		audioTrackReleasing = false;
	}

	/**
	 * Receives every playback call; the constructor assigns it through native_setup.
	 */
	private FMediaPlayerNative	mNative;

	private static FMediaPlayer	mPlayer					= null;

	/**
	 * The first call creates the instance, so the thread making that call decides which looper the
	 * EventHandler uses.
	 */
	public static FMediaPlayer getInstance()
	{
		if (FMediaPlayer.mPlayer == null)
		{
			FMediaPlayer.mPlayer = new FMediaPlayer();
		}
		return FMediaPlayer.mPlayer;
	}

	private RunablePrepare		mRunablePrepare;

	private String				mUrl	= "";

	/**
	 * Represents one prepare attempt. claim() succeeds at most once. Setting idle directly, as
	 * prepareCheckAsync and stop do, makes every later claim fail.
	 */
	private class RunablePrepare implements Runnable
	{
		/**
		 * True means this attempt has already been consumed. Being volatile lets claim see the
		 * direct writes made from other threads.
		 */
		volatile boolean	idle	= false;

		private synchronized boolean claim()
		{
			if (idle)
			{
				return false;
			}
			idle = true;
			return true;
		}

		public void run()
		{
			// The claim is taken before prepare() is called. A timeout that fires before prepare()
			// returns therefore finds the attempt taken and posts no error, and the prepared event
			// follows once prepare() returns.
			if (!TextUtils.isEmpty(mUrl))
			{
				if (claim())
				{
					FMediaPlayer.this.prepare();
					postEventFromNative(MEDIA_PREPARED, 0, 0);
				}
			}
			else
			{
				// A null or empty mUrl reports MEDIA_ERROR with MEDIA_ERROR_URL_INVALID as the
				// extra, unless the attempt was already claimed.
				if (claim())
				{
					postEventFromNative(MEDIA_ERROR, MEDIA_ERROR, MEDIA_ERROR_URL_INVALID);
				}
			}
		}
	}

	/**
	 * Starts a prepare on a new thread and arms a 3000 ms MEDIA_TIMEOUT. Marking the previous
	 * attempt consumed stops its thread from reporting, and removing pending timeouts keeps only
	 * the newest one. Example: two calls one second apart leave a single timeout, due three
	 * seconds after the second call.
	 */
	public void prepareCheckAsync()
	{
		if (mRunablePrepare != null)
		{
			mRunablePrepare.idle = true;
		}
		mRunablePrepare = new RunablePrepare();
		new Thread(mRunablePrepare).start();
		mEventHandler.removeMessages(MEDIA_TIMEOUT);
		mEventHandler.sendEmptyMessageDelayed(MEDIA_TIMEOUT, 3000);
	}

	/**
	 * Uses the calling thread's looper if it has one, otherwise the main looper, so listeners run
	 * on that thread. setup() and then native_setup build the engine, passing a weak reference
	 * that the static postEventFromNative later resolves.
	 */
	private FMediaPlayer()
	{
		Looper looper = Looper.myLooper();
		if (looper != null)
		{
			mEventHandler = new EventHandler(this, looper);
		}
		else
		{
			looper = Looper.getMainLooper();
			if (looper != null)
			{
				mEventHandler = new EventHandler(this, looper);
			}
			else
			{
				mEventHandler = null;
			}
		}
		FMediaPlayer.setup();
		native_setup(new WeakReference<FMediaPlayer>(this));
	}

	private boolean _start() { return mNative.start(); }

	/**
	 * The wake lock, if setWakeMode created one, is acquired before playback starts.
	 */
	public boolean start()
	{
		stayAwake(true);
		return _start();
	}

	/**
	 * 设置要解码的数据源,一般为URI或文件路径。
	 * 
	 * @param path
	 */
	public void setDataSource(String path)
	{
		// RunablePrepare checks mUrl, so a data source must be set here before prepareCheckAsync
		// runs.
		mUrl = path;
		_setDataSource(path);
	}

	public void _setDataSource(String path) { mNative.setDataSource(path, 0); }

	public void setDataSourceAndId(String path, int songId)
	{
		mUrl = path;
		_setDataSourceAndId(path, songId);
	}

	public void _setDataSourceAndId(String path, int songId) { mNative.setDataSource(path, songId); }

	public String _getDataSource() { return mNative.getDataSource(); }

	public String getDataSource()
	{
		return _getDataSource();
	}

	public int getSongId()
	{
		return _getSongId();
	}

	public int _getSongId() { return mNative.getSongId(); }

	/**
	 * 播放器停止播放
	 */

	private void _stop() { mNative.stop(); }

	/**
	 * Stop also consumes any prepare attempt not yet claimed. That attempt's thread then posts
	 * nothing, and its timeout posts no error.
	 */
	public void stop()
	{
		stayAwake(false);
		if (mRunablePrepare != null)
		{
			mRunablePrepare.idle = true;
		}
		_stop();
	}

	public void prepare() { mNative.prepare(); }
	public void prepareAsync() { mNative.prepareAsync(); }

	/**
	 * 播放器暂停播放
	 */

	private void _pause() { mNative.pause(); }

	public void pause()
	{
		stayAwake(false);
		_pause();
	}

	private void _resume() { mNative.resume(); }

	public void resume()
	{
		stayAwake(true);
		_resume();
	}

	public void setBufferSize(long buf) { mNative.setBufferSize(buf); }

	public long getDuration() { return mNative.getDuration(); }

	public long getCurrentBufSize() { return mNative.getCurrentBufSize(); }

	/**
	 * 播放器指定到新的位置
	 * 
	 * @param msec
	 */

	public void seekTo(int msec) { mNative.seekTo(msec); }

	public int getCurrentPosition() { return mNative.getCurrentPosition(); }

	public boolean isPlaying() { return mNative.isPlaying(); }

	public boolean isBuffering() { return mNative.isBuffering(); }

	public boolean isStop() { return mNative.isStop(); }

	public boolean isPausing() { return mNative.isPausing(); }

	public void setDownloadStatus(boolean state) { mNative.setDownloadStatus(state); }

	public void setFileSize(long length) { mNative.setFileSize(length); }

	public void setServDuration(long time) { mNative.setServDuration(time); }

	public void setIsVodFM(boolean isVodFM) { mNative.setIsVodFM(isVodFM); }

	private void _release() { mNative.release(); }

	/**
	 * All five listener lists are cleared before the engine is released, so messages still queued
	 * on the handler reach no listener.
	 */
	public void release()
	{
		stayAwake(false);
		mPreparedListeners.clear();
		mCompletionListeners.clear();
		mErrorListeners.clear();
		mInfoListeners.clear();
		mStopedListeners.clear();
		_release();
	}

	private void _reset() { mNative.reset(); }

	/**
	 * After the engine resets, every queued handler message is dropped, including a pending
	 * MEDIA_TIMEOUT.
	 */
	public void reset()
	{
		stayAwake(false);
		_reset();
		mEventHandler.removeCallbacksAndMessages(null);

	}

	/*
	 * 设置播放时持有的唤醒锁
	 */
	public void setWakeMode(Context context, int mode)
	{
		// Replaces the wake lock with one of the given mode plus ON_AFTER_RELEASE. It is not
		// reference-counted, so a single release undoes repeated acquires. If the old lock was
		// held, the new one is acquired, so a change made during playback keeps the device awake.
		boolean washeld = false;
		if (mWakeLock != null)
		{
			if (mWakeLock.isHeld())
			{
				washeld = true;
				mWakeLock.release();
			}
			mWakeLock = null;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, MediaPlayer.class.getName());
		mWakeLock.setReferenceCounted(false);
		if (washeld)
		{
			mWakeLock.acquire();
		}
	}

	/**
	 * Acquires only when the lock is not held and releases only when it is held. mStayAwake
	 * records the last request even when there is no wake lock.
	 */
	private void stayAwake(boolean awake)
	{
		if (mWakeLock != null)
		{
			if (awake && !mWakeLock.isHeld())
			{
				mWakeLock.acquire();
			}
			else if (!awake && mWakeLock.isHeld())
			{
				mWakeLock.release();
			}
		}
		mStayAwake = awake;
	}

	// 检测http地址能否连通：可连通返回空串，否则返回null；非http地址原样返回
	private String parseUrl(String url)
	{
		if (url.startsWith("http:"))
		{
			try
			{
				URLConnection connection = new URL(url).openConnection();
				connection.setConnectTimeout(2000);
				connection.setReadTimeout(1000);
				connection.connect();
				connection.getInputStream().close();
				url = new String();
				return url;
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			url = null;
		}
		return url;
	}

	// 注册事件监听
	public static interface OnPreparedListener
	{
		// 播放器缓冲阶段完成
		/**
		 * Called when the media file is ready for playback.
		 * 
		 * @param mp
		 *            the MediaPlayer that is ready for playback
		 */
		void onPrepared(FMediaPlayer mp);
	}

	public static interface OnCompletionListener
	{
		// 播放器声音播放完毕
		/**
		 * Called when the end of a media source has been reached during
		 * playback.
		 * 
		 * @param mp
		 *            the MediaPlayer that reached the end of the file
		 */
		void onCompletion(FMediaPlayer mp);
	}

	public static interface OnStopedListener
	{
		// 播放中断
		void onStoped(FMediaPlayer mp, int time, int length);
	}

	public static interface OnErrorListener
	{
		// 播放器出错
		/**
		 * Called to indicate an error.
		 * 
		 * @param mp
		 *            the MediaPlayer the error pertains to
		 * @param what
		 *            the type of error that has occurred
		 * @param extra
		 *            an extra code, specific to the error.
		 */
		boolean onError(FMediaPlayer mp, int what, int extra);
	}

	public static interface OnInfoListener
	{
		// 播放器信息通知
		/**
		 * @param mp
		 *            the MediaPlayer the info pertains to
		 */
		boolean onInfo(FMediaPlayer mp, int arg1, int arg2);
	}

	/**
	 * Each setter ignores a listener already in its list, compared with equals, so registering
	 * twice still gives one callback per event.
	 */
	public void setOnPreparedListener(OnPreparedListener listener)
	{
		if (!mPreparedListeners.contains(listener))
		{
			mPreparedListeners.add(listener);
		}
	}

	public void setOnCompletionListener(OnCompletionListener listener)
	{
		if (!mCompletionListeners.contains(listener))
		{
			mCompletionListeners.add(listener);
		}
	}

	private ArrayList<OnStopedListener>	mStopedListeners	= new ArrayList<FMediaPlayer.OnStopedListener>();

	public void setOnStopedListener(OnStopedListener listener)
	{
		if (!mStopedListeners.contains(listener))
		{
			mStopedListeners.add(listener);
		}
	}

	private ArrayList<OnInfoListener>	mInfoListeners	= new ArrayList<FMediaPlayer.OnInfoListener>();

	public void setOnInfoListener(OnInfoListener listener)
	{
		if (!mInfoListeners.contains(listener))
		{
			mInfoListeners.add(listener);
		}
	}

	public void setOnErrorListener(OnErrorListener listener)
	{
		if (!mErrorListeners.contains(listener))
		{
			mErrorListeners.add(listener);
		}
	}

	/**
	 * Runs on the looper chosen in the constructor and sends each message to the listener list
	 * that matches msg.what.
	 */
	private class EventHandler extends Handler
	{
		private FMediaPlayer	mMediaPlayer;

		public EventHandler(FMediaPlayer mp, Looper looper)
		{
			super(looper);
			mMediaPlayer = mp;
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MEDIA_NOP: // interface test message - ignore
				break;
			case MEDIA_PREPARED:
				for (OnPreparedListener listener : mPreparedListeners)
				{
					if (listener != null)
					{
						listener.onPrepared(mMediaPlayer);
					}
				}
				break;
			case MEDIA_PLAYBACK_COMPLETE:
				// The completion and error loops iterate over a copy, so a listener may register
				// or remove listeners during its callback. The prepared, stopped and info loops
				// iterate the live list.
				for (OnCompletionListener listener : new ArrayList<OnCompletionListener>(mCompletionListeners))
				{
					if (listener != null)
					{
						Log.e(TAG, "-------------handleMessage------------MEDIA_PLAYBACK_COMPLETE-----------------");
						listener.onCompletion(mMediaPlayer);
					}
				}
				// Completion, stop and error release the wake lock; prepared and info leave it as
				// it is.
				stayAwake(false);
				break;

			case MEDIA_STOPED:
				for (OnStopedListener listener : mStopedListeners)
				{
					if (listener != null)
					{
						listener.onStoped(mMediaPlayer, msg.arg1, msg.arg2);
					}
				}
				stayAwake(false);
				break;
			case MEDIA_ERROR:
				// Every error listener is called, and the boolean each one returns is not used.
				Log.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
				for (OnErrorListener listener : new ArrayList<OnErrorListener>(mErrorListeners))
				{
					if (listener != null)
					{
						listener.onError(mMediaPlayer, msg.arg1, msg.arg2);
					}
				}
				stayAwake(false);
				break;
			case MEDIA_INFO:
				Log.i(TAG, "Info (" + msg.arg1 + "," + msg.arg2 + ")");
				for (OnInfoListener listener : mInfoListeners)
				{
					if (listener != null)
					{
						listener.onInfo(mMediaPlayer, msg.arg1, msg.arg2);
					}
				}
				break;
			case MEDIA_TIMEOUT:
				// The timeout becomes an invalid-URL error only if it claims the attempt before
				// the worker thread does. When no attempt exists, it does nothing.
				if (mRunablePrepare != null && mRunablePrepare.claim())
				{
					postEventFromNative(MEDIA_ERROR, MEDIA_ERROR, MEDIA_ERROR_URL_INVALID);
				}
				break;
			// Seek-complete and buffering updates are accepted without action rather than logged
			// as unknown types.
			case MEDIA_SEEK_COMPLETE:
			case MEDIA_BUFFERING_UPDATE:
				break;
			default:
				Log.e(TAG, "Unknown message type " + msg.what);
			}
		}
	}

	// native层回调，mediaplayerRef为native_setup传入的弱引用
	public static void postEventFromNative(Object mediaplayerRef, int what, int arg1, int arg2)
	{
		// The player is reached through the weak reference given to native_setup. A cleared
		// reference only logs, and a player without a handler drops the event.
		FMediaPlayer mp = (FMediaPlayer) ((WeakReference) mediaplayerRef).get();
		if (mp == null)
		{
			Log.i(TAG, "ERROR; WeakReference of FMediaPlayer is null");
		}
		else if (mp.mEventHandler != null)
		{
			Message msg = mp.mEventHandler.obtainMessage(what, arg1, arg2);
			mp.mEventHandler.sendMessage(msg);
		}
	}

	/**
	 * RunablePrepare and the timeout use this instance form; it drops the event when there is no
	 * handler.
	 */
	public void postEventFromNative(int arg1, int arg2, int arg3)
	{
		if (mEventHandler != null)
		{
			Message msg = mEventHandler.obtainMessage(arg1, arg2, arg3);
			mEventHandler.sendMessage(msg);
		}
	}

	private final void native_setup(Object mediaplayer_this) { mNative = new FMediaPlayerNative(mediaplayer_this); }

	public static void setup() { FMediaPlayerNative.setup(); }

	/**
	 * @return 0 为成功, -1 为初始化失败
	 * 
	 */
	public static int audioTrack_init_audio(int out_channels, int audio_format,
			int out_sample_rate, int session_id)
	{
		// Creates the shared AudioTrack only once; later calls return 0 and leave it unchanged.
		// Channel counts other than 1 or 2 fall back to stereo. If getMinBufferSize throws or
		// returns a negative code, 7056 is used. The buffer is twice the minimum, so a minimum of
		// 3528 bytes gives 7056. A constructor exception or an uninitialised track returns -1 and
		// leaves the field null.
		Log.e(TAG, "----audioTrack_init_audio------");
		int channels = AudioFormat.CHANNEL_OUT_STEREO;
		if (out_channels == 2)
		{
			channels = AudioFormat.CHANNEL_OUT_STEREO;
		}
		else if (out_channels == 1)
		{
			channels = AudioFormat.CHANNEL_OUT_MONO;
		}
		int minBuffer = 7056;
		if (mAudioTrack == null)
		{
			try
			{
				minBuffer = AudioTrack.getMinBufferSize(out_sample_rate, channels, audio_format);
			}
			catch (Error e)
			{
			}
			catch (Exception e)
			{
			}

			int minBuf = minBuffer;
			if (minBuf < 0)
			{
				minBuf = 7056;
			}

			try
			{
				mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, out_sample_rate, channels, audio_format,
						minBuf * 2, AudioTrack.MODE_STREAM);
			}
			catch (Exception e)
			{
				mAudioTrack = null;
				return -1;
			}
			if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED)
			{
				Log.e(TAG, "初始化audioTrack失败");
				mAudioTrack.release();
				mAudioTrack = null;
				return -1;
			}
			else
			{
				mAudioTrack.play();
				// The track starts playing at zero gain; setVolume is the only other place in this
				// class that changes its gain.
				mAudioTrack.setStereoVolume(0f, 0f);
			}
		}
		return 0;
	}

	/**
	 * audioTrack_destory_audio sets this while it stops and releases the track. Writers and
	 * setVolume skip the track while it is true.
	 */
	private static boolean	audioTrackReleasing	= false;

	/**
	 * Creates a track if none exists, then writes the whole buffer and returns the number of bytes
	 * written. A null buffer returns 0. Example: a 4096-byte buffer written as 2048 and then 2048
	 * bytes returns 4096.
	 */
	public static int audioTrack_play_audio(byte[] audio, int block)
	{
		int offset = 0;
		if (audio == null)
		{
			return 0;
		}
		int track = 0;
		if (mAudioTrack == null)
		{
			// An out_channels value of 12 matches neither 1 nor 2, so the track is created in
			// stereo.
			int out_channels = 12;
			int audio_format = 2;
			int out_sample_rate = 44100;
			int session_id = 0;

			audioTrack_init_audio(out_channels, audio_format, out_sample_rate, session_id);
		}

		if (mAudioTrack == null)
		{
			return offset;
		}

		// Holding the class lock, which the static synchronized destroy method also takes, keeps a
		// write from overlapping with stop and release. A write of 0, or a write skipped because
		// the track is missing or being released, sleeps 1 ms and retries. A negative write result
		// ends the loop.
		while (offset < audio.length)
		{
			// 在释放音频资源的过程中不继续write
			synchronized (FMediaPlayer.class)
			{
				if (mAudioTrack != null && !audioTrackReleasing)
				{
					track = mAudioTrack.write(audio, offset, audio.length - offset);
				}
				else
				{
					track = 0;
				}
			}
			if (track > 0)
			{
				offset += track;
			}
			else if (track == 0)
			{
				try
				{
					Thread.sleep(1);
					// The loop ends if the track was destroyed during the sleep, returning the
					// bytes written so far.
					if (mAudioTrack == null)
					{
						break;
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				Log.w(TAG, "audio: error return from write(byte)");
				break;
			}
		}
		return offset;
	}

	static private AudioTrack	mAudioTrack;

	/**
	 * Waits for any write that holds the class lock, then stops and releases the track. It clears
	 * the field so that the next play or init call creates a new track.
	 */
	public static synchronized void audioTrack_destory_audio()
	{
		Log.e(TAG, "----audioTrack_destory_audio------");
		if (null != mAudioTrack)
		{
			audioTrackReleasing = true;
			mAudioTrack.stop();
			mAudioTrack.release();
			audioTrackReleasing = false;
			mAudioTrack = null;
		}

	}

	/**
	 * NaN gains become 0, and exceptions thrown by the track are dropped. Nothing happens while no
	 * track exists or while it is being released. The first argument is passed as the left gain
	 * and the second as the right.
	 */
	public void setVolume(float rightVolume, float leftVolume)
	{
		synchronized (this)
		{
			if (mAudioTrack != null)
			{

				if (Float.isNaN(rightVolume))
				{
					rightVolume = 0;
				}
				if (Float.isNaN(leftVolume))
				{
					leftVolume = 0;
				}

				if (mAudioTrack != null && !audioTrackReleasing)
				{
					try
					{
						mAudioTrack.setStereoVolume(rightVolume, leftVolume); // 假设左右声道是反的
					}
					catch (Exception e)
					{
					}
				}

			}
		}

	}
}
