/*
 * Hosts one Downloader per service instance and lets bound clients drive it through a binder that
 * passes each IDownloadService call straight to it. Subclasses supply the file store and optional
 * settings. onCreate builds the downloader from them and onDestroy shuts it down, so binder calls
 * only work between those two callbacks.
 */
package com.zaltatro.framework.download;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zaltatro.downloader.DownloadCallback;
import com.zaltatro.downloader.DownloadSettings;
import com.zaltatro.downloader.FileStore;
import com.zaltatro.downloader.core.Downloader;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.fm.internalplayer.player.BaseService;

public abstract class BaseDownloadService extends BaseService {

	private Downloader downloader;
	/**
	 * Created with the service, so every bind gets the same binder object. The binder reads the
	 * downloader field only when it is called.
	 */
	private IBinder binder = new DownloadBinder();

	@Override
	public void onCreate() {
		downloader = new Downloader(createFileStore(), VoiceLog.isDebugEnabled());
		DownloadSettings downloadSettings = createDownloadConfig();
		// When createDownloadConfig returns null, the downloader keeps its own default settings.
		if (downloadSettings != null) {
			downloader.setSettings(downloadSettings);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		downloader.shutdown();
	}

	protected abstract FileStore createFileStore();

	protected abstract DownloadSettings createDownloadConfig();
	
	class DownloadBinder extends Binder implements IDownloadService {

		@Override
		public boolean startDownload(String key, String url, DownloadCallback callback) {
			return downloader.startDownload(key, url, callback);
		}
		
		@Override
		public boolean startDownloadWithBlock(String key, String url,int offset, DownloadCallback callback){
			return downloader.startDownloadWithBlock( key, url, offset, callback);
		}

		@Override
		public void pauseTask(String key) {
			downloader.pauseTask(key);
		}

		@Override
		public void removeTask(String key) {
			downloader.removeTask(key);
		}

		@Override
		public boolean isTaskRunning(String key) {
			return downloader.isTaskRunning(key);
		}

		@Override
		public int getTaskProgress(String key) {
			return downloader.getTaskProgress(key);
		}

	}

}
