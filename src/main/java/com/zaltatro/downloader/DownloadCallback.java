package com.zaltatro.downloader;

/**
 * Told of a download's progress. The entry has been saved to the store before each call.
 */
public interface DownloadCallback {

	/** state 3 while bytes arrive, 4 once paused, 5 once the whole file is on disk. */
	void onProgressChanged(CachedSongEntry entry, int state);

	/** code 13 network or server failure, 10 file could not be written, 15 no space left. */
	void onError(CachedSongEntry entry, int code);

	/** Bytes of one block just written. */
	void onBytesReceived(long bytesReceived);
}
