/*
 * Runs the in-app update cycle as a process-wide singleton. checkUpdate asks UpdateChecker for the
 * newest version and saves it to AppPreferences. startDownload hands the APK URL to
 * DownloadServiceClient and shows a progress notification. DownloadProgressListener reports back
 * through UpdateHandler, which updates that notification or, once the file is complete and its
 * signature matches the installed app, opens the package installer. The state field is written
 * both by the public methods and by the listener callbacks.
 */
package com.zaltatro.fm.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.zaltatro.downloader.CachedSongEntry;
import com.zaltatro.downloader.DownloadListener;
import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.setting.CancelUpdateActivity;
import com.zaltatro.fm.update.UpdateChecker.UpdateInfo;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.framework.download.DownloadServiceClient;

import java.io.File;
import java.util.Arrays;

public class UpdateManager {
	/**
	 * These are the lifecycle states returned by getState. The field starts at STATE_READY, and
	 * checkUpdate moves it to STATE_IDLE while a fetch runs.
	 */
	private final int STATE_IDLE = 0;
	private final int STATE_READY = 1;
	private final int STATE_NO_UPDATE = 2;
	private final int STATE_UPDATE_AVAILABLE = 3;
	private final int STATE_DOWNLOADING = 4;
	private final int STATE_DOWNLOADED = 5;
	private final int STATE_DOWNLOAD_FAILED = 6;

	/**
	 * Message codes for UpdateHandler; progress messages carry the percentage in arg1.
	 */
	private final int MSG_INSTALL = 0x10001;
	private final int MSG_ERROR = 0x10002;
	private final int MSG_PROGRESS = 0x10003;

	private Context context = null;
	private UpdateChecker checker = null;
	private AppPreferences preferences = null;
	private String apkPath = "";
	private int state = STATE_READY;

	private UpdateInfo updateInfo = null;
	private UpdateHandler handler = null;

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private volatile static UpdateManager sInstance = null;

	private UpdateManager(Context context) {
		this.context = context;
		handler = new UpdateHandler();
		checker = new UpdateChecker(context);
		preferences = AppPreferences.getInstance();
	}

	public static UpdateManager getInstance() {
		if (sInstance == null) {
			synchronized (UpdateManager.class) {
				if (sInstance == null) {
					// The singleton holds the application context, not any caller's context.
					Context c = KugouFMApplication.getInstance()
							.getApplicationContext();
					sInstance = new UpdateManager(c);
				}
			}
		}
		return sInstance;
	}

	/**
	 * 加载保存的更新信息
	 */
	public UpdateInfo getUpdateInfo() {
		if (updateInfo != null)
			return updateInfo;
		else {
			updateInfo = checker.loadSavedUpdateInfo();
			return updateInfo;
		}
	}

	/**
	 * 检测升级信息
	 */
	public UpdateInfo checkUpdate() {
		// While a download is running, failed or done, or an update is already known, the cached
		// info is returned without a request. If nothing is cached yet, control falls through to
		// default and fetches.
		switch (state) {
		case STATE_DOWNLOADING:
		case STATE_DOWNLOAD_FAILED:
		case STATE_DOWNLOADED:
		case STATE_UPDATE_AVAILABLE: {
			if (updateInfo != null)
				return updateInfo;
		}
		default: {
			state = STATE_IDLE;
			updateInfo = checker.fetchUpdateInfo();
			if (updateInfo.isNewVersion()) {
				state = STATE_UPDATE_AVAILABLE;
				// The launch-check flag is set only when the fetched code exceeds the stored one,
				// e.g. 14 over 13, not on a repeat of 13.
				if (updateInfo.getVersionCode() > preferences
						.getNewVersionCode()) {
					preferences.setCheckUpdateOnLaunch(true);
				}
				preferences.setNewVersionCode(updateInfo.getVersionCode());
				preferences.setNewVersionContent(updateInfo.getVersionInfo());
				preferences.setNewVersionName(updateInfo.getVersionName());
				preferences.setNewVersionUrl(StorageUtils.versionUrl);
			} else
				state = STATE_NO_UPDATE;
			return updateInfo;
		}
		}
	}

	public int getState() {
		return state;
	}

