package com.zaltatro.fm.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * An overlay layer that holds one fragment and closes when dragged to the right. A drag starts
 * with a mostly horizontal move to the right that no child can scroll itself. Released past a
 * third of the width, the layer slides out and the listener hears onDragClosed (MainActivity pops
 * the fragment then); released before, it slides back and the listener hears onDragCanceled.
 */
public class DragLinerLayout extends ShadowLinerLayout {
	private static final int SLIDE_MILLIS = 200;

	private DragListener dragListener;
	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean dragging;
	private ValueAnimator slide;
	private boolean slidingEnabled = true;

	public DragLinerLayout(Context context) {
		this(context, null);
	}

	public DragLinerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	/** While off, no drag to the right begins (a dialog over the layer's list, say). */
	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return beginsDrag(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			// An empty layer lets touches through to the screen beneath. A layer that shows a
			// fragment keeps them, also where no child takes them: a drag to the right begins.
			return getChildCount() > 0
					&& (beginsDrag(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			scrollTo(-(int) Math.max(0, ev.getX() - downX), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			boolean close = ev.getActionMasked() == MotionEvent.ACTION_UP
					&& -getScrollX() > getWidth() / 3;
			slideTo(close ? -getWidth() : 0, close);
			break;
		default:
			break;
		}
		return true;
	}

	/** Notes where a touch goes down, and starts a drag once it moves far enough to the right. */
	private boolean beginsDrag(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (slidingEnabled && getChildCount() > 0 && slide == null && dx > touchSlop && dx > 2 * Math.abs(dy)
					&& !canScrollLeft(this, (int) downX, (int) downY)) {
				startDrag();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	private void startDrag() {
		dragging = true;
		getParent().requestDisallowInterceptTouchEvent(true);
		if (dragListener != null) {
			dragListener.onDragOpened(this);
		}
	}

	private void slideTo(int scrollX, final boolean close) {
		slide = ValueAnimator.ofInt(getScrollX(), scrollX);
		slide.setDuration(SLIDE_MILLIS);
		slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		slide.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				slide = null;
				if (dragListener != null) {
					if (close) {
						dragListener.onDragClosed(DragLinerLayout.this);
					} else {
						dragListener.onDragCanceled(DragLinerLayout.this);
					}
				}
				// The fragment is gone by now: the empty layer goes back in place.
				scrollTo(0, 0);
			}
		});
		slide.start();
	}

	/** Whether a view under (x, y), given in v's coordinates, can itself scroll its content left. */
	private static boolean canScrollLeft(View v, int x, int y) {
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				int cx = x + v.getScrollX() - child.getLeft();
				int cy = y + v.getScrollY() - child.getTop();
				if (child.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0
						&& cx < child.getWidth() && cy < child.getHeight()
						&& (child.canScrollHorizontally(-1) || canScrollLeft(child, cx, cy))) {
					return true;
				}
			}
		}
		return false;
	}

	public interface DragListener {
		/** A drag has started: the layer beneath shows. */
		void onDragOpened(DragLinerLayout layout);

		/** The layer was dragged out and is closed. */
		void onDragClosed(DragLinerLayout layout);

		/** The drag was let go too early: the layer is back in place. */
		void onDragCanceled(DragLinerLayout layout);
	}
}
