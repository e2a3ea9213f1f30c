/*
 * Supplies fixed tuning values and holds a process-wide log switch, which Downloader sets and
 * DownloadTask reads before it prints an exception.
 */
package com.zaltatro.downloader;

/**
 * Settings used when a caller gives none; subclasses override what they tune.
 */
public class DefaultDownloadSettings implements DownloadSettings {

	/**
	 * Volatile so that download threads see a value set on another thread.
	 */
	private static volatile boolean logEnabled;

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	static boolean isLogEnabled() {
		return logEnabled;
	}

	@Override
	public NetType getNetType() {
		return NetType.UNKNOWN;
	}

	@Override
	public int getBlockSize() {
		return 32768;
	}

	@Override
	public boolean is2GNeedToForceBlock() {
		return false;
	}

	@Override
	public int getTaskNum() {
		return 2;
	}

	@Override
	public boolean isCmwap() {
		return false;
	}

	@Override
	public long getRefreshInterval() {
		return 1000;
	}

	@Override
	public boolean isRange() {
		return true;
	}

	@Override
	public boolean isBlock() {
		return false;
	}

	@Override
	public int getBufferBlockNum() {
		return 3;
	}

	@Override
	public boolean isNetworkAvalid() {
		return true;
	}
}
