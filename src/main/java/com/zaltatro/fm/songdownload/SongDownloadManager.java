/*
 * Queues and runs song downloads one at a time for a process-wide singleton; init must be called
 * before any other method, since the context, file store and notification manager come from it.
 * Entry points such as addDownload, restartSongTask, resumeAll and startAll classify a task with
 * getTaskState and then start it, queue it as status 6, or mark it paused or failed through
 * SongDao. The shared progressListener receives downloader callbacks, persists the entry, informs
 * registered listeners (event 202 for progress, 201 for errors), refreshes notifications and calls
 * downloadNext to take the first waiting record from the database. On mobile data with a
 * registered callback, starts wait until a dialog listener fires. Toasts are posted to a
 * main-looper handler so any thread can request them.
 */
package com.zaltatro.fm.songdownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zaltatro.downloader.CachedSongEntry;
import com.zaltatro.downloader.DefaultDownloadSettings;
import com.zaltatro.downloader.DownloadCallback;
import com.zaltatro.downloader.DownloadListener;
import com.zaltatro.downloader.DownloadTask;
import com.zaltatro.fm.R;
import com.zaltatro.fm.app.CrashHandler;
import com.zaltatro.fm.db.JsonCache;
import com.zaltatro.fm.db.dao.DownloadTaskDao;
import com.zaltatro.fm.db.dao.SongDao;
import com.zaltatro.fm.internalplayer.player.KGDownloadConfig;
import com.zaltatro.fm.internalplayer.player.LengthRequestor2;
import com.zaltatro.fm.internalplayer.player.ParamsWrapper;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.internalplayer.player.SystemUtil;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.util.FileNameSanitizer;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下载管理类
 */
public class SongDownloadManager implements DownloadService {
	public static String TAG = SongDownloadManager.class.getSimpleName();
	/** singleton */
	private static SongDownloadManager instance;
	/**
	 * Static so that the static createTask and the handler can reach it; it stays null until init
	 * runs, which is why the handler checks it before showing a toast.
	 */
	private static Context appContext;;

	/** 显示Toast的消息 */
	private final int MSG_TOAST = 0x2;
	/**
	 * The progress notification reuses id 100, so each update replaces the previous one; finish
	 * notices use 101, so they survive the cancel of 100.
	 */
	private final int NOTIFY_DOWNLOADING_ID = 100;
	private final int NOTIFY_FINISH_ID = 101;
	/**
	 * Read only through isNetworkUsable and written only through setNetworkUsable in this class.
	 */
	public boolean networkUsable = true;

	/**
	 * Created in init, handed to every DownloadTask and updated from the callbacks, so persisted
	 * entries follow each state change.
	 */
	private DownloadFileStore fileStore;
	/** 通知栏信息栏(正在下载任务) */
	private NotificationManager notificationManager;
	/**
	 * Reused across progress updates; only its content view, intent and flags change after first
	 * creation.
	 */
	private Notification notification;
	private RemoteViews downloadingViews; // 正在下载的notification
	private RemoteViews finishViews; // 完成notification
	/**
	 * Set by each showDownloadingNotification call; the callbacks compare its URL to decide
	 * whether a non-downloading song may update the progress notification.
	 */
	private Song currentSong; // 当前正在下载的歌曲

