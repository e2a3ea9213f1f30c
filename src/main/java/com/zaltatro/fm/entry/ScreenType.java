package com.zaltatro.fm.entry;

/**
 * 屏幕下载图片的类型
 */
public enum ScreenType {

	/**
	 * 高分辨率
	 */
	HSCREEN,
	/**
	 * 中等分辨率
	 */
	MSCREEN,
	/**
	 * 低分辨率
	 */
	LSCREEN
}
