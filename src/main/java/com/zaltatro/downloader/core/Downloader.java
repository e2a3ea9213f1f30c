package com.zaltatro.downloader.core;

import com.zaltatro.downloader.CachedSongEntry;
import com.zaltatro.downloader.DefaultDownloadSettings;
import com.zaltatro.downloader.DownloadCallback;
import com.zaltatro.downloader.DownloadSettings;
import com.zaltatro.downloader.DownloadTask;
import com.zaltatro.downloader.FileStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs keyed downloads, at most getTaskNum of them at once. The key of a download is its URL; its
 * row in the file store is found by that key, so a download started again goes on from where it
 * stopped.
 */
public class Downloader {

	private final FileStore fileStore;
	private DownloadSettings settings = new DefaultDownloadSettings();
	private ExecutorService pool;
	private final HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

	public Downloader(FileStore fileStore, boolean debug) {
		this.fileStore = fileStore;
		DefaultDownloadSettings.setLogEnabled(debug);
	}

	public synchronized void setSettings(DownloadSettings settings) {
		this.settings = settings;
	}

	public boolean startDownload(String url, String filePath, DownloadCallback callback) {
		return start(url, filePath, null, callback);
	}

	/**
	 * Same as startDownload; type is kept as the entry's class id, for the callback to tell its
	 * downloads apart.
	 */
	public boolean startDownloadWithBlock(String url, String filePath, int type, DownloadCallback callback) {
		return start(url, filePath, type, callback);
	}

	/**
	 * Returns false when a download of this URL runs already.
	 */
	private synchronized boolean start(String url, String filePath, Integer type, DownloadCallback callback) {
		DownloadTask task = tasks.get(url);
		if (task != null && task.isRunning()) {
			return false;
		}
		task = new DownloadTask(url, filePath, new File(filePath).getName(), 0, url);
		task.setConfig(settings);
		task.setFileStore(fileStore);
		if (callback != null) {
			task.setProgressListener(callback);
		}
		task.prepare();
		if (type != null) {
			task.getEntry().setClassId(type);
		}
		tasks.put(url, task);
		if (pool == null) {
			pool = Executors.newFixedThreadPool(Math.max(1, settings.getTaskNum()));
		}
		task.start(pool);
		return true;
	}

	public synchronized void pauseTask(String key) {
		DownloadTask task = tasks.get(key);
		if (task != null) {
			task.pause();
		}
	}

	/**
	 * Called by the listeners once a download has stopped (paused, done or failed): the task is
	 * let go, so isTaskRunning is false for it and a new start is free to run it again.
	 */
	public synchronized void removeTask(String key) {
		DownloadTask task = tasks.get(key);
		if (task != null && !task.isRunning()) {
			tasks.remove(key);
		}
	}

	public synchronized boolean isTaskRunning(String key) {
		DownloadTask task = tasks.get(key);
		return task != null && task.isRunning();
	}

	/**
	 * Percent done of the download of this key, 0 when it is unknown.
	 */
	public synchronized int getTaskProgress(String key) {
		DownloadTask task = tasks.get(key);
		if (task == null) {
			return 0;
		}
		CachedSongEntry entry = task.getEntry();
		return entry.getFileSize() > 0 ? (int) (entry.getHaveRead() * 100 / entry.getFileSize()) : 0;
	}

	/**
	 * Pauses every download (their state is saved for a later start) and ends the threads.
	 */
	public synchronized void shutdown() {
		List<DownloadTask> running = new ArrayList<DownloadTask>(tasks.values());
		for (DownloadTask task : running) {
			task.pause();
		}
		tasks.clear();
		if (pool != null) {
			pool.shutdown();
			pool = null;
		}
	}
}
