package com.zaltatro.fm.djspace.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The tags of a TagFlowLayout: a view for each item, and which of them start selected. */
public abstract class TagAdapter<T> {
	private final List<T> items;
	private final Set<Integer> preselected = new HashSet<Integer>();
	private TagFlowLayout layout;

	public TagAdapter(List<T> items) {
		this.items = items;
	}

	public abstract View getView(FlowLayout parent, int position, T t);

	/** Selects these positions, in place of the selection so far. */
	public void setSelectedList(int... positions) {
		preselected.clear();
		for (int position : positions) {
			preselected.add(position);
		}
		if (layout != null) {
			layout.showTags();
		}
	}

	int getCount() {
		return items == null ? 0 : items.size();
	}

	T getItem(int position) {
		return items.get(position);
	}

	Set<Integer> getPreselected() {
		return preselected;
	}

	void attach(TagFlowLayout layout) {
		this.layout = layout;
	}
}
