/*
 * An ExpandableListView with a pull-down header that asks for a refresh and a pull-up footer that
 * asks for more items. onTouchEvent turns finger moves into damped growth of the header's visible
 * height or the footer's bottom margin; on release the size is compared with a threshold, the
 * state is set and RefreshListener is called, then resetHeader or resetFooter starts the Scroller
 * and computeScroll applies its values frame by frame. The list is its own scroll listener,
 * tracking totalItemCount and forwarding each callback to the listener given to
 * setOnScrollListener. Callers end the work with stopHeaderRefresh or stopFooterLoading.
 */
package com.zaltatro.fm.djspace.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.views.PullRefreshListViewFooter;
import com.zaltatro.fm.views.PullRefreshListViewHeader;

public class XPullRefreshListView extends ExpandableListView implements
		AbsListView.OnScrollListener {

	private float lastInterceptX;
	private float lastInterceptY;
	private float verticalMove;
	private float horizontalMove;

	private String tag = "XListView";

	public interface AttachScrollListener extends OnScrollListener {
		void onAttach(View currentYView);
	}

	public interface RefreshListener {
		void onRefresh();

		void onHeaderReady();

		void onTouchDown();
	}

	/**
	 * -1 means no gesture is being tracked; release resets it and the next event fills it.
	 */
	private float lastRawY = -1;
	protected PullRefreshListViewHeader headerView;
	// header xml 定义的header根布局，为获取headerView的高度
	protected RelativeLayout headerContent;
	protected int touchSlop;
	protected RefreshListener refreshListener;
	private boolean headerRefreshing = false;
	private boolean pullLoadEnabled = true;
	private boolean footerAdded=false;
	protected PullRefreshListViewFooter footerView;
	private boolean footerLoading;
	private boolean autoLoadEnabled = false;
	private boolean footerActive = true;
	protected boolean touchDisabled = false;
    public boolean pullRefreshEnabled = true;
	private Scroller scroller;
	private OnScrollListener scrollListener;
	/**
	 * Tells computeScroll what the Scroller drives: 0 the header's visible height, 1 the footer's
	 * bottom margin.
	 */
	private int scrollMode;
	/**
	 * Header content height after the first layout; pulling past it arms a refresh, and a running
	 * refresh holds the header open at this height.
	 */
	private int headerHeight;
	private float touchStartY = 0;
	private boolean headerVisible = true;
	private int totalItemCount;

	private Context context;

	public XPullRefreshListView(Context context) {
		super(context);
		initView(context);
	}

	public XPullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XPullRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

    private TextView headerTime;

	private void initView(Context context) {
		this.context = context;
		scroller = new Scroller(context, new DecelerateInterpolator());
		// The list listens to itself through super, because the overridden setOnScrollListener
		// only stores the outside listener for forwarding.
		super.setOnScrollListener(this);

		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		headerView = new PullRefreshListViewHeader(context);
		headerView.setClickable(true);
		headerContent = (RelativeLayout) headerView  
                .findViewById(R.id.xlistview_header_content);
        headerTime = (TextView) headerView
                .findViewById(R.id.xlistview_header_time);
		addHeaderView(headerView,null,false);

		footerView = new PullRefreshListViewFooter(context);
		footerView.setOrientation(LinearLayout.VERTICAL);

		// The listener removes itself after the first layout, so headerHeight is measured once.
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						headerHeight = headerContent.getHeight();

						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

                        Log.v(tag, "HeaderViewHeight[" + headerHeight + "]");
					}
				});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	// /////////////////////////////////////////
	// 以下方法可在外部调用
	// /////////////////////////////////////////

	public void addFooter(final View table) {
		// footerAdded keeps footerView from being added twice when addFooter is called again.
		if (!footerAdded) {
			footerAdded=true;
			addFooterView(footerView);
		}
		if (table != null) {
			addFooterView(table);
		}
		footerView.setClickable(true);
		headerView.setClickable(true);
		footerView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		
		// A spacer as tall as the play bar is added only when the list holds at most one footer at
		// this point, e.g. on a first call with a null table; the local footerView in this block
		// is that spacer, not the field.
		if(getFooterViewsCount() <= 1){
			//加播放条高度的footer;
			View footerView = LayoutInflater.from(context).inflate(R.layout.play_bar_height_view, null);
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.height_common_play_bar));
			footerView.setLayoutParams(p);
			footerView.setVisibility(View.INVISIBLE);
			addFooterView(footerView);
		}
	}

	public void setHeaderVisible(boolean headerVisible) {
		this.headerVisible = headerVisible;
		// Hiding the header also turns pull-to-refresh off, and showing it turns pulling back on.
		this.pullRefreshEnabled = headerVisible;
		if(!this.headerVisible) {
			headerContent.setVisibility(View.GONE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		this.pullLoadEnabled = pullLoadEnabled;
		if(!this.pullLoadEnabled) {
			footerView.hide();
			footerView.setOnClickListener((OnClickListener) null);
		} else {
			footerLoading = false;
			footerView.show();
			footerView.setState(0);
			footerView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void stopHeaderRefresh() {
		if (headerRefreshing) {
			headerRefreshing = false;
			resetHeader();
		}
	}

	public void stopFooterLoading() {
		if (footerLoading) {
			footerLoading = false;
			footerView.setState(0);
		}
	}

	private void notifyScroll() {
		if (scrollListener instanceof AttachScrollListener) {
			((AttachScrollListener) scrollListener).onAttach(this);
		}
	}

	/**
	 * delta is already damped. The header turns to state 1 past headerHeight, the same height that
	 * release requires to refresh. setSelection(0) keeps the list at the top while the header grows.
	 */
	private void updateHeader(float delta) {
		// The cast drops fractions: a 1 px raw move gives 0.55 after damping and adds nothing.
		headerView.setVisibleHeight((int) delta + headerView.getVisibleHeight());

		if (headerVisible && !headerRefreshing) {
			if (headerView.getVisibleHeight() > headerHeight) {
				headerView.setState(1);
			} else {
				headerView.setState(0);
			}
		}

		setSelection(0);
	}

	private void resetHeader() {
		int height = headerView.getVisibleHeight();
		System.out.println("mPullRefreshing=" + headerRefreshing
				+ ",heightt=" + height + ",mHeaderViewHeight=" + headerHeight);
		
		// Three outcomes: a closed header only resets its state; a refreshing header at or below
		// headerHeight stays put; otherwise it animates over 400 ms to headerHeight if refreshing,
		// else to 0. E.g. refreshing at 180 with headerHeight 120 scrolls by -60.
		if (height == 0) {
			headerView.setState(0);
			return;
		}

		if (headerRefreshing && height <= headerHeight) {
			return;
		}
		int finalHeight = 0;

		if (headerRefreshing && height > headerHeight) {
			finalHeight = headerHeight;
		}
		if (!headerRefreshing) {
			headerView.setState(0);
		}
		scrollMode = 0;
		scroller.startScroll(0, height, 0, finalHeight - height, 400);
		postInvalidate();
	}

	private void updateFooter(float delta) {
		int height = footerView.getBottomMargin() + (int) delta;
		if (pullLoadEnabled && !footerLoading) {
			// 50 is the same margin that release checks in onTouchEvent before starting a load.
			if (height > 50) {
				footerView.setState(1);
			} else {
				footerView.setState(0);
			}
		}
		footerView.setBottomMargin(height);
	}

	private void resetFooter() {
		int height = footerView.getBottomMargin();
		if (height > 0) {
			scrollMode = 1;
			scroller.startScroll(0, height, 0, -height, 400);
			invalidate();
		}
	}

	private synchronized void startLoadMore() {
		// footerLoading blocks a second load until stopFooterLoading or setPullLoadEnabled(true)
		// clears it; it is set even when the footer reports no more items, in which case onRefresh
		// isn't called.
		if (!footerLoading) {
			footerLoading = true;
			footerView.setState(2);
			if (refreshListener != null && !footerView.isNoMore()) {
				refreshListener.onRefresh();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    boolean result;
	    try {
    		if (lastRawY == -1) {
    			lastRawY = ev.getRawY();
    		}
    		switch (ev.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    			lastRawY = ev.getRawY();
    			touchStartY = ev.getY();
    			if (refreshListener != null && !touchDisabled) {
    				refreshListener.onTouchDown();
    			}
    			break;
    		case MotionEvent.ACTION_MOVE:
    			// Moves count only once the finger is more than touchSlop from where it went down;
    			// lastRawY isn't advanced before that, so the first delta includes the whole slop
    			// distance.
    			if (((int) Math.abs(ev.getY() - touchStartY)) > touchSlop) {
    				final float deltaY = ev.getRawY() - lastRawY;
    				lastRawY = ev.getRawY();
    				handleOverScroll(deltaY);
    			}
    			
    			break;
    		case MotionEvent.ACTION_CANCEL:
    		case MotionEvent.ACTION_UP:
    			lastRawY = -1;
    			// A header pulled past headerHeight becomes state 2 and starts refreshing; with
    			// touchDisabled the break also skips the header reset and the footer check, though
    			// super.onTouchEvent still runs.
    			if (getFirstVisiblePosition() == 0) {
    				if (headerVisible && headerView.getVisibleHeight() > headerHeight) {
    					if (touchDisabled == true) {
    						break;
    					} else {
    						headerView.setState(2);
    					}
    					if (refreshListener != null && !headerRefreshing) {
    						// onHeaderReady fires once per refresh, since headerRefreshing is set
    						// right after.
    						refreshListener.onHeaderReady();
    					}
    					headerRefreshing = true;
    				}
    				resetHeader();
    			}
    			// totalItemCount comes from the last onScroll, so this check means the last row is
    			// on screen.
    			if (footerActive && getLastVisiblePosition() == totalItemCount - 1) {
    				if (pullLoadEnabled && footerView.getBottomMargin() > 50) {
    					startLoadMore();
    				}
    				resetFooter();
    			}
    			break;
    		default:
    			break;
    		}
    		result = super.onTouchEvent(ev);
	    } catch (Exception e) {
	        e.printStackTrace();
	        result = false;
	    }
		return result;
	}

	public void triggerLoadMore() {
		if (footerActive && !footerLoading) {
			// Gives resetFooter a positive margin, so the footer animates back from 50 to 0 while
			// the load starts.
			footerView.setBottomMargin(50);
			startLoadMore();
			resetFooter();
		}
	}

	public void hideFooter() {
		if (footerActive) {
			// Nothing sets footerActive back to true, so after this, pull-up loading,
			// triggerLoadMore and auto-load stay off.
			footerActive = false;
			footerView.setState(0);
			footerView.hide();
			this.removeFooterView(footerView);
		}
	}
	
	public void setFooterVisible(boolean visible) {
		if(visible){
		footerView.setContentShown(true);
		}else{
		footerView.setContentShown(false);
		}
	}

	private void handleOverScroll(float deltaY) {
		// The header has priority at the top: it grows on downward moves or while already open.
		// Otherwise, at the last row, an upward move or a footer already out changes the margin,
		// with -deltaY making upward moves positive. Both are damped by 1.8, e.g. 90 px of finger
		// travel gives 50 px.
		if (getFirstVisiblePosition() == 0
				&& (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
		    if (!touchDisabled && pullRefreshEnabled) {
                updateHeader(deltaY / 1.8f);
                notifyScroll();
            }
		} else {
			if (footerActive && getLastVisiblePosition() == totalItemCount - 1
					&& (footerView.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooter(-deltaY / 1.8f);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollMode == 0) {
				headerView.setVisibleHeight(scroller.getCurrY());
			} else {
				footerView.setBottomMargin(scroller.getCurrY());
			}
			// postInvalidate asks for another frame until computeScrollOffset reports the Scroller
			// finished; notifyScroll runs on each frame.
			postInvalidate();
			notifyScroll();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		this.scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With auto-load on, loading starts when footerView's position is the last visible one; a
		// lookup failure counts as no match.
		if (autoLoadEnabled && !footerLoading && footerActive) {
			boolean enable = false;
			try {
				if (view.getPositionForView(footerView) == view
						.getLastVisiblePosition()) {
					enable = true;
				}
			} catch (Exception e) {
				enable = false;
			}

			if (enable) {
				triggerLoadMore();
			}
		}

		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 横向滑动距离大于纵向时不拦截，交给子视图处理
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			verticalMove = 0;
			horizontalMove = 0;
			lastInterceptX = ev.getX();
			lastInterceptY = ev.getY();
			
			break;
		case MotionEvent.ACTION_MOVE:
		    float x = ev.getX();
		    float y = ev.getY();
		    // Distances add up from ACTION_DOWN; once horizontal exceeds vertical the event is not
		    // intercepted, e.g. moves of (10,3) then (8,4) give 18 against 7.
		    horizontalMove += Math.abs(x - lastInterceptX);
		    verticalMove += Math.abs(y - lastInterceptY);
		    lastInterceptX = x;
		    lastInterceptY = y;
		    if (horizontalMove > verticalMove) {
		        return false;
		    }
			break;
		default:
			break;
		}
	    return super.onInterceptTouchEvent(ev);
		
		
	}
}
