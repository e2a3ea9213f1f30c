/*
 * Shows the home "recommend" list: a banner header above program rows grouped by category.
 * Requests go to handleWorkerMessage through sendWorkerEmptyMessage (4 reads the cache, 1 loads
 * from the network, 7 is a pull refresh). parseRecommendData turns the JSON into banner and row
 * lists and posts them through sendMessage to onHandleMessage: 6 and 5 from the cache, 3 and 2
 * from the network, 9 and 8 from a refresh, 11 for banner visibility, and 10 for a failed refresh.
 * The fields errorType, fetchOnStart, topLoaded and hasBanner are written on the request side and
 * read on the display side to decide whether the error layout appears. At start the cache read is
 * queued before the network load, so cached content shows first and is then replaced.
 */
package com.zaltatro.fm.discover;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.entry.CategoryTitleEntry;
import com.zaltatro.fm.entry.RecordPlayCategory;
import com.zaltatro.fm.entry.RecordPlayEntry;
import com.zaltatro.fm.entry.RecordPlayGroup;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.fm.views.PullRefreshListViewTwo;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.base.BaseWorkerFragment;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.HttpHelper;
import com.zaltatro.framework.device.HttpResponse2;
import com.zaltatro.framework.device.NetworkUtil;
import com.zaltatro.framework.device.RequestHeaders;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类为首页“推荐”模块界面
 */
