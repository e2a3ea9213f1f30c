/*
 * Builds one TextView tab per adapter page in a horizontal LinearLayout and paints the indicator,
 * underline and dividers itself in onDraw. setViewPager registers PageListener and builds the
 * tabs; until it is called there are no tabs, and onDraw adds nothing. PageListener feeds the
 * scroll position and fraction into currentPosition and currentPositionOffset. onDraw blends the
 * indicator between neighbouring tabs from these values, and scrollToChild keeps the active tab in
 * view. selectedPosition only decides the text colours.
 */
package com.zaltatro.fm.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.discover.ViewPagerScroller;

/**
 * A scrolling row of tabs over a ViewPager, one per page title, with an indicator under the
 * selected tab that follows the pager while it scrolls. A tab tap selects its page; the pager
 * jumps at once when that page is not next to the current one. Colours and sizes come from the
 * PagerSlidingTabStrip attributes.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private static final int SCROLL_MILLIS = 500;

	/**
	 * Holds the tabs in adapter order, so a child's index equals its page position.
	 */
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager pager;
	private TabClickListener tabClickListener;
	private ViewPagerScroller scroller;
	/**
	 * The page whose tab the indicator starts from while the pager scrolls; currentPositionOffset
	 * is the 0..1 fraction toward the next page.
	 */
	private int currentPosition;
	private float currentPositionOffset;
	/**
	 * The page whose tab text gets selectedTabTextColor; it changes on page selection, not while
	 * scrolling.
	 */
	private int selectedPosition;

	/**
	 * ARGB defaults. The attributes below may replace each of them except textColor, which has no
	 * attribute.
	 */
	private int indicatorColor = 0xffff6633;
	private int underlineColor = 0x1a000000;
	private int dividerColor = 0x1a000000;
	private int textColor = 0xff666666;
	private int selectedTabTextColor = 0xffff6633;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	private int scrollOffset;
	private int tabBackground;
	private boolean shouldExpand;
	private boolean textAllCaps = true;
	private float textSize;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the tab row to the full width when the tabs are narrower, which
		// the equal weights of shouldExpand need.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default, and the indicator is painted there.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Defaults in dp, turned into pixels for this screen; a styled attribute replaces each one
		// when it is set.
		indicatorHeight = dp(3);
		underlineHeight = dp(1);
		dividerPadding = dp(12);
		tabPadding = dp(12);
		scrollOffset = dp(52);
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_indicatorColor, indicatorColor);
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_underlineColor, underlineColor);
		dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_dividerColor, dividerColor);
		selectedTabTextColor = a.getColor(R.styleable.PagerSlidingTabStrip_selectedTabTextColor,
				selectedTabTextColor);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_indicatorHeight,
				indicatorHeight);
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_underlineHeight,
				underlineHeight);
		dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_dividerPadding,
				dividerPadding);
		tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabPaddingLeftRight,
				tabPadding);
		scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_scrollOffset,
				scrollOffset);
		// 0 means no background resource, and addTab then leaves the tab's own background.
		tabBackground = a.getResourceId(R.styleable.PagerSlidingTabStrip_tabBackground, 0);
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_shouldExpand, shouldExpand);
		textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_textAllCaps, textAllCaps);
		a.recycle();
	}

	/**
	 * Truncates toward zero: 3dp at density 1.5 gives 4, not 4.5.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public void setOnTabClickListener(TabClickListener listener) {
		tabClickListener = listener;
	}

	/** The pager's own scroller: a tab tap sets its duration for the jump. */
	public void setScrollListener(ViewPagerScroller scroller) {
		this.scroller = scroller;
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds every tab. A null adapter leaves the strip empty. The indicator and colours restart
	 * at the pager's current page with no offset.
	 */
	private void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title.toString());
		}
		currentPosition = selectedPosition = pager.getCurrentItem();
		currentPositionOffset = 0;
		updateTabStyles();
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(textAllCaps ? title.toUpperCase() : title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		if (tabBackground != 0) {
			tab.setBackgroundResource(tabBackground);
		}
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A jump over more than one page, for example from page 0 to page 3, gets zero
				// duration so the pager lands at once; a neighbouring page slides over
				// SCROLL_MILLIS.
				if (scroller != null) {
					scroller.setDuration(Math.abs(position - pager.getCurrentItem()) > 1 ? 0 : SCROLL_MILLIS);
				}
				if (tabClickListener != null) {
					tabClickListener.onTabClick(v, position);
				}
				pager.setCurrentItem(position);
				// Puts back the normal duration for swipes and later taps.
				if (scroller != null) {
					scroller.setDuration(SCROLL_MILLIS);
				}
			}
		});
		// With shouldExpand each tab gets an equal share of the width (width 0, weight 1);
		// otherwise a tab is as wide as its text plus tabPadding.
		LinearLayout.LayoutParams lp = shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		tabsContainer.addView(tab, lp);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(i == selectedPosition ? selectedTabTextColor : textColor);
		}
	}

	/**
	 * Scrolls so the tab, moved right by offset pixels, sits scrollOffset from the left edge,
	 * while the first tab with no offset goes to x 0. For example, a tab at left 300 with offset
	 * 40 and scrollOffset 78 gives scrollTo(262).
	 */
	private void scrollToChild(int position, int offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab == null) {
			return;
		}
		int x = tab.getLeft() + offset;
		if (position > 0 || offset > 0) {
			x -= scrollOffset;
		}
		scrollTo(x, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		// The layout editor has no pager, and with no tabs there is no tab to put the indicator
		// under.
		if (isInEditMode() || count == 0) {
			return;
		}
		int height = getHeight();
		View current = tabsContainer.getChildAt(currentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		// Blends toward the next tab by the scroll fraction. With offset 0.25 and tab edges 0..100
		// and 100..260, the indicator spans 25..140.
		if (currentPositionOffset > 0f && currentPosition < count - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
		// Painted after the indicator, so the underline covers the indicator's bottom
		// underlineHeight pixels across the whole row.
		paint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		paint.setColor(dividerColor);
		// One divider at each tab's right edge except the last, inset by dividerPadding at top and
		// bottom.
		for (int i = 0; i < count - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, paint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The page at the left of the view: swiping back from page 2 to page 1 reports 1, with
			// the offset falling toward 0.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// Moves the strip by the same fraction of the tab's width, so it keeps pace with
				// the pager.
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			// Only the text colours follow selection, while the indicator keeps following the
			// scroll position.
			selectedPosition = position;
			updateTabStyles();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Once the pager settles, the strip snaps onto the current page's tab with no offset,
			// which drops any leftover fractional scroll.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}
	}

	/**
	 * Hears a tab tap before the pager moves to the tapped page.
	 */
	public interface TabClickListener {
		void onTabClick(View v, int position);
	}
}
