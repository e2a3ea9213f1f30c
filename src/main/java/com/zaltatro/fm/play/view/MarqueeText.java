/*
 * A TextView that always reports itself as focused, so a marquee ellipsis keeps scrolling even
 * when another view holds focus.
 */
package com.zaltatro.fm.play.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeText extends TextView {

    public MarqueeText(Context context) {
        super(context);
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * TextView starts and keeps its marquee only while focused, so returning true keeps it
     * running.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    // Focus changes are ignored so the marquee keeps running
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
