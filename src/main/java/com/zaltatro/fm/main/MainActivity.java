/*
 * The main tabbed screen: a pager that cannot be swiped holds three fragments, and a radio group
 * of tabs switches between them. Three stacked drag-to-close containers sit above the pager and
 * hold detail fragments. onCreate starts SDKs and background work (hosts config, statistics
 * upload, update check, resource pack, channel list) and restores a pending sleep timer from
 * preferences. It then routes the launch intent by action (alarm, shortcut, push, live info,
 * appointment) to playback or a program info page, and onNewIntent does the same for later
 * intents. Static fields expose the live instance, the tab fragments and the overlay containers to
 * other classes.
 */
package com.zaltatro.fm.main;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.channel.ChannelFragment;
import com.zaltatro.fm.api.CloudCollection;
import com.zaltatro.fm.api.ProgramCollectManager;
import com.zaltatro.fm.common.FmBaseWorkerFragmentActivity;
import com.zaltatro.fm.common.TrackedComponent;
import com.zaltatro.fm.db.dao.RadioLocationDao;
import com.zaltatro.fm.discover.DiscoverFragment;
import com.zaltatro.fm.discover.FindMoreFragment;
import com.zaltatro.fm.resource.ResourcePackDownloader;
import com.zaltatro.fm.channelfetch.ChannelListLoader;
import com.zaltatro.fm.play.PlayBarController;
import com.zaltatro.fm.play.PlayFragmentNewActivity;
import com.zaltatro.fm.play.playback.RadioPlaybackManager;
import com.zaltatro.fm.play.scroll.PlaybackToastController;
import com.zaltatro.fm.poll.PollDataManager;
import com.zaltatro.fm.poll.PollService;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.Keys;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.programinfo.ProgramInfoFragment;
import com.zaltatro.fm.programinfo.ProgramPlayActivity;
import com.zaltatro.fm.radio.FMFragment;
import com.zaltatro.fm.mycenter.MyCenterFragment;
import com.zaltatro.fm.search.SearchFragment;
import com.zaltatro.fm.setting.SettingCallback;
import com.zaltatro.fm.setting.SettingTaskExecutor;
import com.zaltatro.fm.statistics.ActivationReporter;
import com.zaltatro.fm.update.UpdateManager;
import com.zaltatro.fm.update.UpdateChecker.UpdateInfo;
import com.zaltatro.fm.util.Callback;
import com.zaltatro.fm.util.DialogHelper;
import com.zaltatro.fm.util.DisplayUtil;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.fm.views.DialogManager;
import com.zaltatro.fm.views.DragLinerLayout;
import com.zaltatro.fm.views.ShadowLinerLayout;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.fm.xg_push.PushHelper;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.base.ListFragmentPagerAdapter;
import com.zaltatro.fm.play.view.PlayViewPager;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.component.user.LoginActivity;
import com.zaltatro.framework.component.user.UserSession;
import com.zaltatro.framework.device.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends FmBaseWorkerFragmentActivity implements
		OnPageChangeListener, OnClickListener,
		OnCheckedChangeListener,SettingCallback,DragLinerLayout.DragListener {
	/**
	 * Set to this in onCreate and onResume and cleared in onStop and onDestroy, so it is null
	 * whenever the activity is stopped; callers must check it.
	 */
	public static MainActivity instance;
	/**
	 * Overlay containers stacked in order second, third, fourth. Opening one by drag draws a
	 * shadow on the layer beneath it (see onDragOpened), and closing it clears that shadow and
	 * pops one back stack entry.
	 */
	public static DragLinerLayout secondFragmentLayout;
	public static DragLinerLayout thirdFragmentLayout;
	public static DragLinerLayout fourthFragmentLayout;
	private static final String logTag = MainActivity.class.getSimpleName();

	/**
	 * Assigned in initViews, either to fragments the fragment manager already holds or to new
	 * ones; discoverFragment is cleared in onDestroy.
	 */
	public static DiscoverFragment discoverFragment = null;
	public static FMFragment radioFragment = null;
	public static MyCenterFragment myCenterFragment = null;

	private PlayViewPager pager;
	private ListFragmentPagerAdapter pagerAdapter;

	private RadioGroup tabGroup;
	private View tabView;
	private RelativeLayout playBarLayout;
	private ImageView searchButton;

	/**
	 * These three flags are written and read by other components through the accessors below; this
	 * class itself never reads them.
	 */
	private boolean dragging;
	private boolean interceptingBack;
	private boolean hideRequested;

	/**
	 * Only a true value paints the shadow, across the full root width. False just records the
	 * flag, which leaves any drawn shadow in place. The flag also makes onDragOpened skip
	 * redrawing the root shadow and onDragCanceled keep it.
	 */
	public void setShadowVisible(boolean shadowVisible) {
		this.shadowVisible = shadowVisible;
		if(shadowVisible){
			shadowRoot.setShadowDrawable(getResources().getDrawable(R.drawable.shadow));
			shadowRoot.setShadowWidth(shadowRoot.getWidth());
		}
	}


	private boolean shadowVisible;


	public boolean getDragging() {
		return dragging;
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	public boolean getInterceptingBack() {
		return interceptingBack;
	}

	public void setInterceptingBack(boolean intercept) {
		interceptingBack = intercept;
	}

	public void setHideRequested(boolean hideRequested) {
		this.hideRequested = hideRequested;
	}


	private ShadowLinerLayout shadowRoot;
	/**
	 * True after recreation from saved state, because onSaveInstanceState always stores isGC as
	 * true; it stops a recreated activity from replaying an alarm launch.
	 */
	private boolean restoredFromGc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 1800000 ms is 30 minutes, the gap the analytics library allows before it counts a new
		// session.
		MobclickAgent.setSessionContinueMillis(1800000L);
		MobclickAgent.setDebugMode(VoiceLog.isDebugEnabled());
		MobclickAgent.openActivityDurationTrack(false);//关闭自动采集页面埋点
		ShareSDK.initSDK(this);
		instance = this;
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		syncCollectedPrograms();
		loadHostsConfig();
		registerNotificationReceiver();
		// An unauthorized cloud collection means the stored login is no longer valid, so the
		// session is cleared and a re-login dialog is offered.
		CloudCollection collection = CloudCollection.getInstance();
		if (collection.isUnauthorized()) {
			UserSession.clearSession();
			showLoginDialog();
		}

		initPush();
		// initViews assigns myCenterFragment, which the sleep timer block below dereferences, so
		// this call must stay before it.
		initViews();

		// 启动 检测是否有播放时间的设置并且未播放完毕

		if (myCenterFragment.getSleepTimer() == null) {
			// A pending timer is restored only when the fragment has none running. Play-to-end
			// modes are re-enabled by flag; otherwise the remaining seconds of a timed span are
			// recomputed.
			long timingTime = AppPreferences.getInstance().getSetTimingTime();
			long currentTime = Calendar.getInstance()
					.getTimeInMillis();
			int serverSpan = AppPreferences.getInstance()
					.getChannelPlayColockSec();

			int playFinish = AppPreferences.getInstance()
					.getIsSetPlayFinish();
			VoiceLog.debug("kestrel", "isSetPlayFinish=" + playFinish + ",song="
					+ AppUtils
							.isStreamingMode());
			// The play-finish flag together with record play mode picks the record-playback
			// variant; the next branch covers non-streaming programs.
			if (playFinish > 0
					&& PlaybackServiceManager.isRecordPlayMode()) {
				// 电台完毕后
				if (myCenterFragment != null) {

					VoiceLog.debug("kestrel",
							"电台回播完毕后自动关闭，设置myFragmentNew倒计时");
					myCenterFragment.setVitamioEnabled(true);
				}

			} else if (playFinish > 0 && !AppUtils.isStreamingMode()) {
				// 节目完毕后
				if (myCenterFragment != null) {
					VoiceLog.debug("kestrel",
							"节目播放完毕后自动关闭，设置myFragmentNew倒计时");
					myCenterFragment.setPlayFinishEnabled(true);
				}
			} else {
				// Example: serverSpan 1800 s with the timer set 600 s ago gives alreadSetTimeSpan
				// 600, so the timer restarts for 1200 s. If 2000 s have passed, all three stored
				// timer values are reset to zero instead.
				if (serverSpan > 0) {
					// 还需要设置时间
					long alreadSetTimeSpan = (currentTime - timingTime) / 1000;
					if (alreadSetTimeSpan < serverSpan) {
						VoiceLog.debug("kestrel", "重新设置时间");
						myCenterFragment.startSleepTimerSeconds(
							(int) (serverSpan - alreadSetTimeSpan));
					} else {
						VoiceLog.debug("kestrel", "不需要重新设置时间");
						// 清空数据
						AppPreferences.getInstance()
								.setChannelPlayColockSec(0);
						AppPreferences.getInstance().setSetTimingTime(0L);
						AppPreferences.getInstance().setIsSetPlayFinish(0);
					}
				}
			}
		}

		// The Wi-Fi traffic choice made in settings is copied into the value used during playback
		// at each launch.
		AppPreferences.getInstance().setWifiFlowOnPlay(
				AppPreferences.getInstance().getWifiFlowOnSetting());


		initPlayerController();
		// Started in onResume and stopped in onPause, so it must exist before the first onResume.
		tabController=new PlaybackToastController(this,tabGroup);

		try {
			// The window flag is looked up by name at run time instead of being referenced
			// directly. If the field is absent or cannot be read, both exceptions are swallowed
			// and the window flags stay unchanged.
			int FLAG_NEEDS_MENU_KEY = WindowManager.LayoutParams.class
					.getField("FLAG_NEEDS_MENU_KEY").getInt(null);
			getWindow().addFlags(FLAG_NEEDS_MENU_KEY);
		} catch (NoSuchFieldException e) {
			// Ignore when the field is missing
		} catch (IllegalAccessException e) {
		}

		checkUpdate();

		ResourcePackDownloader downloader = new ResourcePackDownloader(this);
		downloader.startDownload();

		// The loaded flag is set right after the background load starts, not when it finishes, so
		// a second onCreate in the same process does not start another load.
		if (!ChannelListLoader.getInstance().getLoaded()) {
			// 批量重载
			ChannelListLoader.getInstance().loadInBackground();
			ChannelListLoader.getInstance().setLoaded(true);
		}

		uploadStatistics();

		if (savedInstanceState != null
				&& savedInstanceState.containsKey("isGC")) {

			restoredFromGc = savedInstanceState.getBoolean("isGC");

		}
		VoiceLog.debug("kestrel", "isGC=" + restoredFromGc);

		Intent i = getIntent();

		// An alarm launch is acted on only for a fresh start; a recreated activity carries the
		// same intent and must not replay the alarm.
		if (!restoredFromGc && i != null && i.getAction() != null
				&& i.getAction().equals("com.zaltatro.fm.alarmclock")) {
			VoiceLog.debug("heron", " 闹钟启动 进入MainActivity");
			alarmTriggered= true;
			playAlarmChannel();

		}

		if (i != null && i.getAction() != null
				&& i.getAction().equals(Keys.shortcutIntentMain)) {
			// A missing extra falls back to key 1.
			long cid = i.getLongExtra(Keys.shortcutIntentMain, 1);

			shortcutTriggered= true;
			playChannelList(cid);

		}

		// This chain is separate from the two if blocks above. An alarm or shortcut intent
		// therefore also reaches the final else branch, where the flags set above decide whether
		// the play screen opens.
		if (i != null && i.getAction() != null
				&& i.getAction().equals(Keys.pushIntentMain)) {

			VoiceLog.debug("kestrel", " MainActivity oncreate.....");
			playChannelByKey(i.getIntExtra("channel_key", -1));
		}else if (i != null && i.getAction() != null
				&& i.getAction().equals(Keys.pushLiveInfoIntentMain)) {
			System.out.println("key="+i.getIntExtra("key", -1));
			ProgramInfoFragment fragment = new ProgramInfoFragment();
			Bundle data = new Bundle();
			data.putInt("key", i.getIntExtra("key", -1));
			fragment.setArguments(data);
			// Uses the static instance, which is this at this point because onCreate set it
			// earlier.
			android.support.v4.app.FragmentTransaction transaction = instance.getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.second_fragment_root,
					fragment, ProgramInfoFragment.class.getSimpleName())
					.addToBackStack(null).commit();
		}
		else if (i != null && i.getAction() != null
				&& i.getAction().equals(Keys.liveAppointAction)) {

			playChannelByKey(i.getIntExtra("channel_key", -1));
		}
		  else {
			// In the alarm case this intent is only started from the dialog's handlers. In the
			// shortcut case it is started directly here.
			Intent intent = new Intent(this, PlayFragmentNewActivity.class);

			// With only the stored exit flag set, neither inner branch runs and no activity
			// starts. The alarm case waits for the user through a dialog, and the shortcut case
			// starts the play screen at once.
			if (AppPreferences.getInstance()
					.getExitFromPlayFragmentActivity()
					|| alarmTriggered || shortcutTriggered) {
				if (alarmTriggered) {
					ArrayList<RadioEntry> channelList = RadioLocationDao
							.getInstance()
							.queryByKey(
									AppPreferences.getInstance()
											.getAlarmRadio());
					// Fallback title used when no channel matches the stored alarm key.
					String title="闹钟电台";
					if (channelList.size()>0){
						title = channelList.get(0).getTitle();
					}

					// Both dialog handlers do the same thing: they mark the intent for alarm
					// playback, clear the pending alarm preference and open the play screen.
					DialogManager.getInstance().showDialog(this, new OnClickListener() {
						@Override
						public void onClick(View v) {
							intent.putExtra("play", true);
							intent.putExtra("playAlarmMusic", true);
							AppPreferences.getInstance().setAlarmPending(false);
							VoiceLog.debug("kestrel", "跳入播放页1");
							startActivity(intent);
						}
					}, "定时播放提醒",
							"马上收听《" + title + "》", "确定", new Callback() {
								@Override
								public void call() {
									intent.putExtra("play", true);
									intent.putExtra("playAlarmMusic", true);
									AppPreferences.getInstance().setAlarmPending(false);
									VoiceLog.debug("kestrel", "跳入播放页2");
									startActivity(intent);
								}
							});
				}
				if (shortcutTriggered) {
					intent.putExtra("play", true);
					intent.putExtra("playShortcutMusic", true);
					startActivity(intent);
				}

			}

			// An intent carrying isShowColockTip as true shows the clock tip toast once on
			// creation.
			if (getIntent() != null && getIntent().hasExtra("isShowColockTip")
					&& getIntent().getBooleanExtra("isShowColockTip", false)) {
					showToast(R.string.colock_tip);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Always true, so any instance recreated from this bundle sees restoredFromGc and skips
		// alarm handling.
		outState.putBoolean("isGC", true);
	}

	/**
	 * Syncs collected programs on the settings executor, but only when
	 * logged in and a network is available.
	 */
	public void syncCollectedPrograms() {
		if (AppPreferences.getInstance().getIsLogin()
				&& NetworkUtil.isNetworkAvailable(this)) {
			SettingTaskExecutor.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					ProgramCollectManager.getInstance().syncPrograms();
				}
			});
		}

	}

	/**
	 * On a background thread, reports the first-run flag as 1 or 0 and clears it before reporting,
	 * so later launches report 0. When offline, the value is written to a cache file of
	 * space-separated numbers instead. Online, each cached value is also reported and then the
	 * file is deleted. Example: a cache of "1 " splits to ["1"] and is reported as 1. An
	 * ApiException stops the remaining reports, and the cache is left in place.
	 */
	private void uploadStatistics() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ActivationReporter reporter = new ActivationReporter(MainActivity.this);

					boolean firstIn = AppPreferences.getInstance().getFirstIn();
					int int_firstIn = firstIn ? 1 : 0;
					AppPreferences.getInstance().setFirstIn(false);
					if (NetworkUtil.isNetworkAvailable(MainActivity.this)) {
						reporter.reportActivation(int_firstIn);
						
						String cacheVal = FileUtils.readString(statsCacheKey);
						VoiceLog.debug("heron", "统计缓存 " + cacheVal);
						if (!TextUtils.isEmpty(cacheVal)) {
							String[] values = cacheVal.split(" ");
							for (int i = 0; i < values.length; i++) {

								// A token that does not parse is reported as 0.
								reporter.reportActivation(DisplayUtil.parseInt(values[i], 0));
							}

						}

						// 网络可用时清空统计缓存
						FileUtils.delete(statsCacheKey);
					} else {
						FileUtils.createFile(statsCacheKey, 0);
						String writeStr = String.valueOf(int_firstIn) + " ";
						FileUtils.writeBytes(statsCacheKey, writeStr.getBytes());

					}

				} catch (ApiException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();

	}

	/**
	 * Cache file path for statistics that could not be sent offline; it sits under the app storage
	 * root.
	 */
	public static final String statsCacheKey = StoragePaths.ROOT_DIR
			+ "active";


	/**
	 * Plays the first channel stored under the alarm radio key; an empty or null result plays
	 * nothing.
	 */
	private void playAlarmChannel() {
		ArrayList<RadioEntry> channelList = RadioLocationDao
				.getInstance()
				.queryByKey(
						AppPreferences.getInstance()
								.getAlarmRadio());
		if (channelList != null && channelList.size() > 0) {
			VoiceLog.debug("heron", "闹钟电台 " + channelList.get(0).getTitle() + " "
					+ channelList.size());
			RadioPlaybackManager.getInstance()
			.playAt(
					channelList,
					0,
					1, 0L);
		}
	}

	/**
	 * Plays the first entry of the channels found for the key; the result list is used without a
	 * null check.
	 */
	private void playChannelList(long key) {
		ArrayList<RadioEntry> channelList = RadioLocationDao.getInstance().queryByKey(
				key);

		VoiceLog.debug("finch", "initA :"+channelList.size());
		RadioPlaybackManager.getInstance().playAt(channelList, 0, 1, 0L);

	}

	public PlayViewPager getPager() {
		return pager;
	}

	/** The overlay layer that the Radio tab opens its channel lists in. */
	public DragLinerLayout getSlidingLayout() {
		return secondFragmentLayout;
	}

	private PlayBarController playerController;

	private void initPlayerController() {
		// Passes the static instance, which onCreate has already set to this.
		playerController = new PlayBarController(instance);
	}


	private void initViews() {
		playBarLayout = (RelativeLayout) findViewById(R.id.play_bar_root);
		searchButton = (ImageView) findViewById(R.id.tab_view_search);
		searchButton.setOnClickListener(this);
		pager = (PlayViewPager) findViewById(R.id.mPager);
		// With three pages, an offscreen limit of 3 keeps every tab fragment alive. Swiping is
		// disabled, so only the tab group changes pages.
		pager.setOffscreenPageLimit(3);
		pager.setScrollEnabled(false);
		// A fragment the manager already holds under the class-name tag is reused, so after
		// recreation the static field points at the attached instance and not at a detached copy.
		if (getSupportFragmentManager().findFragmentByTag(MyCenterFragment.class.getName()) != null) {
			myCenterFragment = (MyCenterFragment) getSupportFragmentManager().findFragmentByTag(
					MyCenterFragment.class.getName());
		} else {
			myCenterFragment = new MyCenterFragment();
		}

		if (getSupportFragmentManager().findFragmentByTag(FMFragment.class.getName()) != null) {
			radioFragment = (FMFragment) getSupportFragmentManager().findFragmentByTag(
					FMFragment.class.getName());
		} else {
			radioFragment = new FMFragment();
		}

		if (getSupportFragmentManager().findFragmentByTag(DiscoverFragment.class.getName()) != null) {
			discoverFragment = (DiscoverFragment) getSupportFragmentManager().findFragmentByTag(
					DiscoverFragment.class.getName());
		} else {
			discoverFragment = new DiscoverFragment();
		}

		tabGroup = (RadioGroup) findViewById(R.id.main_radio);
		tabGroup.setOnCheckedChangeListener(this);
		tabView = findViewById(R.id.tab_view);

		// List order fixes the page indexes: 0 discover, 1 radio, 2 my center. onCheckedChanged
		// and onPageSelected rely on these indexes.
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(discoverFragment);
		fragments.add(radioFragment);
		fragments.add(myCenterFragment);

		pagerAdapter = new ListFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		// Restores the saved page index. Only tabs 0 and 1 write it in onCheckedChanged, so
		// choosing the third tab keeps the earlier value.
		pager.setCurrentItem(AppPreferences.getInstance().getWhichPageExit(), false);

		MobclickAgent.onEvent(this, "tab_discover");

		shadowRoot = (ShadowLinerLayout) findViewById(R.id.root);
		secondFragmentLayout = ((DragLinerLayout) findViewById(R.id.second_fragment_root));
		secondFragmentLayout.setDragListener(this);
		thirdFragmentLayout = (DragLinerLayout) findViewById(R.id.third_fragment_root);
		thirdFragmentLayout.setDragListener(this);
		fourthFragmentLayout = ((DragLinerLayout) findViewById(R.id.fourth_fragment_root));
		fourthFragmentLayout.setDragListener(this);

	}

	private Dialog loginDialog;
	/** A loading dialog over the main page; the play bar dismisses it when its play list is empty. */
	public static Dialog loadingDialog;

	private void showLoginDialog() {
		// The dialog is created once and reshown later. Nothing happens while it is already
		// showing.
		if ((loginDialog == null) || !loginDialog.isShowing()) {
			if (loginDialog != null) {
				loginDialog.show();
			} else {
				loginDialog = DialogHelper.showReloginDialog(MainActivity.this,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								loginDialog.dismiss();
								Intent intent = new Intent(MainActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								loginDialog.dismiss();
							}
						});
			}
		}
	}

	private void registerNotificationReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.fm.notification.music");
		filter.addAction("com.zaltatro.fm.get_programinfo");
		// Registered in onCreate and unregistered in onDestroy.
		registerReceiver(notificationReceiver, filter);
	}

	private void unregisterNotificationReceiver() {
		if (null != notificationReceiver) {
			unregisterReceiver(notificationReceiver);
		}

		// Nulling the field makes any later unregister call skip unregisterReceiver.
		notificationReceiver = null;

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each tab logs an analytics event and jumps to its page without animation. The third tab
		// also refreshes the my-center fragment instead of storing the page.
		switch (checkedId) {
		case R.id.find:
			MobclickAgent.onEvent(this, "tab_discover");
			pager.setCurrentItem(0, false);
			AppPreferences.getInstance().setWhichPageExit(0);
			break;
		case R.id.radio:
			MobclickAgent.onEvent(this, "tab_channel");
			pager.setCurrentItem(1, false);
			AppPreferences.getInstance().setWhichPageExit(1);
			break;
		case R.id.mine:
			MobclickAgent.onEvent(this, "tab_mine");
			pager.setCurrentItem(2, false);
			if (myCenterFragment != null) {
				myCenterFragment.refresh();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab group in step with the page. It assumes the radio buttons are direct
		// children in page order. The check avoids re-checking a button that is already checked.
		if (tabGroup.getCheckedRadioButtonId() != tabGroup.getChildAt(position)
				.getId()) {
			VoiceLog.debug("heron", "onPageSelected " + position);
			((RadioButton) tabGroup.getChildAt(position)).setChecked(true);

		}

		if (position == 2) {
			if (myCenterFragment != null) {
				myCenterFragment.updateRecentListeningText();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Search opens in the second overlay under the ChannelFragment tag, so the fallback lookup
		// in onKeyDown finds it by that tag.
		switch (v.getId()) {
		case R.id.play_bar_root:
			startActivity(new Intent(this, PlayFragmentNewActivity.class));
			MobclickAgent.onEvent(this, "playBottomBar", Build.MODEL);
			break;
		case R.id.tab_view_search:
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.activity_r2m_slide,
					R.anim.activity_m2r_slide,
					R.anim.activity_r2m_slide,
					R.anim.activity_m2r_slide);
			transaction.replace(R.id.second_fragment_root,
					new SearchFragment(),
					ChannelFragment.class.getSimpleName()).addToBackStack(null).commit();
			MobclickAgent.onEvent(this, "tab_search");
			break;
		default:
			break;

		}

	}



	private UpdateManager updateManager = UpdateManager.getInstance();

	/**
	 * Message id posted by checkUpdate to the worker thread and handled in handleWorkerMessage.
	 */
	private final int updateMsg = 65537;

	@Override
	protected void handleWorkerMessage(Message msg) {
		switch (msg.what) {
		case updateMsg:
			try {
				updateManager.checkUpdate();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Message id the broadcast receiver sends with the program key in arg1; onHandleMessage
	 * handles it.
	 */
	private final int programInfoMsg = 131073;

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case programInfoMsg:
			ProgramInfoFragment fragment = new ProgramInfoFragment();
			Bundle data = new Bundle();
			data.putInt("key", msg.arg1);
			fragment.setArguments(data);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.activity_no_slide,
					R.anim.activity_m2r_slide,
					R.anim.activity_no_slide,
					R.anim.activity_m2r_slide);
			transaction.replace(R.id.fourth_fragment_root,
							fragment, ProgramInfoFragment.class.getSimpleName()).addToBackStack(null)
							.commitAllowingStateLoss();
			break;
		default:
			break;

		}

	}

	private PollDataManager pollListener = null;

	private boolean serviceBound = false;

	/**
	 * serviceBound follows the connection state. On connect, pollListener is handed to the
	 * service's local binder as its callback.
	 */
	private ServiceConnection pollConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceBound = true;
			PollService.LocalBinder binder = (PollService.LocalBinder) service;
			if (binder != null) {
				binder.setCallback(pollListener);
			}

		}
	};

	private final int defaultTimeout = 15;

	/**
	 * For the program info action, a key of -1 means the extra was missing and is ignored. Without
	 * the update flag a new info page is opened through the message handler. With it, an open info
	 * page only switches its key when the key differs.
	 */
	private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			if ("com.zaltatro.fm.notification.music".equals(action)) {
				@SuppressWarnings("unused")
				int cmd = intent.getIntExtra("cmd", -1);
			} else if ("com.zaltatro.fm.get_programinfo".equals(action)) {
				VoiceLog.debug("plover", "接收来自节目播放节目的广播");
				int key = intent.getIntExtra("key", -1);
				boolean update = intent.getBooleanExtra("update", false);
				if (key != -1) {
					if (!update) {
						Message msg = new Message();
						msg.what = programInfoMsg;
						msg.arg1 = key;
						MainActivity.this.sendMessage(msg);
					} else {
						ProgramInfoFragment fragment = (ProgramInfoFragment) MainActivity.this
								.getSupportFragmentManager().findFragmentByTag(
										ProgramInfoFragment.class
												.getSimpleName());
						if (fragment != null) {
							if (fragment.getProgramKey() != key) {
								fragment.setProgramKey(key);
							}
						}

					}
				}
			}
		}
	};

	private boolean pendingInit = false;

	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty action extra is rebroadcast once and then replaced by an empty string, so
		// later resumes do not send it again.
		String action = getIntent().getStringExtra("action");
		VoiceLog.debug(logTag, "onResume--->" + action);
		if (null != action && action.length() > 0) {
			sendBroadcast(new Intent(action));
			getIntent().putExtra("action", "");
		}
		instance = this;
		if (playerController != null) {
			playerController.refreshPlayBar();
		}
		tabController.start();
		// A launch from the notification opens the streaming play screen or the program play
		// screen, depending on the mode. The flag is reset right after so the next resume does not
		// open it again.
		if (getIntent().getBooleanExtra("isFromNotification", false)) {
			Intent intent = new Intent();
			intent.putExtra("isFrom", "isFromPlay");
			if (AppUtils.isStreamingMode()) {
				intent.setClass(MainActivity.this,
						PlayFragmentNewActivity.class);
			} else {
				intent.setClass(MainActivity.this, ProgramPlayActivity.class);
			}
			startActivity(intent);
		}
		getIntent().putExtra("isFromNotification", false);

	}

	private AppPreferences updatePreference = AppPreferences.getInstance();

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		instance = null;
		System.gc();
	}

	private PlaybackToastController tabController;

	@Override
	protected void onPause() {
		super.onPause();

		if (playerController != null) {
			playerController.onPause();
		}
		tabController.stop();

	}

	private boolean windowAttached = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
		discoverFragment = null;
		VoiceLog.debug("life", "onDestroy " + getClass().getName());
		VoiceLog.debug("heron", "CurrentItem is " + pager.getCurrentItem());
		// Stores the current page as the last page before the process ends.
		AppPreferences.getInstance().setLastPage(pager.getCurrentItem());
		instance = null;
		System.gc();
		if (playerController != null) {
			playerController.onDestroy();
		}
		unregisterNotificationReceiver();
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes the notification posted under this id.
		notificationManager.cancel(1310230);

		// Ends the whole process after cleanup, so all statics and any in-process services end
		// with it.
		android.os.Process.killProcess(android.os.Process.myPid());

	}
	public boolean alarmTriggered;
	public boolean shortcutTriggered;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			VoiceLog.debug("heron", "getBackStackEntryCount =" + getSupportFragmentManager().getBackStackEntryCount());
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
				Fragment fragment1 = getSupportFragmentManager().findFragmentByTag(ProgramInfoFragment.class.getSimpleName());
				if (fragment1 == null)
					fragment1 = getSupportFragmentManager().findFragmentByTag(ChannelFragment.class.getSimpleName());
				getSupportFragmentManager().beginTransaction().remove(fragment1)
						.commit();
				VoiceLog.debug("heron", "getBackStackEntryCount2 =" + getSupportFragmentManager().getBackStackEntryCount());
				result = false;
				break;
			}
			// 返回栈为空时交给系统处理
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;

	}

	@Override
	public void onBackPressed() {
		VoiceLog.debug("heron", "onBackPressedCount =" + getSupportFragmentManager().getBackStackEntryCount());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (!windowAttached) {
			return true;
		}
		if (0 != TrackedComponent.instances.size()) {
			return super.dispatchKeyEvent(event);
		} else if (discoverFragment.isFindMoreShown()
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			FindMoreFragment fragment = (FindMoreFragment) getSupportFragmentManager().findFragmentByTag(FindMoreFragment.class.getSimpleName());
			if (fragment != null) {
				fragment.dismissFragment();
			}
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			moveTaskToBack(true);
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		windowAttached = true;
	}

	/**
	 * The update dialog appears at most once per stored flag, because the flag is cleared right
	 * after showing it. Otherwise updateMsg, handled in handleWorkerMessage, triggers a fresh
	 * check.
	 */
	private void checkUpdate() {
		// Uses the update info already cached by the manager. Only the else path starts a network
		// check, on the worker thread.
		UpdateInfo updateInfo = updateManager.getUpdateInfo();
		if ((updateInfo != null) && updateInfo.isNewVersion()
				&& updatePreference.getCheckUpdateOnLaunch()) {

			DialogHelper.showAlertDialogWithMode(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateManager.startDownload();
				}
			}, "升级到" + updateInfo.getVersionName() + "版本", updateInfo.getVersionInfo(),
					"更新", Gravity.CENTER | Gravity.LEFT);
			updatePreference.setCheckUpdateOnLaunch(false);
		} else {
			sendWorkerEmptyMessage(updateMsg);
		}
	}

	@Override
	public void onDragOpened(DragLinerLayout layout) {
		try {
			if(layout.equals(secondFragmentLayout)){
				if(!shadowVisible){
					shadowRoot.setShadowDrawable(getResources().getDrawable(R.drawable.shadow));
					shadowRoot.setShadowWidth(shadowRoot.getWidth());
				}
			}else if(layout.equals(thirdFragmentLayout)){
				secondFragmentLayout.setShadowDrawable(getResources().getDrawable(R.drawable.shadow));
				secondFragmentLayout.setShadowWidth(shadowRoot.getWidth());
			}else if(layout.equals(fourthFragmentLayout)){
				thirdFragmentLayout.setShadowDrawable(getResources().getDrawable(R.drawable.shadow));
				thirdFragmentLayout.setShadowWidth(shadowRoot.getWidth());
			}
		}catch (Exception e){
		}

	}

	@Override
	public void onDragClosed(DragLinerLayout layout) {
		try {
			if(layout.equals(secondFragmentLayout)){
				shadowRoot.setShadowWidth(0);
			}else if(layout.equals(thirdFragmentLayout)){
				secondFragmentLayout.setShadowWidth(0);
			}else if(layout.equals(fourthFragmentLayout)){
				thirdFragmentLayout.setShadowWidth(0);
			}
			getSupportFragmentManager().popBackStack();
		}catch (Exception e){
		}

	}

	@Override
	public void onDragCanceled(DragLinerLayout layout) {
		try {
			if(layout.equals(secondFragmentLayout)){
				if(!shadowVisible){
					shadowRoot.setShadowWidth(0);
				}
			}else if(layout.equals(thirdFragmentLayout)){
				secondFragmentLayout.setShadowWidth(0);
			}else if(layout.equals(fourthFragmentLayout)){
				thirdFragmentLayout.setShadowWidth(0);
			}
		}catch (Exception e){
		}

	}


	@Override
	protected void onNewIntent(Intent intent) {
		VoiceLog.verbose(logTag, "onNewIntent--->");
		super.onNewIntent(intent);
		// Replacing the stored intent lets onResume read this intent's extras.
		setIntent(intent);
		if (intent != null && intent.getAction() != null
				&& intent.getAction().equals("com.zaltatro.fm.alarmclock")) {
			VoiceLog.debug("heron", " 闹钟启动 进入MainActivity isBackground " + StorageUtils.isBackground(this) + " isScreenOff " + StorageUtils.isScreenOff(this));

			// While in the foreground with the screen on and no alarm ringing, the user confirms
			// through a dialog; otherwise alarm playback starts at once.
			if (!StorageUtils.isBackground(this) && !StorageUtils.isScreenOff(this) && !KugouFMApplication.alarmRinging){
				ArrayList<RadioEntry> channelList = RadioLocationDao
						.getInstance()
						.queryByKey(
								AppPreferences.getInstance()
										.getAlarmRadio());
				String title="闹钟电台";
				if (channelList.size()>0){
					title = channelList.get(0).getTitle();
				}

				DialogManager.getInstance().showDialog(this, new OnClickListener() {
					@Override
					public void onClick(View v) {
						startAlarmPlay();
					}
				}, "定时播放提醒",
						"马上收听《" + title + "》", "确定", new Callback() {
							@Override
							public void call() {
								startAlarmPlay();
							}
						});
			}else{
				startAlarmPlay();
			}

		} else if (intent != null && intent.getAction() != null
				&& intent.getAction().equals(Keys.shortcutIntentMain)) {
			long cid = intent.getLongExtra(Keys.shortcutIntentMain, 1);

			playShortcutChannel(cid);

		} else if (intent != null && intent.getAction() != null
				&& intent.getAction().equals(Keys.pushIntentMain)) {

			VoiceLog.debug("kestrel", " MainActivity onnewintent.....");
			playChannelByKey(intent.getIntExtra("channel_key", -1));
		} else if (intent != null && intent.getAction() != null
				&& intent.getAction().equals(Keys.pushLiveInfoIntentMain)) {
			System.out.println("key="+intent.getIntExtra("key", -1));
			// An open info page is reused and only switches its key; a new page is created only
			// when none exists.
			Fragment f = getSupportFragmentManager().findFragmentByTag(ProgramInfoFragment.class.getSimpleName());
			if(f!=null){
				if(f instanceof ProgramInfoFragment){
					ProgramInfoFragment fragment =(ProgramInfoFragment)f;
					if(fragment.getProgramKey()!=intent.getIntExtra("key", -1)){
						fragment.setProgramKey(intent.getIntExtra("key", -1));
					}
				}
			}else{
				ProgramInfoFragment fragment = new ProgramInfoFragment();
				Bundle data = new Bundle();
				data.putInt("key", intent.getIntExtra("key", -1));
				fragment.setArguments(data);
				// Placed in the second container when the back stack is empty, otherwise in the third, so
				// it layers above an overlay that is already open.
				if (getSupportFragmentManager().getBackStackEntryCount()==0)
					getSupportFragmentManager().beginTransaction().replace(R.id.second_fragment_root, fragment, ProgramInfoFragment.class.getSimpleName()).addToBackStack(null).commit();
				else
					getSupportFragmentManager().beginTransaction().replace(R.id.third_fragment_root, fragment, ProgramInfoFragment.class.getSimpleName()).addToBackStack(null).commit();
			}

		}
		else if (intent != null && intent.getAction() != null
				&& intent.getAction().equals(Keys.liveAppointAction)) {

			playChannelByKey(intent.getIntExtra("channel_key", -1));
		}
	}

	/**
	 * Sets alarmTriggered, starts the alarm channel, then opens the play screen marked for alarm
	 * playback.
	 */
	private void startAlarmPlay() {
		alarmTriggered = true;
		playAlarmChannel();
		Intent i = new Intent(this, PlayFragmentNewActivity.class);
		i.putExtra("play", true);
		i.putExtra("playAlarmMusic", true);
		startActivity(i);
	}

	/**
	 * Plays the shortcut channel and opens the play screen marked for shortcut playback, with the
	 * key passed along.
	 */
	private void playShortcutChannel(long key) {
		shortcutTriggered = true;
		playChannelList(key);

		Intent i = new Intent(this, PlayFragmentNewActivity.class);
		i.putExtra("play", true);
		i.putExtra("playShortcutMusic", true);
		i.putExtra("channel_key", key);
		startActivity(i);

	}

	/**
	 * Looks up channels by key and opens the play activity on the first one with that entry's
	 * count; an empty or null result only shows a toast. The int extras passed in are widened to
	 * long.
	 */
	private void playChannelByKey(long key) {



		ArrayList<RadioEntry> channelList = (ArrayList<RadioEntry>) RadioLocationDao.getInstance().query("key= ?", new String[]{"" + key}, null);
		if (channelList != null && channelList.size() > 0) {
			RadioPlaybackManager.getInstance().startPlayActivity(this, channelList, 0, channelList.get(0).getCount(), key);
		} else {
			Toast.makeText(this, "本地电台列表为空", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * On a background thread, reads hosts.json from the data directory and stores its default and
	 * backup play URLs. Any failure is only printed. If the default key is read but backup is
	 * missing, only the default URL is updated.
	 */
	private void loadHostsConfig() {
		new Thread() {
			public void run() {
				String cacheDir = StorageUtils.getDataDir(MainActivity.this);
				InputStream inputstream = FileUtils.openInputStream(cacheDir + "hosts.json");
				JSONArray jhosts = new JSONArray();
				try {
					byte[] data = FileUtils.readBytes(inputstream);
					String jsonStr = new String(data);
					JSONObject jobj = new JSONObject(jsonStr);
					String defaultVal = jobj.getString("default");
					UrlPreference.getInstance().setPlayUrl(defaultVal);
					String backup = jobj.getString("backup");
					UrlPreference.getInstance().setBackupPlayUrl(backup);
					// 先不管下面没用的数据
					jhosts = jobj.getJSONArray("hosts");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void initPush   () {
		// Push is initialized only when enabled in settings, using the application context.
		if (AppPreferences.getInstance().getPushSetting()) {
			PushHelper.init(this.getApplicationContext());
		}

	}

	@Override
	public void onRefresh() {
		if (null != playBarLayout) {
			playBarLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void onStateChanged(boolean startPlayActivity) {
		if (null != playBarLayout) {
			playBarLayout.setVisibility(View.VISIBLE);
			if (startPlayActivity) {
				// Moves from one bar height below (1.0 of its own height) up to its resting place
				// (0.0) over 350 ms, so the bar slides up into view.
				TranslateAnimation animation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,

						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f
						);
				animation.setDuration(350);
				animation.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
					}
				});
				playBarLayout.startAnimation(animation);

			}
		}

	}
}