	/**
	 * When non-null and the device is on mobile data, starts are deferred until the
	 * DialogClickListener registered on it receives onClick.
	 */
	private CallbackListener remoteService;
	/**
	 * Bound to the main looper so download threads can ask for toasts; only MSG_TOAST with a
	 * String payload is acted on, and any Toast exception is printed rather than thrown.
	 */
	public Handler messageHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_TOAST:
				try {
					if (msg.obj != null && msg.obj instanceof String) {
						String msgString = (String) msg.obj;
						if (msgString != null && appContext != null) {
							Toast.makeText(appContext, (String) msgString, Toast.LENGTH_SHORT)
									.show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	/** receiver for listening download finished */
	public DownloadCallback progressListener = new DownloadListener() {
		@Override
		public void onProgressChanged(CachedSongEntry entry, int status) {
			super.onProgressChanged(entry, status);
			// Every status except 5 is written to the file store here; a completed entry is not
			// written back at this point.
			if (entry != null && status != 5) {
				fileStore.updateFile(entry);
			}
			Song song = null;
			song = SongDao.getSongByUrl(appContext, entry.getKey());
			if (song != null) {
				ListenerNotifier.notifyListeners(listeners, 202,
						song, status);

				// A song in status 3 shows the ongoing progress notification and becomes
				// currentSong; other statuses only refresh it, dismissable, when this song is
				// already the current one.
				if (song.getStatus() == 3) {
					showDownloadingNotification(appContext, song, false);
				} else {
					if (currentSong != null && currentSong.getUrl().equals(song.getUrl())) {
						showDownloadingNotification(appContext, song, true);
					}
				}
			}

			// On completion the key leaves activeTasks before downloadNext runs; otherwise
			// getTaskState would see one active task and mark the next song waiting (6) instead of
			// starting it.
			if (status == 5) {
				// Records an analytics event for each completed download.
				com.umeng.analytics.MobclickAgent.onEvent(appContext, "downloadSuccess");
				if (entry != null) {
					String key = entry.getKey();
					synchronized (activeTasks) {
						if (activeTasks.containsKey(key)) {
							activeTasks.remove(key);
						}
					}
				}
				downloadNext();
				// 保存下载次数
				String downloadCountStr = JsonCache.getInstance().loadCache(
						"json_object",
						"6");
				// The completed-download counter is kept as a string; missing or empty counts as
				// "0", so "7" becomes 8, while a non-numeric value leaves downloadCount at 0 and
				// the saved counter restarts at "0".
				if (downloadCountStr == null || downloadCountStr.length() == 0)
					downloadCountStr = "0";
				int downloadCount = 0;
				try {
					downloadCount = Integer.parseInt(downloadCountStr) + 1;
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				}
				JsonCache.getInstance().saveCache("json_object",
						"6", downloadCount + "");

				// 如果下载成功的为高品歌曲，应该删除对应的流畅歌曲
				if (song != null && song.getToneQuality() == 1) {
					// A finished quality-1 song supersedes the quality-0 record with the same id,
					// which is passed to SongRecordDeleter.deleteSongs.
					Song normalSong = SongDao.getSongByIdAndQuality(appContext, song.getId(),
							0);
					if (normalSong != null) {
						List<Song> list = new ArrayList<Song>();
						list.add(normalSong);
						SongRecordDeleter.deleteSongs(appContext, list);// 实时的将文件删掉
					}
				}
				appContext.sendBroadcast(refreshIntent);
				if (song != null) {
					showMessage(song.getName() + " 下载完毕");
				}
				// The progress notification is cancelled before the finish notice is posted under
				// its own id.
				notificationManager.cancel(NOTIFY_DOWNLOADING_ID);
				showFinishNotification(appContext, song, "下载完成");
			}
		}

		// Maps the error to a listener status, persists the raw error on the entry, frees the
		// download slot, then either pauses every waiting song or moves on to the next one.
		@Override
		public void onError(CachedSongEntry entry, int error) {
			super.onError(entry, error);
			VoiceLog.error(TAG, "onError:" + error);
			// status is what listeners receive; the entry itself stores the raw error value.
			int status = error;
			// Error 13 is handled as a network pause: the message is shown, networkUsable is cleared
			// and listeners are told 4; the entry keeps 13, which the Wi-Fi resume takes up.
			if (error == 13) {
				showMessage("网络连接失败,下载任务暂停");
				if (instance != null) {
					SongDownloadUtils.setNetworkUsable(false);
				}
				VoiceLog.debug("mytest", "onError");
			}
			if (error == 13) {
				status = 4;
			}
			String key = entry.getKey();
			// The raw error, for example 13 rather than 4, is what gets persisted, so later
			// queries by state can find network pauses.
			entry.setState(error);
			fileStore.updateFile(entry);
			Song song = SongDao.getSongByUrl(appContext, entry.getKey());
			if (song != null) {
				ListenerNotifier.notifyListeners(listeners, 201, song,
						status);

				// Only the song on the progress notification changes it: a network pause redraws
				// it as paused, any other error posts a failure notice and removes the progress
				// one.
				if (currentSong != null && currentSong.getUrl().equals(song.getUrl())) {
					if (error == 13) {
						song.setStatus(4);
						showDownloadingNotification(appContext, song, true);
					} else {
						showFinishNotification(appContext, song, "下载失败");
						notificationManager.cancel(NOTIFY_DOWNLOADING_ID);
					}
				}
			}

			// The slot is freed before the next step so downloadNext can start another task.
			synchronized (activeTasks) {
				if (activeTasks.containsKey(key)) {
					activeTasks.remove(key);
				}
			}

			// After a network pause with an invalid network setting, the loop runs
			// countUnfinishedSongs times, each time marking the first waiting entry as 4, so the
			// queue is paused instead of started; in any other case downloadNext starts the next
			// song.
			if (status == 4 && !SystemUtil.isAvalidNetSetting(appContext)) {
				// 若网速不可用则暂停所有的任务
				int count = SongDao.countUnfinishedSongs(appContext);
				for (int i = 0; i < count; i++) {
					CachedSongEntry fileInfo = SongDao.getFirstWaitingFile(appContext);
					if (fileInfo != null) {
						updateTaskStatusNotify(fileInfo, 4);
					}
				}
			} else {
				downloadNext();
			}
		}

	};

	/**
	 * Keyed by the caller's key; registering the same key again replaces the earlier listener.
	 */
	private HashMap<String, DownloadStateListener> listeners = new HashMap<String, DownloadStateListener>();

	/**
	 * Maps song URL to its running task and doubles as the lock for its own access; startDownload
	 * only adds while it is empty, so it holds at most one task.
	 */
	private HashMap<String, DownloadTask> activeTasks = new HashMap<String, DownloadTask>();
	private Intent refreshIntent;
	private Intent refreshDownloadingIntent;
	/** 是否停止下载 */
	private boolean stopping;
	/**
	 * True while an addDownloads loop runs; it suppresses the per-song toast in addDownload and
	 * startDownloadInBackground.
	 */
	private boolean batchInProgress; // 是否处于批量下载状态  
	/**
	 * Set by pauseAll during a batch so the remaining songs of that batch are added as paused
	 * through STATE_PAUSED_BATCH; addDownloads clears it when the batch ends.
	 */
	private boolean suspended; // 是否处于暂停状态  
	/**
	 * Moved forward by addDownload only when more than 1000 ms separate the stored time and the
	 * current one.
	 */
	private long lastClickTime; // 最后一次点击下载时间  

	/**
	 * Private so getInstance is the only way in; both broadcast intents are built once and reused,
	 * and refreshDownloadingIntent's extra is overwritten before each send.
	 */
	private SongDownloadManager() {
		DefaultDownloadSettings.setLogEnabled(VoiceLog.isDebugEnabled());
		refreshIntent = new Intent("com.zaltatro.fm.refresh_download");
		refreshDownloadingIntent = new Intent("com.zaltatro.fm.refresh_downloading");
	}

	/**
	 * DownloadService单例方法
	 * */
	public static synchronized SongDownloadManager getInstance() {
		// Lazily creates the instance under the class lock; init must still be called before the
		// first use.
		if (instance == null) {
			instance = new SongDownloadManager();
		}
		return instance;
	}

	/**
	 * Must run before any download call, because appContext, fileStore and notificationManager are
	 * null until then.
	 */
	public void init(Context context) {
		appContext = context;
		fileStore = new DownloadFileStore(context);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * No binder backs this DownloadService implementation, so null is returned.
	 */
	@Override
	public IBinder asBinder() {
		return null;
	}

	private void showToastRes(int resId) {
		showMessage(appContext.getResources().getString(resId));
	}

	/**
	 * Pending toast messages are removed first, so when several requests arrive quickly only the
	 * latest queued one is shown; the parameter carries the text itself.
	 */
	private void showMessage(String resId) {
		messageHandler.removeMessages(MSG_TOAST);
		Message msg = new Message();
		msg.obj = resId;
		msg.what = MSG_TOAST;
		messageHandler.sendMessage(msg);
	}

	/**
	 * 创建资源实体<b>SEE<b>return 资源实体
	 * */
	public static CachedSongEntry createTask(Song song, int status) {
		// Sets the status, inserts the song, then builds an unsaved entry keyed and addressed by
		// the song URL; for id 42, quality 1 and ext "mp3" the file name is "42_1.mp3", matching
		// the name startDownload uses.
		song.setStatus(status);
		SongDao.insertSong(appContext, song);

		String url = song.getUrl();
		String filePath = buildFilePath(song);
		String fileName = new StringBuilder().append(song.getId()).append("_")
				.append(song.getToneQuality()).append(".").append(song.getExtName()).toString();
		long fileSize = song.getFileSize();
		String resUrl = song.getUrl();
		CachedSongEntry entry = new CachedSongEntry();
		entry.setUrl(url);
		entry.setFileName(fileName);
		entry.setFilePath(filePath);
		entry.setState(status);
		entry.setFileSize(fileSize);
		entry.setKey(resUrl);
		return entry;
	}

	/**
	 * 停止任务；isPause为false时同时删除该歌曲记录
	 */
	private void stopTask(String key, boolean isPause) {
		// A running task is cancelled, removed and reported as 4; with no running task the song is
		// marked paused through markPaused.
		if (!TextUtils.isEmpty(key)) {
			synchronized (activeTasks) {
				DownloadTask downloader = activeTasks.get(key);
				if (downloader != null) {
					downloader.cancel();
					activeTasks.remove(key);
					Song song = SongDao.getSongByUrl(appContext, key);
					ListenerNotifier.notifyListeners(listeners, 202,
							song, 4);
				} else {
					// 停止的时候可能有部分任务还未将临时文件生成，此时进行重新下载即可
					markPaused(key);
				}
			}
		}
		// After a pause, without a valid network setting only a toast is shown (pause notice if
		// songs remain, no-network otherwise); with one the next waiting song is started. A delete
		// instead removes the song row.
		if (isPause) {
			if (!SystemUtil.isAvalidNetSetting(appContext)) {
				int count = SongDao.countUnfinishedSongs(appContext);
				if (count > 0) {
					showMessage(appContext.getString(R.string.pause_download));
					VoiceLog.debug("mytest", "stop下载任务暂停");
				} else {
					showMessage(appContext.getString(R.string.no_network));
					VoiceLog.debug("mytest", "stop连接不可用");
				}
			} else {
				downloadNext();
			}
		} else {
			SongDao.deleteSongByUrl(appContext, key);
		}
	}

	/**
	 * Resolves a missing size through LengthRequestor2; if the size is still not positive a toast
	 * is shown but the start still goes ahead with that size.
	 */
	private void startDownloadThread(Song song, CachedSongEntry fileInfo) {
		
		CrashHandler.logDownloadException("进入startDownloadThread函数，准备发起下载");
		long insertId = 0;
		long fileSize = 0;
        if(song != null) {
        	fileSize = song.getFileSize();
        	if (fileSize <= 0) {
        		try {
    				CrashHandler.logDownloadException("文件大小不正确，开始获取文件大小【耗时】");
					fileSize = LengthRequestor2.getNetLength(song.getUrl(), song.getName());
					CrashHandler.logDownloadException("获取文件大小成功--->"+fileSize);
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				if (fileSize <= 0) {
					showMessage("文件大小不正确，服务器异常");
				} else {
					song.setFileSize(fileSize);
				}
			}
        	
        	// Status 3 is set before the insert, so a fresh row is stored as downloading.
        	song.setStatus(3);
        	insertId = SongDao.insertSong(appContext, song);// 若含有相同id和品质的歌曲，则上面会返回-1
		}
		
		VoiceLog.debug(TAG, "insertId--->"+insertId);
		// insertId stays 0 when song is null; for 0 or -1 the existing record found by the entry's
		// key is set to 3 instead.
		if (insertId <= 0) {
			updateTaskStatus(fileInfo, 3);// 若歌曲data为空或已存在则更新其状态
		} 
		
		// The entry's size is filled only when it has none, and its state follows to 3 only when
		// the insert found a duplicate.
		if (fileInfo != null) {
			if (fileInfo.getFileSize() <= 0) {
				fileInfo.setFileSize(fileSize);
			}
			if (insertId < 0) {
				fileInfo.setState(3);
			}
		}
		long startLoc = 0;
		if (fileInfo != null) {
			startLoc = fileInfo.getHaveRead();
		}
		
		startDownload(fileSize, startLoc, song);
	}

	/**
	 * <b>除了stop外的所有动作之后都需要启动下个任务</b> <br>
    
	 */
	private void downloadNext() {
		// Takes the head of the waiting queue; the no-network, no-SD-card and low-space cases mark
		// it and recurse, which relies on the marked record no longer being returned by
		// getFirstWaitingFile.
		CachedSongEntry task = SongDao.getFirstWaitingFile(appContext);
		if (task == null) {
			VoiceLog.warn(TAG, "没有等待的歌曲");
		} else {
			Song song = SongDao.getSongByUrl(appContext, task.getKey());
			switch (getTaskState(task)) {
			// A task whose file is already complete is left as it is and nothing further starts
			// from this call.
			case STATE_EXIST_FILE:// 已有文件，直接显示下载完毕
				break;
			// With a task running, the head is only marked waiting (6).
			case STATE_ACTIVE_COUNT_EXCEED:// 目前正有文件在下载
				
				VoiceLog.warn(TAG, "resumeDownload 当前正有文件在下载。。。。。");
				updateTaskStatusNotify(task, 6);
				break;
			case STATE_NOT_REACHABLE:// 网络不可用
				VoiceLog.warn(TAG, "自动继续下载:无网络"); // 对当前状态进行修改，更改成暂停
				updateTaskStatusNotify(task, 4);
				downloadNext(); // 继续下个任务
				break;
			case STATE_SDCARD_UN_MOUNT:// SD卡不可用
				VoiceLog.error(TAG, "自动继续下载:无SD卡");
				updateTaskStatusNotify(task, 10);
				downloadNext();
				break;
			case STATE_INSUFFICIENT_SPACE:// 存储空间不足
				VoiceLog.error(TAG, "自动继续下载:存储空间不足");
				updateTaskStatusNotify(task, 15);
				downloadNext();
				break;
			case STATE_SET_PAUSE:
				startDownloadInBackground(song, task);
				break;
			default:
				startDownloadThread(song, task);// 开始下载
				break;
			}
		}
	}

	/**
	 * Builds a DownloadTask keyed by the URL, configures it, and starts it only if the single slot
	 * is free; otherwise the song becomes 6. Any exception is printed and leaves nothing in
	 * activeTasks.
	 */
	private void startDownload(long fileSize, long startLoc, Song song) {
		String url = song.getUrl();
		try {
			String filePath = buildFilePath(song);
			String fileName = new StringBuilder().append(song.getId()).append("_")
					.append(song.getToneQuality()).append(".").append(song.getExtName()).toString();
			// The URL serves as both download URL and key, the same key the callbacks and
			// activeTasks use.
			DownloadTask downloader = new DownloadTask(url, filePath, fileName, fileSize, url);

			ParamsWrapper params = new ParamsWrapper();
			params.setFilePath(filePath);
			params.setFileName(fileName);
			params.setFileSize(fileSize);
			int bitRateInt = song.getBitRate();
			// The song's bit rate is multiplied by 1000, for example 128 becomes 128000.
			params.setBitRate(bitRateInt * 1000);
			params.setDownType(3);
			params.setClassId(4);
			params.setKey(url); // 下载任务标志  
			params.setResUrl(url);
			downloader.setConfig(new KGDownloadConfig(params));
			downloader.setFileStore(fileStore);
			downloader.prepare(); // 不通过返回值来告诉任务状态，而是直接通过属性值来操作
			// The entry produced by prepare is overwritten with this song's values so the file
			// store and callbacks see the URL as key.
			CachedSongEntry entry = downloader.getEntry();
			entry.setUrl(url);
			entry.setFileName(fileName);
			entry.setFilePath(filePath);
			entry.setFileSize(fileSize);// 需要设置的
			entry.setDownType(4);
			entry.setKey(url);// 需要设置的
			downloader.setProgressListener(progressListener);
			int perThreadCount = 1;// 同时只允许1个任务下载
			// Check and insert happen under one lock, so two callers cannot both take the single
			// slot.
			synchronized (activeTasks) {
				if (activeTasks.size() < perThreadCount) {
					activeTasks.put(url, downloader);
					downloader.start();
					CrashHandler.logDownloadException("成功发起下载任务，本次任务发起圆满完成！！！");
				} else {
					updateSongStatus(song, 6);// 其实这里就是加入到等待序列
				}
			}
			// Sent whether the task started or was queued, so listening screens refresh in both
			// cases.
			appContext.sendBroadcast(refreshIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建本地文件路径
	 * 
	 * @return 返回文件路径
	 */
	public static String buildFilePath(Song song) {
		// Returns an empty string for a null song; for id 42, quality 1 and ext "mp3" the format
		// gives "42_1.mp3", which is sanitized and appended to PROGRAM_DIR.
		String path = "";
		if (song == null) {
			return path;
		}
		String fileName = FileNameSanitizer.sanitizeFileName(String.format("%s_%s." + song.getExtName(),
				song.getId(), song.getToneQuality()));
		path = StoragePaths.PROGRAM_DIR + fileName;
		return path;
	}

	/**
	 * Updates the stored song status without informing listeners, unlike updateTaskStatusNotify.
	 */
	private void updateTaskStatus(CachedSongEntry fileInfo, int status) {
		if (fileInfo != null) {
			Song song = SongDao.getSongByUrl(appContext, fileInfo.getKey());
			song.setStatus(status);
			SongDao.updateSong(appContext, song);
		}
	}

	/** 更新单个任务的状态，并通知监听者 */
	private void updateTaskStatusNotify(CachedSongEntry fileInfo, int status) {
		
		if (fileInfo != null) {
			Song song = SongDao.getSongByUrl(appContext, fileInfo.getKey());
			song.setStatus(status);
			SongDao.updateSong(appContext, song);
			
			ListenerNotifier.notifyListeners(listeners, 202, song, status);
		}
	}

	/**
	 * Works on the given song object directly instead of reloading it by URL.
	 */
	private void updateSongStatus(Song song, int status) {
		if (song != null) {
			song.setStatus(status);
			SongDao.updateSong(appContext, song);
			ListenerNotifier.notifyListeners(listeners, 202, song, status);
		}
	}

	/**
	 * Unless the network, SD card, space or mobile-data check blocks, and only when the database
	 * has no unfinished task, restarts the most recently modified entry in state 12, 13 or 16;
	 * exceptions are printed and swallowed.
	 */
	public void resumeUnfinished() {
		try {
			switch (getTaskState(null)) {
			case STATE_NOT_REACHABLE:
			case STATE_SDCARD_UN_MOUNT:
			case STATE_INSUFFICIENT_SPACE:
			case STATE_SET_PAUSE:
				break;
			default:
				if (!isDownloading()) {
					String[] filterArgs = new String[] {
							String.valueOf(12),
							String.valueOf(13),
							String.valueOf(16) };
					List<CachedSongEntry> list = SongDao.queryFileInfosOrdered(
									appContext, "state = ? or state = ? or state = ? ",
									filterArgs, "modifiedAt desc");
					if (list != null && list.size() > 0) {
						CachedSongEntry fileinfo = list.get(0);
						if (fileinfo != null)
							restartDownload(fileinfo.getKey());
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the copy on a new thread; only entries in state 5 whose file exists are copied to
	 * PROGRAM_DIR under the entry's file name, and on success the new path is written through
	 * DownloadTaskDao.
	 */
	public static void copyToMusicDir(CachedSongEntry entry, final Context context) {
		final CachedSongEntry downFile = entry;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (downFile != null && downFile.getFilePath() != null
						&& downFile.getState() == 5) {
					String dir = StoragePaths.PROGRAM_DIR;
					File file = new File(downFile.getFilePath());
					if (file.isFile()) {
						File dirFile = new File(dir);
						if (!dirFile.exists() && !dirFile.mkdirs()) {
							dirFile = new File(StoragePaths.PROGRAM_DIR);
							dirFile.mkdirs();
							dir = dirFile.getAbsolutePath() + "/";
						}
						File destFile = new File(dir + downFile.getFileName());
						if (FileUtils.copyFile(file.getAbsolutePath(), destFile.getAbsolutePath(),
								true)) {
							downFile.setFilePath(destFile.getAbsolutePath());
							downFile.setState(5);
							DownloadTaskDao.update(context, downFile);
						} else {
							VoiceLog.warn(TAG, "复制失败：" + downFile.getFilePath());
						}
					}
				}
				VoiceLog.warn(TAG, "复制执行完毕--------" + downFile.getFilePath());
			}
		}).start();
	}

	// 显示正在下载的通知
	private void showDownloadingNotification(Context context, Song song, boolean isForeground) {
		// The status picks icon and title; statuses of 10 or more collapse to 10, so 15 also shows
		// the failure icon. Progress is haveRead*100/fileSize, for example 2,500,000 of 10,000,000
		// gives 25, and stays 0 when the size is unknown.
		currentSong = song;
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		String title = "";
		int store = R.drawable.downloading;
		int pro = 0;
		if (song != null) {
			store = song.getStatus();
			switch (store < 10 ? store
					: 10) {
			case 4:
				store = R.drawable.download_pause;
				title = "暂停下载 " + song.getName();
				break;
			case 10:
				store = R.drawable.downloading_fail;
				title = "下载失败 " + song.getName();
				break;
			case 3:
				store = R.drawable.downloading;
				title = "正在下载 " + song.getName();
				break;
			default:
				store = R.drawable.downloading;
				break;
			}
			long fileSize = song.getFileSize();
			if (fileSize > 0) {
				long value = (long) (song.getHaveRead() * 100.0 / fileSize);
				pro = (int) value;
			}
		}

		if (downloadingViews == null) {
			downloadingViews = new RemoteViews(context.getPackageName(),
					R.layout.notify_downloading_progress);
		}
		downloadingViews.setImageViewResource(R.id.notify_downloading_imageview_state, store);
		downloadingViews.setTextViewText(R.id.notify_downloading_textview_title, title);
		downloadingViews.setTextViewText(R.id.notify_downloading_textview_progress, pro + " %");
		downloadingViews.setProgressBar(R.id.notify_downloading_progressbar, 100, pro, false);
		Intent notificationIntent = new Intent();
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.setClass(context, MainActivity.class);
		notificationIntent.putExtra("action", "com.zaltatro.fm.main_click_downloading_notify");
		// Ticker, icon and time are set once, when the shared notification is first built.
		if (notification == null) {
			notification = new Notification();
			notification.tickerText = "开始下载";
			notification.icon = R.drawable.icon_notification;
			notification.when = System.currentTimeMillis();
		}
		// FLAG_CANCEL_CURRENT replaces an earlier pending intent with the same request code, so
		// the tap always carries the current extras.
		notification.contentIntent = PendingIntent.getActivity(context,
				notificationIntent.hashCode(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// A background update stays ongoing; a foreground one can be dismissed and cancels itself
		// on tap.
		if (isForeground) {
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		} else {
			notification.flags = Notification.FLAG_ONGOING_EVENT;
		}
		notification.contentView = downloadingViews;
		notificationManager.notify(NOTIFY_DOWNLOADING_ID, notification);
	}

	/**
	 * A new notification is built each time, its text prefixed with the song name when a song is
	 * given.
	 */
	private void showFinishNotification(Context context, Song song, String tickerText) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (song != null) {
			tickerText = song.getName() + " " + tickerText;
		}
		if (finishViews == null) {
			finishViews = new RemoteViews(context.getPackageName(), R.layout.notify_download_finish);
		}
		finishViews.setTextViewText(R.id.notify_download_finish_textview_title, tickerText);

		Intent notificationIntent = new Intent();
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.setClass(context, MainActivity.class);
		notificationIntent.putExtra("action", "com.zaltatro.fm.main_click_downloaded_notify");

		Notification notification = new Notification();
		notification.tickerText = tickerText + "";
		notification.contentView = finishViews;
		notification.icon = R.drawable.icon_notification;
		notification.when = System.currentTimeMillis();
		notification.contentIntent = PendingIntent.getActivity(context,
				notificationIntent.hashCode(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(NOTIFY_FINISH_ID, notification);
	}

	/**
	 * A suspended batch overrides every other check, so the song is queued as paused.
	 */
	private int checkTaskState(CachedSongEntry fileInfo, boolean isBatchDownload) {
		if (isBatchDownload) {
			return SongDownloadManager.STATE_PAUSED_BATCH;// 暂停任务
		} else {
			return getTaskState(fileInfo);// 检查数量和状态等
		}
	}

	/**
	 * Results of getTaskState and checkTaskState; they start at 100 and so differ from every song
	 * status code set in this class.
	 */
	private static final int STATE_EXIST_FILE = 100;// 文件已存在
	private static final int STATE_ACTIVE_COUNT_EXCEED = 101;// 已有文件在下载中
	private static final int STATE_NOT_REACHABLE = 102;// 网络不可用
	private static final int STATE_SDCARD_UN_MOUNT = 103;// SD卡不可用
	private static final int STATE_INSUFFICIENT_SPACE = 104;// 存储空间不足
	private static final int STATE_SET_PAUSE = 105;// 需用户确认后下载
	private static final int STATE_PAUSED_BATCH = 106;// 暂停下载

	/**
	 * The checks run in a fixed order: existing file, running download, network setting, SD card,
	 * free space, then mobile data. A complete file therefore wins even while another download is
	 * running. A null fileInfo skips the file check.
	 */
	private int getTaskState(CachedSongEntry fileInfo) {
		// Complete means state 5 or haveRead equal to fileSize, so an entry with 0 read of 0 bytes
		// also counts when its file exists.
		if (fileInfo != null && fileInfo.getFilePath() != null
				&& ((fileInfo.getState() == 5)
						|| (fileInfo.getHaveRead() == fileInfo.getFileSize()))) {
			File file = new File(fileInfo.getFilePath());
			if (file != null && file.exists() && file.isFile()) {
				return STATE_EXIST_FILE;
			}
		}
		// A limit of one matches the single slot enforced in startDownload.
		if (getActiveCount() >= 1) {
			return STATE_ACTIVE_COUNT_EXCEED;
		}
		if (!SystemUtil.isAvalidNetSetting(appContext)) {
			return STATE_NOT_REACHABLE;
		}
		if (!SystemUtil.isSDCardAvailable()) {
			return STATE_SDCARD_UN_MOUNT;
		}
		if (!SystemUtil.hasEnoughSpace()) {
			return STATE_INSUFFICIENT_SPACE;
		}
		boolean isNetAvailable = NetworkUtil.isMobileNetwork(appContext);
		if (isNetAvailable) {
			// On mobile data the task goes through the data-flow confirmation dialog
			// (STATE_SET_PAUSE). Otherwise -1 is returned, and callers treat that as the default
			// branch that starts at once.
			return STATE_SET_PAUSE;
		}

		return -1;
	}

	/**
	 * The download starts when the registered dialog's onClick fires, or at once when no callback
	 * has been registered. The toast is skipped during a batch, which shows one toast up
	 * front.
	 */
	private void startDownloadInBackground(Song song, CachedSongEntry fileInfo) {
		if (remoteService == null) {
			startDownloadThread(song, fileInfo);
			return;
		}
		try {
			final Song mSong = song;
			final CachedSongEntry mFileinfo = fileInfo;
			remoteService.registerDialogListener(new DialogClickListener.Stub() {
				@Override
				public void onClick() {
					startDownloadThread(mSong, mFileinfo);
					if (!batchInProgress) {
						showToastRes(R.string.download_already_added);
					}
				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void reset() {

	}

	@Override
	public void registerListener(String key, DownloadStateListener listener) {
		// Same-key registration replaces the old listener; the map lock guards concurrent register
		// and unregister.
		synchronized (listeners) {
			listeners.put(key, listener);
		}
	}

	@Override
	public void unregisterListener(String key) {
		synchronized (listeners) {
			if (listeners.containsKey(key)) {
				listeners.remove(key);
			}
		}
	}

	@Override
	public void addDownload(Song song) {
		VoiceLog.warn(TAG, "====================================");
		CrashHandler.logDownloadException("调用Controller中startDownload");
		boolean toastOpt = false;

		if (song == null) {
			showMessage("对象为空，无法下载");
			return;
		}
		
		CrashHandler.logDownloadException("下载节目--->"+song.getName());

		CachedSongEntry fileInfo = DownloadTaskDao.queryByKeyAndState(appContext,
				song.getId(), song.getToneQuality(),
				5);// 获取去判断是否存在

		switch (checkTaskState(fileInfo, suspended)) {
		case STATE_EXIST_FILE:
			// An existing complete file is not downloaded again: the song is stored, a background
			// copy starts, and the entry gets the URL key and PROGRAM_DIR path before being saved
			// to the store.
			fileInfo.setState(5);// 类似于刷新
			fileInfo.setKey(song.getUrl());
			SongDao.insertSong(appContext, song);
			copyToMusicDir(fileInfo, appContext);// 拷贝到标准目录
			new CachedSongEntry();
			fileInfo.setUrl(song.getUrl());
			fileInfo.setFilePath(StoragePaths.PROGRAM_DIR + "/" + fileInfo.getFileName());
			fileStore.updateFile(fileInfo);
			showMessage(song.getName() + " 下载完毕");// 文件已下载完成
			CrashHandler.logDownloadException("文件已下载，不再发起下载任务");
			return;
		case STATE_ACTIVE_COUNT_EXCEED:
			// The song is inserted with 6 and listeners are told 6, and the downloading list is
			// asked to show.
			updateTaskStatusNotify(createTask(song, 6),
					6);// 已有任务在下载，加入等待
			refreshDownloadingIntent.putExtra("isShowDownloading", true);
			appContext.sendBroadcast(refreshDownloadingIntent);
			toastOpt = true;
			CrashHandler.logDownloadException("有文件正在下载，暂时挂起该任务");
			break;
		case STATE_NOT_REACHABLE:
			showMessage(appContext.getString(R.string.no_network));
			// The song is inserted with 13 and then rewritten to 4, so listeners and the song row
			// show a pause.
			updateTaskStatusNotify(createTask(song, 13),
					4);// 网络不可用的异常
			CrashHandler.logDownloadException("网络不可用，不发起下载任务");
			break;
		case STATE_SDCARD_UN_MOUNT:
			showMessage(appContext.getString(R.string.sd_remove));
			updateTaskStatusNotify(createTask(song, 10),
					10);
			CrashHandler.logDownloadException("SD卡不可用，不发起下载任务");
			break;
		case STATE_INSUFFICIENT_SPACE:
			showMessage(appContext.getString(R.string.has_no_enough_space));
			updateTaskStatusNotify(createTask(song, 15),
					15);
			CrashHandler.logDownloadException("SD卡空间不足，不发起下载任务");
			break;
		case STATE_SET_PAUSE:
			// fileInfo may be null here when no completed entry exists.
			startDownloadInBackground(song, fileInfo);
			break;
		case STATE_PAUSED_BATCH:
			updateTaskStatusNotify(createTask(song, 4),
					4);// 暂停任务
			refreshDownloadingIntent.putExtra("isShowDownloading", true);
			appContext.sendBroadcast(refreshDownloadingIntent);
			break;
		default:
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastClickTime > 1000) {
				lastClickTime = currentTime;
			}
			startDownloadThread(song, fileInfo);
			toastOpt = true;
		}

		// Only queued or started songs get the toast, and none during a batch, since addDownloads
		// shows one toast up front.
		if (!batchInProgress && toastOpt) {
			showToastRes(R.string.download_already_added);
		}
	}

	@Override
	public void pauseDownload(String url) {
		stopTask(url, true);
	}

	/**
	 * Same cancel-or-mark-paused step as stopTask, without starting the next task or showing
	 * toasts.
	 */
	@Override
	public void stopDownload(String url) {
		if (!TextUtils.isEmpty(url)) {
			synchronized (activeTasks) {
				DownloadTask downloader = activeTasks.get(url);
				VoiceLog.error(TAG, "停止下载1");
				if (downloader != null) {
					VoiceLog.error(TAG, "停止下载2");
					downloader.cancel();
					activeTasks.remove(url);
					Song song = SongDao.getSongByUrl(appContext, url);
					ListenerNotifier.notifyListeners(listeners, 202,
							song, 4);
				} else {
					// 停止的时候可能有部分任务还未将临时文件生成，此时进行重新下载即可
					markPaused(url);
					VoiceLog.error(TAG, "停止暂无");
				}
			}
		}
	}

	/**
	 * Does nothing when the song is null or has no entry for its URL; otherwise each blocking case
	 * marks the song (5, 6, 4, 14 or 15) and informs listeners.
	 */
	public void restartSongTask(Song song) {
		if (song != null) {
			CachedSongEntry fileInfo = SongDao.getFileInfoByUrl(appContext, song.getUrl());
			if (fileInfo != null) {
				switch (getTaskState(fileInfo)) {
				case STATE_EXIST_FILE:// 已有文件，直接显示下载完毕
					showMessage(song.getName() + " 下载完毕");
					updateTaskStatusNotify(fileInfo, 5);
					downloadNext();// 继续下载下次任务
					break;
				case STATE_ACTIVE_COUNT_EXCEED:// 当前正在下载，则把当前歌曲的任务等待状态
					updateTaskStatusNotify(fileInfo, 6);
					break;
				case STATE_NOT_REACHABLE:// 网络不可用
					updateTaskStatusNotify(fileInfo, 4);
					showMessage(appContext.getString(R.string.no_network));
					downloadNext();// 继续下载下次任务
					break;
				case STATE_SDCARD_UN_MOUNT:// SD卡不可用
					updateTaskStatusNotify(fileInfo, 14);
					showMessage(appContext.getString(R.string.sd_remove));
					if (!SystemUtil.isAvalidNetSetting(appContext)) {
						showMessage(appContext.getString(R.string.no_network));
					} else {
						downloadNext();
					}
					break;
				case STATE_INSUFFICIENT_SPACE:// 存储空间不足
					updateTaskStatusNotify(fileInfo, 15);
					showMessage(appContext.getString(R.string.has_no_enough_space));
					if (!SystemUtil.isAvalidNetSetting(appContext)) {
						int count = SongDao.countUnfinishedSongs(appContext);
						if (count > 0) {
							showMessage(appContext.getString(R.string.pause_download));
						} else {
							showMessage(appContext.getString(R.string.no_network));
						}
					} else {
						downloadNext();
					}
					break;
				case STATE_SET_PAUSE:
					startDownloadInBackground(song, fileInfo);
					break;
				default:
					startDownloadThread(song, fileInfo);
					break;
				}
			}
		}
	}

	@Override
	public void restartDownload(String url) {
		restartSongTask(SongDao.getSongByUrl(appContext, url));
	}

	@Override
	public void deleteDownload(String url) {
		// Deleting goes through stopTask with isPause false, which cancels any running task and
		// removes the song row.
		stopTask(url, false);
	}

	@Override
	public void markPaused(String url) {
		// The song row is set to 4 and listeners are told 4, whether or not a task was running.
		Song song = SongDao.getSongByUrl(appContext, url);
		song.setStatus(4);
		SongDao.updateSong(appContext, song);
		ListenerNotifier.notifyListeners(listeners, 202,
				song, 4);
	}

	public void dropTask(String url) {
		// Listeners are told 7 before the row is deleted, while the song can still be loaded.
		Song song = SongDao.getSongByUrl(appContext, url);
		ListenerNotifier.notifyListeners(listeners, 202,
				song, 7);
		SongDao.deleteSongByUrl(appContext, url);
	}

	@Override
	public boolean isDownloading() {
		return SongDao.hasUnfinishedTasks(appContext);
	}

	@Override
	public void resumeAll() {
		// Network, SD card and space problems only show a toast; any other result restarts the
		// oldest incomplete entry by _id, and the remaining entries are passed to insertFileInfos
		// with 6 and 1.
		switch (getTaskState(null)) {
		case STATE_NOT_REACHABLE:
			showMessage(appContext.getString(R.string.no_network));
			break;// 网络不可用的异常
		case STATE_SDCARD_UN_MOUNT:
			showMessage(appContext.getString(R.string.sd_remove));
			break;
		case STATE_INSUFFICIENT_SPACE:
			showMessage(appContext.getString(R.string.has_no_enough_space));
			break;
		default:
			String[] filterArgs = new String[] { String.valueOf(5) };
			List<CachedSongEntry> list = SongDao.queryFileInfosOrdered(appContext, "state != ? ",
							filterArgs, "_id asc");
			if (list != null && list.size() > 0) {
				CachedSongEntry fileInfo = list.get(0);
				if (fileInfo != null) {
					restartDownload(fileInfo.getKey());
					list.remove(0);
				}
			}
			SongDao.insertFileInfos(appContext, list,
					6, 1);
			break;
		}
	}

	/**
	 * Off mobile data or with no registered callback, songs are added at once; otherwise only after
	 * the dialog is confirmed. Setting stopping ends the loop early and resets the flag.
	 */
	@Override
	public void addDownloads(final List<Song> songs) {
		if (songs == null || songs.size() == 0) {
			showMessage("未选中任何文件");
			return;
		}
		// Off mobile data, or without a callback to show a dialog, the loop runs now; otherwise it
		// runs inside the dialog's onClick.
		if (!NetworkUtil.isMobileNetwork(appContext) || remoteService == null) {
			batchInProgress = true;
			showToastRes(R.string.download_already_added);
			for (Song song : songs) {
				if (stopping) {
					stopping = false;
					break;
				}
				addDownload(song);
			}
			// Clearing suspended after the loop keeps later single adds from being forced into the
			// paused branch.
			suspended = false;
			batchInProgress = false;
		} else {
			try {
				remoteService.registerDialogListener(new DialogClickListener.Stub() {
					@Override
					public void onClick() {
						batchInProgress = true;
						showToastRes(R.string.download_already_added);
						for (Song song : songs) {
							if (stopping) {
								stopping = false;
								break;
							}
							addDownload(song);
						}
						suspended = false;
						batchInProgress = false;
					}
				});
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void pauseAll() {
		// suspended is raised only during a batch, so the rest of that batch is queued as paused;
		// outside a batch it is cleared again at the end.
		if (batchInProgress) {
			suspended = true;
		}
		// Active downloads are cancelled and marked 4; the rest are marked 4 through
		// markPaused.
		synchronized (activeTasks) {
			// Each listed song is either cancelled and set to 4 when running, or marked 4 through
			// markPaused.
			List<Song> songs = SongDao.getDownloadedSongsByCreate(appContext, false);
			for (Song song : songs) {
				if (song != null) {
					String url = song.getUrl();
					if (activeTasks == null || !activeTasks.containsKey(url)) {
						markPaused(url);
					} else {
						DownloadTask downloader = activeTasks.get(url);
						if (downloader != null) {
							downloader.cancel();
							activeTasks.remove(url);
						}
						updateSongStatus(song, 4);// 把它们改变为暂停状态
					}
				}
			}
			activeTasks.clear();
		}
		if (!batchInProgress) {
			suspended = false;
		}

	}

	@Override
	public void cancelAll() {
		// stopping breaks a running addDownloads loop; the handler clears it after 1000 ms so a
		// later batch is not cut short.
		stopping = true;
		messageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopping = false;
			}
		}, 1000);
		synchronized (activeTasks) {
			List<Song> songs = SongDao.getSongsByModifiedTime(appContext);
			// Waiting songs are dropped (listeners told 7), running ones are paused and removed;
			// each song's file and row are then deleted and the downloading list is refreshed per
			// song.
			for (Song song : songs) {
				if (song != null) {
					String key = song.getUrl();
					if (activeTasks == null || !activeTasks.containsKey(key)) {
						dropTask(key);
					} else {
						DownloadTask downloader = activeTasks.get(key);
						if (downloader != null) {
							downloader.pause();
							activeTasks.remove(key);
						}
					}
					FileUtils.delete(song.getFilePath());
					SongDao.deleteSongByUrl(appContext, key);
					refreshDownloadingIntent.putExtra("isShowDownloading", false);
					appContext.sendBroadcast(refreshDownloadingIntent);
				}
			}
			activeTasks.clear();
		}
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFY_DOWNLOADING_ID);
		}
		appContext.sendBroadcast(refreshIntent);
	}

	@Override
	public void stopAll() {
		// Entries of downloading songs without a running task are stored as 4 in the file info
		// table; when nothing runs at all, waiting songs are also set to 4 and reported.
		List<Song> downloadSongs = SongDao.getDownloadingSongs(appContext);
		for (Song song : downloadSongs) {
			if (!activeTasks.containsKey(song.getUrl())) {
				CachedSongEntry entry = SongDao.getFileInfoByUrl(appContext, song.getUrl());
				if (entry != null) {
					entry.setState(4);
					SongDao.updateFileInfo(appContext, entry);
				}
			}
		}

		if (activeTasks == null || activeTasks.size() == 0) {
			List<Song> downloadSongs2 = SongDao.getWaitingSongs(appContext);
			if (downloadSongs2 != null) {
				for (Song song : downloadSongs2) {
					updateSongStatus(song, 4);
				}
			}
		}
	}

	@Override
	public void retryFailed() {
		// Each error song goes through restartSongTask, so the usual state checks decide whether
		// it restarts, waits or stays paused.
		List<Song> songs = SongDao.getErrorSongs(appContext);
		if (songs != null) {
			for (Song song : songs) {
				if (song != null) {
					restartSongTask(song);
				}
			}
		}
	}

	@Override
	public void deleteDownloadAndFile(String url) {
		// The song is loaded before anything is deleted so its file path is still known;
		// afterwards downloadNext fills the freed slot.
		if (url == null || url.length() == 0) {
			return;
		}
		synchronized (activeTasks) {
			Song song = SongDao.getSongByUrl(appContext, url);
			if (activeTasks == null || !activeTasks.containsKey(url)) {
				dropTask(url);
			} else {
				DownloadTask downloader = activeTasks.get(url);
				if (downloader != null) {
					downloader.pause();
					activeTasks.remove(url);
				}
				// the queue drops the row on 7, as it does for a waiting task
				ListenerNotifier.notifyListeners(listeners, 202, SongDao.getSongByUrl(appContext, url), 7);
			}
			// The progress notification is removed only when it belongs to the deleted song.
			if (currentSong != null && currentSong.getUrl().equals(url)) {
				notificationManager.cancel(NOTIFY_DOWNLOADING_ID);
			}
			if (song != null) {
				FileUtils.delete(song.getFilePath());
			}
			SongDao.deleteSongByUrl(appContext, url);
		}
		downloadNext();

		appContext.sendBroadcast(refreshIntent);
	}

	/**
	 * Each song is restarted, behind a confirmation dialog when on mobile data and a callback is
	 * registered.
	 */
	@Override
	public void startAll() {
		final List<Song> list = SongDao.getDownloadedSongsByCreate(appContext, false);
		if (list != null) {
			// The network setting is checked before any dialog, so without a network only a toast
			// is shown.
			if (!SystemUtil.isAvalidNetSetting(appContext)) {
				showMessage(appContext.getString(R.string.no_network));
			} else {
				if (NetworkUtil.isMobileNetwork(appContext)
						&& remoteService != null) {
					try {
						remoteService.registerDialogListener(new DialogClickListener.Stub() {
							@Override
							public void onClick() {
								for (Song song : list) {
									restartSongTask(song);
								}
							}
						});
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					for (Song song : list) {
						restartSongTask(song);
					}
				}
			}
		}
	}

	@Override
	public void registerCallback(CallbackListener callback) {
		// Replaces any earlier callback; passing null makes mobile-data starts go ahead without a
		// dialog.
		remoteService = callback;
	}

	@Override
	public boolean isNetworkUsable() {
		return networkUsable;
	}

	@Override
	public void setNetworkUsable(boolean usable) {
		networkUsable = usable;
	}

	@Override
	public int getActiveCount() {
		int activeCount = 0;
		if (activeTasks != null) {
			synchronized (activeTasks) {
				activeCount = activeTasks.size();
			}
		}
		return activeCount;
	}
}
