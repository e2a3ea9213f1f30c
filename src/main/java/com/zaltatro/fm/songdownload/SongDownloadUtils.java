/*
 * Wraps a remote download service behind static calls. startAndBindService starts and binds
 * SongDownloadService. DownloadServiceConnection then stores the returned proxy in the static
 * service field and sets the shared bound flag. In the main process it also registers a callback
 * whose dialog requests are sent through the static handler, which shows a mobile-data warning
 * over the current activity. Every forwarding method checks bound first. While unbound it does
 * nothing or returns false or 0, and on RemoteException it only prints the stack trace. A call
 * made before onServiceConnected has run is silently dropped.
 */
package com.zaltatro.fm.songdownload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;

import com.zaltatro.fm.app.CrashHandler;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.component.StateComponent;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.util.DateFormatUtils;
import com.zaltatro.fm.util.DialogHelper;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;

import java.util.List;

/**
 * 歌曲下载的封装工具类
 *
 */
public class SongDownloadUtils {

	@SuppressWarnings("unused")
	private static final String TAG = SongDownloadUtils.class.getSimpleName();

	/**
	 * Only the connection callbacks change this flag. A true result from startAndBindService
	 * leaves it false until onServiceConnected runs, so calls made in that window are no-ops.
	 */
	private static boolean bound = false;
	/**
	 * One shared connection instance is reused by every bind request from this class.
	 */
	private static ServiceConnection connection = new DownloadServiceConnection();
	/**
	 * Stays null until the first connection. onServiceDisconnected clears bound but keeps this
	 * reference.
	 */
	public static DownloadService service;
	
	// 启动下载服务，并且绑定服务
	public static boolean startAndBindService(Context context) {
		// 如果已经绑定，则直接返回
		if (bound) {
			// Already connected: returns true without starting or binding again.
			return bound;
		}
		// Starting the service as well as binding keeps it alive on its own terms, independent of
		// this binding, until it is stopped.
		context.startService(new Intent(context, SongDownloadService.class));
		Intent intent = new Intent(context, SongDownloadService.class);
		if (connection == null) {
			connection = new DownloadServiceConnection();
		}
		// The result only says whether the bind request was accepted; the connection itself
		// arrives later in onServiceConnected.
		return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}
	
	private static class DownloadServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The proxy is stored before bound is set, so any method that sees bound true also
			// finds service non-null.
			SongDownloadUtils.service = DownloadService.Stub.asInterface(service);
			bound = true;
			// Only the main process registers the dialog callback, because the dialog is shown
			// over this process's current activity.
			if (KugouFMApplication.isMainProcess()) {
				// setCallback checks bound, which was set just above, so the registration goes
				// through.
				setCallback(new CallbackListener.Stub() {
					@Override
					public void registerDialogListener(final DialogClickListener listener) throws RemoteException {
						// The remote call arrives on a binder thread. The message moves it to the
						// looper of the thread that first loaded this class, where handler runs.
						// what = 100 matches the case in handler.
						Message msg = new Message();
						msg.what = 100;
						msg.obj = listener;
						handler.sendMessage(msg);
					}
				});
			}

		}

		// 当检测到Service断开，触发该方法
		@Override
		public void onServiceDisconnected(ComponentName className) {
			// The service reference is kept. With BIND_AUTO_CREATE the same connection gets
			// onServiceConnected again when the service returns, which sets bound back to true.
			bound = false;
		}

	}
	
	// 判断音乐下载服务是否已经绑定
	public static boolean isBound() {
		return bound;
	}

	
	/**
	 * Restarts the download for this path on the service. No-op while unbound; remote failures are
	 * only logged.
	 */
	public static void restartDownload(String path) {
		if (isBound()) {
			try {
				// No null check is needed here because bound is only true after service has been
				// assigned.
				service.restartDownload(path);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	
	// 启动下载服务上的下载任务
	public static void startDownload(Song song) {
		// The banner and entry note are written before the bound check, so the attempt is logged
		// even when the service is not connected.
		CrashHandler.logDownloadException("\n");
		CrashHandler.logDownloadException("==========" + DateFormatUtils.formatNow() + "============");
		CrashHandler.logDownloadException("调用Utils中startDownload");
		if (isBound()) {
			try {
				if (service != null) {
					service.addDownload(song);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	
	public static void pauseDownload(String url) {
		if (isBound()) {
			try {
				service.pauseDownload(url);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void pauseAll() {
		if (isBound()) {
			try {
				service.pauseAll();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	// 批量下载音乐
	public static void downloadSongs(List<Song> songs) {
		if (isBound()) {
			try {
				service.addDownloads(songs);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	// 注册回调监听
	public static void registerListener(String filePath, DownloadStateListener listener) {
		if (isBound()) {
			try {
				service.registerListener(filePath, listener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// 注销回调监听
	public static void unregisterListener(String key) {
		if (isBound()) {
			try {
				service.unregisterListener(key);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	// 取消所有的下载任务
	public static void cancelAll() {
		if (isBound()) {
			try {
				service.cancelAll();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Forwards the url to the service's deleteDownloadAndFile.
	 */
	public static void deleteTask(String url) {
		if (isBound()) {
			try {
				service.deleteDownloadAndFile(url);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void stopAll() {
		if (isBound()) {
			try {
				service.stopAll();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Calls the service's retryFailed.
	 */
	public static void retryFailed() {
		if (isBound()) {
			try {
				service.retryFailed();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Calls the service's startAll.
	 */
	public static void startAll() {
		if (isBound()) {
			try {
				service.startAll();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void setCallback(CallbackListener listener) {
		if (isBound()) {
			try {
				service.registerCallback(listener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the service's isNetworkUsable result; false when unbound or when the call fails.
	 */
	public static boolean isNetworkUsable() {
		if (isBound()) {
			try {
				// Both the unbound case and a failed remote call fall through to false below.
				return service.isNetworkUsable();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static void setNetworkUsable(boolean usable) {
		if (isBound()) {
			try {
				service.setNetworkUsable(usable);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static int getActiveCount() {
		if (isBound()) {
			try {
				// Both the unbound case and a failed remote call end in the 0 below.
				return service.getActiveCount();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * new Handler() takes the looper of the thread that first loads this class.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:

				final DialogClickListener listener = (DialogClickListener) msg.obj;
				// With no current activity, no dialog is shown and the remote listener's onClick
				// is never called.
				if (StateComponent.getCurrentActivity() != null) {
					DialogHelper.showDataFlowWarning(StateComponent.getCurrentActivity(), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The mobile-data warning and the wifi-only preference are both
							// switched off before the remote listener is told about the click.
							PlaybackServiceManager.setMobileDataWarning(false);
							AppPreferences.getInstance().setWifiFlowOnPlay(false);
							if (listener != null) {
								try {
									listener.onClick();
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}

					}).show();

				}

				break;
			}
		};
	};

}
