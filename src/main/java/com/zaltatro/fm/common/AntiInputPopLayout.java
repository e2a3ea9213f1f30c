package com.zaltatro.fm.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * A screen's root that the soft keyboard does not push up: attached to its activity, the window
 * resizes its content instead of panning it, so the form scrolls under the keyboard.
 */
public class AntiInputPopLayout extends RelativeLayout {

	public AntiInputPopLayout(Context context) {
		super(context);
	}

	public AntiInputPopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void attachActivity(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
}
