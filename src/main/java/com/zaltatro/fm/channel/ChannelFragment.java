/*
 * Shows the radio channels of the Category passed under the "category" argument and plays the one
 * the user taps. onActivityCreated binds the views, builds the adapter, registers a broadcast
 * receiver and a playback listener, then loadChannels picks a source. The source is the cached hot
 * list, a delayed worker message for the hot list (3) or the database (1), or entries already
 * cached in the application object, optionally followed by a network detail fetch (2). Worker
 * cases post their results to handler under the same what value, and onHandleMessage fills the
 * adapter and switches between the loading, refresh and content layouts. A tap may show a
 * data-usage warning off Wi-Fi before playChannelAt runs, and a long press opens a dialog that
 * toggles the favourite state. onDestroy detaches the listeners, the receiver and the adapter.
 */
package com.zaltatro.fm.channel;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fm.R;
import com.zaltatro.fm.api.CloudCollection;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.common.TrackedComponent;
import com.zaltatro.fm.db.dao.ChannelDao;
import com.zaltatro.fm.db.dao.RadioLocationDao;
import com.zaltatro.fm.db.entity.Category;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.mycenter.FullWidthDialog;
import com.zaltatro.fm.play.PlayFragmentNewActivity;
import com.zaltatro.fm.play.playback.RadioPlaybackManager;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.radio.ProvincePopupWindow;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.DialogHelper;
import com.zaltatro.fm.views.KGListView;
import com.zaltatro.fm.vitamio.player.ChannelRecordFile;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.NetworkUtil;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <pre>
 *    desc   : 频道列表Fragment
 * </pre>
 */
public class ChannelFragment extends TrackedComponent implements OnClickListener {
    /**
     * Also the key the playback listener is added under in setupAdapter and removed with in
     * onDestroy.
     */
    private final String TAG = ChannelFragment.class.getSimpleName();

    /**
     * Built once per view setup in bindViews around popMenuView and reused by every long press,
     * which replaces its dismiss listener and button handler each time.
     */
    private FullWidthDialog actionDialog;
    /**
     * Inflated in onCreateView without a parent so that it can become the content of actionDialog.
     */
    private View popMenuView;
    private TextView menuTitleText;
    /**
     * Despite its id, this button flips the favourite state of selectedEntry; touchListener paints
     * its pressed background.
     */
    private View menuDeleteButton;
    private TextView favoriteText;
    /**
     * The entry last long-pressed; the dialog button reads it when clicked, so it must be set
     * before the dialog is shown.
     */
    private RadioEntry selectedEntry;
    /** Fragment中的View定义如下; */
    private LinearLayout titleBarRoot;
    private ImageView titleBackImage;
    private TextView titleText;
    private ImageView titleChangeImage;
    private KGListView listView;
    /**
     * Four state layouts; after showLoading, showRefresh or showContent exactly one of them is
     * visible.
     */
    private View contentLayout;
    private View loadingLayout;
    private View refreshLayout;
    private View noRadioLayout;

    /** * 存储Activity中的Category分类信息 */
    private Category category;

    /**
     * Created in setupAdapter and released and nulled in onDestroy; message handlers check it for
     * null because a message can arrive after that.
     */
    private ChannelAdapter adapter;
    /**
     * Wraps handler and is registered with the playback service under TAG; onDestroy detaches its
     * handler.
     */
    private PlayerEventListener messageHandler;
    /**
     * Kept so that the receiver is registered only once and can be unregistered in onDestroy.
     */
    private ChannelFragmentReceive receiver;

    /** * 定义几个Activity通知的Message的what值 */
    private final int whatChannelRefresh = (0x2 << 16) + 1;
    private final int whatHotChannelLoaded = whatChannelRefresh + 1;
    private final int whatDbChannelLoaded = whatChannelRefresh + 2;
    private final int whatChannelCleared = whatChannelRefresh + 3;
    /**
     * This code (131077) and whatAdapterRefreshAlt (131078) both make onHandleMessage call
     * refreshAdapter.
     */
    private final int whatAdapterRefresh = whatChannelRefresh + 4;
    private final int whatAdapterRefreshAlt = whatChannelRefresh + 5;

    /** * 数据是否从数据库中读取 */
    private boolean fromDb;

