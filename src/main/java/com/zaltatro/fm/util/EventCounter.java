/*
 * Keeps a count for each event name in a shared static map, created on first use. Each count is
 * stored as decimal text.
 */
package com.zaltatro.fm.util;

import android.text.TextUtils;

import java.util.HashMap;

public class EventCounter {
	
	public static HashMap<String, String> counters = null;
	
	/**
	 * 每次变量名自增1方法
	 */
	public static void incrementCount(String param) {
		if (counters == null) {
			counters = new HashMap<String, String>();
		}
		
		if (counters.containsKey(param)) {
			int temp = 0;
			// A stored empty string or "null" restarts the count, so the next value stored is 1.
			if(!TextUtils.isEmpty(counters.get(param)) && !"null".equals(counters.get(param))) {
				temp = Integer.valueOf(counters.get(param));
			}
			counters.remove(param);
			counters.put(param, String.valueOf(++temp));
		} else {
			counters.put(param, "1");
		}
	}
}
