/*
 * A ViewPager that turns pages by itself every 4000 ms, bouncing between the first and last page,
 * and pauses while a finger is down. setAdapter records the page count and posts AutoScrollTask on
 * the view's message queue; each run moves one page and posts itself again. The touch handlers,
 * startAutoScroll and stopAutoScroll cancel or reschedule that same task, and every post is
 * preceded by removeCallbacks, so at most one run is pending. Page changes animate through a
 * FixedSpeedScroller set up by both constructors.
 */
package com.zaltatro.fm.djspace.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.discover.FixedSpeedScroller;

import java.lang.reflect.Field;

public class DJHeadViewPager extends ViewPager{
    /** 定时任务 */  
    private AutoScrollTask autoScrollTask;  
    public DJHeadViewPager(Context context) {
        super(context);
        initScroller();
    }
    
    public DJHeadViewPager(Context context,AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }
    /** 轮播控件的页面数量 */  
    private int pageCount;  
    
    // 轮播方向；0：向后翻页，1：向前翻页  
    private int scrollDirection;  
    
    @Override  
    public void setAdapter(PagerAdapter adapter) {  
        // pageCount is read only here, so a change in the adapter's count reaches the bounce only
        // after setAdapter is called again.
        pageCount = adapter.getCount();  
        if (autoScrollTask == null) {  
            autoScrollTask = new AutoScrollTask();  
        }  
  
        removeCallbacks(autoScrollTask);  
        postDelayed(autoScrollTask, 4000);  
  
        super.setAdapter(adapter);  
    }  
    
    public void stopAutoScroll(){
        removeCallbacks(autoScrollTask);
    }
    
    public void startAutoScroll(){
        removeCallbacks(autoScrollTask);
        postDelayed(autoScrollTask, 4000);
    }
    
  //手指按下时停止轮播，抬起后4秒再继续自动轮播。
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            removeCallbacks(autoScrollTask);
        }else{
            if(ev.getAction() == MotionEvent.ACTION_UP){
                removeCallbacks(autoScrollTask);
                postDelayed(autoScrollTask, 4000);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Once the pager has taken over a drag, later events skip onInterceptTouchEvent and arrive
        // here, so the 4000 ms restart on release is repeated in this method.
        if(ev.getAction() == MotionEvent.ACTION_UP){
            removeCallbacks(autoScrollTask);
            postDelayed(autoScrollTask, 4000);
        }
        return super.onTouchEvent(ev);
    }
    /**
     *  执行轮播任务 
     */  
    public class AutoScrollTask implements Runnable {
        @Override
        public void run() {
            int currentItem = getCurrentItem();
            // Bounce rule: at the last page the direction turns backward, at page 0 forward, and
            // in between it keeps its last value. With 3 pages the order is 0, 1, 2, 1, 0, 1.
            if (currentItem == pageCount - 1) {
                scrollDirection = 1;
            } else if (currentItem == 0) {
                scrollDirection = 0;
            }
            // (-1)^0 is +1 and (-1)^1 is -1, so the item moves one step forward or back.
            int item = (int) (currentItem + Math.pow(-1, scrollDirection));
            setCurrentItem(item);
            // 移除之前的任务
            removeCallbacks(autoScrollTask);
            // 4秒后执行下一次轮播
            postDelayed(this, 4000);
        }
    }
    /** 设置页面切换动画的时长 */
    public void initScroller(){
        Field mField;  
        FixedSpeedScroller mScroller = null;
        try{
            // Swaps ViewPager's scroller through its declared field "mScroller". If the lookup or set
            // fails, the exception is caught and the default animation stays.
            mField = ViewPager.class.getDeclaredField("mScroller");  
            
            Interpolator sInterpolator = new AccelerateInterpolator();  
            mScroller = new FixedSpeedScroller(KugouFMApplication.getAppContext(),   
                        sInterpolator);  
            mField.setAccessible(true);   
            // The page swap lasts 600 ms and, with AccelerateInterpolator, starts slowly and
            // speeds up.
            mScroller.setScrollDuration(600); 
            mField.set(this, mScroller);  
           
        }catch(Exception e){  
            e.printStackTrace();   
        }
    }
}
