package com.zaltatro.downloader;

/**
 * DownloadCallback with empty bodies, for listeners that take only some of the calls.
 */
public class DownloadListener implements DownloadCallback {

	@Override
	public void onProgressChanged(CachedSongEntry entry, int state) {
	}

	@Override
	public void onError(CachedSongEntry entry, int code) {
	}

	@Override
	public void onBytesReceived(long bytesReceived) {
	}
}
