/*
 * Binds downloaded songs to list rows grouped by the day they were downloaded. formatDownloadDates
 * turns each song's last download time into a relative day name or a formatted date and stores it
 * in downloadStr; getView compares that label with the neighbouring songs to show a day header
 * only on the first row of each group and to hide the divider at the end of a group. In selectable
 * mode the rows show checkboxes that reflect isChecked; otherwise refreshPlayingSong records the
 * playing song's id so that row is highlighted. notifyDataSetChanged recomputes the labels before
 * redrawing, so list changes get fresh headers.
 */
package com.zaltatro.fm.mycenter.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.DateFormatUtils;
import com.zaltatro.fm.util.DayUtils;
import com.zaltatro.fm.util.FileUtils;

import java.util.Date;
import java.util.List;

public class DownloadListAdapter extends DownloadDeleteAdapter {

	private final String tag = DownloadListAdapter.class.getSimpleName();
	private List<Song> songs;
	private LayoutInflater inflater;
	private String playingSongId;
	private Context context = null;

	/**
	 * Keeps the caller's list itself, so changes the caller makes show up after
	 * notifyDataSetChanged; isSelectabIe goes to the base class.
	 */
	public DownloadListAdapter(Context context, List<Song> songs,
			boolean isSelectabIe) {
		this.songs = songs;
		inflater = LayoutInflater.from(context);
		this.context = context;
		super.setSelectable(isSelectabIe);
		formatDownloadDates();
	}

	@Override
	public int getCount() {
		// Needs a non-null song list.
		return songs.size();
	}

