/*
 * A ListView that can swallow the finger-lift event when upDisabled is true, and otherwise behaves
 * like a plain ListView.
 */
package com.zaltatro.fm.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScrollUpDisabledListView extends ListView {

	public ScrollUpDisabledListView(Context context) {
		super(context);
	}

	public ScrollUpDisabledListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollUpDisabledListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// A move event is passed on unchanged. Only ACTION_UP is affected by upDisabled.
		switch (e.getActionMasked() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			if (upDisabled) {
				// Returning false without calling super hides the lift from ListView, so it does
				// not finish the gesture.
				return false;
			}
			break;

		}

		return super.onTouchEvent(e);
	}

	/**
	 * Starts false, so by default every event reaches ListView.
	 */
	private boolean upDisabled = false;

}
