/*
 * Drives the main screen's bottom play bar. It shows station, record or song titles, a
 * play/pause/buffering button and a progress bar, and turns taps into a playback toggle or the
 * full player page. Most methods split between streaming mode (live radio or record playback
 * through PlaybackServiceManager) and the internal song player. Progress always passes through
 * uiHandler: updateBarInfo and onStop post UPDATE_PROGRESS, whose handler computes values and
 * posts the message that draws the bar. Schedules are fetched on a one-thread executor, cached by
 * parsePrograms, and re-parsed on the handler thread.
 */
package com.zaltatro.fm.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.play.playback.PlaybackManager;
import com.zaltatro.fm.play.playback.RadioPlaybackManager;
import com.zaltatro.fm.play.playback.TitleCache;
import com.zaltatro.fm.play.scroll.PlayingIconController;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.poll.PollConnection;
import com.zaltatro.fm.poll.PollDataManager;
import com.zaltatro.fm.poll.PollService;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.programinfo.ProgramInfoFragment;
import com.zaltatro.fm.programinfo.ProgramPlayActivity;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.ImageLoader2;
import com.zaltatro.fm.util.ImageUtil;
import com.zaltatro.fm.vitamio.player.ChannelRecordFile;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.fm.vitamio.player.RecordIntelliEntity;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from the five bar views, image load results, and onStart/onStop through
 * PlayCallback.
 */
public class PlayBarController implements View.OnClickListener, ImageLoader2.ImageLoadListener, PlayCallback {

    private final String logTag = PlayBarController.class.getSimpleName();
    /**
     * Starts as the static MainActivity.instance, but the constructor overwrites it, so views are
     * looked up in the activity passed in.
     */
    private MainActivity activity = MainActivity.instance;

    private RadioPlaybackManager playManager = RadioPlaybackManager.getInstance();
    private PlaybackManager songManager = PlaybackManager.getInstance();

    /**
     * A single Toast is reused by showToast, so a new message replaces the text of the visible one
     * instead of stacking.
     */
    private Toast toast;

    private RelativeLayout bottomLayout;
    private ImageView barImage;
    private TextView radioNameText;
    private TextView programNameText;
    private ImageView stateImage;
    private ImageView loadingImage;
    private ViewGroup textPart;
    private ProgressBar progressBar;

    private PlayingIconController barStateController;
    private AnimationDrawable spectrumDrawable;

    // 进度
    private int progressPercent;
    /**
     * Both this and progressPercent are 0–100 values. The UPDATE_PROGRESS handler fills them for
     * the song player, and UPDATE_PROGRAM_PROGRESS draws them.
     */
    private int bufferPercent;

    // 数据
    private PollDataManager pollData = PollDataManager.getInstance();
    /**
     * Non-null only while registered; registerReceiver and onDestroy use it as the registration
     * flag.
     */
    private PlayBarReceiver receiver;

    // 上次点击的时间点
    private long lastClickTime;

    private String lastTitle = "";

    private String currentImageUrl = "";
    protected boolean imageLoaded;

    /**
     * Forces the first poll broadcast to write titles even when isTitleChanged sees no change. It
     * is cleared after the first broadcast that reaches the title step.
     */
    protected boolean firstUpdate = true;
    
    /**
     * Holds raw schedule JSON keyed by channel id. Only parsePrograms writes to it, and only after
     * the JSON passed all its checks.
     */
    private TitleCache programCache = new TitleCache();
    
    /**
     * Channel whose timing is held in programStartTime and programDuration; updateProgramProgress
     * reuses that timing only while the playing channel id equals this.
     */
    private long currentChannelKey;
    /**
     * Seconds: the current program's length in live mode, or the record's getDuration value in
     * record mode. UPDATE_SECONDS_PROGRESS uses it as the bar maximum.
     */
    private int programDuration;
    private int elapsedSeconds;
    /**
     * Wall-clock millis when the current live program started, or 0 when findCurrentProgram found
     * none.
     */
    private long programStartTime;
    /**
     * Parsed schedule of the current channel. It is null until loaded, and each parse replaces it,
     * with null when the JSON fails its checks.
     */
    private List<PlayInfo> programList;
    
    /**
     * A single worker thread, so schedule fetches run one at a time off the UI thread; onDestroy
     * shuts it down.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    
    /**
     * Counts updateRecordProgress calls; 0 means the next call sends record program info.
     */
    private int recordPollCount;

