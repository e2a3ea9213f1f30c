/*
 * Wraps the remote IMediaPlaybackService in static calls so callers never hold the binder.
 * bindService starts and binds MediaPlaybackService through a ServiceConnectionProxy. Its
 * onServiceConnected stores the interface in the shared service field, re-sends cached listeners
 * in the main process, restores the cached channel or record and replays a pending play. Most
 * methods first call ensureConnected, which asks AppManager for a rebind when service is null and
 * then skips the remote call, returning a default such as -1, false or null. The fields
 * playRequested, listeners, currentChannel and currentRecord outlive disconnects and carry state
 * into the next connection.
 */
package com.zaltatro.fm.vitamio.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zaltatro.fm.app.AppManager;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.component.StateComponent;
import com.zaltatro.fm.db.JsonCache;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.play.playback.RadioPlaybackManager;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.PlayDataPreference;
import com.zaltatro.fm.util.JsonUtil;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PlaybackServiceManager {

	private static final String TAG = PlaybackServiceManager.class
			.getSimpleName();

	/**
	 * Null until onServiceConnected runs; reset on disconnect or when the last token is unbound,
	 * which is what makes ensureConnected report false.
	 */
	private static IMediaPlaybackService service = null;
	/**
	 * Keyed by the ContextWrapper that bindService creates for each call, so every successful bind
	 * gets its own entry, and the ServiceToken hands that same wrapper back to unbindService.
	 */
	private static HashMap<Context, ServiceConnectionProxy> tokenBindings = new HashMap<Context, ServiceConnectionProxy>();
	private static boolean playRequested = false;
	/**
	 * Last context given to bindService; playNext and playPrevious send their broadcasts through
	 * it, and they skip the broadcast while it is still null.
	 */
	private static Context context;
	/**
	 * Last non-null channel passed to setCurrentChannel, used in onServiceConnected when
	 * RadioPlaybackManager has no current channel.
	 */
	private static ChannelFile currentChannel;
	private static ChannelRecordFile currentRecord;

	/**
	 * Filled by addListener only after the remote add succeeds; reregisterListeners replays every
	 * entry on the next connection, and a repeated tag replaces the earlier listener.
	 */
	private static HashMap<String, IPlayStateListener> listeners = new HashMap<String, IPlayStateListener>();

	/**
	 * Flag 0 does not create the service, so startService must run first for the bind to reach a
	 * running instance. Returns null and stores nothing when the bind fails.
	 */
	public static ServiceToken bindService(Context context,
			ServiceConnection callback) {
		PlaybackServiceManager.context = context;
		ContextWrapper wrapF = new ContextWrapper(context);
		wrapF.startService(new Intent(wrapF, MediaPlaybackService.class));
		ServiceConnectionProxy proxy = new ServiceConnectionProxy(callback);
		if (wrapF.bindService((new Intent()).setClass(wrapF,
				MediaPlaybackService.class), proxy, 0)) {
			tokenBindings.put(wrapF, proxy);
			return new ServiceToken(wrapF);
		}
		return null;
	}

	/**
	 * Only when the last binding is removed is service cleared; the next proxied call then
	 * triggers a rebind.
	 */
	public static void unbindService(ServiceToken token) {
		if (token == null) {
			Log.e(TAG, "Trying to unbind with null token");
			return;
		}
		ContextWrapper contextWrapper = token.context;

		ServiceConnectionProxy proxy = tokenBindings.remove(contextWrapper);
		if (proxy == null) {
			Log.e(TAG, "Trying to unbind for unknown Context");
			return;
		}
		contextWrapper.unbindService(proxy);
		if (tokenBindings.isEmpty()) {
			service = null;
		}
	}

	private static class ServiceConnectionProxy implements ServiceConnection {

		ServiceConnection connection;

		ServiceConnectionProxy(ServiceConnection callback) {
			connection = callback;
		}

		/**
		 * service is assigned before the caller's callback and the restore steps, because
		 * setCurrentChannel, setCurrentRecord and reregisterListeners all go through it. Outside
		 * record mode the channel from RadioPlaybackManager wins over the cached one;
		 * setCurrentChannel ignores null, so with neither set nothing is sent.
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder obj) {
			service = IMediaPlaybackService.MediaPlaybackServiceStub
					.asInterface(obj);
			if (connection != null) {
				connection.onServiceConnected(name, obj);
			}

			if (KugouFMApplication.isMainProcess()) {
				reregisterListeners(obj);
			}
			if (RadioPlaybackManager.getInstance() != null) {
				if (!isRecordPlayMode()) {
					ChannelFile channel = RadioPlaybackManager.getInstance()
							.getCurrentChannelFile();
					if (channel == null) {
						channel = currentChannel;
					}
					setCurrentChannel(channel);
				} else {
					// A null cached record makes setCurrentRecord return early, leaving the
					// service's record unchanged.
					setCurrentRecord(currentRecord);
				}
			}
			// playRequested is set by startPlayback, playNext and playPrevious and cleared by pause,
			// stop and disconnect. After a rebind that followed one of those three, service.play is sent
			// again.
			if (playRequested) {
				try {
					service.play();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (connection != null) {
				connection.onServiceDisconnected(name);
			}
			// Cleared so a later reconnect does not resend service.play.
			playRequested = false;
			service = null;
		}
	}

	/**
	 * Opaque handle from bindService; it must be passed to unbindService to release that binding.
	 */
	public static class ServiceToken {
		ContextWrapper context;

		ServiceToken(ContextWrapper context) {
			this.context = context;
		}
	}

	// Registers the cached listeners again on a freshly bound service
	private static void reregisterListeners(IBinder obj) {
		if (service == null || listeners == null)
			return;
		Iterator<String> keyIt = listeners.keySet().iterator();
		while (keyIt.hasNext()) {
			String tag = keyIt.next();
			try {
				VoiceLog.error(TAG, "listener tag--->" + tag);
				service.addPlayStateListener(tag, listeners.get(tag));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void clearListeners() {
		if (listeners != null) {
			listeners.clear();
		}
	}

	/**
	 * Unlike the other getters it skips ensureConnected, so calling it while unbound returns -1
	 * without requesting a rebind.
	 */
	public static long getCurrentChannelId() {
		if (service != null) {
			try {
				return service.getCurrentChannelId();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * Returns true only when service is already set. When unbound it requests a bind and still
	 * returns false, so the caller's call is dropped rather than queued; only a pending play is
	 * replayed later.
	 */
	private static boolean ensureConnected() {
		boolean connected = false;
		if (service != null) {
			connected = true;
		}
		if (!connected) {
			VoiceLog.error(TAG, "重新绑定服务");
			AppManager.getInstance()
					.bindPlaybackService();
		}
		return connected;
	}

	public static void startPlayback() {
		// Set before the connection check, so a start issued while unbound is replayed by
		// onServiceConnected.
		playRequested = true;
		StateComponent.pausedByNetwork = false;
		// Any playback in InternalPlaybackServiceUtil is stopped first so that only this service
		// plays, and the player type preference is set to 0 before play.
		if (ensureConnected()) {
			try {
				if (InternalPlaybackServiceUtil.isBuffering()
						|| InternalPlaybackServiceUtil.isPlaying()) {
					InternalPlaybackServiceUtil.stop();
				}
				AppPreferences.getInstance().setKugouPlayerType(0);
				service.play();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void playNext() {
		playRequested = true;
		if (ensureConnected()) {
			try {
				if (InternalPlaybackServiceUtil.isBuffering()
						|| InternalPlaybackServiceUtil.isPlaying()) {
					InternalPlaybackServiceUtil.stop();
				}
				AppPreferences.getInstance().setKugouPlayerType(0);
				// Clearing the record flag makes isRecordPlayMode false, so a later reconnect
				// restores the channel rather than the record.
				PlayDataPreference.getInstance().setChannelRecordPlay(false);
				service.next();
				if (context != null) {
					context.sendBroadcast(new Intent(
							"com.zaltatro.fm.player.fm.next"));
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void playPrevious() {
		playRequested = true;
		if (ensureConnected()) {
			try {
				if (InternalPlaybackServiceUtil.isBuffering()
						|| InternalPlaybackServiceUtil.isPlaying()) {
					InternalPlaybackServiceUtil.stop();
				}
				AppPreferences.getInstance().setKugouPlayerType(0);
				PlayDataPreference.getInstance().setChannelRecordPlay(false);
				service.prev();
				if (context != null) {
					context.sendBroadcast(new Intent(
							"com.zaltatro.fm.player.fm.pri"));
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clearing playRequested before the check means a pause issued while unbound also cancels a
	 * replay of an earlier start.
	 */
	public static void pause() {
		playRequested = false;
		if (ensureConnected()) {
			try {
				service.pause();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void stop() {
		playRequested = false;
		if (ensureConnected()) {
			try {
				service.stop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isPlaying() {
		boolean isPlaying = false;
		if (ensureConnected()) {
			try {
				isPlaying = service.isPlaying();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isPlaying;
	}

	public static boolean isBuffering() {
		boolean isBuffering = false;
		if (ensureConnected()) {
			try {
				isBuffering = service.isBuffering();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isBuffering;
	}

	public static long getPosition() {
		long position = -1;
		if (ensureConnected()) {
			try {
				position = service.getCurrentPosition();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return position;
	}

	public static long getBufferPosition() {
		long bufferPosition = -1;
		if (ensureConnected()) {
			try {
				bufferPosition = service.getBufferProgress();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return bufferPosition;
	}

	/**
	 * While unbound the listener is neither registered nor cached, so the next connection will not
	 * add it; the caller has to add it again.
	 */
	public static void addListener(String tag, IPlayStateListener listener) {
		if (ensureConnected()) {
			try {
				service.addPlayStateListener(tag, listener);
				listeners.put(tag, listener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void removeListener(String tag) {
		// Dropped from the cache even while unbound, so the next connect does not register it
		// again.
		listeners.remove(tag);
		if (ensureConnected()) {
			try {
				service.removePlayStateListener(tag);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isListenerRegistered(String tag) {
		boolean isRegistered = false;
		if (ensureConnected()) {
			try {
				isRegistered = service.hasPlayStateListener(tag);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isRegistered;
	}

	/**
	 * The channel is cached even while unbound. When bound, a matching id changes nothing, so
	 * playback on that channel continues. For example, with the service on channel 5 and channel 7
	 * passed in while playing, stop runs, clearing playRequested, and then setDataSource switches
	 * to channel 7.
	 */
	public static void setCurrentChannel(ChannelFile channel) {
		if (channel != null) {
			currentChannel = channel;
		} else {
			return;
		}
		if (ensureConnected()) {
			try {
				long pos = service.getCurrentChannelId();
				if (pos != channel.getId()) {
					if (service.isPlaying() || service.isBuffering()) {
						PlaybackServiceManager.stop();
					}
					service.setDataSource(channel);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike setCurrentChannel, no id comparison or stop happens; the record is sent on every call
	 * while bound.
	 */
	public static void setCurrentRecord(ChannelRecordFile record) {
		if (record != null) {
			currentRecord = record;
		} else {
			return;
		}
		if (ensureConnected()) {
			try {
				service.setRecordFile(record);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads a JSON record from fixed JsonCache keys; a missing or empty entry returns null.
	 * Synchronized on the class, and it never touches the service.
	 */
	public static synchronized ChannelRecordFile loadRecordFromDb() {
		ChannelRecordFile ret = null;
		String json = JsonCache.getInstance().loadCache(
				"json_object", "102");
		if (json != null && json.length() > 0) {
			ret = JsonUtil.fromJson(json, ChannelRecordFile.class);
		}
		return ret;
	}

	public static ChannelRecordFile getCurrentRecord() {
		ChannelRecordFile record = null;
		if (ensureConnected()) {
			try {
				record = service.getRecordFile();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return record;
	}

	public static void setRadioList(ArrayList<RadioEntry> entries) {
		// A null list short-circuits before ensureConnected, so it neither reaches the service nor
		// requests a rebind.
		if (entries != null && ensureConnected()) {
			try {
				service.setPlaylist(entries);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static List<RadioEntry> getRadioList() {
		List<RadioEntry> entries = null;
		if (ensureConnected()) {
			try {
				entries = service.getPlaylist();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return entries;
	}

	public static void setRadioEntry(int index, RadioEntry entry) {
		if (ensureConnected()) {
			try {
				service.setEntryAt(index, entry);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Forwards to setRange with the index, offset and millis; seeking within the current stream by
	 * position is seekToPosition, which calls service.seekTo.
	 */
	public static void seekTo(int index, int offset, long millis) {
		if (ensureConnected()) {
			try {
				service.setRange(index, offset, millis);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void setCurrentIndex(int index) {
		if (ensureConnected()) {
			try {
				service.setCurrentIndex(index);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static int getCurrentIndex() {
		// Returns -1 when unbound or when the call fails. The getters for play mode, position, progress
		// and buffer position use the same default.
		int index = -1;
		if (ensureConnected()) {
			try {
				index = service.getCurrentIndex();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return index;
	}

	public static void setPlayMode(int playMode) {
		if (ensureConnected()) {
			try {
				service.setPlayMode(playMode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static int getPlayMode() {
		int playMode = -1;
		if (ensureConnected()) {
			try {
				playMode = service.getPlayMode();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return playMode;
	}

	public static long getProgress() {
		long progress = -1;
		if (ensureConnected()) {
			try {
				progress = service.getProgress();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return progress;
	}

	public static void setPlayerReady(boolean ready) {
		if (ensureConnected()) {
			try {
				service.setPlayerReady(ready);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void refreshNotification() {
		if (ensureConnected()) {
			try {
				service.showNotification();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void startAlarmRing() {
		if (ensureConnected()) {
			try {
				service.startAlarmRing();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void stopAlarmRing() {
		if (ensureConnected()) {
			try {
				service.stopAlarmRing();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void setMobileDataWarning(boolean warning) {
		if (ensureConnected()) {
			try {
				service.setMobileDataWarning(warning);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isMobileDataWarning() {
		// Defaults to true, unlike the other boolean getters, so it reports the warning as on when unbound
		// or when the call fails.
		boolean warning = true;
		if (ensureConnected()) {
			try {
				warning = service.isMobileDataWarning();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return warning;
	}

	public static void seekToPosition(long pos) {
		if (ensureConnected()) {
			try {
				service.seekTo(pos);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Read from preferences, not from the service, so it works while unbound; onServiceConnected
	 * uses it to choose between restoring the channel and the record.
	 */
	public static boolean isRecordPlayMode() {
		return PlayDataPreference.getInstance().getChannelRecordPlay();
	}

	public static void setIntelliEntries(List<RecordIntelliEntity> list) {
		if (ensureConnected()) {
			try {
				service.setIntelliEntries(list);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static List<RecordIntelliEntity> getIntelliEntries() {
		List<RecordIntelliEntity> list = null;
		if (ensureConnected()) {
			try {
				list = service.getIntelliEntries();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

}
