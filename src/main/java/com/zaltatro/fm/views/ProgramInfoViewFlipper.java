package com.zaltatro.fm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/** The flipper in the programme page's header; the page reads its position on screen. */
public class ProgramInfoViewFlipper extends ViewFlipper {

	public ProgramInfoViewFlipper(Context context) {
		super(context);
	}

	public ProgramInfoViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
