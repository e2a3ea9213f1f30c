/*
 * Supplies one image page per banner entry to a pager, loading each entry's image URL through
 * ImageLoaderHelper with one placeholder for loading, empty and failed images. The adapter keeps
 * its own copy of the list. updateBanners replaces that copy and makes the pager rebuild every
 * page, and recycle drops the list so the count falls to zero.
 */
package com.zaltatro.fm.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 横幅轮播的viewpager adapter
 */
public class BannerPagerAdapter extends RecyclingPagerAdapter {
	private int count;
	// 是否打开循环模式，即列表的首尾是否连接起来
	private boolean loop;

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<BannerEntry> banners;

	// 显示图片的options设置
	private DisplayImageOptions displayOptions;

	public BannerPagerAdapter(Context context, ArrayList<BannerEntry> soundChannelEntries) {
		this.context = context;

		// Copies the entries, so later changes to the caller's list do not reach the pager until
		// updateBanners is called.
		this.banners = new ArrayList<BannerEntry>();
		this.banners.addAll(soundChannelEntries);
		this.count = soundChannelEntries.size();
		this.loop = false;

		this.displayOptions = new DisplayImageOptions.Builder()
										.showImageForEmptyUri(R.drawable.default_banner)
										.showImageOnFail(R.drawable.default_banner)
										.showImageOnLoading(R.drawable.default_banner)
										.cacheOnDisk(true)
										.cacheInMemory(true)
										.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
										.build();
	}

	/**
	 * 更新横幅数据
	 */
	public void updateBanners(ArrayList<BannerEntry> banners) {
		// The list is null after recycle(), so here it is rebuilt instead of cleared.
		if(this.banners == null) {
			this.banners = new ArrayList<BannerEntry>();
        } else {
        	this.banners.clear();
        }

		this.banners.addAll(banners);
		this.count = banners.size();

		this.notifyDataSetChanged();
	}


	@Override
	public int getCount() {

		return banners != null ? banners.size() : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager destroy and recreate all pages on
		// notifyDataSetChanged, so new banner images replace old ones at the same positions.
		return POSITION_NONE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {

		BannerViewHolder viewHolder = null;

		// A non-null convertView was built by this method earlier, so its tag already holds the
		// holder and only the image needs rebinding.
		if (convertView == null) {
			viewHolder = new BannerViewHolder();

			if (inflater == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			convertView = inflater.inflate(R.layout.recommend_banner_image_item, null);

			viewHolder.image = (ImageView) convertView.findViewById(R.id.banner_image);

			convertView.setTag(viewHolder);
		} else {

			viewHolder = (BannerViewHolder) convertView.getTag();
		}
		BannerEntry entry = banners.get(position);
		
		System.out.println("imgurl=" + entry.getImageUrl());
		
		ImageLoaderHelper.displayImage(entry.getImageUrl(), viewHolder.image, displayOptions, context);

		String tips = context.getString(R.string.accessibility_tips_foucs_img);

		viewHolder.image.setContentDescription(tips);
		return convertView;
	}

	public BannerPagerAdapter setLoop(boolean loop) {
		this.loop = loop;
		return this;
	}

	public void recycle() {
		if(banners != null) {
			banners = null;
		}
	}

	private static class BannerViewHolder {
		ImageView image;
	}
}
