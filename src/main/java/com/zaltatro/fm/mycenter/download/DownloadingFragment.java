/*
 * Shows the songs that are still downloading and lets the user pause, resume or delete all of
 * them. Each action posts a numbered message to a background worker through
 * sendWorkerEmptyMessage. handleWorkerMessage then calls DownloadManager or SongDownloadUtils, and
 * results come back through sendMessage to onHandleMessage, which updates the views. songs is the
 * list the adapter draws. allSongMap indexes it by URL, and pausedSongMap holds the entries whose
 * status is 4. Per-song updates arrive from DownloadStatusListener through postSongUpdate.
 * initData needs the views that findViews looks up, and the click handlers read fields that
 * initData sets.
 */
package com.zaltatro.fm.mycenter.download;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.common.TrackedComponent;
import com.zaltatro.fm.component.WeakReferenceReceiver;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.internalplayer.player.SystemUtil;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.songdownload.SongDownloadUtils;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.UmengEventReporter;
import com.zaltatro.fm.views.PullRefreshListViewTwo;
import com.zaltatro.fm.views.dialog.MessageDialog;
import com.zaltatro.framework.component.base.ApiException2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 正在下载的列表界面
 */
public class DownloadingFragment extends TrackedComponent {

    /**
     * Also the key under which statusListener is registered in bindListeners and removed again in
     * onDestroyView.
     */
    private final String TAG = DownloadingFragment.class.getSimpleName();
    /**
     * A single ACTION_DOWN back event, reused on every back-image click, so the activity handles
     * it as if the back key were pressed.
     */
    private final KeyEvent backKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    private TextView titleText;
    private ImageView backImage;
    private Button allPauseButton;
    private Button allDeleteButton;
    private PullRefreshListViewTwo listView;
    private DownloadingListAdapter adapter;
    private DownloadStatusListener statusListener;

    /**
     * The same list object is handed to the adapter, so in-place edits followed by
     * notifyDataSetChanged redraw the rows.
     */
    private List<Song> songs;
    /**
     * Keyed by song URL. It is rebuilt on each full load and used to match incoming updates to
     * list entries.
     */
    private Map<String, Song> allSongMap;
    /**
     * URL to song for entries whose status is 4. Its size is compared with songs.size() to choose
     * between the pause-all and resume-all modes.
     */
    private Map<String, Song> pausedSongMap;
    private DownloadManager manager;
    private View loadingLayout;
    private View emptyLayout;
    private ImageView tipImage;
    private TextView tipText;
    private WeakReferenceReceiver<DownloadingFragment> receiver;
    private MessageDialog deleteDialog;
    private DownloadingFragment fragmentRef;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloading, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        initData();
        bindListeners();
        // Starts the first load. Worker case 100 fetches the pending songs and onHandleMessage
        // case 100 fills the list.
        sendWorkerEmptyMessage(100);