    /** * 是否去加载封面大图成头像小图 */
    private boolean needImages;

    /** * 是否来自热播榜 */
    private boolean hotMode;

    /** * 用于判断是否需要显示网络提示 */
    private boolean showNetworkPrompt = true;

    /** * 选择的省市 */
    private ProvincePopupWindow switchPopup;

    /** * 是否显示分类切换按钮 */
    private boolean switchVisible = false;

    /** * 用于记录点击的position */
    private int selectedPosition = -1;

    /** * 判断热播榜是否已进行了缓存 */
    private boolean hotListCached = false;

    /**
	 * <pre>
	 *              点击频道时播放，非WIFI网络下先给出流量提示
	 *              </pre>
	 */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        // With no network the tap only shows a toast; otherwise it plays at once on Wi-Fi or when
        // the prompt is off, and on any other network it shows the data-usage warning first and
        // plays only from that warning's confirm button.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // 判断网络是否可用，网络不可用，给出提示
            if (!NetworkUtil.isNetworkAvailable(hostActivity)) {
                showToast(R.string.no_network);
                return;
            }
            // 减去列表头部的数量
            final int channelIndex = position - listView.getHeaderViewsCount();
            // setupAdapter initialises this from the stored preference, and it turns false after
            // one confirmation, so later taps skip the warning.
            if (showNetworkPrompt) {
                String netType = NetworkUtil.getNetworkType(hostActivity);
                // Any type string other than exactly "wifi" takes the warning path.
                if (!netType.equals("wifi")) {
                    // If showing the warning throws, the exception is swallowed and nothing plays
                    // for this tap.
                    try {
                        // 给出流量消耗提示
                        DialogHelper.showDataFlowWarning(getActivity(), new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Clearing both the field and the stored preference stops the
                                // warning in this fragment and in any fragment set up from the
                                // preference later.
                                showNetworkPrompt = false;
                                AppPreferences preference = AppPreferences.getInstance();
                                preference.setWifiFlowOnPlay(false);
                                // channelIndex was fixed at tap time, but adapter is read from the
                                // field when the button is clicked.
                                playChannelAt(channelIndex, adapter);
                            }
                        });
                    } catch (Exception e) {
                    }
                } else {
                    playChannelAt(channelIndex, adapter);
                }

            } else {
                playChannelAt(channelIndex, adapter);
            }

        }
    };

    /**
	 * <pre>
	 *              长按事件
	 * <p>    
	 *              弹出Dialog
	 *              </pre>
	 */
    private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {

        // Stores the pressed entry, turns off the main activity's sliding layout while the dialog
        // is open, fills the title and the favourite label, and returns true so the press is
        // consumed and no item click follows.
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
            selectedEntry = (RadioEntry) adapter.getItem(position);
            MainActivity.instance.getSlidingLayout().setSlidingEnabled(false);
            // This listener turns sliding back on however the dialog closes, including the dismiss
            // call in the button handler below.
            actionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    MainActivity.instance.getSlidingLayout().setSlidingEnabled(true);
                }
            });
            actionDialog.show();
            menuTitleText.setText(selectedEntry.getTitle());
            // The label follows the favourite state of the entry's id: a favourite shows the
            // remove label, any other entry shows the add label.
            if (CloudCollection.getInstance().isCollected(selectedEntry.getId())) {
                favoriteText.setText("取消收藏");
            } else {
                favoriteText.setText("收藏");
            }
            // A fresh handler replaces the old one on each long press; it checks the favourite
            // state again at click time, flips it and shows a matching toast.
            menuDeleteButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismissing first also fires the dismiss listener above, so sliding is
                    // enabled again before the favourite state changes.
                    actionDialog.dismiss();
                    if (CloudCollection.getInstance().isCollected(selectedEntry.getId())) {
                        CloudCollection.getInstance().updateCollection(selectedEntry, false);
                        Toast.makeText(getActivity(), "已取消收藏", Toast.LENGTH_SHORT).show();
                    } else {
                        CloudCollection.getInstance().updateCollection(selectedEntry, true);
                        Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            return true;
        }
    };

    /**
     * Used by the dialog button: it repaints the button's background for the touch and then passes
     * the event on to the view's own handling.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            updateItemBackground(v, event);
            // Returning the view's own result keeps the button's click handling working, so the
            // handler set in onItemLongClick still fires.
            return v.onTouchEvent(event);
        }
    };

    /**
	 * Method is called once the Fragment was created
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VoiceLog.debug(TAG, "######onCreate");

    }

    /**
	 * Method is called when it's time for the fragment to inflate it's user interface and return that view
	 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // popMenuView must exist before onActivityCreated binds its children; the fragment layout
        // is inflated without attaching to container, because the fragment manager attaches it.
        VoiceLog.info(TAG, "######onCreateView");
        popMenuView = inflater.inflate(R.layout.popmenu, null);
        return inflater.inflate(R.layout.channel_fragment, container, false);
    }

    /**
	 * This method is called once the parent Activity has been created
	 */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Everything below needs a Category under the "category" argument; without one the
        // fragment pops the back stack and skips all setup, leaving the views, the adapter and the
        // receiver null.
        super.onActivityCreated(savedInstanceState);
        VoiceLog.verbose(TAG, "######onActivityCreated");
        // --->获得分类信息
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("category")) {
                category = bundle.getParcelable("category");
            }
        }

        // In the else branch the order matters: setupAdapter and bindListeners use views from
        // bindViews, and loadChannels needs the adapter that setupAdapter creates.
        if (category == null) {
            getActivity().getSupportFragmentManager().popBackStack();
            VoiceLog.error(TAG, "######onActivityCreated异常退出");
        } else {
            // --->关联控件
            bindViews();
            // --->设置适配器
            setupAdapter();
            // --->关联事件
            bindListeners();
            // --->初始化数据
            loadChannels();
            // --->列表为空时恢复保存的数据
            if (savedInstanceState != null && savedInstanceState.containsKey("channels") && adapter != null) {
                // When loadChannels took a delayed path the adapter is still empty here, so the
                // saved list fills it at once; an adapter that already has items is left as is.
                if (adapter.getItems() == null || adapter.getItems().size() < 1) {
                    ArrayList<RadioEntry> channels = savedInstanceState.getParcelableArrayList("channels");
                    adapter.addItems(channels);
                    listView.setAdapter(adapter);
                    VoiceLog.debug("jdoe", "被GC之后重新加载数据");
                }

            }
        }

    }

    /**
	 * 用于系统资源不够时，保存数据
	 */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        VoiceLog.debug("jdoe", "channelfragment onSaveInstanceState。。。。。。。");
        if (adapter != null && adapter.getItems() != null) {
            // Saves the adapter's current list under "channels", which onActivityCreated reads
            // back when the list comes up empty.
            outState.putParcelableArrayList("channels", adapter.getItems());
        }
    }

    /**
	 * <pre>
	 *                 关联Radio列表的相应的控件
	 *                </pre>
	 */
    private void bindViews() {
        // The dialog views come from popMenuView, which onCreateView must already have inflated;
        // the other views come from rootView.
        menuTitleText = (TextView) popMenuView.findViewById(R.id.menu_title_text);
        menuDeleteButton = popMenuView.findViewById(R.id.menu_delete);
        favoriteText = (TextView) popMenuView.findViewById(R.id.menu_delete_text);
        actionDialog = new FullWidthDialog(getActivity(), popMenuView);
        menuDeleteButton.setOnTouchListener(touchListener);
        titleBarRoot = (LinearLayout) rootView.findViewById(R.id.common_title_bar_root);
        listView = (KGListView) rootView.findViewById(R.id.all_list);
        // 各状态布局
        contentLayout = rootView.findViewById(R.id.channel_fragment_content);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        noRadioLayout = rootView.findViewById(R.id.no_radio_layout);

        // --->title相关控件
        titleBackImage = (ImageView) rootView.findViewById(R.id.common_title_back_image);
        titleText = (TextView) rootView.findViewById(R.id.common_title_txt);
        titleChangeImage = (ImageView) rootView.findViewById(R.id.common_title_change_image);
    }

    /**
     * Reads the data-usage prompt preference, shows the switch button only if
     * setSwitchVisible(true) came first, installs a new adapter, and registers the receiver and
     * the playback listener.
     */
    private void setupAdapter() {
        AppPreferences preference = AppPreferences.getInstance();
        showNetworkPrompt = preference.getWifiFlowOnPlay();
        titleChangeImage.setContentDescription(getString(R.string.accessibility_tips_channel_switch_distict));
        // --->判断是否显示分类切换按钮
        if (switchVisible) {
            titleChangeImage.setVisibility(View.VISIBLE);
        }

        adapter = new ChannelAdapter(getActivity());
        listView.setFooterEnabled(true);
        listView.setAdapter(adapter);
        // 注册广播接收
        IntentFilter f = new IntentFilter();
        // Both of these app-specific actions go to ChannelFragmentReceive, which is given this
        // fragment.
        f.addAction("com.zaltatro.fm.voice.play");
        f.addAction("com.zaltatro.fm.locatinchange");
        // Registered once: onActivityCreated runs again each time the view comes back from the
        // back stack, and onDestroy unregisters only the one kept here.
        if (receiver == null) {
            receiver = new ChannelFragmentReceive(this);
            hostActivity.registerReceiver(receiver, f);
        }
        // A new listener is made on every call and added under TAG, the key that onDestroy passes
        // to removeListener.
        messageHandler = new PlayerEventListener(handler);
        PlaybackServiceManager.addListener(TAG, messageHandler);
    }

    /**
     * The status layouts and both title buttons route to this fragment's onClick; the scroll
     * listener pauses image loading during touch scrolling but not during a fling.
     */
    private void bindListeners() {
        refreshLayout.setOnClickListener(this);
        noRadioLayout.setOnClickListener(this);
        titleBackImage.setOnClickListener(this);
        titleChangeImage.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoaderHelper.getImageLoader(getActivity()), true, false));
    }

    /**
	 * descripton:频道列表初始化，设置标题，是否为热播榜...
	 * <p>
	 */
    public void loadChannels() {
        // --->设置title，并赋相应的值

        if (getCategory() != null && getCategory().getCategoryName() != null && titleText != null) {
            // With no category, no category name or no title view, the back stack is popped and
            // execution still continues into the loading steps below.
            titleText.setText(getCategory().getCategoryName());
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }

        // --->显示LOADING界面
        showLoading();
        // The adapter is cleared before any source fills it, so each call replaces the list
        // instead of adding to it.
        adapter.clearItems();
        // --->判断是否为热播榜
        if (isHotMode()) {
            // --->热播榜是否已经缓存
            VoiceLog.debug(TAG, "获取“热播榜”");
            // hotListCached is set from outside through setHotListCached; when it is true the hot
            // list is read from the application cache by the category's full key and shown at
            // once.
            if (hotListCached) {
                ArrayList<RadioEntry> items = KugouFMApplication.getInstance().getRadioEntries(getCategory().getFullKey());
                adapter.addItems(items);
                listView.setAdapter(adapter);
                showContent();
            } else {
                // Removing any pending message 3 before posting means that repeated calls within
                // the 300 ms delay produce a single hot-list fetch.
                workerHandler.removeMessages(3);
                workerHandler.sendEmptyMessageDelayed(3, 300);
            }
        } else {
            if (isFromDb()) {
                VoiceLog.debug(TAG, "从SQLite表中获取数据");
                // The same remove-then-post step collapses repeated database loads within 300 ms
                // into one.
                workerHandler.removeMessages(1);
                workerHandler.sendEmptyMessageDelayed(1, 300);

            } else {
                VoiceLog.debug(TAG, "从软引用中获取数据");
                // This branch expects the entries to be cached already under getFullKey and shows
                // them without a loading delay.
                ArrayList<RadioEntry> items = KugouFMApplication.getInstance().getRadioEntries(getCategory().getFullKey());
                adapter.addItems(items);
                listView.setAdapter(adapter);
                // When images are needed, message 2 later merges network details into these same
                // entry objects and redraws the list.
                if (isNeedImages()) {
                    VoiceLog.warn(TAG, "从软引用中获取数据--->需要从网络获取图片");
                    workerHandler.removeMessages(2);
                    workerHandler.sendEmptyMessageDelayed(2, 300);

                }
                showContent();

            }
        }
    }

    /**
     * onPageStart here and onPageEnd in onPause mark the time this page is visible for analytics.
     */
    @Override
    public void onResume() {
        super.onResume();
        VoiceLog.info(TAG, "######onResume");
        com.umeng.analytics.MobclickAgent.onPageStart("ChannelFragment"); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        VoiceLog.warn(TAG, "######onPause");
        com.umeng.analytics.MobclickAgent.onPageEnd("ChannelFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        VoiceLog.warn(TAG, "######onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VoiceLog.warn(TAG, "######onDestroyView");
    }

    /**
     * Undoes setupAdapter and bindListeners: it removes the playback listener, detaches its
     * handler, clears the view listeners, releases the adapter and unregisters the receiver,
     * nulling each field so that step is skipped on a repeated call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        VoiceLog.error(TAG, "######onDestroy");
        PlaybackServiceManager.removeListener(TAG);
        if (messageHandler != null) {
            // After this the listener has no handler of this fragment to deliver playback events
            // to.
            messageHandler.setHandler((Handler) null);
            messageHandler = null;
        }
        // The views are bound only when onActivityCreated found a category.
        if (listView != null) {
            refreshLayout.setOnClickListener(null);
            noRadioLayout.setOnClickListener(null);
            titleBackImage.setOnClickListener(null);
            titleChangeImage.setOnClickListener(null);
            listView.setOnItemClickListener(null);
            listView.setOnItemLongClickListener(null);
            listView.setOnScrollListener(null);
            menuDeleteButton.setOnTouchListener(null);
        }
        // Nulling the anonymous listeners drops their references to this fragment.
        itemClickListener = null;
        itemLongClickListener = null;
        touchListener = null;
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }

        if (receiver != null) {
            // The fragment is cleared from the receiver before unregistering, and the field is
            // nulled so the receiver is unregistered at most once.
            receiver.clearFragment();
            hostActivity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
	 * 处理WorkThread的消息
	 */
    @Override
    protected void handleWorkerMessage(Message msg) {
        // Each case does the slow work for one load message and posts its result to handler under
        // the same what value, removing any pending copy first: 1 loads from the database, 2
        // fetches network details, 3 fetches the hot list.
        switch (msg.what) {
            case 1: {
                System.out.println("GET_DB_CHANNEL");
                ChannelResult getDbChannelResult = new ChannelResult();
                ArrayList<RadioEntry> channels = null;
                // Category type 2 is looked up by category; every other type is looked up by
                // location.
                if (getCategory().getType() == 2) {
                    channels = ChannelDao.getInstance().getChannelsByCategory(getCategory().getCategoryId());
                } else {
                    channels = RadioLocationDao.getInstance().queryByLocation(getCategory().getCategoryId());
                }
                // An empty query marks the result as failed, but an empty copy is still cached and
                // the time is still stored; the UI side then chooses between the refresh and
                // loading layouts.
                if (channels.size() > 0) {
                    getDbChannelResult.setSuccess(true);
                    getDbChannelResult.setEntries(channels);
                } else {
                    getDbChannelResult.setSuccess(false);
                }
                // The cache gets its own list object holding the same entry objects, so later
                // changes to an entry, such as setLevel in onHandleMessage, show through both.
                ArrayList<RadioEntry> copy = new ArrayList<RadioEntry>();
                copy.addAll(getDbChannelResult.getEntries());
                KugouFMApplication.getInstance().putRadioEntries(getCategory().getFullKey(), copy);
                // The load time is keyed by getLabel, while the entries are keyed by getFullKey.
                KugouFMApplication.getInstance().putLastTime(getCategory().getLabel(), System.currentTimeMillis());
                Message msg1 = new Message();
                msg1.what = 1;
                msg1.obj = getDbChannelResult;
                handler.removeMessages(1);
                handler.sendMessage(msg1);
            }
                break;
            case 2: {// 从网络获取频道的数据
                VoiceLog.info(TAG, "从网络获取数据");
                // Fetches program details for the category and merges them by id into the
                // adapter's current entries: a cached entry whose id is in the map has its
                // description, play time, extra and type overwritten, and any other entry keeps
                // its values.
                ChannelListLoader loader = new ChannelListLoader(getActivity());
                ChannelResult result = loader.loadPrograms(getCategory().getType(), getCategory().getCategoryId());
                HashMap<Long, RadioEntry> dbEntries = result.getEntryMap();
                // Nothing is posted when the map is null or the adapter is gone, so the list is
                // not redrawn in that case.
                if (dbEntries != null && adapter != null) {
                    ArrayList<RadioEntry> caches = adapter.getItems();
                    VoiceLog.debug(TAG, "获取数据前的数据--->" + caches);
                    for (int i = 0; i < caches.size(); i++) {
                        RadioEntry entry = caches.get(i);
                        long id = entry.getId();
                        RadioEntry vsEntry = dbEntries.get(id);
                        if (vsEntry != null) {
                            // --->赋网络下载的值
                            entry.setDescription(vsEntry.getDescription());
                            entry.setPlayTime(vsEntry.getPlayTime());
                            entry.setExtra(vsEntry.getExtra());
                            entry.setType(vsEntry.getType());
                        }
                    }
                    VoiceLog.info(TAG, "获取数据后的数据--->" + caches);
                    handler.removeMessages(2);
                    // On the UI side, message 2 also restarts playback at selectedPosition when
                    // one is set, then redraws the list.
                    handler.sendEmptyMessage(2);
                }

            }
                break;
            case 3: {
                System.out.println("GET_HOT_CHANNEL");
                // Unlike case 1, the cache is written even when the fetch failed; it then holds
                // the empty list that a new ChannelResult starts with.
                HotChannelFetcher fetcher = new HotChannelFetcher(getActivity());
                ChannelResult currCategoryEntries = fetcher.fetchHotChannels(getCategory().getType(), getCategory().getCategoryId());
                ArrayList<RadioEntry> copy = new ArrayList<RadioEntry>();
                copy.addAll(currCategoryEntries.getEntries());
                KugouFMApplication.getInstance().putRadioEntries(getCategory().getFullKey(), copy);// 当前的频道全称
                Message msg1 = new Message();
                msg1.what = 3;
                msg1.obj = currCategoryEntries;
                handler.removeMessages(3);
                handler.sendMessage(msg1);
            }
            default:
                break;
        }
    }

    /**
	 * 处理UI线程的消息
	 */
    @Override
    protected void onHandleMessage(Message msg) {
        // Applies worker results: each success path adds the entries to the adapter, sets it on
        // the list again and shows the content, while failures choose between the refresh and
        // loading layouts.
        switch (msg.what) {
            case 1: {
                if (msg.obj != null && msg.obj instanceof ChannelResult) {
                    ChannelResult result = (ChannelResult) msg.obj;
                    if (result.isSuccess()) {
                        ArrayList<RadioEntry> channels = result.getEntries();
                        int size = channels.size();
                        if (size > 0) {
                            // The last entry gets level 3, so with 5 channels that is
                            // channels.get(4); HotListParser marks its last entry the same way.
                            RadioEntry entry = channels.get(size - 1);
                            entry.setLevel(3);
                        }
                        if (adapter != null) {
                            adapter.addItems(channels);
                            listView.setAdapter(adapter);
                            showContent();
                            // 获取图片
                            workerHandler.removeMessages(2);
                            workerHandler.sendEmptyMessage(2);
                        }
                    } else {

                        // After a failed database load, no network shows the refresh layout; with
                        // network the loading layout stays, and no further load is posted from
                        // here.
                        if (!NetworkUtil.isNetworkAvailable(KugouFMApplication.getInstance())) {
                            showRefresh();
                        } else {
                            showLoading();
                        }
                    }
                }
            }
                break;
            case 2: {
                if (adapter != null) {
                    ArrayList<RadioEntry> entries = adapter.getItems();
                    // selectedPosition is set by playChannelAt; when it is set and in range,
                    // playback restarts on the merged list, so position 2 plays entries.get(2)
                    // with that entry's id.
                    if (selectedPosition != -1) {
                        if (entries != null && entries.size() > selectedPosition) {
                            RadioPlaybackManager.getInstance().playAt(entries, selectedPosition, getCategory().getType(), entries.get(selectedPosition).getId());
                            PlaybackServiceManager.refreshNotification();
                        }
                    }
                    // The list is redrawn with the merged details whether or not playback was
                    // restarted.
                    adapter.notifyDataSetChanged();
                }
            }
                break;
            case 3: {
                ChannelResult getHotChannelResult = (ChannelResult) msg.obj;
                if (getHotChannelResult.isSuccess()) {
                    ArrayList<RadioEntry> channels = getHotChannelResult.getEntries();
                    // A successful but empty hot list changes no layout, so the loading layout
                    // stays visible.
                    if (channels != null && channels.size() > 0) {
                        RadioEntry lastEntry = channels.get(channels.size() - 1);
                        lastEntry.setLevel(3);
                        if (adapter != null) {
                            adapter.addItems(channels);
                            listView.setAdapter(adapter);
                            showContent();
                        }
                    }
                } else {
                    // A failed hot-list fetch shows the refresh layout whatever the network state,
                    // unlike the database path.
                    showRefresh();
                }
            }
                break;
            // These two codes are not posted by the load flow in this class; they only redraw the
            // list.
            case whatAdapterRefresh:
            case whatAdapterRefreshAlt:
                refreshAdapter();
                break;
            default:
                break;
        }
    }

    // ======配置状态VIEW======

    private void showLoading() {
        // Each of the three state methods leaves exactly one layout visible, and all of them hide
        // noRadioLayout.
        loadingLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        noRadioLayout.setVisibility(View.GONE);
    }

    private void showRefresh() {
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        noRadioLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        noRadioLayout.setVisibility(View.GONE);
    }

    // ======状态View的OnClick事件======

    public void onClick(View v) {
        // The refresh and no-radio layouts both reload without the 300 ms delay used by
        // loadChannels, posting message 3 in hot mode and message 1 otherwise; the database path
        // then goes on to message 2 from onHandleMessage.
        switch (v.getId()) {
            case R.id.refresh_layout: {
                // 重新加载数据
                showLoading();
                // With no workerHandler only the loading layout is shown and nothing is fetched.
                if (workerHandler != null) {
                    // As in loadChannels, the hot list and the database list load apart.
                    if (!isHotMode()) {
                        workerHandler.removeMessages(1);
                        workerHandler.sendEmptyMessage(1);
                    } else {
                        workerHandler.removeMessages(3);
                        workerHandler.sendEmptyMessage(3);
                    }
                }
            }
                break;

            case R.id.no_radio_layout: {
                showLoading();
                if (workerHandler != null) {
                    if (!isHotMode()) {
                        workerHandler.removeMessages(1);
                        workerHandler.sendEmptyMessage(1);
                    } else {
                        workerHandler.removeMessages(3);
                        workerHandler.sendEmptyMessage(3);
                    }
                }
            }
                break;
            case R.id.common_title_back_image: {
                if (getActivity() != null) {
                    // Pops the back stack and also removes this fragment in a separate
                    // transaction.
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                }
            }
                break;
            case R.id.common_title_change_image:
                // The province popup comes from getInstance and is anchored below the title bar,
                // shifted up by 6 pixels.
                switchPopup = ProvincePopupWindow.getInstance(hostActivity);
                switchPopup.showAsDropDown(titleBarRoot, 0, -6);
                break;

        }
    }

    /**
	 * 返回省份切换的PopupWindow
	 */
    public ProvincePopupWindow getSwitchPopup() {
        // Stays null until the switch button has been tapped at least once.
        return switchPopup;
    }

    /**
	 * <pre>
	 *                   播放列表中指定位置的频道
	 *                   </pre>
	 * 
	 * @param position
	 * @param channelAdapter
	 */
    private void playChannelAt(int position, ChannelAdapter channelAdapter) {
        // Finds the tapped entry in the adapter's cached full list by matching id and status, and
        // keeps the tapped index when nothing matches: if tapped index 1 holds the fourth cached
        // entry, sPosition becomes 3, which is also stored in selectedPosition for message 2.
        RadioEntry entry = (RadioEntry) channelAdapter.getItem(position);
        int sPosition = position;
        // The player gets its own list object, so later changes to the adapter's list do not
        // change the list handed to it.
        ArrayList<RadioEntry> entries = new ArrayList<RadioEntry>();
        entries.addAll(adapter.getCachedItems());
        // 根据id和状态在完整列表中查找position
        for (int i = 0; i < entries.size(); i++) {
            RadioEntry temp = entries.get(i);
            // Both id and status must match, and the first such entry wins.
            if (entry.getId() == temp.getId() && entry.getStatus() == temp.getStatus()) {
                sPosition = i;
                break;
            }
        }
        selectedPosition = sPosition;
        String url = entries.get(sPosition).getExtra();
        Log.d("strong", "pass url " + url);

        // In record playback mode, tapping the entry whose id equals the current record's id opens
        // the play screen, starts playback if it is not playing, and returns without restarting
        // the channel.
        if (PlaybackServiceManager.isRecordPlayMode()) {
            // 获取当前正在播放的record
            ChannelRecordFile currentRecordFile = PlaybackServiceManager.getCurrentRecord();
            if (null != currentRecordFile) {
                long recordId = currentRecordFile.getId();
                if (entries.get(sPosition).getId() == recordId) {
                    // 当前正在回播，切换播放页
                    hostActivity.startActivity(new Intent(hostActivity, PlayFragmentNewActivity.class));
                    AppUtils.slideInFromRight(hostActivity);
                    if (!PlaybackServiceManager.isPlaying()) {
                        PlaybackServiceManager.startPlayback();
                    }
                    VoiceLog.debug("jdoe", "点击的是正在回播的电台");
                    return;
                }
            }

        }

        // Every other tap passes the list, the index, the category type and the entry id to
        // startPlayActivity.
        RadioPlaybackManager.getInstance().startPlayActivity(getActivity(), entries, sPosition, getCategory().getType(), entries.get(sPosition).getId());

    }

    // ======Getter and Setter事件======

    public void setSwitchVisible(boolean visible) {
        // Read only by setupAdapter, so this must be called before onActivityCreated runs.
        this.switchVisible = visible;
    }

    /**
     * A category given through setCategory is kept only when the arguments lack the "category"
     * key; otherwise onActivityCreated overwrites it.
     */
    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * fromDb, hotMode and needImages choose the source in loadChannels, so set them before it
     * runs; hotMode wins over fromDb, and needImages counts only on the cached path.
     */
    public boolean isFromDb() {
        return fromDb;
    }

    public void setFromDb(boolean fromDb) {
        this.fromDb = fromDb;
    }

    public boolean isHotMode() {
        return hotMode;
    }

    public void setHotMode(boolean hotMode) {
        this.hotMode = hotMode;
    }

    /**
     * Only consulted when hotMode is true.
     */
    public void setHotListCached(boolean cached) {
        this.hotListCached = cached;
    }

    public boolean isNeedImages() {
        return needImages;
    }

    public void setNeedImages(boolean needImages) {
        this.needImages = needImages;
    }

    /**
     * Does nothing once onDestroy has nulled the adapter.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
	 * 根据事件信息更新删除按钮背景
	 * 
	 * @param event
	 */
    private void updateItemBackground(View view, MotionEvent event) {
        // Highlights the dialog button while a finger is on it: down sets the delete colour, a
        // move outside the view's bounds switches to white and a move back restores the colour,
        // and up, outside or cancel resets it to white.
        int action = event.getAction();
        // Masking drops the pointer index bits, so the pointer-indexed variants of these actions
        // match the same cases.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: // Primary pointer down
                view.setBackgroundResource(R.color.list_item_delete_color);
                break;
            case MotionEvent.ACTION_MOVE: // Some movement
                int xLoc = (int) event.getX();
                int yLoc = (int) event.getY();
                int width = view.getWidth();
                int height = view.getHeight();
                // Bounds are checked in the view's own coordinates: on a 200 by 60 view, a move to
                // (210, 30) counts as outside because 210 > 200.
                if (xLoc < 0 || xLoc > width || yLoc < 0 || yLoc > height) {
                    view.setBackgroundResource(android.R.color.white);
                } else {
                    view.setBackgroundResource(R.color.list_item_delete_color);
                }
                break;
            // A second finger going down changes nothing.
            case MotionEvent.ACTION_POINTER_DOWN: // Secondary pointer down
                break;
            case MotionEvent.ACTION_UP: // Primary pointer up
            case MotionEvent.ACTION_OUTSIDE: // Outside of the view
            case MotionEvent.ACTION_CANCEL:
                view.setBackgroundResource(android.R.color.white);
                break;
            default:
                break;
        }
    }
}
