package com.zaltatro.fm.entry;

import java.util.ArrayList;

/**
 * categoryId, description and nextPageUrl can only be set, not read, from this class.
 */
public class RecordPlayCategory {
	/** 类别id */
	private int categoryId;
	/** 类别名 */
	private String name;
	/** 类别描述*/
	private String description;
	/** 下一页地址 */
	private String nextPageUrl;
	/** 节目 */
	private ArrayList<RecordPlayEntry> records;
	
	{
		// Strings start empty and records starts as a non-null empty list.
		name = "";
		description = "";
		records = new ArrayList<RecordPlayEntry>();
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setNextPageUrl(String nextPageUrl) {
		this.nextPageUrl = nextPageUrl;
	}
	
}
