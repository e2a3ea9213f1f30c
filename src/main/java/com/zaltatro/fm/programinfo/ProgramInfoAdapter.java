/*
 * Binds a list of PeriodicalInfo rows, marking the row that is playing and each row's download
 * state. setData copies the list, works out playingKey from the playback service, and reads this
 * listKey's downloaded ids and song records through ProgramSongQuery, sorting the records into
 * loadingKey, downloadingKeys and per-id ItemTags. getView turns that state into each row's text,
 * colors and download icon or label, and puts an ItemTag and the shared click listener on both
 * download views. updateDownloadState later uses that tag to change one row in place without a
 * full rebind.
 */
package com.zaltatro.fm.programinfo;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.PeriodicalInfo;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.DateFormatUtils;
import com.zaltatro.fm.util.DayUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProgramInfoAdapter extends BaseContextAdapter {

    private Context context = null;
    /**
     * Record key of the row drawn as playing; -1 matches no row, and refreshPlayingKey can also
     * set 0.
     */
    private int playingKey = -1;
    private int recordKey;
    private String recordName;
    private int flag;
    private List<PeriodicalInfo> periodicals = new ArrayList<PeriodicalInfo>();
    /**
     * Id of the song record whose status is 1, 2 or 3 in the last setData, or -1 when there is
     * none; if several records match, the last one in query order wins.
     */
    private int loadingKey = -1;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private View.OnClickListener clickListener;
    /**
     * Ids returned by getSongIds for listKey; null means no row gets the downloaded icon.
     */
    private Set<Integer> downloadedKeys;
    /**
     * Ids of song records whose status is neither 5 nor 1 to 3; these rows show the waiting text,
     * and the set is null when the song query returned null.
     */
    private Set<Integer> downloadingKeys;
    /**
     * One tag per song id, keeping the per-quality availability flags between binds.
     */
    private Map<Integer, ItemTag> itemTags;
    private int listKey;

    public ProgramInfoAdapter(Context context, int listKey) {
        super(context);
        this.context = context;
        this.listKey = listKey;
    }

    /**
     * Turns a yyyy-MM-dd value into the label from DayUtils.daysAgoLabel. Null input gives an
     * empty string, and so does a value that fails to parse, because the ParseException is
     * swallowed and ret stays empty. Only when daysAgoLabel returns null does the value fall back
     * to dropping its first two characters, so a four-digit year keeps only its last two digits.
     */
    public String formatDate(String value) {

        String ret = "";

        if (value == null) {
            ret = "";
        } else {
            ret = "";

            try {
                ret = DayUtils.daysAgoLabel(dateFormat.parse(value));
            } catch (ParseException e) {
            }

            if (ret == null) {
                ret = value.substring(2);
            }
        }

        return ret;
    }

    public List<PeriodicalInfo> getPeriodicals() {
        return periodicals;
    }

    /**
     * Replaces all row data and download state, then redraws; call it again whenever downloads or
     * playback change so getView sees current sets.
     */
    public void setData(int flag, int recordKey, String recordName, List<PeriodicalInfo> list) {
        this.flag = flag;
        this.recordKey = recordKey;
        this.recordName = recordName;
        periodicals.clear();
        periodicals.addAll(list);

        // A song counts as playing only when the player has one, streaming mode is off, and the
        // service is playing, buffering or paused. The song id must parse as an int, otherwise
        // parseInt throws NumberFormatException.
        if (InternalPlaybackServiceUtil.getPlayerSong() != null && !AppUtils.isStreamingMode()
                && (InternalPlaybackServiceUtil.isPlaying() || InternalPlaybackServiceUtil.isBuffering() || InternalPlaybackServiceUtil.isPauseing()))
            playingKey = Integer.parseInt(InternalPlaybackServiceUtil.getPlayerSong().getId());
        else playingKey = -1;

        downloadedKeys = ProgramSongQuery.getSongIds(context, listKey);

        List<Song> songs = ProgramSongQuery.getSongs(context, listKey);

        // Reset before the loop so a list with no active record leaves no row marked as
        // downloading.
        loadingKey = -1;
        if (songs != null) {
            Log.i("mytest", ">>>>>>>>>>>>>>>>" + songs.size());
            downloadingKeys = new HashSet<Integer>();
            Song s;
            for (int i = 0; i < songs.size(); i++) {
                s = songs.get(i);
                // Status 5 records are skipped, status 1, 2 or 3 becomes loadingKey, and every
                // other status goes into downloadingKeys.
                if (s.getStatus() == 5) {

                } else if (s.getStatus() == 3 || s.getStatus() == 2 || s.getStatus() == 1) {
                    loadingKey = Integer.parseInt(s.getId());
                } else {
                    downloadingKeys.add(Integer.parseInt(s.getId()));
                }
            }
        } else {
            downloadingKeys = null;
        }

        // Each tag starts with both qualities available; a record with quality 0 clears
        // highAvailable and one with quality 1 clears standardAvailable. Two records for the same
        // id, one at each quality, therefore leave both flags false.
        itemTags = null;
        if (songs != null) {
            itemTags = new HashMap<Integer, ItemTag>();
            for (int i = 0; i < songs.size(); i++) {
                Song song = songs.get(i);
                int id = Integer.parseInt(song.getId());
                ItemTag tag;

                if (itemTags.containsKey(id)) {
                    tag = itemTags.get(id);
                } else {
                    tag = new ItemTag(id);
                    itemTags.put(id, tag);
                }

                if (song.getToneQuality() == 0) {
                    tag.highAvailable = false;
                } else if (song.getToneQuality() == 1) {
                    tag.standardAvailable = false;
                }
            }
        }

        notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    /**
     * Chooses playingKey from the player type preference: type 1 with a current song uses that
     * song's id, type 0 sets 0, and any other case sets -1. Unlike setData it checks neither play
     * state nor streaming mode, and it does not redraw, so rows keep their old marking until
     * notifyDataSetChanged runs.
     */
    public void refreshPlayingKey() {
        if (AppPreferences.getInstance().getKugouPlayerType() == 1 && InternalPlaybackServiceUtil.getPlayerSong() != null)
            playingKey = Integer.parseInt(InternalPlaybackServiceUtil.getPlayerSong().getId());
        else if (AppPreferences.getInstance().getKugouPlayerType() == 0)
            playingKey = 0;
        else playingKey = -1;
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
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Row views are reused: a new one is inflated and its children cached in a ViewHolder kept
        // as the view's tag, while a reused view gets that holder back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.programinfo_list_item_layout, null);
            holder.frontView = convertView.findViewById(R.id.programinfo_list_item_front);
            holder.nameText = (TextView) convertView.findViewById(R.id.qiname);
            holder.durationText = (TextView) convertView.findViewById(R.id.alltime);
            holder.playCountText = (TextView) convertView.findViewById(R.id.play_mount_txt);
            holder.downloadText = (TextView) convertView.findViewById(R.id.download_text);
            holder.downloadImage = (ImageView) convertView.findViewById(R.id.download_img);
            holder.createdTimeText = (TextView) convertView.findViewById(R.id.created_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PeriodicalInfo info = periodicals.get(position);

        if (info != null) {
            holder.durationText.setVisibility(View.VISIBLE);
            holder.playCountText.setText(info.getUserCount());
            // Content descriptions give screen readers the play count followed by a times-played
            // suffix.
            holder.playCountText.setContentDescription(info.getUserCount() + "次播放");

            if (info.getFileDuration() != null && info.getFileDuration().length() > 0) {
                holder.durationText.setText(DateFormatUtils.stripLeadingZero(info.getFileDuration()));
                holder.durationText.setContentDescription(AppUtils.formatDurationText(DateFormatUtils.stripLeadingZero(info.getFileDuration())));
            } else {
                holder.durationText.setText("");
            }

            holder.nameText.setText(info.getRecordName());
            holder.nameText.setContentDescription(AppUtils.formatDateChinese(info.getRecordName()));

            // Both branches set visibility and color, so a view reused from the playing row is
            // reset when it shows another row.
            if (info.getRecordKey() == playingKey) {
                holder.frontView.setVisibility(View.VISIBLE);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.program_name));
            } else {
                holder.frontView.setVisibility(View.GONE);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.download_list_magazine_name));
            }

            String createdAt = info.getRecordCreatedAt();
            // Only the first word of the created-at value goes to formatDate.
            holder.createdTimeText.setText(formatDate(AppUtils.firstWord(createdAt)));

            // 1.是否已下载
            if (downloadedKeys != null && downloadedKeys.contains(info.getRecordKey())) {
                // A downloaded key can still be overridden by the chain below: if it is also
                // waiting or loading, the text replaces the icon.
                holder.downloadText.setVisibility(View.GONE);
                holder.downloadImage.setVisibility(View.VISIBLE);
                holder.downloadImage.setImageResource(R.drawable.icon_downloaded);
                holder.downloadImage.setContentDescription(context.getString(R.string.accessibility_tips_has_download_pro));
            }
            // 2.是否正在下载或正在等待
            if (downloadingKeys != null && downloadingKeys.contains(info.getRecordKey()) && info.getRecordKey() != loadingKey) {
                holder.downloadText.setVisibility(View.VISIBLE);
                holder.downloadText.setText("等待中");
                holder.downloadImage.setVisibility(View.GONE);

            } else if (loadingKey != -1 && info.getRecordKey() == loadingKey) {
                holder.downloadText.setVisibility(View.VISIBLE);
                holder.downloadText.setText("下载中");
                holder.downloadImage.setVisibility(View.GONE);

            }
            // 3.如果没有下载则显示下载按钮
            else if (downloadedKeys == null || !downloadedKeys.contains(info.getRecordKey())) {

                holder.downloadText.setVisibility(View.GONE);
                holder.downloadImage.setVisibility(View.VISIBLE);
                holder.downloadImage.setImageResource(R.drawable.download_button_icon);
                holder.downloadImage.setContentDescription(context.getString(R.string.accessibility_tips_download_pro));
            }

            ItemTag itemTag;
            // The tag from setData is reused so its quality flags survive rebinds; a row with no
            // song record gets a fresh tag whose recordKey stays 0.
            if (itemTags != null && itemTags.containsKey(info.getRecordKey())) {
                itemTag = itemTags.get(info.getRecordKey());
            } else {
                itemTag = new ItemTag(position, holder);
            }

            // Position and holder are overwritten on every bind because reused views move between
            // rows.
            itemTag.position = position;
            itemTag.holder = holder;

            holder.downloadImage.setTag(itemTag);
            holder.downloadText.setTag(itemTag);

            // The listener receives the clicked download view, whose tag is this ItemTag.
            holder.downloadImage.setOnClickListener(clickListener);
            holder.downloadText.setOnClickListener(clickListener);
        }

        return convertView;
    }

    public int getPlayingKey() {
        return playingKey;
    }

    /**
     * The view's tag must be an ItemTag bound by getView, otherwise the cast fails or holder is
     * null. Only status 1 changes anything: the row shows the downloading text when no song is
     * loading or this row is the loading one, otherwise the waiting text, and the chosen quality
     * is marked unavailable, 0 clearing highAvailable and any other value clearing
     * standardAvailable.
     */
    public void updateDownloadState(View view, int status, int quality) {
        ItemTag tag = (ItemTag) view.getTag();
        ViewHolder holder = tag.holder;

        switch (status) {
            case 1:
                holder.downloadImage.setVisibility(View.GONE);
                holder.downloadText.setVisibility(View.VISIBLE);

                if (loadingKey == -1 || loadingKey == periodicals.get(((ItemTag) view.getTag()).position).getRecordKey()) {
                    holder.downloadText.setText("下载中");
                } else {
                    holder.downloadText.setText("等待中");
                }

                if (quality == 0) {
                    ((ItemTag) view.getTag()).highAvailable = false;
                } else {
                    ((ItemTag) view.getTag()).standardAvailable = false;
                }

                holder.downloadImage.setOnClickListener(clickListener);
                holder.downloadText.setOnClickListener(clickListener);
                break;
        }
    }

    private static class ViewHolder {
        View frontView;
        TextView nameText;
        TextView durationText;
        TextView playCountText;
        TextView createdTimeText;
        TextView downloadText;
        ImageView downloadImage;
    }

    /**
     * Tag shared by a row's two download views; holder and position come from getView, the
     * availability flags from setData and updateDownloadState.
     */
    public static class ItemTag {

        public int position;
        public ViewHolder holder;
        public boolean standardAvailable = true;
        public boolean highAvailable = true;
        public int recordKey;

        public ItemTag(int recordKey) {
            this.recordKey = recordKey;
        }

        public ItemTag(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }
    }

}