public class RecommendFragment2 extends BaseWorkerFragment implements
        PullRefreshListViewTwo.PullRefreshListener {
    /**
     * Log tag used by every VoiceLog call in this class.
     */
    private final String tag = RecommendFragment2.class.getSimpleName();

    private RelativeLayout containerLayout;

    /**
     * Code decides whether the banner header is attached by comparing this list's header count
     * with 2. The banner is added only while the count is below 2, and auto-play is paused or
     * resumed only when the count equals 2.
     */
    private PullRefreshListViewTwo recommendListView;
    /**
     * Receives the grouped rows through setPrograms from messages 2, 5 and 8.
     */
    private ProgramListAdapter recommendAdapter;
    /**
     * Banner header view. It is created once in setupAdapter and released in onDestroy.
     */
    private BannerView focusImageView;
    // 加载进度条布局
    private View loadingLayout;

    /**
     * Error and empty-state layout. Tapping it retries the load, and showErrorState fills its text
     * and image.
     */
    private View emptyLayout;

    private TextView tipText;

    private ImageView tipImage;

    // 错误提示类型：100 无网络，101 服务器错误，102 正常
    private int errorType;

    // 是否在启动时请求网络数据
    private boolean fetchOnStart;

    /**
     * Same file path that RecommendCache.fetchRecommendPage writes, so a successful write from
     * either side changes what case 4 reads next.
     */
    private String recommendCacheKey;

    /**
     * Becomes true once non-empty cached rows are shown. After that, a failed network load leaves
     * the cached list on screen instead of showing the error layout.
     */
    private boolean topLoaded;

    /**
     * Set only when a parse finds a non-empty banner array. Nothing in this class sets it back to
     * false, so once banners are seen the header stays visible on later parses.
     */
    private boolean hasBanner;

    /**
     * True when onCreateView finds rootView already built. The view is then reused as it is, and
     * onActivityCreated skips setup and loading.
     */
    private boolean isOld;

    /**
     * Defaults: errorType 102 means the normal state, which showErrorState shows as a blank tip
     * with the image hidden. fetchOnStart is true unless the arguments say the tab is not visible.
     */
    public RecommendFragment2() {
        super();
        recommendCacheKey = StoragePaths.PAGE_CACHE_DIR + "recommendPage";
        errorType = 102;
        fetchOnStart = true;
    }

    /**
     * Passes the category entry under the key "entry". onCreate reads only its visibility, and
     * that decides whether the network load starts right away.
     */
    public static final RecommendFragment2 newInstance(CategoryTitleEntry param) {
        RecommendFragment2 message = new RecommendFragment2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("entry", param);
        message.setArguments(bundle);
        return message;
    }

    /**
     * Only delegates; this fragment saves no state of its own.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VoiceLog.debug(tag, "######onCreate--->");
        // Arguments are expected from newInstance. If no "entry" key is present, fetchOnStart
        // keeps its default of true.
        Bundle bundle = getArguments();
        if (bundle.containsKey("entry")) {
            CategoryTitleEntry entry = bundle.getParcelable("entry");
            fetchOnStart = entry.isVisible();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // rootView survives across view recreation, so a second onCreateView returns the existing
        // hierarchy with its adapter and data already in place.
        isOld = rootView != null;
        VoiceLog.info(tag, "######onCreateView--->isOld--->" + isOld);

        if (!isOld) {
            rootView = inflater.inflate(R.layout.fragment_recommend, container,
                    false);
        }

        return rootView;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        VoiceLog.verbose(tag, "######onActivityCreated--->isOld--->" + isOld);

        // Views, adapter, listeners and the first loads are set up only for a freshly inflated
        // view, which keeps listeners and header views from being added twice.
        if (!isOld) {
            initViews();
            setupAdapter();
            setupListeners();

            // 先读取本地缓存，再请求网络数据
            sendWorkerEmptyMessage(4);
            // A hidden tab queues only the cache read; its network load then depends on a later
            // retry tap or refresh.
            if (fetchOnStart) {
                sendWorkerEmptyMessage(1);
            }
        }
    }

    /**
     * 填充布局
     */
    private void initViews() {
        // Gives the container an accessibility label and focus so screen readers start on this
        // tab.
        containerLayout = (RelativeLayout) rootView
                .findViewById(R.id.contain_rl);
        containerLayout.setContentDescription("推荐");
        containerLayout.requestFocus();

        recommendListView = (PullRefreshListViewTwo) rootView
                .findViewById(R.id.recommend_pull_refresh_lsitview);
        loadingLayout = rootView.findViewById(R.id.loading_layout);

        emptyLayout = rootView.findViewById(R.id.empty_layout);
        tipText = (TextView) emptyLayout.findViewById(R.id.tip_txt);
        tipImage = (ImageView) emptyLayout.findViewById(R.id.tip_img);
    }

    /**
     * 设置适配器
     */
    private void setupAdapter() {
        // Pull-to-refresh is switched off here, and nothing in this class switches it back on.
        recommendListView.setPullRefreshEnable(false);

        // Starts with no programs; rows arrive later through setPrograms.
        recommendAdapter = new ProgramListAdapter(getActivity(), null);

        // 在顶部增加焦点图
        focusImageView = new BannerView(getActivity(), 0, recommendAdapter);
        focusImageView.setContentDescription("焦点图");
        // The header-count guard keeps the banner from being added twice when the list already has
        // it.
        if (recommendListView.getHeaderViewsCount() < 2) {
            recommendListView.addHeaderView(focusImageView, null, false);
        }

        recommendListView.setAdapter(recommendAdapter);
        // Pauses image loading while the list scrolls or flings and hands the visible range to the
        // adapter when it stops.
        recommendListView
                .setOnScrollListener(new ScrollPreloadListener(
                        ImageLoader.getInstance(), recommendAdapter, true, true));
    }

    private void setupListeners() {
        recommendListView.setRefreshListener(this);

        // A retry hides the error layout, then queues the cache read followed by a network load,
        // in the same order as at start.
        emptyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 重新加载数据
                v.setVisibility(View.GONE);
                sendWorkerEmptyMessage(4);
                sendWorkerEmptyMessage(1);
            }
        });
    }

    /**
     * Runs the requests queued by sendWorkerEmptyMessage. Results reach the screen only through
     * messages posted back by parseRecommendData or by the failure paths here.
     */
    @Override
    protected void handleWorkerMessage(Message msg) {
        HttpResponse2 response;
        String json;

        switch (msg.what) {
            // A failure here sets errorType and posts 2 with no list. Case 2 in onHandleMessage
            // then shows the error unless cached rows are already displayed.
            case 1: // 请求网络推荐数据
                try {
                    // With no network the request is skipped and errorType 100 selects the
                    // no-network tip.
                    if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                        errorType = 100;
                        sendEmptyMessage(2);
                        break;
                    }

                    response = HttpHelper
                            .get(UrlPreference.getInstance()
                                            .getRecommendPageUrl(),
                                    RequestHeaders.buildHeaders(true, false, false));
                    if (response == null) {
                        errorType = 101;
                        sendEmptyMessage(2);
                        break;
                    }

                    // A non-200 status, an empty body, an ApiException and a JSON parse error all
                    // map to errorType 101, the server-error tip.
                    int httpCode = response.getStatusCode();
                    if (httpCode == 200) {
                        json = response.getBody();
                        if (json != null) {
                            Log.d("strong", "获取网络推荐内容: " + json);
                            // Reset to normal before parsing, so if the page parses into an empty
                            // list, case 2 shows the blank tip rather than a stale error.
                            errorType = 102;
                            // 解析json
                            parseRecommendData(json, 2, -1);
                            // 缓存
                            FileUtils.writeBytes(recommendCacheKey,
                                    json.getBytes());
                        } else {
                            errorType = 101;
                            sendEmptyMessage(2);
                        }
                    } else {
                        errorType = 101;
                        sendEmptyMessage(2);
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                    errorType = 101;
                    sendEmptyMessage(2);
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorType = 101;
                    sendEmptyMessage(2);
                }
                break;
            // Sleeps in up to 3 rounds of 2 s (at most 6 s) while holding the application's lock,
            // as long as its crashReportEnabled flag stays true.
            case 4: // 读取本地缓存数据
                // 延迟等待欢迎引导页线程结束
                synchronized (KugouFMApplication.lock) {
                    // The post-decrement test runs the loop for 3, 2 and 1, so the body runs at
                    // most three times.
                    int time = 3;
                    while (time-- > 0 && KugouFMApplication.crashReportEnabled) {
                        VoiceLog.debug(tag, "等待引导页线程结束--->");
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                try {
                    // A missing cache file posts nothing. With fetchOnStart false, the tab then
                    // stays on its loading layout until a retry or refresh.
                    if (FileUtils.exists(recommendCacheKey)) {
                        String reccommendPageJson = FileUtils
                                .readString(recommendCacheKey);
                        if (!TextUtils.isEmpty(reccommendPageJson)) {
                            Log.d("strong", "首页加载本地数据");
                            // 解析缓存数据
                            parseRecommendData(reccommendPageJson, 1, -1);
                        } else {
                            // Marking fetchOnStart true keeps case 5 in onHandleMessage from
                            // showing the error layout on a later empty cached list.
                            fetchOnStart = true;
                        }
                    }
                } catch (JSONException e) {
                    // A cache file that fails to parse is treated like an empty one.
                    fetchOnStart = true;
                    e.printStackTrace();
                }
                break;
            case 7: // 下拉刷新
                try {
                    // Captured before the request so parseRecommendData can hold the result until
                    // at least 1 s has passed since the refresh began.
                    long startTime = System.currentTimeMillis();
                    response = HttpHelper
                            .get(UrlPreference.getInstance()
                                            .getRecommendPageUrl(),
                                    RequestHeaders.buildHeaders(true, false, false));

                    if (response == null) {

                        // Every refresh failure posts 10, including a non-200 status or a parse
                        // error, and 10 always shows the no-network toast. errorType is not
                        // touched on this path.
                        sendEmptyMessage(10);
                        break;
                    }

                    int httpCode = response.getStatusCode();
                    if (httpCode == 200) {
                        json = response.getBody();
                        if (json != null) {
                            // 解析json
                            parseRecommendData(json, 3, startTime);
                            FileUtils.writeBytes(recommendCacheKey,
                                    json.getBytes());
                        } else {
                            sendEmptyMessage(10);
                        }
                    } else {
                        sendEmptyMessage(10);
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                    sendEmptyMessage(10);
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendEmptyMessage(10);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies results on the handler fed by sendMessage and sendEmptyMessage. Each case checks for
     * empty data, so an empty result never wipes content already shown.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleMessage(Message msg) {
        ArrayList<?> data;
        switch (msg.what) {
            case 3: // 网络焦点图数据
            case 6: // 缓存焦点图数据
                // Banners are replaced only by a non-empty list; an empty one keeps the current
                // banners.
                data = (ArrayList<?>) msg.obj;
                if (data != null && focusImageView != null && data.size() > 0) {
                    focusImageView.setBanners((ArrayList<BannerEntry>) data);
                }
                break;
            case 2: // 网络节目数据
                // Case 2 carries the network rows, or no list on failure. For example, with no
                // network after cached rows were shown, errorType is 100 and topLoaded is true, so
                // the cached list stays and no error appears.
                data = msg.obj != null ? (ArrayList<?>) msg.obj : null;
                if (data != null && data.size() > 0
                        && recommendAdapter != null) {
                    recommendAdapter
                            .setPrograms((ArrayList<RecordPlayGroup>) data);
                    recommendAdapter.notifyDataSetChanged();
                    // The loading layout is hidden only when rows arrive; the error path leaves it
                    // as it is.
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    if (!topLoaded) {
                        showErrorState(errorType);
                    }
                }
                break;
            case 9: // 刷新后的焦点图数据
                data = (ArrayList<?>) msg.obj;
                if (data != null && focusImageView != null && data.size() > 0) {
                    // A refresh can bring banners when the header was not attached yet, so it is
                    // added before the banners are set.
                    if (recommendListView.getHeaderViewsCount() < 2) {
                        recommendListView.addHeaderView(focusImageView, null,
                                false);
                    }
                    focusImageView.setBanners((ArrayList<BannerEntry>) data);
                }
                break;
            case 5: // 缓存节目数据
                data = msg.obj != null ? (ArrayList<?>) msg.obj : null;
                if (data != null && data.size() > 0
                        && recommendAdapter != null) {
                    recommendAdapter
                            .setPrograms((ArrayList<RecordPlayGroup>) data);
                    recommendAdapter.notifyDataSetChanged();
                    loadingLayout.setVisibility(View.GONE);
                    // From here on, a failed network load no longer shows the error layout over
                    // these rows.
                    topLoaded = true;
                } else {
                    // When a network load is expected, the error is left to case 2 so an empty
                    // cache does not flash an error first.
                    if (!fetchOnStart) {
                        showErrorState(errorType);
                    }
                }
                break;
            case 11: // 焦点图解析完成
                // Sent after every parse that found a banner or top key. It shows the header only
                // if some parse found banners.
                focusImageView.setVisible(hasBanner);
                break;

            // 以下是下拉刷新所对应的事件
            case 8:
                // Both refresh results stop the refresh and load-more indicators before anything
                // else.
                recommendListView.stopRefresh();
                recommendListView.stopLoadMore();
                // For case 8 the list always comes from parseRecommendData and is never null. An
                // empty refreshed list keeps the current rows.
                data = (ArrayList<?>) msg.obj;
                if (data.size() > 0 && recommendAdapter != null) {
                    recommendAdapter
                            .setPrograms((ArrayList<RecordPlayGroup>) data);
                    recommendAdapter.notifyDataSetChanged();
                }
                break;
            case 10:
                recommendListView.stopRefresh();
                recommendListView.stopLoadMore();
                // The same toast is shown for every refresh failure handled in case 7.
                showToast(R.string.no_network);
                break;
            default:
                break;
        }
    }

    /**
     * 解析推荐页json
     *
     * @param msgWhat 数据来源：1 本地缓存，2 网络，3 下拉刷新
     * @throws JSONException
     */
    private boolean parseRecommendData(String json, int msgWhat, long startTime)
            throws JSONException {
        // Returns true when the root has a non-null "banner" or "top". The source (1 cache, 2
        // network, 3 refresh) only chooses which message numbers are posted. Missing keys or wrong
        // types in a record throw JSONException to the caller, possibly after the banner message
        // was already sent.
        boolean flag = false;

        VoiceLog.info(tag, json);

        if (json == null) {
            return flag;
        }

        JSONObject root = new JSONObject(json);
        // If both keys are absent or null, nothing is posted and false is returned, so the screen
        // keeps whatever it shows.
        if (!root.isNull("banner") || !root.isNull("top")) {
            // 焦点图
            if (!root.isNull("banner")) {
                JSONArray bannerArray = root.getJSONArray("banner");
                int len = bannerArray.length();
                if (len > 0) {

                    // Set before the entries are read, so it stays true even if a later entry
                    // throws.
                    hasBanner = true;

                    ArrayList<BannerEntry> banners = new ArrayList<BannerEntry>();

                    for (int i = 0; i < len; i++) {
                        // Each element must be a JSON object, and banner_image_url,
                        // banner_link_url, banner_text and banner_type must be present, or
                        // getString throws.
                        JSONObject banner = (JSONObject) bannerArray.get(i);
                        BannerEntry entry = new BannerEntry();
                        entry.setImageUrl(banner.getString("banner_image_url"));
                        entry.setLinkUrl(banner.getString("banner_link_url"));
                        entry.setTitle(banner.getString("banner_text"));

                        // The record play key is set only for a non-empty numeric key; otherwise
                        // BannerEntry keeps its default.
                        if (banner.getString("banner_record_play_key") != null
                                && banner.getString("banner_record_play_key")
                                .length() > 0) {
                            try {
                                entry.setRecordPlayKey(Integer.parseInt(banner
                                        .getString("banner_record_play_key")));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        // A missing or non-numeric channel key throws and aborts the whole parse.
                        entry.setChannelKey(banner.getInt("banner_channel_key"));
                        entry.setType(banner.getString("banner_type"));
                        banners.add(entry);
                    }

                    Message message1 = new Message();
                    message1.obj = banners;

                    // Cache maps to 6, network to 3 and refresh to 9. The banner message is posted
                    // before the rows are parsed.
                    if (msgWhat == 1) {
                        message1.what = 6;
                    } else if (msgWhat == 2) {
                        message1.what = 3;
                    } else if (msgWhat == 3) {
                        message1.what = 9;
                    }
                    sendMessage(message1);
                }
            }

            if (!root.isNull("top")) {
                ArrayList<RecordPlayGroup> data = new ArrayList<RecordPlayGroup>();
                JSONArray recordArray = root.getJSONArray("top");
                for (int m = 0; m < recordArray.length(); m++) {
                    JSONObject r = (JSONObject) recordArray.get(m);

                    RecordPlayCategory category = new RecordPlayCategory();
                    // Every category built here gets the fixed id 2; the title comes from
                    // top_name.
                    category.setCategoryId(2);
                    category.setName(r.getString("top_name"));

                    JSONArray recordPlayArray = r.getJSONArray("top_info");
                    int recordPlayCount = recordPlayArray.length();
                    // A category with an empty top_info is skipped entirely, its title included.
                    if (recordPlayCount > 0) {
                        RecordPlayGroup rp = new RecordPlayGroup();
                        rp.setCategory(category);
                        rp.setExpanded(true);// 分类展开
                        data.add(rp);

                        List<RecordPlayEntry> childData = new ArrayList<RecordPlayEntry>();
                        // Records are laid out in rows of three. For example, with 8 records left
                        // is 2: this loop builds rows from 0–2 and 3–5, and the loop below builds
                        // a row of two from 6–7. The category gets one title group plus three row
                        // groups.
                        int left = recordPlayCount % 3;
                        for (int i = 0; i < recordPlayCount - left; i++) {
                            JSONObject obj = recordPlayArray.getJSONObject(i);

                            // 构造列表项对象
                            RecordPlayEntry recordPlay = new RecordPlayEntry();
                            recordPlay.setRecordPlayKey(obj
                                    .getInt("record_play_key"));
                            recordPlay.setName(obj.getString("record_play_name"));
                            recordPlay.setListenerCount(obj
                                    .getInt("record_play_listen_amount"));
                            recordPlay.setStatus(obj
                                    .getInt("record_play_is_live"));
                            recordPlay.setImageUrl(obj
                                    .getString("record_play_image_url"));

                            try {
                                String summary = obj
                                        .getString("record_play_summarize");
                                // The text "null" is shown as an empty description.
                                if ("null".equals(summary))
                                    summary = "";
                                recordPlay.setDescription(summary);
                            } catch (Exception e) {
                                recordPlay
                                        .setDescription("导语即将上线， 敬请期待");
                            }
                            childData.add(recordPlay);

                            // A full row is stored and a new list started. Because this loop stops
                            // at a multiple of three, it never ends with a partial row.
                            if (childData.size() == 3) {

                                RecordPlayGroup rpgroup = new RecordPlayGroup();
                                rpgroup.setExpanded(false);// 子项默认不展开
                                rpgroup.setRecords(childData);
                                data.add(rpgroup);

                                childData = new ArrayList<RecordPlayEntry>();
                            }
                        }

                        // 把剩余不足三项的节目放到界面
                        left = recordPlayCount % 3;
                        // Only remainders of one or two records make an extra, shorter row.
                        if (left > 0) {
                            childData = new ArrayList<RecordPlayEntry>();
                            for (int i = recordPlayCount - left; i < recordPlayCount; i++) {
                                JSONObject obj = recordPlayArray
                                        .getJSONObject(i);

                                // 构造列表项对象
                                RecordPlayEntry recordPlay = new RecordPlayEntry();
                                recordPlay.setRecordPlayKey(obj
                                        .getInt("record_play_key"));
                                recordPlay.setName(obj
                                        .getString("record_play_name"));
                                recordPlay.setListenerCount(obj
                                        .getInt("record_play_listen_amount"));
                                recordPlay.setStatus(obj
                                        .getInt("record_play_is_live"));
                                recordPlay.setImageUrl(obj
                                        .getString("record_play_image_url"));

                                try {
                                    String summary = obj
                                            .getString("record_play_summarize");
                                    if ("null".equals(summary))
                                        summary = "";
                                    recordPlay.setDescription(summary);
                                } catch (Exception e) {
                                    recordPlay
                                            .setDescription("导语即将上线， 敬请期待");
                                }
                                childData.add(recordPlay);
                            }

                            RecordPlayGroup rpgroup = new RecordPlayGroup();
                            rpgroup.setExpanded(false);// 子项默认不展开
                            rpgroup.setRecords(childData);
                            data.add(rpgroup);
                        }
                    }
                }
                // The row list is posted even when empty, so the display side decides between the
                // error and the blank state.
                Message message = new Message();
                message.obj = data;
                if (msgWhat == 1) {
                    message.what = 5;
                    sendMessage(message);
                } else if (msgWhat == 2) {
                    message.what = 2;
                    sendMessage(message);
                    // Only network and refresh data go to AppUtils.sumRecordPlayCount; cached data
                    // does not.
                    AppUtils.sumRecordPlayCount(hostActivity, data);
                } else if (msgWhat == 3) {
                    // Example: a refresh that finishes parsing 300 ms after it began posts 8 with
                    // a 700 ms delay, so the refresh indicator stays visible for at least 1 s.
                    long endTime = System.currentTimeMillis();
                    long dTimes = endTime - startTime;
                    message.what = 8;
                    if (dTimes < 1000) {
                        sendMessageDelayed(message, 1000 - dTimes);
                    } else {
                        sendMessage(message);
                    }
                    AppUtils.sumRecordPlayCount(hostActivity, data);
                }
            }
            // Sent after every parse that found either key, whether or not banners were present.
            sendEmptyMessage(11);
            flag = true;
        }
        return flag;
    }

    // 进行下拉刷新
    @Override
    public void onRefresh() {
        // Records an analytics event for the pull gesture, then queues the refresh request.
        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "discover_pull");
        sendWorkerEmptyMessage(7);
    }

    /**
     * No paging: load-more does nothing.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public void onPullStart() {
    }

    @Override
    public void onResume() {
        VoiceLog.info(tag, "######onResume--->");
        super.onResume();

        // Auto-play is resumed only while the banner is attached as a header; onPause uses the
        // same check.
        if (focusImageView != null
                && recommendListView.getHeaderViewsCount() == 2) {
            focusImageView.resumeAutoPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        VoiceLog.warn(tag, "######onPause--->");
        if (focusImageView != null
                && recommendListView.getHeaderViewsCount() == 2) {
            focusImageView.pauseAutoPlay();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        VoiceLog.warn(tag, "######onStop--->");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VoiceLog.warn(tag, "######onDestroyView--->");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VoiceLog.error(tag, "######onDestroy--->");
        // Releases the banner view and clears the adapter's programs when the fragment itself is
        // destroyed, not merely its view.
        if (focusImageView != null) {
            focusImageView.release();
        }
        if (recommendAdapter != null) {
            recommendAdapter.clearPrograms();
        }
    }

    /**
     * Always reveals the error layout. Types 100 and 101 show the image with a message, 102 hides
     * the image and clears the text, and any other value only reveals the layout as it was.
     */
    private void showErrorState(int type) {
        emptyLayout.setVisibility(View.VISIBLE);
        switch (type) {
            case 100:
                tipImage.setVisibility(View.VISIBLE);
                tipText.setText(R.string.no_network);
                break;
            case 101:
                tipImage.setVisibility(View.VISIBLE);
                tipText.setText(R.string.server_error);
                break;
            case 102:
                tipImage.setVisibility(View.GONE);
                tipText.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * 滚动到列表顶部
     */
    public void scrollToTop() {
        // Position 0 is the first list row, which can be a header rather than a program.
        recommendListView.setSelection(0);
    }
}
