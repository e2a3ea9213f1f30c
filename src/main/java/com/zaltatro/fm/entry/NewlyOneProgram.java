/*
 * A plain Serializable bean for a program's latest episode. It holds the name, play URL, a
 * low-mode image URL, creation time, image URL, play title, episode number text, a play_up integer
 * and a recordKey. Every field is private and is reached only through its getter and setter pair,
 * with no checks or conversions. No serialVersionUID is declared, so Java derives one from the
 * class shape, and adding or removing fields changes it.
 */
package com.zaltatro.fm.entry;

import java.io.Serializable;

public class NewlyOneProgram implements Serializable {
	private String recordName;// 节目名称
	private String fileLowUrl;// 精简模式下图片地址
	private String recordFileUrl;// 播放地址
	private int play_up;// 待更新
	private String recordCreatedAt;// 更新时间
	private String recordImageUrl;// 图片地址
	private String newly_play_tile;// 播放名称
	/**
	 * newly_play_num is kept as a String, so callers get the issue number text exactly as it was
	 * set.
	 */
	private String newly_play_num;//最新一期，第多少期
	private int recordKey;

	public int getRecordKey() {
		return recordKey;
	}

	public void setRecordKey(int recordKey) {
		this.recordKey = recordKey;
	}

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public String getRecordFileUrl() {
		return recordFileUrl;
	}

	public void setRecordFileUrl(String recordFileUrl) {
		this.recordFileUrl = recordFileUrl;
	}

	public String getFileLowUrl() {
		return fileLowUrl;
	}

	public void setFileLowUrl(String fileLowUrl) {
		this.fileLowUrl = fileLowUrl;
	}

	public String getRecordCreatedAt() {
		return recordCreatedAt;
	}

	public void setRecordCreatedAt(String recordCreatedAt) {
		this.recordCreatedAt = recordCreatedAt;
	}

	public String getRecordImageUrl() {
		return recordImageUrl;
	}

	public void setRecordImageUrl(String recordImageUrl) {
		this.recordImageUrl = recordImageUrl;
	}

	public String getNewly_play_tile() {
		return newly_play_tile;
	}

	public void setNewly_play_tile(String newly_play_tile) {
		this.newly_play_tile = newly_play_tile;
	}

	public int getPlay_up() {
		return play_up;
	}

	public void setPlay_up(int play_up) {
		this.play_up = play_up;
	}

	public String getNewly_play_num() {
		return newly_play_num;
	}

	public void setNewly_play_num(String newly_play_num) {
		this.newly_play_num = newly_play_num;
	}
}
