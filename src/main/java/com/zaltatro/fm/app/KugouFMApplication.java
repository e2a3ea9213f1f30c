/*
 * Application class that sets up start-up work, broadcast receivers and crash handling in each
 * process, and holds static flags shared by screens. onCreate relies on the superclass having
 * already classified the process. Only the main process runs AppManager.init and listens for the
 * close action, every process listens for headset plugs, and the main and player processes bind
 * playback. The close action leads to AppManager.exitApp.
 */
package com.zaltatro.fm.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.ArrayList;
import java.util.List;

public class KugouFMApplication extends MultiProcessApplication {

	public static boolean debugEnabled = false;

	public static boolean logEnabled = false;

	public static boolean crashReportEnabled = false;
	
	public boolean exiting = false;
	
	public static boolean firstRun = true;

	/** Set while the play page or the programme play page is open; EntryActivity routes to it. */
	public static boolean isPlayActivityAlive = false;

	public static boolean isProgramPlayActivityAlive = false;

	public static boolean alarmRinging = false;

	public static boolean entryFinished = false;

	public static Object lock = new Object();

	PendingIntent restartIntent;

	public Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
					restartIntent);
			new ExitHelper().exitApp();
		}
	};

	@Override
	public void onCreate() {
		// Must come first, because the superclass sets the process type that isMainProcess and
		// isPlayerProcess read below.
		super.onCreate();
		VoiceLog.debug("infox", "application onCreate,Process:" + getCurrentProcessName());
		if (isMainProcess()) {
			VoiceLog.debug("life", "application onCreate");
			AppManager.getInstance().init();
			exiting = false;
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.zaltatro.fm.music.click_action_close");
			filter.setPriority(1000);
			registerReceiver(new CloseActionReceiver(), filter);
		}

		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(AudioManager.ACTION_HEADSET_PLUG);
		registerReceiver(new HeadsetPlugReceiver(), filter1);

		// Any process other than main and player skips playback binding.
		if (isPlayerProcess() || isMainProcess()) {
			InternalPlaybackServiceUtil.bindToService(this);
			AppManager.getInstance().bindPlaybackService();
		}

		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
	}

	private class CloseActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent i) {
			if (i.getAction().equals("com.zaltatro.fm.music." + "click_action_close")) {
				AppManager.getInstance().exitApp();
			}
		}
	}

	private class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			VoiceLog.debug("KugouFMApplication", "HeadsetPlugReceiver--->");
			// 0 拔出 1 插入
			int state = intent.getIntExtra("state", 0);
			// A missing "state" extra defaults to 0 and so counts as unplugged; only state 0 is
			// handled, so plugging in does nothing.
			switch (state) {
			case 0:
				VoiceLog.warn("KugouFMApplication", "发送广播--->");
				AppUtils.onHeadsetUnplugged();
				break;
			}

		}
	}

	/**
	 * Set by MultiProcessApplication.onCreate; null in this process until that runs.
	 */
	public static Context getAppContext() {
		return appContext;
	}

	public static KugouFMApplication getInstance2() {
		return (KugouFMApplication) instance;
	}

	public class ExitHelper {

		private List<Activity> activities = new ArrayList<Activity>();

		/**
		 * Sets exiting, finishes any activities in this helper's own list, then kills the current
		 * process.
		 */
		public void exitApp() {
			exiting = true;
			for (Activity activity : this.activities) {
				if (activity != null) {
					activity.finish();
				}
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			android.os.Process.killProcess(AppPreferences.getInstance().getBackProcessId());
		}
	}
   

}
