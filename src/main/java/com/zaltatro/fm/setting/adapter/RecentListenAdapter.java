/*
 * Lists recently played items. Each item is a Parcelable that is either a RadioEntry or a
 * PeriodicalInfo, and a section title appears above the row when sectionTitles holds a non-empty
 * string for that position. Edit mode adds a checkbox to each row. setEditMode(true) clears the
 * selection and builds the click handler, which toggles positions in checkedPositions and tells
 * OnSelectAllListener whether every row is now selected. Callers read the selection with
 * getCheckedPositions and the backing list with getEntries, so the selected positions index
 * straight into that list.
 */
package com.zaltatro.fm.setting.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.internalplayer.player.PeriodicalInfo;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import com.zaltatro.fm.util.AppUtils;
public class RecentListenAdapter extends BaseAdapter {
    private Context context;
    /**
     * Only each entry's value is rendered; the key is not read by this adapter.
     */
    private List<Entry<Long, Parcelable>> entries;
    private DisplayImageOptions imageOptions;
    /**
     * Maps a list position to its section header text; a position with no key or an empty string
     * shows no header. The map must not be null, since getView reads it for every row.
     */
    private HashMap<Integer, String> sectionTitles;
    private boolean editMode = false;
    /**
     * Holds the positions of checked rows. It is created in the constructor and emptied each time
     * edit mode is switched on, but left as it is when edit mode is switched off.
     */
    private Set<Integer> checkedPositions;
    private OnClickListener checkClickListener;
    private OnSelectAllListener selectAllListener;
    private OnClickListener rowClickListener;

    public void setSelectAllListener(OnSelectAllListener listener) {
        this.selectAllListener = listener;
    }

