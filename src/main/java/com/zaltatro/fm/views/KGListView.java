/*
 * A ListView that picks a rounded-corner selector for the touched row on each touch down: fully
 * rounded for a lone row, top for the first, bottom for the last and medium for the rest. When
 * setFooterEnabled(true) is called before setAdapter, a spacer footer the height of the play bar
 * is added first.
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

public class KGListView extends ListView {
	private boolean footerEnabled;
	private Context context;

	public KGListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public KGListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public KGListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}

	/**
	 * 拦截触摸事件,按触摸位置设置圆角选择器
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			int touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			// -1 is ListView's invalid position: the touch hit no row.
			if (touchPosition == -1) {
				break;
			}
			if (touchPosition == 0) {
				// Once footers exist, getAdapter returns a wrapper that counts them, so they are
				// subtracted. Example: 5 items plus 1 footer give a count of 6, and the last row
				// is 4.
				if (touchPosition == getAdapter().getCount() - getFooterViewsCount() - 1) {
					setSelector(R.drawable.listview_round_corner_selector);
				} else {
					setSelector(R.drawable.listview_round_corner_top_selector);
				}
			} else if (touchPosition == getAdapter().getCount() - getFooterViewsCount() - 1) {
				setSelector(R.drawable.listview_round_corner_bottom_selector);
			} else {
				setSelector(R.drawable.listview_round_corner_medium_selector);
			}
			break;
		}

		// The selector swap never changes the interception result.
		return super.onInterceptTouchEvent(ev);
	}
	
	public void setFooterEnabled(boolean footerEnabled) {
		this.footerEnabled = footerEnabled;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer-count check keeps repeated setAdapter calls from stacking spacers.
		if (footerEnabled && getFooterViewsCount() == 0) {
			View view =  LayoutInflater.from(context).inflate(R.layout.play_bar_height_view, null);
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					(int) context.getResources().getDimension(R.dimen.height_common_play_bar)));
			// Added as not selectable, so the spacer gets no selector highlight or click.
			addFooterView(view, null, false);
			
		}
		
		
		super.setAdapter(adapter);
	}
}
