/*
 * A ViewPager that takes over gestures that travel further sideways than up and down, and keeps
 * its parent from taking them back. onInterceptTouchEvent adds up horizontal and vertical travel
 * from each down event, and once horizontal travel leads it returns true, so later events go to
 * onTouchEvent. Each down, move or cancel that reaches onTouchEvent asks the parent not to
 * intercept before ViewPager handles it.
 */
package com.zaltatro.fm.play.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PlayItemViewPager extends ViewPager {
	/**
	 * Last seen coordinates; each move adds its distance from these to the travel totals.
	 */
	private float lastX;
	private float lastY;
	/**
	 * Travel since the last down, summed as absolute steps, so back-and-forth motion still counts:
	 * x moving 0, 10, 4 adds 10 and 6 for a total of 16.
	 */
	private float lastDeltaX;
	private float lastDeltaY;
	private boolean isDragging;
	boolean enableIntercept = true;
	
	public PlayItemViewPager(Context context) {
		super(context);
	}
	public PlayItemViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if(isDragging) {
			isDragging = false;
		}
		switch(e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Asking on down as well as move stops an enclosing scrolling parent from stealing a
			// swipe the pager has already started.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
			
		}
		return super.onTouchEvent(e);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture starts both totals from zero.
			lastDeltaX = lastDeltaY = 0.0f;
			lastX = e.getX();
			lastY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaX = e.getX(), deltaY = e.getY();
			lastDeltaX += Math.abs(deltaX - lastX);
			lastDeltaY += Math.abs(deltaY - lastY);
			lastX = deltaX;
			lastY = deltaY;
			// intercept mostly horizontal drags
			if (lastDeltaX > lastDeltaY) {
				return true;
			}
			break;
		}

		// Moves that lean vertical, and all other actions, go to ViewPager's own check, which may
		// still intercept.
		return super.onInterceptTouchEvent(e);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A cancel is passed on so the children and onTouchEvent can reset their state.
		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
			return super.dispatchTouchEvent(event);
		default:
			return super.dispatchTouchEvent(event);
		}
	}


}
