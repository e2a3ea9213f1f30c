package com.zaltatro.fm.internalplayer.player;

import android.app.Service;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Service with a worker thread of its own: onCreate starts it, getWorkLooper hands out its looper
 * for work kept off the main thread, onDestroy ends it.
 */
public abstract class BaseService extends Service {

	private HandlerThread workThread;

	@Override
	public void onCreate() {
		super.onCreate();
		workThread = new HandlerThread(getClass().getSimpleName());
		workThread.start();
	}

	public Looper getWorkLooper() {
		return workThread.getLooper();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (workThread != null) {
			workThread.quit();
		}
	}
}
