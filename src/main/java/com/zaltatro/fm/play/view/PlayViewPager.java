/*
 * A ViewPager whose swipe paging can be switched off, and whose page-settling scroller can be
 * swapped for a FixedDurationScroller with an accelerating curve. With scrolling disabled,
 * onTouchEvent claims every touch without passing it to ViewPager, so pages stay put while touches
 * still stop here. replaceScroller reaches ViewPager's private scroller field through reflection.
 */
package com.zaltatro.fm.play.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.zaltatro.fm.play.scroll.FixedDurationScroller;

import java.lang.reflect.Field;

public class PlayViewPager extends ViewPager {
	private boolean scrollEnabled;
	private Context context;
	private FixedDurationScroller scroller;
	private boolean useDefaultScroller;

	/**
	 * Curve 1 + (x - 1)^5 maps 0 to 0, 1 to 1 and 0.5 to 0.96875, so most of the motion happens
	 * early.
	 */
	private static final Interpolator pageInterpolator = new Interpolator() {

		@Override
		public float getInterpolation(float input) {
			return 1.0f + ((input - 1.0f) * (input - 1.0f) * (input - 1.0f)
					* (input - 1.0f) * (input - 1.0f));
		}

	};

	public PlayViewPager(Context context) {
		super(context);
		scrollEnabled = true;
		useDefaultScroller = true;
		this.context = context;
		disableFadingEdge();
	}

	public PlayViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollEnabled = true;
		useDefaultScroller = true;
		this.context = context;
		disableFadingEdge();
	}

	public void setScrollEnabled(boolean enabled) {
		scrollEnabled = enabled;
	}

	/**
	 * A length of zero draws no fading edge at the page boundaries.
	 */
	private void disableFadingEdge() {
		setFadingEdgeLength(0);
	}

	// swaps ViewPager's private scroller field "m" via reflection
	public void replaceScroller() {
		// Any exception, such as NoSuchFieldException when the field has another name, is only
		// printed, and ViewPager keeps its own scroller.
		try {
			useDefaultScroller = true;
			Field e = ViewPager.class.getDeclaredField("mScroller");
			e.setAccessible(true);
			scroller = new FixedDurationScroller(context,
					new AccelerateInterpolator());
			e.set(this, scroller);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean result = false;
		// Returning true marks the event as handled, so it is not passed back to the parent while
		// paging is disabled.
		if (!scrollEnabled) {
			result = true;
		} else {
			if (!useDefaultScroller) {
				replaceScroller();
			}
			result = super.onTouchEvent(e);
		}
		return result;
	}



	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

}
