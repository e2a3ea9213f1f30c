/*
 * Stores Long-to-String entries in one static map shared by every instance, guarded by one static
 * lock. Null values are never stored.
 */
package com.zaltatro.fm.play.playback;

import java.util.HashMap;

public class TitleCache {

	private static HashMap<Long, String> cache = new HashMap<Long, String>();

	static Object lock = new Object();

	public void putEntry(Long key, String value) {
		synchronized (lock) {
			if (value != null) {
				if (cache == null) {
					cache = new HashMap<Long, String>();
				}
				cache.put(key, value);
			}
		}
	}

	public String getEntry(Long key) {
		synchronized (lock) {
			String value = null;
			if (cache != null) {
				value = cache.get(key);
			}
			return value;
		}
	}

}
