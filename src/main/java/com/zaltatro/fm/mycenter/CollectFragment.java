/*
 * Shows the user's collected radio channels as a horizontal strip in the list header, and
 * collected programs as a paged list below it, with confirm dialogs to remove either. Loading
 * happens in handleWorkerMessage, which reads channels from RadioHistoryDao and program pages from
 * ShowInfoDao and posts results by their what code to onHandleMessage, which fills the header,
 * updates the adapter and switches to the empty view. After each program page, update details are
 * fetched through QueryProgramUpdates and merged into newlyInfoMap, which the adapter receives on
 * MSG_UPDATE_ADAPTER. A broadcast receiver, live between onCreateView and onDestroyView, reloads
 * channels or programs when collections change, or drops an uncollected program in place. Once
 * loaded, showInfos holds a placeholder row with viewType 1 at index 0, then programs, plus a
 * viewType 2 row when no programs remain.
 */
package com.zaltatro.fm.mycenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.api.CloudCollection;
import com.zaltatro.fm.api.ProgramCollectManager;
import com.zaltatro.fm.common.TrackedComponent;
import com.zaltatro.fm.db.dao.RadioHistoryDao;
import com.zaltatro.fm.db.dao.ShowInfoDao;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.entry.SubjectInfo;
import com.zaltatro.fm.util.DateFormatUtils;
import com.zaltatro.fm.util.DialogHelper;
import com.zaltatro.fm.util.ImageLoader2;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.internalplayer.player.ShowInfo;
import com.zaltatro.fm.play.playback.RadioPlaybackManager;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.programinfo.ProgramInfoFragment;
import com.zaltatro.fm.setting.adapter.CollectProgramAdapter;
import com.zaltatro.fm.views.PullRefreshListViewTwo;
import com.zaltatro.fm.vitamio.player.IPlayStateListener;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.framework.component.base.ApiException2;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.zaltatro.fm.util.AppUtils;
/**
 * 收藏列表界面
 */
