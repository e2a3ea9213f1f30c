package com.zaltatro.fm.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Horizontal layout that caps the first child TextView at the width the other children leave free.
 */
public class LinearLimitTextSizeLayout extends LinearLayout {

	public LinearLimitTextSizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLimitTextSizeLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getOrientation() == HORIZONTAL) {

			// Taken from the width spec of this pass. For
			// example, 300 px with siblings of 120 px caps the text at 180 px.
			int width = MeasureSpec.getSize(widthMeasureSpec);

			int childCount = getChildCount();

			// With fewer than two children there is nothing to subtract.
			if (childCount < 2) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
			}
			int otherViewWidth = 0;
			for (int i = 1; i < childCount; i++) {
				View view = getChildAt(i);
				// Unspecified specs give each sibling its natural width.
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				otherViewWidth += view.getMeasuredWidth();
			}
			// Limit the first text child to the width the other children leave free
			View otherView = getChildAt(0);
			if (otherView instanceof TextView) {
				((TextView) otherView).setMaxWidth(width - otherViewWidth);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
