package com.zaltatro.fm.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.zaltatro.fm.R;

/**
 * ListView with a pull-down header and a pull-up footer. It registers itself as its own scroll
 * listener and forwards each callback to the listener stored by setOnScrollListener.
 */
public class PullRefreshListViewTwo extends ListView implements
				AbsListView.OnScrollListener {
		private String TAG = "XListView";

		/**
		 * -1 means there is no gesture baseline yet. onTouchEvent sets it from the first event it
		 * sees, and ACTION_UP or ACTION_CANCEL clears it again.
		 */
		private float mLastRawY = -1;
		private float mLastY;
		private float mLastX;
		private float mTotalDeltaY;
		private float mTotalDeltaX;
		private Scroller mScroller; // used for scroll back
		private OnScrollListener mScrollListener; // user's scroll listener

		// the interface to trigger refresh and load more.
		protected PullRefreshListener mRefreshListener;

		// -- header view
		protected PullRefreshListViewHeader mHeader;
		// header view content, use it to calculate the Header's height. And
		// hide it when disable pull refresh.
		protected RelativeLayout mHeaderContent;
		private TextView mHeaderTime;
		private int mHeaderViewHeight; // header view's height
		private boolean mEnablePullRefresh = true;
		private boolean mPullRefreshing = false; // is refreashing.

		// -- footer view
		protected PullRefreshListViewFooter mFooter;
		private boolean mEnablePullLoad = true;
		private boolean mPullLoading;
		private boolean isAddedFooter = false;

		// total list items, used to detect is at the bottom of listview.
		private int mTotalItemCount;
		private boolean autoLoad = false;

		/**
		 * 0 means the Scroller animates the header's visible height, 1 means it animates the
		 * footer's bottom margin. computeScroll reads this to decide which one to update.
		 */
		private int mScrollMode;
		/**
		 * Footer bottom margin in pixels. Releasing beyond this margin starts load more, and
		 * dragging beyond it switches the footer to ready.
		 */
		private static final int offsetMin = 50;
		protected int mTouchSlop;
		private Context context;

		public PullRefreshListViewTwo(Context context) {
				super(context);
				this.context = context;
				initWithContext(context);
		}

		public PullRefreshListViewTwo(Context context, AttributeSet attrs) {
				super(context, attrs);
				this.context = context;
				initWithContext(context);
		}

		public PullRefreshListViewTwo(Context context, AttributeSet attrs,
						int defStyle) {
				super(context, attrs, defStyle);
				this.context = context;
				initWithContext(context);
		}

		/**
		 * @description:列表初始化
		 * @param context
		 */
		private void initWithContext(Context context) {
				mScroller = new Scroller(context, new DecelerateInterpolator());
				// XListView need the scroll event, and it will dispatch the
				// event to
				// user's listener (as a proxy).
				super.setOnScrollListener(this);
				mTouchSlop = ViewConfiguration.get(getContext())
								.getScaledTouchSlop();
				// init header view
				mHeader = new PullRefreshListViewHeader(context);
				mHeader.setClickable(true);
				mHeaderContent = (RelativeLayout) mHeader
								.findViewById(R.id.xlistview_header_content);
				mHeaderTime = (TextView) mHeader
								.findViewById(R.id.xlistview_header_time);
				addHeaderView(mHeader, null, false);
		
				// init footer view
				mFooter = new PullRefreshListViewFooter(context);

				// init header height
				mHeader.getViewTreeObserver().addOnGlobalLayoutListener(
								new ViewTreeObserver.OnGlobalLayoutListener() {
										@Override
										public void onGlobalLayout() {
												mHeaderViewHeight = mHeaderContent.getHeight();
												getViewTreeObserver()
																.removeGlobalOnLayoutListener(this);
												Log.v(TAG, "HeaderViewHeight["+mHeaderViewHeight+"]");
										}
								});
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
				// The footer is added only once, however often setAdapter is called, and always
				// before super.setAdapter.
				if (!isAddedFooter) {
						isAddedFooter = true;
						addFooterView(mFooter);
				}
				mFooter.setClickable(true);
				mHeader.setClickable(true);
				
				mFooter.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								startLoadMore();
						}
				});
				super.setAdapter(adapter);
		}

		/**
		 * @description:设定是否支持下拉刷新
		 * @param enable
		 */
		public void setPullRefreshEnable(boolean enable) {
				mEnablePullRefresh = enable;
				headerEnabled = enable;
				if (!mEnablePullRefresh) {
						mHeaderContent.setVisibility(View.GONE);
				} else {
						mHeaderContent.setVisibility(View.VISIBLE);
				}
		}

		/**
		 * @description:设定是否支持加载更多
		 * @param enable
		 */
		public void setPullLoadEnable(boolean enable) {
				mEnablePullLoad = enable;
				if (!mEnablePullLoad) {
						mFooter.hide();
						mFooter.setOnClickListener(null);
				} else {
						mPullLoading = false;
						mFooter.show();
						mFooter.setState(0); // normal
						// both "pull up" and "click" will invoke load more.
						mFooter.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
										startLoadMore();
								}
						});
				}
		}

		public void stopRefresh() {
				if (mPullRefreshing == true) {
						mPullRefreshing = false;
						resetHeaderHeight();
				}
		}

		/**
		 * @description:停止加载更多
		 */
		public void stopLoadMore() {
				if (mPullLoading == true) {
						mPullLoading = false;
						mFooter.setState(0); // normal
				}
		}

		private void notifyScroll() {
			if(mScrollListener instanceof ViewScrollListener){
				((ViewScrollListener)mScrollListener).onScrollNotify(this);
			}
		}

		/**
		 * Adds delta to the visible height. The header becomes ready above its full height, the
		 * same height that release requires to refresh. setSelection(0) keeps the header row at
		 * the top while it grows.
		 */
		private void updateHeaderHeight(float delta) {
				int h = mHeader.getVisibleHeight();
				mHeader.setVisibleHeight((int) delta + h);
				if (mEnablePullRefresh && !mPullRefreshing) { // 未处于刷新状态，更新箭头
						if (mHeader.getVisibleHeight() > mHeaderViewHeight) {
								mHeader.setState(1); // ready
						} else {
								mHeader.setState(0); // normal
						}
				}
				setSelection(0); // scroll to top each time
		}

		// reset header view's height.
		private void resetHeaderHeight() {
				int height = mHeader.getVisibleHeight();
System.out.println("mPullRefreshing="+mPullRefreshing+",heightt="+height + ",mHeaderViewHeight="+mHeaderViewHeight);
				if (height == 0) { // not visible.
						mHeader.setState(0); // normal
						return;
				}
				if (mPullRefreshing == true && height <= mHeaderViewHeight) {
						return;
				}
				int finalHeight = 0; // default: scroll back to dismiss header.
				// is refreshing, just scroll back to show all the header.
				if (mPullRefreshing == true && height > mHeaderViewHeight) {
						finalHeight = mHeaderViewHeight;
				}
				if(!mPullRefreshing){
					mHeader.setState(0); // normal
				}
				mScrollMode = 0;

				mScroller.startScroll(0, height, 0, finalHeight - height, 400);
				postInvalidate();
		}

		/**
		 * Adds delta to the footer's bottom margin and marks the footer ready once the margin
		 * exceeds offsetMin.
		 */
		private void updateFooterHeight(float delta) {
				int height = mFooter.getBottomMargin();
				height += (int) delta;
				if (mEnablePullLoad && !mPullLoading) {
						if (height > offsetMin) {
								mFooter.setState(1); // ready
						} else {
								mFooter.setState(0); // normal
						}
				}
				mFooter.setBottomMargin(height);
		}

		/**
		 * Animates only when a margin is showing.
		 */
		private void resetFooterHeight() {
				int bottomMargin = mFooter.getBottomMargin();
				if (bottomMargin > 0) {
						mScrollMode = 1;
						mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
						invalidate();
				}
		}

		/**
		 * mPullLoading blocks repeat calls until stopLoadMore. When the footer reports no more
		 * data, onLoadMore is skipped but the loading state is still set.
		 */
		private synchronized void startLoadMore() {
				if (!mPullLoading) {
						mPullLoading = true;
						mFooter.setState(2); // loading
						if (mRefreshListener != null) {
								if (!mFooter.isNoMore()) {
										mRefreshListener.onLoadMore();
								}
						}
				}
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouchEvent(MotionEvent event) {
				boolean handle = false;
				try{
					// The first event seen may not be ACTION_DOWN, so the baseline is also set
					// here.
					if (mLastRawY == -1) {
		    			mLastRawY = event.getRawY();
		    		}
		    		switch (event.getAction()) {
		    			case MotionEvent.ACTION_DOWN:
		    				mLastRawY = event.getRawY();
		    				
		    				mDonwY = event.getY();
		    				
		    				if(mRefreshListener != null && !pullDisabled){
		    					mRefreshListener.onPullStart();
		    				}
		    				break;
		    			case MotionEvent.ACTION_MOVE:
		    				float moveY = event.getY();
		    				// Slop is measured from the down point. mLastRawY is not moved inside
		    				// the slop, so the first delta after the slop is crossed covers the
		    				// whole distance from the down point.
		    				int deltaMoveY = (int) Math.abs(moveY - mDonwY);
		    				if(deltaMoveY > mTouchSlop){
		    					final float deltaY = event.getRawY() - mLastRawY;
			    				mLastRawY = event.getRawY();
			    				updateScrollOffset(deltaY);
		    				}
		    				break;
		    			case MotionEvent.ACTION_UP:
		    				mLastRawY = -1;
		    				if (getFirstVisiblePosition() == 0) {
		    					// invoke refresh
		    					if (mEnablePullRefresh && mHeader.getVisibleHeight() > mHeaderViewHeight) {
		    						if(pullDisabled){
		    							break;
		    						}
		    						mHeader.setState(2); // refreshing
		    						// onRefresh fires only on the transition into refreshing, not
		    						// on every release while a refresh is already running.
		    						if (mRefreshListener != null && !mPullRefreshing) {
		    							mRefreshListener.onRefresh();
		    						}
		    						mPullRefreshing = true;
		    					}
		    					resetHeaderHeight(); // 对在滚动阈值内的状况进行还原
		    				}
		    				if (hasFooterScroll && getLastVisiblePosition() == mTotalItemCount - 1) {
		    					if (mEnablePullLoad && mFooter.getBottomMargin() > offsetMin) {
		    						startLoadMore();
		    					}
		    					resetFooterHeight();
		    				}
		    				break;
		    			case MotionEvent.ACTION_CANCEL:
		    				mLastRawY = -1;
		    				if (mHeader.getVisibleHeight() > 0) {
		    					resetHeaderHeight();
		    				} else {
		    					resetFooterHeight();
		    				}
		    				break;
		    			default:
		    				break;
		    		}
		    		// The list's own scrolling still runs after the header and footer handling.
		    		// Any exception is swallowed and the method returns false.
		    		handle = super.onTouchEvent(event);
				}catch (Exception e) {
					e.printStackTrace();
				}
	    		return handle;
		}
		
		/**
		 * Sets the margin to exactly 50, which equals offsetMin, so resetFooterHeight animates it
		 * back to 0.
		 */
		public void autoLoadMore() {
				if (hasFooterScroll && !mPullLoading) {
						mFooter.setBottomMargin(50);
						startLoadMore();
						resetFooterHeight();
				}
		}

		/** Off: the header cannot be pulled out (refreshing stays as setPullRefreshEnable left it). */
		public void setHeaderEnabled(boolean enabled) {
				headerEnabled = enabled;
		}

		/** The footer then says there is no more, and load-more no longer calls the listener. */
		public void setNoMoreData(boolean noMore) {
				mFooter.setNoMore(noMore);
		}

		public void setFooterShown(boolean shown) {
				if (shown) {
						mFooter.setContentShown(true);
				} else {
						mFooter.setContentShown(false);
				}
		}

		private float mDonwY = 0;
		/**
		 * @description:updateScrollOffset
		 * @param delta
		 */
		private void updateScrollOffset(float delta){
			if (getFirstVisiblePosition() == 0 && (mHeader.getVisibleHeight() > 0 || delta > 0)) {
				if(pullDisabled){
					return;
				}
				if(!headerEnabled){
					return;
				}
				updateHeaderHeight(delta / 1.8f);
				notifyScroll();
			} else if (hasFooterScroll
					&& getLastVisiblePosition() == mTotalItemCount - 1
					&& (mFooter.getBottomMargin() > 0 || delta < 0)) {
				updateFooterHeight(-delta / 1.8f);
			}
		}

		/**
		 * Feeds the Scroller's current Y into the header or footer according to mScrollMode, and
		 * keeps invalidating until the animation ends.
		 */
		@Override
		public void computeScroll() {
				if (mScroller.computeScrollOffset()) {
						if (mScrollMode == 0) {
								mHeader.setVisibleHeight(mScroller.getCurrY());
						} else {
								mFooter.setBottomMargin(mScroller.getCurrY());
						}
						postInvalidate();
						notifyScroll();
				}
				super.computeScroll();
		}

		@Override
		public void setOnScrollListener(OnScrollListener l) {
				mScrollListener = l;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs only when autoLoad is true. Any exception from getPositionForView is
				// treated as the footer not being visible.
				if (autoLoad && !mPullLoading && hasFooterScroll) {
						boolean footerVisible = false;

						try {
								if (view.getPositionForView(mFooter) == view.getLastVisiblePosition()) {
										footerVisible = true;
								}
						} catch (Exception e) {

						}
						if (footerVisible) {
								autoLoadMore();
						}
				}

				if (mScrollListener != null) {
						mScrollListener.onScrollStateChanged(view, scrollState);
				}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				// The count includes the header and footer rows, so a last visible position of
				// total-1 means the footer row is on screen.
				mTotalItemCount = totalItemCount;
				if (mScrollListener != null) {
						mScrollListener.onScroll(view, firstVisibleItem,
										visibleItemCount, totalItemCount);
				}
		}

		/**
		 * @description: 设置监听接口
		 * @param l
		 */
		public void setRefreshListener(PullRefreshListener l) {
				mRefreshListener = l;
		}

		// you can listen ListView.OnScrollListener or this one. it will invoke
		// onScrollNotify when header/footer scroll.
		public interface ViewScrollListener extends OnScrollListener {
				/**
				 * @description: 滑动过程通知
				 * @param listview
				 */
				public void onScrollNotify(View listview);
		}

		/**
		 * @Description: 刷新监听接口
		 */
		public interface PullRefreshListener {
				/**
				 * @description: 开始下拉刷新
				 */
				public void onRefresh();

				/**
				 * @description: 开始加载更多
				 */
				public void onLoadMore();
				
				/**
				 * @description: 开始下来弹动
				 */
				public void onPullStart();
		}

		/**
		 * headerEnabled follows setPullRefreshEnable. pullDisabled blocks both header pulling and
		 * onPullStart. hasFooterScroll gates all footer dragging and loading.
		 */
		public boolean headerEnabled = true;
		protected boolean pullDisabled = false;
		private boolean hasFooterScroll = true;

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The totals are accumulated per gesture, so each ACTION_DOWN starts them again
				// from zero.
				mTotalDeltaY = 0;
				mTotalDeltaX = 0;
				mLastX = ev.getX();
				mLastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float x = ev.getX();
				float y = ev.getY();

				// The totals are sums of absolute steps, so back-and-forth motion still adds to
				// them.
				mTotalDeltaX += Math.abs(x - mLastX);
				mTotalDeltaY += Math.abs(y - mLastY);

				mLastX = x;
				mLastY = y;

				// mostly horizontal gesture: leave it to the children
				if (mTotalDeltaX > mTotalDeltaY) {
					return false;
				}

				break;
			default:
				break;
			}
			return super.onInterceptTouchEvent(ev);
		}

}
