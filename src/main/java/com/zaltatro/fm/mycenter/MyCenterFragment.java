/*
 * Drives the personal-center page: it shows the login state, counts of collected programs and
 * stations, downloaded files, the nearest live appointment and the most recent listen, and opens
 * each sub-page on click. Database counts run in handleWorkerMessage and come back as messages
 * with the same what value to onHandleMessage, which writes the text views; the count fields are
 * shared between the two sides. A broadcast receiver, registered in onActivityCreated and removed
 * in onDestroyView or onAppExit, applies login, profile, download and timer events. Sleep timing
 * works two ways: a SleepTimer countdown, or play-finish listeners that watch the remaining play
 * time and broadcast a tip near the end and a close action at the end.
 */
package com.zaltatro.fm.mycenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.db.JsonCache;
import com.zaltatro.fm.db.dao.LiveAppointmentDao;
import com.zaltatro.fm.db.dao.PeriodicalDao;
import com.zaltatro.fm.db.dao.RadioHistoryDao;
import com.zaltatro.fm.db.dao.ShowInfoDao;
import com.zaltatro.fm.db.entity.LiveAppointment;
import com.zaltatro.fm.db.entity.User;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.PeriodicalInfo;
import com.zaltatro.fm.internalplayer.player.ShowInfo;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.mycenter.download.DownloadFragment;
import com.zaltatro.fm.mycenter.download.DownloadManager;
import com.zaltatro.fm.play.PlayerCallbackForwarder;
import com.zaltatro.fm.play.RefreshListener;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.programinfo.PlayerMessageHandler;
import com.zaltatro.fm.setting.AlarmFragment;
import com.zaltatro.fm.setting.ConversationActivity;
import com.zaltatro.fm.setting.LiveAppointFragment;
import com.zaltatro.fm.setting.QuitActivity;
import com.zaltatro.fm.setting.RecentListenFragment;
import com.zaltatro.fm.setting.SettingFragment;
import com.zaltatro.fm.setting.timer.SleepTimerHelper;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.DateFormatUtils;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.util.UmengEventReporter;
import de.hdodenhof.circleimageview.CircleImageView;
import com.zaltatro.fm.vitamio.player.ChannelRecordFile;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.framework.component.base.ApiException2;
import com.zaltatro.framework.component.base.BaseWorkerFragment;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.component.user.LoginActivity;
import com.zaltatro.framework.component.user.UserSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * “我的”主页面
 */
