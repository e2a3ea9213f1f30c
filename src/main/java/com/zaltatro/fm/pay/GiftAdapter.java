/*
 * Fills an adapter view with one 45dp square picture per tip, taken from each Present's img_url.
 * The pictures are plain ImageViews made in code and reused through convertView, and the image
 * loader fills each with the shared display options. setData replaces the whole list and
 * refreshes.
 */
package com.zaltatro.fm.pay;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.entry.chat.Present;
import com.zaltatro.fm.util.DisplayUtil;

import java.util.List;

/** RewardActivity's row of the people who tipped: one picture each. */
public class GiftAdapter extends BaseAdapter {
	private final Activity activity;
	private final DisplayImageOptions options;
	/**
	 * Not final so setData can swap it; getCount reads it directly, so it must not be null.
	 */
	private List<Present> gifts;

	public GiftAdapter(Activity activity, List<Present> gifts, DisplayImageOptions options) {
		this.activity = activity;
		this.gifts = gifts;
		this.options = options;
	}

	public void setData(List<Present> gifts) {
		this.gifts = gifts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return gifts.size();
	}

	@Override
	public Present getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(activity);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// AbsListView.LayoutParams because the parent is an adapter view; each cell is a 45dp
			// square with the picture cropped to fill it.
			image.setLayoutParams(new AbsListView.LayoutParams(DisplayUtil.dpToPx(45), DisplayUtil.dpToPx(45)));
		}
		// Runs on every bind, recycled views included, so a reused ImageView is pointed at this
		// position's picture.
		ImageLoaderHelper.displayImage(gifts.get(position).img_url, image, options, activity);
		return image;
	}
}
