/*
 * Shows a centered row of dots, one per page of a ViewPager's adapter, with only the current
 * page's dot enabled so its selector background can mark it. setViewPager reads the page count
 * once, builds the dots and installs a page change listener that moves the enabled state as pages
 * are selected. setPointMargin rebuilds the row with a new gap.
 */
package com.zaltatro.fm.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.fm.R;

public class ViewPagerPointer extends LinearLayout {

		private Context context;
		private ViewPager viewPager;
		private PageChangeCallback pageCallback;
		/**
		 * Gap in pixels placed to the right of every dot except the last.
		 */
		private int pointMargin = 7;
		private int pageCount;

		public ViewPagerPointer(Context context) {
				super(context);
				init(context);
		}

		/**
		 * 默认构造函数
		 * 
		 * @param context
		 * @param attrs
		 */
		public ViewPagerPointer(Context context, AttributeSet attrs) {
				super(context, attrs);
				init(context);
		}

		private void init(Context context) {
				this.context = context;
				setGravity(Gravity.CENTER);
		}

		/**
		 * @param pager
		 */
		public void setViewPager(ViewPager pager) {
				// A null pager is ignored. A non-null pager must already have an adapter, because
				// its count is read directly here and is not read again later.
				if (null != pager) {
						viewPager = pager;
						pageCount = viewPager.getAdapter().getCount();
						buildPoints();
						// setOnPageChangeListener replaces whatever single listener the pager held
						// before.
						viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

								@Override
								public void onPageSelected(int position) {
										if (pageCallback != null) {
												pageCallback.onPageSelected(position);
										}
										// Assumes the children are exactly the dots built for
										// pageCount, in page order.
										for (int index = 0; index < pageCount; index++) {
												getChildAt(index).setEnabled(index == position);
										}
								}

								@Override
								public void onPageScrolled(int arg0, float arg1, int arg2) {
										if (pageCallback != null) {
												pageCallback.onPageScrolled(arg0, arg1, arg2);
										}

								}

								@Override
								public void onPageScrollStateChanged(int arg0) {
										if (pageCallback != null) {
												pageCallback.onPageScrollStateChanged(arg0);
										}
								}
						});

				}
		}

		// one point per page, the current page's point enabled
		private void buildPoints() {
				// Does nothing before a pager is set or when it has no pages; a margin set earlier
				// through setPointMargin is then applied at the next build.
				if (pageCount > 0 && null != viewPager) {
						removeAllViews();
						int index = viewPager.getCurrentItem();
						for (int i = 0; i < pageCount; i++) {
								// Example: with 3 pages and page 1 current, dots 0 and 1 get a
								// right margin and only dot 1 is enabled.
								addView(createPoint(i < pageCount - 1, i == index));
						}
				}
		}

		/**
		 * The first flag only decides whether the right margin is added; the second sets the
		 * enabled state that point_selector draws.
		 */
		private ImageView createPoint(boolean enabled, boolean pStatus) {
				ImageView point = new ImageView(context);
				int with = (int) (context.getResources()
								.getDimension(R.dimen.banner_point_size));
				LayoutParams param = new LayoutParams(with, with);
				if (enabled) {
						param.rightMargin = pointMargin;
				}
				point.setLayoutParams(param);
				point.setBackgroundResource(R.drawable.point_selector);
				point.setEnabled(pStatus);
				return point;
		}

		/**
		 * @param pointMargin  
		 */
		public void setPointMargin(int pointMargin) {
				this.pointMargin = pointMargin;
				// Rebuilds immediately so existing dots pick up the new gap.
				buildPoints();
		}

		public interface PageChangeCallback {
				public void onPageSelected(int position);

				public void onPageScrolled(int position, float arg1, int arg2);

				public void onPageScrollStateChanged(int position);
		}
		
		
}
