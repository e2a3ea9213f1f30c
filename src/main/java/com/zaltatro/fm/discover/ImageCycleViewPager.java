/*
 * A ViewPager that claims every touch event, turns small taps into a click callback, and swaps
 * ViewPager's internal scroller by reflection. useCustomScroller installs a FixedSpeedScroller
 * into the mScroller field. The next touch calls restoreDefaultScroller, so user drags run on a
 * plain Scroller, while page changes made after useCustomScroller and before any touch use the
 * custom one. downP and curP track a gesture to decide between horizontal paging, yielding to the
 * parent for vertical movement, and a tap.
 */
package com.zaltatro.fm.discover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

@SuppressLint("ClickableViewAccessibility")
public class ImageCycleViewPager extends ViewPager {
    
    /**
     * Reflective handle for ViewPager's scroller field, used by useCustomScroller.
     * originalScrollerField ends up pointing at the same field and is used by
     * restoreDefaultScroller.
     */
    private Field scrollerField;
    
    private Field originalScrollerField;
    
    private Scroller defaultScroller;
    
    private FixedSpeedScroller scroller;
    
    /**
     * Starts true. It is false from useCustomScroller until the next touch restores the default.
     */
    private boolean useDefaultScroller = true;
    
    private OnItemClickListener listener;
    
    private Context context;

    public ImageCycleViewPager(Context context)
    {
        super(context);
        this.context = context;
    }

    public ImageCycleViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    private PointF downP = new PointF();// 手指点下时
    private PointF curP = new PointF();// 手指移动时

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0)
    {
        // Returning true intercepts every event, including those aimed at child views, so all
        // gestures reach onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {
        try
        {
            // The first touch after useCustomScroller switches back to the plain scroller before
            // handling the gesture.
            if (!useDefaultScroller)
            {
                restoreDefaultScroller();
            }
            curP.x = evt.getX();
            curP.y = evt.getY();
            if (evt.getAction() == MotionEvent.ACTION_DOWN)
            {
                downP.x = evt.getX();
                downP.y = evt.getY();
                // On press, the parent is asked not to intercept, so this pager owns the gesture
                // from the start.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (evt.getAction() == MotionEvent.ACTION_MOVE)
            {
                float dx = downP.x - curP.x;
                float dy = downP.y - curP.y;
                getParent().requestDisallowInterceptTouchEvent(true);
                // When vertical travel exceeds horizontal travel, interception is handed back to
                // the parent. For example, dx 10 and dy 40 let the parent take the vertical
                // scroll.
                if (Math.abs(dy) > Math.abs(dx))
                {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            // A release within 5 px of the press on both axes counts as a tap. For example, a move
            // of 3 and 4 fires the listener and returns without calling super.
            if (evt.getAction() == MotionEvent.ACTION_UP && Math.abs(downP.x - curP.x) < 5 && Math.abs(downP.y - curP.y) < 5)
            {
                notifyItemClick();
                return true;
            }
        }
        catch (Exception e)
        {
            // Exceptions are printed, and the event still falls through to ViewPager's own
            // handling.
            e.printStackTrace();
        }
        return super.onTouchEvent(evt);
    }

    public void notifyItemClick()
    {
        if (listener != null)
        {
            listener.onClick();
        }
    }
    
    public void setListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }

    public boolean isUseDefaultScroller()
    {
        return useDefaultScroller;
    }
    
    public void useCustomScroller()
    {
        try
        {
            useDefaultScroller = false;
            if (scrollerField == null)
            {
                // Looks up ViewPager's field named "mScroller" by reflection. If the field does not exist,
                // the exception is printed and the scroller is left unchanged.
                scrollerField = ViewPager.class.getDeclaredField("mScroller");
                if (originalScrollerField == null)
                {
                    // Stores the same Field object, so restoreDefaultScroller can reuse it without
                    // another lookup.
                    originalScrollerField = scrollerField;
                }
            }
            if (scroller == null)
            {
                scroller = new FixedSpeedScroller(context, new AccelerateInterpolator());
            }
            // Needed because the mScroller field is not public.
            scrollerField.setAccessible(true);
            // The duration is set on every call, not only when the scroller is first created.
            scroller.setScrollDuration(400);
            scrollerField.set(this, scroller);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void restoreDefaultScroller()
    {
        try
        {
            useDefaultScroller = true;
            // Looks the field up itself if useCustomScroller has never run.
            if (originalScrollerField == null)
            {
                originalScrollerField = ViewPager.class.getDeclaredField("mScroller");
                originalScrollerField.setAccessible(true);
            }
            if (defaultScroller == null)
            {
                // Creates a plain Scroller once and reuses it on later restores, in place of
                // whatever scroller the field held before.
                defaultScroller = new Scroller(context);
            }
            originalScrollerField.set(this, defaultScroller);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The click carries no page index, so the listener has to ask the pager itself for its current
     * page.
     */
    public static interface OnItemClickListener
    {
        void onClick();
    }

}
