package com.zaltatro.framework.device;

import com.zaltatro.fm.preference.UrlPreference;

/**
 * Swaps the play host (UrlPreference play URL, "default" in hosts.json) for the backup host
 * ("backup"). HttpHelper toggles after a host or I/O failure, so the next requests try the other
 * host.
 */
public class HostReplacer {

	private static volatile boolean useBackup;

	/** The URL on the host now in use. */
	public static String replaceHost(String url) {
		return useBackup ? replaceHostNow(url) : url;
	}

	/** The URL moved to the backup host, whatever host is in use; other URLs stay. */
	public static String replaceHostNow(String url) {
		String host = UrlPreference.getInstance().getPlayUrl();
		if (url != null && host != null && host.length() > 0 && url.startsWith(host)) {
			return UrlPreference.getInstance().getBackupPlayUrl() + url.substring(host.length());
		}
		return url;
	}

	public static void toggle() {
		useBackup = !useBackup;
	}
}
