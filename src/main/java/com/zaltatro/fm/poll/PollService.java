/*
 * A service started by the repeating alarm and bound by PollConnection; a start may spawn a thread
 * that calls the bound callback's onPollData. While the screen is on, every start polls; while it
 * is off, a counter thins out the polls. A screen receiver, registered in onCreate and removed in
 * onDestroy, tracks the screen state and resets the counter when the screen comes on. The binder
 * is created only in onBind, so polls need a prior bind.
 */
package com.zaltatro.fm.poll;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.framework.component.debug.VoiceLog;

public class PollService extends Service {
	private String tag = PollService.class.getSimpleName();
	public class LocalBinder extends Binder implements IBinder {
		private PollCallback callback = null;
		/**
		 * Set by PollConnection after binding; until then notifyPollData does nothing.
		 */
		public void setCallback(PollCallback callback) {
			this.callback = callback;
		}

		public void notifyPollData() {
			VoiceLog.debug(tag, "尝试智能识曲 mPollGetDatas--->" + callback);
			if (this.callback != null) {
				callback.onPollData();
			}
		}
	}

	public interface PollCallback {
		void onPollData();
	}

	private final int maxPollCount = 60;
	private final int retryCount = 5;
	private LocalBinder binder = null;
	/**
	 * Starts true, so every start polls until a screen-off broadcast arrives.
	 */
	private volatile boolean screenOn = true;
	private volatile int pollCounter = 0;
	private volatile int skipCount = 0;
	private ScreenReceiver screenReceiver = null;

	@Override
	public void onCreate() {
		registerScreenReceiver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With the screen off and the counter at 0, starts one to sixty skip and the sixty-first
		// polls, leaving 61. The next start resets the counter to 0 before counting, so a poll
		// comes once every 61 starts.
		if (pollCounter > maxPollCount) {
			pollCounter = 0;
		}

		// When shouldSkipPoll returns true nothing happens, and the counter does not advance
		// either.
		if (!StorageUtils.shouldSkipPoll(this.getApplicationContext())) {
			// while the screen is off, only every 60th start triggers a poll
			if (screenOn) {
				new PollThread().start();
			} else if (pollCounter++ >= maxPollCount) {
				new PollThread().start();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// One binder is created and reused for later binds, so the callback set on it lasts across
		// rebinds while the service lives.
		if (this.binder == null) {
			this.binder = new LocalBinder();
		}
		return binder;
	}

	@Override
	public void onDestroy() {
		unregisterScreenReceiver();
		super.onDestroy();
	}

	private void registerScreenReceiver() {
		if (this.screenReceiver == null) {
			this.screenReceiver = new ScreenReceiver();
			IntentFilter screenFilter = new IntentFilter();
			screenFilter.addAction("android.intent.action.SCREEN_ON");
			screenFilter.addAction("android.intent.action.SCREEN_OFF");
			registerReceiver(this.screenReceiver, screenFilter);
		}
	}

	private void unregisterScreenReceiver() {
		if (this.screenReceiver != null) {
			unregisterReceiver(this.screenReceiver);
			this.screenReceiver = null;
		}
	}

	private class ScreenReceiver extends BroadcastReceiver {
		private String actionScreenOn = "android.intent.action.SCREEN_ON";
		private String actionScreenOff = "android.intent.action.SCREEN_OFF";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (actionScreenOn.equals(action)) {
				screenOn = true;
				// Screen-on resets the counter, so the next screen-off period waits the full count
				// before its first poll.
				pollCounter = 0;
			} else if (actionScreenOff.equals(action)) {
				screenOn = false;
			}

		}
	}

	private class PollThread extends Thread {
		@Override
		public void run() {
			// The poll runs on this thread rather than the main thread because onPollData makes
			// network requests. Without a bind it does nothing.
			if (binder != null) {
				binder.notifyPollData();
			}
		}
	}
}
