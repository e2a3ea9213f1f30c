/*
 * Sends a player event to every listener in a keyed map, holding the map's lock for the whole
 * pass. Each event code picks one IPlayStateListener callback. A listener whose call fails with a
 * RemoteException is dropped from the map through the iterator; other failures are only logged.
 */
package com.zaltatro.fm.util;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.zaltatro.fm.vitamio.player.IPlayStateListener;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ListenerDispatcher {
	
	private static final String TAG = ListenerDispatcher.class.getSimpleName();
	
	/**
	 * Passes arg as arg1 and 0 as arg2, so it suits events that read arg1 only. Event 106 reads
	 * arg2, so a buffer value has to go through dispatchWithArgs.
	 */
	public static void dispatch(HashMap<String, IPlayStateListener> map, int event, int arg){
		dispatchWithArgs(map, event, arg, 0);
	}

	/**
	 * A null map is skipped, and an unknown event code visits every entry without calling
	 * anything.
	 */
	public static void dispatchWithArgs(HashMap<String, IPlayStateListener> map, int event, int arg1, int arg2){
		if(null != map){
			// Writers that also synchronize on the map cannot change it during the loop.
			synchronized(map){
				Set<String> key = map.keySet();
				try{
					Iterator<String> iterator = key.iterator();
					while(iterator.hasNext()){
						String str = iterator.next();
						// A null value is skipped and stays in the map.
						IPlayStateListener listener = map.get(str);
						if(null != listener)
							// event codes 100-106 select the listener callback
							switch (event) {
								case 100:
									try {
										listener.onPrepared();
									} catch (Exception e) {
										VoiceLog.warn(TAG, e.getMessage() + "");
										// DeadObjectException extends RemoteException, so the
										// first test alone covers both. Removal goes through
										// iterator.remove so the key-set iteration stays valid.
										if(e instanceof RemoteException || e instanceof DeadObjectException)
											if(listener != null && map.containsKey(str)){
												iterator.remove();
												VoiceLog.error(TAG, "异常删除 " + str + "对应的Listener，原因是：" + e.getClass().getName());
											}
									}
									break;
								case 101:
									try {
										listener.onPlay();
									} catch (Exception e) {
										VoiceLog.warn(TAG, e.getMessage() + "");
										if(e instanceof RemoteException || e instanceof DeadObjectException)
											if(listener != null && map.containsKey(str)){
												iterator.remove();
												VoiceLog.error(TAG, "异常删除 " + str + "对应的Listener，原因是：" + e.getClass().getName());
											}
									}
									break;
								case 102:
									try {
										listener.onPause();
									} catch (Exception e) {
										VoiceLog.warn(TAG, e.getMessage() + "");
										if(e instanceof RemoteException || e instanceof DeadObjectException)
											if(listener != null && map.containsKey(str)){
												iterator.remove();
												VoiceLog.error(TAG, "异常删除 " + str + "对应的Listener，原因是：" + e.getClass().getName());
											}
									}
									break;
								case 103:
									try {
										listener.onStop();
									} catch (Exception e) {
										VoiceLog.warn(TAG, e.getMessage() + "");
										if(e instanceof RemoteException || e instanceof DeadObjectException)
											if(listener != null && map.containsKey(str)){
												iterator.remove();
												VoiceLog.error(TAG, "异常删除 " + str + "对应的Listener，原因是：" + e.getClass().getName());
											}
									}
									break;
								case 104:
									try {
										listener.onComplete();
									} catch (Exception e) {
										VoiceLog.warn(TAG, e.getMessage() + "");
										if(e instanceof RemoteException || e instanceof DeadObjectException)
											if(listener != null && map.containsKey(str)){
												iterator.remove();
												VoiceLog.error(TAG, "异常删除 " + str + "对应的Listener，原因是：" + e.getClass().getName());
											}
									}
									break;
								case 105:
									try {
										// Seek receives arg1, while buffer update on 106 receives
										// arg2.
										listener.onSeek(arg1);
									} catch (Exception e) {
										VoiceLog.warn(TAG, e.getMessage() + "");
										if(e instanceof RemoteException || e instanceof DeadObjectException)
											if(listener != null && map.containsKey(str)){
												iterator.remove();
												VoiceLog.error(TAG, "异常删除 " + str + "对应的Listener，原因是：" + e.getClass().getName());
											}
									}
									break;
								case 106:
									try {
										listener.onBufferUpdate(arg2);
									} catch (Exception e) {
										VoiceLog.warn(TAG, e.getMessage() + "");
										if(e instanceof RemoteException || e instanceof DeadObjectException)
											if(listener != null && map.containsKey(str)){
												iterator.remove();
												VoiceLog.error(TAG, "异常删除 " + str + "对应的Listener，原因是：" + e.getClass().getName());
											}
									}
									break;
								default:
									break;
							}
						}
				}catch(ConcurrentModificationException e){
					// Reached when the map changes outside the lock mid-loop; the pass ends, and
					// the remaining listeners get no event.
					e.printStackTrace();
				}
			}
		}
	}
	
}
