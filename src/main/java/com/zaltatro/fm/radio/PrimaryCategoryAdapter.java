/*
 * Grid adapter that draws each Category as a background image with its name. It holds the caller's
 * list by reference. FMFragment edits that list in place at slot 3 and then calls
 * notifyDataSetChanged, so the new category shows on the next draw. A new row is inflated only
 * when none is recycled.
 */
package com.zaltatro.fm.radio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.db.entity.Category;

import java.util.ArrayList;

public class PrimaryCategoryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Category> categories;

	@Override
	public Object getItem(int position) {
		return getCategory(position);
	}
	
	
	public PrimaryCategoryAdapter(Context context,ArrayList<Category> categories) {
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
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// The background and text are set on every call, so a recycled cell never shows the
		// previous category's image or name.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.category_item1, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.category1);
		TextView categoryName = (TextView) convertView.findViewById(R.id.categort_name1);
		
		// updateLocationCategory stores R.drawable.category_location_bg in the location category.
		imageView.setBackgroundResource(categories.get(position).getBackgroundResId());
		categoryName.setText(categories.get(position).getCategoryName());
		return convertView;
	}

}
