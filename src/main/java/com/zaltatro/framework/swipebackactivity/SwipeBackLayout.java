package com.zaltatro.framework.swipebackactivity;

import android.content.Context;
import android.view.MotionEvent;

import com.zaltatro.fm.views.DragLinerLayout;

/**
 * The layer that holds a SwipeBackActivity's content: a DragLinerLayout whose drags only start
 * within the edge size from its left edge.
 */
public class SwipeBackLayout extends DragLinerLayout {
	private int edgeSize;
	private boolean fromEdge;

	public SwipeBackLayout(Context context) {
		super(context);
		edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
	}

	/** Width in pixels of the strip at the left edge where a swipe back can start. */
	public void setEdgeSize(int size) {
		edgeSize = size;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			fromEdge = ev.getX() <= edgeSize;
		}
		return fromEdge && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			fromEdge = ev.getX() <= edgeSize;
		}
		return fromEdge && super.onTouchEvent(ev);
	}
}