    /**
     * Switching edit mode off only hides the checkboxes on the next redraw; the previous selection
     * and click handler stay in place.
     */
    public void setEditMode(boolean edit) {
        this.editMode = edit;
        if (edit) {
            if (checkedPositions == null) {
                checkedPositions = new HashSet<Integer>();
            } else {
                checkedPositions.clear();
            }

            // Each checkbox carries its row position as its tag, set in getView, and this handler
            // reads that tag to toggle membership.
            checkClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (checkedPositions != null) {
                        Integer position = (Integer) v.getTag();
                        if (checkedPositions.contains(position)) {
                            checkedPositions.remove(position);
                            if (selectAllListener != null) {
                                // Unchecking any row always reports that not all rows are
                                // selected.
                                selectAllListener.onAllSelectedChanged(false);
                            }
                        } else {
                            checkedPositions.add(position);
                            if (selectAllListener != null) {
                                // All rows count as selected only when the checked count equals
                                // the entry count and is non-zero. For example, with 5 entries the
                                // fifth check reports true, and any smaller count reports false.
                                if (checkedPositions.size() > 0 && entries.size() > 0
                                        && checkedPositions.size() == entries.size()) {
                                    selectAllListener.onAllSelectedChanged(true);
                                } else {
                                    selectAllListener.onAllSelectedChanged(false);
                                }
                            }

                        }
                        // Redraws the list so the checkboxes follow the set, since getView derives
                        // each checked state from it.
                        notifyDataSetChanged();
                    }
                }
            };
        }
    }

    public Set<Integer> getCheckedPositions() {
        return checkedPositions;
    }

    public RecentListenAdapter(Context context, List<Entry<Long, Parcelable>> entries,
            HashMap<Integer, String> sectionTitles) {
        this.context = context;
        this.entries = entries;
        this.sectionTitles = sectionTitles;

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_radio_small)
                .showImageForEmptyUri(R.drawable.default_radio_small)
                .showImageOnFail(R.drawable.default_radio_small)
                .cacheOnDisk(true).cacheInMemory(true).build();
        checkedPositions = new HashSet<Integer>();
        rowClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                RecentListenHolder holder = (RecentListenHolder) v.getTag();
                holder.checkBox.performClick();
            }
        };
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return entries != null && entries.size() > 0 ? entries.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return getEntry(i);
    }

    public Parcelable getEntry(int position) {
        return entries.get(position).getValue();
    }

    public List<Entry<Long, Parcelable>> getEntries() {
        return entries;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecentListenHolder viewHolder;
        // There is only one row layout, so any recycled view can be reused without checking its
        // tag. The rounded-image styling is applied once, at inflation.
        if (convertView == null) {
            viewHolder = new RecentListenHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recent_listen, null,
                    false);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.recent_listen_title);
            viewHolder.image = (RoundedImageView) convertView.findViewById(R.id.recent_listen_img);
            viewHolder.checkBox = (CheckedTextView) convertView
                    .findViewById(R.id.recent_listen_check);
            viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.recent_listen_txt);
            viewHolder.introView = (TextView) convertView.findViewById(R.id.recent_listen_intro);
            
            viewHolder.image.setCornerRadius((float)AppUtils.dpToPx(context, 10));
            viewHolder.image.setBorderColor(0xFFC9C9C9);
            viewHolder.image.setBorderWidth((float) AppUtils.dpToPx(context,1));
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RecentListenHolder) convertView.getTag();
        }

        if (editMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            // The tag and listener are rebound on every call because a recycled checkbox may have
            // belonged to another position.
            viewHolder.checkBox.setTag(position);
            viewHolder.checkBox.setOnClickListener(checkClickListener);
            if (checkedPositions != null) {
                if (checkedPositions.contains(position)) {
                    viewHolder.checkBox.setChecked(true);
                } else {
                    viewHolder.checkBox.setChecked(false);
                }
            }
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        String section = sectionTitles.get(position);
        if (section != null && !"".equals(section)) {
            viewHolder.titleView.setText(section);
            viewHolder.titleView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.titleView.setText("");
            viewHolder.titleView.setVisibility(View.GONE);
        }

        String titleText;
        Parcelable parcel = getEntry(position);
        if (parcel != null) {
            if (parcel instanceof RadioEntry) {
                RadioEntry radio = (RadioEntry) parcel;

                titleText = radio.getTitle();
                viewHolder.subtitleView.setText(titleText);

                // The station image comes from its extra field. If that is empty, a URL is built
                // from the base image URL, the station id and the suffix "90x90", giving
                // base/id/90x90.
                String imgUrl = radio.getExtra();
                if (imgUrl == null || imgUrl.length() == 0) {
                    imgUrl = UrlPreference.getInstance().getImageUrl() + "/" + radio.getId()
                            + "/90x90";
                }
                ImageLoaderHelper.displayImage(imgUrl, viewHolder.image, imageOptions,context);

                // A non-empty tag is shown with the prefix "FM "; a null or empty tag clears the
                // line.
                if (radio.getTag() == null || "".equals(radio.getTag())) {
                    viewHolder.introView.setText("");
                } else {
                    viewHolder.introView.setText("FM " + radio.getTag());
                }
            } else if (parcel instanceof PeriodicalInfo) {
                PeriodicalInfo period = (PeriodicalInfo) parcel;

                // The subtitle is the record play name and the intro is the record name. Each is
                // cleared when null or empty, so text from a recycled row does not linger.
                if (period.getRecordPlayName() != null && !"".equals(period.getRecordPlayName())) {
                    titleText = period.getRecordPlayName();
                    viewHolder.subtitleView.setText(titleText);
                } else {
                    viewHolder.subtitleView.setText("");
                }

                ImageLoaderHelper.displayImage(period.getRecordImageUrl(), viewHolder.image,
                        imageOptions,context);

                titleText = period.getRecordName();
                if (titleText != null && !"".equals(titleText)) {
                    viewHolder.introView.setText(titleText);
                } else {
                    viewHolder.introView.setText("");
                }
            }
        }

        // The image's left margin is 15 dp in edit mode and 3 dp otherwise. It is set on every
        // bind because a recycled row may come from the other mode.
        LayoutParams params = (LayoutParams) viewHolder.image.getLayoutParams();
        if (editMode) {
            params.setMargins(AppUtils.dpToPx(context, 15), 0, 0, 0);
        } else {
            params.setMargins(AppUtils.dpToPx(context, 3), 0, 0, 0);
        }
        viewHolder.image.setLayoutParams(params);

        return convertView;
    }

    public class RecentListenHolder {
        TextView titleView;
        RoundedImageView image;
        TextView subtitleView;
        TextView introView;
        public CheckedTextView checkBox;
    }

    public interface OnSelectAllListener {
        public void onAllSelectedChanged(boolean isChecked);
    }
}
