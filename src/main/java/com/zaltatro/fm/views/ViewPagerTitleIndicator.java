/*
 * Draws one centered title per ViewPager page in equal-width columns, with an underline bar that
 * slides under them as the pager scrolls. setViewPager loads the titles, subscribes to the pager's
 * scroll callbacks and clears the cached columns. Those callbacks then update currentPage and
 * pageOffset, which onDraw uses to place the highlight and the bar. Touches feed back the other
 * way: a horizontal drag becomes a scaled fake drag of the pager, and a tap selects the page whose
 * column it lands in. Until a pager is set, a single placeholder title fills the whole width and
 * touches are refused.
 */
package com.zaltatro.fm.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.fm.R;
import com.zaltatro.fm.util.DisplayUtil;
import com.zaltatro.framework.component.debug.VoiceLog;

public class ViewPagerTitleIndicator extends View{
		private ViewPager viewPager;
		/**
		 * -1 means no pointer is being tracked.
		 */
		private int activePointerId;
		private int pageCount;
		private float lastMotionX;
		private boolean isDragging;
		private int touchSlop;
		private ViewPager.OnPageChangeListener pageChangeListener;
		private ViewPager.OnPageChangeListener pagerListener;
		private int scrollState;
		private Paint selectPaint;
		private final Paint textPaint;
		private final Paint selectedTextPaint;
		private float titleTextSize;
		private float selectedTextSize;
		private float verticalPadding;
		private int selectedColor;
		private int textColor;
		private int viewHeight;
		private String[] titles;
		private String logTag = "indicator";
		private int currentPage;
		private float pageOffset;
		/**
		 * Pager pixels per indicator pixel, fixed when a drag begins.
		 */
		private float dragScale;
		private int paddingLeft; 
		private int paddingTop;
		private float indicatorThickness;
		private float underlineOffset;
		private float textHeight;
		private float textBaseline;
	
		/**
		 * Column rectangles, built lazily in onDraw and cleared by setViewPager so they are
		 * rebuilt for a new page count.
		 */
		private RectF[] pageRects;
		private int indicatorX;
		public ViewPagerTitleIndicator(Context context) {
				this(context,null);
		}

		public ViewPagerTitleIndicator(Context context, AttributeSet attrs) {
				this(context, attrs,R.attr.vpiTitlePageIndicatorStyle);
		}
		
