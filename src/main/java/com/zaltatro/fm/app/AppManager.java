/*
 * Process-wide singleton that starts the app's services, tears everything down on exit and tracks
 * open activities. init sets up helpers, binds the download service, starts location listening and
 * syncs cloud collection. bindPlaybackService binds playback separately and keeps the token that
 * exitApp later unbinds. exitApp resets timing preferences, stops location and playback, stops
 * services, finishes every tracked activity and ends the process.
 */
package com.zaltatro.fm.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.fm.R;
import com.zaltatro.fm.api.CloudCollection;
import com.zaltatro.fm.channelfetch.ChannelListLoader;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.songdownload.SongDownloadUtils;
import com.zaltatro.fm.util.AppInitHelper;
import com.zaltatro.fm.vitamio.player.MediaPlaybackService;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.download.DownloadServiceClient;
import com.zaltatro.framework.download.FmDownloadService;
import com.zaltatro.framework.location.LocationCallback;
import com.zaltatro.framework.location.LocationInfo;
import com.zaltatro.framework.location.LocationService;

import java.util.ArrayList;
import java.util.List;

/**
 * 进程初始化、退出及Activity记录
 */
public final class AppManager {

	private static String TAG = AppManager.class.getSimpleName();
	
	private static AppManager instance;

	private static KugouFMApplication application;

	/**
	 * Token returned by bindService and needed by exitApp to unbind; null until
	 * bindPlaybackService runs.
	 */
	private PlaybackServiceManager.ServiceToken playerConnection;

	private LocationCallback locationListener;

	private List<Activity> activities = new ArrayList<Activity>();

	private AppManager(KugouFMApplication application) {
		super();
		this.application = application;
	}

	/**
	 * Synchronized on the class, so concurrent first calls still create a single instance.
	 */
	public synchronized static AppManager getInstance() {
		if (instance == null) {
			KugouFMApplication application = (KugouFMApplication) KugouFMApplication.getInstance();
			instance = new AppManager(application);
		}
		return instance;
	}

	public void init() {
		AppInitHelper.init();
		DownloadServiceClient.bindDownloadService(KugouFMApplication.getInstance());
		initLocationListener();
		CloudCollection.getInstance().syncIfEnabled();
	}

	public void bindPlaybackService() {
		VoiceLog.error("#########绑定MediaPlaybackService--->进程名："+ ((KugouFMApplication) KugouFMApplication.getInstance()).getCurrentProcessName());
		playerConnection = PlaybackServiceManager.bindService(KugouFMApplication.getInstance(), null);
		SongDownloadUtils.startAndBindService(KugouFMApplication.getInstance());
	}

	public void exitApp() {
		// Resets the three playback-timing preferences to zero so that a later launch does not
		// inherit them.
		AppPreferences.getInstance().setChannelPlayColockSec(0);
		AppPreferences.getInstance().setSetTimingTime(0L);
		AppPreferences.getInstance().setIsSetPlayFinish(0);
		if(MainActivity.myCenterFragment!=null){
			MainActivity.myCenterFragment.onAppExit();			
		}
		CloudCollection.getInstance().shutdown();

		LocationService.getInstance(application).stopLocation();

		// Playback is stopped before listeners are cleared and the service is unbound.
		if (PlaybackServiceManager.isPlaying() || PlaybackServiceManager.isBuffering()) {
			PlaybackServiceManager.stop();
		}
		PlaybackServiceManager.clearListeners();
		PlaybackServiceManager.unbindService(playerConnection);
		if (InternalPlaybackServiceUtil.isPlaying() || InternalPlaybackServiceUtil.isBuffering()) {
			InternalPlaybackServiceUtil.stop();
		}
		NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(R.drawable.icon);
		application.stopService(new Intent(application, FmDownloadService.class));
		application.stopService(new Intent(application, MediaPlaybackService.class));
		com.umeng.analytics.MobclickAgent.onKillProcess(application);
		// Iterates over a copy, because finishing an activity may lead to removeActivity changing
		// the live list mid-loop, which would throw ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		InternalPlaybackServiceUtil.clearListeners();
		InternalPlaybackServiceUtil.stopBackProcess();
		InternalPlaybackServiceUtil.unbindFromService(application);
		// Ends the process; nothing after this runs, so all cleanup must come before it.
		System.exit(0);
	}

	private void initLocationListener() {
		// Placeholder values are written first, and readers see them until a usable fix arrives; a
		// fix without a province leaves them in place.
		AppPreferences.getInstance().setProvince("noprovince");
		AppPreferences.getInstance().setCity("nocity");
		AppPreferences.getInstance().setLatitude(0f);
		AppPreferences.getInstance().setLongitude(0f);
		AppPreferences.getInstance().setLocationAddr("");
		locationListener = new LocationCallback() {

			@Override
			public void onLocationReceived(LocationInfo locationInfo) {
				// A fix is used only when it has a province. City and address are each updated
				// only when present, while latitude and longitude are always copied from a usable
				// fix.
				if (locationInfo != null && !TextUtils.isEmpty(locationInfo.getProvince())) {
					String provinceTemp = locationInfo.getProvince();
					if (AppPreferences.getInstance().getFetchUserProvince()) {
						AppPreferences.getInstance().setUserProvince(provinceTemp);
					}
					AppPreferences.getInstance().setProvince(provinceTemp);
					if (!TextUtils.isEmpty(locationInfo.getCity())) {
						String cityTemp = locationInfo.getCity();
						AppPreferences.getInstance().setCity(cityTemp);
					}
					AppPreferences.getInstance().setLatitude((float) locationInfo.getLatitude());
					AppPreferences.getInstance().setLongitude((float) locationInfo.getLongitude());
					if (locationInfo.isAddressValid()) {
						AppPreferences.getInstance().setLocationAddr(locationInfo.getAddressText());
					}
				}
				// Runs on every callback, even a null or empty fix, so the channel list starts
				// loading after the first callback; the loaded flag stops later callbacks from
				// loading it again.
				if (!ChannelListLoader.getInstance().getLoaded()) {
					ChannelListLoader.getInstance().loadInBackground();
					ChannelListLoader.getInstance().setLoaded(true);
				}
			}

		};
		LocationService.getInstance(application).setListener(locationListener);
	}
	

	/** The activities now open, oldest first. */
	public List<Activity> getActivities() {
		// Returns the live list, not a copy, so changes made by callers change what exitApp
		// finishes.
		return activities;
	}

	/**
	 * Compares by identity, so adding the same activity twice keeps a single entry.
	 */
	public void addActivity(Activity activity) {
		boolean addIt = true;
		for (Activity old : activities) {
			if (old == activity) {
				addIt = false;
				break;
			}
		}
		if (addIt) {
			activities.add(activity);
		}
	}

	/**
	 * Removing an activity that is not in the list does nothing.
	 */
	public void removeActivity(Activity act) {
		boolean removeIt = false;
		for (Activity old : activities) {
			if (old == act) {
				removeIt = true;
				break;
			}
		}
		if (removeIt) {
			activities.remove(act);
		}
	}

}
