/*
 * A LinearLayout whose setPressed always forwards false, so setPressed never puts it into the
 * pressed state.
 */
package com.zaltatro.fm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class KGLinearLayout extends LinearLayout {

	public KGLinearLayout(Context context) {
		super(context);
	}

	public KGLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(false);
	}
}
