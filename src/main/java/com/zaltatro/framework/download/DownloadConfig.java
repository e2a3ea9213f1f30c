/*
 * Supplies download settings that read the live network state from the application context on each
 * call: network type, CMWAP status and availability. The other values are fixed.
 */
package com.zaltatro.framework.download;

import com.zaltatro.downloader.DefaultDownloadSettings;
import com.zaltatro.downloader.NetType;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.device.NetworkUtil;

public class DownloadConfig extends DefaultDownloadSettings {

	@Override
	public NetType getNetType() {
		String type = NetworkUtil.getNetworkType(BaseApplication.getInstance());
		// Maps the strings from NetworkUtil.getNetworkType. Any other value, null included, gives
		// UNKNOWN, since the literal is on the left of equals.
		if ("wifi".equals(type)) {
			return NetType.WIFI;
		} else if ("3G".equals(type)) {
			return NetType.G3;
		} else if ("2G".equals(type)) {
			return NetType.G2;
		} else {
			return NetType.UNKNOWN;
		}
	}

	/**
	 * Evaluated on every call through getNetType, so a switch to or from 2G changes the size
	 * returned from then on.
	 */
	@Override
	public int getBlockSize() {
		// smaller blocks on 2G
		return is2GNetwork() ? 8192 : 32768;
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
		return NetworkUtil.isCmwap(BaseApplication.getInstance());
	}

	@Override
	public long getRefreshInterval() {
		return 500;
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
		return 2;
	}

	@Override
	public boolean isNetworkAvalid() {
		return NetworkUtil.isNetworkAvailable(BaseApplication.getInstance());
	}

	private boolean is2GNetwork() {
		return getNetType() == NetType.G2;
	}

}
