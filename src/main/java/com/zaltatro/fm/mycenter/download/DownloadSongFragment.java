/*
 * Lists downloaded songs, plays them on tap and offers delete or redownload dialogs on a long
 * press or a missing file. The loaded songs are copied into the list that DownloadListAdapter
 * shows, and that same list is handed to the player, so playback follows the list's order. Message
 * 17 only refreshes the adapter's playing marker. The refresh receiver is registered in onStart
 * and unregistered in onDestroy. The play state listener is added in bindListeners and removed in
 * onDestroy, and the view listeners are cleared in onDestroyView.
 */
package com.zaltatro.fm.mycenter.download;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.component.WeakReferenceReceiver;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.play.playback.PlaybackManager;
import com.zaltatro.fm.programinfo.PlayerEventHandler;
import com.zaltatro.fm.util.UmengEventReporter;
import com.zaltatro.fm.views.PullRefreshListViewTwo;
import com.zaltatro.fm.views.dialog.DeleteDialog;
import com.zaltatro.fm.views.dialog.RedownloadDialog;
import com.zaltatro.framework.component.base.ApiException2;
import com.zaltatro.framework.component.base.LazyFragment;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @info 已下载单曲
 */
public class DownloadSongFragment extends LazyFragment {

    /**
     * Lists the downloaded songs. handleWorkerMessage loads them and onHandleMessage applies the
     * result, both keyed by what = 100. A "com.zaltatro.fm.refresh_download" broadcast triggers a
     * reload.
     */
    private DownloadFragment callback;
    private String tag = DownloadSongFragment.class.getSimpleName();
    private PullRefreshListViewTwo listView;
    private DownloadListAdapter songAdapter;
    private DownloadManager songLoader;
    private DeleteDialog longPressDialog;
    /**
     * The list given to both the adapter and playSongList. Reloads refill it in place.
     */
    private List<Song> songs;
    /**
     * Last load result from the worker. Unlike songs, it is replaced, not refilled, on each load.
     */
    private List<Song> loadedSongs;
    private PlayerEventHandler playStateListener;
    private RedownloadDialog songInfoDialog;
    /** 数据加载等待页面 */
    private View loadingLayout;
    /** 数据为空对应的页面 */
    private View emptyLayout;
    /** 空白页提示图片 */
    private ImageView tipImage;
    /** 空白页提示文字 */
    private TextView tipText;
    /**
     * Created in initData and registered on each onStart.
     */
    private WeakReferenceReceiver<DownloadSongFragment> downloadReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views, adapter, receiver and listeners are set up on every view creation, followed by
        // the first load.
        initViews();
        initData();
        bindListeners();
        sendWorkerEmptyMessage(100);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (hostActivity != null) {
            // While registered, a refresh_download broadcast queues a reload.
            hostActivity.registerReceiver(downloadReceiver, new IntentFilter("com.zaltatro.fm.refresh_download"));
        }
        if (songAdapter != null) {
            // Redraws the playing marker, since playback may have changed while the screen was
            // stopped.
            songAdapter.refreshPlayingSong();
        }
    }

    private void initViews() {
        listView = (PullRefreshListViewTwo) rootView.findViewById(R.id.fragment_download_list_listview);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        tipImage = (ImageView) rootView.findViewById(R.id.tip_img);
        tipText = (TextView) rootView.findViewById(R.id.tip_txt);
    }

    private void initData() {
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        songLoader = DownloadManager.getInstance();
        songs = new ArrayList<Song>();
        // false lists the songs without selection boxes.
        songAdapter = new DownloadListAdapter(hostActivity, songs, false);
        listView.setAdapter(songAdapter);
        tipImage.setImageResource(R.drawable.collect_hint_icon);

        WeakReference<DownloadFragment> genericReference = new WeakReference<DownloadFragment>(
                (DownloadFragment) getParentFragment());
        // The parent must be a DownloadFragment for the cast. With no parent the callback is null,
        // and the icon updates are skipped.
        callback = genericReference.get();

        downloadReceiver = new WeakReferenceReceiver<DownloadSongFragment>(this ) {
            @Override
            public void onReceive(Context context, Intent intent) {
                referent.sendWorkerEmptyMessage(100);
            }
        };
    }

    private void bindListeners() {
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                sendWorkerEmptyMessage(100);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header rows, so the header count is subtracted to index
                // songs. For example, with one header, position 3 maps to songs.get(2).
                int songIndex = position - listView.getHeaderViewsCount();
                final Song song = songs.get(songIndex);
                if (song != null) {
                    String filePath = song.getFilePath();
                    if (filePath != null) {
                        File file = new File(filePath);
                        // A song whose file is missing or is not a regular file cannot play
                        // locally, so the redownload dialog opens and the tap stops here.
                        if (!file.exists() || !file.isFile()) {
                            if (songInfoDialog == null) {
                                songInfoDialog = new RedownloadDialog(hostActivity);
                            }
                            songInfoDialog.setSong(song);
                            songInfoDialog.show();
                            return;
                        }
                    }
                }

                String playingId = null;
                // The player's current song counts as active only while it is playing, buffering
                // or paused. Its id is then compared with the tapped song's id.
                if (InternalPlaybackServiceUtil.getPlayerSong() != null
                        && (InternalPlaybackServiceUtil.isPlaying()
                                || InternalPlaybackServiceUtil.isBuffering()
                                || InternalPlaybackServiceUtil.isPauseing())) {
                    playingId = InternalPlaybackServiceUtil.getPlayerSong().getId();
                }
                String id2 = song.getId();
                // Tapping the active song opens the player without restarting it. Any other tap
                // plays the whole list, starting from the tapped song.
                if (id2 != null && playingId != null && id2.equals(playingId)) {
                    PlaybackManager.getInstance().openPlayer(hostActivity, false);
                } else {
                    PlaybackManager.getInstance().playSongList(hostActivity, songs, songIndex,
                            true, true);
                    UmengEventReporter.getInstance().onEvent(hostActivity, "download_list_item_click");
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {
                int songIndex = position - listView.getHeaderViewsCount();
                Song song = songs.get(songIndex);
                if (song != null) {
                    if (longPressDialog == null) {
                        longPressDialog = new DeleteDialog(hostActivity);
                    }
                    // The dialog is reused and rebound to the pressed song each time, with 100
                    // passed as the source value.
                    longPressDialog.setSongAndSource(song, 100);
                    longPressDialog.show();
                }
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });

        // Player events are routed to this fragment's handler. The listener is registered under
        // tag, which is also the key onDestroy uses to remove it.
        playStateListener = new PlayerEventHandler(handler);
        InternalPlaybackServiceUtil.addPlayStateListener(tag, playStateListener);
    }

    public List<Song> getSongs() {
        return songs;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 通过反射将 Fragment 的内部字段置空
        try {
            // The field is looked up by name on the support Fragment class. If Fragment declares
            // no field "mChildFragmentManager", detaching throws a RuntimeException.
            Field listenersField = Fragment.class.getDeclaredField("mChildFragmentManager");
            listenersField.setAccessible(true);
            listenersField.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (hostActivity != null && downloadReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is only logged.
                hostActivity.unregisterReceiver(downloadReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        InternalPlaybackServiceUtil.removePlayStateListener(tag);
        if (playStateListener != null) {
            // The listener is detached from the fragment's handler and then dropped.
            playStateListener.setHandler(null);
            playStateListener = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the listeners set in bindListeners; onActivityCreated sets them again for a new
        // view.
        emptyLayout.setOnClickListener(null);
        listView.setOnItemClickListener(null);
        listView.setOnItemLongClickListener(null);
        super.onDestroyView();
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // 更新列表
                if (loadedSongs != null) {
                    if (songs == null) {
                        songs = new ArrayList<Song>();
                    } else {
                        songs.clear();
                    }
                    // The songs are refilled in place because the adapter holds this same list
                    // instance.
                    songs.addAll(loadedSongs);
                }
                // When no load result is pending, the current list is simply redrawn.
                songAdapter.notifyDataSetChanged();
                // A non-200 arg1 carries the error code, with the exception in obj, and its
                // message goes onto the empty page.
                if (msg.arg1 != 200) {
                    showErrorMessage(msg);
                }
                // 判断是否显示数据为空的页面
                if (songs == null || songs.size() == 0) {
                    // An empty list shows the empty page, hides the loading page and hides the
                    // parent's right icon. Otherwise the empty and loading pages are hidden and the
                    // icon is shown.
                    VoiceLog.debug(tag, "emptyLayout--->VISIBLE");
                    emptyLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    if (callback != null) callback.setRightIconVisible(false);
                } else {
                    VoiceLog.debug(tag, "emptyLayout--->GONE");
                    emptyLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    if (callback != null) callback.setRightIconVisible(true);
                }
                break;

            case 17:
                // 刷新播放光标效果
                if (songAdapter != null) {
                    songAdapter.refreshPlayingSong();
                }
                break;

            default:
                break;
        }
    }

    private void showErrorMessage(Message msg) {
        if (msg != null && msg.obj != null
                && msg.obj instanceof ApiException2) {
            ApiException2 exception = (ApiException2) msg.obj;
            tipText.setText(exception.getErrorMessage());
        }
    }

    @Override
    protected void handleWorkerMessage(Message workerMsg) {
        switch (workerMsg.what) {
            case 100:
                // 获得数据列表
                Message msg = new Message();
                msg.what = 100;
                try {
                    // Runs on the worker. loadedSongs is assigned here and read in onHandleMessage
                    // without a lock.
                    loadedSongs = songLoader.loadSongs(hostActivity);

                    msg.arg1 = 200;
                } catch (ApiException2 e) {
                    e.printStackTrace();
                    // A failed load (noData once the last song is gone) empties the list.
                    loadedSongs = new ArrayList<Song>();
                    msg.obj = e;
                    msg.arg1 = e.getErrorCode();
                }
                sendMessage(msg);
                break;

            default:
                break;
        }

    }
}
