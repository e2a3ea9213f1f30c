/*
 * Application subclass that publishes itself as a process-wide singleton and holds in-memory
 * stores shared across screens: a static key-to-object cache, per-key timestamps and per-key lists
 * of RadioEntry. onCreate sets the instance and creates the cache, so getInstance and the
 * object-cache methods work only after it has run.
 */
package com.zaltatro.framework.component.base;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zaltatro.fm.vitamio.player.RadioEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public abstract class BaseApplication extends Application {
	
	protected static BaseApplication instance;
	
	/**
	 * Hashtable rejects null keys and values, so calling putObject with either throws
	 * NullPointerException.
	 */
	private static Hashtable<String, Object> objectCache;
	
	private HashMap<String, Long> lastTimes = new HashMap<String, Long>();
	
	private HashMap<String, ArrayList<RadioEntry>> radioEntries = new HashMap<String, ArrayList<RadioEntry>>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The cache is created here, so it starts empty on every process start and nothing in it
		// survives a restart.
		objectCache = new Hashtable<String, Object>();
	}
	
	public static BaseApplication getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Application is not created.");
		}
		
		return instance;
	}
	
	public void putObject(String key, Object object) {
		objectCache.put(key, object);
	}
	
	
	public boolean hasObject(String key) {
		return objectCache.containsKey(key);
	}
	
	public Object getObject(String key) {
		return objectCache.get(key);
	}
	
	/**
	 * 获取本应用的包信息，取不到时返回空的PackageInfo
	 */
	public PackageInfo getAppPackageInfo() {
		PackageInfo pkg = null;
		try {
			pkg = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pkg == null) {
			pkg = new PackageInfo();
		}
		return pkg;
	}
	
	public Long getLastTime(String key) {
		// A missing key reads as 0, so callers cannot tell an unset key from one stored as 0.
		return lastTimes.get(key) == null ? 0L : lastTimes.get(key).longValue();
	}
	
	public void putLastTime(String key, long times) {
		lastTimes.put(key, times);
	}
	
	public void putRadioEntries(String key, ArrayList<RadioEntry> radios) {
		radioEntries.put(key, radios);
	}

	public ArrayList<RadioEntry> getRadioEntries(String key) {
		return radioEntries.get(key);
	}
}
