/*
 * Tracks vertical finger movement to tell its OnRefreshListener whether the user drags down or up,
 * and passes the base list's load-more to that same listener. It also notifies a second listener
 * on every scroll callback. Every touch event still reaches the base class after the direction
 * check.
 */
package com.zaltatro.fm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;

/**
 * The programme page's list: a PullRefreshListViewTwo that reports the drag direction and
 * load-more to its OnRefreshListener, and every scroll to its RefreshListener (the page pins its
 * function bar from there).
 */
public class ProgramInfoListViewNew extends PullRefreshListViewTwo {
	private OnRefreshListener onRefreshListener;
	private RefreshListener scrollRefreshListener;
	private float lastY;

	public ProgramInfoListViewNew(Context context) {
		super(context);
	}

	public ProgramInfoListViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final OnRefreshListener l) {
		onRefreshListener = l;
		// A null l clears the listener handed on here. Otherwise only onLoadMore is forwarded to
		// l, while onRefresh and onPullStart do nothing.
		setRefreshListener(l == null ? null : new PullRefreshListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				l.onLoadMore();
			}

			@Override
			public void onPullStart() {
			}
		});
	}

	public void setRefreshListener(RefreshListener l) {
		scrollRefreshListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && onRefreshListener != null) {
			// Direction is measured against the previous event, not the DOWN point. DOWN at y=100
			// then MOVE to 120 reports onPullDown; a further MOVE to 110 reports onPullUp; an
			// unchanged y reports nothing.
			if (event.getY() > lastY) {
				onRefreshListener.onPullDown();
			} else if (event.getY() < lastY) {
				onRefreshListener.onPullUp();
			}
			lastY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (scrollRefreshListener != null) {
			scrollRefreshListener.onRefresh();
		}
	}

	public interface OnRefreshListener {
		void onPullDown();

		void onPullUp();

		void onLoadMore();
	}
}
