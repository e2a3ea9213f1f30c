package com.zaltatro.fm.djspace.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** An empty list under a header that holds the content: the list only pulls to refresh and loads more. */
public class LoadingAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