	@Override
	public Object getItem(int position) {
		return songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.download_list_item2, null);
			holder = new ViewHolder();
			holder.frontView = convertView
					.findViewById(R.id.download_list_item_front);
			holder.rootView = convertView.findViewById(R.id.root);
			holder.checkboxLayout = (LinearLayout) convertView
					.findViewById(R.id.download_list_item_linearlayout_checkbox);
			holder.checkBox = (CheckedTextView) convertView
					.findViewById(R.id.download_list_item_checkbox);
			holder.categoryText = (TextView) convertView
					.findViewById(R.id.download_list_item_textview_category);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.download_list_item_textview_time);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.download_list_item_textview_title);
			holder.durationText = (TextView) convertView
					.findViewById(R.id.download_list_item_textview_duaration);
			holder.fileSizeText = (TextView) convertView
					.findViewById(R.id.download_list_item_textview_file_size);
			holder.dividerView = convertView.findViewById(R.id.divider_view);
			holder.headDividerView = (View) convertView
					.findViewById(R.id.head_divider_view);
			// Background and checkbox visibility are set here only when the row is first inflated,
			// from the base class's selectable field.
			if (selectable) {
				holder.checkboxLayout.setVisibility(View.VISIBLE);
				holder.rootView
						.setBackgroundResource(R.drawable.listview_delete_selector);
			} else {
				holder.checkboxLayout.setVisibility(View.GONE);
				holder.rootView
						.setBackgroundResource(R.drawable.listview_selector);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Checkbox visibility is applied again on every bind, since a recycled row may have been
		// inflated under the other mode; the background is not applied again.
		if (super.isSelectable()) {
			holder.checkboxLayout.setVisibility(View.VISIBLE);
		} else {
			holder.checkboxLayout.setVisibility(View.GONE);
		}
		Song song = songs.get(position);
		if (song != null) {
			// The first row always shows its day label without the head divider; later rows show
			// label and head divider only when the previous song's downloadStr differs. Example:
			// labels A, A, B show the time text on rows 0 and 2, with a head divider only on row
			// 2.
			if (position == 0) {
				holder.timeText.setVisibility(View.VISIBLE);
				holder.headDividerView.setVisibility(View.GONE);
			} else {
				Song prevSong = songs.get(position - 1);
				if (prevSong != null
						&& !prevSong.downloadStr.equals(song.downloadStr)) {
					holder.timeText.setVisibility(View.VISIBLE);
					holder.headDividerView.setVisibility(View.VISIBLE);
				} else {
					holder.timeText.setVisibility(View.GONE);
					holder.headDividerView.setVisibility(View.GONE);
				}
			}
			holder.timeText.setText(song.downloadStr);
			holder.titleText.setText(song.getName());
			holder.categoryText.setText(song.getShowName());
			holder.durationText.setText(DateFormatUtils.formatSongLength(song
					.getDuration()));
			holder.fileSizeText.setText(FileUtils.formatFileSize(song
					.getFileSize()));
			holder.checkBox.setChecked(song.isChecked);

			// Highlighting applies only outside selectable mode once playingSongId is set; the
			// matching row shows frontView in the program_name colour and every other row is
			// reset, which recycled rows need.
			if (!selectable && playingSongId != null && song != null) {
				if (song.getId() != null
						&& song.getId().equals(playingSongId)) {
					holder.frontView.setVisibility(View.VISIBLE);
					holder.titleText.setTextColor(context.getResources()
							.getColor(R.color.program_name));
				} else {
					holder.frontView.setVisibility(View.GONE);
					holder.titleText.setTextColor(context.getResources()
							.getColor(R.color.download_list_magazine_name));
				}
			}
		}

		// Rows other than the last get a divider inset by a 30-pixel left margin; the next block
		// makes it INVISIBLE, keeping its height, when the following song starts a new day, and
		// the last row gets a divider with no margin.
		if (position < (getCount() - 1)) {
			holder.dividerView.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.dividerView
					.getLayoutParams();
			lp.setMargins(30, 0, 0, 0);
			holder.dividerView.setLayoutParams(lp);
		}

		if (position < (getCount() - 1)) {
			Song nextSong = songs.get(position + 1);
			if (nextSong != null
					&& !nextSong.downloadStr.equals(song.downloadStr)) {
				holder.dividerView.setVisibility(View.INVISIBLE);
			}
		} else if (position == (getCount() - 1)) {
			holder.dividerView.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.dividerView
					.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			holder.dividerView.setLayoutParams(lp);
		}
		return convertView;
	}

	private class ViewHolder {
		View rootView;
		View frontView;
		LinearLayout checkboxLayout;
		CheckedTextView checkBox;
		TextView categoryText;
		TextView timeText;
		TextView titleText;
		TextView durationText;
		TextView fileSizeText;
		View dividerView;
		View headDividerView;
	}

	/**
	 * Null songs are skipped; when relativeDayName returns null the date is formatted by
	 * DayUtils.formatDate instead.
	 */
	public void formatDownloadDates() {
		if (songs != null && songs.size() > 0) {
			for (Song song : songs) {
				if (song != null) {
					Date date = new Date(song.getLastDownloadTime());
					String str = DayUtils.relativeDayName(date);
					String timeText;
					if (str != null) {
						timeText = str;
					} else {
						timeText = DayUtils.formatDate(date);
					}
					song.downloadStr = timeText;
				}
			}
		} else
			return;

	}

	@Override
	public void notifyDataSetChanged() {
		formatDownloadDates();
		super.notifyDataSetChanged();
	}

	public void refreshPlayingSong() {
		// Updates only when there is a player song, playback is not in streaming mode and the
		// player is playing, buffering or paused; otherwise playingSongId keeps its old value and
		// nothing is redrawn.
		if (InternalPlaybackServiceUtil.getPlayerSong() != null
				&& !AppUtils.isStreamingMode()
				&& (InternalPlaybackServiceUtil.isPlaying()
						|| InternalPlaybackServiceUtil.isBuffering() || InternalPlaybackServiceUtil
						.isPauseing())) {

			playingSongId = InternalPlaybackServiceUtil.getPlayerSong().getId();
			// notifyDataSetChanged also recomputes the day labels before redrawing.
			notifyDataSetChanged();
		}
	}
}
