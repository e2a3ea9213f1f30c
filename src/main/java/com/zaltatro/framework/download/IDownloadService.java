/*
 * Operations a bound client can call, each one naming a download task by its string key. The
 * service's binder implements them.
 */
package com.zaltatro.framework.download;

import com.zaltatro.downloader.DownloadCallback;

public interface IDownloadService {
	
	boolean startDownload(String key, String url, DownloadCallback callback);
	
	boolean startDownloadWithBlock(String key, String url,int offset,
			DownloadCallback callback);
	
	void pauseTask(String key);
	
	void removeTask(String key);
	
	boolean isTaskRunning(String key);
	
	int getTaskProgress(String key);
}
