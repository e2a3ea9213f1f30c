/*
 * While a touch gesture reaches this layout's own onTouchEvent, it turns off paging on a
 * PlayViewPager and locks touch on a KGMineListView, when they are set. It restores both when the
 * gesture ends or is cancelled.
 */
package com.zaltatro.fm.mycenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.zaltatro.fm.views.KGMineListView;
import com.zaltatro.fm.play.view.PlayViewPager;

public class MineGuessLinearLayout extends LinearLayout {

	private PlayViewPager viewPager;
	private KGMineListView mineListView;
	public MineGuessLinearLayout (Context context)
	{
		super(context);
	}
	
	public MineGuessLinearLayout (Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// Masking strips the pointer-index bits, so secondary-pointer actions such as
		// ACTION_POINTER_DOWN match no case and change nothing.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			if (viewPager != null){
				viewPager.setScrollEnabled(false);
			}
			if (mineListView != null) {
				mineListView.setTouchLocked(true);
			}
			break;

		case MotionEvent.ACTION_UP:
			if (viewPager != null) {
				viewPager.setScrollEnabled(true);
			}
			if (mineListView != null) {
				mineListView.setTouchLocked(false);
			}
			break;

		// Each move repeats the lock, so the views stay locked even if something re-enabled them
		// mid-gesture.
		case MotionEvent.ACTION_MOVE:
			if (viewPager != null){
				viewPager.setScrollEnabled(false);
			}
			if (mineListView != null) {
				mineListView.setTouchLocked(true);
			}
			break;

		// Cancel must unlock like up does, or a gesture taken over by a parent would leave both
		// views locked.
		case MotionEvent.ACTION_CANCEL:
			if (viewPager != null){
				viewPager.setScrollEnabled(true);
			}
			if (mineListView != null) {
				mineListView.setTouchLocked(false);
			}
			break;
		}

		// The return value comes from the default LinearLayout handling, so whether later events
		// of the gesture reach this method depends on it.
		return super.onTouchEvent(ev);
	}
}
