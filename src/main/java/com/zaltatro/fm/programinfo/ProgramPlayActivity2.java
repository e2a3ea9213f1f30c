/*
 * Shows the program episode that is currently selected as a song-page fragment over a blurred
 * cover background, and drives playback, seeking, the sleep timer, favouriting, sharing and
 * downloading for it. Its starting state comes from ProgramPlayManager and
 * InternalPlaybackServiceUtil at creation. Three feeds then keep it in step: a play-state listener
 * that hands numbered messages to the UI handler, a download listener that posts download-button
 * messages, and a broadcast receiver for previous, next, first and playlist-selection actions.
 * Most UI changes pass through onHandleMessage, while saving the favourite and ending a seek go
 * through handleWorkerMessage. Listeners are attached in initData and onResume and detached in
 * onPause and onDestroy.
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
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.common.FmBaseCommonTitleFragmentActivity;
import com.zaltatro.fm.db.dao.ShowInfoDao;
import com.zaltatro.fm.db.dao.SongDao;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.PeriodicalInfo;
import com.zaltatro.fm.internalplayer.player.ShowInfo;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.play.PlayFragmentNewActivity;
import com.zaltatro.fm.play.manager.ProgramPlayManager;
import com.zaltatro.fm.play.manager.RadioPlayManager;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.setting.SettingTaskExecutor;
import com.zaltatro.fm.share.ShareDialog;
import com.zaltatro.fm.share.ShareManager;
import com.zaltatro.fm.songdownload.DownloadHelper;
import com.zaltatro.fm.songdownload.IDownloadListener;
import com.zaltatro.fm.sync.CollectSyncManager;
import com.zaltatro.fm.util.BlurDrawableCache;
import com.zaltatro.fm.utils.CommonUtils;
import com.zaltatro.fm.util.Callback;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.util.DialogHelper;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.UmengEventReporter;
import com.zaltatro.fm.util.DateFormatUtils;
import com.zaltatro.fm.utils.TimingCountDownTimer;
import com.zaltatro.fm.views.DownloadQualityDialog;
import com.zaltatro.fm.views.DialogManager;
import com.zaltatro.fm.views.TimerSetListener;
import com.zaltatro.fm.views.TimingDialog;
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

import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.preference.Keys;
import com.zaltatro.fm.db.dao.RadioLocationDao;
/**
 * 新界面播放
 * */