public class CollectFragment extends TrackedComponent implements
        AdapterView.OnItemClickListener, IPlayStateListener {
    private final String TAG = CollectFragment.class.getSimpleName();

    /**
     * Pull-down refresh is turned off in onCreateView, so only the load-more callback of this list
     * drives paging.
     */
    private PullRefreshListViewTwo listView;
    private LinearLayout headerView;
    private LinearLayout guessContainer;

    private ImageLoader2 requestHelper;
    private DisplayImageOptions imageOptions;
    private FragmentActivity activity;

    /**
     * Collected channels, replaced whole by loadRadioEntries; null until the first worker load has
     * run.
     */
    private ArrayList<RadioEntry> radioEntries;
    /**
     * Rows given to collectAdapter. After updateAdapter(false), index 0 is a header placeholder
     * (viewType 1), then programs, plus a footer placeholder (viewType 2) when no program is left.
     * Paging and rereading replace this reference with a new list instead of growing the old one.
     */
    private ArrayList<ShowInfo> showInfos;

    private CollectProgramAdapter collectAdapter;

    private LinearLayout imageLayout;
    private LinearLayout nameLayout;

    /**
     * Update details per program, keyed by the show key as a String; an entry whose sortOrder is
     * above 0 is treated by the item click handler as having pending updates.
     */
    private HashMap<String, SubjectInfo> newlyInfoMap;
    private com.zaltatro.fm.mycenter.QueryProgramUpdates dataManager;

    /**
     * Sizes computed in fillGuessRadios; listHeaderHeight is taken from a channel name's measured
     * height after layout.
     */
    private int itemPadding;
    private int screenWidth;
    private int imageSize;
    private int listHeaderHeight;
    private RelativeLayout emptyView;

    /**
     * Created anew by each registerCollectReceiver call; unregisterCollectReceiver removes the
     * current one.
     */
    private BroadcastReceiver collectReceiver;

    /**
     * The same what value means different work in the two handlers: handleWorkerMessage acts on 1,
     * 2, 6 and 7 as load requests, while onHandleMessage acts on 1, 2, 3, 4, 5, 6 and 10 as view
     * updates.
     */
    public final int MSG_LOAD_RADIOS = 1;
    public final int MSG_REFRESH_DONE = 2;
    public final int MSG_COLLECT_CHANGED = 6;
    public final int MSG_UPDATE_ADAPTER = 3;
    public final int MSG_LOAD_MORE_DONE = 4;
    public final int MSG_LOAD_NO_MORE = 5;
    public final int MSG_CHANNEL_CHANGED = 7;
    public final int MSG_ITEM_CHANGED = 10;

    /**
     * These aliases share values with codes above, so REQUEST_REFRESH is case 2 in both switches
     * and REQUEST_LOAD_MORE equals MSG_UPDATE_ADAPTER (3).
     */
    private final int REQUEST_REFRESH = MSG_REFRESH_DONE;
    private final int REQUEST_LOAD_MORE = MSG_UPDATE_ADAPTER;
    private boolean needLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onCreateView, so a receiver is live
        // only while this fragment has a view.
        unregisterCollectReceiver();
        super.onDestroyView();
    }

    /**
     * Handles two broadcasts: a channel collection change, which asks the worker to reload the
     * channel strip, and a program collection change, which either rereads programs or removes one
     * row directly.
     */
    public void registerCollectReceiver() {
        collectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("BROACAST_CHANNEL_NOTI".equals(action)) {// 收藏电台
                    sendWorkerEmptyMessage(MSG_CHANNEL_CHANGED);
                } else if ("KG_ACTION_PROGRAM_COLLECT_DATA".equals(action)) {// 收藏更新节目
                    boolean isCollect = intent.getBooleanExtra("collect", false);
                    final int key = intent.getIntExtra("showkey", -1);// 要取消收藏的showKey
                    VoiceLog.debug("penny", "collect=" + isCollect);

                    // A newly collected program needs a reread from the DAO to find its place, so
                    // it goes to the worker; an uncollect only needs the matching row removed.
                    if (isCollect) {
                        sendWorkerEmptyMessage(MSG_COLLECT_CHANGED);
                    } else if (showInfos != null && showInfos.size() > 0) {
                        final int size = showInfos.size();
                        // Only the first row with a matching key is removed and the loop stops at
                        // once, since removal shifts the later indices.
                        for (int i = 0; i < size; i++) {
                            ShowInfo showInfo = showInfos.get(i);
                            if (showInfo.getKey() == key) {
                                showInfos.remove(i);
                                // If the removal left only the header placeholder, a footer
                                // placeholder is appended, and MSG_ITEM_CHANGED then refreshes the
                                // adapter and the empty-view check.
                                addFooterPlaceholder();
                                sendEmptyMessage(MSG_ITEM_CHANGED);
                                break;
                            }
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("KG_ACTION_PROGRAM_COLLECT_DATA");
        filter.addAction("BROACAST_CHANNEL_NOTI");
        // Registered without a scheduler Handler, so onReceive runs on the main thread.
        getActivity()
                .registerReceiver(collectReceiver, filter);
    }

    public void unregisterCollectReceiver() {
        if (collectReceiver != null) {
            getActivity().unregisterReceiver(collectReceiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Registering here rather than in onCreate ties the receiver to the view lifecycle that
        // onDestroyView ends.
        registerCollectReceiver();
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        activity = getActivity();

        LinearLayout titleLayout = (LinearLayout) view
                .findViewById(R.id.collect_list_title);

        emptyView = (RelativeLayout) view
                .findViewById(R.id.mine_guess_emtpy_view);

        ImageView iv = (ImageView) titleLayout
                .findViewById(R.id.common_title_back_image);
        // The back arrow pops this fragment off the activity's back stack.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        TextView title = (TextView) titleLayout
                .findViewById(R.id.common_title_txt);
        title.setText("收藏列表");

        listView = (PullRefreshListViewTwo) view.findViewById(R.id.mine_all_list);
        listView.setPullRefreshEnable(false);
        listView.setRefreshListener(new PullRefreshListViewTwo.PullRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onPullStart() {

            }

            @Override
            public void onLoadMore() {
                // Each load-more asks the worker for the next program page; there REQUEST_REFRESH
                // runs requestShowInfos(true), which appends rows without inserting another header
                // placeholder.
                sendWorkerEmptyMessage(REQUEST_REFRESH);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView,
                    View view, int i, long l) {

                if (collectAdapter != null
                        && collectAdapter.getShowInfos() != null) {

                    // A null item opens no dialog, and the press is still consumed by the return
                    // below.
                    final ShowInfo item = (ShowInfo) ((Adapter) adapterView
                            .getAdapter()).getItem(i);

                    // viewType 0 is a real program, so header (1) and footer (2) placeholders get
                    // no dialog. Returning true consumes the long press.
                    if (item != null && item.viewType == 0) {
                        DialogHelper
                                .showAlertDialog(CollectFragment.this.getActivity(),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The row is not removed here; this fragment's list
                                                // changes only when its receiver gets a
                                                // program-collect broadcast.
                                                ProgramCollectManager
                                                        .getInstance()
                                                        .setCollect(item,false);
                                            }
                                        },
                                        "提示",
                                        "是否取消收藏的节目",
                                        "确定");
                    }
                }
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int i, long l) {
               if (collectAdapter != null
                        && collectAdapter.getShowInfos() != null) {
                    ShowInfo item = null;
                    // Any failure of getItem is swallowed, so a bad position just does nothing.
                    try {
                        item = (ShowInfo) ((Adapter) adapterView.getAdapter())
                                .getItem(i);
                    } catch (Exception e) {
                    }
                    if (item != null
                            && item.viewType == 0) {
                        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "collection_program");
                        ProgramInfoFragment fragment = new ProgramInfoFragment();
                        FragmentTransaction ft = getActivity().getSupportFragmentManager()
                                .beginTransaction();
                        ft.setCustomAnimations(R.anim.activity_r2m_slide,
                                R.anim.activity_m2r_slide,
                                R.anim.activity_r2m_slide,
                                R.anim.activity_m2r_slide);
                        // ProgramInfoFragment receives the show key under "key".
                        Bundle bundle = new Bundle();
                        int showKey = item.getKey();
                        bundle.putInt("key", showKey);
                        fragment.setArguments(bundle);

                        // The program page replaces the content of third_fragment_root and goes on
                        // the back stack, so back returns here; commitAllowingStateLoss lets the
                        // commit run even after the activity has saved its state.
                        ft.replace(R.id.third_fragment_root, fragment,
                                ProgramInfoFragment.class.getSimpleName())
                                .addToBackStack(null)
                                .commitAllowingStateLoss();

                        // Opening a program with pending updates (sortOrder above 0) marks them
                        // seen: the count is zeroed in the map, the map is handed to the adapter
                        // again, the row is redrawn, and the row's last update time is stored as
                        // now through ShowInfoDao.
                        if (newlyInfoMap != null
                                && newlyInfoMap.containsKey(String
                                        .valueOf(item.getKey()))) {
                            final SubjectInfo subjectInfo = newlyInfoMap
                                    .get(String.valueOf(item.getKey()));
                            if (subjectInfo.getSortOrder() > 0) {
                                subjectInfo.setSortOrder(0);
                                collectAdapter.setProgramExtras(newlyInfoMap);
                                sendEmptyMessage(MSG_ITEM_CHANGED);

                                item.setLastUpdateTime(DateFormatUtils
                                        .formatDateTime(System
                                                .currentTimeMillis()));
                                ShowInfoDao instance = ShowInfoDao
                                        .getInstance();
                                instance.updateShow(item);
                            }
                        }
                    }
                }
            }
        });
        LayoutInflater inflat = LayoutInflater.from(activity);
        headerView = (LinearLayout) inflat.inflate(R.layout.mine_guess_layout,
                null);
        guessContainer = (LinearLayout) headerView
                .findViewById(R.id.mine_guess_container);

        return view;
    }

    /**
     * Called after the receiver removes a row: when exactly one row, the header placeholder, is
     * left, a viewType 2 footer is appended so the list has the same shape as an empty first load.
     * With 0 rows or more than 1, nothing is added.
     */
    public void addFooterPlaceholder() {
        if (showInfos.size() == 1) {
            ShowInfo footer = new ShowInfo();
            footer.viewType = 2;
            showInfos.add(footer);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dataManager = QueryProgramUpdates
                .getInstance();
        // The header view is added before any adapter is set, since updateAdapter sets the adapter
        // only after the worker's first page; older ListView versions require addHeaderView to
        // come before setAdapter.
        addHeaderToList();
        // Starts the first load: channels first, then the first program page.
        sendWorkerEmptyMessage(MSG_LOAD_RADIOS);
        requestHelper = new ImageLoader2();
        // Options for loadChannelImage: a default drawable while loading, for an empty URL and on
        // failure, caching in memory and on disk, and RGB_565 decoding.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_radio_big)
                .showImageForEmptyUri(R.drawable.default_radio_big)
                .showImageOnFail(R.drawable.default_radio_big)
                .cacheOnDisk(true).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    /**
     * Replaces radioEntries whole with the DAO result; the worker calls it on the first load and
     * on each channel-change broadcast.
     */
    private void loadRadioEntries() {
        radioEntries = RadioHistoryDao.getInstance().queryByType(1);
    }

    /**
     * Returns only the rows just read, which fetchNewlyInfo then queries, while showInfos becomes
     * the whole list. The first page is 7 rows and later pages 13; a short page sends
     * MSG_LOAD_NO_MORE to turn load-more off, a full one sends MSG_LOAD_MORE_DONE 900 ms later to
     * stop the indicator and keep load-more on.
     */
    private List<ShowInfo> loadMoreShowInfos() {
        ShowInfoDao dao = ShowInfoDao.getInstance();
        List<ShowInfo> resList = null;

        if (showInfos != null && showInfos.size() > 0) {

            // The offset subtracts the header placeholder at index 0. Example: header plus 7
            // programs gives size 8, so reading starts at row 7 and asks for up to 13 rows; if 5
            // come back, fewer than 13, paging stops.
            resList = dao.queryPage(showInfos.size() - 1, 13);

            if (resList != null && resList.size() > 0) {
                if (resList.size() < 13) {
                    sendEmptyMessage(MSG_LOAD_NO_MORE);
                } else {
                    sendEmptyMessageDelayed(MSG_LOAD_MORE_DONE, 900);
                }
                // A new list is built instead of adding to showInfos in place, so the list the
                // adapter holds stays as it is until updateAdapter passes it the new one.
                ArrayList<ShowInfo> grown = new ArrayList<ShowInfo>(showInfos);
                grown.addAll(resList);
                showInfos = grown;
            } else {
                sendEmptyMessage(MSG_LOAD_NO_MORE);
            }

        } else {
            // On the first load showInfos is the query result itself, so updateAdapter(false) will
            // insert the header into it; resList is a separate copy, so the rows sent for update
            // info never include that header.
            showInfos = dao.queryPage(0, 7);
            resList = new ArrayList<ShowInfo>(showInfos);
            if (showInfos.size() < 7) {
                sendEmptyMessage(MSG_LOAD_NO_MORE);
            } else {
                sendEmptyMessageDelayed(MSG_LOAD_MORE_DONE, 900);
            }
        }
        return resList;
    }

    // 保留列表头部，按当前已加载的数量重新读取节目
    private List<ShowInfo> refreshShowInfos() {
        // The limit is the current size including the header, so header plus 7 programs asks for 8
        // rows and can take in one newly collected program. Index 0 is kept and everything after
        // it, any footer placeholder too, is replaced by the DAO rows; fewer than 7 rows turns
        // load-more off.
        ShowInfoDao dao = ShowInfoDao.getInstance();
        List<ShowInfo> resList = null;
        // showInfos must also be non-empty here, since get(0) is read without a size check.
        if (showInfos != null) {
            int limitCount = showInfos.size();
            final ShowInfo remainInfo = showInfos.get(0);
            ArrayList<ShowInfo> reread = new ArrayList<ShowInfo>();
            reread.add(remainInfo);

            resList = dao.queryPage(0, limitCount);
            reread.addAll(resList);
            showInfos = reread;
            if (resList.size() < 7) {
                sendEmptyMessage(MSG_LOAD_NO_MORE);
            } else {
                sendEmptyMessageDelayed(MSG_LOAD_MORE_DONE, 900);
            }
        }
        return resList;
    }

    /**
     * Runs on the worker side and queries update info only for the given rows; on ApiException2
     * the stack trace is printed and newlyInfoMap keeps its previous entries.
     */
    private void fetchNewlyInfo(List<ShowInfo> loadMoreShowInfos) {
        try {
            parseNewlyInfo(loadMoreShowInfos, dataManager.queryProgramUpdates(
                    activity, loadMoreShowInfos));
        } catch (ApiException2 e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries for programs outside this page carry over from the previous map, so each page only
     * adds or replaces its own keys.
     */
    private void parseNewlyInfo(final List<ShowInfo> showInfos2,
            JSONObject queryProgramUpdates) {
        // A copy of the map is filled and then published, and each show's entry is replaced under
        // its key as a String.
        final HashMap<String, SubjectInfo> infoMap = newlyInfoMap == null
                ? new HashMap<String, SubjectInfo>()
                : new HashMap<String, SubjectInfo>(newlyInfoMap);
        // This walks the page just loaded. A key with no entry in the response makes get throw,
        // and that row is skipped.
        for (int i = 0; i < showInfos2.size(); i++) {

            JSONObject object;
            try {
                object = (JSONObject) queryProgramUpdates
                        .get(String.valueOf(showInfos2.get(i).getKey()));
                SubjectInfo subjectInfo = new SubjectInfo();
                // The title has its own try, so a missing or non-string newly_play_title leaves
                // the name null and the description branch below runs.
                try {
                    subjectInfo.setName((String) object
                            .get("newly_play_title"));// 最近更新节目名称
                    Log.d("strong",
                            "收场获取最近节目返回内容 " + subjectInfo.getName());
                } catch (Exception e1) {
                }
                try {
                    // Without a title, the text from newly_play_num becomes the description;
                    // sortOrder comes from play_update_num through optInt, which yields 0 when the
                    // field is absent, so such a program is not treated as having pending updates.
                    if (subjectInfo.getName() == null
                            || subjectInfo.getName() != null
                            && subjectInfo.getName().equals("")) {
                        subjectInfo.setDescription((String) object
                                .get("newly_play_num"));// 为空就显示更新期数
                    }
                    subjectInfo.setSortOrder(object
                            .optInt("play_update_num"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The entry is stored even when some fields failed to parse; only a key missing
                // from the response skips the row.
                infoMap.put(String.valueOf(showInfos2.get(i).getKey()),
                        subjectInfo);
            } catch (JSONException e) {
                Log.d("strong", e.toString());
            } catch (Exception e) {
                Log.d("strong", e.toString());
            }

        }
        newlyInfoMap = infoMap;
    }

    /**
     * Rebuilds guessContainer with one guess_item view per collected channel, after removing
     * earlier ones, and sizes each image from the screen width.
     */
    private void fillGuessRadios() {

        itemPadding = AppUtils.dpToPx(activity, 15);
        int rightSpace = AppUtils.dpToPx(activity, 10);
        screenWidth = StorageUtils.getScreenSize(activity)[0];
        // The width minus four paddings is split into sevenths, and an image takes two of them.
        // Example: if the width is 1080 px and itemPadding is 45 px, (1080 - 180) / 7 is 128.57,
        // so imageSize is 257.
        float horizontalSize = (screenWidth - itemPadding * 4) / 7.0f;
        imageSize = (int) (2 * horizontalSize);
        int size = radioEntries.size();
        guessContainer.removeAllViews();
        for (int i = 0; i < size; ++i) {
            RadioEntry entry = radioEntries.get(i);
            MineGuessLinearLayout view = (MineGuessLinearLayout) LayoutInflater
                    .from(activity)
                    .inflate(R.layout.guess_item, null, false);

            // The tag holds the index in radioEntries, which both click listeners read back.
            view.setTag(Integer.valueOf(i));

            ImageView img = (ImageView) view
                    .findViewById(R.id.guess_item_img);

            TextView radioName = (TextView) view
                    .findViewById(R.id.guess_item_radio_name);

            // imageLayout and nameLayout are overwritten on each pass, so after the loop they
            // refer to the last item's layouts.
            imageLayout = (LinearLayout) view
                    .findViewById(R.id.guess_item_img_linearlayout);

            nameLayout = (LinearLayout) view
                    .findViewById(R.id.guess_item_name_linearlayout);

            radioName.setText(entry.getTitle().trim());

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img
                    .getLayoutParams();

            LinearLayout.LayoutParams layoutParam2 = (LinearLayout.LayoutParams) radioName
                    .getLayoutParams();

            LinearLayout.LayoutParams layoutParam3 = (LinearLayout.LayoutParams) imageLayout
                    .getLayoutParams();

            // Only the last item gets right padding, so the strip ends with the same gap it starts
            // with, while the items between are spaced by left padding alone.
            if (i == size - 1) {
                imageLayout.setPadding(itemPadding, rightSpace,
                        itemPadding, 0);
                nameLayout.setPadding(itemPadding, 0, itemPadding,
                        0);
            }

            else {
                imageLayout
                        .setPadding(itemPadding, rightSpace, 0, 0);
                nameLayout.setPadding(itemPadding, 0, 0, 0);
            }

            layoutParams.width = imageSize;
            layoutParams.height = imageSize;
            layoutParam2.width = imageSize;

            int maxHeight = AppUtils.dpToPx(activity, 110);
            AppUtils.dpToPx(activity, 25);
            AppUtils.dpToPx(activity, 25);
            AppUtils.dpToPx(activity, 5);
            // The image area is the image plus one padding, capped at 110 dp. With the numbers
            // above, 257 + 45 is 302, which stays below the cap if 110 dp is 330 px.
            layoutParam3.height = Math.min(maxHeight, imageSize + itemPadding);

            img.setLayoutParams(layoutParams);
            radioName.setLayoutParams(layoutParam2);
            imageLayout.setLayoutParams(layoutParam3);
            guessContainer.addView(view);

            loadChannelImage(img, entry);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping plays the whole channel list from the tapped index. Only the list is
                    // copied; its RadioEntry objects are shared, so clearing extra also changes
                    // the entries held in radioEntries.
                    int clickPos = ((Integer) v.getTag()).intValue();
                    ArrayList<RadioEntry> radioEntriesCopy = new ArrayList<RadioEntry>();
                    radioEntriesCopy.addAll(radioEntries);
                    for (int i = 0; i < radioEntriesCopy.size(); i++) {
                        radioEntriesCopy.get(i).setExtra("");
                    }
                    RadioPlaybackManager.getInstance().startPlayActivity(
                            activity, radioEntriesCopy,
                            clickPos, 1, radioEntriesCopy.get(clickPos).getId());
                    com.umeng.analytics.MobclickAgent.onEvent(CollectFragment.this
                            .getActivity(),
                            "collection_channel");
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Returning false when there are no channels leaves the long press unconsumed.
                    if (radioEntries == null || radioEntries.size() <= 0) {
                        return false;
                    }

                    final int longClickPos = ((Integer) v.getTag())
                            .intValue();
                    DialogHelper.showAlertDialog(CollectFragment.this.getActivity(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The entry is looked up when the dialog is confirmed, not
                                    // when it opens. BROACAST_CHANNEL_NOTI also reaches this
                                    // fragment's own receiver, which reloads channels on the
                                    // worker and rebuilds the strip.
                                    final RadioEntry entry = radioEntries.get(longClickPos);
                                    CloudCollection
                                            .getInstance()
                                            .updateCollection(entry,
                                                    false);

                                    if (activity != null) {
                                        activity.sendBroadcast(new Intent(
                                                "BROACAST_CHANNEL_NOTI"));
                                    }
                                }
                            },
                            "提示",
                            "是否取消收藏的电台",
                            "确定");
                    return true;
                }
            });
            // The listener removes itself after its first layout pass; with several items, each
            // records its own name height and the last one to lay out sets listHeaderHeight.
            radioName.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            radioName.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                            listHeaderHeight = radioName.getHeight();
                        }
                    });

        }
    }

    private void addHeaderToList() {
        listView.addHeaderView(headerView);
    }

    private void loadChannelImage(ImageView holder, RadioEntry entry) {

        // A non-empty extra is used as the image URL as it is; otherwise the URL is the image
        // base, the channel id and "/90x90", so id 42 gives base/42/90x90.
        String url = entry.getExtra();
        if (url == null || url.length() == 0) {
            url = UrlPreference.getInstance()
                    .getImageUrl()
                    + "/"
                    + entry.getId()
                    + "/90x90";
        }

        ImageLoaderHelper.displayImage(url, holder, imageOptions, activity);
    }

    /**
     * Worker side: DAO reads and the update query run here, and results go to onHandleMessage
     * through sendEmptyMessage or sendMessage.
     */
    @Override
    protected void handleWorkerMessage(Message msg) {
        switch (msg.what) {
            // The channel strip is posted before the first program page is read, so channels can
            // show before programs.
            case MSG_LOAD_RADIOS:
                loadRadioEntries();
                sendEmptyMessage(MSG_LOAD_RADIOS);
                requestShowInfos(false);
                break;
            // Arrives from load-more and reads the next program page.
            case REQUEST_REFRESH:
                requestShowInfos(true);
                break;
            case MSG_CHANNEL_CHANGED:
                loadRadioEntries();
                sendEmptyMessage(MSG_LOAD_RADIOS);
                break;
            // A newly collected program rereads the current range instead of reading a new page.
            case MSG_COLLECT_CHANGED:
                reloadAndRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * The rows are posted to the view side before the update query, so they show without waiting
     * for the network; update info follows in MSG_UPDATE_ADAPTER 400 ms after the query returns.
     * The boxed isRefresh tells updateAdapter whether to insert the header placeholder.
     */
    private void requestShowInfos(boolean isRefresh) {
        List<ShowInfo> loadMoreShowInfos = loadMoreShowInfos();
        Message message = new Message();
        message.what = REQUEST_REFRESH;
        message.obj = isRefresh;
        sendMessage(message);

        if (loadMoreShowInfos != null && loadMoreShowInfos.size() > 0) {
            fetchNewlyInfo(loadMoreShowInfos);
            sendEmptyMessageDelayed(MSG_UPDATE_ADAPTER, 400);
        }
    }

    /**
     * Same steps as requestShowInfos but with a reread and isRefresh set to true, so no second
     * header is inserted.
     */
    private void reloadAndRefresh() {
        List<ShowInfo> loadMoreShowInfos = refreshShowInfos();
        Message message = new Message();
        message.what = REQUEST_REFRESH;
        message.obj = true;
        sendMessage(message);
        if (loadMoreShowInfos != null && loadMoreShowInfos.size() > 0) {
            fetchNewlyInfo(loadMoreShowInfos);
            sendEmptyMessageDelayed(MSG_UPDATE_ADAPTER, 400);
        }
    }

    /**
     * View side: whatever the message, it ends by showing either the list or the empty view, as
     * isDataEmpty decides.
     */
    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_RADIOS:
                // With channels, the strip is rebuilt and the no-channel text hidden; with none,
                // the text shows in place of the strip.
                if (radioEntries != null && radioEntries.size() > 0) {
                    fillGuessRadios();
                    ((TextView) headerView
                            .findViewById(R.id.collect_radio_no_radio))
                            .setVisibility(View.GONE);
                    ((HorizontalScrollView) headerView
                            .findViewById(R.id.mine_guess_horizontalscrollview))
                            .setVisibility(View.VISIBLE);
                } else {
                    ((TextView) headerView
                            .findViewById(R.id.collect_radio_no_radio))
                            .setVisibility(View.VISIBLE);
                    ((HorizontalScrollView) headerView
                            .findViewById(R.id.mine_guess_horizontalscrollview))
                            .setVisibility(View.GONE);
                }
                break;
            case REQUEST_REFRESH:
                updateAdapter((Boolean) (msg.obj));
                break;
            case MSG_UPDATE_ADAPTER:
                VoiceLog.info("mNewlyProInfo--->" + newlyInfoMap
                        + "\nmProColAdapter--->" + collectAdapter);
                // The map must be passed to the adapter again each time, because parseNewlyInfo
                // replaces the newlyInfoMap reference.
                if (newlyInfoMap != null && collectAdapter != null) {
                    collectAdapter.setProgramExtras(newlyInfoMap);
                    if (collectAdapter != null) {
                        collectAdapter.notifyDataSetChanged();
                    } else {
                        listView.setAdapter(collectAdapter);
                    }
                }
                break;
            // MSG_LOAD_MORE_DONE stops the load indicator and leaves paging on; MSG_LOAD_NO_MORE
            // stops it and turns paging off.
            case MSG_LOAD_MORE_DONE:
                listView.stopLoadMore();
                listView.setPullLoadEnable(true);
                break;
            case MSG_LOAD_NO_MORE:
                listView.stopLoadMore();
                listView.setPullLoadEnable(false);
                break;
            case MSG_COLLECT_CHANGED:
                updateAdapter((Boolean) (msg.obj));
                break;
            // This case has no break, so control falls into default, which only breaks.
            case MSG_ITEM_CHANGED:
                if (collectAdapter != null) {
                    collectAdapter.notifyDataSetChanged();
                }
            default:
                break;
        }

        if (isDataEmpty()) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty means no channels and no row with viewType 0, placeholders ignored. Example: no
     * channels with a list of just header and footer is empty; one channel, or one real program,
     * is not.
     */
    private boolean isDataEmpty() {
        if (radioEntries == null && showInfos == null) {
            return true;
        }
        if (radioEntries == null || radioEntries.size() <= 0) {
            if (showInfos != null) {
                for (ShowInfo showInfo : showInfos) {
                    if (showInfo.viewType == 0) {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * isRefresh false is the first load, which inserts the header placeholder at index 0 or, when
     * no program came back, builds a list of just a header and a footer placeholder. The adapter
     * is created once and afterwards only handed the new list, since paging and rereading replace
     * showInfos.
     */
    private void updateAdapter(boolean isRefresh) {
        if (!isRefresh) {
            if (showInfos != null && showInfos.size() > 0) {
                ShowInfo header = new ShowInfo();
                header.viewType = 1;
                showInfos.add(0, header);
            } else {
                showInfos = new ArrayList<ShowInfo>();
                ShowInfo header = new ShowInfo();
                header.viewType = 1;
                showInfos.add(0, header);
                ShowInfo footer = new ShowInfo();
                footer.viewType = 2;
                showInfos.add(footer);
            }
        }
        if (collectAdapter == null) {
            collectAdapter = new CollectProgramAdapter(getActivity(), showInfos);
            listView.setAdapter(collectAdapter);
        } else {
            collectAdapter.setShowInfos(showInfos);
            collectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This fragment's own item click method does nothing; the list uses the anonymous listener set
     * in onCreateView.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    /**
     * The IPlayStateListener callbacks are left empty, and asBinder returns null.
     */
    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onPlay() {

    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onSeek(int seekPos) {

    }

    @Override
    public void onBufferUpdate(int percent) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported under the name "MyFragment", paired between onResume and
        // onPause.
        com.umeng.analytics.MobclickAgent.onPageStart("MyFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd("MyFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
