/*
 * Shows the current playback queue as a load-more list over a blurred cover. Data work is done in
 * handleWorkerMessage, which loads songs from PlaybackManager, fetches further pages over HTTP and
 * starts playback, and it posts result codes to onHandleMessage, which updates the views. Both
 * stages share the periodicals list, which is handed to the adapter, and paging state lives in
 * nextPageUrl and hasMore, with the next URL stored through PlaylistDao. Player events reach the
 * same handler through a listener that is added in onActivityCreated and removed in onDestroy.
 */
package com.zaltatro.fm.programinfo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.common.TrackedComponent;
import com.zaltatro.fm.db.dao.PlaylistDao;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.PeriodicalInfo;
import com.zaltatro.fm.internalplayer.player.ShowInfo;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.play.playback.PlaybackManager;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.util.BlurDrawableCache;
import com.zaltatro.fm.views.PullRefreshListViewTwo;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.HttpHelper;
import com.zaltatro.framework.device.HttpResponse2;
import com.zaltatro.framework.device.NetworkUtil;
import com.zaltatro.framework.device.RequestHeaders;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zaltatro.fm.util.AppUtils;
public class ProgramListFragment extends TrackedComponent
        implements AdapterView.OnItemClickListener, PullRefreshListViewTwo.PullRefreshListener {

    private final String tag = ProgramListFragment.class.getSimpleName();
    /**
     * Static, so the preference value read in onCreateView is shared by every instance.
     */
    private static boolean autoRefresh = true;
    private PullRefreshListViewTwo listView;
    private RelativeLayout rootLayout;

    private LinearLayout loadingLayout;
    private LinearLayout refreshLayout;
    private LinearLayout listLayout;

    private PeriodicalListAdapter adapter;

    private TextView titleText;
    private View alphaView;
    private ImageView backgroundImage;

    private List<PeriodicalInfo> periodicals;
    private PlayerEventHandler playStateListener;

    /**
     * Next page to fetch; read from PlaylistDao after the first load and replaced by each page's
     * next_page_url.
     */
    private String nextPageUrl;
    /**
     * Whether more pages exist; set by parseRecords and applied to the list's load-more state in
     * case 9.
     */
    private boolean hasMore;
    /**
     * whatLoaded carries a cover Drawable and whatError means there is no cover; they use the same
     * values as ProgramCacheTask.
     */
    private final int whatLoaded = 18;
    private final int whatError = 131081;
    private int recordKey;
    private Drawable cover = null;
    private Button deleteButton;
    private ShowInfo showInfo;
    /**
     * Only the records of the latest fetched page, appended to PlaybackManager in case 9, while
     * periodicals keeps the whole list.
     */
    private ArrayList<PeriodicalInfo> loadedPeriodicals;

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The key is stored as "record_key" and read back into recordKey by getActivity().
     */
    public static ProgramListFragment newInstance(int key) {

        // onCreate reads the key back from these arguments into recordKey.
        ProgramListFragment fragment = new ProgramListFragment();
        Bundle args = new Bundle();
        args.putInt("record_key", key);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.program_list_layout, container, false);
        initViews(contentView);

        autoRefresh = AppPreferences.getInstance().getWifiFlowOnPlay();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cover lookup answers through whatLoaded or whatError, so both outcomes are handled
        // in onHandleMessage.
        loadCachedCover();

        // Forwards player events to handler. It is registered under tag, and onDestroy() removes it with
        // the same tag.
        playStateListener = new PlayerEventHandler(handler);
        InternalPlaybackServiceUtil.addPlayStateListener(tag, playStateListener);
        // Taken once here and used later by parseRecords, case 17 and playback in case 101.
        showInfo = PlaybackManager.getInstance().getShowInfo();
        // The playlist load, worker code 1, starts after a 500 ms delay.
        workerHandler.sendEmptyMessageDelayed(1, 500);
    }

    private void initViews(View contentView) {

        alphaView = contentView.findViewById(R.id.alpha_view);
        // Alpha 150 of 255 dims the background over the cover; it rises to 230 when no cover is
        // available.
        alphaView.getBackground().setAlpha(150);

        titleText = (TextView) contentView.findViewById(R.id.title_txt);
        titleText.setText("播放列表");

        backgroundImage = (ImageView) contentView.findViewById(R.id.bg_img_view);

        loadingLayout = (LinearLayout) contentView.findViewById(R.id.loading_ll);
        listLayout = (LinearLayout) contentView.findViewById(R.id.program_list_ll);
        refreshLayout = (LinearLayout) contentView.findViewById(R.id.refresh_layout);

        rootLayout = (RelativeLayout) contentView.findViewById(R.id.playlist_rl);
        // The root consumes every touch that reaches it, so touches do not pass through to views
        // behind the fragment.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        deleteButton = (Button) contentView.findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        listView = (PullRefreshListViewTwo) contentView.findViewById(R.id.all_list);
        listView.setOnItemClickListener(this);
        listView.setRefreshListener(this);
        // Only loading more at the bottom is enabled; pull-to-refresh is off and onRefresh does
        // nothing.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VoiceLog.warn(tag, "onDestroyView--->");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        VoiceLog.error(tag, "onDestroy--->");

        if (cover != null) {
            cover = null;
        }

        // Removed under the same tag used when it was added.
        InternalPlaybackServiceUtil.removePlayStateListener(tag);

        deleteButton.setOnClickListener(null);

        // Pending worker codes 1 and 5 are dropped before the handler is nulled, so no load or
        // page fetch starts after destruction.
        if (workerHandler != null) {
            workerHandler.removeMessages(1);
            workerHandler.removeMessages(5);
            workerHandler = null;
        }

        // Pending UI codes are cleared and the listener is cut from the handler below, so late
        // results or player events do not reach views that are gone.
        if (handler != null) {
            handler.removeMessages(whatLoaded);
            handler.removeMessages(whatError);

            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(9);
            handler.removeMessages(4);
            handler.removeMessages(3);
            handler.removeMessages(10);
            handler.removeMessages(6);
            handler.removeMessages(7);
            handler.removeMessages(17);

            handler = null;
        }

        if (playStateListener != null) {
            playStateListener.setHandler((Handler) null);
            playStateListener = null;
        }

        rootLayout.setOnTouchListener(null);

        listView.setOnItemClickListener(null);
        listView.setRefreshListener(null);
        executor = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            recordKey = getArguments().getInt("record_key");
        }
    }

    /**
     * Reads a blurred cover cached under the decimal string of recordKey and posts it as
     * whatLoaded, or posts whatError when nothing is cached.
     */
    private void loadCachedCover() {

        Drawable t = BlurDrawableCache.loadBlurCache(new StringBuilder(String.valueOf(recordKey)).toString());

        if (t == null) {
            sendEmptyMessage(whatError);
        } else {
            Message msg = new Message();
            msg.what = whatLoaded;
            msg.obj = t;
            sendMessage(msg);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Header rows shift positions: with one header, tapping the fourth row gives index 2, and
        // a tap on the header itself gives a negative value that is ignored.
        int count = listView.getHeaderViewsCount();
        position -= count;

        if (position < 0)
            return;

        com.umeng.analytics.MobclickAgent.onEvent(hostActivity, "program_click_list_and_play");

        if (periodicals == null || periodicals.size() <= 0) {

        } else {
            PeriodicalInfo info = periodicals.get(position);
            // Tapping the periodical that is already playing only closes the list; if playback is
            // paused inside ProgramPlayActivity it also posts 102, which calls triggerPauseClick.
            if (info != null && adapter != null && info.getRecordKey() == adapter.getPlayingSongId()) {
                getFragmentManager().popBackStack();

                if (InternalPlaybackServiceUtil.isPauseing() && hostActivity instanceof ProgramPlayActivity) {
                    sendEmptyMessage(102);
                }
            } else {
                // play the selected periodical on the worker thread
                Message msg = new Message();
                // The tapped index travels in arg1 and case 101 uses it as the start index into
                // periodicals; the list closes without waiting for playback to start.
                msg.what = 101;
                msg.arg1 = position;
                sendWorkerMessage(msg);
                getFragmentManager().popBackStack();

            }
        }
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        switch (msg.what) {
        case 1: {
            // load the current playlist
            ArrayList<Song> songs = PlaybackManager.getInstance().getAvailableSongs(hostActivity);

            // A null or empty song list posts 2, which shows the refresh layout; otherwise the
            // existing list is refilled with each Song converted to a PeriodicalInfo and code 1
            // draws it.
            if (songs != null && songs.size() > 0) {
                if (periodicals != null) {
                    periodicals.clear();
                } else {
                    periodicals = new ArrayList<PeriodicalInfo>();
                }

                for (int i = 0; i < songs.size(); i++) {
                    periodicals.add(PlaybackManager.toPeriodicalInfo(songs.get(i)));
                }

                sendEmptyMessage(1);
            } else {
                sendEmptyMessage(2);
            }
            break;
        }
        case 5: {
            // request the next page
            try {
                HttpResponse2 response = HttpHelper.get(nextPageUrl,
                        RequestHeaders.buildHeaders(false, false, false));
                // Status 200 parses the page and posts 9, 500 and above posts 7 for a server error
                // toast, and any other status or bad JSON posts 10 for a load-more failure; an
                // ApiException posts 6 for a no-network toast.
                int code = response.getStatusCode();

                if (code == 200) {
                    String json = response.getBody();
                    parseRecords(json);
                    sendEmptyMessage(9);
                } else if (code >= 500) {
                    sendEmptyMessage(7);
                } else {
                    sendEmptyMessage(10);
                }
            } catch (ApiException e) {
                e.printStackTrace();
                sendEmptyMessage(6);
            } catch (JSONException e) {
                e.printStackTrace();
                sendEmptyMessage(10);
            }
            break;
        }
        case 101: {
            int index = msg.arg1;
            // Plays the whole periodicals list from index, then broadcasts
            // PLAYLIST_SEL_PROGRAM_ACTION.
            PlaybackManager.getInstance().playShowList(getActivity(), showInfo, periodicals, index, false, false);
            hostActivity.sendBroadcast(new Intent("PLAYLIST_SEL_PROGRAM_ACTION"));
            break;
        }
        default:
            break;
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);

        switch (msg.what) {
        case 1: {
            loadingLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);

            // The adapter is created once and reused when the list is reloaded.
            if (adapter == null) {
                adapter = new PeriodicalListAdapter(hostActivity);
                listView.setAdapter(adapter);
            }

            adapter.setPeriodicals(periodicals);

            // A null value or one shorter than 5 characters, such as the single space parseRecords
            // saves when paging ends, disables load-more.
            nextPageUrl = PlaylistDao.getCollectionHistory();

            if (nextPageUrl == null || nextPageUrl.length() < 5) {
                hasMore = false;
                listView.setPullLoadEnable(false);
            } else {
                hasMore = true;
                listView.setPullLoadEnable(true);
            }

            // Scrolls to the first row whose record key equals the adapter's playing id; if none
            // matches, the scroll position is left alone.
            int key = adapter.getPlayingSongId();
            int size = periodicals.size();
            for (int i = 0; i < size; i++) {
                PeriodicalInfo p = periodicals.get(i);
                if (p != null && p.getRecordKey() == key) {
                    listView.setSelection(i);
                    break;
                }
            }
            break;
        }
        case 2: {
            loadingLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            break;
        }

        case 3:
        case 4: {
            loadingLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            break;
        }
        case 6: {
            listView.stopLoadMore();
            showToast(R.string.no_network);
            break;
        }
        case 7: {
            listView.stopLoadMore();
            showToast(R.string.server_error);
            break;
        }
        case 9: {

            // periodicals already holds the new page, so the adapter shows every row, while only
            // loadedPeriodicals is appended to PlaybackManager.
            adapter.setPeriodicals(periodicals);
            PlaybackManager.getInstance().addPeriodicals(loadedPeriodicals);
            if (hasMore) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
            if (hostActivity != null) {
                hostActivity.sendBroadcast(new Intent("PLAYLIST_SEL_UPDATE_ACTION"));
            }

            break;
        }
        case 10: {
            listView.stopLoadMore();
            showToast(R.string.load_more_fail);
            break;
        }

        // Refreshes the playing marker and makes the entry whose key equals showInfo's key the
        // current periodical in PlaybackManager.
        case 17: {
            if (adapter != null) {
                adapter.refreshPlayingSongId();
                adapter.notifyDataSetChanged();

                List<PeriodicalInfo> list = adapter.getPeriodicals();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (showInfo != null && list.get(i).getRecordKey() == showInfo.getKey()) {
                            PlaybackManager.getInstance().setCurrentPeriodical(list.get(i));
                            break;
                        }
                    }
                }

            }
            break;
        }
        case whatLoaded: {

            // A whatLoaded without a Drawable keeps any earlier cover; with no cover at all the
            // overlay goes to alpha 230 instead.
            if (msg.obj != null && msg.obj instanceof Drawable) {
                cover = (Drawable) msg.obj;
            }

            if (cover != null) {
                backgroundImage.setImageDrawable(cover);
            } else {
                alphaView.getBackground().setAlpha(230);
            }
            break;
        }
        case whatError: {
            alphaView.getBackground().setAlpha(230);
            break;
        }
        case 102: {
            ((ProgramPlayActivity) hostActivity).triggerPauseClick();
            break;
        }
        default:
            break;
        }

    }

    /**
     * Appends each record of the records array to periodicals and to a cleared loadedPeriodicals.
     * Fewer than 20 records sets hasMore false and 20 or more sets it true, but a next_page_url
     * field overrides that: an empty value ends paging and saves a single space, and any other
     * value is saved for the next fetch. getString and getInt throw JSONException on missing keys,
     * which case 5 reports as code 10.
     */
    private void parseRecords(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        JSONArray jsonArray = jsonObject.getJSONArray("records");

        if (jsonArray.length() < 20) {
            hasMore = false;
        } else {
            hasMore = true;
        }

        if (periodicals == null)
            periodicals = new ArrayList<PeriodicalInfo>();

        if (loadedPeriodicals == null)
            loadedPeriodicals = new ArrayList<PeriodicalInfo>();
        else loadedPeriodicals.clear();

        String songImgUrl = null;

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject o = jsonArray.getJSONObject(i);
            PeriodicalInfo p = new PeriodicalInfo();
            p.setRecordCreatedAt(o.getString("record_created_at"));

            songImgUrl = o.getString("record_image_url");
            // A record without an image URL borrows the show's image when showInfo is known.
            if (AppUtils.isEmpty(songImgUrl) && showInfo != null) {
                p.setRecordImageUrl(showInfo.getImgUrl());
            } else {
                p.setRecordImageUrl(songImgUrl);
            }

            p.setRecordFileUrl(o.getString("record_file_url"));
            p.setRecordKey(o.getInt("record_key"));
            p.setRecordName(o.getString("record_title"));
            p.setIsNew(o.getInt("is_new"));
            p.setBitrate(o.getInt("record_file_bitrate"));
            p.setFileType(o.getString("record_file_type"));
            p.setFileDuration(o.getString("record_file_duration"));

            // Show-level fields come from showInfo because the page records do not carry them.
            if (showInfo != null) {
                p.setShowDj(showInfo.getShowDj());
                p.setRecordPlayKey(showInfo.getKey());
                p.setRecordPlayName(showInfo.getShowName());
            }

            periodicals.add(p);
            loadedPeriodicals.add(p);
        }

        if (jsonObject.has("next_page_url")) {
            nextPageUrl = jsonObject.getString("next_page_url");

            if (nextPageUrl == null || nextPageUrl.length() < 1) {
                hasMore = false;
                PlaylistDao.saveCollectionHistory(" ");
            } else {
                hasMore = true;
                PlaylistDao.saveCollectionHistory(nextPageUrl);
            }
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onPullStart() {
    }

    @Override
    public void onLoadMore() {
        // When offline, the load-more spinner stops at once with a toast; otherwise worker code 5
        // fetches nextPageUrl.
        if (!NetworkUtil.isNetworkAvailable(hostActivity)) {
            showToast(R.string.no_network);
            listView.stopLoadMore();
        } else {
            sendWorkerEmptyMessage(5);
        }

    }

}
