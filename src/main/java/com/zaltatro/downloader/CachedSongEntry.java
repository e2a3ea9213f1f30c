/*
 * A mutable holder of one download's fields with plain accessors and a toString for logs; none of
 * its methods checks or converts a value. DownloadTask fills it from its constructor arguments and
 * from the stored row, then keeps it up to date while the download runs.
 */
package com.zaltatro.downloader;

import java.io.Serializable;

/**
 * One download: where it comes from (url), where it goes (filePath), how far it got (haveRead of
 * fileSize) and its state (3 running, 4 paused, 5 done, 10 and above an error code). The stores
 * keep it as a row matched by key.
 */
public class CachedSongEntry implements Serializable {

	/**
	 * A fixed value keeps older serialized forms readable for as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The store's row id, from insertFile for a new row or copied from the row already stored
	 * under this key.
	 */
	private long id;
	private String key;
	private String url;
	private String filePath;
	private String fileName;
	/**
	 * 0 or less means the size is still unknown; the server's total fills it in.
	 */
	private long fileSize;
	/**
	 * Also the Range offset for a resumed download, capped at the file's length on disk.
	 */
	private long haveRead;
	private String mimeType;
	/**
	 * Also holds the error code when a download fails.
	 */
	private int state;
	/**
	 * Downloader stores the caller's type here.
	 */
	private int classId;
	private int downType;
	private String duration;
	private String ext1;
	private String ext2;
	private String ext3;
	private String ext4;
	private String ext5;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getHaveRead() {
		return haveRead;
	}

	public void setHaveRead(long haveRead) {
		this.haveRead = haveRead;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public int getDownType() {
		return downType;
	}

	public void setDownType(int downType) {
		this.downType = downType;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getExt3() {
		return ext3;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public String getExt4() {
		return ext4;
	}

	public void setExt4(String ext4) {
		this.ext4 = ext4;
	}

	public String getExt5() {
		return ext5;
	}

	public void setExt5(String ext5) {
		this.ext5 = ext5;
	}

	@Override
	public String toString() {
		// Gives, for example, "CachedSongEntry[key=k, state=3, 100/200, /music/a.mp3]".
		return "CachedSongEntry[key=" + key + ", state=" + state + ", " + haveRead + "/" + fileSize
				+ ", " + filePath + "]";
	}
}