        UmengEventReporter.getInstance().onEvent(hostActivity, "downloading_enter");
    }

    /** 从layout中加载控件 */
    private void findViews() {
        titleText = (TextView) rootView.findViewById(R.id.common_title_txt);
        backImage = (ImageView) rootView.findViewById(R.id.common_title_back_image);
        allPauseButton = (Button) rootView
                .findViewById(R.id.fragment_downloading_button_all_pause);
        allDeleteButton = (Button) rootView
                .findViewById(R.id.fragment_downloading_button_all_delete);
        listView = (PullRefreshListViewTwo) rootView.findViewById(R.id.fragment_downloading_listview);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        tipImage = (ImageView) rootView.findViewById(R.id.tip_img);
        tipText = (TextView) rootView.findViewById(R.id.tip_txt);
    }

    /** 初始化所有数据 */
    private void initData() {
        titleText.setText("正在下载");

        // After dereferencing, this holds the fragment itself. The pause-all and resume-all
        // listeners are created as field initializers before this runs, and they do nothing while
        // this field is null.
        fragmentRef = new WeakReference<DownloadingFragment>(this).get();
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        manager = DownloadManager.getInstance();
        songs = new ArrayList<Song>();
        // The adapter and the listView share songs, so later changes only need
        // notifyDataSetChanged.
        adapter = new DownloadingListAdapter(hostActivity, songs);
        listView.setAdapter(adapter);
        allSongMap = new HashMap<String, Song>();
        pausedSongMap = new HashMap<String, Song>();
        tipImage.setImageResource(R.drawable.collect_hint_icon);
        tipText.setText(R.string.ok_no_data);
        // The receiver is registered on hostActivity here and unregistered in onDestroyView.
        registerReceiver();
    }

    /** 绑定控件监听器 */
    private void bindListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hostActivity != null) {
                    hostActivity.dispatchKeyEvent(backKeyEvent);
                }
            }
        });
        allPauseButton.setOnClickListener(pauseAllClickListener);
        allDeleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deleting is refused when the list is empty or the empty layout is already
                // showing.
                if (songs == null || songs.size() == 0 || emptyLayout.getVisibility() == View.VISIBLE) {
                    showToast("没有可以删除的内容哦");
                } else {
                    // The dialog is built once on the first delete click and then reused.
                    if (deleteDialog == null) {
                        deleteDialog = new MessageDialog(hostActivity);
                        deleteDialog.setContent("正在下载的所有任务将被删除");
                        deleteDialog.setSureButton("是", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Worker case 101 cancels every download and then queues case 102.
                                // The empty layout is shown at once instead of waiting for the
                                // removal callbacks.
                                sendWorkerEmptyMessage(101);
                                deleteDialog.dismiss();
                                emptyLayout.setVisibility(View.VISIBLE);
                                UmengEventReporter.getInstance().onEvent(hostActivity, "downloading_delete_all");
                            }
                        });
                        deleteDialog.setCancelButton("否", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteDialog.dismiss();
                            }
                        });
                    }
                    deleteDialog.show();
                }
            }
        });

        // download listener
        statusListener = new DownloadStatusListener(this);
        // Registered under TAG so that onDestroyView can remove the same entry.
        SongDownloadUtils.registerListener(TAG, statusListener);
    }

    /** 注册广播接收器 */
    private void registerReceiver() {
        receiver = new WeakReferenceReceiver<DownloadingFragment>(this) {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A main_click_downloaded_notify broadcast acts like a tap on the back image. A
                // refresh_downloading broadcast reloads the list only when its isShowDownloading
                // extra is true.
                if (action.equals("com.zaltatro.fm.main_click_downloaded_notify")) { // 按下back键
                    ((DownloadingFragment) referent).backImage.performClick();
                } else if (action.equals("com.zaltatro.fm.refresh_downloading")) {
                    boolean isWaitFirstSong = intent.getBooleanExtra("isShowDownloading", false);
                    if (isWaitFirstSong) {
                        referent.sendWorkerEmptyMessage(100);
                    }

                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.fm.main_click_downloaded_notify");
        filter.addAction("com.zaltatro.fm.refresh_downloading");
        hostActivity.registerReceiver(receiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MainActivity) hostActivity).setDragging(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) hostActivity).setDragging(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops download callbacks before the views they update go away.
        SongDownloadUtils.unregisterListener(TAG);
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // Registration happens once per view, in initData.
        try {
            if (receiver != null) {
                hostActivity.unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // bindListeners runs only from onActivityCreated, so these clicks stay detached until the
        // view is created again.
        backImage.setOnClickListener(null);
        allPauseButton.setOnClickListener(null);
        allDeleteButton.setOnClickListener(null);

        if (statusListener != null) {
            statusListener = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the shared pause and resume listeners once the fragment itself is destroyed.
        // onDestroyView has already detached them from the button.
        pauseAllClickListener = null;
        resumeAllClickListener = null;
    }

    @Override
    protected void handleWorkerMessage(Message msg) {

        // Background handler; results return through sendMessage.
        switch (msg.what) {
            // On success the UI gets the list in obj and 200 in arg1. On failure it gets the
            // ApiException2 in obj and its error code in arg1. onHandleMessage case 100 checks for
            // 200.
            case 100: { // 加载正在下载的歌曲
                Message message = new Message();
                message.what = 100;

                try {
                    message.obj = manager.loadPendingSongs(hostActivity);
                    message.arg1 = 200;
                } catch (ApiException2 e) {
                    e.printStackTrace();
                    message.arg1 = e.getErrorCode();
                    message.obj = e;
                }
                sendMessage(message);
                break;
            }
            case 101: {
                // After cancelling, this queues case 102, which runs the same network check and
                // pauseAll call as the pause-all button.
                SongDownloadUtils.cancelAll();
                sendWorkerEmptyMessage(102);
                break;
            }
            case 102:

                // With no usable network setting, only a toast is shown and nothing is paused.
                if (!SystemUtil.isAvalidNetSetting(hostActivity)) {
                    showToast(hostActivity.getString(R.string.no_network));
                    break;
                }
                SongDownloadUtils.pauseAll();

                break;
            case 103:
                SongDownloadUtils.startAll();
                break;
        }

    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case 100: // 第一次初始化正在下载的UI
                // Any other arg1 is an error code, and AppUtils shows the failure on tipText
                // instead of the list.
                if (msg.arg1 == 200) {
                    if (msg.obj != null && msg.obj instanceof List<?>) {
                        List<Song> models = (List<Song>) msg.obj;
                        if (models != null) {
                            songs.clear();
                            songs.addAll(models);

                            // 按url存放所有歌曲
                            allSongMap = buildUrlMap(songs);

                            // 存放所有暂停的歌曲
                            pausedSongMap = buildPausedUrlMap(songs);

                            // When every song is paused, the button switches to resume-all. For
                            // example, 3 songs all with status 4 give 3 == 3 and resume mode,
                            // while one downloading song gives 2 != 3 and pause mode. An empty
                            // list also gives 0 == 0 and resume mode.
                            if (pausedSongMap != null && pausedSongMap.size() == songs.size()) {
                                allPauseButton.setText("全部继续");
                                allPauseButton.setOnClickListener(resumeAllClickListener);
                            } else {
                                allPauseButton.setText("全部暂停");
                                allPauseButton.setOnClickListener(pauseAllClickListener);
                            }
                        }

                    }
                    adapter.notifyDataSetChanged();
                } else {
                    AppUtils.showMessageOnView(msg, tipText);
                }

                // The empty and loading layouts are shown or hidden together, based only on
                // whether the list has entries.
                if (songs != null && songs.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);
                }

                break;
            // 通过arg1是否为暂停状态，来切换暂停、继续按钮
            case 101:
                if (msg.obj != null && msg.obj instanceof Song) {
                    Song updatedSong = (Song) msg.obj;
                    if (updatedSong != null) {
                        // Updates whose URL is not in allSongMap are ignored, including any that
                        // arrive before the first load finishes.
                        Song loaclSong = allSongMap.get(updatedSong.getUrl());
                        if (loaclSong != null) {
                            // States 5 and 7 remove the entry. Once the last entry is removed, the
                            // empty layouts appear and an open delete dialog is closed. With
                            // entries left, only state 5 hides the layouts, and state 7 leaves
                            // their visibility unchanged.
                            if (msg.arg1 == 5 || msg.arg1 == 7) {
                                songs.remove(loaclSong);
                                allSongMap.remove(updatedSong.getUrl());
                                if (songs == null || songs.size() == 0) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    loadingLayout.setVisibility(View.VISIBLE);
                                    // 空数据时关闭删除对话框
                                    if (deleteDialog != null && deleteDialog.isShowing()) {
                                        deleteDialog.dismiss();
                                    }
                                } else {
                                    if (msg.arg1 != 7) {
                                        emptyLayout.setVisibility(View.GONE);
                                        loadingLayout.setVisibility(View.GONE);
                                    }
                                }

                            } else {
                                // For other states the existing list entry is updated in place
                                // with the new status, read count and file size, so its row
                                // redraws without replacing the object.
                                loaclSong.setStatus(updatedSong.getStatus());
                                loaclSong.setHaveRead(updatedSong.getHaveRead());
                                loaclSong.setFileSize(updatedSong.getFileSize());
                            }

                            adapter.notifyDataSetChanged();
                            // State 4 adds the URL to the paused set. Every other state, including
                            // the removal states, takes it out, so the size check below stays in
                            // step with songs.
                            if (msg.arg1 == 4) {
                                pausedSongMap.put(updatedSong.getUrl(), updatedSong);
                            } else {
                                pausedSongMap.remove(updatedSong.getUrl());
                            }

                            // 全部暂停时显示全部继续按钮
                            if (pausedSongMap.size() == songs.size()) {
                                allPauseButton.setText("全部继续");
                                allPauseButton.setOnClickListener(resumeAllClickListener);
                            } else {
                                allPauseButton.setText("全部暂停");
                                allPauseButton.setOnClickListener(pauseAllClickListener);
                            }
                        }
                    }
                }

        }
    }

    /**
     * Returns null for a null list and skips null songs. Songs sharing a URL collapse to the last
     * one, which makes the map smaller than the list.
     */
    private Map<String, Song> buildUrlMap(List<Song> models) {
        if (models != null) {
            Map<String, Song> map = new HashMap<String, Song>();
            for (Song song : models) {
                if (song != null) {
                    map.put(song.getUrl(), song);
                }
            }
            return map;
        }
        return null;
    }

    /**
     * Same rules as buildUrlMap, but only songs with status 4 are kept.
     */
    private Map<String, Song> buildPausedUrlMap(List<Song> models) {
        if (models != null) {
            Map<String, Song> map = new HashMap<String, Song>();
            for (Song song : models) {
                if (song != null && song.getStatus() == 4) {

                    map.put(song.getUrl(), song);
                }
            }
            return map;
        }
        return null;
    }

    // 给handler发送消息
    void postSongUpdate(Song song, int arg1) {
        Message msg = new Message();
        msg.what = 101;
        msg.arg1 = arg1;
        msg.obj = song;
        sendMessage(msg);
    }

    /**
     * Queues worker case 102, which pauses all downloads if the network check passes. The resume
     * listener below queues case 103 instead and reports the same event name.
     */
    private View.OnClickListener pauseAllClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (fragmentRef != null) {
                fragmentRef.sendWorkerEmptyMessage(102);
                UmengEventReporter.getInstance().onEvent(fragmentRef.hostActivity, "downloading_all_pause_continue");
            }
        }
    };
    private View.OnClickListener resumeAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (fragmentRef != null) {
                fragmentRef.sendWorkerEmptyMessage(103);
                UmengEventReporter.getInstance().onEvent(fragmentRef.hostActivity, "downloading_all_pause_continue");
            }
        }
    };
}
