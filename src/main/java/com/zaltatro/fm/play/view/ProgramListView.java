/*
 * A ListView that, on a cancelled gesture, asks its parent not to intercept and reports the cancel
 * as unhandled without running ListView's own cancel handling. Every other event goes to ListView
 * unchanged.
 */
package com.zaltatro.fm.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ProgramListView extends ListView {
	public ProgramListView(Context context) {
		super(context);
	}

	public ProgramListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean result;
		switch (e.getAction()) {
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(true);
			return false;
		default:
			result = super.onTouchEvent(e);
			break;
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

}
