/*
 * Grid adapter that shows each Category name in a square cell. The cell side is chosen so that
 * four cells and five 10dp gaps fill the screen width. It keeps the caller's list by reference
 * rather than copying it.
 */
package com.zaltatro.fm.radio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.db.entity.Category;
import com.zaltatro.fm.util.StorageUtils;

import java.util.ArrayList;

import com.zaltatro.fm.util.AppUtils;
public class AreaAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Category> categories;
	
	private int spacing;// 行列间距
	private int screenWidth;//屏幕宽
	private int itemSize;//每项边长

	@Override
	public Object getItem(int position) {
		return getCategory(position);
	}
	
	
	public AreaAdapter(Context context,ArrayList<Category> categories) {
		this.context=context;
		this.categories=categories;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	public Category getCategory(int position){
		return categories.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Spacing and cell size are recomputed on every getView call, so they follow the current
		// screen width.
		spacing = AppUtils.dpToPx(context, 10);
		screenWidth = StorageUtils.getScreenSize(context)[0];
		// Example: a 1080 px wide screen at density 3 gives 30 px spacing, so (1080 - 150) / 4 =
		// 232 px per cell.
		itemSize = (screenWidth - spacing * 5) / 4;

		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.area_item, null);
		}
		TextView areaName = (TextView) convertView.findViewById(R.id.area);
		
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) areaName.getLayoutParams();
		// A size of 0 (screen narrower than five gaps plus four pixels) keeps the layout's own
		// width and height.
		if(itemSize!=0){
			layoutParams.width = itemSize;
			layoutParams.height = itemSize;
			areaName.setLayoutParams(layoutParams);
		}
	
		areaName.setText(categories.get(position).getCategoryName());
		return convertView;
	}
}
