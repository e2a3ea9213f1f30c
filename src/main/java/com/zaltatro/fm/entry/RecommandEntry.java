/*
 * Pairs an isTitle flag with a RecordTopEntry and a list of RecordPlayEntry items, reached only
 * through getters and setters. Nothing here ties the flag to which of the two fields is set.
 * toString gives the JSON form through JsonUtil.
 */
package com.zaltatro.fm.entry;

import com.zaltatro.fm.util.JsonUtil;

import java.util.List;

public class RecommandEntry {
	/**
	 * 标题类型传入
	 */
	private boolean isTitle;
	private RecordTopEntry mTileEntry;
	/**
	 * 内容Bean
	 */
	private List<RecordPlayEntry> mContentEntry;

	public boolean isTitle() {
		return isTitle;
	}

	public void setTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}

	public RecordTopEntry getmTileEntry() {
		return mTileEntry;
	}

	public void setmTileEntry(RecordTopEntry mTileEntry) {
		this.mTileEntry = mTileEntry;
	}

	public List<RecordPlayEntry> getmContentEntry() {
		return mContentEntry;
	}

	public void setmContentEntry(List<RecordPlayEntry> mContentEntry) {
		this.mContentEntry = mContentEntry;
	}

	@Override
	public String toString() {
		return JsonUtil.toJson(this);
	}
}
