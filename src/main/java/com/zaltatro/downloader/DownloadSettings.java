package com.zaltatro.downloader;

/**
 * Tuning of the download engine. DownloadTask reads the block size, refresh interval, range flag
 * and network check; Downloader reads the task number.
 */
public interface DownloadSettings {

	NetType getNetType();

	/** Bytes read and written in one step; the file is flushed after each. */
	int getBlockSize();

	boolean is2GNeedToForceBlock();

	/** Downloads the Downloader runs at once. */
	int getTaskNum();

	boolean isCmwap();

	/** Milliseconds between two progress callbacks. */
	long getRefreshInterval();

	/** Whether a download that has bytes on disk asks only for the rest ("Range: bytes=n-"). */
	boolean isRange();

	boolean isBlock();

	int getBufferBlockNum();

	boolean isNetworkAvalid();
}
