/*
 * Intercepts mostly horizontal drags from its children, but only while outside code has set the
 * public dragging flag. onInterceptTouchEvent records the down point and, on a move that is far
 * enough and flat enough, enters the drag state, after which events go to onTouchEvent. Every up
 * or cancel clears dragging in dispatchTouchEvent, onInterceptTouchEvent and onTouchEvent, so the
 * flag has to be set again for each gesture.
 */
package com.zaltatro.fm.views.layout;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class PlayFmHeadLayout extends RelativeLayout {

    private static final class DragState {
        static final int STATE_IDLE = 0;
        static final int STATE_DRAG_START = 1;
    }

    protected int dragState = DragState.STATE_IDLE;

    private float downX, downY;

    /**
     * Fallback only; both constructors replace it with the scaled paging touch slop.
     */
    private int touchSlop = 5;

    /**
     * Set from outside and read only in the move check.
     */
    public boolean dragging = false;
    
    public PlayFmHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(config);

    }

    public PlayFmHeadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(config);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float x = ev.getX(), y = ev.getY();

        boolean interceptForDrag = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downX = x;
                downY = y;
                dragState = DragState.STATE_IDLE;
                interceptForDrag = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = Math.abs(x - downX), dy = Math.abs(y - downY);
                // Needs dx past the slop and more than twice dy: with slop 16, dx 30 and dy 10
                // pass (15 > 10), but dx 30 and dy 20 do not.
                if (dx > touchSlop && dx * 0.5f > dy && dragging) {
                    interceptForDrag = true;
                }

                if (interceptForDrag) {
                    dragState = DragState.STATE_DRAG_START;
                    interceptForDrag = true;
                } else {
                    interceptForDrag = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                dragState = DragState.STATE_IDLE;
                interceptForDrag = false;
                dragging = false;
                break;
            }
        }

        // Once the drag state is entered it lasts until up or cancel, so later moves keep being
        // intercepted even if they turn vertical.
        return dragState != DragState.STATE_IDLE;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
        }

        // Consumes every event, so this layout keeps the gesture after intercepting, or when no
        // child takes the down.
        return true;
    }
}
