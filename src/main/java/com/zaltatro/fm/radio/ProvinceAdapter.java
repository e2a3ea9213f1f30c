/*
 * Lays out a flat list of province categories as grid rows of six labels and highlights and
 * disables the label whose name appears in the stored current province. A tapped province is saved
 * to preferences, and a location-change intent is then broadcast. getView fills each row from a
 * six-item slice of the list. setDismissing switches the animation each row gets on its next bind
 * between a staggered show and a reversed staggered dismiss. currentCity is read once in the
 * constructor and then updated by onClick, so later binds highlight the new choice.
 */
package com.zaltatro.fm.radio;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.db.entity.Category;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.ArrayList;

public class ProvinceAdapter extends BaseAdapter implements View.OnClickListener{
	private ArrayList<Category> categories;
	private Context context;
	/**
	 * Set by setDismissing; decides which animation getView attaches the next time each row is
	 * bound.
	 */
	private boolean dismissing = false;
	private String currentCity;

	public ProvinceAdapter(Context paramContext,ArrayList<Category> categories) {
		this.context = paramContext;
		this.categories = categories;
		// Falls back to a fixed default name when no province is stored or the stored value is
		// null, so getView always has a name to compare against.
		currentCity = AppPreferences.getInstance().getCurrentPageProvince();
		if(TextUtils.isEmpty(currentCity)){
			currentCity = "北京";
		}
		
	}
	@Override
	public int getCount() {
		// Counts rows, not categories: six per row, rounded up, so 14 categories give 14 / 6 + 1 =
		// 3 rows and 12 give exactly 2.
		return (categories.size() % 6 == 0) ? (categories.size() / 6) : (categories.size() / 6 + 1);
	}

	/**
	 * Indexes the flat category list, not a row.
	 */
	public Category getCategory(int position){
		return categories.get(position);
	}
	@Override
	public Object getItem(int arg0) {
		return getCategory(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	public void setDismissing(boolean ds){
		this.dismissing = ds;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ProvinceViewHolder viewHolder;
		if (convertView == null && context != null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.location_province_change_item, null);
			viewHolder = new ProvinceViewHolder();
			viewHolder.firstView = (TextView)convertView.findViewById(R.id.textView1);
			viewHolder.secondView = (TextView)convertView.findViewById(R.id.textView2);
			viewHolder.thirdView = (TextView)convertView.findViewById(R.id.textView3);
			viewHolder.fourthView = (TextView)convertView.findViewById(R.id.textView4);
			viewHolder.fifthView = (TextView)convertView.findViewById(R.id.textView5);
			viewHolder.sixthView = (TextView)convertView.findViewById(R.id.textView6);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ProvinceViewHolder) convertView.getTag();
		}
		// Cell i of row position shows category position*6+i; in row 2 of a 14-item list, cells 0
		// and 1 get items 12 and 13, and item 14 is out of range, which sends control to the catch
		// below.
		for (int i = 0; i < 6; i++) {
			try {
				TextView setter = viewHolder.getTextView(i);
				Category category = categories.get(position*6+i);
				setter.setText(category.getCategoryName());
				setter.setTag(category);
				setter.setOnClickListener(this);
				// Matches when the stored name contains the category name; the match is drawn in a
				// fixed colour and disabled so it cannot be picked again.
				if(currentCity.indexOf(category.getCategoryName()) != -1){
					setter.setTextColor(context.getResources().getColor(R.color.light_purple));
					setter.setEnabled(false);
				}else{
					setter.setEnabled(true);
					setter.setTextColor(context.getResources().getColor(R.drawable.location_text_color));
				}
			} catch (Exception e) {
				// fewer categories than cells in this row: blank out the rest
				for(int j = i;j < 6;j++){
					TextView setter = viewHolder.getTextView(j);
					setter.setText("");
					setter.setTag(null);
					setter.setOnClickListener(null);
				}
				
				// Every later cell in this row was just blanked, so the loop stops here.
				break;
			} 
		}
		 
		if(!dismissing){
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.location_popuwindow_show_item);
			// Delays each row 60 ms more than the one above, so rows appear top to bottom: row 2
			// starts after 120 ms.
			anim.setStartOffset(position*60);
			convertView.setAnimation(anim);
		}else{
			Animation anim ;
			if(position == 0){
		    	anim = AnimationUtils
						.loadAnimation(context, R.anim.location_popuwindow_dismiss_lastitem);
		    }else{
				anim = AnimationUtils
						.loadAnimation(context, R.anim.location_popuwindow_dismiss_item);
		    }
			// Reverses the stagger so the bottom row leaves first: with 3 rows, row 2 starts at 0
			// ms, row 1 at 60 and row 0, which uses its own animation, at 120.
			anim.setStartOffset((getCount() - position - 1) * 60);
			convertView.setAnimation(anim);
		}
		
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		// Reads the Category that getView stored in the tag; blanked cells have no listener, so
		// only filled cells reach here.
		Category category = (Category)v.getTag();
		VoiceLog.debug("xhc", "province is " + category.getCategoryName());
		AppPreferences.getInstance().setFetchUserProvince(false);
		AppPreferences.getInstance().setUserProvince(category.getCategoryName());
		AppPreferences.getInstance().setCurrentPageProvince(category.getCategoryName());
		// Updating the field makes the next getView highlight and disable the new choice.
		currentCity = category.getCategoryName();
		context.sendBroadcast(new Intent("com.zaltatro.fm.locatinchange"));
	}
	class ProvinceViewHolder{
		TextView firstView;
		TextView secondView;
		TextView thirdView;
		TextView fourthView;
		TextView fifthView;
		TextView sixthView;
		TextView getTextView(int pos){
			TextView textView = null;
			if(pos == 0){
				textView = firstView;
			}else if(pos == 1){
				textView = secondView;
			}else if(pos == 2){
				textView = thirdView;
			}else if(pos == 3){
				textView = fourthView;
			}else if(pos == 4){
				textView = fifthView;
			}else if(pos == 5){
				textView = sixthView;
			}
			return textView;
		}
	}
}
