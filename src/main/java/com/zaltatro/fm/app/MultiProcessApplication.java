/*
 * Base application that works out which of the app's processes it runs in and picks a config
 * holder for it. onCreate stores the context and matches the process name to set processType: 0
 * for main, 1 for bdmap, 2 for player. It then creates ProdAppConfig for the player process or
 * DevAppConfig for the main one; any other process gets no holder.
 */
package com.zaltatro.fm.app;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.zaltatro.framework.component.base.BaseApplication;

import java.util.List;

public class MultiProcessApplication extends BaseApplication {

	private static PreferenceProviderHolder processHelper;

	private final String mainProcessName = "com.zaltatro.fm";
	private final String bdmapProcessName = "com.zaltatro.fm:bdmap";
	private final String playerProcessName = "com.zaltatro.fm:player";

	/**
	 * Static, so each process keeps its own copy; it stays -1 when no name matches, which makes
	 * both isMainProcess and isPlayerProcess false.
	 */
	private static int processType = -1;

	protected static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		initProcessType();
		if (isPlayerProcess()) {
			Log.d("test", "backprocess application onCreate");
			processHelper = new ProdAppConfig(this);
		} else if (isMainProcess()) {
			Log.d("test", "foreprocess application onCreate");
			processHelper = new DevAppConfig(this);
		}
	}

	public static PreferenceProviderHolder getProcessHelper() {
		return processHelper;
	}

	public static boolean isMainProcess() {
		return processType == 0;
	}

	public static boolean isPlayerProcess() {
		return processType == 2;
	}

	private void initProcessType() {
		String processName = getCurrentProcessName();
		if (mainProcessName.equals(processName)) {
			processType = 0;
		} else if (bdmapProcessName.equals(processName)) {
			processType = 1;
		} else if (playerProcessName.equals(processName)) {
			processType = 2;
		}
	}

	/**
	 * 获取当前运行的进程名
	 */
	public String getCurrentProcessName() {
		// Looks up this pid in the running-process list; returns "" if the list is null, empty or
		// lacks the pid, which leaves processType at -1.
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
		if (runningAppProcesses != null && runningAppProcesses.size() > 0) {
			for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
				if (appProcess.pid == pid) {
					return appProcess.processName;
				}
			}
		}
		return "";
	}

}
