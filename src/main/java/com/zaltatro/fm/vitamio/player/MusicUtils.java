/*
 * Static front end to a MediaPlaybackService that runs behind the IMediaPlaybackService binder, so
 * callers never handle the connection themselves. bindToService starts and binds the service and
 * records each wrapper context with its connection. unbindFromService removes one entry, and
 * emptying the map drops the service handle. Most calls first pass isBind, which asks
 * ActivityManager to rebind when no service is held. On no binding or a RemoteException they
 * return a default such as -1, false or null. Listeners added while unbound are queued, and on
 * connect they are pushed to the service together with the last data source and the last requested
 * play state.
 */
package com.zaltatro.fm.vitamio.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zaltatro.fm.app.ActivityManager;
import com.zaltatro.fm.app.MultiProcessApplication;
import com.zaltatro.fm.component.StateComponent;
import com.zaltatro.fm.db.JsonCache;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.util.JsonUtil;
import com.zaltatro.fm.play.manager.PlayManager;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.PlayDataPreference;
public class MusicUtils {
	private static final String TAG = MusicUtils.class.getSimpleName();

	private static IMediaPlaybackService mService = null;
	/**
	 * Each bind creates a new ContextWrapper, and that wrapper is the key here, so the same
	 * context bound twice gets two entries, each released only through its own token.
	 */
	private static HashMap<Context, MyServiceConnection> mConnectionMap = new HashMap<Context, MyServiceConnection>();
	/**
	 * Listeners the service accepted, kept so initForeService can register them again on a later
	 * connection.
	 */
	private static HashMap<String, IPlayStateListener> mListeners = new HashMap<String, IPlayStateListener>();
	/**
	 * Listeners queued while no service is held; flushed in onServiceConnected and dropped on
	 * disconnect or on the last unbind.
	 */
	private static HashMap<String, IPlayStateListener> mTempListeners = new HashMap<String, IPlayStateListener>();
	private String mPlayerUrl;

	private static Context mContext;
	/**
	 * Last requested play state, set true by play, next and prev and false by pause, stop and
	 * disconnect; onServiceConnected calls play again when it is true.
	 */
	private static boolean mStatePlay;
	public static final String ACTION_CONNECTED = "MusicUtils.connected.action";

	public static class MusicServiceToken {
		ContextWrapper mWrappedContext;

		MusicServiceToken(ContextWrapper context) {
			mWrappedContext = context;
		}
	}

	public static MusicServiceToken bindToService(Activity context) {
		return bindToService(context, null);
	}

	/**
	 * This overload also records the application context of context in mContext, which later
	 * sends the connected and next/prev broadcasts.
	 */
	public static MusicServiceToken bindToService(Activity context,
			ServiceConnection callback) {
		mContext = context.getApplicationContext();
		// When the activity is embedded in a parent activity, the binding is made on the parent;
		// otherwise it is made on the activity itself.
		Activity realActivity = context.getParent();
		if (realActivity == null) {
			realActivity = context;
		}
		ContextWrapper cw = new ContextWrapper(realActivity);
		// bindService is called with flags 0 (no BIND_AUTO_CREATE), which does not create the
		// service, so this startService is what makes sure the service exists.
		cw.startService(new Intent(cw, MediaPlaybackService.class));
		MyServiceConnection sc = new MyServiceConnection(callback);
		// On failure null is returned, and unbindFromService logs and ignores a null token.
		if (cw.bindService(
				new Intent().setClass(cw, MediaPlaybackService.class), sc, 0)) {
			mConnectionMap.put(cw, sc);
			return new MusicServiceToken(cw);
		}
		return null;
	}

	/**
	 * Same sequence for a plain Context, without the parent lookup.
	 */
	public static MusicServiceToken bindToService(Context context,
			ServiceConnection callback) {
		mContext = context.getApplicationContext();
		ContextWrapper cw = new ContextWrapper(context);
		cw.startService(new Intent(cw, MediaPlaybackService.class));
		MyServiceConnection sc = new MyServiceConnection(callback);
		if (cw.bindService(
				new Intent().setClass(cw, MediaPlaybackService.class), sc, 0)) {
			mConnectionMap.put(cw, sc);
			return new MusicServiceToken(cw);
		}
		return null;
	}

