/*
 * A ListView that picks a rounded-corner selector for the touched row on each touch down, using
 * the footer-adjusted last row to choose top, bottom, medium or fully rounded.
 * setTouchLocked(true) makes it return false from interception without that logic or the
 * superclass's check, so touches stay with the row views.
 */
package com.zaltatro.fm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.fm.R;

public class KGMineListView extends ListView {

	private boolean touchLocked = false;
	private boolean footerEnabled;
	private Context context;

	public KGMineListView(Context context) {
		super(context);
		init(context);
	}

	public KGMineListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public KGMineListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}

	/**
	 * 拦截触摸事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		// While locked, returns false without the selector swap or the superclass call, so the
		// list does not take the touch stream from its children here.
		if (touchLocked) {
			return false;
		} else {
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				int touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
				// -1 means the touch hit no row.
				if (touchPosition == -1) {
					break;
				}
				if (touchPosition == 0) {
					// Footers are counted by getAdapter's wrapper and subtracted. Example: 3 items
					// plus 1 footer give 4, so row 2 gets the bottom selector, and a lone item at
					// row 0 gets the fully rounded one.
					if (touchPosition == getAdapter().getCount() - 1 - getFooterViewsCount()) {
						setSelector(R.drawable.listview_round_corner_selector);
					} else {
						setSelector(R.drawable.listview_round_corner_top_selector);
					}
				} else if (touchPosition == getAdapter().getCount() - 1 - getFooterViewsCount()) {
					setSelector(R.drawable.listview_round_corner_bottom_selector);
				} else {
					setSelector(R.drawable.listview_round_corner_medium_selector);
				}
				break;
			}
			// The selector swap never changes the interception result.
			return super.onInterceptTouchEvent(ev);
		}
	}

	public void setTouchLocked(boolean state) {
		touchLocked = state;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (footerEnabled && getFooterViewsCount() == 0) {
			View view =  LayoutInflater.from(context).inflate(R.layout.play_bar_height_view, null);
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					(int) context.getResources().getDimension(R.dimen.height_common_play_bar)));
			addFooterView(view);
			
		}
		
		super.setAdapter(adapter);
	}
}
