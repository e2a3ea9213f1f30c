/*
 * Feeds a list view the hits of a radio-name search. The adapter keeps the caller's list itself
 * rather than a copy, so a caller that changes that list must call notifyDataSetChanged for the
 * rows to follow.
 */
package com.zaltatro.fm.registdj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.fm.entry.ChannelsEntity;

import java.util.List;

/** The radio-name search hits under the DJ form's radio field: one channel name a row. */
public class ChannelAdapter extends BaseAdapter {

	private final Context context;
	private final List<ChannelsEntity> channels;

	public ChannelAdapter(Context context, List<ChannelsEntity> channels) {
		this.context = context;
		this.channels = channels;
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The platform's simple_list_item_1 row has a TextView as its root, which is why the
			// recycled or new view is cast straight to TextView below.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(channels.get(position).channel_name);
		return convertView;
	}
}