    // 数据和界面消息
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The handler is built with the no-argument constructor, so messages run on the Looper
            // of the thread that constructs this controller. Progress messages chain:
            // UPDATE_PROGRESS computes values, then posts UPDATE_PROGRAM_PROGRESS or
            // UPDATE_SECONDS_PROGRESS to set the bar.
            switch (msg.what) {
            // Runs after a background fetch. The worker's parsePrograms stored the JSON in
            // programCache, and here it is parsed again to set programList. A cache miss or an
            // empty string leaves programList unchanged.
            case UIMsg.UPDATE_PROGRAM_LIST:
                if (playManager.getCurrentEntry() != null) {
                    String content = programCache.getEntry(playManager.getCurrentEntry().getId());
                    if (content != null) {
                        try {
                            if (content.length() > 0) {
                                programList = parsePrograms(content);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            case UIMsg.UPDATE_PROGRAM_PROGRESS:
                progressBar.setMax(100);
                progressBar.setProgress(progressPercent);
                progressBar.setSecondaryProgress(bufferPercent);
                break;

            // Draws in seconds with no buffer band; for example, a maximum of 3600 with 900
            // elapsed fills a quarter of the bar.
            case UIMsg.UPDATE_SECONDS_PROGRESS:
                progressBar.setMax(programDuration);
                progressBar.setProgress(elapsedSeconds);
                progressBar.setSecondaryProgress(0);
                break;

            // Streaming mode hands off to the live or record calculator, each of which posts its
            // own drawing message. Only the song player is computed inline here.
            case UIMsg.UPDATE_PROGRESS:
                if (AppUtils.isStreamingMode()) {
                    if (!PlaybackServiceManager.isRecordPlayMode()) {
                        updateProgramProgress();
                        break;
                    } else {
                        updateRecordProgress();
                        break;
                    }
                }

                long bufferSize = InternalPlaybackServiceUtil.getBufferSize();
                long totalSize = InternalPlaybackServiceUtil.getTotalSize();
                int position = InternalPlaybackServiceUtil.getCurrentPosition();
                int duration = InternalPlaybackServiceUtil.getDuration();
                // Each percentage stays 0 when its total is zero, which avoids dividing by zero.
                // For example, 512000 of 2048000 bytes buffered gives 25.
                bufferPercent = 0;
                if (totalSize != 0) {
                    bufferPercent = (int) (bufferSize * 100 / totalSize);
                }
                progressPercent = 0;
                if (duration != 0) {
                    progressPercent = (int) (position * 100 / duration);
                }
                progressBar.setMax(100);
                // The bar itself is set by a second message, not here.
                uiHandler.sendEmptyMessage(UIMsg.UPDATE_PROGRAM_PROGRESS);
                break;
            
            // Resets the bar to an empty 0–100 scale.
            case UIMsg.NO_PROGRESS:
                progressBar.setMax(100);
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);
                break;
            // The payload is the map built by updateRecordProgress; the unboxing assumes both keys
            // are present.
            case UIMsg.UPDATE_RECORD_INFO:
                HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
                ChannelRecordFile entry = (ChannelRecordFile) data.get("recordFile");
                long curRelateMillis = (((Long) data.get("curRelateMillis")).longValue());
                showRecordEntry(entry, curRelateMillis);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Runs on executor. The parsePrograms call matters for its side effect of caching the fetched
     * JSON; UPDATE_PROGRAM_LIST then rebuilds programList from the cache. Fetch or parse errors
     * are logged and the message is still sent, but a missing current entry returns before sending
     * it.
     */
    private Runnable loadProgramsTask = new Runnable(){

        @Override
        public void run() {

            CachedContentFetcher fetcher = new CachedContentFetcher();
            String result;
            try {
            	// 获取当前播放的频道
                RadioEntry currEntry = playManager.getCurrentEntry();
                if (currEntry == null) {
                    return;
                }
                
                result = fetcher.fetchCachedContent(currEntry.getId());
                parsePrograms(result);
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            //通知界面显示
            uiHandler.sendEmptyMessage(UIMsg.UPDATE_PROGRAM_LIST );
        }
    };

    /**
     * The activity's layout must already contain the bar views. Construction registers the
     * receiver, binds the poll service and attaches the click listeners.
     */
    public PlayBarController(MainActivity activity) {

        this.activity = activity;
        
        findViews();
        initViews();
        bindListeners();
    }

    private void findViews() {

        bottomLayout = (RelativeLayout) activity.findViewById(R.id.bottom_rl);
        barImage = (ImageView) activity.findViewById(R.id.play_bar_img);
        radioNameText = (TextView) activity.findViewById(R.id.play_bar_radio_name);
        programNameText = (TextView) activity.findViewById(R.id.play_bar_program_name);
        stateImage = (ImageView) activity.findViewById(R.id.play_bar_state);
        loadingImage = (ImageView) activity.findViewById(R.id.bar_loading);
        textPart = (ViewGroup) activity.findViewById(R.id.play_bar_text_part);
        progressBar = (ProgressBar) activity.findViewById(R.id.play_bar_progress);
    }

    private void initViews() {

        // Order matters: initAnimations creates barStateController, which updateButtonState uses
        // right after it.
        registerReceiver();
        initAnimations();
        updateButtonState();
        startPollService();
    }

    private void bindListeners() {

        bottomLayout.setOnClickListener(this);
        barImage.setOnClickListener(this);
        textPart.setOnClickListener(this);
        stateImage.setOnClickListener(this);
        loadingImage.setOnClickListener(this);
    }

    private void registerReceiver() {

        // The receiver field guards this, so repeated calls register only once. The filter covers
        // poll results plus playback data init and refresh.
        if (receiver == null) {
            receiver = new PlayBarReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zaltatro.fm.poll.newdatas");
            intentFilter.addAction("com.zaltatro.fm.playdata.complete.init");
            intentFilter.addAction("com.zaltatro.fm.playdata.complete.refresh");
            activity.registerReceiver(receiver, intentFilter);
        }
    }

    private void initAnimations() {

        playManager.setPlayerState(false);

        // The background resource must be an animation drawable for the cast on the next line. The
        // same drawable goes to PlayingIconController and is started or stopped in updateBarInfo.
        barImage.setBackgroundResource(R.drawable.playbar_spectrum_anim);
        spectrumDrawable = (AnimationDrawable) barImage.getBackground();

        barStateController = new PlayingIconController(stateImage, activity, R.drawable.playbar_onpause_selector,
                R.drawable.playbar_onplay_selector, R.drawable.play_bar_loading, R.drawable.play_bar_no_music,
                (ImageView) activity.findViewById(R.id.bar_loading), R.anim.play_bar_loading_rotate, this,
                spectrumDrawable);
    }

    // Service相关
    private PollConnection pollController;
    /**
     * Set true after binding and false after each unbind. updateProgramProgress rebinds when it
     * sees false, for example after showRecordEntry stopped polling.
     */
    private boolean pollStarted;

    public void startPollService() {

        VoiceLog.debug(logTag, "startPollService--->");
        // The connection is created once and reused. The mode check only logs a warning, and
        // binding happens in every mode.
        if (pollController == null) {
            pollController = new PollConnection(activity);
        }

        if (PlaybackServiceManager.isRecordPlayMode() || !AppUtils.isStreamingMode()) {
            VoiceLog.warn(logTag, "startPollService--->\u56de\u64ad\u6216\u8282\u76ee\u64ad\u653e\uff0c\u4e0d\u5f00\u542f\u8f6e\u5faa\u670d\u52a1");
        }

        pollController.bindPollService();// 启动服务
        pollStarted = true;
    }

    /**
     * 更新播放按钮状态
     */
    private void updateButtonState() {

        // Streaming mode reads PlaybackServiceManager and song mode reads
        // InternalPlaybackServiceUtil. In both, buffering takes precedence over playing, and any
        // other state shows paused.
        if (AppUtils.isStreamingMode()) {
            if (PlaybackServiceManager.isBuffering()) {
                barStateController.showBuffering();
                
            } else if (PlaybackServiceManager.isPlaying()) {
                barStateController.showPlaying();
                
            } else {
                barStateController.showPaused();
            }
        } else {
            if (InternalPlaybackServiceUtil.isBuffering()) {
                barStateController.showBuffering();
            } else if (InternalPlaybackServiceUtil.isPlaying()) {
                barStateController.showPlaying();
            } else {
                barStateController.showPaused();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Clicks are ignored entirely unless the application's firstRun flag is true.
        if (!KugouFMApplication.firstRun) {
            return;
        }

        // Without playback data for the current mode, a click only shows the load-failure toast.
        // It first dismisses the loading dialog when that dialog is showing.
        if (AppUtils.isStreamingMode()) {

            ArrayList<RadioEntry> playlist = playManager.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                if (MainActivity.loadingDialog != null && MainActivity.loadingDialog.isShowing()) {
                    try {
                        MainActivity.loadingDialog.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showToast(R.string.load_data_fail);
                    return;
                }
                showToast(R.string.load_data_fail);
                return;
            }
        } else {
            // 判断数据，若数据为空，则不点击
            List<Song> songs = songManager.getPlaylistSongs(MainActivity.instance);
            if (songs == null) {
                if (MainActivity.loadingDialog != null && MainActivity.loadingDialog.isShowing()) {
                    try {
                        MainActivity.loadingDialog.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showToast(R.string.load_data_fail);
                    return;
                }
                showToast(R.string.load_data_fail);
                return;
            }
        }

        switch (v.getId()) {

        case R.id.play_bar_state:
        case R.id.bar_loading:

            // Taps within 500 ms of the last accepted tap are dropped, for example a second tap
            // 300 ms later. lastClickTime changes only for accepted taps.
            if (System.currentTimeMillis() - lastClickTime > 500) {

                lastClickTime = System.currentTimeMillis();

                if (AppUtils.isStreamingMode()) {
                    // The content description names the action after the toggle: the play label
                    // while playing or buffering, the pause label otherwise. Fresh poll data is
                    // requested only when playback is about to start.
                    if (PlaybackServiceManager.isPlaying() || PlaybackServiceManager.isBuffering()) {
                        stateImage.setContentDescription(MainActivity.instance.getString(R.string.accessibility_tips_play));
                    } else {

                        PollDataManager.getInstance().requestPollData();
                        stateImage.setContentDescription(MainActivity.instance.getString(R.string.accessibility_tips_pause));

                    }

                } else {
                    if (InternalPlaybackServiceUtil.isPlaying() || InternalPlaybackServiceUtil.isBuffering()) {
                        stateImage.setContentDescription(MainActivity.instance.getString(R.string.accessibility_tips_play));
                    } else {

                        PollDataManager.getInstance().requestPollData();
                        stateImage.setContentDescription(MainActivity.instance.getString(R.string.accessibility_tips_pause));

                    }

                }

                // The mobile data warning is set from the preference before togglePlayback runs.
                PlaybackServiceManager.setMobileDataWarning(AppPreferences.getInstance().getWifiFlowOnPlay());

                barStateController.togglePlayback(MainActivity.instance);

                // 统计
                com.umeng.analytics.MobclickAgent.onEvent(MainActivity.instance, "playBottomBarButton");
            }
            break;
        // Any other bar view opens a player page. Streaming mode opens the radio page; otherwise
        // the program page opens, flagged when a fragment tagged with ProgramInfoFragment's simple
        // name exists.
        default:
            com.umeng.analytics.MobclickAgent.onEvent(MainActivity.instance, "playBottomBar");
            com.umeng.analytics.MobclickAgent.onEvent(activity, "open_play_from_bar_count");
            if (AppUtils.isStreamingMode()) {
                VoiceLog.debug("tester", "\u76f4\u63a5\u8fdb\u5165\u7535\u53f0\u64ad\u653e\u9875");
                activity.startActivity(new Intent(activity, PlayFragmentNewActivity.class));
                AppUtils.slideInFromRight(activity);
                return;
            }
            Intent intent = new Intent(activity, ProgramPlayActivity.class);
            if (activity.getSupportFragmentManager().findFragmentByTag(ProgramInfoFragment.class.getSimpleName()) != null) {
                intent.putExtra("isFromProgramInfo", true);
            }
            activity.startActivity(intent);
            AppUtils.slideInFromRight(activity);
            break;
        }
    }

    // 显示toast
    public void showToast(int resId) {

        // Does nothing when activity is null.
        if (activity != null) {
            if (toast == null) {
                toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
            }

            toast.setText(resId);
            toast.show();
        }
    }

    /**
     * 接收轮循数据和播放数据初始化广播，更新底部播放栏
     */
    private class PlayBarReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Poll data updates titles only in streaming mode with a current entry. Non-empty song
            // info is preferred over the program name and goes on the top line, with the radio
            // name below. A null program name ends the update first, leaving firstUpdate set.
            if ("com.zaltatro.fm.poll.newdatas".equals(action)) {
                if (AppUtils.isStreamingMode()) {
                    RadioEntry radioEntry = playManager.getCurrentEntry();
                    VoiceLog.debug(logTag,"radioEntry--->" + radioEntry);
                    if (radioEntry != null) {
                        String curSongInfo = pollData.getCurrentSongInfo();
                        String curProgramName = pollData.getCurrentTitle();
                        String radioName = radioEntry.getTitle();
                        
                        VoiceLog.info(logTag, "curSongInfo--->" + curSongInfo);
                        VoiceLog.info(logTag, "curProgramName--->" + curProgramName);
                        VoiceLog.info(logTag, "radioName--->" + radioName);
                        
                        if (curProgramName == null) {
                            return;
                        }

                        if ((programNameText == null) || (radioNameText == null)) {
                            return;
                        }
                        
                        if (!TextUtils.isEmpty(curSongInfo)) {
                            // isTitleChanged compares both lines, so a change to either text
                            // rewrites both.
                            if (firstUpdate || isTitleChanged(curSongInfo, radioName)) {
                                VoiceLog.warn(logTag,"curSongInfo--->" + curSongInfo);
                                setTitles(curSongInfo, radioName);
                            } 

                        } else {
                            
                            if (firstUpdate || isTitleChanged(curProgramName, radioName)) {
                                VoiceLog.warn(logTag,"curProgramName--->" + curProgramName);
                                setTitles(curProgramName, radioName);
                            } 
                            
                        }
                        
                        firstUpdate = false;
                    }
                }

            } else if ("com.zaltatro.fm.playdata.complete.init".equals(action)) {
                // Init and refresh both only re-sync the play/pause button.
                updateButtonState();

            } else if ("com.zaltatro.fm.playdata.complete.refresh".equals(action)) {
                updateButtonState();

            } 
        }
    }

    public void onPause() {

        // refreshPlayBar registers the icon controller again.
        if (barStateController != null) {
            barStateController.unregister();
        }
    }

    public void onDestroy() {
        VoiceLog.warn(logTag,"onDestroy--->");
        
        // Each release is guarded, so a second call does nothing further.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
        if (pollController != null && pollStarted) {
            pollController.unbindPollService();
            pollStarted = false;
        }
        // A progress message still queued would rebind the poll service and load programs on the
        // executor that is shut down here.
        uiHandler.removeCallbacksAndMessages(null);
        executor.shutdown();
    }

    // 刷新底部播放栏
    public void refreshPlayBar() {

        Log.d("strong", "\u5e95\u90e8\u7684\u72b6\u6001\u680f\u5237\u65b0");
        updateButtonState();

        if (barStateController != null) {
            barStateController.register();
        }

        updateBarInfo();
        if (AppUtils.isStreamingMode()) {
            if (PlaybackServiceManager.isRecordPlayMode()) {
                // Resetting the counter makes the next updateRecordProgress send record info at
                // once, instead of after up to ten calls.
                recordPollCount = 0;
                updateRecordProgress();
            }

        }
    }

    /**
     * 更新标题和进度条信息
     */
    private void updateBarInfo() {

        if (AppUtils.isStreamingMode()) {
            if (!PlaybackServiceManager.isRecordPlayMode()) {
                RadioEntry radioEntry = playManager.getCurrentEntry();
                if (radioEntry != null) {
                    String radioName = radioEntry.getTitle();
                    // Falls back to a fixed station name when the entry has no title.
                    if (TextUtils.isEmpty(radioName)) {
                        radioName = "\u73af\u7403\u60c5\u62a5\u7ad9";
                    }
                    radioNameText.setText(radioName);

                    // Both lines start as the radio title; PlayBarReceiver later replaces them
                    // with song or program text.
                    programNameText.setText(radioEntry.getTitle());
                }
                
                // PollService is started on every live bar refresh.
                activity.startService(new Intent(activity, PollService.class));
            } else {
                // Record playback shows a fixed prefix plus the record's description on top and
                // its name below.
                ChannelRecordFile record = PlaybackServiceManager.getCurrentRecord();
                if (record != null) {
                    String title = record.getDescription();
                    radioNameText.setText("\u56de\u542c:" + title);
                    programNameText.setText(record.getName());
                }
            }
        } else {
            Song curSong = songManager.getCurrentSong(MainActivity.instance);

            if (curSong != null) {
                radioNameText.setText(curSong.getName());
                programNameText.setText(curSong.getShowName());
            }
        }

        // The spectrum animates when either player reports playing, whatever the mode.
        if (spectrumDrawable != null) {
            if (InternalPlaybackServiceUtil.isPlaying() || PlaybackServiceManager.isPlaying()) {
                spectrumDrawable.start();
            } else {
                spectrumDrawable.stop();
            }
        }

        // Get Live Broadcast Progress
        uiHandler.sendEmptyMessage(UIMsg.UPDATE_PROGRESS);
    }

    /**
     * 加载当前电台的节目单，优先使用缓存
     */
    private void loadPrograms() {
        
        // Uses the cache when it holds a schedule for the current entry. On a miss, or when the
        // parse yields nothing, it schedules the background fetch. A cache hit still posts
        // UPDATE_PROGRAM_LIST, which parses the same JSON again.
        if (playManager.getCurrentEntry() != null) {
            // 先从缓存中获取
            String content = programCache.getEntry(playManager.getCurrentEntry().getId());
            if (content != null) {
                try {
                    if (content.length() > 0) {
                        programList = parsePrograms(content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        if (programList == null || programList.size() <= 0) {
            executor.execute(loadProgramsTask);
        }else{
            uiHandler.sendEmptyMessage(UIMsg.UPDATE_PROGRAM_LIST );
        }

    }
    
    // 根据录播的播放位置更新当前节目标题
    private void showRecordEntry(ChannelRecordFile entry, long curRelateMillis) {

        // 停止轮循服务
        if(pollController!=null){
            // Live polling stops while a record plays. Clearing pollStarted makes
            // updateProgramProgress rebind when live progress resumes.
            pollController.unbindPollService();
            pollStarted = false;
        }

        List<RecordIntelliEntity> recordInInfo = PlaybackServiceManager.getIntelliEntries();
        RecordIntelliEntity info = null;
        // The relative position is made absolute, then matched to the first entry whose half-open
        // range [startTime, endTime) contains it. For example, a start of 1,000,000 plus 60,000
        // gives 1,060,000, which matches an entry spanning 1,050,000–1,100,000 but not one ending
        // at 1,060,000.
        if (entry != null && recordInInfo != null && recordInInfo.size() > 0) {
            long beginTime = entry.getStartMillis();
            curRelateMillis = beginTime + curRelateMillis;
            for (int i = 0, n = recordInInfo.size(); i < n; i++) {
                RecordIntelliEntity tempInfo = recordInInfo.get(i);
                if (tempInfo == null) {
                    continue;
                }
                if (curRelateMillis >= tempInfo.startTime && curRelateMillis < tempInfo.endTime) {
                    info = tempInfo;
                    break;
                }
            }
        }

        // With no match, the titles stay as they were. A match shows artist and title on the top
        // line and keeps the lower line.
        if (info != null) {
            setTitles(info.artist + "-" + info.title, null);
        }
    }
    
    /**
     * 更新录播进度条
     */
    private void updateRecordProgress() {

        ChannelRecordFile entry = PlaybackServiceManager.getCurrentRecord();
        int currentOrder;
        // The record's order is added as seconds: a position of 30,000 ms with order 120 gives
        // 150. The bar is drawn only while that value does not exceed the duration.
        if (entry != null) {
            long curPosition = PlaybackServiceManager.getPosition();
            currentOrder = entry.getOrder();
            elapsedSeconds = (int) (curPosition / 1000 + currentOrder);
            programDuration = entry.getDuration();
            if (elapsedSeconds <= programDuration) {
                uiHandler.sendEmptyMessage(UIMsg.UPDATE_SECONDS_PROGRESS);
            }
            // 每10次更新一次录播节目信息
            if (recordPollCount++ == 0) {
                Message message = new Message();
                message.what = UIMsg.UPDATE_RECORD_INFO;
                currentOrder = entry.getOrder();
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("recordFile", entry);
                // The same offset in milliseconds, 30,000 + 120 × 1000 = 150,000, becomes
                // curRelateMillis for showRecordEntry.
                data.put("curRelateMillis", curPosition + currentOrder * 1000);
                message.obj = data;
                uiHandler.sendMessage(message);
            } else if (recordPollCount >= 10) {
                recordPollCount = 0;
            }
        }
    }

    /**
     * 更新实时播放进度条
     */
    private void updateProgramProgress() {

        // Live progress depends on polling, so it is rebound here if showRecordEntry or onDestroy
        // unbound it.
        if (!pollStarted) {
            startPollService();
            pollStarted = true;
        }
        
        // The cache key comes from getCurrentChannelId(). Progress is computed only while it equals
        // currentChannelKey, which findCurrentProgram sets from the entry id.
        long key = PlaybackServiceManager.getCurrentChannelId();
        // A cached schedule replaces programList on every call. The parse returns null, clearing
        // the list, when the JSON's channel_key differs from the current entry id.
        String content = programCache.getEntry(key);
        if (content != null) {
            try {
                if (content.length() > 0) {
                    programList = parsePrograms(content);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (programList != null) {
            // 当前时间在节目时间范围内则计算进度
            long curMillis = System.currentTimeMillis();
            // Timing is reused only within (start, start + duration]; for example, start 10:00,
            // 3600 s, now 10:15 gives 900 elapsed. Outside that window, findCurrentProgram
            // recomputes the timing, and nothing is drawn until the next UPDATE_PROGRESS.
            if ((key == currentChannelKey) && (programStartTime < curMillis && curMillis <= programStartTime + programDuration * 1000)) {
                elapsedSeconds = (int) ((curMillis - programStartTime) / 1000);
                if (elapsedSeconds <= programDuration) {
                    uiHandler.sendEmptyMessage(UIMsg.UPDATE_SECONDS_PROGRESS);
                }
            } else {
                if (programList != null) {
                    findCurrentProgram(programList);
                }
            }
        } else {
            // With no schedule yet, one is loaded from the cache or the network, and progress
            // appears on a later update.
            loadPrograms();
        }

    }

    /**
     * 查找当前时间所在的节目，记录其开始时间和时长
     */
    private void findCurrentProgram(List<PlayInfo> playInfoList) {

        // PlayInfo duration holds a start in millis and index holds a length in seconds, as
        // parsePrograms stores them. The scan stops at the first program starting at or after now
        // and uses the one before it; with starts at 8:00, 9:00 and 10:00, a time of 9:20 selects
        // 9:00. If every start has passed, or the first is still ahead, timing becomes (0, 0).
        Long currentTime = System.currentTimeMillis();
        PlayInfo playInfo;
        long duration = 0;
        boolean find = false;
        int orderIndex = 0;
        RadioEntry entry = playManager.getCurrentEntry();
        if (entry != null) {
            currentChannelKey = entry.getId();
        }
        if (playInfoList != null && playInfoList.size() > 0) {
            for (int i = 0; i < playInfoList.size(); i++) {
                playInfo = playInfoList.get(i);
                long startTime = playInfo.getDuration();
                int index = playInfo.getIndex();
                if (currentTime <= startTime) {
                    find = true;
                    break;
                }
                duration = startTime;
                orderIndex = index;
            }
            if (find) {
                setProgramTiming(duration, orderIndex);
                return;
            }
        }
        setProgramTiming(0, 0);

    }

    /**
     * Start is wall-clock millis and length is seconds; (0, 0) makes the live window empty, since
     * now > 0 and now <= 0 cannot both hold.
     */
    public void setProgramTiming(long programStartTime, int durationSecond) {
        this.programStartTime = programStartTime;
        this.programDuration = durationSecond;
    }

    /**
     * 取得指定电台的节目单信息
     * 
     * @param json
     * @throws JSONException
     */
    private List<PlayInfo> parsePrograms(String json) throws JSONException {

        // The JSON is accepted only when channel_key equals the current entry id, the top
        // state_code is 1, program_list is non-empty, and its element at index 3 has state_code 1;
        // otherwise the method returns null. A missing key, or a program_list with fewer than four
        // elements, throws JSONException to the caller.
        JSONObject sonObj = new JSONObject(json);
        int channelKey = sonObj.getInt("channel_key");
        int stateCode = sonObj.getInt("state_code");
        JSONArray listArray = sonObj.getJSONArray("program_list");

        RadioEntry entry = playManager.getCurrentEntry();

        if (entry != null && channelKey == entry.getId() && stateCode == 1 && listArray.length() > 0) {
            JSONObject todayListObj = listArray.getJSONObject(3);
            if (todayListObj.getInt("state_code") == 1) {
                JSONArray programArray = todayListObj.getJSONArray("programs");
                PlayInfo playInfo;
                List<PlayInfo> infoList = new ArrayList<PlayInfo>();
                for (int i = 0; i < programArray.length(); i++) {
                    playInfo = new PlayInfo();
                    JSONObject proObj = programArray.getJSONObject(i);
                    String startTime = proObj.getString("start_time");
                    Long timeMillis = parseStartTime(startTime);
                    // The formatted start becomes the entry's name, while start millis go into
                    // duration and the length in seconds into index.
                    String startTimeTemp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E").format(new Date(timeMillis));
                    int durationSecond = proObj.getInt("duration");
                    playInfo.setDuration(timeMillis);
                    playInfo.setIndex(durationSecond);
                    playInfo.setName(startTimeTemp);
                    infoList.add(playInfo);
                }
                // Caching only after a full parse lets the handler rebuild programList from JSON
                // that the background task fetched.
                programCache.putEntry(entry.getId(), json);
                return infoList;
            }
        }

        return null;
    }

    /**
     * 把HH:mm格式的时间转为今天对应时刻的毫秒数
     * 
     * @param time
     * @return
     */
    public long parseStartTime(String time) {

        // Begins from the current instant and overwrites hours and minutes, zeroing seconds but
        // keeping the current milliseconds. For example, "08:30" yields today at 08:30:00 in the
        // default time zone. Input with no colon or with non-numeric parts throws inside the try,
        // is logged, and yields 0.
        long timeDate = 0;
        try {

            Date date = new Date();
            // HH:mm
            String[] timeArray = time.split(":");
            if (timeArray != null && timeArray.length > 0) {
                date.setHours(Integer.parseInt(timeArray[0]));
                date.setMinutes(Integer.parseInt(timeArray[1]));
                date.setSeconds(0);
                String startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E").format(new Date(date.getTime()));
                timeDate = date.getTime();
                return timeDate;
            }
            timeDate = date.getTime();
            return timeDate;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeDate;
    }

    /**
     * True when radioNameText differs from the first argument or programNameText from the second.
     */
    protected boolean isTitleChanged(String curProgramName, String radioName) {

        // The argument order matches setTitles(title, subTitle), which writes its title into
        // radioNameText.
        return !radioNameText.getText().toString().equals(curProgramName) || !programNameText.getText().toString().equals(radioName);

    }

    protected void setTitles(String title, String subTitle) {

        // A null or empty subtitle keeps the lower line, so showRecordEntry's null leaves that
        // line unchanged.
        if (subTitle != null && subTitle.length() > 0) {
            programNameText.setText(subTitle);
        }
        radioNameText.setText(title);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String url) {

        // Results for any URL other than currentImageUrl are ignored. A null bitmap, or one with
        // at most one row byte, falls back to the default image with rounded corners.
        if (bitmap != null && url.equals(currentImageUrl) && bitmap.getRowBytes() > 1) {
            imageLoaded = true;
            barImage.setImageBitmap(bitmap);
        } else {
            if (url.equals(currentImageUrl)) {
                Bitmap roundBitmap = ImageUtil.toRoundCorner(BitmapFactory.decodeResource(activity.getResources(),
                        R.drawable.default_radio_small), activity.getResources().getDimensionPixelSize(
                                R.dimen.channel_img_round));
                barImage.setImageBitmap(roundBitmap);
            }
        }
    }
    /**
     * Message codes for uiHandler; they only need to be distinct from each other.
     */
    private class UIMsg {

        public static final int UPDATE_PROGRAM_LIST = 101;
        public static final int UPDATE_PROGRAM_PROGRESS = 102;
        public static final int UPDATE_SECONDS_PROGRESS = 103;
        public static final int UPDATE_PROGRESS = 104;
        public static final int NO_PROGRESS = 105;
        public static final int UPDATE_RECORD_INFO = 106;
    }

    @Override
    public void onStart() {
        // Refreshes titles, the spectrum animation and progress.
        updateBarInfo();
    }

    @Override
    public void onStop() {
        // Posts one UPDATE_PROGRESS, so progress is recomputed once.
        uiHandler.sendEmptyMessage(UIMsg.UPDATE_PROGRESS);
    }

}
