package com.zaltatro.fm.djspace.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A FlowLayout of selectable tags from a TagAdapter. A tap toggles a tag (a selected view is
 * setSelected(true)); with a maximum of one, a tap moves the selection, and with a larger maximum
 * a tap past it is ignored. A click listener that returns true keeps the tap from selecting.
 */
public class TagFlowLayout extends FlowLayout {
	private TagAdapter<?> adapter;
	private final Set<Integer> selected = new HashSet<Integer>();
	private int maxSelectCount = -1;
	private OnTagClickListener onTagClickListener;

	public TagFlowLayout(Context context) {
		super(context);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** -1: no limit. */
	public void setMaxSelectCount(int count) {
		maxSelectCount = count;
	}

	public Set<Integer> getSelectedList() {
		return new HashSet<Integer>(selected);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		onTagClickListener = listener;
	}

	public void setAdapter(TagAdapter<?> adapter) {
		this.adapter = adapter;
		adapter.attach(this);
		showTags();
	}

	void showTags() {
		removeAllViews();
		selected.clear();
		selected.addAll(adapter.getPreselected());
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(tagView(adapter, i));
		}
	}

	private <T> View tagView(TagAdapter<T> adapter, final int position) {
		final View view = adapter.getView(this, position, adapter.getItem(position));
		view.setSelected(selected.contains(position));
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onTagClickListener != null && onTagClickListener.onTagClick(v, position, TagFlowLayout.this)) {
					return;
				}
				toggle(position);
			}
		});
		return view;
	}

	private void toggle(int position) {
		if (selected.remove(position)) {
			getChildAt(position).setSelected(false);
			return;
		}
		if (maxSelectCount == 1 && !selected.isEmpty()) {
			int previous = selected.iterator().next();
			selected.clear();
			getChildAt(previous).setSelected(false);
		} else if (maxSelectCount > 0 && selected.size() >= maxSelectCount) {
			return;
		}
		selected.add(position);
		getChildAt(position).setSelected(true);
	}

	public interface OnTagClickListener {
		/** true: the tap is handled, the selection stays. */
		boolean onTagClick(View view, int position, FlowLayout parent);
	}
}
