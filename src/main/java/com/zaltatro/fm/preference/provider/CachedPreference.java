package com.zaltatro.fm.preference.provider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preference store, held in memory (SharedPreferences) and on disk. Each write is also
 * handed to the other process (PreferenceCache). A typed read of a key that holds another type
 * converts the stored value where it can, else gives the default.
 */
public class CachedPreference {

	/** The application context. */
	protected Context context;

	private final String storeName;
	private final SharedPreferences preferences;

	public CachedPreference(String storeName) {
		this.storeName = storeName;
		this.context = PreferenceCache.getContext();
		this.preferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
		PreferenceCache.register(storeName, preferences);
	}

	private void put(String key, Object value) {
		PreferenceCache.write(preferences, key, value);
		PreferenceCache.forward(storeName, key, value);
	}

	/** The stored value when its type is not the one asked for. */
	private Object stored(String key) {
		return preferences.getAll().get(key);
	}

	public String getString(String key, String defaultValue) {
		try {
			return preferences.getString(key, defaultValue);
		} catch (ClassCastException e) {
			return String.valueOf(stored(key));
		}
	}

	public void putString(String key, String value) {
		put(key, value);
	}

	public int getInt(String key, int defaultValue) {
		try {
			return preferences.getInt(key, defaultValue);
		} catch (ClassCastException e) {
			return (int) parseNumber(stored(key), defaultValue);
		}
	}

	public void putInt(String key, int value) {
		put(key, value);
	}

	public long getLong(String key, long defaultValue) {
		try {
			return preferences.getLong(key, defaultValue);
		} catch (ClassCastException e) {
			return (long) parseNumber(stored(key), defaultValue);
		}
	}

	public void putLong(String key, long value) {
		put(key, value);
	}

	public float getFloat(String key, float defaultValue) {
		try {
			return preferences.getFloat(key, defaultValue);
		} catch (ClassCastException e) {
			return (float) parseNumber(stored(key), defaultValue);
		}
	}

	public void putFloat(String key, float value) {
		put(key, value);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		try {
			return preferences.getBoolean(key, defaultValue);
		} catch (ClassCastException e) {
			String text = String.valueOf(stored(key));
			return "true".equalsIgnoreCase(text) || (!"false".equalsIgnoreCase(text) && defaultValue);
		}
	}

	public void putBoolean(String key, boolean value) {
		put(key, value);
	}

	private static double parseNumber(Object value, double defaultValue) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return Double.parseDouble(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
