/*
 * Pairs a category with its list of record-play entries and an expanded flag that a grouped list
 * can toggle per group. setRecords stores the passed list reference itself, so later changes the
 * caller makes to that list show through getRecords.
 */
package com.zaltatro.fm.entry;

import com.zaltatro.fm.util.JsonUtil;

import java.util.List;

public class RecordPlayGroup {
	/**
	 * 类别信息
	 */
	private RecordPlayCategory category;
	/**
	 * 节目
	 */
	private List<RecordPlayEntry>  records;
	/**
	 * 该组信息是否为展开状态
	 */
	private boolean expanded;
	
	
	public boolean isExpanded() {
		return expanded;
	}
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	public RecordPlayCategory getCategory() {
		return category;
	}
	public void setCategory(RecordPlayCategory category) {
		this.category = category;
	}
	public List<RecordPlayEntry> getRecords() {
		return records;
	}
	public void setRecords(List<RecordPlayEntry> records) {
		this.records = records;
	}
	
	@Override
	public String toString() {
		// toString returns the JSON form produced by JsonUtil.
		return JsonUtil.toJson(this);
	}
	
	
}
