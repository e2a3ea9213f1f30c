/*
 * Two-column grid adapter for categories that sets each cell's image and name. Margins are
 * mirrored by column, giving 20dp on the outer side and 10dp on the inner side. The divider gets
 * repeat_bg on the last row and its original background elsewhere. The original background is
 * saved as a tag on the divider when a row is first inflated, so a recycled row that showed
 * repeat_bg can get it back.
 */
package com.zaltatro.fm.radio;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.db.entity.Category;

import java.util.ArrayList;

import com.zaltatro.fm.util.AppUtils;
public class SecondaryCategoryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Category> categories;
	
	@Override
	public Object getItem(int position) {
		return getCategory(position);
	}
	
	public SecondaryCategoryAdapter(Context context,ArrayList<Category> categories) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.category_item2, null);
			View freshDivider = convertView.findViewById(R.id.divider);
			// The tag is stored under the R.id.divider key and holds the divider's background as
			// inflated from the layout.
			freshDivider.setTag(R.id.divider, freshDivider.getBackground());
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.category2);
		TextView categoryName = (TextView) convertView.findViewById(R.id.categort_name2);
		
		imageView.setBackgroundResource(categories.get(position).getBackgroundResId());
		categoryName.setText(categories.get(position).getCategoryName());
		LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.fenlei_ll);
		View divider = convertView.findViewById(R.id.divider);
		// Even positions are the left column (20dp left, 10dp right); odd positions are the right
		// column with the values swapped.
		if((position%2)==0){
			LinearLayout.LayoutParams layoutParams1 =(LinearLayout.LayoutParams) divider.getLayoutParams();
			layoutParams1.setMargins(AppUtils.dpToPx(context, 20), 0, AppUtils.dpToPx(context, 10), 0);
			divider.setLayoutParams(layoutParams1);
			
			LinearLayout.LayoutParams layoutParams2 =(LinearLayout.LayoutParams) ll.getLayoutParams();
			layoutParams2.setMargins(AppUtils.dpToPx(context, 20), 0, AppUtils.dpToPx(context, 10), 0);
			ll.setLayoutParams(layoutParams2);
		}else {
			LinearLayout.LayoutParams layoutParams1 =(LinearLayout.LayoutParams) divider.getLayoutParams();
			layoutParams1.setMargins(AppUtils.dpToPx(context, 10), 0, AppUtils.dpToPx(context, 20), 0);
			divider.setLayoutParams(layoutParams1);
			
			LinearLayout.LayoutParams layoutParams2 =(LinearLayout.LayoutParams) ll.getLayoutParams();
			layoutParams2.setMargins(AppUtils.dpToPx(context, 10), 0, AppUtils.dpToPx(context, 20), 0);
			ll.setLayoutParams(layoutParams2);
		}
		// The positions of the bottom row in two columns get the repeat_bg divider.
		if(position/2==(getCount()-1)/2){
			// Example: 8 items give (8 - 1) / 2 = 3, so positions 6 and 7 get repeat_bg; with 7
			// items, only position 6 does.
			divider.setBackgroundResource(R.drawable.repeat_bg);
		}else {
			// A recycled divider may still carry repeat_bg from a bottom-row cell, so the saved
			// background is put back.
			divider.setBackgroundDrawable((Drawable) divider.getTag(R.id.divider));
		}
		return convertView;
	}

}
