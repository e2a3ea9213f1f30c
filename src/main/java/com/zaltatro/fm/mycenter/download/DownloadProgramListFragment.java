/*
 * Shows the downloaded songs of one category, taken from the ChannelItem passed as the "info"
 * argument, with a header, a file count and a sort toggle. onActivityCreated wires views, the
 * adapter and listeners, then posts MSG_LOAD_SONG. handleWorkerMessage loads the songs from
 * DownloadManager and sends the outcome to onHandleMessage, which refills the one songs list the
 * adapter also holds. A refresh broadcast or a tap on the empty view repeats that load. A tap
 * plays a song or offers a redownload when its file is gone, a long press opens a delete dialog,
 * and the right button hands the list to a separate delete screen.
 */
package com.zaltatro.fm.mycenter.download;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.component.WeakReferenceReceiver;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.UmengEventReporter;
import com.zaltatro.fm.entry.ChannelItem;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.play.playback.PlaybackManager;
import com.zaltatro.fm.programinfo.ProgramInfoFragment;
import com.zaltatro.fm.views.PullRefreshListViewTwo;
import com.zaltatro.fm.views.dialog.DeleteDialog;
import com.zaltatro.fm.views.dialog.RedownloadDialog;
import com.zaltatro.framework.component.base.ApiException2;
import com.zaltatro.framework.component.base.LazyFragment;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 下载以后的节目列表
 */
public class DownloadProgramListFragment extends LazyFragment {
    
    /* icons and drawables */
    private Drawable sortUpDrawable;
    private Drawable sortDownDrawable;
    
    /* views and adapters */
    private TextView titleView;
    private ImageView backButton;
    private ImageView rightButton;
    private PullRefreshListViewTwo listView;
    private DownloadProgramListAdapter adapter;
    private View loadingView;
    private View emptyView;
    private ImageView tipImage;
    private TextView tipText;
    private View headerView;
    private TextView fileCountView;
    private TextView sortView;

