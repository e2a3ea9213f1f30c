package com.zaltatro.fm.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.fm.R;

/**
 * Pull-down header of PullRefreshListViewTwo. Its visible height is the height of the inflated
 * container, which the list grows while the user pulls and animates back on release.
 * States: 0 normal, 1 ready (release to refresh), 2 refreshing.
 */
public class PullRefreshListViewHeader extends LinearLayout {
	private View container;
	private TextView hintView;
	private ProgressBar progressBar;
	private int state = 0;

	public PullRefreshListViewHeader(Context context) {
		super(context);
		container = LayoutInflater.from(context).inflate(R.layout.pull_refresh_listview_header, null);
		addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		setGravity(Gravity.BOTTOM);
		hintView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
	}

	public void setState(int state) {
		if (state == this.state) {
			return;
		}
		progressBar.setVisibility(state == 2 ? View.VISIBLE : View.INVISIBLE);
		if (state == 1) {
			hintView.setText(R.string.xlistview_header_hint_ready);
		} else if (state == 2) {
			hintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			hintView.setText(R.string.xlistview_header_hint_normal);
		}
		this.state = state;
	}

	public void setVisibleHeight(int height) {
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.height = Math.max(height, 0);
		container.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		return container.getLayoutParams().height;
	}
}
