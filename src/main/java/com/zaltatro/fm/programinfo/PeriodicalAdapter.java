/*
 * Binds a list of PeriodicalInfo rows, each with a checkbox, and tracks the selected row positions
 * with running high- and low-quality size totals. setPeriodicals copies the rows, zeroes both
 * totals and loads the program's song ids. A row whose record key is in that id set gets a
 * disabled, unchecked box. Tapping a box toggles its position and adds or subtracts its sizes. The
 * owning activity reads the positions and totals to start downloads; the adapter in turn checks
 * the shared select-all box or asks the activity to uncheck it.
 */
package com.zaltatro.fm.programinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.internalplayer.player.PeriodicalInfo;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.DateFormatUtils;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 期刊下载列表的适配器
 */
public class PeriodicalAdapter extends BaseContextAdapter {
    /**
     * The adapter's own copy of the rows; setPeriodicals replaces its contents, never the list
     * object.
     */
    private ArrayList<PeriodicalInfo> periodicals = new ArrayList<PeriodicalInfo>();
    /**
     * Holds row positions, not record keys; setSelectedPositions swaps in the caller's list
     * object.
     */
    private List<Integer> selectedPositions = new ArrayList<Integer>();
    private int programId;
    /**
     * Sums over the selected rows; a row with one size of 0 counts its other size in both totals.
     */
    private long totalLowSize;
    private long totalHighSize;
    /**
     * Record keys treated as downloaded; rows with these keys cannot be selected.
     */
    private Set<Integer> downloadedIds;
    /**
     * Select-all box owned by the activity; checked here once every row is selected.
     */
    private CheckBox selectAllBox;

    public PeriodicalAdapter(Context context, int programId, CheckBox selectAllBox) {
        super(context);
        this.context = context;
        this.programId = programId;
        this.selectAllBox = selectAllBox;
    }
    
    /**
     * Existing selected positions are not touched here, only the rows, the totals and the id set.
     */
    public void setPeriodicals(ArrayList<PeriodicalInfo> periodicals) {
        this.periodicals.clear();
        this.periodicals.addAll(periodicals);
        totalLowSize = 0;
        totalHighSize = 0;
        // getSongIdsOrEmpty returns a new set on both of its paths, so downloadedIds is non-null
        // after this call.
        downloadedIds = ProgramSongQuery.getSongIdsOrEmpty(context, programId);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return periodicals.size();
    }

    public void setSelectedPositions(List<Integer> selectedPositions) {
        this.selectedPositions = selectedPositions;
    }

    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public Set<Integer> getDownloadedIds() {
        return downloadedIds;
    }

    public void setDownloadedIds(Set<Integer> downloadedIds) {
        // An existing set is refilled in place, so a reference handed out earlier by
        // getDownloadedIds sees the new ids; without one, the given set itself is kept.
        if (this.downloadedIds != null) {
            this.downloadedIds.clear();
            this.downloadedIds.addAll(downloadedIds);
        } else {
            this.downloadedIds = downloadedIds;
        }
    }

