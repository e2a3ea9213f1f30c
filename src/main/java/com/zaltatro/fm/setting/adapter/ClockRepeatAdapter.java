/*
 * Builds the rows of a clock repeat list from a string array. Position 1 is drawn as a separate
 * spacer layout. Every other row is a titled item whose arrow icon shows when its entry in the
 * checked-state map is true. The map sits in a static field, and callers read the current choices
 * back through getCheckedStates.
 */
package com.zaltatro.fm.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;

import java.util.HashMap;

import com.zaltatro.fm.util.AppUtils;
public class ClockRepeatAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private String[] items;
	/**
	 * Static, so it is shared by all instances; each constructor call replaces it for every
	 * adapter.
	 */
	private static HashMap<Integer, Boolean> checkedStates;
	
	public ClockRepeatAdapter(Context context, String[] items, HashMap<Integer, Boolean> states){
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		checkedStates = states;
	}

	public static HashMap<Integer, Boolean> getCheckedStates(){
		return checkedStates;
	}


	@Override
	public boolean isEnabled(int position) {
		return true;
	}


	@Override
	public int getCount() {
		return this.items.length;
	}

	@Override
	public Object getItem(int i) {
		return this.items[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Position 1 gets a freshly inflated spacer with no tag on each call; any other position
		// goes through the holder-based item path.
		if(i == 1){
			return createRepeatView(i, view, viewGroup);
		}
		return getItemView(i, view, viewGroup);
	}

	private View createRepeatView(int i, View view, ViewGroup viewGroup){
		View v = inflater.inflate(R.layout.colock_repeat_distance_layout, null);
		return v;
	}

	public View getItemView(int pos, View convertView, ViewGroup parent) {
		RepeatItemHolder itemHolder = null;
		String content = items[pos];
		// The tag test matters because a recycled view may be the untagged spacer from position 1,
		// which lacks the item's child views; such a view is replaced by a new item layout.
		if(convertView == null || (convertView != null && convertView.getTag() == null)) {
			itemHolder = new RepeatItemHolder();
			convertView = inflater.inflate(R.layout.colock_item, null);
			itemHolder.titleView = (TextView) convertView.findViewById(R.id.colcok_item_title_text);
			itemHolder.arrowIcon = (ImageView)convertView.findViewById(R.id.colock_item_arrow_icon);
			itemHolder.divider = convertView.findViewById(R.id.colock_item_divider);
			convertView.setTag(itemHolder);
		}else {
			itemHolder = (RepeatItemHolder) convertView.getTag();
		}

		// Rows 0 and 8 get a full-width divider, and every other row insets it 15 dp from the
		// left. Both branches set the margins, so a recycled view never keeps another row's inset.
		if(pos == 0 || pos == 8){
			// 位置0和8的分割线不留左边距
			LinearLayout.LayoutParams layoutParams =
					(LinearLayout.LayoutParams) itemHolder.divider.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 0);
			itemHolder.divider.setLayoutParams(layoutParams);
		}else{
			LinearLayout.LayoutParams layoutParams =
					(LinearLayout.LayoutParams) itemHolder.divider.getLayoutParams();
			layoutParams.setMargins(AppUtils.dpToPx(context, 15), 0, 0, 0);
			itemHolder.divider.setLayoutParams(layoutParams);
		}

		itemHolder.titleView.setText(content);
		// The map must hold an entry for every item position, since a missing key yields null and
		// unboxing it throws.
		if (getCheckedStates().get(pos)) {
			itemHolder.arrowIcon.setVisibility(View.VISIBLE);
		} else {
			itemHolder.arrowIcon.setVisibility(View.GONE);
		}

		return convertView;
	}


	class RepeatItemHolder{
		TextView titleView;
		ImageView arrowIcon;
		View divider;
	}
	
}
