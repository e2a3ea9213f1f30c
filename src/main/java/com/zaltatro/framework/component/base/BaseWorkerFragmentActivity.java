/*
 * Activity base that starts a HandlerThread in onCreate, routes messages sent through
 * sendWorkerMessage to the subclass's handleWorkerMessage on that thread, and quits its looper in
 * onDestroy.
 */
package com.zaltatro.framework.component.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Activity的基类
 * 
 */
public abstract class BaseWorkerFragmentActivity
		extends BaseFragmentActivity {
	protected ActivityWorkerHandler workerHandler;
	private HandlerThread workerThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For a subclass named MainActivity, the thread is named "activity worker:MainActivity".
		workerThread = new HandlerThread("activity worker:"
				+ getClass().getSimpleName());
		workerThread.start();
		workerHandler = new ActivityWorkerHandler(workerThread.getLooper());
	}

	protected abstract void handleWorkerMessage(Message msg);

	protected void sendWorkerMessage(Message msg) {
		// There is no null check here, so calling this before onCreate throws
		// NullPointerException; after onDestroy the looper has quit and the message is not
		// delivered.
		workerHandler.sendMessage(msg);
	}

	protected void sendWorkerEmptyMessage(int what) {
		workerHandler.sendEmptyMessage(what);
	}

	public class ActivityWorkerHandler extends Handler {
		ActivityWorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handleWorkerMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (workerHandler != null && workerHandler.getLooper() != null) {
			workerHandler.getLooper().quit();
		}
	}

}
