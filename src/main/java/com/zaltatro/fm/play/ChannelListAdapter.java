/*
 * Binds a schedule of programs to list rows. When the list is null or empty, it shows a single
 * full-height placeholder row instead. Each program row shows the clock part of its start string,
 * its name and a status label. The label text, visibility and colors depend on the row's place
 * relative to selectedIndex, the appointments read once in the constructor, replayFlag, the
 * current date and whether the playback service is in record-play mode. setSelectedIndex only
 * stores the index; rows change when the list next rebinds them.
 */
package com.zaltatro.fm.play;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.db.dao.LiveAppointmentDao;
import com.zaltatro.fm.db.entity.LiveAppointment;
import com.zaltatro.fm.entry.ProgramEntry;
import com.zaltatro.fm.programinfo.BaseContextAdapter;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.DateFormatUtils;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 播放节目纲要适配器
 */
public class ChannelListAdapter extends BaseContextAdapter {

    /**
     * Used in getView to inflate rows, read the screen height and convert dp.
     */
    private Context context = null;
    /**
     * Replaced by the constructor's list; getCount swaps a null list for an empty one so the
     * placeholder row can still be counted.
     */
    private List<ProgramEntry> programs = new ArrayList<ProgramEntry>();
    /**
     * Snapshot of the stored appointments, taken only in the constructor, so appointments added
     * later are not seen by this adapter.
     */
    private List<LiveAppointment> appointments;
    /**
     * Two layouts, placeholder and program, so the list recycles each inflated view only for rows
     * of its own kind.
     */
    private final int typeCount = 2;
    private final int emptyType = 0;
    private final int itemType = 1;
    /**
     * Row treated as the one now playing; rows with a smaller position are earlier programs.
     * Defaults to the first row.
     */
    private int selectedIndex = 0;
    /**
     * A value of 1 gives earlier programs the replay label; any other value hides their status
     * label.
     */
    private int replayFlag;

    public ChannelListAdapter(Context context, List<ProgramEntry> programs, int replayFlag) {
        super(context);
        this.context = context;
        this.programs = programs;
        this.replayFlag = replayFlag;
        // The result may be null; the matching loop in getView checks for that before iterating.
        appointments = LiveAppointmentDao.getInstance().queryAppointments(null, null, null);
    }

    @Override
    public int getViewTypeCount() {
        return typeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The type ignores position: either every row is the placeholder or every row is a
        // program.
        if (programs != null && programs.size() != 0) {
            return itemType;
        }
        return emptyType;
    }

