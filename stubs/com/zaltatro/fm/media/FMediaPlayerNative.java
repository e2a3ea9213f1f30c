package com.zaltatro.fm.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the native libraries "fg" and "fm_player" that FMediaPlayer loaded and that are not
 * to be had. It does their part on android.media.MediaPlayer (under Robolectric, ShadowMediaPlayer
 * is the device). The one change to FMediaPlayer: its static block no longer loads the libraries,
 * and each of its former native methods is now a one-line call into this class.
 *
 * Events go back through FMediaPlayer.postEventFromNative as the native code sent them: 100/100/101
 * for any failure to open, prepare or play the source (FMediaPlayer itself still posts prepared
 * after prepare returns, and times out after 3 s), 200 info with 701/702 around buffering, 2 on
 * completion, 5 (position, song id) when a started source is stopped. A local file that the
 * downloader is still filling (setDownloadStatus(true), setBufferSize below setFileSize) does not
 * complete at its current end: playback waits in buffering (701) until more bytes arrive or the
 * download closes, then reopens the file at the same position (702).
 */
class FMediaPlayerNative {

	private static final int MEDIA_PLAYBACK_COMPLETE = 2;
	private static final int MEDIA_ERROR = 100;
	private static final int MEDIA_INFO = 200;
	private static final int MEDIA_STOPED = 5;
	private static final int WAIT_FOR_DATA_MS = 500;

	private final WeakReference<?> playerRef;
	private final Handler handler;
	private MediaPlayer mediaPlayer;
	private String path;
	private int songId;
	private boolean sourceOk;
	private volatile boolean prepared;
	private volatile boolean started;
	private volatile boolean playing;
	private volatile boolean pausing;
	private volatile boolean buffering;
	private boolean vodFM;
	private volatile boolean downloading;
	private volatile long bufferSize;
	private volatile long fileSize;
	private long servDuration;
	private int stallPosition;
	private long stallBufferSize;

	/** The libraries' global set-up; MediaPlayer needs none. */
	static void setup() {
	}

	FMediaPlayerNative(Object weakPlayer) {
		playerRef = (WeakReference<?>) weakPlayer;
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		handler = new Handler(looper);
	}

	private void post(int what, int arg1, int arg2) {
		FMediaPlayer.postEventFromNative(playerRef, what, arg1, arg2);
	}

	private void postError() {
		post(MEDIA_ERROR, MEDIA_ERROR, FMediaPlayer.MEDIA_ERROR_URL_INVALID);
	}

	private MediaPlayer player() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					onSourceEnd();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					playing = false;
					prepared = false;
					postError();
					return true;
				}
			});
			mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
						buffering = true;
					} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
						buffering = false;
					}
					post(MEDIA_INFO, what, extra);
					return true;
				}
			});
		}
		return mediaPlayer;
	}

	void setDataSource(String path, int songId) {
		this.path = path;
		this.songId = songId;
		handler.removeCallbacks(waitForData);
		reset();
		try {
			player().setDataSource(path);
			sourceOk = true;
		} catch (Exception e) {
			// IOException, IllegalArgumentException (unknown source) and the like: reported
			// when prepare runs.
			sourceOk = false;
		}
	}

	String getDataSource() {
		return path;
	}

	int getSongId() {
		return songId;
	}

	/** Blocking prepare, run on FMediaPlayer's worker thread. */
	void prepare() {
		if (!sourceOk) {
			postError();
			return;
		}
		try {
			player().prepare();
			prepared = true;
		} catch (Exception e) {
			postError();
		}
	}

	void prepareAsync() {
		if (!sourceOk) {
			postError();
			return;
		}
		player().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				post(1, 0, 0);
			}
		});
		player().prepareAsync();
	}

	boolean start() {
		if (!prepared) {
			return false;
		}
		player().start();
		started = true;
		playing = true;
		pausing = false;
		return true;
	}

	void pause() {
		if (playing) {
			player().pause();
			playing = false;
			pausing = true;
		}
	}

	void resume() {
		if (pausing && prepared) {
			player().start();
			playing = true;
			pausing = false;
		}
	}

	void stop() {
		handler.removeCallbacks(waitForData);
		if (prepared) {
			int position = getCurrentPosition();
			player().stop();
			if (started) {
				post(MEDIA_STOPED, position, songId);
			}
		}
		prepared = false;
		started = false;
		playing = false;
		pausing = false;
		buffering = false;
	}

	void reset() {
		handler.removeCallbacks(waitForData);
		if (mediaPlayer != null) {
			mediaPlayer.reset();
		}
		sourceOk = false;
		prepared = false;
		started = false;
		playing = false;
		pausing = false;
		buffering = false;
	}

	void release() {
		reset();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	long getDuration() {
		if (servDuration > 0) {
			return servDuration;
		}
		return prepared ? player().getDuration() : 0;
	}

	int getCurrentPosition() {
		if (buffering && stallPosition > 0) {
			return stallPosition;
		}
		return prepared ? player().getCurrentPosition() : 0;
	}

	void seekTo(int msec) {
		if (prepared) {
			player().seekTo(msec);
		}
	}

	/** Bytes of the file that playback has gone through, in proportion to the position. */
	long getCurrentBufSize() {
		long duration = getDuration();
		if (fileSize <= 0 || duration <= 0) {
			return 0;
		}
		return Math.min(fileSize, fileSize * getCurrentPosition() / duration);
	}

	boolean isPlaying() {
		return playing;
	}

	boolean isBuffering() {
		return buffering;
	}

	boolean isStop() {
		return !prepared;
	}

	boolean isPausing() {
		return pausing;
	}

	void setBufferSize(long size) {
		bufferSize = size;
	}

	void setFileSize(long length) {
		fileSize = length;
	}

	void setDownloadStatus(boolean open) {
		downloading = open;
	}

	void setServDuration(long time) {
		servDuration = time;
	}

	void setIsVodFM(boolean isVodFM) {
		vodFM = isVodFM;
	}

	private boolean fileStillGrowing() {
		return !vodFM && downloading && fileSize > 0 && bufferSize < fileSize;
	}

	private void onSourceEnd() {
		if (fileStillGrowing()) {
			stallPosition = player().getCurrentPosition();
			stallBufferSize = bufferSize;
			buffering = true;
			playing = false;
			post(MEDIA_INFO, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
			handler.postDelayed(waitForData, WAIT_FOR_DATA_MS);
			return;
		}
		playing = false;
		post(MEDIA_PLAYBACK_COMPLETE, 0, 0);
	}

	private final Runnable waitForData = new Runnable() {
		public void run() {
			if (downloading && bufferSize <= stallBufferSize) {
				handler.postDelayed(this, WAIT_FOR_DATA_MS);
				return;
			}
			try {
				MediaPlayer mp = player();
				mp.reset();
				mp.setDataSource(path);
				mp.prepare();
				mp.seekTo(stallPosition);
				mp.start();
				playing = true;
				buffering = false;
				stallPosition = 0;
				post(MEDIA_INFO, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
			} catch (Exception e) {
				buffering = false;
				prepared = false;
				postError();
			}
		}
	};
}