	/**
	 * Unknown tokens are only logged. When the last connection goes, mService becomes null, so
	 * later calls take the isBind rebind path.
	 */
	public static void unbindFromService(MusicServiceToken token) {
		if (token == null) {
			Log.e(TAG, "Trying to unbind with null token");
			return;
		}
		ContextWrapper cw = token.mWrappedContext;
		ServiceConnection mCallback = mConnectionMap.remove(cw);
		if (mCallback == null) {
			Log.e(TAG, "Trying to unbind for unknown Context");
			return;
		}
		cw.unbindService(mCallback);
		if (mConnectionMap.isEmpty()) {
			mService = null;
			mTempListeners.clear();
		}
	}

	/**
	 * Forwards connection events to the optional caller callback after the shared static state has
	 * been updated.
	 */
	private static class MyServiceConnection implements ServiceConnection {
		ServiceConnection mCallback;

		MyServiceConnection(ServiceConnection callback) {
			mCallback = callback;
		}

		@Override
		public void onServiceConnected(ComponentName className,
				android.os.IBinder service) {
			mService = IMediaPlaybackService.MediaPlaybackServiceStub.asInterface(service);
			// 首次绑定或重新绑定时会通过binder通信设置各个listener
			HashMap<String, IPlayStateListener> mClone = (HashMap<String, IPlayStateListener>) mTempListeners
					.clone();
			// mService is already set, so each replayed call takes the bound branch and moves its
			// listener into mListeners.
			for (String key : mClone.keySet()) {
				addPlayStateListener(key, mClone.get(key));
			}
			mClone.clear();
			mTempListeners.clear();

			if (mCallback != null)
				mCallback.onServiceConnected(className, service);

			// mContext is the application context stored by bindToService; ACTION_CONNECTED tells
			// receivers the binder is usable.
			if (mContext != null) {
				mContext.sendBroadcast(new Intent(ACTION_CONNECTED));
			}

			// In multi-process mode every listener in mListeners is registered again, including
			// ones from earlier connections.
			if (MultiProcessApplication.isMultiProcess()) {
				initForeService(service);
			}

			// Restores the data source: the PlayManager channel, or the last mChannelFile when
			// that is null, in live mode, or the last record file in VOD mode; null files are
			// ignored by both setters.
			if (PlayManager.getInstance() != null) {
				if (!isVodPlaying()) {
					ChannelFile curChannelFile = PlayManager.getInstance().getCurrentChannelFile();
					curChannelFile = curChannelFile == null ? mChannelFile
							: curChannelFile;
					setDataSource(curChannelFile);
				} else {
					setRecordDataSource(mChannelRecordFile);
				}
			}

			// Example: play() while unbound sets mStatePlay true and triggers a rebind, so
			// playback starts here once the connection arrives.
			if (mStatePlay) {
				try {
					mService.play();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			if (mCallback != null) {
				mCallback.onServiceDisconnected(className);
			}
			// Clearing mStatePlay means a disconnect is not followed by automatic playback on the
			// next connection unless play is requested again.
			mStatePlay = false;
			mService = null;
			mTempListeners.clear();
		}
	}

	/**
	 * A RemoteException for one listener is logged and the loop continues with the rest.
	 */
	private static void initForeService(IBinder service) {
		if (mService != null && mListeners != null) {
			for (String key : mListeners.keySet()) {
				try {
					VoiceLog.error(TAG, "listener tag--->" + key);
					mService.addPlayStateListener(key, mListeners.get(key));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Clears only the local record; registrations held by the service and the temporary queue are
	 * untouched.
	 */
	public static void clearListeners() {
		if (mListeners != null) {
			mListeners.clear();
		}
	}

	/**
	 * Unlike most methods, this does not go through isBind, so it never triggers a rebind; it
	 * returns -1 when unbound or failing.
	 */
	public static long getCurrentChannelId() {
		if (mService != null) {
			try {
				return mService.getCurrentChannelId();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * A false result starts a rebind, but the current call still falls to its default; only the
	 * play intent survives, through mStatePlay.
	 */
	private static boolean isBind() {
		boolean isBind = (mService != null);
		if (!isBind) {
			VoiceLog.error(TAG, "重新绑定服务");
			ActivityManager.getInstance().rebindService();
		}
		return isBind;
	}

	/**
	 * If the internal player is buffering or playing, it is stopped and this service is reset
	 * before play, so the two players do not both output sound.
	 */
	public static void play() {
		mStatePlay = true;
		StateComponent.isPaused = false;
		if (isBind()) {
			try {
				if (InternalPlaybackServiceUtil.isBuffering()
						|| InternalPlaybackServiceUtil.isPlaying()) {
					InternalPlaybackServiceUtil.stop();
					mService.reset();
				}
				AppPreferences.getInstance().setKugouPlayerType(0);
				mService.play();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the record-playback flag so isVodPlaying reads false, then broadcasts the next action
	 * after the service has switched.
	 */
	public static void next() {
		mStatePlay = true;
		if (isBind()) {
			try {
				if (InternalPlaybackServiceUtil.isBuffering()
						|| InternalPlaybackServiceUtil.isPlaying()) {
					InternalPlaybackServiceUtil.stop();
				}
				AppPreferences.getInstance().setKugouPlayerType(0);
				PlayDataPreference.getInstance().setChannelRecordPlay(false);
				mService.next();
				if (mContext != null) {
					mContext.sendBroadcast(new Intent(
							"com.zaltatro.fm.player.fm.next"));
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Mirrors next with the service's prev and its own broadcast action.
	 */
	public static void prev() {
		mStatePlay = true;
		if (isBind()) {
			try {
				if (InternalPlaybackServiceUtil.isBuffering()
						|| InternalPlaybackServiceUtil.isPlaying()) {
					InternalPlaybackServiceUtil.stop();
				}
				AppPreferences.getInstance().setKugouPlayerType(0);
				PlayDataPreference.getInstance().setChannelRecordPlay(false);
				mService.prev();
				if (mContext != null) {
					mContext.sendBroadcast(new Intent(
							"com.zaltatro.fm.player.fm.pri"));
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void pause() {
		mStatePlay = false;
		if (isBind()) {
			try {
				mService.pause();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void stop() {
		mStatePlay = false;
		if (isBind()) {
			try {
				mService.stop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isPlaying() {
		if (isBind()) {
			try {
				return mService.isPlaying();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean isPausing() {
		if (isBind()) {
			try {
				return mService.isPausing();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Unbound: the listener is queued, replacing any earlier one with the same tag. If the service
	 * throws, the listener is neither recorded nor queued.
	 */
	public static void addPlayStateListener(String tag, IPlayStateListener l) {
		if (isBind()) {
			try {
				mService.addPlayStateListener(tag, l);
				mListeners.put(tag, l);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			mTempListeners.remove(tag);
			mTempListeners.put(tag, l);
		}
	}

	/**
	 * The queued entry is removed in every case, but after a RemoteException the tag stays in
	 * mListeners.
	 */
	public static void removePlayStateListener(String tag) {
		if (isBind()) {
			try {
				mService.removePlayStateListener(tag);
				mListeners.remove(tag);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mTempListeners.remove(tag);
	}

	public static boolean isContainsKey(String tag) {
		if (isBind()) {
			try {
				return mService.isContainsKey(tag);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean isBuffering() {
		if (isBind()) {
			try {
				return mService.isBuffering();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	// 判断一个channel是否为当前频道
	public static boolean isPlaying(long channelKey) {
		// True only when channelKey equals the service's current channel id, e.g. key 7 against
		// current id 7; false when unbound.
		boolean playStatus = false;
		if (isBind()) {
			try {
				playStatus = channelKey == mService.getCurrentChannelId();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return playStatus;
	}

	public static long getCurrentPosition() {
		if (isBind()) {
			try {
				return mService.getCurrentPosition();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * Catches every Exception, not only RemoteException.
	 */
	public static void setSeekPlayPos(int pos) {
		if (isBind()) {
			try {
				mService.setSeekPlayPos(pos);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static int getSeekPlayPos() {
		// Defaults to 0 rather than the -1 used by the other getters.
		int pos = 0;
		if (isBind()) {
			try {
				pos = mService.getSeekPlayPos();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pos;
	}

	public static long getDuration() {
		if (isBind()) {
			try {
				return mService.getDuration();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * Last file passed to setDataSource, kept even while unbound as the reconnect fallback.
	 */
	private static ChannelFile mChannelFile;

	public static void setDataSource(ChannelFile file) {
		if (file != null) {
			mChannelFile = file;
			if (isBind()) {
				try {
					// Same id, e.g. 5 against 5: nothing happens and playback continues. A
					// different id stops active playback, which also clears mStatePlay, before the
					// new source is set.
					if (mService.getCurrentChannelId() != file.getId()) {
						if (mService.isPlaying() || mService.isBuffering()) {
							stop();
						}
						mService.setDataSource(file);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Last record file, given to the service again on connect while in VOD mode.
	 */
	private static ChannelRecordFile mChannelRecordFile;

	public static void setRecordDataSource(ChannelRecordFile file) {
		if (file != null) {
			mChannelRecordFile = file;
			if (isBind()) {
				try {
					// No id comparison here; every non-null file is passed on.
					mService.setRecordDataSource(file);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 从数据库读取上次保存的录音文件
	public synchronized static ChannelRecordFile getLastChanelRecordFile() {
		// Returns null when nothing is cached under these keys or the cached text is empty.
		String json = JsonCache.getInstance().loadCache("json_object", "102");
		if (json != null && json.length() > 0) {
			return JsonUtil.fromJson(json, ChannelRecordFile.class);
		}
		return null;
	}

	public static boolean isVodPlaying() {
		// Reads the stored record-playback flag that next and prev reset to false.
		return PlayDataPreference.getInstance().getChannelRecordPlay();
	}

	public static ChannelRecordFile getChannelRecord() {
		if (isBind()) {
			try {
				return mService.getChannelRecord();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static void setChannelRecordSeekOffset(int percent) {
		if (isBind()) {
			try {
				mService.setChannelRecordOffset(percent);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void setRadioEntryList(ArrayList<RadioEntry> list) {
		// With a null list the && short-circuits before isBind, so no rebind is triggered.
		if (list != null && isBind()) {
			try {
				mService.setRadioEntryList(list);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static List<RadioEntry> getRadioEntryList() {
		if (isBind()) {
			try {
				return mService.getRadioEntryList();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static void refreshCurPlayData(int modify, RadioEntry data) {
		if (isBind()) {
			try {
				mService.refreshCurPlayData(modify, data);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void setCurPlayIndex(int parentIndex , int childIndex , long typeKey) {
		if (isBind()) {
			try {
				mService.setCurPlayIndex(parentIndex, childIndex, typeKey);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void setOnlyCurPlayIndex(int childIndex) {
		if (isBind()) {
			try {
				mService.setOnlyCurPlayIndex(childIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static int getCurPlayIndex() {
		if (isBind()) {
			try {
				return mService.getCurPlayIndex();
			} catch (RemoteException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public static void setTopType(int topType) {
		if (isBind()) {
			try {
				mService.setTopType(topType);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static int getTopType() {
		if (isBind()) {
			try {
				return mService.getTopType();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// -1 signals unbound or failure.
		return -1;
	}

	public static void setTypeKey(long typeKey) {
		if (isBind()) {
			try {
				mService.setTypeKey(typeKey);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static long getTypeKey() {
		if (isBind()) {
			try {
				return mService.getTypeKey();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// -1 signals unbound or failure.
		return -1;
	}

	public static void setDataReady(boolean available) {
		if (isBind()) {
			try {
				mService.setDataReady(available);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isDataReady() {
		if (isBind()) {
			try {
				return mService.isDataReady();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static void setBufferSize(int bufferSize) {
		if (isBind()) {
			try {
				mService.setBufferSize(bufferSize);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void registerMediaButtonReceiver() {
		if (isBind()) {
			try {
				mService.registerMediaButtonReceiver();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void unrRegisterMediaButtonReceiver() {
		if (isBind()) {
			try {
				mService.unrRegisterMediaButtonReceiver();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void refreshNotification() {
		if (isBind()) {
			try {
				mService.refreshNotification();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void playAlarmRaido() {
		if (isBind()) {
			try {
				mService.playAlarmRaido();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void stopAlarmRaido() {
		if (isBind()) {
			try {
				mService.stopAlarmRadio();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void setNeedTipNet(boolean need) {
		if (isBind()) {
			try {
				mService.setNeedTipNet(need);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static boolean isNeedTipNet() {
		if (isBind()) {
			try {
				return mService.isNeedTipNet();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Defaults to true when unbound, unlike the other boolean getters, which default to false.
		return true;
	}
	public static void seekTo(long val){
		if (isBind()) {
			try {
				mService.seekTo(val);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
}
