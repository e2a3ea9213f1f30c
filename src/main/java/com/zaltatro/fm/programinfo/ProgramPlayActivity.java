/*
 * Drives the now-playing screen for one program episode taken from PlaybackManager's playlist. The
 * screen has a pager of the program's songs that only moves by code, a seek bar showing played and
 * buffered progress, a play/pause control that becomes a spinner while buffering, previous/next
 * buttons, a sleep timer, favorite, share and download controls. onCreate binds the views, loads
 * periodicalInfo and the song list, and registers a receiver for playlist broadcasts; it finishes
 * when either the info or the list is missing. Player and download events arrive as messages on
 * the inherited handler, and progressUpdate redraws the seek bar and time labels from the playback
 * service. Play-count reports, favorite changes and clearing the seek flag go through worker
 * messages, and blurred backgrounds come from a cache or from a task on a single-thread executor.
 * Listeners are registered in onResume and torn down, with the receiver and handler, in onDestroy.
 */
package com.zaltatro.fm.programinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.downloader.CachedSongEntry;
import com.zaltatro.fm.R;
import com.zaltatro.fm.api.ProgramCollectManager;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.common.FmBaseCommonTitleFragmentActivity;
import com.zaltatro.fm.db.dao.DownloadTaskDao;
import com.zaltatro.fm.db.dao.RadioLocationDao;
import com.zaltatro.fm.db.dao.ShowInfoDao;
import com.zaltatro.fm.db.dao.SongDao;
import com.zaltatro.fm.dialog.MenuDialog;
import com.zaltatro.fm.dialog.ShareManager;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.PeriodicalInfo;
import com.zaltatro.fm.internalplayer.player.ShowInfo;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.play.PlayFragmentNewActivity;
import com.zaltatro.fm.play.playback.PlaybackManager;
import com.zaltatro.fm.play.playback.RadioPlaybackManager;
import com.zaltatro.fm.play.scroll.PlayingIconController;
import com.zaltatro.fm.play.view.PlayViewPager;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.Keys;
import com.zaltatro.fm.setting.SettingTaskExecutor;
import com.zaltatro.fm.songdownload.DownloadStateListener;
import com.zaltatro.fm.songdownload.SongDownloadUtils;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.BlurDrawableCache;
import com.zaltatro.fm.util.Callback;
import com.zaltatro.fm.util.DateFormatUtils;
import com.zaltatro.fm.util.DialogHelper;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.SleepTimer;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.util.UmengEventReporter;
import com.zaltatro.fm.views.DialogManager;
import com.zaltatro.fm.views.DownloadQualityDialog;
import com.zaltatro.fm.views.TimerSetListener;
import com.zaltatro.fm.views.TimingDialog;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.NetworkUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProgramPlayActivity extends FmBaseCommonTitleFragmentActivity implements OnClickListener, OnSeekBarChangeListener, TimerSetListener,
        ImageLoadingListener {
    /**
     * The simple class name is also the key under which the play-state and download listeners are
     * added in onResume and removed in onDestroy, so both sides must use this same value.
     */
    private final String TAG = ProgramPlayActivity.class.getSimpleName();
    /**
     * What-code for a ready background, posted by loadBlurBackground on a cache hit or by
     * ProgramCacheTask after blurring; msg.obj carries the Drawable, or null to fall back to the
     * default background.
     */
    private final int blurReady = 0x12;

    /**
     * Player-event codes handled in onHandleMessage; their values sit far from the small literal
     * codes (2 to 24) and from blurReady that share the same switch, so no two cases collide.
     */
    private final static int playStarted = 0x20001;
    private final static int playBuffering = 0x20002;
    private final static int playPaused = 0x20003;
    private final static int playStopped = 0x20004;
    private final static int playCompleted = 0x20005;
    private final static int playError = 0x20006;
    private final static int progressUpdate = 0x20007;
    private final static int clearBackground = 0x20009;
    private final static int idleWhat = 0x20010;

    protected ImageView backImage;
    protected TextView titleText;
    protected TextView listsText;
    protected TextView timingText;
    protected TextView collectText;
    protected ImageView moreImg;
    protected TextView playingTimeText;
    protected TextView allTimeText;
    protected ImageView frontBtn;
    protected ImageView pauseBtn;
    protected ImageView nextBtn;
    protected SeekBar seekBar;
    protected ImageView loadingBtn;
    protected PlayViewPager viewPager;
    private TextView downloadTxt;
    private ImageView bgView;

    /**
     * Time of the last click that onClick accepted, used for its one-second debounce;
     * updateDownloadButton sets it to 0 so that its own performClick is not swallowed.
     */
    private long lastClickTime;
    /**
     * Debounce time for pagerItemClickListener; initData seeds it with the creation time, so a
     * pager tap in the first second after opening is ignored.
     */
    private long lastNavigateTime = 0L;
    private View alphaView;
    /**
     * Alpha on the 0 to 255 scale that initData applies to the overlay view's background.
     */
    private int alphaValue = 150;
    private String playName;
    private TimingDialog timingDialog;
    /**
     * 1 when the program is in favorites, 0 otherwise; read from ShowInfoDao by updateCollectIcon,
     * flipped in onClick and sent as arg1 of worker message 2.
     */
    private int collectState;
    /**
     * Record play key of the program whose title, favorite icon and background are shown; after
     * every track change it is compared with periodicalInfo.getRecordPlayKey(), and
     * refreshProgramInfo runs only when they differ.
     */
    private int programKey;
    /**
     * The one local countdown that writes into timingText; every path cancels and nulls the old
     * instance before starting a new one.
     */
    private SleepTimer countDownTimer;
    private boolean fromProgramInfo;
    private DisplayImageOptions displayOptions;
    private Drawable blurDrawable;
    private ProgramCacheTask blurTask;
    /**
     * A single thread, so blur tasks run one at a time in submission order; it is shut down in
     * onDestroy, after which onLoadingComplete no longer submits work.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private PlayerMessageHandler playStateListener;
    private ProgramActionReceiver actionReceiver;
    private Animation slideInAnimation;
    /**
     * The episode being shown. It is restored from the saved bundle, replaced by PlaybackManager's
     * copy in loadProgramList, and reassigned after every previous, next or broadcast-driven
     * change.
     */
    private PeriodicalInfo periodicalInfo;
    /**
     * Record key that updateDownloadButton last examined, compared with lastValidRecordKey and
     * skippingRecordKey.
     */
    private int currentRecordKey;
    protected ArrayList<Song> songList = null;
    /**
     * Set when the activity is rebuilt from saved state; the first progressUpdate that finds the
     * player playing shows the playing state and clears it.
     */
    private boolean restoredFromBundle = false;
    private MenuDialog shareDialog;
    /**
     * Direction of the last manual skip (true for next). updateDownloadButton uses it to keep
     * skipping the same way when a downloaded file is missing.
     */
    private boolean isNextClick = false;

    /**
     * -1 means none. lastValidRecordKey holds the last record whose downloaded file was found.
     * skippingRecordKey holds the record being skipped while a nested performClick runs, so that a
     * re-entry on the same record returns.
     */
    private int lastValidRecordKey = -1;
    private int skippingRecordKey = -1;

    /**
     * Id of the song last seen playing. While the player is buffering a song with a different id,
     * progressUpdate shows position 0 and takes the buffered amount from the download table.
     */
    private String lastPlayerSongId = "";
    private AnimationDrawable loadingAnimation = null;

    /**
     * Byte counts reported by the playback service; their ratio, scaled by seekMax, becomes the
     * seek bar's secondary progress.
     */
    private long totalSize = 0;
    private long bufferSize = 0;
    /**
     * Both are in milliseconds, since the labels show them divided by 1000 as seconds; they stay 0
     * until the first progressUpdate for the current record.
     */
    private int currentPosition = 0;
    private int duration = 0;
    private int secondaryProgress = 0;
    private int progress = 0;
    /**
     * A position in milliseconds picked on the seek bar while paused, or -1 for none.
     * progressUpdate shows it instead of the service position until playback resumes, and the
     * resume path seeks to it.
     */
    private int pendingSeekPosition = -1;
    /**
     * The seek bar's maximum, captured in loadProgramList; progress and secondaryProgress are
     * scaled to it.
     */
    private int seekMax;
    /**
     * Download status of the low and high quality files for the current record, -1 when SongDao
     * has no row for that URL. updateDownloadButton refills them from the database; the download
     * callbacks set 3 while in progress and 5 on completion, and 5 is what the code treats as
     * downloaded.
     */
    private int lowFileStatus = -1;
    private int highFileStatus = -1;

    protected SongPagerAdapter pagerAdapter;
    protected FragmentManager fragmentManager;
    protected FragmentTransaction fragmentTransaction;
    /**
     * Starts at the value showPausedState sets; showBufferingState checks for STATE_BUFFERING.
     */
    private int playState = PlayingIconController.STATE_PAUSE;

    /**
     * The order of steps matters: bindViews must fill the view fields before initData touches
     * them, and initData builds the adapter and periodicalInfo that bindListeners and
     * checkAutoPlay rely on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.program_play_layout);
        bindViews();
        initData(savedInstanceState);
        bindListeners();
        checkAutoPlay();

        if (periodicalInfo != null) {
            // Worker message 6 reports a play count for the current record key in
            // handleWorkerMessage.
            sendWorkerEmptyMessage(6);
        }
    }

    /**
     * Uses the "autoplay" extra. When it is true and the service is paused, this posts message 24
     * after 500 ms, and onHandleMessage answers it by clicking the pause button. Resuming
     * therefore takes the same path as a user tap, including the mobile-data warning.
     */
    private void checkAutoPlay() {
        if (getIntent() == null) {
            return;
        }

        // 是否要自动播放
        boolean autoPlay = getIntent().hasExtra("autoplay") && getIntent().getBooleanExtra("autoplay", false);
        // 如果处于暂停，则播放
        if (autoPlay && InternalPlaybackServiceUtil.isPauseing() && pauseBtn != null) {
            // The 500 ms delay lets onCreate and onResume finish, so the play-state listener is
            // registered before playback restarts.
            handler.sendEmptyMessageDelayed(24, 500);
        }
    }

    /**
     * Only looks up views; every field here is used by initData and bindListeners, which run after
     * it.
     */
    private void bindViews() {
        backImage = (ImageView) findViewById(R.id.back_image);
        titleText = (TextView) findViewById(R.id.common_title_txt);
        alphaView = findViewById(R.id.alpha_view);
        bgView = (ImageView) findViewById(R.id.bg_view);
        listsText = (TextView) findViewById(R.id.lists_txt);
        timingText = (TextView) findViewById(R.id.timing_txt);
        collectText = (TextView) findViewById(R.id.collect_txt);
        moreImg = (ImageView) findViewById(R.id.more_img);
        downloadTxt = (TextView) findViewById(R.id.download_txt);
        playingTimeText = (TextView) findViewById(R.id.playing_time);
        allTimeText = (TextView) findViewById(R.id.all_time);
        frontBtn = (ImageView) findViewById(R.id.front_btn);
        pauseBtn = (ImageView) findViewById(R.id.pause_btn);
        nextBtn = (ImageView) findViewById(R.id.next_btn);
        seekBar = (SeekBar) findViewById(R.id.play_seekbar);
        loadingBtn = (ImageView) findViewById(R.id.loading_btn);
        viewPager = (PlayViewPager) findViewById(R.id.view_pager);
    }

    /**
     * Sets up display options, restores saved state, styles the controls and loads the program
     * list. It then reconciles the sleep timer with the record being shown and registers the
     * broadcast receiver, but only when an episode is available.
     */
    protected void initData(Bundle savedInstanceState) {
        // Static flags on the application class stay set only while this screen exists; onDestroy
        // sets both back to false.
        KugouFMApplication.logEnabled = false;
        KugouFMApplication.debugEnabled = true;

        // Seeding this now makes pagerItemClickListener ignore taps during the first second.
        lastNavigateTime = System.currentTimeMillis();
        // Failures and empty URIs fall back to the default radio background. Power-of-two
        // downsampling and RGB_565 (2 bytes per pixel instead of 4) keep the source bitmap small
        // before it is blurred, and disk caching avoids downloading it again.
        displayOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.radio_background)
                .showImageForEmptyUri(R.drawable.radio_background).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).build();
        if (savedInstanceState != null) {
            restoredFromBundle = true;
            // The same key is written in onSaveInstanceState; loadProgramList below replaces this
            // copy whenever PlaybackManager still holds one.
            periodicalInfo = (PeriodicalInfo) savedInstanceState.getSerializable("periodicalInfo");
        }
        fromProgramInfo = this.getIntent().getBooleanExtra("isFromProgramInfo", false);
        alphaView.getBackground().setAlpha(alphaValue);
        bgView.clearAnimation();
        // 155 of 255 alpha dims the white labels to roughly 60% opacity.
        listsText.setTextColor(Color.argb(155, 255, 255, 255));
        timingText.setTextColor(Color.argb(155, 255, 255, 255));
        collectText.setTextColor(Color.argb(155, 255, 255, 255));
        downloadTxt.setTextColor(Color.argb(155, 255, 255, 255));

        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_in);

        loadProgramList();

        // This preference holds the record key of a "stop when this program ends" timer, or 0 for
        // none; the timing dialog stores the record key through setFinishId.
        int timeRecordKey = AppPreferences.getInstance().getIsSetPlayFinish();
        // loadProgramList may already have called finish; this path also skips registering the
        // receiver, so onDestroy's null check then skips unregistering it.
        if (periodicalInfo == null) {
            finish();
        } else {
            // A stop-at-end timer set for a different record is cleared: the stored seconds, time
            // and record key are reset, and the center fragment cancels its timer and stops
            // listening.
            if (timeRecordKey > 0 && timeRecordKey != periodicalInfo.getRecordKey()) {
                AppPreferences.getInstance().setChannelPlayColockSec(0);
                AppPreferences.getInstance().setSetTimingTime(0L);
                AppPreferences.getInstance().setIsSetPlayFinish(0);

                if (MainActivity.myCenterFragment != null) {
                    MainActivity.myCenterFragment.cancelSleepTimer();
                    MainActivity.myCenterFragment.stopPlayStateListener();
                    MainActivity.myCenterFragment.updateTimingView();
                }
            } else {
                // Otherwise any sleep timer already running in the center fragment is mirrored
                // here, so timingText counts down the same remaining time.
                if (MainActivity.myCenterFragment != null && MainActivity.myCenterFragment.getSleepTimer() != null) {
                    final int time = MainActivity.myCenterFragment.getSleepTimer().getRemainingSeconds();
                    if (time > 0) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }

                        // The remaining seconds become milliseconds with a one-second tick, e.g.
                        // 90 seconds left gives 90000 ms and 90 ticks.
                        countDownTimer = new SleepTimer(this, time * 1000, 1000, timingText);
                        countDownTimer.start();
                    }
                }

            }

            if (MainActivity.myCenterFragment != null) {
                MainActivity.myCenterFragment.updateTimingView();
            }

            // Playlist navigation and timer-cancel broadcasts drive the pager and labels from
            // outside. The receiver keeps a reference to this activity until onDestroy releases
            // and unregisters it.
            IntentFilter filter = new IntentFilter();
            filter.addAction("NEXT_PRGORAM_ACTION");
            filter.addAction("PRE_PROGRAM_ACTION");
            filter.addAction("PLAYLIST_SEL_PROGRAM_ACTION");
            filter.addAction("PLAYLIST_SEL_UPDATE_ACTION");
            filter.addAction("FIRST_PRGORAM_ACTION");
            filter.addAction("com.zaltatro.fm.timer.off.cancel");
            actionReceiver = new ProgramActionReceiver(this);
            registerReceiver(actionReceiver, filter);
        }
    }

    /**
     * Every view listed here shares onClick, and onDestroy clears exactly this set again.
     */
    protected void bindListeners() {
        backImage.setOnClickListener(this);
        listsText.setOnClickListener(this);
        timingText.setOnClickListener(this);
        downloadTxt.setOnClickListener(this);
        collectText.setOnClickListener(this);
        moreImg.setOnClickListener(this);

        frontBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        pauseBtn.setOnClickListener(this);
        loadingBtn.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Takes periodicalInfo from PlaybackManager when it has one, and leaves with a toast when
     * there is no episode or no available song. It then builds the pager, selects the page for the
     * current record and fills the title, duration, background, play state, favorite icon and
     * download label.
     */
    private void loadProgramList() {

        if (PlaybackManager.getInstance().getPeriodicalInfo() != null) {
            periodicalInfo = PlaybackManager.getInstance().getPeriodicalInfo();
        }

        if (periodicalInfo == null) {
            showToast("获取数据失败，请重新进入");
            // The playback service is bound before finishing, so it is running when the user comes
            // back.
            InternalPlaybackServiceUtil.bindToService(getApplicationContext());
            finish();
            return;
        }

        songList = PlaybackManager.getInstance().getAvailableSongs(this);
        if (songList == null || songList.size() <= 0) {
            showToast("获取数据失败，请重新进入");
            finish();
            return;
        }

        // 只有在onCreate的时候调用
        pagerAdapter = new SongPagerAdapter(this, songList);
        pagerAdapter.setClickListener(pagerItemClickListener);
        viewPager.setAdapter(pagerAdapter);

        int contentItemsSize = songList.size();

        // i is declared outside the loop so that it ends at the matching index, or at
        // contentItemsSize when no song matches; in that case the pager stays on page 0 and
        // allTimeText is left unset. For example, with 5 songs and the record third, i is 2.
        int i = 0;
        for (i = 0; i < contentItemsSize; i++) {
            // Song ids must be numeric strings, because Integer.parseInt throws
            // NumberFormatException on anything else.
            if (periodicalInfo.getRecordKey() == Integer.parseInt(songList.get(i).getId())) {
                VoiceLog.debug("penny", "i=" + i);
                viewPager.setCurrentItem(i);
                break;
            }
        }

        // Swiping is off, so the page changes only through setCurrentItem calls from the buttons
        // and broadcasts, which keeps it in step with the player.
        viewPager.setScrollEnabled(false);
        playName = periodicalInfo.getRecordPlayName();
        if (i < contentItemsSize) {

            // Song durations are in milliseconds; dividing by 1000 gives the seconds that
            // formatSeconds expects.
            this.allTimeText.setText(DateFormatUtils.formatSeconds(songList.get(i).getDuration() / 1000));
        }
        titleText.setText(playName);
        programKey = periodicalInfo.getRecordPlayKey();

        loadBlurBackground(programKey);

        // Wraps the inherited handler; onResume registers it with the playback service under TAG,
        // and onDestroy detaches the handler from it.
        playStateListener = new PlayerMessageHandler(handler);

        refreshPlayState();

        seekMax = seekBar.getMax();
        updateCollectIcon();
        updateDownloadButton();
    }

    /**
     * A click within 1000 ms of the last accepted click is dropped, except on the pause and
     * loading buttons. For example, if next is accepted at t=0, a previous tap at t=600 is
     * ignored, but a pause tap at t=600 goes through and restarts the window.
     */
    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() - lastClickTime < 1000L) {
            if (v.getId() != R.id.loading_btn && v.getId() != R.id.pause_btn) {
                return;
            }
        }
        lastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
        case R.id.back_image:
            finish();
            // finish comes first, then the slide-out transition is applied to the exit.
            AppUtils.slideOutToRight(this);
            break;
        case R.id.more_img:
            com.umeng.analytics.MobclickAgent.onEvent(this, "programplay_click_share_count");
            // The share dialog opens 150 ms later through showShareDelayed.
            showShareDelayed(v);
            break;
        case R.id.lists_txt:
            com.umeng.analytics.MobclickAgent.onEvent(this, "programplay_click_list_count");
            // The list fragment replaces whatever is in the container and goes on the back stack,
            // so onKeyDown's back handling pops it before closing the screen;
            // commitAllowingStateLoss lets the commit run even after the state has been saved.
            fragmentManager = this.getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            ProgramListFragment listFragment = ProgramListFragment.newInstance(programKey);
            fragmentTransaction.replace(R.id.program_list_container, listFragment).addToBackStack((String) null);
            fragmentTransaction.commitAllowingStateLoss();
            break;
        case R.id.timing_txt:
            com.umeng.analytics.MobclickAgent.onEvent(this, "programplay_click_time_count");
            // The dialog is created once and reused. Each opening refreshes its selected seconds
            // from preferences, its remaining time parsed from the total-time label, the view it
            // counts down in, finish type 0, and the current record key as finish id.
            if (timingDialog == null) {
                timingDialog = new TimingDialog(this, R.style.menudialogStyle);
            }

            int secondes = AppPreferences.getInstance().getChannelPlayColockSec();
            timingDialog.setSelectedSeconds(secondes);
            String allTimeText = this.allTimeText.getText().toString();
            timingDialog.setRemainingMillis(AppUtils.parseDurationSeconds(allTimeText));
            timingDialog.setCountdownView(this.playingTimeText);
            timingDialog.setFinishType(0);

            if (periodicalInfo != null) {
                timingDialog.setFinishId(periodicalInfo.getRecordKey());
            }

            timingDialog.setTimerListener(this);

            // A dialog that is still showing is dismissed before show is called again.
            if (timingDialog.isShowing()) {
                timingDialog.dismiss();
            }

            timingDialog.show();
            break;
        case R.id.collect_txt:
            com.umeng.analytics.MobclickAgent.onEvent(this, "programplay_click_collect_count");
            // The icon and a success toast change right away; the stored favorite is updated
            // separately through worker message 2, whose arg1 carries the new collectState.
            if (collectState == 1) {
                collectText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.collect_txt_selector, 0, 0);
                collectState = 0;
                showToast("取消收藏成功");
            } else {
                collectText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.has_collect_selector, 0, 0);
                collectState = 1;
                showToast("收藏成功");
            }
            Message message = new Message();
            message.what = 2;
            message.arg1 = collectState;
            sendWorkerMessage(message);
            break;

        case R.id.front_btn:
            com.umeng.analytics.MobclickAgent.onEvent(this, "programplay_front_count");
            // Any manual skip drops a stop-at-end timer that was tied to the old program and
            // resets the label.
            if (AppPreferences.getInstance().getIsSetPlayFinish() > 0) {
                AppUtils.resetSleepTimer(countDownTimer);

                timingText.setText("定时");
            }
            // isPlayableIndex checks whether the target song (wrapped at the ends) is already
            // downloaded. If it is not and the phone is on mobile data, the skip only happens
            // after the user confirms the data warning, which also turns off both the warning and
            // the wifi-only preference.
            if (!isPlayableIndex(viewPager.getCurrentItem() - 1) && NetworkUtil.isMobileNetwork(this)) {

                DialogHelper.showDataFlowWarning(this, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PlaybackServiceManager.setMobileDataWarning(false);
                        AppPreferences.getInstance().setWifiFlowOnPlay(false);

                        int previousIndex = viewPager.getCurrentItem() - 1;
                        // The pager wraps around, e.g. from page 0 of 4 pages previousIndex
                        // becomes 3; without an adapter it stays at 0.
                        if (previousIndex < 0 && pagerAdapter != null) {
                            previousIndex = pagerAdapter.getCount() - 1;
                        } else if (previousIndex < 0) {
                            previousIndex = 0;
                        }

                        // The player moves first, and periodicalInfo is re-read from
                        // PlaybackManager before the UI reset and the pager move, so both show the
                        // new record.
                        PlaybackManager.getInstance().playPrevious();
                        periodicalInfo = PlaybackManager.getInstance().getPeriodicalInfo();
                        resetProgressUi();
                        ProgramPlayActivity.this.viewPager.setCurrentItem(previousIndex);
                    }
                });
            } else {
                int previousIndex = viewPager.getCurrentItem() - 1;
                if (previousIndex < 0 && pagerAdapter != null) {
                    previousIndex = pagerAdapter.getCount() - 1;
                } else if (previousIndex < 0) {
                    previousIndex = 0;
                }
                PlaybackManager.getInstance().playPrevious();
                periodicalInfo = PlaybackManager.getInstance().getPeriodicalInfo();
                resetProgressUi();
                viewPager.setCurrentItem(previousIndex);
            }
            // These steps run straight after the branch above; in the warning case the dialog is
            // only showing by then, so they see the periodicalInfo from before the tap.
            if (periodicalInfo != null) {
                sendWorkerEmptyMessage(6);
            }
            if (periodicalInfo != null && programKey != periodicalInfo.getRecordPlayKey()) {
                programKey = periodicalInfo.getRecordPlayKey();
                refreshProgramInfo();
            }
            // The direction is recorded before updateDownloadButton, which may skip again
            // backwards if this record's downloaded file is missing.
            isNextClick = false;
            updateDownloadButton();
            break;
        case R.id.pause_btn:
            com.umeng.analytics.MobclickAgent.onEvent(this, "programplay_pause_or_play_count");
            // Buffering counts as playing here, so a tap during loading pauses.
            if (InternalPlaybackServiceUtil.isBuffering() || InternalPlaybackServiceUtil.isPlaying()) {
                InternalPlaybackServiceUtil.pause();
                pauseBtn.setContentDescription(getString(R.string.accessibility_tips_play));
            } else {
                // Resuming a song that is not downloaded on mobile data waits for the data
                // warning. The return keeps the accessibility text unchanged until the user
                // confirms.
                if (!isPlayableIndex(viewPager.getCurrentItem()) && NetworkUtil.isMobileNetwork(this)) {
                    DialogHelper.showDataFlowWarning(this, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PlaybackServiceManager.setMobileDataWarning(false);
                            AppPreferences.getInstance().setWifiFlowOnPlay(false);

                            if (currentPosition != InternalPlaybackServiceUtil.getCurrentPosition()) {
                                if (InternalPlaybackServiceUtil.isPauseing()) {
                                    InternalPlaybackServiceUtil.seek(currentPosition);
                                    InternalPlaybackServiceUtil.play();
                                } else {
                                    InternalPlaybackServiceUtil.SeekAndplayMusic(InternalPlaybackServiceUtil.getPlayerSong(),
                                            currentPosition);
                                }
                            } else {
                                if (InternalPlaybackServiceUtil.isPauseing()) {
                                    InternalPlaybackServiceUtil.play();
                                } else {
                                    InternalPlaybackServiceUtil.SeekAndplayMusic(InternalPlaybackServiceUtil.getPlayerSong(),
                                            currentPosition);
                                }
                            }
                            pauseBtn.setContentDescription(getString(R.string.accessibility_tips_pause));
                        }
                    });
                    return;
                }

                // When currentPosition differs from the service position (for example after a seek
                // chosen while paused), a paused player seeks there and plays, and any other state
                // restarts the song from that position. When they match, a paused player simply
                // resumes.
                if (currentPosition != InternalPlaybackServiceUtil.getCurrentPosition()) {
                    if (InternalPlaybackServiceUtil.isPauseing()) {
                        InternalPlaybackServiceUtil.seek(currentPosition);
                        InternalPlaybackServiceUtil.play();
                    } else {
                        InternalPlaybackServiceUtil.SeekAndplayMusic(InternalPlaybackServiceUtil.getPlayerSong(), currentPosition);
                    }
                } else {
                    if (InternalPlaybackServiceUtil.isPauseing()) {
                        InternalPlaybackServiceUtil.play();
                    } else {
                        InternalPlaybackServiceUtil.SeekAndplayMusic(InternalPlaybackServiceUtil.getPlayerSong(), currentPosition);
                    }
                }
                pauseBtn.setContentDescription(getString(R.string.accessibility_tips_pause));
            }
            break;
        // The loading button only shows while buffering, and tapping it pauses.
        case R.id.loading_btn:
            InternalPlaybackServiceUtil.pause();
            pauseBtn.setContentDescription(getString(R.string.accessibility_tips_play));
            break;
        case R.id.next_btn:
            com.umeng.analytics.MobclickAgent.onEvent(this, "programplay_next_count");
            if (AppPreferences.getInstance().getIsSetPlayFinish() > 0) {
                AppUtils.resetSleepTimer(countDownTimer);

                timingText.setText("定时");
            }

            // Mirrors the previous button: checks the next song, wrapped at the end, for a
            // download, and shows the data warning on mobile data.
            if (!isPlayableIndex(viewPager.getCurrentItem() + 1) && NetworkUtil.isMobileNetwork(this)) {
                DialogHelper.showDataFlowWarning(this, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PlaybackServiceManager.setMobileDataWarning(false);
                        AppPreferences.getInstance().setWifiFlowOnPlay(false);

                        int nextIndex = viewPager.getCurrentItem() + 1;
                        // For example, on the last of 4 pages (index 3), nextIndex 4 wraps to 0.
                        if (nextIndex < pagerAdapter.getCount()) {
                        } else {
                            nextIndex = 0;
                        }

                        PlaybackManager.getInstance().playNext();
                        periodicalInfo = PlaybackManager.getInstance().getPeriodicalInfo();
                        resetProgressUi();
                        ProgramPlayActivity.this.viewPager.setCurrentItem(nextIndex);
                    }
                });
            } else {
                int nextIndex = viewPager.getCurrentItem() + 1;
                if (nextIndex < pagerAdapter.getCount()) {
                } else {
                    nextIndex = 0;
                }
                PlaybackManager.getInstance().playNext();
                periodicalInfo = PlaybackManager.getInstance().getPeriodicalInfo();

                resetProgressUi();
                viewPager.setCurrentItem(nextIndex);
            }
            if (periodicalInfo != null) {
                sendWorkerEmptyMessage(6);
            }
            if (periodicalInfo != null && programKey != periodicalInfo.getRecordPlayKey()) {
                programKey = periodicalInfo.getRecordPlayKey();
                refreshProgramInfo();
            }
            // Recorded so that updateDownloadButton keeps skipping forward when this record's file
            // is missing.
            isNextClick = true;
            updateDownloadButton();
            break;
        case R.id.download_txt:
            UmengEventReporter.getInstance().onEvent(this, "download_play_count");

            // A high status of 5 only shows a tip, and no dialog opens.
            if (highFileStatus == 5) {
                showToast(R.string.download_tip);
                return;
            }
            if (periodicalInfo != null) {

                // The two flags after the listener depend on which URLs exist and which statuses
                // are -1. With no low URL the flags are (high is -1, false), and with no high URL
                // they are (false, low is -1). With both URLs: both -1 gives (true, true), only
                // high -1 gives (true, false), and anything else gives (false, false).
                if (TextUtils.isEmpty(periodicalInfo.getFileLowUrl()) && highFileStatus == -1) {
                    downloadDialog = DialogHelper.showMenuDialog(this, FileUtils.formatFileSize(periodicalInfo.getHighFileSize()), FileUtils.formatFileSize(periodicalInfo.getLowFileSize()),
                            downloadDialogClickListener, true, false);
                } else if (TextUtils.isEmpty(periodicalInfo.getFileLowUrl()) && highFileStatus != -1) {
                    downloadDialog = DialogHelper.showMenuDialog(this, FileUtils.formatFileSize(periodicalInfo.getHighFileSize()), FileUtils.formatFileSize(periodicalInfo.getLowFileSize()),
                            downloadDialogClickListener, false, false);
                } else if (TextUtils.isEmpty(periodicalInfo.getRecordFileUrl()) && lowFileStatus == -1) {
                    downloadDialog = DialogHelper.showMenuDialog(this, FileUtils.formatFileSize(periodicalInfo.getHighFileSize()), FileUtils.formatFileSize(periodicalInfo.getLowFileSize()),
                            downloadDialogClickListener, false, true);
                } else if (TextUtils.isEmpty(periodicalInfo.getRecordFileUrl()) && lowFileStatus != -1) {
                    downloadDialog = DialogHelper.showMenuDialog(this, FileUtils.formatFileSize(periodicalInfo.getHighFileSize()), FileUtils.formatFileSize(periodicalInfo.getLowFileSize()),
                            downloadDialogClickListener, false, false);
                } else {
                    // 两个源都未下载
                    if (lowFileStatus == -1 && highFileStatus == -1) {
                        downloadDialog = DialogHelper.showMenuDialog(this, FileUtils.formatFileSize(periodicalInfo.getHighFileSize()), FileUtils.formatFileSize(periodicalInfo.getLowFileSize()),
                                downloadDialogClickListener, true, true);
                    }
                    // 高清源未下载
                    else if (lowFileStatus != -1 && highFileStatus == -1) {
                        downloadDialog = DialogHelper.showMenuDialog(this, FileUtils.formatFileSize(periodicalInfo.getHighFileSize()), FileUtils.formatFileSize(periodicalInfo.getLowFileSize()),
                                downloadDialogClickListener, true, false);
                    } else {
                        downloadDialog = DialogHelper.showMenuDialog(this, FileUtils.formatFileSize(periodicalInfo.getHighFileSize()), FileUtils.formatFileSize(periodicalInfo.getLowFileSize()),
                                downloadDialogClickListener, false, false);
                    }
                }

            }

            break;
        }
    }

    /**
     * Returns 1 when ShowInfoDao reports the program as collected and 0 otherwise, which matches
     * collectState's encoding.
     */
    private int queryCollectState(int programId) {
        boolean result = ShowInfoDao.getInstance().existsCollected(programId);
        return result ? 1 : 0;
    }

    /**
     * Wraps an out-of-range index the same way the buttons do (-1 becomes the last page, count
     * becomes 0) and uses it as an index into the service's song list to check for a downloaded
     * file.
     */
    private boolean isPlayableIndex(int index) {
        if (index < 0) {
            index = pagerAdapter.getCount() - 1;
        } else if (index >= pagerAdapter.getCount()) {
            index = 0;
        }
        return AppUtils.isSongDownloaded(InternalPlaybackServiceUtil.getSong(index));
    }

    /**
     * 更新播放状态，包括播放、缓冲、暂停
     */
    public void refreshPlayState() {
        // Playing is checked before buffering; any other state, including stopped, shows the
        // paused look. The method then asks for a progressUpdate to redraw the bar.
        if (InternalPlaybackServiceUtil.isPlaying()) {
            showPlayingState();
        } else if (InternalPlaybackServiceUtil.isBuffering()) {
            showBufferingState();
        } else {
            showPausedState();
        }

        sendEmptyMessage(progressUpdate);
    }

    /**
     * Hides the spinner and shows the pause icon, whose accessibility text offers pausing.
     */
    public void showPlayingState() {
        loadingBtn.setVisibility(View.GONE);
        pauseBtn.setImageDrawable(getResources().getDrawable(R.drawable.pause_btn_selector));
        pauseBtn.setVisibility(View.VISIBLE);
        pauseBtn.setContentDescription(getString(R.string.accessibility_tips_pause));
        setPlayState(PlayingIconController.STATE_PLAYING);
    }

    public void showPausedState() {
        loadingBtn.setVisibility(View.GONE);
        pauseBtn.setImageDrawable(getResources().getDrawable(R.drawable.play_btn_selector));
        pauseBtn.setVisibility(View.VISIBLE);
        pauseBtn.setContentDescription(getString(R.string.accessibility_tips_play));

        setPlayState(PlayingIconController.STATE_PAUSE);
    }

    /**
     * The guard stops repeated buffering messages from resetting and restarting the spinner
     * animation; the spinner's background must be an animation-list so that the cast to
     * AnimationDrawable holds.
     */
    public void showBufferingState() {
        if (playState != PlayingIconController.STATE_BUFFERING) {
            loadingBtn.setVisibility(View.VISIBLE);
            loadingBtn.setBackgroundResource(R.anim.play_new_loading_rotate);
            loadingAnimation = (AnimationDrawable) loadingBtn.getBackground();
            loadingAnimation.start();
            pauseBtn.setVisibility(View.GONE);

            setPlayState(PlayingIconController.STATE_BUFFERING);
        }
    }

    private void setPlayState(int playState) {
        this.playState = playState;
    }

    /**
     * The 150 ms delay lets the click finish drawing before the screen is captured.
     */
    private void showShareDelayed(final View view) {
        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                showShareDialog();
            }
        }, 150);
    }

    /**
     * The play layout is captured first so the share dialog can use it; a new dialog is created
     * only when none is showing.
     */
    private void showShareDialog() {
        ShareManager.captureViewHighQuality(this, findViewById(R.id.play_layout));
        if (shareDialog == null || !shareDialog.isShowing()) {
            shareDialog = ShareManager.getInstance().showPeriodicalShareDialog(this, periodicalInfo);
        }
    }

    @Override
    protected void handleWorkerMessage(Message message) {
        switch (message.what) {
        case 6:
            if (periodicalInfo != null) {
                PlayCountReporter.reportPlayCount(periodicalInfo.getRecordKey());
            }
            break;
        case 8:
            isSeeking = false;
            break;
        case 2:
            if (periodicalInfo != null) {
                ShowInfo showInfo = PlaybackManager.getInstance().toShowInfo(periodicalInfo);
                // The episode is converted to a ShowInfo first, because the favorite manager takes
                // ShowInfo objects.
                ProgramCollectManager.getInstance().setCollect(showInfo, message.arg1 == 1);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
        case 24:
            pauseBtn.performClick();
            break;
        case clearBackground:
            // Decoding the background resource can run out of memory; the error is only printed
            // and the background is left as it was.
            try {
                bgView.setBackgroundResource(R.drawable.radio_background);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            break;
        case blurReady:
            // Kept in a field so that onDestroy can drop the reference; the slide-in animation is
            // restarted for each new background.
            blurDrawable = (Drawable) msg.obj;
            if (blurDrawable != null) {
                try {
                    bgView.setVisibility(View.VISIBLE);
                    bgView.clearAnimation();
                    bgView.startAnimation(slideInAnimation);
                    bgView.setImageDrawable(blurDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                bgView.setBackgroundResource(R.drawable.radio_background);
            }
            break;
        case playStarted:
            showPlayingState();
            break;
        case playBuffering:
            showBufferingState();
            break;
        // Pausing also ends a seek window, in case worker message 8 has not arrived yet.
        case playPaused:
            isSeeking = false;
            showPausedState();
            break;
        case playStopped:
            showPausedState();
            break;
        case playCompleted:
            showPausedState();
            break;
        case playError:
            showPausedState();
            // The failure toast appears only when a network is available, so offline failures only
            // show the paused state.
            if (NetworkUtil.isNetworkAvailable(this)) {
                Toast.makeText(this, "播放失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
            break;
        // Codes 21, 23 and 22 are posted 500 ms late by songDownloadListener: 21 shows the
        // finished label, 23 the disabled in-progress label, and 22 the plain download label.
        case 21:
            downloadTxt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_finished_selector, 0, 0);
            downloadTxt.setText("已下载");
            downloadTxt.setEnabled(true);
            break;
        case 23:
            downloadTxt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_selector, 0, 0);
            downloadTxt.setEnabled(false);
            downloadTxt.setText("下载中");
            break;
        case 22:
            downloadTxt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_selector, 0, 0);
            downloadTxt.setText("下载");
            downloadTxt.setEnabled(true);
            break;
        case progressUpdate:
            // Skipped while a seek is settling, and only applied when the service's current song
            // id, parsed as an int, equals this record's key, so a track change in progress does
            // not draw the wrong song.
            if (!isSeeking) {
                if (InternalPlaybackServiceUtil.getPlayerSong() != null && periodicalInfo != null) {
                    if (Integer.parseInt(InternalPlaybackServiceUtil.getPlayerSong().getId()) == periodicalInfo.getRecordKey()) {
                        this.totalSize = InternalPlaybackServiceUtil.getTotalSize();
                        this.bufferSize = InternalPlaybackServiceUtil.getBufferSize();

                        // While paused with a seek chosen on the bar, that position is shown
                        // instead of the service's position.
                        if (InternalPlaybackServiceUtil.isPauseing() && pendingSeekPosition > 0) {
                            currentPosition = pendingSeekPosition;
                        } else {
                            currentPosition = InternalPlaybackServiceUtil.getCurrentPosition();
                        }
                        // 如果处于buffering状态且当前ID不等于上次播放的ID，则进度为0
                        if (InternalPlaybackServiceUtil.isBuffering() && !lastPlayerSongId.equals(InternalPlaybackServiceUtil.getPlayerSong().getId())) {
                            currentPosition = 0;
                            // The buffered amount for a freshly started song comes from its
                            // download record's read count, or 0 when it has none.
                            CachedSongEntry song = DownloadTaskDao.queryByKey(this, InternalPlaybackServiceUtil.getPlayerSong().getId());
                            if (song != null) {
                                this.bufferSize = song.getHaveRead();
                            } else {
                                this.bufferSize = 0;
                            }
                        }

                        // Once playback resumes, the chosen position has been used and is cleared.
                        if (pendingSeekPosition > 0 && InternalPlaybackServiceUtil.isPlaying()) {
                            pendingSeekPosition = -1;
                        }

                        // 如果是从bundle恢复的，则显示播放状态
                        if (restoredFromBundle && InternalPlaybackServiceUtil.isPlaying()) {
                            showPlayingState();
                            restoredFromBundle = false;
                        }

                        duration = InternalPlaybackServiceUtil.getDuration();
                        // 设置缓冲进度
                        if (totalSize != 0) {
                            this.secondaryProgress = (int) (bufferSize * seekMax / totalSize);
                        }

                        // 设置播放进度
                        if (duration != 0) {
                            // This is int arithmetic; for example, 90,000 ms into 1,800,000 ms
                            // with seekMax 100 gives 5.
                            progress = (currentPosition * seekMax) / duration;
                        }

                        if (InternalPlaybackServiceUtil.isPlaying() && InternalPlaybackServiceUtil.getPlayerSong() != null) {
                            lastPlayerSongId = InternalPlaybackServiceUtil.getPlayerSong().getId();
                        }

                        seekBar.setProgress(progress);
                        seekBar.setSecondaryProgress(secondaryProgress);

                        playingTimeText.setText(DateFormatUtils.formatSeconds(currentPosition / 1000));
                        allTimeText.setText(DateFormatUtils.formatSeconds(duration / 1000));

                        // With a stop-at-end timer, the label shows total minus played time.
                        // Reaching "00:00" broadcasts the close action, and otherwise the center
                        // fragment's listener is started if the service lacks it. The local
                        // countdown is cancelled because this handler now drives the label.
                        if (AppPreferences.getInstance().getIsSetPlayFinish() > 0) {
                            String subTime = AppUtils.subtractDuration(allTimeText.getText().toString(), playingTimeText.getText().toString());
                            if (subTime.equals("00:00")) {

                                timingText.setText("定時");
                                this.sendBroadcast(new Intent("com.zaltatro.fm.music.click_action_close"));
                            } else {
                                timingText.setText(subTime);
                                if (MainActivity.myCenterFragment != null) {
                                    boolean iscontains = InternalPlaybackServiceUtil.isContainsKey("MyCenterFragment");
                                    VoiceLog.debug("penny", "iscontains=" + iscontains);
                                    if (!iscontains) {
                                        MainActivity.myCenterFragment.startPlayStateListener();
                                    }
                                }
                            }
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                        }
                    }
                }
            }

            break;

        case 3:
            // Codes 3, 4, 15 and 16 only show toasts for no network, server error, favorite
            // failure and unfavorite failure.
            showToast(R.string.no_network);
            break;
        case 4:
            showToast(R.string.server_error);
            break;
        case 15:
            showToast("收藏失败");
            break;
        case 16:
            showToast("取消收藏失败");
            break;
        default:
            break;
        }
    }

    /**
     * True from seekPlayer until worker message 8 or a paused event clears it; while true,
     * progressUpdate leaves the bar and labels alone.
     */
    private boolean isSeeking = false;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (fromUser) {
            int tempDuration = duration * progress / 100;
            playingTimeText.setText(DateFormatUtils.formatSeconds(tempDuration / 1000));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // The drop point maps to milliseconds by percentage; for example, progress 30 of a
        // 1,800,000 ms song gives 540,000 ms.
        int seekPosition = (progress * duration) / 100;

        // 如果没超过缓冲进度
        if (progress < secondaryProgress) {
            this.progress = progress;
            currentPosition = seekPosition;
            if (InternalPlaybackServiceUtil.isPlaying() || InternalPlaybackServiceUtil.isBuffering()) {
                seekPlayer();
            } else if (InternalPlaybackServiceUtil.isPauseing()) {
                pendingSeekPosition = currentPosition;
                playingTimeText.setText(DateFormatUtils.formatSeconds(currentPosition / 1000));
            }

        } else {
            // 超过了缓冲进度，则退回到缓冲进度前1%
            if (secondaryProgress > 2) {
                progress = secondaryProgress - 1;
                currentPosition = (duration * progress) / 100;
                seekBar.setProgress(progress);
                if (InternalPlaybackServiceUtil.isPlaying() || InternalPlaybackServiceUtil.isBuffering()) {
                    seekPlayer();
                }
            } else {
                if (duration != 0) {
                    seekBar.setProgress((currentPosition * 100) / duration);
                }
            }
        }
    }

    /**
     * Seeks the playing or buffering player to currentPosition. isSeeking stops progressUpdate from
     * redrawing the old position. Worker message 8 clears it 500 ms later, and a playPaused message
     * clears it as well.
     */
    private void seekPlayer() {
        isSeeking = true;
        InternalPlaybackServiceUtil.seek(currentPosition);
        Message message = new Message();
        message.what = 8;
        workerHandler.sendMessageDelayed(message, 500);
    }

    /**
     * The dialog that the download button opened most recently; downloadDialogClickListener reads
     * its quality choice.
     */
    private DownloadQualityDialog downloadDialog;
    /**
     * Callbacks only update the status fields and post to handler; labels change 500 ms later
     * through that handler. Events for other records are ignored by comparing the song id, parsed
     * as an int, with the record key.
     */
    private DownloadStateListener songDownloadListener = new DownloadStateListener.Stub() {

        @Override
        public void onProgress(Song song, int state) {
            switch (state) {
            // States 1-4 and 6 count as in progress. Only the first such event for this record
            // posts 23, because the status becomes 3 right after and the guard then blocks it. The
            // song URL decides which status to set: a match with the record file URL means high,
            // anything else means low.
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:

                if (song != null) {
                    String songId = song.getId();
                    if (periodicalInfo != null) {
                        VoiceLog.debug("penny", "dongloading--->songId=" + Integer.parseInt(songId) + ",recordkey=" + periodicalInfo.getRecordKey());
                        if (Integer.parseInt(songId) == periodicalInfo.getRecordKey()) {
                            if (highFileStatus != 3 && lowFileStatus != 3) {

                                handler.sendEmptyMessageDelayed(23, 500);
                                if (song.getUrl().equals(periodicalInfo.getRecordFileUrl())) {
                                    highFileStatus = 3;
                                } else {
                                    lowFileStatus = 3;
                                }
                            }
                        }
                    }
                }
                break;
            // Completion posts 21 and marks whichever quality's URL matched with status 5.
            case 5:
                if (song != null) {
                    String songId = song.getId();
                    if (periodicalInfo != null) {
                        VoiceLog.debug("penny", "songId=" + Integer.parseInt(songId) + ",recordkey=" + periodicalInfo.getRecordKey());
                        if (Integer.parseInt(songId) == periodicalInfo.getRecordKey()) {
                            handler.sendEmptyMessageDelayed(21, 500);
                            if (song.getUrl().equals(periodicalInfo.getRecordFileUrl())) {
                                highFileStatus = 5;
                            } else {
                                lowFileStatus = 5;
                            }
                        }
                    }
                }
                break;
            default:
                break;
            }
        }

        @Override
        public void onStateChanged(Song song, int state) {
            if (song != null) {
                String songId = song.getId();
                if (periodicalInfo != null) {
                    if (Integer.parseInt(songId) == periodicalInfo.getRecordKey()) {
                        handler.sendEmptyMessageDelayed(22, 500);
                    }
                }
            }

        }

    };

    /**
     * Dismisses the dialog, then with a network reads the chosen quality (0 when there is no
     * dialog, 1 counted as high), builds a song for that quality and starts the download. Progress
     * comes back through songDownloadListener.
     */
    private OnClickListener downloadDialogClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (downloadDialog != null) {
                downloadDialog.dismiss();
            }
            if (NetworkUtil.isNetworkAvailable(ProgramPlayActivity.this)) {
                int type = 0;
                if (downloadDialog != null) {
                    type = downloadDialog.getQuality();
                }

                if (type == 1) {
                    UmengEventReporter.getInstance().onEvent(ProgramPlayActivity.this, "download_high_program_count");
                } else {
                    UmengEventReporter.getInstance().onEvent(ProgramPlayActivity.this, "download_standard_program_count");
                }
                Song playerSong = PlaybackManager.getInstance().buildSongWithQuality(periodicalInfo, type);
                SongDownloadUtils.startDownload(playerSong);
            } else {
                showToast(R.string.no_network);
            }

        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        if (intent != null && intent.getAction() != null && intent.getAction().equals("com.zaltatro.fm.alarmclock")) {

            if (!StorageUtils.isScreenOff(this) && !StorageUtils.isScreenLocked(this)) {
                ArrayList<RadioEntry> alarmList = RadioLocationDao.getInstance().queryByKey(AppPreferences.getInstance().getAlarmRadio());
                // When no radio is stored under the alarm key, the prompt falls back to a generic
                // alarm-radio name.
                String radioName = alarmList.size() > 0 ? alarmList.get(0).getTitle() : "闹钟电台";
                DialogManager.getInstance().showDialog(this, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startAlarmPlayback();
                    }
                }, "定时播放提醒", "马上收听《" + radioName + "》", "确定", new Callback() {

                    @Override
                    public void call() {
                        startAlarmPlayback();
                    }
                });

            } else {
                startAlarmPlayback();
            }

        } else if (intent != null && intent.getAction() != null && intent.getAction().equals(Keys.pushLiveInfoIntentEntry)) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setAction(Keys.pushLiveInfoIntentMain);
            mainIntent.putExtra("key", intent.getIntExtra("key", -1));
            startActivity(mainIntent);
            finish();
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals(Keys.liveAppointAction)) {
            int channelkey = intent.getIntExtra("channel_key", -1);
            playChannel(channelkey);
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals(Keys.pushIntentMain)) {
            int channelkey = intent.getIntExtra("channel_key", -1);
            playChannel(channelkey);
        }
    }

    /**
     * Looks up radio entries with the given key. When any exist, the radio player opens at the
     * first entry and this screen closes; an empty result only shows a toast.
     */
    private void playChannel(long channelkey) {
        ArrayList<RadioEntry> entrys = (ArrayList<RadioEntry>) RadioLocationDao.getInstance().query("key= ?", new String[] { ("" + channelkey) }, null);

        if (entrys != null && entrys.size() > 0) {
            long key = channelkey;
            RadioPlaybackManager.getInstance().startPlayActivity(this, entrys, 0, entrys.get(0).getCount(), key);
            finish();
        } else {
            Toast.makeText(this, "本地电台列表为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The alarm playlist is queued before the player activity starts, and the extras ask that
     * activity to play the alarm music.
     */
    private void startAlarmPlayback() {

        prepareAlarmPlaylist();

        Intent alarmPlay = new Intent(this, PlayFragmentNewActivity.class);
        alarmPlay.putExtra("play", true);
        alarmPlay.putExtra("playAlarmMusic", true);
        startActivity(alarmPlay);
        finish();
    }

    /**
     * Queues the stored alarm radio from index 0; nothing happens when the key matches no entry.
     */
    private void prepareAlarmPlaylist() {

        ArrayList<RadioEntry> alarmList = RadioLocationDao.getInstance().queryByKey(AppPreferences.getInstance().getAlarmRadio());
        if (alarmList != null && alarmList.size() > 0) {
            // 准备闹钟电台列表
            VoiceLog.debug("xhc", "闹钟电台 " + alarmList.get(0).getTitle() + " " + alarmList.size());

            RadioPlaybackManager.getInstance().playAt(alarmList, 0, 1, 0L);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        VoiceLog.debug(TAG, "onSaveInstanceState--->");
        super.onSaveInstanceState(outState);
        // Saved under the same key that initData reads back when the activity is recreated.
        outState.putSerializable("periodicalInfo", periodicalInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VoiceLog.debug(TAG, "onResume--->");
        InternalPlaybackServiceUtil.addPlayStateListener(TAG, playStateListener);
        SongDownloadUtils.registerListener(TAG, songDownloadListener);
        refreshPlayState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VoiceLog.debug(TAG, "onPause--->");
    }

    @Override
    protected void onStop() {
        super.onStop();
        VoiceLog.debug(TAG, "onStop--->");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        VoiceLog.debug(TAG, "onDestroy--->");
        KugouFMApplication.debugEnabled = false;
        KugouFMApplication.logEnabled = false;

        InternalPlaybackServiceUtil.removePlayStateListener(TAG);
        if (blurDrawable != null) {
            blurDrawable = null;
        }
        if (blurTask != null) {
            blurTask.cancel();
            blurTask = null;
        }
        executor.shutdown();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        SongDownloadUtils.unregisterListener(TAG);
        backImage.setOnClickListener(null);
        listsText.setOnClickListener(null);
        timingText.setOnClickListener(null);
        downloadTxt.setOnClickListener(null);
        collectText.setOnClickListener(null);
        moreImg.setOnClickListener(null);
        frontBtn.setOnClickListener(null);
        nextBtn.setOnClickListener(null);
        pauseBtn.setOnClickListener(null);
        loadingBtn.setOnClickListener(null);
        seekBar.setOnSeekBarChangeListener(null);

        if (actionReceiver != null) {
            actionReceiver.release();
            unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
        if (playStateListener != null) {
            playStateListener.setHandler((Handler) null);
            playStateListener = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        KugouFMApplication.debugEnabled = false;

        // 已登录时，退出时同步节目列表
        if (AppPreferences.getInstance().getIsLogin()) {
            SettingTaskExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    Log.d("strong", "同步节目列表   ");
                    ProgramCollectManager.getInstance().syncPrograms();
                }
            });
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        bgView.setBackgroundResource(R.drawable.radio_background);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            // The blur runs on the single-thread executor, and the task gets handler and
            // programKey. Only the latest task is kept for release in onDestroy.
            blurTask = new ProgramCacheTask(loadedImage, handler, programKey);
            blurTask.setPriority(3);
            if (!executor.isShutdown()) {
                executor.execute(blurTask);
            }
        } else {
            // A completed load without a bitmap is treated as a failure.
            onLoadingFailed(imageUri, view, null);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    /**
     * A linear search of the adapter's songs for the player's current song id; returns -1 when
     * there is no match or no songs. It is synchronized on the activity together with
     * reloadSongList and syncPlayerState.
     */
    private synchronized int findCurrentIndex() {
        String playSongId = InternalPlaybackServiceUtil.getPlayerSong().getId();

        if (pagerAdapter != null && pagerAdapter.getSongs() != null && pagerAdapter.getSongs().size() > 0) {
            for (int i = 0; i < pagerAdapter.getSongs().size(); i++) {
                Song song = (Song) pagerAdapter.getSongs().get(i);
                if (playSongId.equals(song.getId())) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                return false;
            } else {
                finish();
                AppUtils.slideOutToRight(this);
            }
            break;
        }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called before the pager moves to a new song; the total time comes from the service's current
     * song duration in milliseconds, or zero when there is none.
     */
    private void resetProgressUi() {

        playingTimeText.setText("0:00:00");
        Song playerSong = InternalPlaybackServiceUtil.getPlayerSong();
        if (playerSong != null) {
            allTimeText.setText(DateFormatUtils.formatSeconds(playerSong.getDuration() / 1000));
        } else {
            allTimeText.setText("0:00:00");
        }
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
    }

    /**
     * Replaces the song list and gives it to the existing adapter, so the pager shows playlist
     * edits without rebuilding.
     */
    private synchronized void reloadSongList() {
        songList = PlaybackManager.getInstance().getAvailableSongs(this);
        pagerAdapter.setSongs(songList);
    }

    /**
     * Re-reads the episode from the service and compares the song at the adapter's position with
     * the player's song; on a mismatch the pager jumps to the index that findCurrentIndex returns.
     */
    private synchronized void syncPlayerState() {
        Song playerSong = InternalPlaybackServiceUtil.getPlayerSong();
        periodicalInfo = InternalPlaybackServiceUtil.getPeriodicalInfo();
        if (playerSong != null) {
            if (songList != null) {
                int index = pagerAdapter.getPosition();
                Song song = songList.get(index);
                if (!playerSong.getId().equals(song.getId())) {
                    // 同步viewPager到正在播放的节目
                    int currentIndex = findCurrentIndex();
                    viewPager.setCurrentItem(currentIndex);
                }

                viewPager.requestLayout();
            }
        }
    }

    /**
     * Debounced to one tap per second. The tapped text view and the view stored in its tag flash a
     * highlight color for 100 ms, then a broadcast asks for this programKey's info, with "update"
     * set when the screen was opened from program info, and the screen closes.
     */
    private OnClickListener pagerItemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (System.currentTimeMillis() - lastNavigateTime < 1000) {
                return;
            }
            UmengEventReporter.getInstance().onEvent(ProgramPlayActivity.this, "play_goback_program_count");
            lastNavigateTime = System.currentTimeMillis();
            final TextView tv2 = (TextView) v.getTag();
            final TextView tv = ((TextView) v);

            tv.setTextColor(Color.parseColor("#D2B5FF"));
            tv2.setTextColor(Color.parseColor("#D2B5FF"));

            tv2.postDelayed(new Runnable() {

                @Override
                public void run() {
                    tv.setTextColor(Color.parseColor("#FFFFFF"));
                    tv2.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }, 100);

            Intent intent = new Intent("com.zaltatro.fm.get_programinfo");
            intent.putExtra("key", programKey);
            if (fromProgramInfo) {
                intent.putExtra("update", true);
            } else {
                intent.putExtra("update", false);
            }
            sendBroadcast(intent);
            finish();

            AppUtils.slideOutToRight(ProgramPlayActivity.this);
        }
    };

    @Override
    public void onTimerSet() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        int time = AppPreferences.getInstance().getChannelPlayColockSec();
        if (time == 0) {
            timingText.setText("定时");
        } else {
            countDownTimer = new SleepTimer(this, time * 1000, 1000, timingText);
            countDownTimer.start();
        }
    }

    /**
     * The cache is keyed by the program id as a string. On a hit, pending blurReady messages are
     * removed so an older background cannot replace the newer one. On a miss, the episode image is
     * loaded and onLoadingComplete starts the blur.
     */
    private void loadBlurBackground(int programId) {
        // 从缓存中取出背景
        Drawable d = BlurDrawableCache.loadBlurCache(programId + "");
        if (d != null) {
            // 如果缓存中存在，直接发送到主线程
            VoiceLog.debug(TAG, "缓存中存在高斯模糊背景，不会开启高斯模糊线程");

            handler.removeMessages(blurReady);
            Message message = new Message();
            message.what = blurReady;
            message.obj = d;
            sendMessage(message);
        } else {
            // 如果不存在，从网络上下载原图像
            VoiceLog.warn(TAG, "缓存中未取到高斯模糊背景，将开启高斯模糊线程");
            ImageLoaderHelper.displayImage(periodicalInfo.getRecordImageUrl(), this.bgView, displayOptions, this, this);
        }
    }

    /**
     * Requires a non-null periodicalInfo; the icon follows the DAO state for the record play key.
     */
    private void updateCollectIcon() {
        collectState = queryCollectState(periodicalInfo.getRecordPlayKey());
        if (collectState == 1) {
            collectText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.has_collect_selector, 0, 0);
        } else {
            collectText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.collect_txt_selector, 0, 0);
        }
    }

    /**
     * Refreshes both download statuses from SongDao for the current record. When playing from the
     * download list, a missing file either skips in the last direction or falls back to online
     * play; the label is then set from the statuses.
     */
    private void updateDownloadButton() {

        if (periodicalInfo == null) {
            periodicalInfo = PlaybackManager.getInstance().getPeriodicalInfo();
        }

        if (periodicalInfo != null) {

            boolean exists = false;
            boolean recordExists = false;
            currentRecordKey = periodicalInfo.getRecordKey();
            String lowFileUrl = periodicalInfo.getFileLowUrl();
            String highFileUrl = periodicalInfo.getRecordFileUrl();
            Song lowSong = SongDao.getSongByUrl(this, lowFileUrl);
            Song highSong = SongDao.getSongByUrl(this, highFileUrl);

            // Both statuses reset to -1 on every call, so stale values from the previous record
            // cannot leak through.
            highFileStatus = -1;
            lowFileStatus = -1;
            // 检查已下载的文件是否存在
            if (lowSong != null) {
                lowFileStatus = lowSong.getStatus();
                exists = FileUtils.exists(lowSong.getFilePath());
            }

            if (highSong != null) {
                highFileStatus = highSong.getStatus();
                recordExists = FileUtils.exists(highSong.getFilePath());
            }

            // Runs only while playing from the download list, and only acts when neither quality's
            // file exists on disk.
            if (AppPreferences.getInstance().getPlayingDownloadList()) {

                if (!exists && !recordExists) {

                    VoiceLog.warn(TAG, "文件未找到--->");
                    if (currentRecordKey == skippingRecordKey) {
                        return;
                    }
                    // For example, with lastValidRecordKey 10 and record 11 missing, the code
                    // shows a toast, sets lastClickTime to 0 to get past onClick's debounce, and
                    // clicks next or previous. That nested click calls this method again for the
                    // new record. If it lands on record 11 again, the guard above returns instead
                    // of clicking once more.
                    if (lastValidRecordKey != -1 && currentRecordKey != lastValidRecordKey) {
                        showToast("文件不存在，将为您切换到下一个节目");
                        lastClickTime = 0;

                        VoiceLog.debug(TAG, "自动切换isRightClick--->" + isNextClick);
                        // 如果是点击的下一首，则自动切换到下一首
                        skippingRecordKey = currentRecordKey;
                        if (isNextClick) {
                            nextBtn.performClick();
                        } else {
                            frontBtn.performClick();
                        }
                        skippingRecordKey = -1;

                        return;
                    } else {
                        VoiceLog.verbose(TAG, "不自动切换--->");
                        showToast("找不到已下载好的文件，将进行在线播放");
                        AppPreferences.getInstance().setPlayingDownloadList(false);
                    }
                } else {
                    VoiceLog.info(TAG, "文件找到了--->");
                    lastValidRecordKey = currentRecordKey;
                }
            }

            // Three passes run in order, and later ones overwrite earlier ones. For example, high
            // at 5 and low at 3 ends on the disabled in-progress label, while both at -1 ends on
            // the plain download label.
            if (highFileStatus == 5) {
                downloadTxt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_finished_selector, 0, 0);
                downloadTxt.setText("已下载");
                downloadTxt.setEnabled(true);
            } else if (lowFileStatus == 5) {
                downloadTxt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_finished_selector, 0, 0);
                downloadTxt.setText("已下载");
                downloadTxt.setEnabled(true);
            }

            if (highFileStatus != -1 && highFileStatus != 5) {
                downloadTxt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_selector, 0, 0);
                downloadTxt.setText("下载中");
                downloadTxt.setEnabled(false);
            } else if (lowFileStatus != -1 && lowFileStatus != 5) {
                downloadTxt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_selector, 0, 0);
                downloadTxt.setText("下载中");
                downloadTxt.setEnabled(false);
            }

            if (highFileStatus == -1 && lowFileStatus == -1) {
                downloadTxt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_selector, 0, 0);
                downloadTxt.setText("下载");
                downloadTxt.setEnabled(true);
            }

        }

    }

    /**
     * Keeps a reference to the activity until release, which onDestroy calls before unregistering.
     * Each action re-syncs the pager, sleep-timer label, program info and download label in its
     * own way.
     */
    private class ProgramActionReceiver extends BroadcastReceiver {

        private ProgramPlayActivity activity;

        public ProgramActionReceiver(ProgramPlayActivity activity) {
            this.activity = activity;
        }

        public void release() {
            activity = null;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int current;
            // The previous action takes the episode from the service and moves the pager to the
            // page found by song id, rather than stepping back by one.
            if (action.equals("PRE_PROGRAM_ACTION")) {
                activity.periodicalInfo = InternalPlaybackServiceUtil.getPeriodicalInfo();
                current = activity.findCurrentIndex();
                activity.viewPager.setCurrentItem(current);
                if (AppPreferences.getInstance().getIsSetPlayFinish() > 0) {
                    AppUtils.resetSleepTimer(countDownTimer);

                    timingText.setText("定时");
                }

                if (programKey != periodicalInfo.getRecordPlayKey()) {
                    programKey = periodicalInfo.getRecordPlayKey();
                    refreshProgramInfo();
                }

                updateDownloadButton();
            } else if (action.equals("PLAYLIST_SEL_PROGRAM_ACTION")) {
                activity.syncPlayerState();
                if (AppPreferences.getInstance().getIsSetPlayFinish() > 0) {
                    AppUtils.resetSleepTimer(countDownTimer);
                    timingText.setText("定时");
                }

                if (periodicalInfo != null && programKey != periodicalInfo.getRecordPlayKey()) {
                    programKey = periodicalInfo.getRecordPlayKey();
                    refreshProgramInfo();
                }
                updateDownloadButton();
            } else if (action.equals("PLAYLIST_SEL_UPDATE_ACTION")) {
                activity.reloadSongList();
                activity.syncPlayerState();
            } else if (action.equals("NEXT_PRGORAM_ACTION")) {
                VoiceLog.debug(TAG, "广播--->Next");
                // The next action steps the pager by one and wraps to 0 past the last page,
                // without looking up the playing song's id.
                int nextIndex = activity.viewPager.getCurrentItem() + 1;
                if (nextIndex < activity.pagerAdapter.getCount()) {
                } else {
                    nextIndex = 0;
                }
                activity.periodicalInfo = InternalPlaybackServiceUtil.getPeriodicalInfo();
                activity.resetProgressUi();

                activity.viewPager.setCurrentItem(nextIndex);
                if (AppPreferences.getInstance().getIsSetPlayFinish() > 0) {
                    AppUtils.resetSleepTimer(countDownTimer);

                    timingText.setText("定时");
                }

                if (periodicalInfo != null && programKey != periodicalInfo.getRecordPlayKey()) {
                    programKey = periodicalInfo.getRecordPlayKey();
                    refreshProgramInfo();
                }
                updateDownloadButton();
            } else if (action.equals("FIRST_PRGORAM_ACTION")) {
                VoiceLog.debug(TAG, "广播--->First");
                // The first action always returns to page 0.
                int nextIndex = 0;
                activity.periodicalInfo = InternalPlaybackServiceUtil.getPeriodicalInfo();
                activity.resetProgressUi();
                activity.viewPager.setCurrentItem(nextIndex);
                if (AppPreferences.getInstance().getIsSetPlayFinish() > 0) {
                    AppUtils.resetSleepTimer(countDownTimer);

                    timingText.setText("定时");
                }

                if (periodicalInfo != null && programKey != periodicalInfo.getRecordPlayKey()) {
                    programKey = periodicalInfo.getRecordPlayKey();
                    refreshProgramInfo();
                }
                updateDownloadButton();
            } else if (action.equals("com.zaltatro.fm.timer.off.cancel")) {
                // A timer cancelled elsewhere stops the local countdown and resets the label.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                timingText.setText("定时");
            }
        }

    }

    /**
     * Expects periodicalInfo to be non-null and programKey to be updated already, because the
     * background is loaded by programKey.
     */
    private void refreshProgramInfo() {
        playName = periodicalInfo.getRecordPlayName();
        titleText.setText(playName);
        updateCollectIcon();
        loadBlurBackground(programKey);
    }

    /*
     * 触发 点击事件
     */
    public void triggerPauseClick() {
        if (pauseBtn != null) {
            pauseBtn.performClick();
        }
    }
}
