/*
 * Feeds an array of history strings to a list, one row per string, each row showing a name label
 * and a visible divider. setHistoryItems and clearHistoryItems only replace the array, so the list
 * shows the change once notifyDataSetChanged is called.
 */
package com.zaltatro.fm.radio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.util.ImageLoader2;

public class SearchHistoryAdapter extends BaseAdapter {
    
	private String[] historyItems;
	private Context context;
	private ImageLoader2 utils;
	private LayoutInflater inflater;
	
	static class SearchHistoryViewHolder {
		TextView nameView;
		View dividerView;
	}
	public SearchHistoryAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Starting with an empty array lets getCount return 0 before any history is set.
		historyItems = new String[0];
		utils = new ImageLoader2();
	}
	
	public void setHistoryItems(String[] historyItems) {
		this.historyItems = historyItems;
	}
	
	public synchronized String[] getHistoryItems() {
		return historyItems;
	}
	
	
	
	@Override
	public int getCount() {
		return historyItems.length;
	}

	@Override
	public Object getItem(int position) {
		return historyItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clearHistoryItems() {
		if (historyItems != null) {
			// Replaces rather than empties the array, so getCount drops to 0.
			historyItems = new String[0];
		}
	}
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	public View bindView(int position, View convertView, ViewGroup factory) {
		
		String source = historyItems[position]; 
		SearchHistoryViewHolder holder ;
		// A recycled row is reused only if its tag carries a holder; otherwise a fresh row is
		// inflated and given a new holder.
		if (convertView != null) {
			holder = (SearchHistoryViewHolder) convertView.getTag();
			if (holder != null) {
			} else {
				holder = new SearchHistoryViewHolder();
				convertView = inflater.inflate(R.layout.search_history_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.search_history_name);
				holder.dividerView = convertView.findViewById(R.id.item_divider);
			}
		} else {
			holder = new SearchHistoryViewHolder();
			convertView = inflater.inflate(R.layout.search_history_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.search_history_name);
			holder.dividerView = convertView.findViewById(R.id.item_divider);
		}
		holder.dividerView.setVisibility(View.VISIBLE);
		holder.nameView.setText(source);
		// Setting the tag every time attaches the holder to newly inflated rows so later binds can
		// reuse them.
		convertView.setTag(holder);
		return convertView;
	}
	
}
