package com.zaltatro.fm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/** A tab of the search screen's RadioGroup; the screen sets its text (with the result count). */
public class TabView extends RadioButton {

	public TabView(Context context) {
		super(context);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
