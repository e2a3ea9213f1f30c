/*
 * Adapts search results for a list in which each row is a list of one or two program records,
 * shown side by side as square images with titles. Image sizes come from the screen width, split
 * into two columns. When a non-empty keyword is set, each literal match in a title is coloured. A
 * tap on a cell hides the keyboard, opens a detail fragment for that record's key and saves the
 * keyword to the search history.
 */
package com.zaltatro.fm.search;

import android.content.Context;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.channel.ChannelFragment;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.entry.RecordPlayEntry;
import com.zaltatro.fm.programinfo.ProgramInfoFragment;
import com.zaltatro.fm.radio.SearchHistory;
import com.zaltatro.fm.util.AppUtils;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchResultAdapter extends BaseAdapter {

	private String TAG = SearchResultAdapter.class.getSimpleName();
	private LayoutInflater inflater;
	private FragmentActivity activity;
	private DisplayImageOptions imageOptions;
	/**
	 * Side length of each square cell image and width of its title, computed once in the
	 * constructor.
	 */
	private int itemWidth;
	private String keyword;
	/**
	 * Literal-match pattern for the keyword; it stays null while no non-empty keyword has been
	 * given, which turns highlighting off.
	 */
	private Pattern pattern;

	/**
	 * One inner list per row: one entry fills the left cell only and two fill both cells.
	 */
	private ArrayList<ArrayList<RecordPlayEntry>> records;

	public SearchResultAdapter(FragmentActivity activity,
			ArrayList<ArrayList<RecordPlayEntry>> records, String keyword) {
		super();
		this.activity = activity;
		this.records = records;
		if (inflater == null) {
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// The large sample size makes the decoder scale down hard, and RGB_565 with disk-only
		// caching keeps memory use low for the cover images.
		Options option = new Options();
		option.inSampleSize=100;
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_program_big)
				.showImageForEmptyUri(R.drawable.default_program_big)
				.showImageOnFail(R.drawable.default_program_big)
				.bitmapConfig(Config.RGB_565).decodingOptions(option)
				.cacheOnDisk(true).cacheInMemory(false).build();
		int width = AppUtils.getScreenWidth((Context) activity);
		// The width left after 30 dp is halved: if dpToPx gives 90 on a 1080-pixel screen, each
		// cell is (1080 - 90) / 2 = 495 pixels.
		itemWidth = (width - AppUtils.dpToPx(activity, 30)) / 2;

		if (!AppUtils.isEmpty(keyword)) {
			this.keyword = keyword;
			pattern = Pattern.compile(Pattern.quote(keyword));
		}
	}

	/**
	 * An empty keyword is ignored, and the previous keyword and pattern stay in effect.
	 */
	public void setKeyword(String keyword) {
		if (!AppUtils.isEmpty(keyword)) {
			this.keyword = keyword;
			pattern = Pattern.compile(Pattern.quote(keyword));
		}
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view without a holder tag is treated like a new one and inflated again.
		if (convertView == null || (ViewHolder) convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.search_record_adapter_item_big, null);
			holder.frameLeft = (FrameLayout) convertView
					.findViewById(R.id.search_item_framelayout_left);
			holder.imageLeft = (RoundedImageView) holder.frameLeft
					.findViewById(R.id.search_record_adapter_item_img);
			holder.nameLeft = (TextView) holder.frameLeft
					.findViewById(R.id.search_record_adapter_item_name);
			
			holder.frameRight = (FrameLayout) convertView
					.findViewById(R.id.search_item_framelayout_right);
			holder.imageRight = (RoundedImageView) holder.frameRight
					.findViewById(R.id.search_record_adapter_item_img);
			holder.nameRight = (TextView) holder.frameRight
					.findViewById(R.id.search_record_adapter_item_name);
			
			// Sizes and borders are set only when a row view is created; recycled rows keep them.
			LayoutParams leftImageParams=(LayoutParams) holder.imageLeft.getLayoutParams();
			LayoutParams leftTextParams=(LayoutParams) holder.nameLeft.getLayoutParams();
			leftImageParams.width=itemWidth;
			leftImageParams.height=itemWidth;
			leftTextParams.width=itemWidth;
			leftTextParams.height=LayoutParams.WRAP_CONTENT;
			holder.imageLeft.setLayoutParams(leftImageParams);
			holder.imageLeft.setBorderColor(0xffc9c9c9);
			holder.imageLeft.setBorderWidth(1.0F);
			holder.nameLeft.setLayoutParams(leftTextParams);
			
			LayoutParams rightImageParams=(LayoutParams) holder.imageRight.getLayoutParams();
			LayoutParams rightTextParams=(LayoutParams) holder.nameRight.getLayoutParams();
			rightImageParams.width=itemWidth;
			rightImageParams.height=itemWidth;
			rightTextParams.width=itemWidth;
			rightTextParams.height=LayoutParams.WRAP_CONTENT;
			holder.imageRight.setLayoutParams(rightImageParams);
			holder.imageRight.setBorderColor(0xffc9c9c9);
			holder.imageRight.setBorderWidth(1.0F);
			holder.nameRight.setLayoutParams(rightTextParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ArrayList<RecordPlayEntry> item=records.get(position);
		if(item==null){
			return convertView;
		}
		// Rows of any size other than 1 or 2 are left as the recycled view last showed them.
		switch(item.size()){
			case 1:
				bindEntry(item.get(0),holder.frameLeft,holder.imageLeft,holder.nameLeft);
				holder.frameRight.setVisibility(View.GONE);
				break;
			case 2:
				bindEntry(item.get(0),holder.frameLeft,holder.imageLeft,holder.nameLeft);
				bindEntry(item.get(1),holder.frameRight,holder.imageRight,holder.nameRight);
				holder.frameRight.setVisibility(View.VISIBLE);
				break;
			
		}
		return convertView;
	}
	
	private void bindEntry(RecordPlayEntry record, FrameLayout container, RoundedImageView image,
			TextView name){
		if(record!=null){
			ImageLoaderHelper.displayImage(record.getImageUrl(), image, imageOptions,
					activity);
			if (pattern != null && record.getName() != null) {
				Matcher m = pattern.matcher(record.getName());
				SpannableString ss = new SpannableString(record.getName());
				// Colours every non-overlapping literal match: keyword "ab" in "abcab" gets spans
				// at 0 to 2 and 3 to 5.
				while (m.find()) {
					ss.setSpan(new ForegroundColorSpan(activity.getResources()
							.getColor(R.color.main_tab_normal)), m.start(),
							m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				name.setText(ss);
			} else {
				name.setText(record.getName());
			}
			// The listener is replaced on each bind, so a recycled cell opens the record it
			// currently shows.
			bindClick(container,record.getRecordPlayKey());
		}
		
	}

	private class ViewHolder {
		FrameLayout frameLeft;
		RoundedImageView imageLeft;
		TextView nameLeft;
		FrameLayout frameRight;
		RoundedImageView imageRight;
		TextView nameRight;

	}

	private void bindClick(FrameLayout framelayout, final int recordPlayKey) {

		framelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (activity.getCurrentFocus() != null
						&& activity.getCurrentFocus().getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(activity.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}

				ProgramInfoFragment infoFragment = new ProgramInfoFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("key", recordPlayKey);
				infoFragment.setArguments(bundle);
				android.support.v4.app.FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.activity_r2m_slide,
						R.anim.activity_m2r_slide,
						R.anim.activity_r2m_slide,
						R.anim.activity_m2r_slide);
				// Replaces the content of third_fragment_root and adds the change to the back
				// stack so Back returns to the results; the state-loss variant lets the commit go
				// ahead even after state was saved.
				ft.replace(R.id.third_fragment_root, infoFragment,
						ChannelFragment.class.getSimpleName()).addToBackStack((String) null).commitAllowingStateLoss();
				// A keyword is stored in the history only when a result is opened, not on typing,
				// and an empty keyword is never stored.
				if (!TextUtils.isEmpty(keyword)) {
					SearchHistory.addHistory(keyword);
				}
				
			}
		});

	}

}
