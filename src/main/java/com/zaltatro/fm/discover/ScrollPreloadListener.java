/*
 * Builds on the image loader's PauseOnScrollListener, which pauses loading during scrolls or
 * flings as its two flags say. When the list comes to rest, it passes the first and last visible
 * list positions, header rows included, to the ProgramListAdapter's preloadRange.
 */
package com.zaltatro.fm.discover;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * 滚动暂停加载列表项图片
 */
public class ScrollPreloadListener extends PauseOnScrollListener {

	/**
	 * May be null, in which case only the pause and resume behaviour applies.
	 */
	private ProgramListAdapter imagePreloader;

	public ScrollPreloadListener(ImageLoader imageLoader,
			ProgramListAdapter imagePreloader, boolean pauseOnScroll,
			boolean pauseOnFling) {
		super(imageLoader, pauseOnScroll, pauseOnFling);
		this.imagePreloader = imagePreloader;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Calls super first so the image loader is resumed on idle before the preload request is
		// made.
		super.onScrollStateChanged(view, scrollState);
		// 当滚动停止时把当前可见范围交给适配器
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// These are list positions, so header views such as the banner are counted.
			int firstVisibleIndex = view.getFirstVisiblePosition();
			int lastVisibleIndex = view.getLastVisiblePosition();

			if (imagePreloader != null) {
				imagePreloader.preloadRange(firstVisibleIndex, lastVisibleIndex);
			}
		}
	}
}
