package com.zaltatro.fm.setting.model;

/**
 * What the device holds of one featured app: its package download, by the app's download URL.
 */
public class NoteworthyItem {
	public String url;
	public String filePath;
	/** 0 to 100. */
	public int progress;
	/** The whole package is on the device. */
	public boolean downloaded;
}
