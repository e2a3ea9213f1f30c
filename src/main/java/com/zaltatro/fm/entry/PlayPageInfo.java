package com.zaltatro.fm.entry;

/**
 * Holds the play screen's image URLs; each is null until set.
 */
public class PlayPageInfo {

	/**
	 * 记录播放模块需要的一些信息
	 * @param bg_image_url 背景地址
	 * @param record_image_url 图片地址
	 * @param record_play_image_url 播放页图片地址
	 */
	public String bg_image_url;
	public String record_image_url;
	public String record_play_image_url;

}
