/*
 * Serializable holder for a channel's title, cover image URL, update time and type. Its public
 * selected flag is read and written directly instead of through an accessor, and updateTime starts
 * at 0 until set.
 */
package com.zaltatro.fm.entry;

import java.io.Serializable;

/**
 * 频道数据bean
 */
public class ChannelItem implements Serializable {
	/** 频道标题 */
	private String title;
	/** 封面照片网址 */
	private String coverUrl;
	/** 频道的更新时间 */
	private long updateTime = 0;
	/** 频道的选中状态 */
	public boolean selected;
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

}
