/*
 * A ScrollView that passes every scroll offset change, new and old positions, to one
 * ScrollListener after the ScrollView's own handling has run.
 */
package com.zaltatro.fm.djspace.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
	private ScrollListener scrollListener = null;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle){
	    super(context,attrs,defStyle);
	}

	/**
	 * Keeps a single listener: a new one replaces the old, and null turns the reports off.
	 */
	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (scrollListener != null) {
			scrollListener.onScroll(this, l, t, oldl, oldt);
		}
	}

	/** Hears each scroll: the new offsets (l, t) and the previous ones (oldl, oldt). */
	public interface ScrollListener {
		void onScroll(ObservableScrollView view, int l, int t, int oldl, int oldt);
	}
}
