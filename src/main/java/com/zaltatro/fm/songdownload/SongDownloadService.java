/*
 * Android service that exposes song download control to bound clients and forwards every request
 * to the SongDownloadManager singleton. onBind hands out the binder field, whose Stub methods call
 * the same-named methods of the service, which in turn call the manager. Adding, pausing all,
 * resuming all, cancelling all and starting all run on a fresh thread so the binder call returns
 * at once; the other requests run on the calling thread and return the manager's result directly.
 * onCreate initializes the manager and registers a receiver that resumes unfinished downloads on a
 * connectivity broadcast; onDestroy pauses everything, quits the work looper, unregisters the
 * receiver and resets the manager.
 */
package com.zaltatro.fm.songdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.fm.internalplayer.player.BaseService;
import com.zaltatro.fm.internalplayer.player.Song;

import java.util.List;

/**
 * 下载服务
 */
public class SongDownloadService extends BaseService implements DownloadService {

	private static final String TAG = SongDownloadService.class.getSimpleName();

	/**
	 * Handler on the looper from getWorkLooper; kept so that onDestroy can quit that looper.
	 */
	private WorkHandler workHandler = null;
	/**
	 * Built in initReceiver and registered in onCreate; onDestroy unregisters it, and
	 * unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	private BroadcastReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		// Clients receive the Stub held in binder, not this object, whose asBinder returns null.
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.workHandler = new WorkHandler(getWorkLooper());
		// onCreate runs before any onBind, so the manager has this service as its context before
		// any client can reach it through the binder.
		SongDownloadManager.getInstance().init(this);

		// Must run before registerReceiver below, because receiver stays null until then.
		initReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zaltatro.fm.music.connectivity");
		this.registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// pauseAll only starts a background thread and returns at once.
		pauseAll();
		if(workHandler != null && workHandler.getLooper() != null) {
			// Quitting stops the work looper's loop; messages still queued on it are discarded.
			workHandler.getLooper().quit();
		}
		this.unregisterReceiver(receiver);
		SongDownloadManager.getInstance().reset();
	}

	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 网络状态变化的情况下监听是否恢复
				if(intent.getAction().equals("com.zaltatro.fm.music.connectivity")) {
					// Only this action is registered, so each broadcast delivered here makes the
					// manager retry unfinished downloads.
					SongDownloadManager.getInstance().resumeUnfinished();
				}
			}
		};
	}

	@SuppressWarnings("unused")
	private class WorkHandler extends Handler {
		public WorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Each binder call arrives on a binder thread of this process and is passed on unchanged to
	 * the service method of the same name.
	 */
	private DownloadService.Stub binder = new DownloadService.Stub() {
		@Override
		public void addDownload(Song downloadInfo) {
			SongDownloadService.this.addDownload(downloadInfo);
		}

		@Override
		public void pauseDownload(String url) {
			SongDownloadService.this.pauseDownload(url);
		}

		@Override
		public void pauseAll() {
			SongDownloadService.this.pauseAll();
		}

		@Override
		public void restartDownload(String url) {
			SongDownloadService.this.restartDownload(url);
		}

		@Override
		public void deleteDownload(String url) {
			SongDownloadService.this.deleteDownload(url);
		}

		@Override
		public void markPaused(String url) {
			SongDownloadService.this.markPaused(url);
		}

		@Override
		public boolean isDownloading() {
			return SongDownloadService.this.isDownloading();
		}

		@Override
		public void addDownloads(List<Song> downloadInfos) {
			SongDownloadService.this.addDownloads(downloadInfos);
		}

		@Override
		public void resumeAll() {
			SongDownloadService.this.resumeAll();
		}

		@Override
		public void stopDownload(String url) {
			SongDownloadService.this.stopDownload(url);
		}

		@Override
		public void registerListener(String key, DownloadStateListener listener) {
			SongDownloadService.this.registerListener(key, listener);
		}

		@Override
		public void unregisterListener(String key) {
			SongDownloadService.this.unregisterListener(key);
		}

		@Override
		public void stopAll() {
			SongDownloadService.this.stopAll();
		}

		@Override
		public void cancelAll() {
			SongDownloadService.this.cancelAll();
		}

		@Override
		public void retryFailed() {
			SongDownloadService.this.retryFailed();
		}

		@Override
		public void deleteDownloadAndFile(String url) {
			SongDownloadService.this.deleteDownloadAndFile(url);
		}

		@Override
		public void startAll() {
			SongDownloadService.this.startAll();
		}

		@Override
		public void registerCallback(CallbackListener callback) {
			SongDownloadService.this.registerCallback(callback);
		}

		@Override
		public boolean isNetworkUsable() {
			return SongDownloadService.this.isNetworkUsable();
		}

		@Override
		public void setNetworkUsable(boolean usable) {
			SongDownloadService.this.setNetworkUsable(usable);
		}

		@Override
		public int getActiveCount() {
			return SongDownloadService.this.getActiveCount();
		}
	};