		@SuppressWarnings("deprecation")
		public ViewPagerTitleIndicator(Context context, AttributeSet attrs, int defStyle) {
				super(context, attrs, defStyle);
				selectPaint = new Paint();
				textPaint = new Paint();
				selectedTextPaint = new Paint();
				titles = new String[]{"正在获取"};
				activePointerId = -1;
				
				//初始化配置参数，如文字大小，尺寸等
				TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerTitleIndicator, defStyle, 0);
				// Attributes are read by index in styleable order; the fallback sizes are raw
				// pixels.
				titleTextSize = a.getDimension(0, 30);
				selectedTextSize = a.getDimension(2, titleTextSize);
				verticalPadding = a.getDimension(3, 20);
				indicatorThickness = a.getDimension(4, 5);
				underlineOffset = a.getDimension(5, 5);
				selectedColor = a.getColor(6, Color.parseColor("#36A4F6"));
				textColor = a.getColor(1, Color.parseColor("#000000"));
				a.recycle();
				selectPaint.setAntiAlias(true);
				textPaint.setAntiAlias(true);
				selectedTextPaint.setAntiAlias(true);
				// pageCount is still 0 here, so it becomes 1 to match the single placeholder
				// title.
				pageCount = pageCount > 0 ? pageCount : 1;
				textPaint.setTextSize(titleTextSize);
				textPaint.setTextAlign(Paint.Align.CENTER);
				selectedTextPaint.setTextSize(selectedTextSize);
				selectedTextPaint.setTextAlign(Paint.Align.CENTER);
				Paint.FontMetrics topFontMetrics = textPaint.getFontMetrics();
				textHeight = topFontMetrics.bottom - topFontMetrics.ascent;
				// Text size plus padding above and below plus the underline band, e.g. 30 + 2 × 20
				// + 5 = 75.
				viewHeight = (int) (selectedTextSize + verticalPadding * 2 + underlineOffset );
				textPaint.setColor(textColor);
				selectedTextPaint.setColor(selectedColor);
				paddingLeft = 0;
				paddingTop = 0;
				indicatorX = paddingLeft;
				// Places the baseline so a text box of textHeight is vertically centered in
				// viewHeight.
				textBaseline = paddingTop+viewHeight-topFontMetrics.descent-(viewHeight-textHeight)/2;
				touchSlop = DisplayUtil.dpToPx(8);
		}

		@SuppressLint("DrawAllocation") 
		@Override
		protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				int itemWidth = getWidth()-2*paddingLeft;
				// Integer division: a width of 1080 with 3 pages gives 360-pixel columns, and any
				// remainder is left unused at the right.
				int singleItemWidth = pageCount > 0 ? itemWidth/pageCount : itemWidth;
				if(pageRects == null){
					pageRects = new RectF[pageCount];
					for (int i = 0; i < pageCount; i++) {
							pageRects[i] = new RectF(i*singleItemWidth, paddingTop, i*singleItemWidth+singleItemWidth, paddingTop+viewHeight);
							VoiceLog.debug(logTag, "areas[i]--->"+pageRects[i]);
					}
				}
				
				int offsetRight = Math.round(pageOffset); 
				for (int i = 0; i < pageCount;  i++) {
						// Rounding the offset moves the highlight to the next title once the
						// scroll passes halfway; currentPage 0 with offset 0.6 highlights title 1.
						Paint paint = (i == currentPage + offsetRight) ? selectedTextPaint : textPaint;
						canvas.drawText(titles[i], 
										paddingLeft + singleItemWidth/2 + (i *singleItemWidth), 
										textBaseline, 
										paint);
				}
				// Follows the scroll continuously: currentPage 0 with offset 0.6 and 360-pixel
				// columns puts the bar at x = 216.
				indicatorX = (int) (paddingLeft + currentPage*singleItemWidth + pageOffset*singleItemWidth);
				selectPaint.setColor(selectedColor);
				canvas.drawRect(indicatorX, viewHeight - paddingTop - underlineOffset, 
								indicatorX+singleItemWidth, viewHeight - paddingTop, 
								selectPaint);
				
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Takes the full offered width. The height is used as given only in EXACTLY mode;
				// otherwise it is the computed viewHeight.
				setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 
								(int)(MeasureSpec.getMode(heightMeasureSpec)==MeasureSpec.EXACTLY?
												(float)MeasureSpec.getSize(heightMeasureSpec):paddingTop+viewHeight));
		}

		@SuppressLint("Recycle") @Override
		public boolean onTouchEvent(MotionEvent ev) {
				// Only gestures that View itself did not consume are handled, and true is returned
				// either way so that later events of the gesture keep arriving.
				boolean result = super.onTouchEvent(ev);
				if (!result) {
						 if (viewPager == null || viewPager.getAdapter().getCount() == 0) {
					            return false;
					        }
						 switch (ev.getAction() & MotionEvent.ACTION_MASK) {
					        case MotionEvent.ACTION_DOWN: {
					        		activePointerId = MotionEventCompat.getPointerId(ev, 0);
					        		lastMotionX = ev.getX();
					        	break;
					        }
					        case MotionEvent.ACTION_MOVE: {
					        		int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
					        		float x = MotionEventCompat.getX(ev, activePointerIndex);
					        		float deltaX = x - lastMotionX;
					        		if (!isDragging) {
					        				if(Math.abs(deltaX) > touchSlop){
					        					isDragging = true;
					        					// Maps the indicator's width onto all pages: a
					        					// 1080-pixel pager with 3 pages under a 1080-pixel
					        					// indicator gives 3, so a 10-pixel finger move drags
					        					// the pager 30 pixels.
					        					dragScale = (float) viewPager.getWidth() * pageCount / getWidth();
					        				}
					        		}
					        		if (isDragging) {
					        				lastMotionX = x;
					        				if (viewPager.isFakeDragging() || viewPager.beginFakeDrag()) {
					        						// The sign is inverted so the bar travels in the
					        						// same direction as the finger, showing later pages
					        						// when the finger moves right.
					        						viewPager.fakeDragBy(-deltaX * dragScale);
					        				}
					        		}
					        		break;
					        }
					        case MotionEvent.ACTION_UP: 
					        case MotionEvent.ACTION_CANCEL:
					        		// Without a drag, up or cancel counts as a tap on the column
					        		// under the pointer; a point outside every column changes
					        		// nothing.
					        		if(!isDragging){
					        				// a tap selects the page whose title was hit
					        				if (pageRects!=null) {
					        					float downX = ev.getX();
					        					int index = 0;
												for (RectF rectF : pageRects) {
													if(downX >= rectF.left && downX < rectF.right){
														viewPager.setCurrentItem(index);
														break;
													}
													index++;
												}
											}
					        		}else{
					        				isDragging = false;
					        				activePointerId = -1;
					        				if (viewPager.isFakeDragging()) {
					        						viewPager.endFakeDrag();
					        				}
					        		}
					        	break;
					        case MotionEvent.ACTION_POINTER_DOWN: {
					        		int index = MotionEventCompat.getActionIndex(ev);
					        		// The new pointer takes over, and its own x becomes the
					        		// baseline so the next move does not jump.
					        		lastMotionX = MotionEventCompat.getX(ev, index);
					        		activePointerId = MotionEventCompat.getPointerId(ev, index);
					        		break;
					        }
					        case MotionEvent.ACTION_POINTER_UP: {
				        		int index = MotionEventCompat.getActionIndex(ev);
				        		int activePointerId = MotionEventCompat.getPointerId(ev, index);
				        		if (activePointerId == this.activePointerId) {
				        				// When the tracked pointer lifts, tracking switches to
				        				// whichever of the first two pointers remains.
				        				index = index == 0 ? 1 : 0;
				        				this.activePointerId = MotionEventCompat.getPointerId(ev, index);
				        		}
				        		lastMotionX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, this.activePointerId));
				        		break;
				        }
				    }
				}
				
				return true;
		}
		
		
		@Override
		public boolean performClick() {
			return super.performClick();
		}

		public void setViewPager(ViewPager viewPager) {
		        // Setting the same pager again does nothing; a new pager's listener replaces the
		        // one added to the previous pager.
		        if (this.viewPager != viewPager) {
		        		if (this.viewPager != null) {
		        				this.viewPager.removeOnPageChangeListener(pagerListener);
		        		}
		        
		        		if (viewPager.getAdapter() == null) {
		        				throw new IllegalStateException(
		        								"ViewPager does not have adapter instance.");
		        		}
		        
		        		this.viewPager = viewPager;
		        		PagerAdapter adapter = this.viewPager.getAdapter();
		        		pageCount  = adapter.getCount();
		        		titles = new String[pageCount];
		        		for (int i = 0; i < pageCount; i++) {
		        				// Each page title is cast to String, so a null title stays null in
		        				// the array.
		        				titles[i] = (String) adapter.getPageTitle(i);
		        		}
		        		this.viewPager.addOnPageChangeListener(pagerListener = new ViewPager.OnPageChangeListener() {
		        				
		        				@Override
		        				public void onPageScrollStateChanged(int state) {
	        						scrollState = state;
		        						if (pageChangeListener != null) {
		        								pageChangeListener.onPageScrollStateChanged(state);
		        						}
		        				}
		        
		        				@Override
		        				public void onPageScrolled(int position, float positionOffset,
		        								int positionOffsetPixels) {
		        						currentPage = position;
	        							pageOffset = positionOffset;
		        						Log.e(logTag, "mCurrentPage--->"+currentPage);
		        						Log.d(logTag, "mPageOffset--->"+pageOffset);
		        						invalidate();
		        						
		        						if (pageChangeListener != null) {
		        								pageChangeListener.onPageScrolled(position, positionOffset,
		        												positionOffsetPixels);
		        						}
		        				}
		        
		        				@Override
		        				public void onPageSelected(int position) {
		        						// While the pager is moving, onPageScrolled already drives
		        						// currentPage, so this callback only updates it when the
		        						// pager is idle.
		        						if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
		        								currentPage = position;
		        								invalidate();
		        						}
		        						
		        						if (pageChangeListener != null) {
		        								pageChangeListener.onPageSelected(position);
		        						}
		        				}
		        		});
		        		// Forces onDraw to rebuild the columns for the new page count.
		        		pageRects = null;
		        		invalidate();
		        }
		}
		
		public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		       // Holds one listener, which receives each forwarded pager callback after the
		       // indicator has updated its own state.
		       this.pageChangeListener = listener;
		}

}
