/*
 * Extends BaseFragment with a background HandlerThread whose Handler passes each message to the
 * subclass's handleWorkerMessage, so work sent through sendWorkerMessage runs off the main thread.
 * The worker exists from the first onActivityCreated until onDestroy, and sends made before it
 * exists are dropped without error.
 */
package com.zaltatro.framework.component.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 带有工作线程的Fragment
 * 
 */
public abstract class BaseWorkerFragment
		extends BaseFragment {

	protected HandlerThread workerThread;
	protected FragmentWorkerHandler workerHandler;

	@Override
	@SuppressLint("HandlerLeak") 
	public void onActivityCreated(Bundle savedInstanceState) {
		// The first call to onActivityCreated() starts the worker thread; later calls reuse it
		// until onDestroy() quits it.
		super.onActivityCreated(savedInstanceState);
		if (workerThread == null) {
			workerThread = new HandlerThread("activity worker:"
					+ getClass().getSimpleName());
			workerThread.start();
			// getLooper blocks until the started thread has prepared its looper, so the handler is
			// bound to the worker thread.
			workerHandler = new FragmentWorkerHandler(workerThread.getLooper());
		}
	}

	protected abstract void handleWorkerMessage(Message msg);

	protected void sendWorkerMessage(Message msg) {
		if (workerHandler != null)
			workerHandler.sendMessage(msg);
	}

	protected void sendWorkerEmptyMessage(int what) {
		if (workerHandler != null)
			workerHandler.sendEmptyMessage(what);
	}

	@SuppressLint("HandlerLeak") 
	public class FragmentWorkerHandler extends Handler {
		FragmentWorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the worker thread, so subclasses must post UI changes back through the
			// main-thread handler.
			handleWorkerMessage(msg);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the worker looper in onDestroy(). Messages still queued are dropped.
		if (workerHandler != null && workerHandler.getLooper() != null) {
			workerHandler.getLooper().quit();
		}
		// workerHandler stays set after this, but its looper has quit, so later sends are not
		// delivered.
		workerThread = null;
	}

}
