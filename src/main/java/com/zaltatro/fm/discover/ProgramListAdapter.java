/*
 * Feeds a list view from groups of recorded programs. A group whose isExpanded() is true becomes a
 * category title row (view type 0), and any other group becomes a row of up to three program tiles
 * (type 1). The adapter keeps the caller's list rather than a copy, so setPrograms, appendPrograms
 * and clearPrograms act on that list, and the list view refreshes only after notifyDataSetChanged.
 * Tapping a tile opens ProgramInfoFragment for the tile's key, with the public lastClickTime as a
 * one-second debounce that BannerView also reads and writes. preloadRange starts image loads for
 * rows just outside a given range.
 */
package com.zaltatro.fm.discover;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.entry.RecordPlayEntry;
import com.zaltatro.fm.entry.RecordPlayGroup;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.programinfo.ProgramInfoFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import com.zaltatro.fm.util.AppUtils;
public class ProgramListAdapter extends BaseAdapter {
    private final String tagName =
            ProgramListAdapter.class.getSimpleName();

	private List<RecordPlayGroup> programs;
	private Context context;

	private DisplayImageOptions imageOptions;

	private View cachedView = null;

	/**
	 * Tiles show one placeholder while loading, for an empty URL and on failure. RGB_565 stores
	 * two bytes per pixel instead of four, and EXACTLY scales the decoded image down to the target
	 * view size.
	 */
	public DisplayImageOptions createImageOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_program_big)
				.showImageForEmptyUri(R.drawable.default_program_big)
				.showImageOnFail(R.drawable.default_program_big)
				.cacheOnDisk(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	public ProgramListAdapter(Context context, List<RecordPlayGroup> programs) {
		this.context = context;
		this.programs = programs;
		imageOptions = createImageOptions();
	}

	@Override
	public int getCount() {
		// Reports 0 for a null or empty list, so no row is requested before programs are set.
		return (programs != null && programs.size() > 0) ? programs.size() : 0;
	}

	@Override
	public Object getItem(int item) {
		return getEntry(item);
	}

	/**
	 * Swaps the list reference without notifying, and leaves the previous list untouched.
	 */
	public void setPrograms(List<RecordPlayGroup> programs) {
		this.programs = programs;
	}

	public void appendPrograms(List<RecordPlayGroup> programs) {
		// Appends into the caller's list in place. Nothing happens when either list is null.
		if (programs != null && this.programs != null) {
			this.programs.addAll(programs);
		}
	}

	public RecordPlayGroup getEntry(int position) {
		return programs.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Both values fall within the two types that getViewTypeCount allows, so a recycled view
		// is only handed back to the builder of its own type.
		return programs.get(position).isExpanded() ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type picks the builder, and the recycler passes only a convertView of that same
		// type, so each builder finds its own holder in the tag.
		int viewType = getItemViewType(position);

        View v = null;

		RecordPlayGroup group = getEntry(position);

		switch (viewType) {
		case 0:
            v = getTitleView(position, convertView, parent, group);

			break;
		case 1:
            v = getRecommendView(position, convertView, parent, group);

			break;
		}

		return v;
	}

    /**
     * Binds a title row. The visible text is the raw category name, while the spoken description
     * may get a suffix.
     */
    private View getTitleView(int position, View convertView,
                                     ViewGroup parent, RecordPlayGroup group) {
        TitleViewHolder viewHolder = null;
        View v = null;
        if (convertView == null) {
            viewHolder = new TitleViewHolder();
            v = LayoutInflater.from(context).inflate(
                    R.layout.top_playback_title_item, null);
            viewHolder.titleText = (TextView) v
                    .findViewById(R.id.top_playback_title_item_name);
            viewHolder.divider =
                    (ImageView) v.findViewById(R.id.discover_title_list_line);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (TitleViewHolder)convertView.getTag();
        }
        // Row 0 has nothing above it, so its divider is hidden; every other title row shows one.
        if (position == 0) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        String name = group.getCategory().getName();
        // An empty name clears both text and description, so a recycled row keeps no earlier
        // title.
        if (AppUtils.isEmpty(name)) {
            viewHolder.titleText.setText("");
            viewHolder.titleText.setContentDescription("");
        } else {
            viewHolder.titleText.setText(name);
            // Only the spoken description gets the suffix, and three fixed titles keep their name
            // unchanged; e.g. a name "X" is read as "X节目推荐" while the text still shows "X".
            if (!name.equals("编辑推荐")
                    && !name.equals("全部节目") && !name.equals("更多节目")) {
                name += "节目推荐";
            }
            viewHolder.titleText.setContentDescription(name);
        }
        return v;
    }

    /**
     * Binds a row of three tile slots: slot i shows records.get(i), and a missing record hides its
     * slot.
     */
    private View getRecommendView(int position, View convertView,
            ViewGroup parent, RecordPlayGroup group) {
        View v;
        RecommendViewHolder viewHolder = null;
        // A new row inflates the layout and caches each tile with its image and text views in the
        // holder. A recycled row of this type already carries that holder in its tag.
        if (convertView == null) {
            viewHolder = new RecommendViewHolder();
            v = LayoutInflater.from(context).inflate(
                    R.layout.item_new_recommand, null);
            viewHolder.itemOne =
                    (ContentItemOne) v.findViewById(R.id.item_one);
            viewHolder.imageOne =
                    (ImageView) viewHolder.itemOne
                            .findViewById(R.id.top_playback_info_item_img);
            viewHolder.nameOne =
                    (TextView) viewHolder.itemOne
                            .findViewById(R.id.top_playback_info_item_name);
            viewHolder.countOne =
                    (TextView) viewHolder.itemOne
                            .findViewById(R.id.top_playback_info_item_listen_count);
            viewHolder.itemTwo =
                    (ContentItemOne) v.findViewById(R.id.item_two);
            viewHolder.imageTwo =
                    (ImageView) viewHolder.itemTwo
                            .findViewById(R.id.top_playback_info_item_img);
            viewHolder.nameTwo =
                    (TextView) viewHolder.itemTwo
                            .findViewById(R.id.top_playback_info_item_name);
            viewHolder.countTwo =
                    (TextView) viewHolder.itemTwo
                            .findViewById(R.id.top_playback_info_item_listen_count);
            viewHolder.itemThree =
                    (ContentItemOne) v.findViewById(R.id.item_three);
            viewHolder.imageThree =
                    (ImageView) viewHolder.itemThree
                            .findViewById(R.id.top_playback_info_item_img);
            viewHolder.nameThree =
                    (TextView) viewHolder.itemThree
                            .findViewById(R.id.top_playback_info_item_name);
            viewHolder.countThree =
                    (TextView) viewHolder.itemThree
                            .findViewById(R.id.top_playback_info_item_listen_count);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (RecommendViewHolder)convertView.getTag();
        }
        List<RecordPlayEntry> items = group.getRecords();
        RecordPlayEntry item = null;
        // A null records list or an index past the end throws here and leaves the slot empty. E.g.
        // a group with two records shows slots one and two and hides the third.
        try {
            item = items.get(0);
        } catch (Exception e) {
            item = null;
        }
        if (item != null) {
            viewHolder.itemOne.setVisibility(View.VISIBLE);
            // The key is stored in the tile view's tag, and the click listener reads it back from
            // there.
            viewHolder.itemOne.setTag(item.getRecordPlayKey());
            viewHolder.nameOne.setText(item.getDescription());
            viewHolder.countOne.setText(item.getName());
            ImageLoaderHelper.displayImage(item.getImageUrl(), viewHolder.imageOne,
                    imageOptions, context);
            // The spoken description joins the name and the listener count; e.g. name N with count
            // 120 reads "N ,120 次播放".
            viewHolder.itemOne.setContentDescription(item.getName()
                    + " ,"
                    + item.getListenerCount() + " 次播放");
            viewHolder.itemOne
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The analytics event is recorded before the debounce check, so
                            // ignored taps are counted too. A tap within 1000 ms of the last
                            // accepted one returns at once.
                            com.umeng.analytics.MobclickAgent
                                    .onEvent(context, "discover_img_click");
							if(System.currentTimeMillis()-lastClickTime<1000){
								return;
							}
							lastClickTime = System.currentTimeMillis();
                            Integer key = (Integer) v.getTag();
                            ProgramInfoFragment fragment = new ProgramInfoFragment();
                            Bundle b = new Bundle();
                            b.putInt("key", key);
                            fragment.setArguments(b);
                            FragmentTransaction transaction =
                                    MainActivity.instance
                                            .getSupportFragmentManager()
                                            .beginTransaction();

                            // r2m is used for enter and pop-enter, and m2r for exit and pop-exit.
                            // The back-stack entry lets Back leave the info page.
                            transaction.setCustomAnimations(
                                    R.anim.activity_r2m_slide,
                                    R.anim.activity_m2r_slide,
                                    R.anim.activity_r2m_slide,
                                    R.anim.activity_m2r_slide);
                            transaction.replace(R.id.second_fragment_root,
                                    fragment,
                                    ProgramInfoFragment.class
                                            .getSimpleName())
                                    .addToBackStack(null)
                                    .commit();
                        }
                    });
        } else {
            // INVISIBLE keeps the slot's space, so the remaining tiles stay in their columns.
            viewHolder.itemOne.setVisibility(View.INVISIBLE);
        }

        // Second slot: same rules as the first, with records.get(1).
        try {
            item = items.get(1);
        } catch (Exception e) {
            item = null;
        }
        if (item != null) {
            viewHolder.itemTwo.setVisibility(View.VISIBLE);
            viewHolder.itemTwo.setTag(item.getRecordPlayKey());
            viewHolder.nameTwo.setText(item.getDescription());
            viewHolder.countTwo.setText(item.getName());
            ImageLoaderHelper.displayImage(item.getImageUrl(), viewHolder.imageTwo,
                    imageOptions, context);
            viewHolder.itemTwo.setContentDescription(item.getName()
                    + " ,"
                    + item.getListenerCount() + " 次播放");
            viewHolder.itemTwo
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            com.umeng.analytics.MobclickAgent
                                    .onEvent(context, "discover_img_click");
							// Shares lastClickTime with the other slots, so taps on different
							// tiles within 1000 ms also count as one.
							if(System.currentTimeMillis()-lastClickTime<1000){
								return;
							}
							lastClickTime = System.currentTimeMillis();
                            Integer key = (Integer) v.getTag();
                            ProgramInfoFragment fragment = new ProgramInfoFragment();
                            Bundle b = new Bundle();
                            b.putInt("key", key);
                            fragment.setArguments(b);
                            FragmentTransaction transaction =
                                    MainActivity.instance
                                            .getSupportFragmentManager()
                                            .beginTransaction();
                            transaction.setCustomAnimations(
                                    R.anim.activity_r2m_slide,
                                    R.anim.activity_m2r_slide,
                                    R.anim.activity_r2m_slide,
                                    R.anim.activity_m2r_slide);
                            transaction.replace(R.id.second_fragment_root,
                                    fragment,
                                    ProgramInfoFragment.class
                                            .getSimpleName())
                                    .addToBackStack(null)
                                    .commit();
                        }
                    });
        } else {
            viewHolder.itemTwo.setVisibility(View.INVISIBLE);
        }
        // Third slot: same rules, with records.get(2).
        try {
            item = items.get(2);
        } catch (Exception e) {
            item = null;
        }
        if (item != null) {
            viewHolder.itemThree.setVisibility(View.VISIBLE);
            viewHolder.itemThree.setTag(item.getRecordPlayKey());
            viewHolder.nameThree.setText(item.getDescription());
            viewHolder.countThree.setText(item.getName());
            ImageLoaderHelper.displayImage(item.getImageUrl(), viewHolder.imageThree,
                    imageOptions, context);
            viewHolder.itemThree.setContentDescription(item.getName()
                    + " ,"
                    + item.getListenerCount() + " 次播放");
            viewHolder.itemThree
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            com.umeng.analytics.MobclickAgent
                                    .onEvent(context, "discover_img_click");
							// Same one-second debounce and navigation as the first slot.
							if(System.currentTimeMillis()-lastClickTime<1000){
								return;
							}
							lastClickTime = System.currentTimeMillis();
                            Integer key = (Integer) v.getTag();
                            ProgramInfoFragment fragment = new ProgramInfoFragment();
                            Bundle b = new Bundle();
                            b.putInt("key", key);
                            fragment.setArguments(b);
                            FragmentTransaction transaction =
                                    MainActivity.instance
                                            .getSupportFragmentManager()
                                            .beginTransaction();
                            transaction.setCustomAnimations(
                                    R.anim.activity_r2m_slide,
                                    R.anim.activity_m2r_slide,
                                    R.anim.activity_r2m_slide,
                                    R.anim.activity_m2r_slide);
                            transaction.replace(R.id.second_fragment_root,
                                    fragment,
                                    ProgramInfoFragment.class
                                            .getSimpleName())
                                    .addToBackStack(null)
                                    .commit();
                        }
                    });
        } else {
            viewHolder.itemThree.setVisibility(View.INVISIBLE);
        }

        return v;
    }

	/**
	 * Views of a title row, cached in the row's tag.
	 */
	class TitleViewHolder {
		TextView titleText;
		ImageView divider;
	}

	/**
	 * Views of a tile row, one set per slot, cached in the row's tag. preloadItem fills only the
	 * item and image fields.
	 */
	class RecommendViewHolder {
		ContentItemOne itemOne;
		ContentItemOne itemTwo;
		ContentItemOne itemThree;

		ImageView imageOne;
		ImageView imageTwo;
		ImageView imageThree;

		TextView nameOne;
		TextView nameTwo;
		TextView nameThree;

		TextView countOne;
		TextView countTwo;
		TextView countThree;
	}

	/**
	 * Empties the caller's list in place and keeps the reference.
	 */
	public void clearPrograms() {
		if (programs != null) {
			programs.clear();
		}
	}

	/**
	 * Time of the last accepted tile tap in milliseconds since the epoch, also read and updated by
	 * BannerView. It starts at zero, so the first tap passes.
	 */
	public long lastClickTime;

	/**
	 * 预加载可见范围上方两项和下方三项的图片
	 */
	public void preloadRange(int start, int end) {
		// E.g. start 5 and end 9 request rows 4, 3, 9, 10 and 11. preloadItem drops any row
		// outside the list.
		preloadItem(start - 1);
		preloadItem(start - 2);

		preloadItem(end);
		preloadItem(end + 1);
		preloadItem(end + 2);

	}

	private void preloadItem(int position) {
		// Out-of-range positions and title rows have no images, so they return early.
		if (position < 0 || position >= getCount()) {
			return;
		}

		int type = getItemViewType(position);
		if (type == 0) {
			return;
		}
		RecommendViewHolder viewHolder = null;
        List<RecordPlayEntry> items = getEntry(position).getRecords();
        // Without a cached view this inflates a tile layout that is never attached. Its image
        // views only serve as load targets, so the loader fills its memory and disk caches before
        // the real row binds.
        if (cachedView == null) {
            viewHolder = new RecommendViewHolder();
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_new_recommand, null);
            viewHolder.itemOne =
                    (ContentItemOne) view.findViewById(R.id.item_one);
            viewHolder.imageOne =
                    (ImageView) viewHolder.itemOne
                            .findViewById(R.id.top_playback_info_item_img);
            viewHolder.itemTwo =
                    (ContentItemOne) view.findViewById(R.id.item_two);
            viewHolder.imageTwo =
                    (ImageView) viewHolder.itemTwo
                            .findViewById(R.id.top_playback_info_item_img);
            viewHolder.itemThree =
                    (ContentItemOne) view.findViewById(R.id.item_three);
            viewHolder.imageThree =
                    (ImageView) viewHolder.itemThree
                            .findViewById(R.id.top_playback_info_item_img);
            view.setTag(viewHolder);
        } else {
            viewHolder = (RecommendViewHolder)cachedView.getTag();
        }
        RecordPlayEntry item = null;
        // Same per-slot rule as in getRecommendView: a missing record skips that image.
        try {
            item = items.get(0);
        } catch (Exception e) {
            item = null;
        }
        if (item != null) {
            ImageLoaderHelper.displayImage(item.getImageUrl(), viewHolder.imageOne,
                    imageOptions, context);
        }


        try {
            item = items.get(1);
        } catch (Exception e) {
            item = null;
        }
        if (item != null) {
            ImageLoaderHelper.displayImage(item.getImageUrl(), viewHolder.imageTwo,
                    imageOptions, context);
        }

        try {
            item = items.get(2);
        } catch (Exception e) {
            item = null;
        }
        if (item != null) {
            ImageLoaderHelper.displayImage(item.getImageUrl(), viewHolder.imageThree,
                    imageOptions, context);
        }
	}

}
