package com.zaltatro.fm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that draws a shadow drawable over its children, from its left edge across the
 * given width. MainActivity shadows a layer this way while the layer above it is open.
 */
public class ShadowLinerLayout extends LinearLayout {
	private Drawable shadowDrawable;
	private int shadowWidth;

	public ShadowLinerLayout(Context context) {
		super(context);
	}

	public ShadowLinerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShadowDrawable(Drawable drawable) {
		shadowDrawable = drawable;
		invalidate();
	}

	/** 0 removes the shadow. */
	public void setShadowWidth(int width) {
		shadowWidth = width;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadowDrawable != null && shadowWidth > 0) {
			shadowDrawable.setBounds(0, 0, shadowWidth, getHeight());
			shadowDrawable.draw(canvas);
		}
	}
}