    @Override
    public int getCount() {
        if (programs == null) {
            programs = new ArrayList<ProgramEntry>();
        }
        // An empty list still yields one row, the placeholder; e.g. 0 programs give a count of 1,
        // and 5 programs give 5.
        return programs.size() == 0 ? 1 : programs.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedIndex(int posi) {
        this.selectedIndex = posi;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
        case emptyType:
            EmptyHolder emptyHolder;
            if (convertView == null) {
                emptyHolder = new EmptyHolder();
                convertView = View.inflate(context, R.layout.empty_programlist_layout, null);
                emptyHolder.tipText = (TextView) convertView.findViewById(R.id.tip_txt);
                convertView.setTag(emptyHolder);
            } else {
                emptyHolder = (EmptyHolder) convertView.getTag();
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emptyHolder.tipText.getLayoutParams();
            // The tip is stretched to the screen height minus 210dp, recomputed on each bind; e.g.
            // if dpToPx returns 630 on a 1920px-high screen, the height is 1290px.
            layoutParams.height = AppUtils.getScreenHeight(context) - AppUtils.dpToPx(context, 210.0F);
            emptyHolder.tipText.setLayoutParams(layoutParams);
            emptyHolder.tipText.setTextColor(Color.WHITE);
            break;
        case itemType:
            ChannelItemHolder itemHolder;
            if (convertView == null) {
                itemHolder = new ChannelItemHolder();
                convertView = View.inflate(context, R.layout.chennel_list_item_layout, null);
                itemHolder.timeText = (TextView) convertView.findViewById(R.id.time);
                itemHolder.nameText = (TextView) convertView.findViewById(R.id.name);
                itemHolder.statusText = (TextView) convertView.findViewById(R.id.play_status_txt);
                itemHolder.alphaView = convertView.findViewById(R.id.alpha_view);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ChannelItemHolder) convertView.getTag();
            }
            if (programs != null) {
                ProgramEntry program = programs.get(position);
                if (program != null) {
                    itemHolder.nameText.setText(program.getName());
                    String str = program.getStartTime();
                    // The start string holds a date and a clock time separated by one space.
                    // strs[1] is the clock text shown in the row, and strs[0] is the date compared
                    // with the current record below.
                    String[] strs = str.split(" ");
                    itemHolder.timeText.setText(strs[1]);
                    // The selected row is labelled live. It is white, except in record-play mode,
                    // where it takes the same color as rows that are not being replayed.
                    if (position == selectedIndex) {
                        itemHolder.statusText.setText("直播中");
                        if (!PlaybackServiceManager.isRecordPlayMode()) {
                            itemHolder.nameText.setTextColor(Color.WHITE);
                            itemHolder.timeText.setTextColor(Color.WHITE);
                            itemHolder.statusText.setTextColor(Color.WHITE);
                        } else {
                            itemHolder.nameText.setTextColor(-2902273);
                            itemHolder.timeText.setTextColor(-2902273);
                            itemHolder.statusText.setTextColor(-2902273);
                        }
                    } else {
                        // An appointment matches when it is for this program's channel (the list
                        // stores the channel key as its id) and its time, formatted like the
                        // program's start string, equals it exactly.
                        boolean isMatched = false;
                        if (appointments != null)
                            for (int i = 0; i < appointments.size(); i++) {
                                if (appointments.get(i).getAppointmentId() == program.getChannelKey()) {
                                    if (DateFormatUtils.formatTimeWith("yyyyMMdd HH:mm", appointments.get(i).getAppointmentTime()).equals(program.getStartTime())) {
                                        isMatched = true;
                                        break;
                                    }
                                }
                            }
                        // Chooses between the booked label and the plain booking label.
                        if (isMatched) {
                            itemHolder.statusText.setText("已预约");
                        } else {
                            itemHolder.statusText.setText("预约");
                        }
                        PlaybackServiceManager.getCurrentRecord();
                        // A non-selected row turns white only while a record is playing whose date
                        // and start time equal this row's two start-string parts.
                        boolean isPlayed = PlaybackServiceManager.isRecordPlayMode()
                                && PlaybackServiceManager.getCurrentRecord() != null
                                && PlaybackServiceManager.getCurrentRecord().getDate().equals(strs[0])
                                && PlaybackServiceManager.getCurrentRecord().getStartTime().equals(strs[1]);
                        if (isPlayed) {
                            itemHolder.nameText.setTextColor(Color.WHITE);
                            itemHolder.timeText.setTextColor(Color.WHITE);
                            itemHolder.statusText.setTextColor(Color.WHITE);
                        } else {
                            itemHolder.nameText.setTextColor(-2902273);
                            itemHolder.timeText.setTextColor(-2902273);
                            itemHolder.statusText.setTextColor(-2902273);
                        }
                    }
                    // Rows before the selected one get the replay label or are hidden, depending
                    // on replayFlag. Other rows are set visible again because a recycled view may
                    // still carry GONE from an earlier bind.
                    if (position < selectedIndex) {
                        // 如果为正在播放的节目之前的并且该节目为可回听节目
                        if (replayFlag == 1) {
                            itemHolder.statusText.setVisibility(View.VISIBLE);
                            itemHolder.statusText.setText("回听");
                        } else {
                            itemHolder.statusText.setVisibility(View.GONE);
                        }
                    } else {
                        itemHolder.statusText.setVisibility(View.VISIBLE);
                    }

                    // This date check runs last, so it overrides the labels set above. A program
                    // dated before today gets replay or is hidden even if it is the selected row.
                    Date date = new Date();
                    String currDateStr = DateFormatUtils.formatDateWith(date, "yyyyMMdd");
                    int currDate = Integer.parseInt(currDateStr);
                    // Both values are eight-digit yyyyMMdd numbers, so integer order matches
                    // calendar order.
                    int programDate = Integer.parseInt(program.getStartTime().split(" ")[0]);
                    if (programDate < currDate) {// 早于当天日期的节目
                        if (replayFlag == 1) {
                            itemHolder.statusText.setVisibility(View.VISIBLE);
                            itemHolder.statusText.setText("回听");
                        } else {
                            itemHolder.statusText.setVisibility(View.GONE);
                        }
                    }
                    // Sets the overlay's alpha to 130 of 255, roughly half opaque, on every bind.
                    itemHolder.alphaView.getBackground().setAlpha(130);
                }
            }
            break;
        }
        return convertView;
    }

    /**
     * Views of a recycled row, stored in the row's tag so findViewById runs only when the row is
     * inflated.
     */
    private static class EmptyHolder {
        TextView tipText;
    }

    private static class ChannelItemHolder {
        TextView timeText;
        TextView nameText;
        TextView statusText;
        View alphaView;
    }
}
