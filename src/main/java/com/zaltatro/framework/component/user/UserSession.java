package com.zaltatro.framework.component.user;

import com.zaltatro.fm.db.entity.User;
import com.zaltatro.fm.preference.AppPreferences;

/**
 * Holds the one User of this process. LoginActivity fills it in and saves the same values to
 * AppPreferences, which the User getters fall back on, so a new process sees the signed-in user
 * again. Signed out, the user is empty: getUserId() is "".
 */
public class UserSession {

	private static User currentUser;

	public static synchronized User getCurrentUser() {
		if (currentUser == null) {
			currentUser = new User();
		}
		return currentUser;
	}

	/** Signs out: empties the user and the stored user preferences. */
	public static synchronized void clearSession() {
		getCurrentUser().clear();
		AppPreferences preferences = AppPreferences.getInstance();
		preferences.setIsLogin(false);
		preferences.setUserId("");
		preferences.setUserAppId("");
		preferences.setUserSessionId("");
		preferences.setUsername("");
		preferences.setUserHeadUrl("");
	}
}
