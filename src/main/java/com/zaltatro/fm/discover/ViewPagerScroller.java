/*
 * A Scroller whose scrolls always last the duration set here, 500 ms unless setDuration changes
 * it, whatever duration the caller asks for.
 */
package com.zaltatro.fm.discover;

import android.content.Context;
import android.widget.Scroller;

public class ViewPagerScroller extends Scroller {
	private int duration = 500;
	
	public ViewPagerScroller(Context context) {
    	super(context);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy,
            int duration) {
        // The caller's duration is ignored, so short and long page jumps take equal time.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
