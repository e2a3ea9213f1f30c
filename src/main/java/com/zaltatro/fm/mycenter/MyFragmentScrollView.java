package com.zaltatro.fm.mycenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.zaltatro.fm.R;
import com.zaltatro.fm.djspace.view.ListTouchHelper;
import com.zaltatro.fm.djspace.view.ScrollVelocityHelper;
import com.zaltatro.fm.views.PullRefreshListViewTwo;

/**
 * A list that adds a ViewPager as a footer filling the remaining height. Once the list scrolls
 * past its first items, touches go to headerView or the pager instead of the list. When a header
 * is set, it can also be pulled taller between minHeight and maxHeight.
 */
@SuppressLint("NewApi")
public class MyFragmentScrollView extends ListView implements
		AbsListView.OnScrollListener {

	private Context context;
	private HeaderScrollListener scrollListener;
	
	private RelativeLayout header;
	
	protected PullRefreshListViewTwo.PullRefreshListener refreshListener;
	
	private boolean enabled;
	private boolean headerAttached;

	// Minimum height of the header.
	private int minHeight;

	// Maximum height the header can be pulled to.
	private int maxHeight;

	// Fraction of minHeight the header must reach to trigger a refresh.
	private float collapseRatio;

	private boolean refreshEnabled = true;

	private float lastY;
	private float currentY;
	private Scroller scroller;

	private int touchSlop;

	private float downX;
	private float downY;

	// Pager added as footer; receives the events once the list is scrolled past the header.
	private ViewPager overlayPager;

	private ListTouchHelper touchHelper;

	private boolean passThrough;
	private boolean scrollPending;

	// Vertical delta of the last move event, used in onScroll.
	private float deltaY;
	private float lastTouchY;
	private boolean flinging;
	private float tapY;
	private int minFlingVelocity;
	private ScrollVelocityHelper scrollHelper;

	private int footerPadding;

	private PagerAdapter viewPagerCompat;
	protected View headerView;
	protected int headerHeight;

	/**
	 * Receives the velocity from ScrollVelocityHelper, but only when its absolute value exceeds
	 * the system minimum fling velocity.
	 */
	public interface HeaderScrollListener {
		void onHeaderScroll(int delta);
	}

	public MyFragmentScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroll(context);
	}

	public MyFragmentScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initScroll(context);
	}

	private void dispatchFlingScroll() {
		if (scrollListener != null) {
			int scrollVelocity = (int) scrollHelper.getVelocity();
			if (Math.abs(scrollVelocity) > minFlingVelocity) {
				scrollListener.onHeaderScroll(scrollVelocity);
			}
		}
	}

	private void initScroll(final Context context) {
		this.context = context;
		scrollHelper = new ScrollVelocityHelper(context);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();

		enabled = true;
		headerAttached = false;

		// Set up the listener
		setOnScrollListener(this);

		// Remove some undesirable visible effects
		setVerticalScrollBarEnabled(false);
		setDividerHeight(0);
		setDivider(new ColorDrawable(0));
		setSelector(new ColorDrawable(0));
		setCacheColorHint(0);

		collapseRatio = 0.78f;
		// The header can be pulled to at most 98 dp.
		maxHeight = dpToPx(this.context, 98);
		footerPadding = 1;

		// Attach the footer pager once the list has been laid out
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener is removed before doing any work, so the footer is added on
						// the first layout only. Later layouts would otherwise add another footer
						// each time.
						getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
						if (enabled) {
							// The footer height is the list height + 4 - headerHeight. For
							// example, 1200 + 4 - 300 = 904 px. A height of 0 adds nothing.
							addHeaderPanel(getHeight());
							headerAttached = true;
						}
					}
				});

		// Pager that intercepts drags beyond the touch slop unless events are passed through
		overlayPager = new ViewPager(this.context) {
			private float touchX;
			private float touchY;

			@Override
			public boolean onInterceptTouchEvent(MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchX = event.getX();
					touchY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float deltaX = Math.abs(event.getX() - touchX);
					float deltaY = Math.abs(event.getY() - touchY);
					// The pager takes over any drag past touch slop on either axis, unless events
					// are being passed through to it.
					if ((deltaX > touchSlop || deltaY > touchSlop)
							&& !passThrough) {
						return true;
					}
					break;
				}
				return super.onInterceptTouchEvent(event);
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// The pager never consumes events that reach its own onTouchEvent.
				return false;
			}
		};
		overlayPager.setId(R.id.xscrollview_content);

		// -1 means no handover position is recorded.
		tapY = -1;

		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();

		touchHelper = new ListTouchHelper(this, true);
	}

	private void addHeaderPanel(int height) {
		if (height == 0) {
			return;
		}
		AbsListView.LayoutParams params = null;

		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height + 4 - headerHeight);

		overlayPager.setLayoutParams(params);

		addFooterView(overlayPager);
		overlayPager.setOffscreenPageLimit(footerPadding);
		overlayPager.setAdapter(viewPagerCompat);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = ev.getY();

			scrollPending = false;

			// Once the list is scrolled past the header, events go to the panel
			passThrough = getFirstVisiblePosition() > 1 && enabled;

			break;

		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			// The value is negative when the finger moves up. onScroll uses this to detect an
			// upward scroll.
			deltaY = y - lastTouchY;
			lastTouchY = y;
			if (handleTouchIntercept(ev)) {
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
			// Turn a release close to the handed-over position into a cancel
			if (tapY != -1) {
				// A release within touch slop of the handover point becomes a cancel, so it does
				// not act as a tap.
				if (Math.abs(ev.getY() - tapY) < touchSlop) {
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
			tapY = -1;
			break;
		}

		// Events routed to the panel are always reported as handled.
		boolean handled = true;
		if (passThrough) {
			dispatchToPanel(ev);
		} else {
			handled = super.dispatchTouchEvent(ev);
		}

		return handled;
	}

	private void dispatchToPanel(MotionEvent ev) {
		// Let the header view handle it first, otherwise pass it to the pager
		ev.setLocation(ev.getX(), ev.getY()- dpToPx(context, 45));
		if (!headerView.dispatchTouchEvent(ev)) {
			ev.setLocation(ev.getX(), ev.getY() - headerHeight + dpToPx(context, 45));
			try {
				// Exceptions thrown by the pager are printed and swallowed.
				overlayPager.dispatchTouchEvent(ev);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Horizontal drags are not intercepted so that the pager can handle them
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaX = Math.abs(event.getX() - downX);
			float deltaY = Math.abs(event.getY() - downY);
			// Mostly horizontal moves are left to child views.
			if (deltaX > deltaY) {
				return false;
			}

		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Used in doing a fling action
		flinging = (scrollState == SCROLL_STATE_FLING);
	}

	@Override
	public void postOnAnimation(Runnable action) {
		scrollHelper.onPostAnimation();
		super.postOnAnimation(action);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Hand the events over to the panel once scrolling up past the header
		if (!(firstVisibleItem > 1 && enabled && !passThrough && deltaY < 0)) {
			return;
		}

		passThrough = true;
		scrollPending = true;

		if (flinging) {
			dispatchFlingScroll();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// refreshEnabled starts true, is cleared by every move, and is re-armed only once the
			// header reaches minHeight * collapseRatio.
			if (refreshEnabled && refreshListener != null) {
				refreshListener.onRefresh();
			}
			if (header != null) {
				refreshEnabled = false;
				// Scroll the header from its current height back to minHeight.
				AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) header
						.getLayoutParams();
				// The header animates back to minHeight; computeScroll applies each animation
				// step.
				if (layoutParams.height >= minHeight) {
					scroller.startScroll(0, layoutParams.height, 0, minHeight
							- layoutParams.height);
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			refreshEnabled = false;

			currentY = ev.getY();

			// Negative delta is scrolling down, positive delta is scrolling up
			float deltaY = lastY - currentY;
			lastY = currentY;

			// Check if we are dragging horizontally
			float deltaX = Math.abs(ev.getX() - downX);
			float deltaYFromDown = Math.abs(currentY - downY);
			// The move is ignored while inside touch slop, when the list is not at its top, or
			// when the drag is mostly horizontal.
			if (deltaYFromDown < touchSlop
					|| getFirstVisiblePosition() > 0
					|| deltaX > deltaYFromDown) {
				break;
			}

			if (header != null) {
				AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) header
						.getLayoutParams();
				// For example, with minHeight 200 the threshold is 200 * 0.78 = 156 px.
				if (layoutParams.height >= minHeight * collapseRatio) {
					refreshEnabled = true;
				}
				// The header grows while pulled down and shrinks only while above minHeight. Its
				// height is then clamped to between minHeight and maxHeight.
				if ((deltaY < 0 || layoutParams.height > minHeight)) {
					layoutParams.height -= deltaY;
					if (layoutParams.height > maxHeight) {
						layoutParams.height = maxHeight;
					} else if (layoutParams.height < minHeight) {
						layoutParams.height = minHeight;
					}
					header.setLayoutParams(layoutParams);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// The scroller is only started when header is non-null, so header is set whenever this
		// branch runs.
		if (scroller.computeScrollOffset()) {
			AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) header
					.getLayoutParams();
			layoutParams.height = scroller.getCurrY();
			header.setLayoutParams(layoutParams);
			invalidate();
		}
	}

	private boolean handleTouchIntercept(MotionEvent ev) {
		// Only the first move after onScroll armed the handover is handled here; clearing the flag
		// makes it run once.
		if (!scrollPending) {
			return false;
		}

		scrollPending = false;
		// This y is kept so that ACTION_UP can turn a release near this point into a cancel.
		tapY = ev.getY();

		if (passThrough) {
			// Cancel the list's gesture and start a new one on the pager
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(ev);

			MotionEvent newEvent = MotionEvent.obtain(ev);
			newEvent.setLocation(ev.getX(), ev.getY() - headerHeight);
			newEvent.setAction(MotionEvent.ACTION_DOWN);
			overlayPager.dispatchTouchEvent(newEvent);
			newEvent.recycle();
		} else {
			// Cancel on both the list and the pager
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(ev);

			// Both the list and the pager get the cancel, and the list then restarts with a fresh
			// DOWN.
			overlayPager.dispatchTouchEvent(ev);

			// Recreate the DOWN and allow the rest of the touches to be handled
			// by the ListView
			MotionEvent newEvent = MotionEvent.obtain(ev);
			newEvent.setAction(MotionEvent.ACTION_DOWN);
			super.dispatchTouchEvent(newEvent);
			newEvent.recycle();
		}

		// Returning true makes dispatchTouchEvent stop, so the original move is not delivered any
		// further.
		return true;
	}

	private int dpToPx(Context ctx, float dp) {
		float density = ctx.getResources().getDisplayMetrics().density;
		// The value is rounded to the nearest pixel. For example, 98 dp at density 2.75 is 269.5 +
		// 0.5, giving 270 px.
		return (int) (dp * density + 0.5f);
	}
}
