/*
 * Delivers one download event to every listener in a keyed map, choosing the callback by an event
 * code, and drops listeners whose remote end fails. The map is locked for the whole pass, so code
 * that adds or removes listeners under the same lock waits until delivery ends.
 */
package com.zaltatro.fm.songdownload;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 监听器通知处理
 */
public class ListenerNotifier {

	private static final String TAG = ListenerNotifier.class.getSimpleName();

	/**
	 * what 201 calls onStateChanged, 202 calls onProgress, and any other code calls nothing; info
	 * and progress pass through unchanged. A null map does nothing.
	 */
	public static void notifyListeners(
			HashMap<String, DownloadStateListener> listeners, int what,
			Song info, int progress) {
		if (listeners != null) {
			synchronized (listeners) {
				Set<String> keys = listeners.keySet();

				try {
					for (Iterator<String> it = keys.iterator(); it.hasNext();) {
						String key = it.next();
						DownloadStateListener downloadStateListener = listeners
								.get(key);
						// Keys mapped to null are skipped without removal.
						if (downloadStateListener != null) {
							try {
								switch (what) {
								case 201:
									downloadStateListener.onStateChanged(info,
											progress);
									break;
								case 202:
									downloadStateListener.onProgress(info,
											progress);
									break;
								}
							} catch (Exception e) {
								// One listener's failure is logged and the loop continues; only
								// RemoteException, which includes DeadObjectException, leads to
								// removal, so any other exception leaves that listener registered.
								VoiceLog.warn(TAG, "" + e.getMessage());
								// The key is removed through the iterator, so the pass goes on
								// and later listeners still receive this event.
								if (e instanceof RemoteException
										|| e instanceof DeadObjectException) {
									if (downloadStateListener != null
											&& listeners.containsKey(key)) {
										it.remove();
										VoiceLog.error(TAG, "\u5f02\u5e38\u5220\u9664 "
												+ key
												+ "\u5bf9\u5e94\u7684Listener\uff0c\u539f\u56e0\u662f\uff1a"
												+ e.getClass()
														.getName());
									}
								}
							}
						}
					}
				} catch (ConcurrentModificationException e) {
					// If the map changes outside this iterator during the pass, this exception
					// ends the whole pass, so listeners not yet reached miss this event.
					e.printStackTrace();
				}
			}
		}
	}
}
