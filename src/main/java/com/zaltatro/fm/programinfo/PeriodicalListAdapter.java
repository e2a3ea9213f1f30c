/*
 * Shows one list row per PeriodicalInfo, with its name and a shortened duration, and colours
 * differently the row whose record key matches playingSongId. setPeriodicals copies the given
 * records into the adapter's own list, takes the id from the player's current song, and redraws.
 * getView compares each record key with that id. refreshPlayingSongId works the id out again from
 * the player-type preference but does not redraw. getItem returns null, so callers read records
 * through getPeriodicals.
 */
package com.zaltatro.fm.programinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.PeriodicalInfo;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class PeriodicalListAdapter extends BaseContextAdapter{


	private Context context=null;
	/**
	 * Record key to highlight. setPeriodicals sets it to -1 when there is no player song or
	 * streaming mode is on; refreshPlayingSongId sets it to 0 for player type 0.
	 */
	private int playingSongId=-1;	
	private List<PeriodicalInfo> periodicals=new ArrayList<PeriodicalInfo>();
	/**
	 * 构造函数
	 * */
	public PeriodicalListAdapter(Context context) {
		super(context);
		this.context=context;
		
	}
	
	public List<PeriodicalInfo> getPeriodicals() {
		return periodicals;
	}

	public void setPeriodicals(List<PeriodicalInfo> periodicals) {
		// Clearing and refilling keeps the same list object, so a list obtained earlier from
		// getPeriodicals stays in step with the adapter.
		this.periodicals.clear();
		this.periodicals.addAll(periodicals);
		if(InternalPlaybackServiceUtil.getPlayerSong() != null && !AppUtils.isStreamingMode()){
			// The player song id is a string. Integer.parseInt throws NumberFormatException if it
			// is not numeric, and this method does not catch it.
			playingSongId=Integer.parseInt(InternalPlaybackServiceUtil.getPlayerSong().getId());
		}else{
			playingSongId=-1;
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return periodicals.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProgramViewHolder viewHolder=null;
		// A new row is inflated and its two text views looked up once; a recycled row reuses the
		// holder stored in its tag.
		if(convertView==null){
			viewHolder=new ProgramViewHolder();
			convertView=View.inflate(context, R.layout.program_list_item, null);
			viewHolder.nameView=(TextView) convertView.findViewById(R.id.qiname);
			viewHolder.durationView=(TextView) convertView.findViewById(R.id.alltime);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ProgramViewHolder) convertView.getTag();
		}
		
		PeriodicalInfo record=periodicals.get(position);
		if(record!=null){
			viewHolder.nameView.setText(record.getRecordName());
			viewHolder.nameView.setContentDescription(AppUtils.formatDateChinese(record.getRecordName()));
			viewHolder.durationView.setText(formatDuration(record.getFileDuration()));
			viewHolder.durationView.setContentDescription(AppUtils.formatDurationText(formatDuration(record.getFileDuration())));
			// The colour is set in both branches, so a recycled row never keeps the highlight of
			// the record it showed before.
			if(record.getRecordKey()==playingSongId){
				viewHolder.nameView.setTextColor(context.getResources().getColorStateList(R.color.dialog_txt));
				viewHolder.durationView.setTextColor(context.getResources().getColorStateList(R.color.dialog_txt));
			}else{
				viewHolder.nameView.setTextColor(context.getResources().getColorStateList(R.color.purple));
				viewHolder.durationView.setTextColor(context.getResources().getColorStateList(R.color.purple));
			}
		}
		return convertView;
	}

	public int getPlayingSongId() {
		return playingSongId;
	}
	
	/**
	 * Shortens a duration string. "3:25" (length 4) becomes "03:25", "00:03:25" drops its first
	 * three characters to give "03:25", and "05:30" or "01:03:25" lose the leading zero. Null or
	 * one-character input throws inside the try and is returned unchanged.
	 */
	private String formatDuration(String time) {
		try {
			if (time.length() == 4)
				time = "0" + time;
			else if (time.charAt(0) == '0' && time.charAt(1) == '0')
				time = time.substring(3);
			else if (time.charAt(0) == '0' && time.charAt(1) > '0')
				time = time.substring(1);
		} catch (Exception e) {
		}
		return time;
	}
	
	
	/**
	 * Player type 1 with a current song uses that song's id, type 0 gives 0, and anything else
	 * gives -1. Callers must call notifyDataSetChanged afterwards for the row colours to change.
	 */
	public void refreshPlayingSongId() {
		if (AppPreferences.getInstance().getKugouPlayerType() == 1 &&
				InternalPlaybackServiceUtil.getPlayerSong() != null) {
			playingSongId=Integer.parseInt(InternalPlaybackServiceUtil.getPlayerSong().getId());
		}else if(AppPreferences.getInstance().getKugouPlayerType() ==0){
			playingSongId = 0;
		} else {
			playingSongId = -1;
		}
	}
	
	private static class ProgramViewHolder{
		TextView nameView;
		TextView durationView;
	}


}
