/*
 * Static logging wrapper over android.util.Log for debug, error, verbose, info and warn, each with
 * the default tag "voice" or a caller tag. Every method writes only when debugEnabled or
 * traceEnabled is true; both start false and nothing here changes them.
 */
package com.zaltatro.framework.component.debug;

import android.util.Log;

/**
 * @description 日志输出
 */
public class VoiceLog {

	/**
	 * Either flag alone turns on all five levels; neither filters by level.
	 */
	private static boolean debugEnabled = false;
	private static boolean traceEnabled = false;

	public static boolean isTraceEnabled() {
		return traceEnabled;
	}

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	public static void debug(String message) {
		if (debugEnabled || traceEnabled) {
			Log.d("voice", message);
		}
	}

	public static void debug(String tag, String message) {
		if (debugEnabled || traceEnabled) {
			// String.valueOf turns a null tag into the text "null", so Log never gets a null tag.
			Log.d(new StringBuilder(String.valueOf(tag)).toString(), message);
		}
	}

	public static void error(String message) {
		if (debugEnabled || traceEnabled) {
			Log.e("voice", message);
		}
	}

	public static void error(String tag, String message) {
		if (debugEnabled || traceEnabled) {
			Log.e(new StringBuilder(String.valueOf(tag)).toString(), message);
		}
	}

	public static void verbose(String message) {
		if (debugEnabled || traceEnabled) {
			Log.v("voice", message);
		}
	}

	public static void verbose(String tag, String message) {
		if (debugEnabled || traceEnabled) {
			Log.v(new StringBuilder(String.valueOf(tag)).toString(), message);
		}
	}

	public static void info(String message) {
		if (debugEnabled || traceEnabled) {
			Log.i("voice", message);
		}
	}

	public static void info(String tag, String message) {
		if (debugEnabled || traceEnabled) {
			Log.i(new StringBuilder(String.valueOf(tag)).toString(), message);
		}
	}

	public static void warn(String message) {
		if (debugEnabled || traceEnabled) {
			Log.w("voice", message);
		}
	}

	public static void warn(String tag, String message) {
		if (debugEnabled || traceEnabled) {
			Log.w(new StringBuilder(String.valueOf(tag)).toString(), message);
		}
	}
}
