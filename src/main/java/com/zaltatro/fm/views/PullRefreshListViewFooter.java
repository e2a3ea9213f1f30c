/*
 * Shows the list's load-more hint or progress spinner. The list can stretch the footer through the
 * content view's bottom margin or fold it to zero height. The no-more flag overrides the state
 * passed to setState, and setNoMore redraws through setState(0).
 */
package com.zaltatro.fm.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.fm.R;

/**
 * Load-more footer of PullRefreshListViewTwo. The list pulls it up by its bottom margin.
 * States: 0 normal, 1 ready (release to load), 2 loading. Once there is no more data it says so
 * in every state.
 */
public class PullRefreshListViewFooter extends LinearLayout {
	private View content;
	private TextView hintView;
	private ProgressBar progressBar;
	private boolean noMore;
	private int contentHeight;

	public PullRefreshListViewFooter(Context context) {
		super(context);
		View root = LayoutInflater.from(context).inflate(R.layout.pull_refresh_listview_footer, null);
		addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		content = findViewById(R.id.xlistview_footer_content);
		hintView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_footer_progressbar);
		// The height declared in the inflated layout, kept so show() can restore it after hide()
		// set it to 0.
		contentHeight = content.getLayoutParams().height;
	}

	public void setState(int state) {
		// With noMore set, state 2 shows no spinner: setState(2) leaves the hint visible with the
		// no-more text instead.
		boolean loading = state == 2 && !noMore;
		progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		hintView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		if (noMore) {
			hintView.setText(R.string.xlistview_footer_hint_empty);
		} else if (state == 1) {
			hintView.setText(R.string.xlistview_footer_hint_ready);
		} else {
			hintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setNoMore(boolean noMore) {
		this.noMore = noMore;
		setState(0);
	}

	public boolean isNoMore() {
		return noMore;
	}

	public void setBottomMargin(int height) {
		// Negative heights are ignored, so the margin never goes below 0.
		if (height < 0) {
			return;
		}
		// The cast requires the content's parent to be a LinearLayout; otherwise it throws
		// ClassCastException.
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		lp.bottomMargin = height;
		content.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LayoutParams) content.getLayoutParams()).bottomMargin;
	}

	/** Folds the footer away while load-more is off. */
	public void hide() {
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		lp.height = 0;
		content.setLayoutParams(lp);
	}

	public void show() {
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		lp.height = contentHeight;
		content.setLayoutParams(lp);
	}

	public void setContentShown(boolean shown) {
		// Unlike hide(), this leaves the layout height untouched and toggles visibility instead.
		content.setVisibility(shown ? View.VISIBLE : View.GONE);
	}
}
