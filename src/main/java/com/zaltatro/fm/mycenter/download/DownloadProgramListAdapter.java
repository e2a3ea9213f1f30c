/*
 * Binds a list of Song objects to rows showing title, duration, file size and download time,
 * recycling row views through a ViewHolder stored as the row tag. The delete-mode flag given to
 * the constructor decides, when a row is first inflated, whether its checkbox column shows and
 * which background selector it uses. refreshPlayingState reads the player's current song into
 * playingSongId and redraws. getView then highlights the row whose id matches, outside delete mode
 * only.
 */
package com.zaltatro.fm.mycenter.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.DateFormatUtils;
import com.zaltatro.fm.util.DayUtils;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.Song;

import java.util.Date;
import java.util.List;

/**
 * 下载以后的节目列表
 */
public class DownloadProgramListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference and not copied, so a caller that changes this list and then calls
     * notifyDataSetChanged sees the change here.
     */
    private List<Song> songs;
    /**
     * Fixed for the adapter's life. getView applies it only when inflating a new row, which is
     * enough because every row is inflated under the same value.
     */
    private boolean deleteMode;
    /**
     * Id of the song last seen playing, buffering or paused. It stays null until
     * refreshPlayingState finds one, and while it is null no row is highlighted.
     */
    private String playingSongId;

    public DownloadProgramListAdapter(Context context, List<Song> songs, boolean initDeleteMode) {
        this.context = context;
        this.songs = songs;
        this.inflater = LayoutInflater.from(context);
        deleteMode = initDeleteMode;
    }

    @Override
    public int getCount() {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.download_program_list_item, null);
            holder = new ViewHolder();
            holder.rootView = convertView.findViewById(R.id.root);
            holder.frontView = convertView.findViewById(R.id.download_program_list_item_front);
            holder.checkboxLayout = (LinearLayout) convertView.findViewById(R.id.program_list_item_linearlayout_checkbox);
            holder.checkBox = (CheckedTextView) convertView.findViewById(R.id.program_list_item_checkbox);
            holder.titleView = (TextView) convertView.findViewById(R.id.program_list_item_textview_title);
            holder.durationView = (TextView) convertView.findViewById(R.id.program_list_item_textview_duaration);
            holder.fileSizeView = (TextView) convertView.findViewById(R.id.program_list_item_textview_file_size);
            holder.downloadTimeView = (TextView) convertView.findViewById(R.id.program_list_item_textview_download_time);
            holder.footLine = convertView.findViewById(R.id.foot_line);
            
            if (deleteMode) {
                holder.checkboxLayout.setVisibility(View.VISIBLE);
                holder.rootView.setBackgroundResource(R.drawable.listview_delete_selector);
            } else {
                holder.checkboxLayout.setVisibility(View.GONE);
                holder.rootView.setBackgroundResource(R.drawable.listview_selector);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on every bind, not only on inflation, because a recycled row may move to or from
        // the last position. The last row's divider spans the full width and the others are inset
        // 15dp from the left; with 3 songs, only position 2 gets a zero margin.
        if (position == getCount() - 1) {
            RelativeLayout.LayoutParams lllp = (RelativeLayout.LayoutParams) holder.footLine.getLayoutParams();
            lllp.setMargins(0, 0, 0, 0);
            holder.footLine.setLayoutParams(lllp);
        } else {
            RelativeLayout.LayoutParams lllp = (RelativeLayout.LayoutParams) holder.footLine.getLayoutParams();
            lllp.setMargins(AppUtils.dpToPx(context, 15), 0, 0, 0);
            holder.footLine.setLayoutParams(lllp);
        }
        Song song = songs.get(position);
        // A null entry keeps whatever text the recycled row last showed.
        if (song != null) {
            holder.titleView.setText(song.getName());
            holder.durationView.setText(DateFormatUtils.formatSongLength(song.getDuration()));
            holder.fileSizeView.setText(FileUtils.formatFileSize(song.getFileSize()));
            holder.downloadTimeView.setText(DayUtils.formatDate(new Date(song.getLastDownloadTime())));
            // The checkbox reflects the song's own isChecked field, so selection state lives in
            // the Song objects rather than in the views.
            holder.checkBox.setChecked(song.isChecked);
        }
        // Highlighting is skipped in delete mode or before a playing id is known, and a song with
        // a null id is never highlighted.
        if (!deleteMode && playingSongId != null && song != null) {
            if (song.getId() != null && song.getId().equals(playingSongId)) {
                holder.frontView.setVisibility(View.VISIBLE);
                holder.titleView.setTextColor(context.getResources().getColor(R.color.program_name));
            } else {
                holder.frontView.setVisibility(View.GONE);
                holder.titleView.setTextColor(context.getResources().getColor(R.color.download_list_magazine_name));
            }
        }
        return convertView;
    }
    
    /**
     * 刷新播放状态，设置哪个歌曲是正在播放状态
     */
    public void refreshPlayingState() {
        // Only when a player song exists, streaming mode is off and the player is playing,
        // buffering or paused does this update the id and redraw. Otherwise the previous id and
        // display stay as they are.
        if (InternalPlaybackServiceUtil.getPlayerSong() != null && !AppUtils.isStreamingMode()) {
            if (InternalPlaybackServiceUtil.isPlaying() || InternalPlaybackServiceUtil.isBuffering() || InternalPlaybackServiceUtil.isPauseing()) {
                playingSongId = InternalPlaybackServiceUtil.getPlayerSong().getId();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Caches the row's child views so that recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        public View rootView;
        public View frontView;
        public LinearLayout checkboxLayout;
        public CheckedTextView checkBox;
        public TextView titleView;
        public TextView downloadTimeView;
        public TextView durationView;
        public TextView fileSizeView;
        public View footLine;
    }
    
}
