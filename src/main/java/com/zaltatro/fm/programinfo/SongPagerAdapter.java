/*
 * Builds one pager page per Song, showing its image, name and singer in a ViewSwitcher that is
 * inflated fresh for each page. The constructor and setSongs copy the list into the adapter's own
 * list and record its size. getItemPosition returns POSITION_NONE, so every notifyDataSetChanged
 * makes the pager rebuild all pages. Set the click listener before the pages are created, because
 * instantiateItem attaches whichever listener is current at that moment.
 */
package com.zaltatro.fm.programinfo;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zaltatro.fm.R;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.internalplayer.player.Song;
import de.hdodenhof.circleimageview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class SongPagerAdapter extends PagerAdapter{
	public Context context;
	private DisplayImageOptions displayOptions;
	public ArrayList<Song> songs=new ArrayList<Song>();
	private String tag=SongPagerAdapter.class.getSimpleName();
	
	private View.OnClickListener clickListener=null;
	private PagerViewHolder holder;
	/**
	 * Divisor for the position stored in instantiateItem; the constructor and setSongs keep it
	 * equal to the list size.
	 */
	private int songCount;
	/**
	 * Last position passed to instantiateItem, reduced modulo songCount. The pager also creates
	 * neighbouring pages, so this need not be the page on screen.
	 */
	private int position;
	
	public ArrayList<Song> getSongs() {
		return songs;
	}
	
	
	public int getPosition() {
		return position;
	}

	@Override
	public int getCount() {
		if(songs != null){
			return songs.size();
		}else{
			return 0;
		}
	}
	
	/**
	 * 构造函数
	 * */
	public SongPagerAdapter(Context context,ArrayList<Song> songs) {
		this.songs.addAll(songs);
		songCount=songs.size();
		this.context=context;
		displayOptions=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_program_big)
		.showImageOnFail(R.drawable.default_program_big)
		.showImageForEmptyUri(R.drawable.default_program_big)
		.cacheOnDisk(true).cacheInMemory(true)
		.build();

	}
	
	public void setSongs(ArrayList<Song> songs){
		this.songs.clear();
		this.songs.addAll(songs);
		songCount=songs.size();
		notifyDataSetChanged();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0==arg1;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewSwitcher view=null;
		// songCount is above zero whenever the pager asks for a page, because getCount is then
		// above zero too.
		this.position=position%songCount;
		// view was just set to null, so each call inflates a new switcher and a new holder; holder
		// ends up referring to the last page built.
		if(view==null){
			view=createSwitcher();
			holder=new PagerViewHolder();
			holder.headImage=(CircleImageView) view.findViewById(R.id.head_portrait_image);
			holder.periodNumber=(TextView) view.findViewById(R.id.qishu);
			holder.periodNumber.setOnClickListener(clickListener);
			holder.anchorName=(TextView) view.findViewById(R.id.zhuboname);
			holder.anchorName.setOnClickListener(clickListener);
			// Each text view carries the other as its tag, so a click listener given either one
			// can reach its sibling.
			holder.periodNumber.setTag(holder.anchorName);
			holder.anchorName.setTag(holder.periodNumber);
		}
		Song song=songs.get(position);
		ImageLoaderHelper.displayImage(song.getSong_img_url(), holder.headImage, displayOptions, context);
		String periodName=song.getName();
		holder.periodNumber.setText(periodName);
		holder.anchorName.setText(song.getSinger());
		container.removeView(view);
		container.addView(view);
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager destroy and recreate them all on each data
		// change, which is how setSongs takes effect.
		return POSITION_NONE;
	}

	/**
	 * Returns the ViewSwitcher found inside periodical_base_info_layout, inflated without a
	 * parent.
	 */
	private ViewSwitcher createSwitcher() {	
		View rootView = LayoutInflater.from(context).inflate(R.layout.periodical_base_info_layout, null);

		ViewSwitcher viewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
		return viewSwitcher;
	}
	
	public void setClickListener(View.OnClickListener listener){
		this.clickListener=listener;
	}
	
	public static class PagerViewHolder{
		CircleImageView headImage;
		TextView  periodNumber;
		TextView anchorName;
	}
}
