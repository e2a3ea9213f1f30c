/*
 * Describes one ranking group: an integer type, a name, a next-page URL and its list of
 * RecordPlayEntry items, plus the public top_more_url, top_style and top_type strings. topName and
 * nextPageUrl start as empty strings and the list starts empty, so the getters return non-null
 * until a setter stores null. setRecordPlayList keeps the caller's own list object.
 */
package com.zaltatro.fm.entry;

import java.util.ArrayList;

public class RecordTopEntry {
	/**
	 * 排行榜类型
	 */
	private int topType;
	/**
	 * 排行榜名称
	 */
	private String topName = "";
	/**
	 * 本类型下一页数据url
	 */
	private String nextPageUrl = "";
	/**
	 * 数据
	 */
	private ArrayList<RecordPlayEntry> recordPlayList = new ArrayList<RecordPlayEntry>();
	/**
	 * 更多url地址
	 */
	public String top_more_url;
	public String top_style;
	public String top_type;

	public int getTopType() {
		return topType;
	}

	public void setTopType(int topType) {
		this.topType = topType;
	}

	public String getTopName() {
		return topName;
	}

	public void setTopName(String topName) {
		this.topName = topName;
	}

	public ArrayList<RecordPlayEntry> getRecordPlayList() {
		return recordPlayList;
	}

	public void setRecordPlayList(ArrayList<RecordPlayEntry> recordPlayList) {
		this.recordPlayList = recordPlayList;
	}

	public String getNextPageUrl() {
		return nextPageUrl;
	}

	public void setNextPageUrl(String nextPageUrl) {
		this.nextPageUrl = nextPageUrl;
	}
}
