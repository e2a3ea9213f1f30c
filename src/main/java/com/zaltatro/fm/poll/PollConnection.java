/*
 * Runs polling for as long as the caller wants it. bindPollService binds PollService, and once
 * connected hands the shared PollDataManager to the service's binder as its callback and starts a
 * repeating 15-minute alarm that does not wake the device. unbindPollService undoes this: it
 * unbinds if bound, cancels the alarm, stops the service and drops the manager reference.
 */
package com.zaltatro.fm.poll;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaltatro.framework.component.debug.VoiceLog;

public class PollConnection {
	private final int pollIntervalMinutes = 15;
	private final String tag = PollConnection.class.getSimpleName();
	private PollDataManager pollDataManager;
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// isBound guards unbindService, because unbinding a connection that is not bound
			// throws.
			isBound = true;
			PollService.LocalBinder b = (PollService.LocalBinder) service;
			if (b != null) {
				b.setCallback(pollDataManager);
				AlarmHelper.scheduleRepeatingPoll(context,
						pollIntervalMinutes, false);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBound = false;
		}
	};

	private Context context;
	private boolean isBound;

	public PollConnection(Context context) {
		this.context = context;
	}

	public void bindPollService() {
		VoiceLog.debug(tag, "######开始智能识曲");
		// Fetched before binding so that onServiceConnected has the manager to hand to the binder.
		pollDataManager = PollDataManager.getInstance();
		Intent pollServiceIntent = new Intent(context, PollService.class);
		pollServiceIntent.setAction("com.zaltatro.fm.service.PollingService");
		context.bindService(pollServiceIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	public void unbindPollService() {
		VoiceLog.warn(tag, "######结束智能识曲");
		if (isBound) {
			try {
				context.unbindService(serviceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The alarm is cancelled and the service stopped whether or not a bind ever completed.
		AlarmHelper.cancelPoll(context);
		context.stopService(new Intent(context, PollService.class));
		pollDataManager = null;
		System.gc();
	}
}