public class MyCenterFragment extends BaseWorkerFragment implements
		View.OnClickListener, RefreshListener {
	/**
	 * Also the key under which both play-state listeners are added and removed, so every add and
	 * remove must use this same value.
	 */
	private String logTag = MyCenterFragment.class.getSimpleName();
	private long lastClickTime;
	private LinearLayout loginLayout, collectLayout, downloadLayout,
			recentLayout, liveAppointLayout, alarmLayout, settingLayout,
			feedbackLayout;
	private TextView usernameText;
	private CircleImageView headImage;
	private RelativeLayout hasLoginLayout;
	private TextView recentListeningText;
	private TextView liveAppointText;
	private TextView programCountText, redTipView;

	private TextView downloadCountText, downloadRedTipView;
	/**
	 * Singleton set in onActivityCreated and used on the worker side to count collected shows that
	 * have updates.
	 */
	private QueryProgramUpdates programUpdates;
	private DownloadManager downloadRecordManager;
	/**
	 * Worker and UI handlers share these what codes: the worker case of a code does the database
	 * work, and the UI case of the same code updates the views.
	 */
	private final int MSG_UPDATE_COUNT = 1;
	/**
	 * Written by handleWorkerMessage and read by updateProgramCountText; a click on the collect
	 * row zeroes updateCount so the update hint clears as soon as the collect page opens.
	 */
	private int updateCount, programCount, radioCount;
	private final int MSG_REFRESH_DOWNLOAD = 101;
	private final int MSG_REFRESH_COLLECT = 102;
	private final int MSG_PLAYER_PROGRESS = 131079;
	/**
	 * Same value, 101, as MSG_REFRESH_DOWNLOAD, so either name reaches the same switch case.
	 */
	private final int MSG_LOAD_DOWNLOAD = 101;
	private PlayerMessageHandler playStateListener;
	private PlayerCallbackForwarder vitamioPlayStateListener;
	/**
	 * Set through the setters before onActivityCreated so the matching listener starts once the
	 * page exists; startPlayStateListener also sets playFinishEnabled.
	 */
	private boolean playFinishEnabled,vitamioEnabled;
	/**
	 * Remaining play time as mm:ss text, such as "05:30", written by the progress handling and
	 * onRefresh and read by the alarm click; both stop methods reset it to null.
	 */
	private String surplusTime;
	/**
	 * Keeps the near-end tip to one broadcast per listening run; both start methods reset it to
	 * false.
	 */
	private boolean sleepTipShown;
	/**
	 * Same value, 102, as MSG_REFRESH_COLLECT, so a message sent under either name lands in the
	 * collect-count case of both handlers; the login receiver and the collect worker case rely on
	 * this.
	 */
	private final int MSG_REFRESH_COLLECT_LIST = 102;
	private DisplayImageOptions imageOptions;
	private SleepTimer sleepTimer;
	private boolean firstLoad = true;
	/**
	 * True only while the downloading-notification broadcast runs its synchronous performClick, so
	 * the download case can pass it to DownloadFragment.newInstance.
	 */
	private boolean clickingDownloadNotify;
	/**
	 * Guards unregisterReceivers, because onDestroyView and onAppExit can both run and Android
	 * throws when a receiver that is not registered is unregistered.
	 */
	private boolean receiverRegistered;

	public SleepTimer getSleepTimer() {
		return sleepTimer;
	}

	/**
	 * Cancels the in-memory countdown and then the SleepTimerHelper timer, the latter even when no
	 * countdown exists here.
	 */
	public void cancelSleepTimer() {
		if (sleepTimer != null) {
			sleepTimer.cancel();
			sleepTimer = null;
		}
		SleepTimerHelper.cancel(KugouFMApplication.getAppContext());
	}

	/** Ends the timer and both play-finish listeners when the app exits (AppManager.exitApp). */
	public void onAppExit() {
		cancelSleepTimer();
		stopPlayStateListener();
		stopVitamioListener();
		unregisterReceivers();
	}

	private void unregisterReceivers() {
		if (receiverRegistered && hostActivity != null) {
			hostActivity.unregisterReceiver(actionReceiver);
			receiverRegistered = false;
		}
	}

	// Timer-view refreshes that TimingDialog and AppUtils call: this page shows no timer state.
	public void updateTimingView() {
	}

	public void updateClockState() {
	}

	public void updateTimingState() {
	}

	public void updatePlayFinishState() {
	}

	/**
	 * Example: 30 minutes becomes 1800 seconds.
	 */
	public void startSleepTimerMinutes(int minutes) {
		startSleepTimerSeconds(minutes * 60);
	}

	/**
	 * Any running countdown is cancelled first so only one SleepTimer ticks. Example: 1800 seconds
	 * gives a 1,800,000 ms countdown ticking every 1000 ms, and the same 1800 seconds go to
	 * SleepTimerHelper.
	 */
	public void startSleepTimerSeconds(int totalSeconds) {
		if (sleepTimer != null) {
			sleepTimer.cancel();
			sleepTimer = null;
		}

		sleepTimer = new SleepTimer(totalSeconds * 1000, 1000);
		sleepTimer.start();
		SleepTimerHelper
				.start(KugouFMApplication.getAppContext(), totalSeconds);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.my_fragment_new_layout,
				container, false);
		bindViews(contentView);
		return contentView;
	}

	/**
	 * Must run before onActivityCreated uses headImage and the layouts; every row and the
	 * logged-in header send their clicks to onClick.
	 */
	private void bindViews(View view) {
		loginLayout = (LinearLayout) view.findViewById(R.id.login_ll);
		collectLayout = (LinearLayout) view.findViewById(R.id.collect_ll);
		downloadLayout = (LinearLayout) view.findViewById(R.id.download_ll);
		recentLayout = (LinearLayout) view.findViewById(R.id.recent_ll);
		liveAppointLayout = (LinearLayout) view
				.findViewById(R.id.live_appoint_ll);
		alarmLayout = (LinearLayout) view.findViewById(R.id.alarm_ll);
		settingLayout = (LinearLayout) view.findViewById(R.id.setting_ll);
		feedbackLayout = (LinearLayout) view.findViewById(R.id.feedback_ll);
		usernameText = (TextView) view.findViewById(R.id.username_txt);
		headImage = (CircleImageView) view.findViewById(R.id.head_image);
		hasLoginLayout = (RelativeLayout) view.findViewById(R.id.has_login_rl);
		liveAppointText = (TextView) view.findViewById(R.id.broadname);
		recentListeningText = (TextView) view
				.findViewById(R.id.radio_or_program);
		programCountText = (TextView) view
				.findViewById(R.id.fragment_new_program_new_txt);
		redTipView = (TextView) view.findViewById(R.id.fragment_new_red_tip);
		downloadCountText = (TextView) view
				.findViewById(R.id.fragment_new_textview_download_count);
		downloadRedTipView = (TextView) view
				.findViewById(R.id.fragment_new_textview_red_tip_download);

		loginLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
		recentLayout.setOnClickListener(this);
		liveAppointLayout.setOnClickListener(this);
		alarmLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		hasLoginLayout.setOnClickListener(this);
	}

	/**
	 * Limits the program-update recount to once per five hours, using the stored time of the last
	 * run: if that was 6 hours ago, hours is 6.0 > 5, the stored time becomes now and the worker
	 * recounts; at 3 hours nothing is queued. The download count is refreshed on every call.
	 */
	public void refresh() {

		VoiceLog.debug(logTag, "refresh--->");
		long currentTime = System.currentTimeMillis();
		long timeDiff = currentTime - AppPreferences.getInstance().getNewProgramTime();
		double hours = timeDiff / 1000.0 / 60.0 / 60.0;
		VoiceLog.debug(logTag, "时间差--->" + hours + " 小时");
		if (hours > 5) {
			AppPreferences.getInstance().setNewProgramTime(currentTime);
			sendWorkerEmptyMessage(MSG_UPDATE_COUNT);
		}
		sendWorkerEmptyMessage(MSG_REFRESH_DOWNLOAD);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		VoiceLog.debug("dana", "onActivityCreated.......");

		programUpdates = QueryProgramUpdates.getInstance();
		downloadRecordManager = DownloadManager.getInstance();

		headImage.setBorderColor(Color.WHITE);
		headImage.setBorderWidth(AppUtils.dpToPx(hostActivity, 2));

		// Failed or empty avatar URLs fall back to the default head drawable; images are cached in
		// memory and on disk.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.headnew)
				.showImageForEmptyUri(R.drawable.headnew).cacheOnDisk(true)
				.cacheInMemory(true).build();

		// The logged-in header is shown only when the login flag is set and the session user has a
		// name; otherwise the layout's default views stay as they are.
		boolean isLogin = (AppPreferences.getInstance().getIsLogin() && UserSession
				.getCurrentUser().getUserName() != null);
		if (isLogin) {
			hasLoginLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			usernameText.setText(UserSession.getCurrentUser().getUserName());
			ImageLoaderHelper.displayImage(UserSession.getCurrentUser().getHeadUrl(), headImage,
					imageOptions, null);
		}

		// Registered here, after the views exist, because the receiver writes straight to them.
		registerReceivers();

		// Listeners start here only if a setter enabled them before the view was created.
		if (playFinishEnabled) {
			startPlayStateListener();
		}

		if (vitamioEnabled) {
			startVitamioListener();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		VoiceLog.debug("dana", "myfragmentnew onResume.......");
		MobclickAgent.onPageStart("MyFragmentNew");
		// These reads run on the UI thread each time the page resumes; only the collect counts are
		// handed to the worker.
		updateLiveAppointText();
		updateRecentListeningText();
		loadCollectCounts();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyFragmentNew");
	}

	/**
     * 更新我的页面“直播预约”栏目所显示的文字信息
     */
	public void updateLiveAppointText() {
		// Appointments come sorted by live time, earliest first. Leading entries already in the
		// past are deleted one by one until the first future one, which is kept and shown.
		// Example: entries at 9:00, 11:00 and 14:00 read at 12:00 delete the first two and show
		// the 14:00 anchor; if every entry is past or the list is empty, appointment ends null and
		// the no-appointment text is set.
		LiveAppointment appointment = null;
		Calendar calendar = Calendar.getInstance();
		long now = calendar.getTimeInMillis();
		List<LiveAppointment> list = LiveAppointmentDao.getInstance()
				.queryAppointments(null, null, "numLiveTime asc");
		for (int i = 0; i < list.size(); i ++) {
			appointment = list.get(i);
			if (appointment.getAppointmentTime() < now) {
				// The delete matches both the appointment id and its live time, so only that one
				// entry is removed.
				String where = "key=" + appointment.getAppointmentId()
						+ " and " + "numLiveTime = '"
						+ appointment.getAppointmentTime() + "'";
				LiveAppointmentDao.getInstance().deleteAppointments(where, null);
				appointment = null;
			} else {
				break;
			}
		}
		if (appointment != null) {
			liveAppointText.setText(appointment.getAnchorName() + " "
					+ DateFormatUtils.formatTodayTomorrow(appointment.getAppointmentTime()));
		} else {
			liveAppointText.setText("无直播预约节目");
		}
	}

	/**
     * 更新我的页面“最近收听”栏目所显示的文字信息
     */
	public void updateRecentListeningText() {
		// Takes the newest program (type 2, by recent time) and the newest radio entry (type 2, by
		// add time) and shows whichever is later; on equal times the radio wins, since the program
		// wins only when strictly newer.
		PeriodicalInfo pi = null;
		RadioEntry re = null;

		List<PeriodicalInfo> programList = PeriodicalDao.query(hostActivity,
				"mType= ?",
				new String[] { "2" },
				"mRecentTime DESC");

		List<RadioEntry> radioList = RadioHistoryDao
				.getInstance()
				.query("type =? ",
						new String[] { "2" },
						"add_time DESC");
		if (programList != null && programList.size() > 0) {
			pi = programList.get(0);
		}
		if (radioList != null && radioList.size() > 0) {
			re = radioList.get(0);
		}

		if (recentListeningText != null) {
			if (re != null && pi != null) {
				if (re.getUpdateTime() < pi.getmRecentTime()) {
					recentListeningText.setText(pi.getRecordPlayName() + " "
							+ pi.getRecordName());
				} else {
					// A radio with a tag shows as its title, then " FM", then the tag.
					if (re.getTag() != null) {
						recentListeningText.setText(re.getTitle() + " FM"
								+ re.getTag());
					} else {
						recentListeningText.setText(re.getTitle());
					}
				}
			} else if (re != null && pi == null) {
				// With only a radio entry, a missing tag and title gives the no-recent text.
				if (re.getTag() != null) {
					recentListeningText.setText(re.getTitle() + " FM"
							+ re.getTag());
				} else if (re.getTitle() != null && recentListeningText != null) {
					recentListeningText.setText(re.getTitle());
				} else {
					recentListeningText.setText("无最近收听");
				}
			} else if (re == null && pi != null) {
				recentListeningText.setText(pi.getRecordPlayName() + " "
						+ pi.getRecordName());
			} else {
				recentListeningText.setText("无最近收听");
			}
		}
	}

	/**
	 * The count runs on the worker; its result returns as MSG_REFRESH_COLLECT, the same value 102,
	 * which updates the text.
	 */
	private void loadCollectCounts() {
		sendWorkerEmptyMessage(MSG_REFRESH_COLLECT_LIST);
	}

	@Override
	public void onDestroyView() {
		// Removed here because the receiver writes to views that are being torn down.
		unregisterReceivers();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Same steps as stopPlayStateListener except that surplusTime is left as it is; clearing
		// the handler stops the listener from posting to this page.
		if (playStateListener != null) {
			InternalPlaybackServiceUtil.removePlayStateListener(logTag);
			playStateListener.setHandler(null);
			playStateListener = null;
		}
		stopVitamioListener();
	}

	/**
	 * Countdown for the plain sleep timer; the alarm click reads its remaining seconds to preset
	 * the alarm page.
	 */
	public class SleepTimer extends CountDownTimer {
		public int getRemainingSeconds() {
			return remainingSeconds;
		}

		private int remainingSeconds;

		public SleepTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			VoiceLog.debug("倒计时--->" + millisUntilFinished);
			// The cast applies before the division, so 10,900 ms gives 10 seconds, which sends the
			// tip broadcast with "second" set to 10.
			remainingSeconds = (int) millisUntilFinished / 1000;
			if (remainingSeconds == 10) {
				Intent timerTip = new Intent("com.zaltatro.fm.timer.off.tip");
				timerTip.putExtra("second", remainingSeconds);
				if (hostActivity != null) {
					hostActivity.sendBroadcast(timerTip);
				}
			}
		}

		@Override
		public void onFinish() {
			// Stops playback through the close broadcast and zeroes the three timer preferences;
			// with the play-finish value at 0 the tip logic in onHandleMessage and onRefresh no
			// longer runs.
			SleepTimerHelper.cancel(KugouFMApplication.getAppContext());
			Intent finish = new Intent("com.zaltatro.fm.music.click_action_close");
			if (hostActivity != null) {
				hostActivity.sendBroadcast(finish);
			}
			VoiceLog.error("停止播放");
			AppPreferences.getInstance().setChannelPlayColockSec(0);
			AppPreferences.getInstance().setSetTimingTime(0);
			AppPreferences.getInstance().setIsSetPlayFinish(0);
		}
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		Message message;
		int what = msg.what;
		switch (what) {
		// Counts collected radios (type 1) and shows, then how many of those shows have updates.
		// If a query throws ApiException2 the message is still sent, so the view shows whatever
		// counts were set before the failure and the earlier updateCount.
		case MSG_UPDATE_COUNT:
			message = new Message();
			message.what = MSG_UPDATE_COUNT;
			try {
				List<RadioEntry> entryList = RadioHistoryDao.getInstance()
						.queryByType(1);
				radioCount = entryList.size();

				ArrayList<ShowInfo> localShows = ShowInfoDao.getInstance()
						.queryByAddTime();
				programCount = localShows.size();
				updateCount = programUpdates.countUpdatedPrograms(hostActivity,
						localShows);
			} catch (ApiException2 e) {
				e.printStackTrace();
			}
			sendMessage(message);
			break;

		// arg2 carries the downloaded file count and obj the saved value read for that count; the
		// UI case shows the red tip only when obj is an Integer above 0.
		case MSG_REFRESH_DOWNLOAD:
			message = new Message();
			message.what = MSG_REFRESH_DOWNLOAD;
			message.arg2 = downloadRecordManager
					.getSongCount(hostActivity);
			Object cache = downloadRecordManager
					.readSavedValue(hostActivity, message.arg2);

			message.obj = cache;
			message.arg1 = 200;
			sendMessage(message);
			break;
		// Unlike MSG_UPDATE_COUNT, this recount leaves updateCount as it is.
		case MSG_REFRESH_COLLECT_LIST:
			List<RadioEntry> entryList = RadioHistoryDao.getInstance()
					.queryByType(1);
			radioCount = entryList.size();
			List<ShowInfo> list = ShowInfoDao.getInstance().queryByAddTime();
			programCount = list.size();
			VoiceLog.debug("dana", "colleactRadioNum=" + radioCount
					+ ",collectProgramNum=" + programCount);
			// MSG_REFRESH_COLLECT equals MSG_REFRESH_COLLECT_LIST, so this reaches the collect
			// case of onHandleMessage.
			sendEmptyMessage(MSG_REFRESH_COLLECT);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onHandleMessage(android.os.Message message) {
		super.onHandleMessage(message);
		int what = message.what;
		switch (what) {
		case MSG_UPDATE_COUNT:
			updateProgramCountText();
			break;
		case MSG_REFRESH_DOWNLOAD:
			// Example: arg2 of 3 shows "3个已下载文件".
			downloadCountText.setText(new StringBuilder(String
					.valueOf(message.arg2)).append("个已下载文件").toString());
			int programUpdates = 0;
			if (message.obj != null && (message.obj instanceof Integer)) {
				programUpdates = (Integer) message.obj;
			}
			if (programUpdates > 0) {
				downloadRedTipView.setVisibility(View.VISIBLE);
			} else {
				downloadRedTipView.setVisibility(View.GONE);
			}
			break;

		case MSG_REFRESH_COLLECT_LIST:
			updateProgramCountText();
			break;

		// Play-finish mode: position and duration in ms come from the internal player and are
		// turned into mm:ss text, and surplusTime is their difference.
		case MSG_PLAYER_PROGRESS:
			if (InternalPlaybackServiceUtil.getPlayerSong() != null) {
				if (InternalPlaybackServiceUtil.isPauseing() && resumePosition > 0) {
					playPosition = resumePosition;
				} else {
					playPosition = InternalPlaybackServiceUtil.getCurrentPosition();
				}
				if (resumePosition > 0 && InternalPlaybackServiceUtil.isPlaying()) {
					resumePosition = -1;
				}
				playDuration = InternalPlaybackServiceUtil.getDuration();
				String playPosStr = DateFormatUtils
						.formatSeconds(playPosition / 1000);
				String playDurationStr = DateFormatUtils
						.formatSeconds(playDuration / 1000);

				// Only when play-finish is set: "00:10" sends the tip once, "00:00" or "00:01"
				// sends the close action, and any other remainder of 1 to 9 parsed seconds sends
				// one tip carrying those seconds minus one, so a run whose progress skips the
				// exact "00:10" still gets a tip.
				if (AppPreferences.getInstance().getIsSetPlayFinish() > 0) {
					surplusTime = AppUtils.subtractDuration(playDurationStr,
							playPosStr);
					int surplusSeconds = AppUtils
							.parseMinutesSeconds(surplusTime);
					if (surplusTime.equals("00:10")) {
						if (!sleepTipShown) {
							Intent timerTip = new Intent(
									"com.zaltatro.fm.timer.off.tip");
							if (hostActivity != null) {
								sleepTipShown = true;
								hostActivity.sendBroadcast(timerTip);
							}
						}
					} else if (surplusTime.equals("00:00")
							|| surplusTime.equals("00:01")) {
						Intent finish = new Intent(
								"com.zaltatro.fm.music.click_action_close");
						if (hostActivity != null) {
							hostActivity.sendBroadcast(finish);
						}
					} else if (surplusSeconds > 0 && surplusSeconds < 10 && !sleepTipShown) {
						Intent timerTip = new Intent("com.zaltatro.fm.timer.off.tip");
						surplusSeconds = surplusSeconds - 1;
						timerTip.putExtra("second", surplusSeconds);
						if (hostActivity != null) {
							sleepTipShown = true;
							hostActivity.sendBroadcast(timerTip);
						}
					}
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Two debounce windows share lastClickTime: page rows need 800 ms since it and activity
		// rows 2000 ms, and it is updated only once 2000 ms have passed. Example: a click at 0
		// sets it to 0; a collect click at 1000 still opens (1000 >= 800) but leaves it at 0; a
		// click at 2500 moves it to 2500.
		Fragment fragment;
		long curTime = System.currentTimeMillis();
		if ((curTime - lastClickTime) >= 800) {
			switch (v.getId()) {
			case R.id.collect_ll:
				fragment = new CollectFragment();
				FragmentTransaction collectTransaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				collectTransaction.setCustomAnimations(
						R.anim.activity_r2m_slide, R.anim.activity_m2r_slide,
						R.anim.activity_r2m_slide, R.anim.activity_m2r_slide);
				// Every sub-page replaces the second_fragment_root container under
				// ChannelFragment's simple name and joins the back stack, so back returns here.
				collectTransaction
						.replace(
								R.id.second_fragment_root,
								fragment,
								com.zaltatro.fm.channel.ChannelFragment.class
										.getSimpleName()).addToBackStack(null)
						.commit();
				// Zeroing updateCount clears the update hint at once; the next MSG_UPDATE_COUNT
				// run recomputes it.
				updateCount = 0;
				updateProgramCountText();
				MobclickAgent.onEvent(getActivity(),"entryCollection");
				break;
			case R.id.download_ll:
				JsonCache.getInstance().saveCache("json_object",
						"6", "0");
				downloadRedTipView.setVisibility(View.GONE);
				FragmentManager manager = getActivity()
						.getSupportFragmentManager();
				// Pops up to three stacked layers before opening downloads: the fourth whenever it
				// has children, the third unless a drag is under way, and the second unless back
				// is being intercepted.
				if (MainActivity.fourthFragmentLayout.getChildCount() > 0) {
					VoiceLog.debug(logTag, "第4层退栈");
					manager.popBackStack();
				}

				if (MainActivity.thirdFragmentLayout.getChildCount() > 0
						&& !((MainActivity) hostActivity).getDragging()) {
					VoiceLog.debug(logTag, "第3层退栈");
					manager.popBackStack();
				}
				if (MainActivity.secondFragmentLayout.getChildCount() > 0
						&& !(((MainActivity) hostActivity)
								.getInterceptingBack())) {
					VoiceLog.debug(logTag, "第2层退栈");
					// 关掉当前fragment
					manager.popBackStack();
				}

				boolean intercept = ((MainActivity) hostActivity)
						.getInterceptingBack();
				// When back is intercepted nothing opens, and the early return also skips the
				// lastClickTime update below.
				if (!intercept) {
					fragment = DownloadFragment.newInstance(clickingDownloadNotify);
					FragmentTransaction downloadTransaction = getActivity()
							.getSupportFragmentManager().beginTransaction();
					downloadTransaction.setCustomAnimations(
							R.anim.activity_r2m_slide, R.anim.activity_m2r_slide,
							R.anim.activity_r2m_slide, R.anim.activity_m2r_slide);
					downloadTransaction
							.replace(
									R.id.second_fragment_root,
									fragment,
									com.zaltatro.fm.channel.ChannelFragment.class
											.getSimpleName()).addToBackStack(null)
							.commit();
					
					UmengEventReporter.getInstance().onEvent(hostActivity, "my_download_enter");
				} else{
					return;
				}

				break;
			case R.id.recent_ll:
				fragment = new RecentListenFragment();
				FragmentTransaction recentTransaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				recentTransaction.setCustomAnimations(
						R.anim.activity_r2m_slide, R.anim.activity_m2r_slide,
						R.anim.activity_r2m_slide, R.anim.activity_m2r_slide);
				recentTransaction
						.replace(
								R.id.second_fragment_root,
								fragment,
								com.zaltatro.fm.channel.ChannelFragment.class
										.getSimpleName()).addToBackStack(null)
						.commit();
				MobclickAgent.onEvent(getActivity(),"entry_recent_listen");
				break;
			case R.id.live_appoint_ll:
				MobclickAgent.onEvent(hostActivity, "entry_liveappoint_count");
				fragment = new LiveAppointFragment();
				FragmentTransaction liveAppointTransaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				liveAppointTransaction.setCustomAnimations(
						R.anim.activity_r2m_slide, R.anim.activity_m2r_slide,
						R.anim.activity_r2m_slide, R.anim.activity_m2r_slide);
				liveAppointTransaction
						.replace(
								R.id.second_fragment_root,
								fragment,
								com.zaltatro.fm.channel.ChannelFragment.class
										.getSimpleName()).addToBackStack(null)
						.commit();
				break;
			// The alarm page is preset with remaining seconds: from the live SleepTimer if one
			// exists, else from surplusTime when play-finish is set, else 0. Example: surplusTime
			// "05:30" gives 5 * 60 + 30 = 330 seconds, and play-finish is flagged on the page when
			// that listener is enabled.
			case R.id.alarm_ll:
				AlarmFragment alarmFragment = new AlarmFragment();
				alarmFragment.setCallback(this);
				if (sleepTimer != null) {
					int seconds = sleepTimer.getRemainingSeconds();
					alarmFragment.setPresetSeconds(seconds);
				} else {
					VoiceLog.debug("dana", "surplusTime=" + surplusTime);
					if (surplusTime == null || surplusTime.equals("00:00")) {
						alarmFragment.setPresetSeconds(0);
					} else {
						int isSet = AppPreferences.getInstance()
								.getIsSetPlayFinish();
						VoiceLog.debug("dana", "isSetPlayFinish=" + isSet);
						if (isSet > 0) {
							String[] ss = surplusTime.split(":");
							int surMinutes = Integer.parseInt(ss[0]);
							int surSeconds = Integer.parseInt(ss[1]);
							int surplus = surMinutes * 60 + surSeconds;
							alarmFragment.setPresetSeconds(surplus);
							if (playFinishEnabled) {
								alarmFragment.setPlayFinish(true);
							}
						} else {
							alarmFragment.setPresetSeconds(0);
						}
					}
				}

				FragmentTransaction alarmTransaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				alarmTransaction.setCustomAnimations(
						R.anim.activity_r2m_slide, R.anim.activity_m2r_slide,
						R.anim.activity_r2m_slide, R.anim.activity_m2r_slide);
				alarmTransaction
						.replace(
								R.id.second_fragment_root,
								alarmFragment,
								com.zaltatro.fm.channel.ChannelFragment.class
										.getSimpleName()).addToBackStack(null)
						.commit();
				break;

			case R.id.setting_ll:
				fragment = new SettingFragment();
				FragmentTransaction settingTransaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				settingTransaction.setCustomAnimations(
						R.anim.activity_r2m_slide, R.anim.activity_m2r_slide,
						R.anim.activity_r2m_slide, R.anim.activity_m2r_slide);
				settingTransaction
						.replace(
								R.id.second_fragment_root,
								fragment,
								com.zaltatro.fm.channel.ChannelFragment.class
										.getSimpleName()).addToBackStack(null)
						.commit();
				break;

			}
		}
		// Login, account and feedback rows open activities and use the longer 2000 ms window.
		if ((curTime - lastClickTime) >= 2000) {
			switch (v.getId()) {
			case R.id.login_ll:
				Intent loginIntent = new Intent(hostActivity,
						LoginActivity.class);
				// Request code 0 for login; the account page below uses 1, which onActivityResult
				// checks.
				startActivityForResult(loginIntent, 0);
				AppUtils.slideOutToRight(getActivity());
				break;

			case R.id.has_login_rl:
				Intent quitIntent = null;
				User user = UserSession.getCurrentUser();
				// A session without a user id counts as logged out: the click goes to the login
				// row, whose onClick runs before lastClickTime is updated and so passes the
				// window.
				if (user.getUserId() == null || !(user.getUserId().length() > 0)) {
					loginLayout.performClick();
					break;
				}
				quitIntent = new Intent(hostActivity, QuitActivity.class);
				startActivityForResult(quitIntent, 1);
				AppUtils.slideOutToRight(getActivity());
				break;
			case R.id.feedback_ll:
				Intent conversationIntent = new Intent(hostActivity,
						ConversationActivity.class);
				hostActivity.startActivity(conversationIntent);
				break;
			}
			lastClickTime = curTime;
		}
	}

	/**
	 * Priority order: updated programs, then program count, then radio count. Example: updateCount
	 * 0, programCount 0 and radioCount 3 give "3个电台" with the red tip hidden.
	 */
	private void updateProgramCountText() {
		if (updateCount > 0) {
			programCountText.setText(updateCount + "个节目有更新");
			redTipView.setVisibility(View.VISIBLE);
		} else if (programCount > 0) {
			programCountText.setText(programCount + "个节目");
			redTipView.setVisibility(View.GONE);
		} else if (radioCount > 0) {
			programCountText.setText(radioCount + "个电台");
			redTipView.setVisibility(View.GONE);
		} else {
			programCountText.setText("0" + "个节目");
			redTipView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		VoiceLog.debug("morgan", "resultCode = " + resultCode);
		// Request 1 is the QuitActivity launch from the logged-in header.
		if (requestCode == 1 && resultCode == 6) { // 退出登录后，恢复未登录界面
			hasLoginLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			// The recount is posted 400 ms later on the worker handler; nothing is sent if the
			// worker handler is null.
			if (workerHandler != null) {
				Message message = new Message();
				message.what = MSG_REFRESH_COLLECT_LIST;
				workerHandler.sendMessageDelayed(message, 400);
			}
		}

	}

	/**
	 * Writes straight to the views, which is why it is registered only from onActivityCreated
	 * until onDestroyView or onAppExit.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			VoiceLog.debug(logTag, "onReceive--->" + action);
			if (action.equals("com.zaltatro.fm.login.success")) { // 接收到登录成功广播，进行恢复
				hasLoginLayout.setVisibility(View.VISIBLE);
				loginLayout.setVisibility(View.GONE);
				usernameText.setText(UserSession.getCurrentUser().getUserName());
				ImageLoaderHelper.displayImage(UserSession.getCurrentUser().getHeadUrl(),
						headImage, imageOptions, getActivity());
				if (workerHandler != null) {
					Message message = new Message();
					// MSG_REFRESH_COLLECT equals MSG_REFRESH_COLLECT_LIST, so after 400 ms the
					// worker recounts collects for the new user.
					message.what = MSG_REFRESH_COLLECT;
					workerHandler.sendMessageDelayed(message, 400);
				}
			} else if (action.equals("com.zaltatro.fm.modify.name.success")) { // 接收到昵称修改成功的广播
				String newName = intent.getStringExtra("name");
				if (newName != null) {
					usernameText.setText(newName);
				}
			} else if (action.equals("com.zaltatro.fm.modify.head.success")) { // 接收到头像修改成功的广播
				String avatarUrl = intent.getStringExtra("head");
				if (avatarUrl != null) {
					ImageLoaderHelper.displayImage(
							avatarUrl, headImage, imageOptions, getActivity());
				}
			} else if (action
					.equals("com.zaltatro.fm.recent.listening.record")) {
				// Senders must include extras, since the bundle is read without a null check.
				Bundle bundle = intent.getExtras();
				String recentListeningName = bundle
						.getString("recentListening_recordResult");
				recentListeningText.setText(recentListeningName);
			} else if (action // 更新我的页面“直播预约”栏目所显示的文字信息
					.equals("com.zaltatro.fm.live.reservation.record")) {
				Bundle bundle = intent.getExtras();
				String liveReservationName = bundle
						.getString("liveReservation_recordResult");
				liveAppointText.setText(liveReservationName);
			} else if ("com.zaltatro.fm.timer.off.cancel"
					.equals(action)) {
				// Stops the countdown and the internal-player play-finish listener; the vitamio
				// listener keeps running.
				cancelSleepTimer();
				stopPlayStateListener();
			} else if ("update_liveappoint_datas"
					.equals(action)) {
				updateLiveAppointText(); // 更新我的页面“直播预约”栏目上的数据
			} else if (action
					.equals("com.zaltatro.fm.refresh_download")) {
				sendWorkerEmptyMessage(MSG_REFRESH_DOWNLOAD);
			} else if (action
					.equals("com.zaltatro.fm.main_click_downloading_notify")) {
				// performClick calls onClick synchronously, so the flag is true exactly while the
				// download case reads it and is reset right after; the debounce can still drop the
				// click.
				clickingDownloadNotify = true;
				downloadLayout.performClick();
				clickingDownloadNotify = false;
			} else if (action
					.equals("com.zaltatro.fm.main_click_downloaded_notify")) {
				downloadLayout.performClick();
			} else if (action
					.equals("KG_ACTION_PROGRAM_COLLECT_DATA")) {
				loadCollectCounts();
			}
		}
	};

	/**
	 * Lists every action that actionReceiver handles; an action handled there but not added here
	 * never arrives.
	 */
	private void registerReceivers() {

		IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction("com.zaltatro.fm.login.success");
		actionFilter.addAction("com.zaltatro.fm.modify.name.success");
		actionFilter.addAction("com.zaltatro.fm.modify.head.success");
		actionFilter.addAction("com.zaltatro.fm.timer.off.cancel");
		actionFilter.addAction("com.zaltatro.fm.recent.listening.record");
		actionFilter.addAction("com.zaltatro.fm.live.reservation.record");
		actionFilter.addAction("update_liveappoint_datas");
		actionFilter.addAction("com.zaltatro.fm.refresh_download");
		actionFilter.addAction("com.zaltatro.fm.main_click_downloading_notify");
		actionFilter.addAction("com.zaltatro.fm.main_click_downloaded_notify");
		actionFilter.addAction("KG_ACTION_PROGRAM_COLLECT_DATA");
		hostActivity.registerReceiver(actionReceiver, actionFilter);
		receiverRegistered = true;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * Resets the tip guard and registers a fresh PlayerMessageHandler bound to the UI handler
	 * under logTag, so progress reaches onHandleMessage.
	 */
	public void startPlayStateListener() {
		sleepTipShown = false;
		if (handler == null) {
			VoiceLog.debug("dana", "mUiHandler==null");
		} else {
			VoiceLog.debug("dana", "mUiHandler!=null");
		}
		playFinishEnabled = true;
		playStateListener = new PlayerMessageHandler(handler);
		InternalPlaybackServiceUtil
				.addPlayStateListener(logTag, playStateListener);
	}

	public void setPlayFinishEnabled(boolean playFinish) {
		playFinishEnabled = playFinish;
	}
	public void setVitamioEnabled(boolean vitamio){
		vitamioEnabled = vitamio;
	}

	public String getSurplusTime() {
		return surplusTime;
	}

	/**
	 * With the handler cleared and surplusTime null, the alarm click presets 0 until a new run
	 * computes the remaining time.
	 */
	public void stopPlayStateListener() {
		if (playStateListener != null) {
			InternalPlaybackServiceUtil.removePlayStateListener(logTag);
			playStateListener.setHandler(null);
			playStateListener = null;
		}
		surplusTime = null;
	}

	/**
	 * Hands this fragment, as a RefreshListener, to the forwarder registered under logTag with the
	 * vitamio playback service.
	 */
	public void startVitamioListener() {
		sleepTipShown = false;
		vitamioPlayStateListener = new PlayerCallbackForwarder(this);
		PlaybackServiceManager.addListener(logTag, vitamioPlayStateListener);
	}

	public void stopVitamioListener() {
		if (vitamioPlayStateListener != null) {
			PlaybackServiceManager.removeListener(logTag);
			vitamioPlayStateListener = null;
		}
		surplusTime = null;
	}

	/**
	 * Player position and duration in milliseconds for the progress handling; resumePosition of -1
	 * means no stored resume point.
	 */
	private int playPosition = 0, playDuration = 0;
	private int resumePosition = -1;

	/**
	 * In record playback mode, computes the clock time reached: the record's start time plus the
	 * player position in seconds plus the record's order. surplusTime is then the record end time,
	 * which has no seconds part and so gets ":00" appended, minus that time. Only the "00:10" tip
	 * is sent here, once per run.
	 */
	@Override
	public void onRefresh() {
		if (PlaybackServiceManager.isRecordPlayMode()) {
			ChannelRecordFile record = PlaybackServiceManager.getCurrentRecord();
			if (record != null) {

				if (AppPreferences.getInstance().getIsSetPlayFinish() > 0) {
					String timeForSeconds = ChannelRecordFile.addSecondsToTimeWithSeconds(record.getDate(), record.getStartTime(), (int)PlaybackServiceManager.getPosition() / 1000 + record.getOrder());
					surplusTime = AppUtils.subtractDuration(record.getEndTime() + ":00", timeForSeconds);
					if (surplusTime.equals("00:10")) {
						if (!sleepTipShown) {
							Intent timerTip = new Intent("com.zaltatro.fm.timer.off.tip");
							if (hostActivity != null) {
								sleepTipShown = true;
								hostActivity.sendBroadcast(timerTip);
							}
						}
					}
				}
			}
		}
	}

}
