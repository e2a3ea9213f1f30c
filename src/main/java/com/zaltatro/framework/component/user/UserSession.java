package com.zaltatro.framework.component.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zaltatro.fm.db.entity.User;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.views.dialog.MessageDialog;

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

	/** Tells a signed-out user why to sign in; the sure button opens LoginActivity. */
	public static void showLoginPrompt(final Activity activity, String message) {
		final MessageDialog dialog = new MessageDialog(activity);
		dialog.setContent(message);
		dialog.setSureButton("登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.startActivity(new Intent(activity, LoginActivity.class));
			}
		});
		dialog.setCancelButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
