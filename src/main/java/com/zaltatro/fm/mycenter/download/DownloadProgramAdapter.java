/*
 * Shows downloaded albums as rows of up to three cover frames and lets a long press delete an
 * album. The data is a list of groups, one row per group, and getView binds one frame per album in
 * the group through bindItem. Each row's ViewHolder remembers the cover url last bound to each
 * frame, so bindItem reloads a cover only when a frame now shows a different album; refreshItems
 * relies on this. A confirmed delete runs on a new thread and, if it succeeds, sends the
 * refresh_download broadcast so listening screens reload.
 */
package com.zaltatro.fm.mycenter.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.entry.ChannelItem;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.UmengEventReporter;
import com.zaltatro.fm.views.dialog.MessageDialog;
import com.zaltatro.framework.component.base.ApiException2;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class DownloadProgramAdapter extends DownloadDeleteAdapter {
    private String tag = DownloadProgramAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private Context context;
    private List<List<ChannelItem>> groups;
    private MessageDialog deleteDialog;
    private View.OnLongClickListener longClickListener;
    private DisplayImageOptions imageOptions;
    /**
     * Height in pixels given to every cover image. It is computed once in the constructor so each
     * cover's height matches its column width.
     */
    private int itemHeight;
    private Intent refreshIntent;

    public DownloadProgramAdapter(Context context, List<List<ChannelItem>> groups,
            boolean selectable) {
        this.context = context;
        this.groups = groups;
        this.inflater = LayoutInflater.from(context);
        // selectable and listener are inherited from DownloadDeleteAdapter. selectable decides in
        // bindItem whether each frame's check box shows.
        this.selectable = selectable;

        // Covers are cached on disk only, not in memory. The same default drawable is shown while
        // loading, for an empty url and on a failed load.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_program_big)
                .showImageForEmptyUri(R.drawable.default_program_big)
                .showImageOnFail(R.drawable.default_program_big)
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565)// 如果不需要使用透明底的话建议使用RGB_565模式(默认ARGB_8888)
                .imageScaleType(ImageScaleType.EXACTLY)// 图片尺寸适配图片控件尺寸
                .build();
        // 图片的高度需要根据图片控件的宽度得到 (cover图是等宽)
        int recommandSpace = context.getResources()
                .getDimensionPixelSize(R.dimen.recommand_sapce);
        int titleMar = context.getResources().getDimensionPixelSize(
                R.dimen.dis_item_title_mar_left_and_right);
        // Screen width minus both side gaps, split into three columns. For example, width 1080,
        // recommandSpace 20 and titleMar 30 give (1080 - 100) / 3 = 326 with integer division.
        itemHeight = (AppUtils.getScreenWidth(context) - (recommandSpace + titleMar) * 2) / 3;
        // DownloadProgramFragment and DownloadSongFragment both register this action string, so a
        // successful delete makes both reload.
        refreshIntent = new Intent("com.zaltatro.fm.refresh_download");
        // 长按删除对话框提示
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The album comes from the frame's tag, which bindItem sets to the bound
                // ChannelItem.
                final ChannelItem item = (ChannelItem) v.getTag();
                // The dialog is built once and reused. The context must be an Activity for this
                // cast.
                if (deleteDialog == null) {
                    deleteDialog = new MessageDialog( (Activity) DownloadProgramAdapter.this.context);
                    deleteDialog.setCancelButton("否", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();
                        }
                    });
                }
                deleteDialog.setContent("确定删除 " + item.getTitle() + " 吗？");
                // The sure button is set again on every long press so its handler captures the
                // album just pressed, not the one from the first press.
                deleteDialog.setSureButton("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion runs on its own thread, and the dialog is dismissed right away
                        // without waiting for it. A delete that returns false or throws
                        // ApiException2 sends no broadcast, so the list stays as it is.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    if (DownloadManager.getInstance().deleteAlbum(
                                            DownloadProgramAdapter.this.context, item))
                                        DownloadProgramAdapter.this.context.sendBroadcast(refreshIntent);
                                } catch (ApiException2 e) {
                                    e.printStackTrace();
                                }

                            }
                        }).start();
                        deleteDialog.dismiss();
                        UmengEventReporter.getInstance().onEvent(DownloadProgramAdapter.this.context,
                                "download_program_item_long_click");
                    }
                });
                deleteDialog.show();
                // Returning true consumes the long press, so the frame's click listener does not
                // also fire.
                return true;
            }
        };
    }

    @Override
    public int getCount() {
        // One list row per group; a group holds the albums shown side by side in that row.
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row inflates the layout and looks up the frames' children once. Recycled rows get
        // them back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.download_program_item, null);
            viewHolder = new ViewHolder();

            viewHolder.frame1 = (FrameLayout) convertView
                    .findViewById(R.id.download_program_item_framelayou_1);
            viewHolder.image1 = (ImageView) viewHolder.frame1
                    .findViewById(R.id.top_playback_info_item_img);
            viewHolder.title1 = (TextView) viewHolder.frame1
                    .findViewById(R.id.top_playback_info_item_name);
            viewHolder.check1 = (CheckBox) viewHolder.frame1
                    .findViewById(R.id.download_program_item_checkbox);
            // The three frames share child ids, so each child is looked up inside its own frame,
            // and each image gets the computed height.
            viewHolder.image1.getLayoutParams().height = itemHeight;

            viewHolder.frame2 = (FrameLayout) convertView
                    .findViewById(R.id.download_program_item_framelayou_2);
            viewHolder.image2 = (ImageView) viewHolder.frame2
                    .findViewById(R.id.top_playback_info_item_img);
            viewHolder.title2 = (TextView) viewHolder.frame2
                    .findViewById(R.id.top_playback_info_item_name);
            viewHolder.check2 = (CheckBox) viewHolder.frame2
                    .findViewById(R.id.download_program_item_checkbox);
            viewHolder.image2.getLayoutParams().height = itemHeight;

            viewHolder.frame3 = (FrameLayout) convertView
                    .findViewById(R.id.download_program_item_framelayou_3);
            viewHolder.image3 = (ImageView) viewHolder.frame3
                    .findViewById(R.id.top_playback_info_item_img);
            viewHolder.title3 = (TextView) viewHolder.frame3
                    .findViewById(R.id.top_playback_info_item_name);
            viewHolder.check3 = (CheckBox) viewHolder.frame3
                    .findViewById(R.id.download_program_item_checkbox);
            viewHolder.image3.getLayoutParams().height = itemHeight;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        List<ChannelItem> sub = groups.get(position);
        if (sub != null) {
            // The group size decides how many frames show. With 1 to 3 albums, that many frames
            // are bound from the left and the rest are made INVISIBLE, which keeps their space so
            // columns stay aligned. A size of 0 or more than 3 hides all three.
            switch (sub.size()) {
            case 1:
                viewHolder.frame1.setVisibility(View.VISIBLE);
                viewHolder.frame2.setVisibility(View.INVISIBLE);
                viewHolder.frame3.setVisibility(View.INVISIBLE);
                // The old url is passed before the holder field is updated, so bindItem compares
                // the previous album's cover with the new one. Updating the field first would make
                // every comparison equal and no new cover would ever load.
                bindItem(sub.get(0), viewHolder.frame1, viewHolder.image1, viewHolder.title1,
                        viewHolder.check1, viewHolder.imageUrl1);
                viewHolder.imageUrl1 = sub.get(0).getCoverUrl();
                break;
            case 2:
                viewHolder.frame1.setVisibility(View.VISIBLE);
                viewHolder.frame2.setVisibility(View.VISIBLE);
                viewHolder.frame3.setVisibility(View.INVISIBLE);
                bindItem(sub.get(0), viewHolder.frame1, viewHolder.image1, viewHolder.title1,
                        viewHolder.check1, viewHolder.imageUrl1);
                bindItem(sub.get(1), viewHolder.frame2, viewHolder.image2, viewHolder.title2,
                        viewHolder.check2, viewHolder.imageUrl2);
                viewHolder.imageUrl1 = sub.get(0).getCoverUrl();
                viewHolder.imageUrl2 = sub.get(1).getCoverUrl();
                break;
            case 3:
                viewHolder.frame1.setVisibility(View.VISIBLE);
                viewHolder.frame2.setVisibility(View.VISIBLE);
                viewHolder.frame3.setVisibility(View.VISIBLE);
                bindItem(sub.get(0), viewHolder.frame1, viewHolder.image1, viewHolder.title1,
                        viewHolder.check1, viewHolder.imageUrl1);
                bindItem(sub.get(1), viewHolder.frame2, viewHolder.image2, viewHolder.title2,
                        viewHolder.check2, viewHolder.imageUrl2);
                bindItem(sub.get(2), viewHolder.frame3, viewHolder.image3, viewHolder.title3,
                        viewHolder.check3, viewHolder.imageUrl3);
                viewHolder.imageUrl1 = sub.get(0).getCoverUrl();
                viewHolder.imageUrl2 = sub.get(1).getCoverUrl();
                viewHolder.imageUrl3 = sub.get(2).getCoverUrl();
                break;

            default:
                viewHolder.frame1.setVisibility(View.INVISIBLE);
                viewHolder.frame2.setVisibility(View.INVISIBLE);
                viewHolder.frame3.setVisibility(View.INVISIBLE);
                break;
            }
        }
        return convertView;
    }

    /**
     * Binds one album to one frame, and leaves the frame untouched when item is null. imageUrl is
     * the cover last shown in this frame, and the image loads only when the new cover differs. For
     * example, a recycled row moving from album A to B loads B, while a refresh with the same
     * albums keeps the bitmaps already shown. Title, check state, tag and listeners are rebound
     * every time.
     */
    private void bindItem(final ChannelItem item, FrameLayout frameLayout, ImageView imageView,
            TextView textView, CheckBox checkBox, String imageUrl) {
        if (item != null) {
            VoiceLog.debug(tag, "image url--->" + item.getCoverUrl());
            // refreshItems()调用后不再重新加载图片: only a frame rebound to another album loads
            if (!java.util.Objects.equals(imageUrl, item.getCoverUrl())) {
                ImageLoaderHelper
                        .displayImage(item.getCoverUrl(), imageView, imageOptions, context);
            }
            textView.setText(item.getTitle());
            // In selection mode the box mirrors the item's selected flag; otherwise it is GONE.
            if (selectable) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(item.selected);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            frameLayout.setTag(item);
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment clears the listener on destroy, so after that a click does
                    // nothing.
                    if (listener != null)
                        listener.onItemSelected(item);
                }
            });
            frameLayout.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * 刷新列表时，避免重新加载图片
     */
    public void refreshItems() {
        // getView calls keep the images of frames whose album is unchanged (bindItem's url check).
        notifyDataSetChanged();
    }

    /**
     * Per-row view cache, stored as the row's tag. Suffix n refers to the nth frame from the left.
     */
    private class ViewHolder {
        FrameLayout frame1;
        ImageView image1;
        TextView title1;
        CheckBox check1;
        FrameLayout frame2;
        ImageView image2;
        TextView title2;
        CheckBox check2;
        FrameLayout frame3;
        ImageView image3;
        TextView title3;
        CheckBox check3;
        /**
         * Cover url last bound to each frame, which bindItem reads to decide whether to reload. A
         * frame that is hidden later keeps its old value.
         */
        String imageUrl1 = "";
        String imageUrl2 = "";
        String imageUrl3 = "";
    }
}
