/*
 * Binds in-progress downloads to rows showing the name, bytes read over total, a progress bar and
 * a status chosen from the song's status code. Each row and its delete icon carry their Song as a
 * tag, so four listener fields shared by every row can find the clicked song. They call
 * SongDownloadUtils to pause, restart or delete its download by URL. getView swaps a row's click
 * listener only when the status needs a different one, and records the current listener in a
 * second tag. Deletion first asks for confirmation through one MessageDialog built in the
 * constructor.
 */
package com.zaltatro.fm.mycenter.download;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.UmengEventReporter;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.songdownload.SongDownloadUtils;
import com.zaltatro.fm.views.dialog.MessageDialog;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.List;

/**
 * 下载中
 */
public class DownloadingListAdapter extends BaseAdapter {
    
    private final String TAG = DownloadingListAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    private List<Song> songs;
    /**
     * One dialog is reused for every delete. Its buttons are set again each time with the song
     * being asked about.
     */
    private MessageDialog confirmDialog;
    
    public DownloadingListAdapter(Context context, List<Song> songs) {
        this.context = context;
        this.songs = songs;
        this.inflater = LayoutInflater.from(context);
        // The context must be an Activity, or this cast throws ClassCastException when the adapter
        // is built.
        confirmDialog = new MessageDialog((Activity) context);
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
            convertView = inflater.inflate(R.layout.downloading_list_item2, null);
            holder = new ViewHolder();
            holder.iconLeft = (ImageView) convertView.findViewById(R.id.downloading_item_imageview_left);
            holder.iconRight = (ImageView) convertView.findViewById(R.id.downloading_item_imageview_right);
            holder.titleView = (TextView) convertView.findViewById(R.id.downloading_item_textview_title);
            holder.sizeView = (TextView) convertView.findViewById(R.id.downloading_item_textview_size);
            holder.statusView = (TextView) convertView.findViewById(R.id.downloading_item_textview_status);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.downloading_item_progressbar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        
        Song song = songs.get(position);
        if (song != null) {
            holder.titleView.setText(song.getName());
            // Both the bytes read and the total are formatted by FileUtils.formatFileSize and
            // joined with a slash.
            holder.sizeView.setText(FileUtils.formatFileSize(song.getHaveRead()) + "/" + FileUtils.formatFileSize(song.getFileSize()));
            // The value is computed in double and then truncated to an int percentage: 3,000,000
            // read of 12,000,000 gives 25, and 1 of 3 gives 33.
            holder.progressBar.setProgress((int) ((double) song.getHaveRead() * 100 / song.getFileSize()));
            // The song is tagged on both the delete icon and the row, because the shared listeners
            // receive only the clicked View and read the song back from this tag.
            holder.iconRight.setTag(R.id.tag_downloading_song, song);
            holder.iconRight.setOnClickListener(deleteClickListener);
            convertView.setTag(R.id.tag_downloading_song, song);
            // The row's current listener is kept under a second tag, so the switch below sets a
            // new listener only when the status calls for a different one.
            Object listenerTag = convertView.getTag(R.id.tag_downloading_listener);
            int status = song.getStatus();
            // Every code of 10 or more is handled as the same failure, so 10 and 17 both reach
            // case 10.
            if (status >= 10) {
                status = 10;//将下载失败的status值统一，不区分错误类型
            }
            switch (status) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                // A failed row hides the progress bar and shows the failure text in the failure
                // colour. A tap restarts the download.
                holder.iconLeft.setImageResource(R.drawable.downloading_fail);
                holder.statusView.setText("下载失败，点击重新下载");
                holder.statusView.setTextColor(context.getResources().getColor(R.color.download_fail));
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.statusView.setVisibility(View.VISIBLE);
                if (listenerTag == null || !listenerTag.equals(retryClickListener)) {
                    convertView.setOnClickListener(retryClickListener);
                    convertView.setTag(R.id.tag_downloading_listener, retryClickListener);
                }
                break;
            case 2:
            case 6:
                // A waiting row shows the pending text, and a tap pauses it in the same way as an
                // active download.
                holder.iconLeft.setImageResource(R.drawable.downloading_pending);
                holder.statusView.setText("等待下载中");
                holder.statusView.setTextColor(context.getResources().getColor(R.color.download_pause));
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.statusView.setVisibility(View.VISIBLE);
                if (listenerTag == null || !listenerTag.equals(pauseClickListener)) {
                    convertView.setOnClickListener(pauseClickListener);
                    convertView.setTag(R.id.tag_downloading_listener, pauseClickListener);
                }
                break;
            case 3:
                // An active download shows only the progress bar and hides the status text.
                holder.iconLeft.setImageResource(R.drawable.downloading);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.statusView.setVisibility(View.GONE);
                if (listenerTag == null || !listenerTag.equals(pauseClickListener)) {
                    convertView.setOnClickListener(pauseClickListener);
                    convertView.setTag(R.id.tag_downloading_listener, pauseClickListener);
                }
                break;
            case 4:
                // A paused row shows the resume prompt and restarts the download when tapped.
                holder.iconLeft.setImageResource(R.drawable.download_pause);
                holder.statusView.setText("点击继续下载");
                holder.statusView.setTextColor(context.getResources().getColor(R.color.download_pause));
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.statusView.setVisibility(View.VISIBLE);
                if (listenerTag == null || !listenerTag.equals(resumeClickListener)) {
                    convertView.setOnClickListener(resumeClickListener);
                    convertView.setTag(R.id.tag_downloading_listener, resumeClickListener);
                }
                break;
            }
        }
        return convertView;
    }
    
    /**
     * Retry and resume both call restartDownload with the song's URL. They differ only in log
     * level and in the label sent with the analytics event.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Song song = (Song) v.getTag(R.id.tag_downloading_song);
            if (song != null) {
                VoiceLog.error(TAG, "retryClick--->" + song.getName());
                SongDownloadUtils.restartDownload(song.getUrl());
            }
            UmengEventReporter.getInstance().onEventWithLabel(context, "downloading_item_pause_continue", "重试");
        }
        
    };
    
    private View.OnClickListener resumeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Song song = (Song) v.getTag(R.id.tag_downloading_song);
            if (song != null) {
                VoiceLog.debug(TAG, "continueClick--->" + song.getName());
                SongDownloadUtils.restartDownload(song.getUrl());
            }
            UmengEventReporter.getInstance().onEventWithLabel(context, "downloading_item_pause_continue", "继续");
        }
        
    };
    
    private View.OnClickListener pauseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Song song = (Song) v.getTag(R.id.tag_downloading_song);
            if (song != null) {
                VoiceLog.verbose(TAG, "pauseClick--->" + song.getName());
                // The URL is the only key passed here, as it is for restart and delete.
                SongDownloadUtils.pauseDownload(song.getUrl());
            }
            UmengEventReporter.getInstance().onEventWithLabel(context, "downloading_item_pause_continue", "暂停");
        }
        
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Declared final so that the confirm button's listener created below can use it.
            final Song song = (Song) v.getTag(R.id.tag_downloading_song);
            if (song != null) {
                //删除咨询对话框
                confirmDialog.setContent("确定删除 " + song.getName() + " 吗？");
                confirmDialog.setSureButton("是", new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the deletion starts. deleteTask runs on a new
                        // thread, so it does not run on the thread handling the click.
                        confirmDialog.dismiss();
                        //执行删除操作
                        new Thread(new Runnable() {
                            
                            @Override
                            public void run() {
                                SongDownloadUtils.deleteTask(song.getUrl());
                            }
                        }).start();
                        
                        //统计
                        UmengEventReporter.getInstance().onEvent(context, "downloading_delete_item");
                    }
                });
                
                confirmDialog.setCancelButton("否", new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
                
            }
        }
        
    };
    
    /**
     * Caches the row's child views so that recycled rows skip the lookups.
     */
    private class ViewHolder {
        public ImageView iconLeft;
        public ImageView iconRight;
        public TextView titleView;
        public TextView sizeView;
        public TextView statusView;
        public ProgressBar progressBar;
    }
    
}
