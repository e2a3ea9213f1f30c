/*
 * Scroller whose duration can be pinned: once setScrollDuration sets a nonzero value, both
 * startScroll forms use it instead of the caller's duration or the default.
 */
package com.zaltatro.fm.discover;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {

    // 滚动时长（毫秒），为0时使用默认时长
    private int scrollDuration = 0;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);

    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // E.g. with 800 set, a request for 250 ms runs for 800 ms; setting 0 restores the
        // requested duration.
        if(scrollDuration == 0) {
            super.startScroll(startX, startY, dx, dy, duration);
        } else {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        if(scrollDuration == 0) {
            super.startScroll(startX, startY, dx, dy);
        } else {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }
    }

    /**
     * 设置滚动时长
     */
    public void setScrollDuration(int duration) {
        scrollDuration = duration;
    }
}
