/*
 * Concrete service that backs the downloader with the content-provider file store and the
 * network-aware DownloadConfig settings.
 */
package com.zaltatro.framework.download;

import com.zaltatro.downloader.DownloadSettings;
import com.zaltatro.downloader.FileStore;

public class FmDownloadService extends BaseDownloadService {

	@Override
	protected FileStore createFileStore() {
		return new DownloadFileStore();
	}

	@Override
	protected DownloadSettings createDownloadConfig() {
		return new DownloadConfig();
	}

}
