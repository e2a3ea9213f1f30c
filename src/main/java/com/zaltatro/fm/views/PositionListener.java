/*
 * Callback carrying a first visible item index and three edge values.
 */
package com.zaltatro.fm.views;

public interface PositionListener {

	public void onPositionChanged(int firstVisibleItem, int top, int right,int bottom);
}
