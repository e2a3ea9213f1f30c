package com.zaltatro.fm.preference.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the stores of the two processes in step. Each process keeps its stores in memory
 * (SharedPreferences), so a value one process writes must also be put into the other's, or the
 * other would read and later write back its old value. The main process holds the player's
 * stores as its primary remote, the player process holds the main process's as its secondary
 * remote.
 */
public class PreferenceCache {

	private static Context context;
	/** The stores this process has opened, by name. */
	private static final Map<String, SharedPreferences> stores = new ConcurrentHashMap<String, SharedPreferences>();
	private static volatile IPreference primaryRemote;
	private static volatile IPreference secondaryRemote;

	/** Called once a process, by its preference holder, before any store is read. */
	public static void init(Context appContext) {
		context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
	}

	static Context getContext() {
		if (context == null) {
			throw new IllegalStateException("PreferenceCache.init has not run in this process");
		}
		return context;
	}

	public static void setPrimaryRemote(IPreference preference) {
		primaryRemote = preference;
	}

	public static void setSecondaryRemote(IPreference preference) {
		secondaryRemote = preference;
	}

	/** Hands a write on to the other process; a dead remote is dropped. */
	static void forward(String storeName, String key, Object value) {
		IPreference primary = primaryRemote;
		if (primary != null) {
			try {
				primary.putValue(storeName, key, value);
			} catch (RemoteException e) {
				primaryRemote = null;
			}
		}
		IPreference secondary = secondaryRemote;
		if (secondary != null) {
			try {
				secondary.putValue(storeName, key, value);
			} catch (RemoteException e) {
				secondaryRemote = null;
			}
		}
	}

	static void register(String storeName, SharedPreferences preferences) {
		stores.put(storeName, preferences);
	}

	/** A write that came from the other process: into this process's store, not forwarded. */
	public static void applyRemote(String storeName, String key, Object value) {
		SharedPreferences preferences = stores.get(storeName);
		if (preferences == null) {
			preferences = getContext().getSharedPreferences(storeName, Context.MODE_PRIVATE);
		}
		write(preferences, key, value);
	}

	static void write(SharedPreferences preferences, String key, Object value) {
		SharedPreferences.Editor editor = preferences.edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, value.toString());
		}
		editor.apply();
	}
}
