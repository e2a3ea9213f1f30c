/*
 * Collects the parameters of one download through setters; of these fields, only classId can be
 * read back.
 */
package com.zaltatro.fm.internalplayer.player;

/**
 * What a download is started with; KGDownloadConfig picks its block size by the class id (1 is
 * playback).
 */
public class ParamsWrapper {

	private String key;
	private String resUrl;
	private String filePath;
	private String fileName;
	private long fileSize;
	private int bitRate;
	private int downType;
	/**
	 * The class id a download config looks at to choose its block size, with 1 meaning playback.
	 */
	private int classId;

	public void setKey(String key) {
		this.key = key;
	}

	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	public void setDownType(int downType) {
		this.downType = downType;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}
}
