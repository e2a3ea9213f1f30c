/*
 * Moves the window's content into a swipe-back layer once creation is done, and finishes the
 * activity when that layer's drag ends closed. onPostCreate detaches the decor view's first child
 * and adds it to the layer that getSwipeBackLayout builds on its first call. It then puts the
 * layer into the decor in the child's place. The listener set on the layer finishes the activity
 * with no window transition.
 */
package com.zaltatro.framework.swipebackactivity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fm.common.FmBaseWorkerFragmentActivity;
import com.zaltatro.fm.views.DragLinerLayout;

/**
 * A worker activity that closes when its content is swiped to the right from the left edge.
 * After onCreate the window's content moves into a SwipeBackLayout.
 */
public abstract class SwipeBackActivity extends FmBaseWorkerFragmentActivity {
	private SwipeBackLayout swipeBackLayout;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ViewGroup decor = (ViewGroup) getWindow().getDecorView();
		View content = decor.getChildAt(0);
		// The content must leave the decor first, because a view can have only one parent.
		decor.removeView(content);
		getSwipeBackLayout().addView(content, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		decor.addView(swipeBackLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public SwipeBackLayout getSwipeBackLayout() {
		if (swipeBackLayout == null) {
			swipeBackLayout = new SwipeBackLayout(this);
			swipeBackLayout.setDragListener(new DragLinerLayout.DragListener() {
				@Override
				public void onDragOpened(DragLinerLayout layout) {
				}

				@Override
				public void onDragClosed(DragLinerLayout layout) {
					finish();
					overridePendingTransition(0, 0);
				}

				@Override
				public void onDragCanceled(DragLinerLayout layout) {
				}
			});
		}
		return swipeBackLayout;
	}
}