public class ProgramPlayActivity2 extends FmBaseCommonTitleFragmentActivity implements View.OnClickListener 
 																				, SeekBar.OnSeekBarChangeListener, TimerSetListener 
																				,ImageLoadingListener{
	
	/**
	 * Besides logging, this string is the key under which the play-state and download listeners
	 * are registered, so removal must use the same value.
	 */
	private final static String TAG = ProgramPlayActivity2.class.getSimpleName();
	protected ImageView backImg;
	protected TextView titleTxt;
	private ImageView bgView;
	private View alphaView;
	protected TextView listsTxt;
	protected TextView timingTxt;
	protected TextView collectTxt;
	protected ImageView moreImg;
	private TextView downloadTxt;
	
	protected TextView playingTimeTxt;
	protected TextView allTimeTxt;
	protected ImageView frontBtn;
	protected ImageView pauseButton;
	protected ImageView nextButton;
	protected SeekBar playSeekBar;
	protected ImageView loadingButton;
	protected FragmentManager fragmentManager;
	/**
	 * Shared by the list button and switchFragment; each use begins a fresh transaction before
	 * committing it.
	 */
	protected FragmentTransaction fragmentTransaction;

	// 播放信息
	private long lastBackTime = 0;
	/**
	 * Together with lastViewId this drives the one-second repeat-tap guard in onClick;
	 * updateDownloadButton zeroes it so its own programmatic clicks get through.
	 */
	private long lastClickTime;
	private PeriodicalInfo periodicalInfo;
	/**
	 * Record play key of the program being shown; each newly read periodicalInfo is compared with
	 * it to decide whether the title, favourite icon and background must be refreshed.
	 */
	private int programKey;
	private String programName;
	/**
	 * Written only by updateDownloadButton; the local of the same name in initData holds a
	 * preference value, not this field.
	 */
	private int recordKey;
	private int lastViewId = 0;
	/**
	 * Stays -1 until a downloaded file is found while playing the download list; afterwards it
	 * holds the record key of the last episode whose file existed.
	 */
	private int lastValidKey = -1;
	
	private ProgramSongFragment currentFragment;  // 当前展示的是哪个song的fragment
	/**
	 * Starts at the value that showPausedState writes; showBufferingState compares against the
	 * value it writes itself so it does not restart the animation.
	 */
	private int playState = 65538;
	/**
	 * Alpha on the 0-255 scale for the overlay behind the controls, so 150 is about 59 percent
	 * opaque.
	 */
	private int alphaValue = 150;
	private DisplayImageOptions displayOptions;
	/**
	 * A single thread, so blur tasks run one at a time in submission order; onDestroy shuts it
	 * down, and onLoadingComplete checks that before submitting.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	
	private TimingCountDownTimer countDownTimer;
	private ProgramPlayStateListener playStateListener;
	private ProgramPlayActivity2.PlayActionReceiver receiver;
	private int collectState;
	/**
	 * Set when the activity is rebuilt from saved state; the first progress refresh that sees the
	 * service playing switches the button to playing and clears it.
	 */
	private boolean restored;
	
	private Animation slideInAnim;
	private Drawable blurDrawable;
	private BlurTask blurTask;
	private boolean fromProgramInfo;
	/**
	 * Seek bar maximum, captured in loadProgramInfo and used to scale position into progress in
	 * the 131079 refresh.
	 */
	private int maxProgress;
	
	private boolean seeking = false; 		// 当前是否正在seek操作
	private String playingSongId = "";
	private AnimationDrawable loadingAnim = null;
	
	/**
	 * Position in milliseconds that the pause button resumes from; it is updated by the progress
	 * refresh and by dragging the seek bar.
	 */
	private int playPosition = 0;
	private int durationMs = 0;
	private int progressValue = 0;
	/**
	 * Millisecond position dragged to while paused, or -1 for none; the refresh prefers it while
	 * paused and clears it once playback is running.
	 */
	private int seekPendingPos = -1;
	
	// 节目的下载文件状态
	private int lowFileStatus = -1;
	/**
	 * -1 means SongDao has no record for the file; updateDownloadButton loads the stored status,
	 * and the download listener overwrites it with 3 while a download runs and 5 when it finishes.
	 */
	private int recordFileStatus = -1;
	
	/**
	 * Receives download events for every song, so each callback first checks that the song id
	 * matches the shown episode's record key, then records the status and posts a delayed button
	 * message to the UI handler.
	 */
	private IDownloadListener downloadListener = new IDownloadListener.Stub() {

		@Override
		public void onStateChanged(Song song, int state) {
			// States 1 to 4 and 6 are all shown as in progress, 5 as finished, and any other state
			// is ignored.
			switch (state) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 6:
				
				if (song != null) {
					String id = song.getId();

					// Song ids are parsed as integers here, so they must be numeric strings.
					if (periodicalInfo != null && Integer.parseInt(id) == periodicalInfo.getRecordKey()) {
						
						// Once either file has been marked 3, later progress events post nothing
						// more, so a burst of callbacks does not queue a message for each one.
						if (recordFileStatus != 3
								&& lowFileStatus != 3) {
							
							// 显示下载中
							handler.sendEmptyMessageDelayed(23, 500L);
							// A URL equal to the record file URL updates the record status; any
							// other URL for the same episode is counted as the low file.
							if (song.getUrl().equals(periodicalInfo.getRecordFileUrl())) {
								recordFileStatus = 3;
							} else {
								lowFileStatus = 3;
							}
						}
					}
				}
				break;
			case 5: {
				if (song != null) {
					String id = song.getId();

					if (periodicalInfo != null) {
						VoiceLog.debug("mira", "songId=" + Integer.parseInt(id) + ",recordkey="
								+ periodicalInfo.getRecordKey());
						// A finished download always posts message 21 (shown as downloaded), even
						// if the other file is still marked as in progress.
						if (Integer.parseInt(id) == periodicalInfo.getRecordKey()) {
							// 显示已下载
							handler.sendEmptyMessageDelayed(21, 500L);
							if (song.getUrl().equals(periodicalInfo.getRecordFileUrl())) {
								recordFileStatus = 5;
							} else {
								lowFileStatus = 5;
							}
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
		public void onError(Song song, int error) {

			// Errors only re-enable the download button through message 22; the stored file
			// statuses keep their last values.
			if (song != null) {
				String id = song.getId();
				if (periodicalInfo != null && Integer.parseInt(id) == periodicalInfo.getRecordKey()) {
					// 恢复下载按钮
					handler.sendEmptyMessageDelayed(22, 500L);
				}
			}
		}
	};
	private boolean autoSwitchForward;
	private TimingDialog timingDialog;
	private DownloadQualityDialog downloadDialog;
	private ShareDialog shareDialog;
	/**
	 * Runs when a quality option in the download dialog is chosen. Quality defaults to 0 if the
	 * dialog reference is gone, and 1 is counted as the high-quality analytics event; the manager
	 * then builds the song to download for that quality.
	 */
	private View.OnClickListener downloadOptionClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if (downloadDialog != null) {
				downloadDialog.dismiss();
			}
			if (NetworkUtil.isNetworkAvailable(ProgramPlayActivity2.this)) {
				int quality = 0;
				if (downloadDialog != null) {
					quality = downloadDialog.getSelectedQuality();
				}
				if (quality == 1) {
					UmengEventReporter.getInstance().onEvent(
							ProgramPlayActivity2.this,
							"download_high_program_count");
				} else {
					UmengEventReporter.getInstance().onEvent(
							ProgramPlayActivity2.this,
							"download_standard_program_count");
				}
				DownloadHelper.download(ProgramPlayManager
						.getInstance().getDownloadSong(periodicalInfo, quality));
			} else {
				showToast(R.string.no_network);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		// The order matters: views must be found before initData styles them, and autoPlayIfNeeded
		// runs last so that the handler message it posts finds listeners already bound.
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.program_play_layout2);
		findViews();
		initData(savedInstanceState);
		bindListeners();
		autoPlayIfNeeded();
		
	}

	// 解析Intent，如果需要自动播放的话，则延迟发送自动播放消息
	private void autoPlayIfNeeded() {
		// Only a paused service is resumed. Message 24 arrives 500 ms later and clicks the pause
		// button, which reuses that button's seek-and-play logic.
		boolean autoplay = getIntent().getBooleanExtra("autoplay", false);
		if (autoplay && InternalPlaybackServiceUtil.isPauseing()) {
			handler.sendEmptyMessageDelayed(24, 500L);
		}

	}

	
	private void findViews(){
		// Must run before initData, which dereferences these views without null checks.
		backImg=(ImageView) findViewById(R.id.back_image);
		titleTxt=(TextView) findViewById(R.id.common_title_txt);
		alphaView=findViewById(R.id.alpha_view);
        bgView=(ImageView) findViewById(R.id.bg_view);
        listsTxt=(TextView) findViewById(R.id.lists_txt);
        timingTxt=(TextView) findViewById(R.id.timing_txt);
        collectTxt=(TextView) findViewById(R.id.collect_txt);
        moreImg=(ImageView) findViewById(R.id.more_img);
        downloadTxt=(TextView) findViewById(R.id.download_txt);
        playingTimeTxt=(TextView) findViewById(R.id.playing_time);
        allTimeTxt=(TextView) findViewById(R.id.all_time);
        frontBtn=(ImageView) findViewById(R.id.front_btn);
        pauseButton=(ImageView) findViewById(R.id.pause_btn);
        nextButton=(ImageView) findViewById(R.id.next_btn);
        playSeekBar=(SeekBar) findViewById(R.id.play_seekbar);
        loadingButton=(ImageView) findViewById(R.id.loading_btn);
		
	}

	protected void initData(Bundle savedInstanceState){
		
		// lastBackTime is set to the creation time so that a tap on the fragment's back label
		// within one second of opening is ignored.
		KugouFMApplication.isPlayActivityAlive = false;
		KugouFMApplication.isProgramPlayActivityAlive = true;
		lastBackTime = System.currentTimeMillis();

		// Failed loads and empty URIs fall back to the default radio background; RGB_565 uses two
		// bytes per pixel instead of four, which halves bitmap memory.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.radio_background)
		.showImageForEmptyUri(R.drawable.radio_background)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
		.build();
		
		// Restores the episode saved in onSaveInstanceState, but loadProgramInfo below replaces it
		// whenever the manager still has a current program.
		if (savedInstanceState != null) {
			restored = true;
			periodicalInfo = (PeriodicalInfo) savedInstanceState
					.getSerializable("periodicalInfo");
		}
		
		fromProgramInfo = getIntent().getBooleanExtra("isFromProgramInfo", false);
		// 背景透明度
		alphaView.getBackground().setAlpha(alphaValue);
		bgView.clearAnimation();
		// Alpha 155 of 255 dims the four bottom labels to about 61 percent.
		listsTxt.setTextColor(Color.argb(155, 255, 255,255));
		timingTxt.setTextColor(Color.argb(155, 255, 255,255));
		collectTxt.setTextColor(Color.argb(155, 255, 255,255));
		downloadTxt.setTextColor(Color.argb(155, 255, 255,	255));

		// 	进入动画
		slideInAnim = AnimationUtils.loadAnimation(this, R.anim.push_in);
		// May finish the activity, but finish does not stop the rest of this method or onCreate
		// from running.
		loadProgramInfo();
		
		// A stored key above 0 that differs from this episode's record key belongs to another
		// episode, so every timer preference is zeroed and MainActivity's countdown is cancelled.
		// Otherwise any countdown still running in MainActivity is mirrored here, for example 90
		// seconds left becomes a 90,000 ms timer ticking each 1,000 ms on the timing label.
		int recordKey = AppPreferences.getInstance().getIsSetPlayFinish();

		if (periodicalInfo == null) {
			finish();
		} else { 			
			if (recordKey > 0 && recordKey != periodicalInfo.getRecordKey()) {
				AppPreferences.getInstance().setChannelPlayColockSec(0);
				AppPreferences.getInstance().setSetTimingTime(0L);
				AppPreferences.getInstance().setIsSetPlayFinish(0);
				
				if (MainActivity.instance != null) {
					MainActivity.instance.cancelTimingCountdown();
					MainActivity.instance.resetTimingState();
					MainActivity.instance.refreshTimingView();
				}				
			} else {
				if (MainActivity.instance != null && MainActivity.instance.getTimingCountDown()!= null) {
					int time = MainActivity.instance.getTimingCountDown().getRemainingSeconds();
					if (time > 0) {
						if (countDownTimer != null) {
							countDownTimer.cancel();
							countDownTimer = null;
						}

						countDownTimer = new TimingCountDownTimer(this, time * 1000, 1000L,
								timingTxt);
						countDownTimer.start();
					}
				}
			}
			if (MainActivity.instance != null) {
				MainActivity.instance.refreshTimingView();
			}
			// The receiver is registered only when an episode was found; onDestroy unregisters
			// only a non-null receiver, which matches this.
			IntentFilter filter = new IntentFilter();
			filter.addAction("NEXT_PRGORAM_ACTION");
			filter.addAction("PRE_PROGRAM_ACTION");
			filter.addAction("PLAYLIST_SEL_PROGRAM_ACTION");
			filter.addAction("PLAYLIST_SEL_UPDATE_ACTION");
			filter.addAction("FIRST_PRGORAM_ACTION");
			filter.addAction("com.zaltatro.fm.timer.off.cancel");
			
			receiver = new PlayActionReceiver(this);
			this.registerReceiver(receiver, filter);
		}
	}
	

	protected void bindListeners() {
		// Every listener set here is cleared again in onDestroy.
		backImg.setOnClickListener(this);
		listsTxt.setOnClickListener(this);
		timingTxt.setOnClickListener(this);
		downloadTxt.setOnClickListener(this);
		collectTxt.setOnClickListener(this);
		moreImg.setOnClickListener(this);
		frontBtn.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		loadingButton.setOnClickListener(this);
		playSeekBar.setOnSeekBarChangeListener(this);
		
	}

	private void loadProgramInfo() {
		
		// The manager's current program wins over the restored one. With no program at all, the
		// service is rebound and the activity finishes.
		if (ProgramPlayManager.getInstance().getCurrentProgram() != null) {
			periodicalInfo = ProgramPlayManager.getInstance().getCurrentProgram();
			VoiceLog.debug("mytest", "periodicalInfo="+periodicalInfo);
		}
		
		if (periodicalInfo == null) {
			showToast("获取数据失败，请重新进入");
			InternalPlaybackServiceUtil.bindToService(getApplicationContext());	
			
			this.finish();
		} else {
			
			// Finds the song whose id equals the record key. For example, with three songs whose
			// ids are 7, 9 and 12 and a record key of 9, the loop stops at i = 1.
			songList = ProgramPlayManager.getInstance().getSongList(this);		
			if(songList != null && songList.size() > 0){
				int len = songList.size();
				int i = 0;
				for(; i < len;i++){
					Song song = songList.get(i);
					if(song != null){
						String s = song.getId();
						if(s != null && s.equals(""+periodicalInfo.getRecordKey())){
							break;
						}
					}
				}
				// 没有找到当前节目时显示第一个
				if (i >= len) {
					// When no id matches, i ends equal to len, so the first song is shown instead.
					i = 0;
				}
				switchFragment(songList.get(i), 102);
				programName = periodicalInfo.getRecordPlayName();
				if(i < songList.size()){
					allTimeTxt.setText(DateFormatUtils.formatSeconds(songList.get(i)
							.getDuration() / 1000));
				}
				titleTxt.setText(programName);
				programKey = periodicalInfo.getRecordPlayKey();
				loadBlurBackground(programKey);
				// Created here with the UI handler but registered only in onResume, so play-state
				// messages start after the first resume.
				playStateListener = new ProgramPlayStateListener(handler);
				// 判断是否正在播放
				updatePlayButton();
				// Read after the layout is set, so this is the seek bar's configured maximum.
				maxProgress = playSeekBar.getMax();
				updateCollectState();
				updateDownloadButton();
			}else{
				showToast("获取数据失败，请重新进入");
				this.finish();
			}			
		}
		
	}

	

	@Override
	public void onClick(View v) {
		// A second tap on the same view within 1,000 ms is dropped, for example tapping next twice
		// 400 ms apart skips only once. The pause and loading buttons are exempt so that play and
		// pause toggle at once.
		if ((System.currentTimeMillis() - lastClickTime < 1000)
				&& v.getId() == lastViewId && v.getId() != R.id.loading_btn
				&& v.getId() != R.id.pause_btn) {
			return;
		} else {
			lastClickTime = System.currentTimeMillis();
			lastViewId = v.getId();
		}
		
		switch (v.getId()) {
		case R.id.back_image:
			// Finishes with the slide-out transition, the same as the Back key when no list
			// fragment is open.
			finish();
			AppUtils.slideOutToRight(this);
			break;
		case R.id.more_img:
			com.umeng.analytics.MobclickAgent.onEvent(this, "programplay_click_share_count");
			postShare(v);
			break;
		case R.id.lists_txt: {
			com.umeng.analytics.MobclickAgent.onEvent(this, "programplay_click_list_count");
			// The list is added to the back stack so onKeyDown's Back handling pops it instead of
			// closing the activity.
			fragmentManager = this.getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			ProgramListFragment listFragment = ProgramListFragment
					.newInstance(programKey);
			fragmentTransaction.replace(R.id.program_list_container, listFragment)
					.addToBackStack(null);
			fragmentTransaction.commit();
		}
			break;
		case R.id.timing_txt:
			com.umeng.analytics.MobclickAgent.onEvent(this, "programplay_click_time_count");
			// The dialog is built once and reused. Its total time is parsed back from the text of
			// allTimeTxt, so that label must hold a formatted duration.
			if (timingDialog == null) {
				timingDialog = new TimingDialog(ProgramPlayActivity2.this,
						R.style.menudialogStyle);
			}

			int cnt = AppPreferences.getInstance().getChannelPlayColockSec();

			timingDialog.setTimingTime(cnt);
			String allTime = allTimeTxt.getText().toString();
			timingDialog.setTotalTime(CommonUtils.parseTime(allTime));
			timingDialog.setPlayingTimeView(playingTimeTxt);
			timingDialog.setMode(0);
			if (periodicalInfo != null) {
				timingDialog.setRecordKey(periodicalInfo.getRecordKey());
			}
			// 监听开始按钮按下事件
			timingDialog.setTimerListener(this);

			// Dismissing first means a dialog that is already open is shown again with the values
			// just set.
			if (timingDialog.isShowing()) {
				timingDialog.dismiss();
			}

			timingDialog.show();

			break;
		case R.id.collect_txt:
			com.umeng.analytics.MobclickAgent.onEvent(this, "programplay_click_collect_count");
			// The icon and toast change at once; the change is then saved by worker message 2,
			// with arg1 carrying the new state (1 means collected).
			if (collectState == 1) {
				collectTxt.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.collect_txt_selector, 0, 0);
				collectState = 0;
				showToast("取消收藏成功");
			} else {
				collectTxt.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.has_collect_selector, 0, 0);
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
			// A timer set to stop at the end of play is reset, because the episode is about to
			// change.
			if (AppPreferences.getInstance().getIsSetPlayFinish() > 0) {
				AppUtils.resetSleepTimer(countDownTimer);
				timingTxt.setText("定时");
			}

			int pre = ProgramPlayManager.getInstance().getCurrentIndex() - 1;
			if (songList != null) {
				if (pre < songList.size()) {
				} else {
					pre = songList.size() - 1;
				}
			}
			// The fragment is switched using the index from before playPrevious moves it, and only
			// then is the manager asked to play and the episode re-read.
			playPreviousSong();

			ProgramPlayManager.getInstance().playPrevious();
			periodicalInfo = ProgramPlayManager.getInstance().getCurrentProgram();
			resetProgress();

			if (periodicalInfo != null) {
				if (programKey != periodicalInfo.getRecordPlayKey()) {
					programKey = periodicalInfo.getRecordPlayKey();
					refreshProgramView();
				}
			}
			
			// The automatic skip over missing files in updateDownloadButton then keeps going
			// backward.
			autoSwitchForward = false;
			updateDownloadButton();
			break;
		case R.id.pause_btn:
			com.umeng.analytics.MobclickAgent.onEvent(this, "programplay_pause_or_play_count");
			// Buffering counts as playing here, so a tap while loading pauses.
			if (InternalPlaybackServiceUtil.isBuffering()
					|| InternalPlaybackServiceUtil.isPlaying()) {
				InternalPlaybackServiceUtil.pause();
				pauseButton.setContentDescription(getString(R.string.accessibility_tips_play));
			} else {
				// The positions differ when the seek bar was dragged while paused, so playback has
				// to seek to the dragged point instead of resuming where the service stopped.
				if (playPosition != InternalPlaybackServiceUtil.getCurrentPosition()) {
					seeking = true;
					
					// A paused player is seeked and resumed in place; otherwise the player song is
					// restarted at playPosition.
					if (InternalPlaybackServiceUtil.isPauseing()) {
						InternalPlaybackServiceUtil.seek(playPosition);
						InternalPlaybackServiceUtil.play();
						
					} else {
						InternalPlaybackServiceUtil.SeekAndplayMusic(InternalPlaybackServiceUtil.getPlayerSong(),
								playPosition);
					}
					
					// 一秒后恢复进度刷新
					Message msg = new Message();
					// Worker message 8 clears the seeking flag after one second, so that the
					// progress refresh does not show the old position before the seek takes
					// effect.
					msg.what = 8;
					workerHandler.sendMessageDelayed(msg, 1000);
				} else {
					if (InternalPlaybackServiceUtil.isPauseing()) {
						InternalPlaybackServiceUtil.play();
					} else {
						InternalPlaybackServiceUtil.SeekAndplayMusic(InternalPlaybackServiceUtil.getPlayerSong(),
								playPosition);
					}
				}

				pauseButton.setContentDescription(getString(R.string.accessibility_tips_pause));
			}

			break;
		case R.id.loading_btn:
			// The spinner shown while buffering doubles as a pause control.
			InternalPlaybackServiceUtil.pause();
			pauseButton.setContentDescription(getString(R.string.accessibility_tips_play));
			break;
		case R.id.next_btn:
			com.umeng.analytics.MobclickAgent.onEvent(this, "programplay_next_count");
			if (AppPreferences.getInstance().getIsSetPlayFinish() > 0) {
				AppUtils.resetSleepTimer(countDownTimer);
				timingTxt.setText("定时");
			}

			int next = ProgramPlayManager.getInstance().getCurrentIndex() + 1;
			if (songList != null) {
				if (next < songList.size()) {
				} else {
					next = 0;
				}
			}

			// Like the previous button, the fragment moves first using the old index, then the
			// manager advances; with five songs and index 4 the page wraps to song 0.
			playNextSong();

			ProgramPlayManager.getInstance().playNext();
			periodicalInfo = ProgramPlayManager.getInstance().getCurrentProgram();
			resetProgress();

			if (periodicalInfo != null) {
				if (programKey != periodicalInfo.getRecordPlayKey()) {
					programKey = periodicalInfo.getRecordPlayKey();
					refreshProgramView();
				}
			}
			// The automatic skip over missing files then keeps going forward.
			autoSwitchForward = true;
			updateDownloadButton();
			break;
		case R.id.download_txt:
			UmengEventReporter.getInstance().onEvent(this, "download_play_count");
			// Status 5 on the record file means it is already downloaded, so only a hint is shown
			// and no dialog opens.
			if (recordFileStatus == 5) {

				showToast(R.string.download_tip);
				break;
			}
			
			if (periodicalInfo != null) {
				
				// The six branches choose the two trailing dialog flags from which URLs are empty
				// and which files have a database record. For example, with both URLs present and
				// neither file recorded the flags are true, true; if only the low file is recorded
				// they are true, false; and if both are recorded both flags are false.
				if (TextUtils.isEmpty(periodicalInfo.getFileLowUrl())
						&& recordFileStatus == -1) {
					downloadDialog = DialogHelper.showMenuDialog(this, FileUtils.formatFileSize(periodicalInfo
							.getHighFileSize()), FileUtils.formatFileSize(periodicalInfo
									.getLowFileSize()), downloadOptionClick, true, false);
					
				} else if (TextUtils.isEmpty(periodicalInfo.getFileLowUrl())
						&& recordFileStatus != -1) {
					downloadDialog = DialogHelper.showMenuDialog(this, FileUtils.formatFileSize(periodicalInfo
							.getHighFileSize()), FileUtils.formatFileSize(periodicalInfo
							.getLowFileSize()), downloadOptionClick, false, false);
					
				} else if (TextUtils.isEmpty(periodicalInfo.getRecordFileUrl())
						&& lowFileStatus == -1) {
					downloadDialog = DialogHelper.showMenuDialog(this, FileUtils.formatFileSize(periodicalInfo
							.getHighFileSize()), FileUtils.formatFileSize(periodicalInfo
							.getLowFileSize()), downloadOptionClick, false, true);
				} else if (TextUtils.isEmpty(periodicalInfo.getRecordFileUrl()) && lowFileStatus != -1) {
					downloadDialog = DialogHelper.showMenuDialog(this, FileUtils.formatFileSize(periodicalInfo
							.getHighFileSize()), FileUtils.formatFileSize(periodicalInfo
							.getLowFileSize()), downloadOptionClick, false, false);
				}  
				else if (lowFileStatus == -1 && recordFileStatus == -1) {
					downloadDialog = DialogHelper.showMenuDialog(this, FileUtils.formatFileSize(periodicalInfo
							.getHighFileSize()), FileUtils.formatFileSize(periodicalInfo
							.getLowFileSize()), downloadOptionClick, true, true);
				} else if (lowFileStatus != -1 && recordFileStatus == -1) {
					downloadDialog = DialogHelper.showMenuDialog(this, FileUtils.formatFileSize(periodicalInfo
							.getHighFileSize()), FileUtils.formatFileSize(periodicalInfo
							.getLowFileSize()), downloadOptionClick, true, false);
				} else {
					downloadDialog = DialogHelper.showMenuDialog(this, FileUtils.formatFileSize(periodicalInfo
							.getHighFileSize()), FileUtils.formatFileSize(periodicalInfo
									.getLowFileSize()), downloadOptionClick, false, false);
				}
			}
			
			break;
		default:
			break;
		}



		
	}
	
	
	/**
	 * Converts the DAO's boolean into the 1 or 0 form that collectState and message 2 use.
	 */
	private int isCollected(int key) {
		boolean isCollected = ShowInfoDao.getInstance().existsCollected(key);
		if (isCollected) {
			return 1;
		} else {
			return 0;
		}
	}
	
	
	/**
	 * 播放按钮更新
	 */
	public void updatePlayButton() {
		// Playing is checked before buffering, and afterwards an immediate 131079 message
		// refreshes the progress so the bar matches the state.
		if (InternalPlaybackServiceUtil.isPlaying()) {
			showPlayingState();
		} else if (InternalPlaybackServiceUtil.isBuffering()) {
			showBufferingState();
		} else {
			showPausedState();
		}

		// 刷新进度
		sendEmptyMessage(131079);
	}
	
	
	/**
	 * 显示播放状态
	 */
	public void showPlayingState() {
		// Hides the spinner. The button then carries the playing selector and a pause description,
		// since tapping it would pause.
		loadingButton.setVisibility(View.GONE);
		pauseButton.setImageDrawable(getResources().getDrawable(
				R.drawable.play_btn_selector));
		pauseButton.setVisibility(View.VISIBLE);
		pauseButton.setContentDescription(getString(R.string.accessibility_tips_pause));
		setPlayState(65539);
	}
	
	
	/**
	 * 显示暂停状态
	 */
	public void showPausedState() {
		// The pause selector and a play description are shown because tapping the button will
		// resume.
		loadingButton.setVisibility(View.GONE);
		pauseButton.setImageDrawable(getResources().getDrawable(
				R.drawable.pause_btn_selector));
		pauseButton.setVisibility(View.VISIBLE);
		pauseButton.setContentDescription(getString(R.string.accessibility_tips_play));
		setPlayState(65538);

	}
	
	
	/**
	 * 显示加载状态
	 */
	public void showBufferingState() {
		// Skips setting the background again and restarting the frame animation when buffering is
		// already being shown.
		if (playState == 65540) {
			return;
		}

		loadingButton.setVisibility(View.VISIBLE);
		// The animation list is set as the background and read back as an AnimationDrawable, so
		// that resource must stay an animation list.
		loadingButton.setBackgroundResource(R.anim.play_new_loading_rotate);
		loadingAnim = (AnimationDrawable) loadingButton.getBackground();
		loadingAnim.start();

		pauseButton.setVisibility(View.GONE);
		setPlayState(65540);
	}
	
	
	// 记录播放按钮的状态
	private void setPlayState(int playState) {
		this.playState = playState;
	}
	
	
	private void postShare(View view) {

		// A 150 ms delay lets the tap feedback finish before the share dialog is prepared.
		view.postDelayed(new Runnable() {

			@Override
			public void run() {

				showShareDialog();
			}
		}, 150L);

	}
	
	
	private void showShareDialog() {
		// The play layout is handed over before the dialog opens, and a new dialog is created only
		// when none is showing, so rapid taps do not stack dialogs.
		ShareManager.prepareShareView(this, findViewById(R.id.play_layout));
		if (shareDialog == null || !shareDialog.isShowing()) {
			shareDialog = ShareManager.getInstance().showShareDialog(this, periodicalInfo);
		}
	}
	
	

	@Override
	protected void handleWorkerMessage(Message msg) {
		// Receives messages posted with sendWorkerMessage or sent to workerHandler.
		switch (msg.what) {
		case 2:
			// 收藏或取消收藏
			if (periodicalInfo != null) {
				// The episode is converted to the ShowInfo form before the favourite is saved;
				// nothing happens if no episode is loaded.
				ShowInfo showInfo = ProgramPlayManager.getInstance().getShowInfo(periodicalInfo);
				CollectSyncManager.getInstance().setCollected(showInfo, msg.arg1 == 1);
			}
			break;

		case 8:
			// Lets the 131079 progress refresh run again once a seek has had a second to settle.
			seeking = false;
			break;

		default:
			break;
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// The base class handles the message first; unknown codes fall through to default.
		super.onHandleMessage(msg);
		switch (msg.what) {

		// Playback messages map onto three views: 131075 shows playing, 131076, 131077 and 131078
		// show paused, and 131073 and 131074 show buffering.
		case 131075:

			showPlayingState();
			break;

		case 131076:

			showPausedState();
			break;

		case 131073:

			showBufferingState();
			break;

		case 131074:

			showBufferingState();

			break;

		case 131079: {
			// 正在seek或歌曲变化时不更新进度条
			if (!seeking && InternalPlaybackServiceUtil.getPlayerSong() != null) {
				if (periodicalInfo != null
						&& Integer.parseInt(InternalPlaybackServiceUtil
								.getPlayerSong().getId()) == periodicalInfo
								.getRecordKey()) {
					// A position dragged to while paused takes priority; otherwise a paused player
					// reports its stored seek position, and a running one its live position.
					if (InternalPlaybackServiceUtil.isPauseing()
							&& seekPendingPos > 0) {
						playPosition = seekPendingPos;
					} else {
						if (InternalPlaybackServiceUtil.isPauseing()) {
							playPosition = InternalPlaybackServiceUtil.getSeekPlayPos();
						} else {
							playPosition = InternalPlaybackServiceUtil.getCurrentPosition();
						}
					}

					// The dragged position is dropped once playback has started from it.
					if (seekPendingPos > 0
							&& InternalPlaybackServiceUtil.isPlaying()) {
						seekPendingPos = -1;
					}

					// 播放界面恢复后，同步播放状态
					if (restored && InternalPlaybackServiceUtil.isPlaying()) {
						showPlayingState();
						restored = false;
					}
					
					// Position is scaled into the seek bar's range. For example, with a maximum of
					// 100, 90,000 ms into an 1,800,000 ms song gives progress 5; a zero duration
					// keeps the previous value.
					durationMs = InternalPlaybackServiceUtil.getDuration();
					if (durationMs != 0) {
						progressValue = playPosition * maxProgress / durationMs;
					}
					
					if (InternalPlaybackServiceUtil.isPlaying()
							&& InternalPlaybackServiceUtil.getPlayerSong() != null) {
						playingSongId = InternalPlaybackServiceUtil.getPlayerSong().getId();
					}
					playSeekBar.setProgress(progressValue);
					playingTimeTxt.setText(DateFormatUtils.formatSeconds(playPosition / 1000));
					allTimeTxt.setText(DateFormatUtils.formatSeconds(durationMs / 1000));
					
					// While the end-of-play timer is active, the label shows the remaining time
					// worked out from the two time labels. When that reaches "00:00" a close
					// broadcast is sent, and the local countdown is cancelled because the label is
					// now driven from here.
					if (AppPreferences.getInstance().getIsSetPlayFinish() > 0) {
						String allTime = allTimeTxt.getText().toString();
						String playTime = playingTimeTxt.getText().toString();
						String timingStr = CommonUtils
								.getRemainingTime(allTime, playTime);
						if (timingStr.equals("00:00")) {
							timingTxt.setText("定时");
							Intent clickIntentStartToLogin = new Intent(
									"com.zaltatro.fm.music.click_action_close");
							sendBroadcast(clickIntentStartToLogin);
						} else {
							timingTxt.setText(timingStr);
							// MainActivity's timing task is started only if it has none and the
							// service reports no entry for that key.
							if (MainActivity.instance != null && MainActivity.instance.getTimingTask() == null) {
								VoiceLog.debug("mira", "iscontains=" + InternalPlaybackServiceUtil.isContainsKey("MyFragmentNew"));
								if (!InternalPlaybackServiceUtil.isContainsKey("MyFragmentNew")) {
									MainActivity.instance.startTimingTask();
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

			break;
		}

		case 15:
			showToast("收藏失败");

			break;
		case 16:
			showToast("取消收藏失败");

			break;
		case 131077:

			showPausedState();
			break;

		case 3:
			showToast(R.string.no_network);
			break;

		case 4:

			showToast(R.string.server_error);

			break;

		// The failure toast appears only when a network exists; without one the paused state alone
		// is shown.
		case 131078:

			showPausedState();
			if (NetworkUtil.isNetworkAvailable(this)) {
				Toast.makeText(ProgramPlayActivity2.this, "播放失败，请稍后重试",
						Toast.LENGTH_SHORT).show();
			}

			break;

		case 131081:

			// Setting the resource can run out of memory, so the error is caught and the
			// background is left unchanged.
			try {
				bgView.setBackgroundResource(R.drawable.radio_background);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			break;
		// 设置高斯模糊背景
		case 18:

			// A null drawable falls back to the default background; otherwise the blurred image
			// slides in with the entry animation.
			blurDrawable = (Drawable) msg.obj;

			if (blurDrawable != null) {
				try {
					bgView.setVisibility(View.VISIBLE);
					bgView.clearAnimation();
					bgView.startAnimation(slideInAnim);
					bgView.setImageDrawable(blurDrawable);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				bgView.setBackgroundResource(R.drawable.radio_background);
			}

			break;
			
		// Codes 23, 22 and 21 set the download button to in progress (disabled), to download and
		// to downloaded.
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
		case 21:
			downloadTxt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_finished_selector, 0, 0);
			downloadTxt.setText("已下载");
			downloadTxt.setEnabled(true);
			break;
		// Posted by autoPlayIfNeeded; the null check covers a click arriving after the views are
		// gone.
		case 24:
			if (pauseButton != null) {
				pauseButton.performClick();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags by the user update the time label. For example, a progress of 50 on a 600,000
		// ms song shows the time for 300 seconds.
		if (fromUser) {
			int endTime = durationMs * progress / 100;
			String time = DateFormatUtils.formatSeconds(endTime / 1000);
			playingTimeTxt.setText(time);
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Converts the drop point to milliseconds, for example progress 25 on 1,200,000 ms gives
		// 300,000 ms, and stores it in the service as the seek play position.
		com.umeng.analytics.MobclickAgent.onEvent(this, "programplay_click_drag_count");
		int proValue = seekBar.getProgress();
		int currentPosition = durationMs * proValue / 100;

		progressValue = proValue;
		playPosition = currentPosition;
		InternalPlaybackServiceUtil.setSeekPlayPos(playPosition);

		if (InternalPlaybackServiceUtil.isPlaying()
				|| InternalPlaybackServiceUtil.isBuffering()) {
			// A running player seeks at once, and worker message 8 releases the refresh a second
			// later.
			seeking = true;
			InternalPlaybackServiceUtil.seek(currentPosition);
			
			Message msg = new Message();
			msg.what = 8;
			workerHandler.sendMessageDelayed(msg, 1000);
			
		} else if (InternalPlaybackServiceUtil.isPauseing()) {
			// A paused player is not moved; the position is kept as pending, so the refresh and
			// the next play tap use it.
			seekPendingPos = currentPosition;
			playingTimeTxt.setText(DateFormatUtils.formatSeconds(currentPosition / 1000));
		}
	}
	

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent calls see this intent, not the one that started the
		// activity.
		super.onNewIntent(intent);
		setIntent(intent);

		if (intent != null && intent.getAction() != null
				&& intent.getAction().equals("com.zaltatro.fm.alarmclock")) {

			// When the screen is on and unlocked, a confirmation dialog is shown and both of its
			// actions start the alarm radio; otherwise it starts at once.
			if (!StorageUtils.isScreenLocked(this)
					&& !StorageUtils.isScreenOff(this)) {

				ArrayList<RadioEntry> radioes = RadioLocationDao.getInstance().queryByKey(
						AppPreferences.getInstance().getAlarmRadio());

				// The default name is used when no local radio matches the alarm key.
				String radioName = "闹钟电台";
				if (radioes.size() > 0) {
					radioName = radioes.get(0).getTitle();
				}
				DialogManager.getInstance().showDialog(
						this,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 闹钟提醒，如有电台查询，取出第一个电台来播放
								startAlarmPlay();
							}

						}, "定时播放提醒", "马上收听《" + radioName + "》", "确定",
						new Callback() {

							@Override
							public void call() {
								startAlarmPlay();
							}
						});
			} else {
				startAlarmPlay();
			}

		} else if (intent != null && intent.getAction() != null
				&& intent.getAction().equals(Keys.pushLiveInfoIntentEntry)) {
			
			// Hands the pushed key to MainActivity and closes this screen; a missing key is passed
			// on as -1.
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.setAction(Keys.pushLiveInfoIntentMain);
			int key = intent.getIntExtra("key", -1);
			mainIntent.putExtra("key", key);
			startActivity(mainIntent);
			this.finish();
		} else if (intent != null && intent.getAction() != null
				&& intent.getAction().equals(Keys.liveAppointAction)) {
			
			// The channel key is read as an int and widened to long, with -1 when the extra is
			// absent.
			long key = intent.getIntExtra("channel_key", -1);
			playChannel(key);
			
		} else if (intent != null && intent.getAction() != null
				&& intent.getAction().equals(Keys.pushIntentMain)) {
			long key = intent.getIntExtra("channel_key", -1);
			playChannel(key);
		} else if (intent != null && intent.getAction() != null
				&& intent.getAction().equals(Keys.ACTION_SHOW_ENTRY_OBJECT)) {
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.setAction(Keys.ACTION_MAIN_SHOW_ENTRY_OBJECT);
			Bundle bundle = intent.getExtras();
			// The parcelable is forwarded unchanged to MainActivity.
			Parcelable parcelable = bundle.getParcelable("object");
			VoiceLog.debug("mytest", "从EntryActivity获取得到的对象"+parcelable);
			mainIntent.putExtra("object", parcelable);
			startActivity(mainIntent);
			this.finish();
		}
	}

	/**
	 * Plays the first matching local radio and closes this screen only on success; an empty result
	 * leaves the screen open and shows a toast.
	 */
	private void playChannel(long key) {
		String where = "key= ?";
		ArrayList<RadioEntry> radioes = (ArrayList<RadioEntry>) RadioLocationDao
				.getInstance().query(where, new String[] { key + "" }, null);
		if (radioes != null && radioes.size() > 0) {
			RadioPlayManager.getInstance().playRadios(this,
					radioes, 0,
					radioes.get(0).getCount(),
					key);
			this.finish();
		} else {
			Toast.makeText(this, "本地电台列表为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Starts the radio first, then opens the radio play screen with the flags to play the alarm
	 * music, and finishes this screen.
	 */
	private void startAlarmPlay() {
		playAlarmRadio();
		Intent alarmIntent = new Intent(ProgramPlayActivity2.this,
				PlayFragmentNewActivity.class);
		alarmIntent.putExtra("play", true);
		alarmIntent.putExtra("playAlarmMusic", true);
		startActivity(alarmIntent);
		ProgramPlayActivity2.this.finish();
	}

	private void playAlarmRadio() {
		// Does nothing when no local radio matches the stored alarm key.
		ArrayList<RadioEntry> radioes = RadioLocationDao.getInstance()
				.queryByKey(AppPreferences.getInstance().getAlarmRadio());

		if (radioes != null && radioes.size() > 0) {
			VoiceLog.debug("qzt", "闹钟电台 "
					+ radioes.get(0).getTitle() + " " + radioes.size());
			RadioPlayManager.getInstance().playRadioList(radioes, 0,
					1, 0L);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		VoiceLog.debug(TAG, "onSaveInstanceState--->");
		super.onSaveInstanceState(outState);

		// Only the episode is saved; everything else is rebuilt from the managers in initData.
		outState.putSerializable("periodicalInfo", periodicalInfo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		VoiceLog.debug(TAG, "onResume--->");
		// Both listeners are registered under TAG, and the button is refreshed because the state
		// may have changed while the screen was hidden.
		InternalPlaybackServiceUtil.addPlayStateListener(TAG, playStateListener);
		DownloadHelper.addListener(TAG, downloadListener);
		updatePlayButton();

	}

	@Override
	protected void onPause() {

		super.onPause();
		VoiceLog.debug(TAG, "onPause--->");
		// Only the play-state listener is removed here; the download listener stays until
		// onDestroy, so download updates are still tracked in the background.
		InternalPlaybackServiceUtil.removePlayStateListener(TAG);
	}

	@Override
	protected void onStop() {
		super.onStop();
		VoiceLog.debug(TAG, "onStop--->");
	}

	@Override
	protected void onDestroy() {

		// Tears down everything that initData, onResume and bindListeners set up, then starts a
		// background sync of the program list if the user is logged in.
		super.onDestroy();
		VoiceLog.debug(TAG, "onDestroy--->");

		KugouFMApplication.isProgramPlayActivityAlive = false;
		KugouFMApplication.isPlayActivityAlive = false;

		InternalPlaybackServiceUtil.removePlayStateListener(TAG);
		if (blurDrawable != null) {
			blurDrawable = null;
		}
		if (blurTask != null) {
			blurTask.cancel();
			blurTask = null;
		}
		// After this, onLoadingComplete no longer submits blur tasks, since a shut-down executor
		// rejects new work.
		executor.shutdown();
		
		
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}

		DownloadHelper.removeListener(TAG);
		
		backImg.setOnClickListener(null);
		listsTxt.setOnClickListener(null);
		timingTxt.setOnClickListener(null);
		downloadTxt.setOnClickListener(null);
		collectTxt.setOnClickListener(null);
		moreImg.setOnClickListener(null);
		frontBtn.setOnClickListener(null);
		nextButton.setOnClickListener(null);
		pauseButton.setOnClickListener(null);
		loadingButton.setOnClickListener(null);
		playSeekBar.setOnSeekBarChangeListener(null);
		
		// The receiver's reference to the activity is cleared before unregistering it.
		if (receiver != null) {
			receiver.release();
			unregisterReceiver(receiver);
			receiver = null;
		}
		if(playStateListener != null){
			playStateListener.setHandler(null);
			playStateListener = null;
		}
		// Pending delayed messages such as 21 to 24 are dropped so that they do not touch views
		// after destroy.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		
		KugouFMApplication.isProgramPlayActivityAlive = false;
		if (AppPreferences.getInstance().getIsLogin()) {
			SettingTaskExecutor.getInstance()
					.execute(new Runnable() {

						@Override
						public void run() {
							Log.d("tomo", "同步节目列表   ");
							CollectSyncManager.getInstance().syncProgramList();

						}
					});
		}
	}

	

	@Override
	public void onLoadingCancelled(String arg0, View arg1) {
	
	}

	
	@Override
	public void onLoadingComplete(String uri, View v, Bitmap bitmap) {
		// Decoded covers are blurred on the single-thread executor. The task receives the handler
		// and programKey, and a null bitmap is treated as a failed load.
		if (bitmap != null) {	
			blurTask = new BlurTask(bitmap, handler, programKey);
			blurTask.setPriority(3);
			if (!executor.isShutdown()) {
				executor.execute(blurTask);
			}
		} else {
			onLoadingFailed(uri, v, null);
		}
		
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		// Any load failure shows the default background.
		bgView.setBackgroundResource(R.drawable.radio_background);	
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {
		
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first pops an open list fragment and returns false; only with an empty back stack
		// does it finish with the slide-out transition.
		boolean b = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
				b = false;
			} else {
				finish();
				AppUtils.slideOutToRight(this);
				b = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}

	private void resetProgress() {
		// Zeroes the time label and bar and takes the total from the player's current song, or
		// shows zero when there is none.
		playingTimeTxt.setText("0:00:00");
		// allTime
		Song currentSong = InternalPlaybackServiceUtil.getPlayerSong();
		if (currentSong != null) {
			allTimeTxt.setText(DateFormatUtils.formatSeconds(currentSong
					.getDuration() / 1000));
		} else {
			allTimeTxt.setText("0:00:00");
		}
		
		playSeekBar.setProgress(0);
		playSeekBar.setSecondaryProgress(0);
	}
	
	/**
	 * Synchronized on the activity together with syncPlayingProgram, so the list is not replaced
	 * while it is being compared.
	 */
	private synchronized void reloadSongList() {
		songList = ProgramPlayManager.getInstance().getSongList(this);
	}
	
	
	/**
	 * Takes the episode from the service. The page is replaced only when the player's song id
	 * differs from the song of the fragment shown, and currentFragment must already be set by
	 * loadProgramInfo.
	 */
	private synchronized void syncPlayingProgram() {
		Song currentSong = InternalPlaybackServiceUtil.getPlayerSong();
		periodicalInfo = InternalPlaybackServiceUtil.getPeriodicalInfo();
		if (currentSong != null && songList != null) {
			Song songPlaying = currentFragment.getSong();
			if (!currentSong.getId().equals(songPlaying.getId())) {
				Song cSong = ProgramPlayManager.getInstance().getCurrentSong(this);
				switchFragment(cSong, 102);
			}
		}
	}

	/**
	 * Handles the action strings registered in initData. Besides the activity reference it keeps,
	 * it also reads and writes the enclosing activity's fields directly.
	 */
	private class PlayActionReceiver extends BroadcastReceiver {
		
		private ProgramPlayActivity2 activity;

		public PlayActionReceiver(ProgramPlayActivity2 reference) {
			activity = reference;
		}

		public void release() {
			activity = null;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Reads the episode from the service and shows the manager's current song without
			// animation, then resets any end-of-play timer and refreshes the header when the
			// program changed.
			if (action.equals("PRE_PROGRAM_ACTION")) {
				activity.periodicalInfo = InternalPlaybackServiceUtil.getPeriodicalInfo();
				Song cSong = ProgramPlayManager.getInstance().getCurrentSong(activity);
				activity.switchFragment(cSong, 102);
				if (AppPreferences.getInstance().getIsSetPlayFinish() > 0) {
					AppUtils.resetSleepTimer(countDownTimer);
					timingTxt.setText("定时");
				}
				if (programKey != periodicalInfo.getRecordPlayKey()) {
					programKey = periodicalInfo.getRecordPlayKey();
					refreshProgramView();
				}
				updateDownloadButton();
				
			} else if (action.equals("PLAYLIST_SEL_PROGRAM_ACTION")) {
				// The playlist selection is applied through syncPlayingProgram, followed by the
				// same timer reset and header refresh as the other actions.
				activity.syncPlayingProgram();
				
				if (AppPreferences.getInstance().getIsSetPlayFinish() > 0) {
					AppUtils.resetSleepTimer(countDownTimer);
					timingTxt.setText("定时");
				}
				
				if (periodicalInfo != null) {
					if (programKey != periodicalInfo.getRecordPlayKey()) {
						programKey = periodicalInfo.getRecordPlayKey();
						refreshProgramView();
					}

				}
				updateDownloadButton();
			} else if (action.equals("PLAYLIST_SEL_UPDATE_ACTION")) {
				// The list is reloaded before syncing, so that the song comparison uses the
				// updated list.
				activity.reloadSongList();
				activity.syncPlayingProgram();
			} else if (action.equals("NEXT_PRGORAM_ACTION")) {
				VoiceLog.debug(TAG, "广播--->Next");
				// Clears progress and shows the manager's current index clamped into the list,
				// then resets the timer and refreshes the header.
				activity.periodicalInfo = InternalPlaybackServiceUtil.getPeriodicalInfo();
				activity.resetProgress();
				activity.playFirstSong();
				
				if (AppPreferences.getInstance().getIsSetPlayFinish() > 0) {
					AppUtils.resetSleepTimer(countDownTimer);
					timingTxt.setText("定时");
				}
				if (periodicalInfo != null) {
					if (programKey != periodicalInfo.getRecordPlayKey()) {
						programKey = periodicalInfo.getRecordPlayKey();
						refreshProgramView();
					}
				}
				updateDownloadButton();
			} else if (action.equals("FIRST_PRGORAM_ACTION")) {
				VoiceLog.debug(TAG, "广播--->First");
				activity.periodicalInfo = InternalPlaybackServiceUtil.getPeriodicalInfo();
				activity.resetProgress();
				// Always shows the first song of the list, which therefore must not be empty.
				activity.switchFragment(songList.get(0), 102);
				
				if (AppPreferences.getInstance().getIsSetPlayFinish() > 0) {
					AppUtils.resetSleepTimer(countDownTimer);
					timingTxt.setText("定时");
				}
				if (periodicalInfo != null) {
					if (programKey != periodicalInfo.getRecordPlayKey()) {
						programKey = periodicalInfo.getRecordPlayKey();
						refreshProgramView();
					}

				}
				updateDownloadButton();
			} else if (action.equals("com.zaltatro.fm.timer.off.cancel")) {
				// Stops the local countdown and restores the default timing label when the timer
				// is cancelled elsewhere.
				if(countDownTimer != null)
				{
					countDownTimer.cancel();
					countDownTimer = null;
				}
				timingTxt.setText("定时");
			}
		}
	}

	/**
	 * 按已设定的定时时间开始倒计时
	 */
	@Override
	public void onTimerSet() {

		// Replaces any running countdown with one built from the stored seconds. For example,
		// 1,800 seconds becomes a 1,800,000 ms timer ticking every second, while 0 just restores
		// the label.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}

		int cnt = AppPreferences.getInstance().getChannelPlayColockSec();

		if (cnt == 0) {
			timingTxt.setText("定时");
		} else {
			countDownTimer = new TimingCountDownTimer(this, cnt * 1000, 1000L,
					timingTxt);
			countDownTimer.start();
		}
	}

	/**
	 * 监听电台页面的返回按钮
	 */
	private View.OnClickListener fragmentBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// Taps within one second of the last accepted one, or of opening the screen, are
			// ignored.
			if (System.currentTimeMillis() - lastBackTime < 1000) {
				return;
			} else {
				UmengEventReporter.getInstance().onEvent(ProgramPlayActivity2.this, "play_goback_program_count");
				// 不能连续多次点击
				lastBackTime = System.currentTimeMillis();
				// The tapped view's tag must hold a second TextView; both flash to the highlight
				// color for 100 ms.
				final TextView b = (TextView) view.getTag();
				final TextView a = (TextView) view;
				a.setTextColor(Color.parseColor("#D2B5FF"));
				b.setTextColor(Color.parseColor("#D2B5FF"));
				b.postDelayed(new Runnable() {

				    @Override
				    public void run() {
				    	a.setTextColor(Color.parseColor("#FFFFFF"));
						b.setTextColor(Color.parseColor("#FFFFFF"));
				    }
				}, 100);

				// Broadcasts the program key so the program info screen can show it, with update
				// set only when this screen was opened from there.
				Intent playIntent = new Intent("com.zaltatro.fm.get_programinfo");
				playIntent.putExtra("key", programKey);
				if (fromProgramInfo) {
					playIntent.putExtra("update", true);
				} else {
					playIntent.putExtra("update", false);
				}

				sendBroadcast(playIntent);
				finish();
				AppUtils.slideOutToRight(ProgramPlayActivity2.this);
			}
		}
	};
	

	private void loadBlurBackground(int programKey) {
		// Uses the cached blurred drawable for this key when one exists; otherwise it loads the
		// cover with this activity as the listener, which leads to onLoadingComplete and the blur
		// task.
		String key = String.valueOf(programKey);
		Drawable draw = BlurDrawableCache.loadBlurCache(key);
		if (draw == null) { // 缓存中不存在 ，开启线程模糊
			VoiceLog.error(TAG, "缓存中未取到高斯模糊背景，将开启高斯模糊线程");
			ImageLoaderHelper.displayImage(
					periodicalInfo.getRecordImageUrl(), bgView,
					displayOptions, this, this);
		} else { // 缓存中存在，不再开启线程
			VoiceLog.debug(TAG, "缓存中存在高斯模糊背景，不会开启高斯模糊线程");
			// Pending background messages are removed first, so that an older drawable cannot
			// replace this one afterwards.
			handler
					.removeMessages(18);
			Message msg = new Message();
			msg.what = 18;
			msg.obj = draw;
			
			sendMessage(msg);
		}
	}
	
	private void updateCollectState() {
		// The favourite state is looked up by record play key, not by record key.
		collectState = isCollected(periodicalInfo.getRecordPlayKey());
		if (collectState == 1) {
			collectTxt.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.has_collect_selector, 0, 0);
		} else {
			collectTxt.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.collect_txt_selector, 0, 0);
		}
	}

	private void updateDownloadButton() {
		// Falls back to the manager's program when none is held, and does nothing if there is
		// still none.
		if (periodicalInfo == null) {
			periodicalInfo = ProgramPlayManager.getInstance().getCurrentProgram();
		}
		
		if (periodicalInfo != null) {
			recordKey = periodicalInfo.getRecordKey();
			String lowFileUrl = periodicalInfo.getFileLowUrl();
			String recordFileUrl = periodicalInfo.getRecordFileUrl();
			
			Song lowSong = SongDao.getSongByUrl(this,
					lowFileUrl);
			Song recordSong = SongDao.getSongByUrl(this,
					recordFileUrl);

			// Both statuses return to -1 before the lookup, so a file with no database record
			// reads as never downloaded.
			lowFileStatus = -1;
			recordFileStatus = -1;

			boolean lowFileExist = false;
			boolean recordFileExist = false;

			if (lowSong != null) {
				lowFileStatus = lowSong.getStatus();
				lowFileExist = FileUtils.exists(lowSong.getFilePath());
			}

			if (recordSong != null) {
				recordFileStatus = recordSong.getStatus();
				recordFileExist = FileUtils.exists(recordSong.getFilePath());
			}

			// When playing the download list and neither file exists, the player skips in the last
			// direction, but only if a valid file was seen before and this is a different episode;
			// otherwise it drops back to online play by clearing the preference.
			if (AppPreferences.getInstance().getPlayingDownloadList()) {

				if (!lowFileExist && !recordFileExist) {
					VoiceLog.error(TAG, "文件未找到--->");
					if (lastValidKey != -1 && recordKey != lastValidKey) {
						showToast("文件不存在，将为您切换到下一个节目");
						// Zeroing the tap time keeps the repeat-tap guard in onClick from
						// swallowing this automatic click.
						lastClickTime = 0;
						VoiceLog.debug(TAG, "自动切换isRightClick--->" + autoSwitchForward);
						if (autoSwitchForward) {
							nextButton.performClick();
						} else {
							frontBtn.performClick();
						}
						
						return;
					} else {
						VoiceLog.info(TAG, "不自动切换--->");
						showToast("找不到已下载好的文件，将进行在线播放");
						AppPreferences.getInstance().setPlayingDownloadList(false);
					}
				} else {
					VoiceLog.warn(TAG, "文件找到了--->");
				
					lastValidKey = recordKey;
				}
			}
			
			// The three checks run in order and later ones override earlier ones. For example,
			// with the low file at 5 and the record file at 2, the button first shows downloaded
			// and then shows in progress and disabled.
			if (lowFileStatus == 5) {
				
				downloadTxt.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.download_finished_selector, 0, 0);
				downloadTxt.setText("已下载");
				downloadTxt.setEnabled(true);
			} else if (recordFileStatus == 5) {
				downloadTxt.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.download_finished_selector, 0, 0);
				downloadTxt.setText("已下载");
				downloadTxt.setEnabled(true);
			}
			
			if (lowFileStatus != -1
					&& lowFileStatus != 5) {
				downloadTxt.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.download_selector, 0, 0);
				downloadTxt.setText("下载中");
				downloadTxt.setEnabled(false);
			} else if (recordFileStatus != -1
					&& recordFileStatus != 5) {

				downloadTxt.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.download_selector, 0, 0);
				downloadTxt.setText("下载中");
				downloadTxt.setEnabled(false);
			}
			
			if (lowFileStatus == -1 && recordFileStatus == -1) {
				downloadTxt.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.download_selector, 0, 0);
				downloadTxt.setText("下载");
				downloadTxt.setEnabled(true);
			}	
				
		}
		
	}

	private void refreshProgramView() {
		// Uses the current programKey, so callers update the key before calling this.
		programName = periodicalInfo.getRecordPlayName();
		titleTxt.setText(programName);
		updateCollectState();		
		loadBlurBackground(programKey);
	}
	
	
	protected ArrayList<Song> songList=null;

	/**
	 * Gives outside code the same pause and play handling as a tap, including the repeat-tap rules
	 * in onClick.
	 */
	public  void clickPauseButton() {
		if (pauseButton != null) {
			pauseButton.performClick();
		}
	}

	// direction: 100 从右侧滑入, 101 从左侧滑入, 其他值不带动画
	private void switchFragment(Song song, int direction) {
		// Codes 100 and 101 choose the slide direction; the 102 passed by other callers falls to
		// default and switches without animation.
		fragmentManager = this.getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		switch (direction) {
		case 100:
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
			break;
		case 101:
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);
			break;

		default:
			break;
		}
		// A new fragment is created for each switch and replaces the old one, and it is handed
		// fragmentBackListener for its back label.
		currentFragment = ProgramSongFragment.newInstance(song, fragmentBackListener);
		fragmentTransaction.replace(R.id.fragment_container, currentFragment).commit();
	}

	private void playPreviousSong() {
		// Uses the manager's index before it moves. Index 0 gives -1, which wraps to the last
		// song.
		int pre = ProgramPlayManager.getInstance().getCurrentIndex() - 1;

		if (pre < 0) {
			pre = songList.size() - 1;
		}
		switchFragment(songList.get(pre), 101);
	}

	private void playNextSong() {
		// Stepping past the last song wraps to index 0.
		int next = ProgramPlayManager.getInstance().getCurrentIndex() + 1;
		if (next >= songList.size()) {
			next = 0;
		}
		
		switchFragment(songList.get(next), 100);
	}

	private void playFirstSong() {
		// Clamps the manager's index into the list. For example, with five songs an index of 7
		// becomes 4 and -1 becomes 0.
		int index = ProgramPlayManager.getInstance().getCurrentIndex();
		if (index >= songList.size()) {
			index = songList.size() - 1;
		} else if (index < 0) { 
			index = 0;
		}
		switchFragment(songList.get(index), 100);
	}

}