	@Override
	public IBinder asBinder() {
		return null;
	}

	@Override
	public void addDownload(final Song downloadInfo) {
		// The manager call runs on a new thread, so the client's blocking binder call returns
		// before the song is queued, and an exception thrown there never reaches the client.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SongDownloadManager.getInstance().addDownload(downloadInfo);
			}
		}).start();
	}

	@Override
	public void pauseDownload(String url) {
		// Runs on the caller's thread, so the client's call waits until the manager returns.
		SongDownloadManager.getInstance().pauseDownload(url);
	}

	@Override
	public void pauseAll() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SongDownloadManager.getInstance().pauseAll();
			}
		}).start();
	}

	@Override
	public void restartDownload(String url) {
		SongDownloadManager.getInstance().restartDownload(url);
	}

	@Override
	public void deleteDownload(String url) {
		SongDownloadManager.getInstance().deleteDownload(url);
	}

	@Override
	public void markPaused(String url) {
		SongDownloadManager.getInstance().markPaused(url);
	}

	@Override
	public boolean isDownloading() {
		// Synchronous; the result is the manager's state at the moment of the call.
		return SongDownloadManager.getInstance().isDownloading();
	}

	@Override
	public void addDownloads(final List<Song> downloadInfos) {
		// Same pattern as addDownload: each call gets a new thread, and that thread reads the list
		// later.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SongDownloadManager.getInstance().addDownloads(downloadInfos);
			}
		}).start();
	}

	@Override
	public void resumeAll() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SongDownloadManager.getInstance().resumeAll();
			}
		}).start();
	}

	@Override
	public void stopDownload(String url) {
		SongDownloadManager.getInstance().stopDownload(url);
	}

	@Override
	public void registerListener(String key, DownloadStateListener listener) {
		SongDownloadManager.getInstance().registerListener(key, listener);
	}

	@Override
	public void unregisterListener(String key) {
		SongDownloadManager.getInstance().unregisterListener(key);
	}

	@Override
	public void stopAll() {
		SongDownloadManager.getInstance().stopAll();
	}

	@Override
	public void cancelAll() {
		// Like the other bulk operations here, returns before the manager has started; the return
		// does not tell a client when cancelling has finished.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SongDownloadManager.getInstance().cancelAll();
			}
		}).start();
	}

	@Override
	public void retryFailed() {
		SongDownloadManager.getInstance().retryFailed();
	}

	@Override
	public void deleteDownloadAndFile(String url) {
		SongDownloadManager.getInstance().deleteDownloadAndFile(url);
	}

	@Override
	public void startAll() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SongDownloadManager.getInstance().startAll();
			}
		}).start();
	}

	@Override
	public void registerCallback(CallbackListener callback) {
		// Hands the client's callback to the manager unchanged, on the calling thread.
		SongDownloadManager.getInstance().registerCallback(callback);
	}

	@Override
	public boolean isNetworkUsable() {
		return SongDownloadManager.getInstance().isNetworkUsable();
	}

	@Override
	public void setNetworkUsable(boolean usable) {
		SongDownloadManager.getInstance().setNetworkUsable(usable);
	}

	@Override
	public int getActiveCount() {
		// Synchronous read of the manager's count, returned straight to the binder caller.
		return SongDownloadManager.getInstance().getActiveCount();
	}

}
