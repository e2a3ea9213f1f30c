/* Stand-in for the Baidu location SDK's LocationClientOption: what LocationClient asks for. */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	boolean needAddress;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** "all" asks for the address with each fix. */
	public void setAddrType(String addrType) {
		needAddress = "all".equals(addrType);
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	/** Milliseconds between fixes while started. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** Fixes come as the platform gives them (WGS84 degrees) whatever the type asked for. */
	public void setCoorType(String coorType) {
	}

	/** Each request asks the platform afresh; nothing is cached here. */
	public void disableCache(boolean disable) {
	}
}
