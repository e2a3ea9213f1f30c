/*
 * Backs the search results list: holds the RadioEntry rows and binds each row's title, frequency
 * tag and rounded logo. setChannels replaces the rows and sets the keyword highlight, while
 * appendChannels adds a further page and keeps that highlight. getView reuses rows through a
 * ViewHolder and colours every keyword match in the title. Logos load through ImageLoaderHelper
 * with one shared placeholder.
 */
package com.zaltatro.fm.search;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.zaltatro.fm.util.AppUtils;
public class RadioChannelAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<RadioEntry> channels;
	private DisplayImageOptions displayOptions;
	/**
	 * Null when the keyword is empty, and then titles are shown plain.
	 */
	private Pattern highlightPattern;
	
	public RadioChannelAdapter(Context context){
		this.context=context;
		// Looked up by the literal service name, which is the value of
		// Context.LAYOUT_INFLATER_SERVICE.
		inflater=(LayoutInflater)context.getSystemService("layout_inflater");
		channels=new ArrayList<RadioEntry>();
		
		// One placeholder drawable covers loading, an empty URI and a failed load.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_radio_small)
				.showImageForEmptyUri(R.drawable.default_radio_small)
				.showImageOnFail(R.drawable.default_radio_small)
				.cacheOnDisk(true).cacheInMemory(true).build();
	}
	
	/**
	 * Copies the given entries into the adapter's own list, so later changes to the caller's list
	 * do not affect the rows. Pattern.quote makes the keyword match literally, so a search for
	 * "FM.1" highlights only that exact text and not "FMx1".
	 */
	public void setChannels(ArrayList<RadioEntry> channels, String keyword){
		if(this.channels==null){
			this.channels=new ArrayList<RadioEntry>();
		}else{
			this.channels.clear();
		}
		this.channels.addAll(channels);

		if (!AppUtils.isEmpty(keyword)) {
			highlightPattern = Pattern.compile(Pattern.quote(keyword));
		} else {
			highlightPattern = null;
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Adds to the existing rows without clearing them. The highlight pattern from the last
	 * setChannels stays in effect.
	 */
	public void appendChannels(ArrayList<RadioEntry> channels){
		if(this.channels==null){
			this.channels=new ArrayList<RadioEntry>();
		}
		this.channels.addAll(channels);
		
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live backing list, not a copy.
	 */
	public synchronized ArrayList<RadioEntry> getChannels(){
		return this.channels;
	}
	
	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int location) {
		return channels.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The position itself is used as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolderTag;
		RadioEntry radioEntry=channels.get(position);
		System.out.println("radioEntry="+radioEntry.toString());
		// A recycled view is reused only if it carries a ViewHolder tag. Otherwise a fresh row is
		// inflated.
		if(convertView==null||(ViewHolder)convertView.getTag()==null){
			viewHolderTag=new ViewHolder();
			convertView=inflater.inflate(R.layout.search_channel_item, null);
			viewHolderTag.image=(RoundedImageView)convertView.findViewById(R.id.img);
			viewHolderTag.icon=(ImageView)convertView.findViewById(R.id.img_icon);
			viewHolderTag.hzLayout=convertView.findViewById(R.id.channel_hz_layout);
			viewHolderTag.name=(TextView)convertView.findViewById(R.id.channel_name);
			viewHolderTag.hz=(TextView)convertView.findViewById(R.id.channel_hz);
			viewHolderTag.playMark = (ImageView) convertView.findViewById(R.id.play_mark);
			viewHolderTag.divider = convertView.findViewById(R.id.channel_item_divider);
			viewHolderTag.fmText = (TextView) convertView.findViewById(R.id.fm_text);
			convertView.setTag(viewHolderTag);
		}else{
			viewHolderTag=(ViewHolder)convertView.getTag();
		}
		
		if(radioEntry.getTitle()!=null){
			// highlight every occurrence of the search keyword in the title
			if (highlightPattern != null) {
				Matcher matcher = highlightPattern.matcher(radioEntry.getTitle());
				
				SpannableString ss = new SpannableString(radioEntry.getTitle());
				// Each non-overlapping match gets its own colour span. For example, the keyword
				// "a" in "Radio Asia" colours only the lowercase "a" characters, because the match
				// is case-sensitive.
				while (matcher.find()) {
					ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_tab_normal)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				viewHolderTag.name.setText(ss);
			} else {
				viewHolderTag.name.setText(radioEntry.getTitle());
			}
		}else{
			viewHolderTag.name.setText("");
		}
		
		// The tag holds the frequency text. When it is empty, the text is cleared and the "fm"
		// label is hidden.
		if(!TextUtils.isEmpty(radioEntry.getTag())){
			viewHolderTag.hz.setText(radioEntry.getTag());
			viewHolderTag.hzLayout.setVisibility(View.VISIBLE);
			viewHolderTag.fmText.setVisibility(View.VISIBLE);
		}else{
			viewHolderTag.hz.setText("");
			viewHolderTag.fmText.setVisibility(View.GONE);
		}
	
		// Makes sure the storage directories exist, and a directory named after the entry id,
		// every time a row is bound.
		StorageUtils.ensureDirs(context);
		String url=radioEntry.getExtra();
		String path=String.valueOf(radioEntry.getId());
		StorageUtils.ensureDir(path);
		//set the round rectangle image content
		viewHolderTag.image.setTag(path);
		viewHolderTag.image.setCornerRadius((float) AppUtils.dpToPx(context, 10));
		viewHolderTag.image.setBorderColor(0xffc9c9c9);
		viewHolderTag.image.setBorderWidth((float) AppUtils.dpToPx(context,1));
		// The adapter's context is passed so that the helper can initialise the loader if that has
		// not happened yet.
		ImageLoaderHelper.displayImage(url, viewHolderTag.image, displayOptions, context);
		
		return convertView;
	}
	
	/**
	 * Caches the child views of a row so that recycled rows skip findViewById.
	 */
	static class ViewHolder{
		RoundedImageView image;
		ImageView icon;
		View hzLayout;
		TextView name,hz;
		ImageView playMark;
		View divider;
		TextView fmText;
	}
}