    /* data and supplies */
    private DeleteDialog longPressDialog;
    private RedownloadDialog deleteDialog;
    private DownloadManager downloadManager;
    private WeakReferenceReceiver<DownloadProgramListFragment> refreshReceiver;
    /**
     * True after the sort toggle switches to the up arrow. It is kept across reloads so a fresh
     * load is reversed again, and it is passed to the delete screen.
     */
    private boolean sortReversed = false;
    /**
     * Same list object the adapter was built with. After bindData it is cleared and refilled but
     * never replaced, so the adapter keeps showing it.
     */
    private List<Song> songs;
    private ChannelItem programInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download_program_list, container, false);
    }

    /**
     * The steps run in this order because bindData writes into the views found by initViews and
     * creates the adapter and header that setListeners and the load rely on.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        VoiceLog.debug("mytest", "onActivityCreated");
        initArguments();
        initViews();
        bindData();
        setListeners();
        sendWorkerEmptyMessage(MSG_LOAD_SONG);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the player state each time the screen comes back, so the row of a song started
        // or changed elsewhere is highlighted.
        if (adapter != null) {
            adapter.refreshPlayingState();
        }
    }
    
    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            programInfo = (ChannelItem) bundle.getSerializable("info");
            // A missing "info" entry becomes an empty ChannelItem, so the later getTitle and
            // getType calls have an object to use.
            if (programInfo == null) {
                programInfo = new ChannelItem();
            }
        }
    }
    
    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.common_title_txt);
        backButton = (ImageView) rootView.findViewById(R.id.common_title_back_image);
        rightButton = (ImageView) rootView.findViewById(R.id.common_right_image);
        listView = (PullRefreshListViewTwo) rootView.findViewById(R.id.fragment_download_program_list_listview);
        headerView = LayoutInflater.from(hostActivity).inflate(R.layout.download_program_list_header, null);
        fileCountView = (TextView) rootView.findViewById(R.id.fragment_download_program_list_textview_file_count);
        sortView = (TextView) rootView.findViewById(R.id.fragment_download_program_list_textview_sort);
        loadingView = rootView.findViewById(R.id.loading_layout);
        emptyView = rootView.findViewById(R.id.empty_layout);
        tipImage = (ImageView) rootView.findViewById(R.id.tip_img);
        tipText = (TextView) rootView.findViewById(R.id.tip_txt);
    }
    
    private void bindData() {
        titleView.setText(programInfo.getTitle() + "");
        rightButton.setVisibility(View.VISIBLE);
        // Pulling to refresh or to load more is turned off. Reloads come only from the broadcast
        // or the empty view.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        downloadManager = DownloadManager.getInstance();
        songs = new ArrayList<Song>();
        adapter = new DownloadProgramListAdapter(hostActivity, songs, false);
        // The header is added here, but the adapter is set only after a successful load. List
        // positions therefore include this one header, and the click handlers subtract
        // getHeaderViewsCount to get a songs index.
        listView.addHeaderView(headerView);
        registerRefreshReceiver();
        sortUpDrawable = hostActivity.getResources().getDrawable(R.drawable.sort_up);
        sortDownDrawable = hostActivity.getResources().getDrawable(R.drawable.sort_down);
        // setCompoundDrawables draws nothing unless bounds are set, so each arrow is given its own
        // minimum size.
        sortUpDrawable.setBounds(0, 0, sortUpDrawable.getMinimumWidth(), sortUpDrawable.getMinimumHeight());
        sortDownDrawable.setBounds(0, 0, sortDownDrawable.getMinimumWidth(), sortDownDrawable.getMinimumHeight());
        // The down arrow marks the loaded order. The sort click compares against these same
        // Drawable instances to tell which way the list runs.
        sortView.setCompoundDrawables(sortDownDrawable, null, null, null);
        tipImage.setImageResource(R.drawable.collect_hint_icon);
    }
    
    private void setListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(hostActivity, DownloadProgramListDeleteActivity.class);
                intent.putExtra("info", programInfo);
                intent.putExtra("sort", sortReversed);
                // ArrayList is Serializable, so this cast lets the current list, in its shown
                // order, travel as a single extra.
                intent.putExtra("list", (Serializable) songs);
                startActivity(intent);
                AppUtils.slideInFromRight(hostActivity);
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Hides the empty view and retries the load. onHandleMessage shows the view again
                // if the result is still empty.
                v.setVisibility(View.GONE);
                sendWorkerEmptyMessage(MSG_LOAD_SONG);
            }
        });
        headerView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ProgramInfoFragment progInfoFragment = new ProgramInfoFragment();
                Bundle nextBundle = new Bundle();
                nextBundle.putInt("key", programInfo.getType());
                progInfoFragment.setArguments(nextBundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.activity_r2m_slide, R.anim.activity_m2r_slide, R.anim.activity_r2m_slide, R.anim.activity_m2r_slide);
                // Replaces this fragment in the container and adds the change to the back stack,
                // so the back button's popBackStack returns here.
                transaction.replace(R.id.fourth_fragment_root, progInfoFragment, ProgramInfoFragment.class.getSimpleName()).addToBackStack((String) null).commit();
                
                UmengEventReporter.getInstance().onEvent(hostActivity, "download_program_list_download_more");
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With one header, a tap on the first song arrives as position 1 and becomes index
                // 0.
                position = position - listView.getHeaderViewsCount();
                Song song = songs.get(position);
                if (song != null) {
                    String filePath = song.getFilePath();
                    if (filePath != null) {
                        File file = new File(filePath);
                        // A recorded path whose file is missing, or is not a regular file, opens
                        // the redownload dialog instead of playing. The dialog is created once and
                        // given the tapped song each time. A null path goes straight on to
                        // playback.
                        if (!file.exists() || !file.isFile()) {    
                            if (deleteDialog == null) {
                                deleteDialog = new RedownloadDialog(hostActivity);
                            }
                            deleteDialog.setSong(song);
                            deleteDialog.show();
                            return;
                        }
                    }                    
                }
                // currId stays null unless the player has a song and is playing, buffering or
                // paused, so an idle player never matches.
                String currId = null;
                if (InternalPlaybackServiceUtil.getPlayerSong() != null) {
                    if (InternalPlaybackServiceUtil.isPlaying() || InternalPlaybackServiceUtil.isBuffering() || InternalPlaybackServiceUtil.isPauseing()) {
                        currId = InternalPlaybackServiceUtil.getPlayerSong().getId();
                    }
                }
                String songId = song.getId();
                // Tapping the song already in the player only opens the player screen. Any other
                // song starts the whole list from the tapped index.
                if (songId != null && currId != null && currId.equals(songId)) {
                    PlaybackManager.getInstance().openPlayer(hostActivity, false);
                } else {
                    PlaybackManager.getInstance().playSongList(hostActivity, songs, position, true, true);
                    UmengEventReporter.getInstance().onEvent(hostActivity, "download_program_list_item_click");
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                position = position - listView.getHeaderViewsCount();
                Song song = songs.get(position);
                if (song != null) {
                    if (longPressDialog == null) {
                        longPressDialog = new DeleteDialog(hostActivity);
                    }
                    // One DeleteDialog is reused for every long press and loaded with the pressed
                    // song each time. Returning true keeps the press from also counting as a
                    // click.
                    longPressDialog.setSongAndSource(song, 101);
                    longPressDialog.show();
                }
                return true;
            }
        });
        sortView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (songs == null || songs.size() == 0) {
                    showToast("列表为空");
                    return;
                }
                // Direction is read from the arrow now shown: down switches to up and sets
                // sortReversed, and anything else switches back to down. Either way the list is
                // reversed in place, so [A, B, C] becomes [C, B, A] and a second tap restores it.
                Drawable draw = ((TextView) v).getCompoundDrawables()[0];
                if (draw != null && draw.equals(sortDownDrawable)) {
                    ((TextView) v).setCompoundDrawables(sortUpDrawable, null, null, null);
                    sortReversed = true;
                } else {
                    ((TextView) v).setCompoundDrawables(sortDownDrawable, null, null, null);
                    sortReversed = false;
                }
                Collections.reverse(songs);
                adapter.notifyDataSetChanged();
                UmengEventReporter.getInstance().onEvent(hostActivity, "download_program_list_sort");
            }
        });
    }
    
    //注册下载列表刷新广播
    private void registerRefreshReceiver() {
        refreshReceiver = new WeakReferenceReceiver<DownloadProgramListFragment>(this) {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast with this action reloads the list from DownloadManager.
                if (intent.getAction().equals("com.zaltatro.fm.refresh_download")) {
                    referent.sendWorkerEmptyMessage(MSG_LOAD_SONG);
                }
            }

        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.fm.refresh_download");
        hostActivity.registerReceiver(refreshReceiver, filter);
    }
    
    private void showErrorTip(Message msg) {
        // Only an ApiException2 in obj supplies a message. Any other failure leaves the tip text
        // unchanged.
        if (msg != null && msg.obj != null && msg.obj instanceof ApiException2) {
            ApiException2 e = (ApiException2) msg.obj;
            tipText.setText(e.getErrorMessage());
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. That case is caught, so the listener clearing below still runs.
            if (hostActivity != null && refreshReceiver != null) {
                hostActivity.unregisterReceiver(refreshReceiver);
                refreshReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Dropping the listeners releases the anonymous classes that refer back to this fragment.
        backButton.setOnClickListener(null);
        rightButton.setOnClickListener(null);
        emptyView.setOnClickListener(null);
        headerView.setOnClickListener(null);
        listView.setOnItemClickListener(null);
        listView.setOnItemLongClickListener(null);
        sortView.setOnClickListener(null);
        System.gc();
    }
    
    private static final int MSG_LOAD_SONG = 100;

    @Override
    protected void handleWorkerMessage(Message msg) {
        // This loads the songs and reports the outcome in arg1: 200 on success with the loaded
        // songs in obj, otherwise the exception's error code with the exception in obj.
        switch (msg.what) {
        case MSG_LOAD_SONG:
            // The result goes out as a new Message with the same what, so the switch in
            // onHandleMessage routes it to the matching case.
            Message msgi = new Message();
            msgi.what = MSG_LOAD_SONG;
            try {
                List<Song> songList = downloadManager.loadSongsByCategory(hostActivity, programInfo.getType());
                msgi.obj = songList;
                msgi.arg1 = 200;
            } catch (ApiException2 e) {
                e.printStackTrace();
                msgi.obj = e;
                msgi.arg1 = e.getErrorCode();
            }
            sendMessage(msgi);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
        case MSG_LOAD_SONG:
            if (songs == null) {
                songs = new ArrayList<Song>();
            } else {
                songs.clear();
            }
            // On failure the list is left empty. On success the new songs are reversed when the
            // last sort choice was reversed, which keeps the order shown before the reload.
            if (msg.arg1 == 200 && msg.obj != null) {
                songs.addAll((List<Song>) msg.obj);
                if (sortReversed) {
                    Collections.reverse(songs);
                }
            }
            adapter.notifyDataSetChanged();
            if (msg.arg1 == 200) {
                // setAdapter runs on each successful load, which also attaches the adapter the
                // first time. A failed first load leaves the list without an adapter and shows the
                // error text instead.
                listView.setAdapter(adapter);
            } else {
                showErrorTip(msg);
            }
            // An empty result shows the empty view and hides the delete button. The loading view
            // is hidden only when songs were found.
            if (songs == null || songs.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                rightButton.setVisibility(View.VISIBLE);
            }
            // The count always follows the current list, so it shows zero files after a failed
            // load.
            fileCountView.setText(songs.size() + "个文件");
            break;

        default:
            break;
        }
    }
    
}
