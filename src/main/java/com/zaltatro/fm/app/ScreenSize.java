package com.zaltatro.fm.app;

import android.content.res.Resources;

/**
 * The screen's size in pixels, for views laid out in code.
 */
public class ScreenSize {

	public static int width = Resources.getSystem().getDisplayMetrics().widthPixels;

	public static int height = Resources.getSystem().getDisplayMetrics().heightPixels;
}
