/*
 * Static facade that starts and binds FmDownloadService and forwards download calls to the binder
 * from the latest connection. That binder sits in one static field shared by all callers: it is
 * set in onServiceConnected and cleared on disconnect. Until the connection callback arrives,
 * every call falls back to false, 0 or doing nothing. Callers must bind first and should expect a
 * short window in which calls have no effect.
 */
package com.zaltatro.framework.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaltatro.downloader.DownloadCallback;

import java.util.HashMap;

public class DownloadServiceClient {

	private static IDownloadService service;
	/**
	 * Holds each successful connection, keyed by the ContextWrapper made for that bind.
	 */
	private static HashMap<Context, DownloadServiceConnection> wrappers = new HashMap<Context, DownloadServiceConnection>();

	private static class DownloadServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName serviceName, IBinder serviceBinder) {
			// The cast works because onBind returns the DownloadBinder object itself, which
			// implements IDownloadService.
			service = (IDownloadService) serviceBinder;
		}

		@Override
		public void onServiceDisconnected(ComponentName serviceName) {
			service = null;
		}
	}

	public static class ServiceHandle {
		ContextWrapper wrapper;

		ServiceHandle(ContextWrapper wrapper) {
			this.wrapper = wrapper;
		}
	}

	/**
	 * Starts and binds the download service.
	 * 
	 * @param context
	 *            The caller context
	 * @return a handle for the bound service, or null if binding failed
	 */
	public static ServiceHandle bindDownloadService(Context context) {
		ServiceHandle serviceHandle = null;
		ContextWrapper cw = new ContextWrapper(context);
		// Starting the service before binding keeps it running after unbinding. The bind flags are
		// 0, so the bind alone would not create the service.
		cw.startService(new Intent(cw, FmDownloadService.class));
		final DownloadServiceConnection serviceConnection = new DownloadServiceConnection();
		// 绑定这个服务
		if (cw.bindService(new Intent(context, FmDownloadService.class), serviceConnection,
				0)) {
			wrappers.put(cw, serviceConnection);
			serviceHandle = new ServiceHandle(cw);
		}
		return serviceHandle;
	}

	private static boolean isServiceBound() {
		return service != null;
	}

	public static boolean startDownload(String key, String url, DownloadCallback callback) {
		// Returns false both when unbound and when the downloader refuses the task.
		return isServiceBound() ? service.startDownload(key, url, callback) : false;
	}
	
	public static boolean startDownloadWithBlock(String key, String url,int offset,
			DownloadCallback callback){
		return isServiceBound() ? service.startDownloadWithBlock(key, url, offset, callback):false;
	}

	public static void pauseTask(String key) {
		if (isServiceBound()) {
			service.pauseTask(key);
		}
	}

	public static void removeTask(String key) {
		if (isServiceBound()) {
			service.removeTask(key);
		}
	}

	public static boolean isTaskRunning(String key) {
		return isServiceBound() && service.isTaskRunning(key);
	}

	public static int getTaskProgress(String key) {
		// A 0 returned while unbound cannot be told apart from a real progress of 0.
		return isServiceBound() ? service.getTaskProgress(key) : 0;
	}
}