	public void startDownload() {
		if (updateInfo == null) {
			// checkUpdate or getUpdateInfo must have filled updateInfo first.
			throw new IllegalAccessError("请在开始下载之前先进行检测");
		}
		state = STATE_DOWNLOADING;
		showDownloadNotification();
		// E.g. version code 25 gives StoragePaths.APK_DIR + "v25"; MSG_INSTALL later reads this
		// same path.
		apkPath = StoragePaths.APK_DIR + "v" + updateInfo.getVersionCode();
		DownloadServiceClient.startDownload(StorageUtils.versionUrl,
				apkPath, new DownloadProgressListener());
	}

	public void finishDownload() {
		state = STATE_DOWNLOADED;
		// The task is addressed by its URL, the same key that startDownload used.
		DownloadServiceClient.pauseTask(StorageUtils.versionUrl);
	}

	private NotificationManager notificationManager = null;
	private Notification notification = null;
	RemoteViews remoteViews;
	private PendingIntent pendingIntent = null;

	private void showDownloadNotification() {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notification = new Notification();

		remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.update_notification_item);

		remoteViews.setTextViewText(R.id.notificationTitle, "酷FM正在下载");
		remoteViews.setTextViewText(R.id.notificationPercent, "0%");
		remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification.contentView = remoteViews;
		notification.icon = android.R.drawable.stat_sys_download;

		Intent intent = new Intent(context, CancelUpdateActivity.class);
		pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notification.contentIntent = pendingIntent;
		// Every notify and cancel in this class uses this one id, so progress and error updates
		// replace this notification.
		notificationManager.notify(1238123, notification);
	}

	private class DownloadProgressListener extends DownloadListener {

		private long downloadedBytes = 0;
		private long totalBytes = 1;

		@Override
		public void onProgressChanged(CachedSongEntry task, int state) {
			super.onProgressChanged(task, state);
			// status 5: download finished, status 4: no progress to report
			if (state == 5) {
				// The outer field is qualified because the parameter named state hides it.
				UpdateManager.this.state = STATE_DOWNLOADED;
				sendEmptyMessage(MSG_INSTALL);
			} else if (state != 4) {
				downloadedBytes = task.getHaveRead();
				totalBytes = task.getFileSize();
				// Example: 512000 of 1024000 bytes read gives 51200000 / 1024000 = 50; the long
				// product keeps large byte counts from overflowing int.
				int percent = (int) (downloadedBytes * 100 / totalBytes);
				Message msg = new Message();
				msg.arg1 = percent;
				msg.what = MSG_PROGRESS;
				sendMessage(msg);
			}
		}

		@Override
		public void onError(CachedSongEntry task, int errorType) {
			super.onError(task, errorType);
			UpdateManager.this.state = STATE_DOWNLOAD_FAILED;
			sendEmptyMessage(MSG_ERROR);
		}
	}

	/**
	 * The handler is created in the constructor, so it runs messages on that thread's looper. The
	 * listener posts here instead of touching the notification directly.
	 */
	@SuppressLint("HandlerLeak")
	private class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS: {
				int percent = msg.arg1;
				remoteViews.setTextViewText(R.id.notificationPercent,
						percent + "%");
				remoteViews.setProgressBar(R.id.notificationProgress, 100,
						percent, false);
				notificationManager.notify(1238123, notification);
				break;
			}
			case MSG_INSTALL: {
				notificationManager.cancel(1238123);
				// A signature mismatch is treated like a failed download and reported through
				// MSG_ERROR instead of launching the installer.
				if (!matchesInstalledSignature(apkPath)) {
					state = STATE_DOWNLOAD_FAILED;
					sendEmptyMessage(MSG_ERROR);
					break;
				}
				Uri uri = Uri.fromFile(new File(apkPath));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				break;
			}
			case MSG_ERROR: {
				// Reuses the notification and pending intent built in showDownloadNotification;
				// FLAG_AUTO_CANCEL removes the notification once it is tapped.
				notification.setLatestEventInfo(context, "酷FM", "下载失败",
						pendingIntent);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(1238123, notification);
				break;
			}
			default:
				break;
			}
		}
	}

	private void sendEmptyMessage(int msgType) {
		handler.sendEmptyMessage(msgType);
	}

	/**
	 * Returns true only if the APK parses, carries signatures, declares this app's package name,
	 * and has a signature array equal to the installed one element by element in order. A missing
	 * installed package also yields false.
	 */
	private boolean matchesInstalledSignature(String path) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(path,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}
}