    @Override
    public Object getItem(int arg0) {
        // Rows are read from periodicals by position, so no item object is returned.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        // The row position doubles as its id.
        return arg0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup group) {
        ViewHolder holder;
        // A recycled row reuses the holder stored in its tag, so findViewById runs only when a
        // view is first inflated.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.download_periodical_item_layout, null);
            holder.titleView = (TextView) view.findViewById(R.id.qiname);
            holder.durationView = (TextView) view.findViewById(R.id.alltime);
            holder.playCountView = (TextView) view.findViewById(R.id.play_mount_txt);
            holder.createdTimeView = (TextView) view.findViewById(R.id.created_time);
            holder.checkBox = (CheckBox) view.findViewById(R.id.check_box);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final PeriodicalInfo info = periodicals.get(position);
        holder.durationView.setVisibility(View.VISIBLE);
        // Shows the duration with its leading zero stripped and a spoken form as content
        // description; a null or empty duration shows blank text.
        if (info.getFileDuration() != null && info.getFileDuration().length() > 0) {
            holder.durationView.setText(DateFormatUtils.stripLeadingZero(info.getFileDuration()));
            holder.durationView.setContentDescription(AppUtils.formatDurationText(DateFormatUtils.stripLeadingZero(info.getFileDuration())));
        } else {
            holder.durationView.setText("");
        }
        String createdTime = info.getRecordCreatedAt();
        holder.createdTimeView.setText(AppUtils.firstWord(createdTime));
        holder.playCountView.setText(info.getUserCount());
        holder.playCountView.setContentDescription(info.getUserCount() + "次播放");
        holder.titleView.setText(info.getRecordName());
        holder.titleView.setContentDescription(AppUtils.formatDateChinese(info.getRecordName()));
        // A downloaded row's box is disabled and unchecked, so neither a direct tap nor the row
        // click below can select it.
        if (downloadedIds != null && downloadedIds.contains(info.getRecordKey())) {

            holder.checkBox.setEnabled(false);
            holder.checkBox.setChecked(false);

        } else {
            holder.checkBox.setEnabled(true);
            if (selectedPositions.contains(position)) {
                holder.checkBox.setChecked(true);
            }else{
                holder.checkBox.setChecked(false);
            }

            // The position travels in the tag so the listener reads the row this view was last
            // bound to.
            holder.checkBox.setTag(position);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    // remove((Object) position) removes the Integer value; remove(int) would drop
                    // the element at that index.
                    if (selectedPositions.contains(position)) {
                        selectedPositions.remove((Object) position);
                        VoiceLog.info("dev042", getCount() + "," + selectedPositions.size());
                        // Mirrors the add branch: when one size is 0 the other is used for both
                        // totals. Example: high 0, low 300 takes 300 off each total; high 500, low
                        // 300 takes 500 and 300.
                        if (info.getHighFileSize() == 0) {
                            totalHighSize -= info.getLowFileSize();
                            totalLowSize -= info.getLowFileSize();
                        } else if (info.getLowFileSize() == 0) {
                            totalHighSize -= info.getHighFileSize();
                            totalLowSize -= info.getHighFileSize();
                        } else {
                            totalHighSize -= info.getHighFileSize();
                            totalLowSize -= info.getLowFileSize();
                        }
                        // Any deselection unchecks select-all through the activity, which does it
                        // without firing its checked-change handler.
                        if (context != null && context instanceof PeriodicalDownloadActivity) {
                            ((PeriodicalDownloadActivity) context).resetSelectAll();
                        }
                    } else {
                        selectedPositions.add(position);
                        if (info.getHighFileSize() == 0) {
                            totalHighSize += info.getLowFileSize();
                            totalLowSize += info.getLowFileSize();
                        } else if (info.getLowFileSize() == 0) {
                            totalHighSize += info.getHighFileSize();
                            totalLowSize += info.getHighFileSize();
                        } else {
                            totalHighSize += info.getHighFileSize();
                            totalLowSize += info.getLowFileSize();
                        }
                        /***
                         * 如果全部选中
                         */
                        if (getCount() == selectedPositions.size()) {
                            selectAllBox.setChecked(true);
                        }
                    }
                }
            });
        }
        // Tapping anywhere on the row forwards to the box, but only while it is enabled.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder) v.getTag();
                if (holder.checkBox.isEnabled()) {
                    holder.checkBox.performClick();
                }

            }
        });

        return view;
    }

    /**
     * Caches the row's child views in the row's tag.
     */
    private static class ViewHolder {
        TextView titleView;
        TextView durationView;
        TextView playCountView;
        CheckBox checkBox;
        TextView createdTimeView;
    }

    public long getTotalHighSize() {
        return totalHighSize;
    }

    /**
     * The activity zeroes or overwrites both totals through these setters whenever it rebuilds the
     * selection.
     */
    public void setTotalHighSize(long totalHighSize) {
        this.totalHighSize = totalHighSize;
    }

    public long getTotalLowSize() {
        return totalLowSize;
    }

    public void setTotalLowSize(long totalLowSize) {
        this.totalLowSize = totalLowSize;
    }

}
