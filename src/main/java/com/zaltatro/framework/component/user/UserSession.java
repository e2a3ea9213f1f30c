package com.zaltatro.framework.component.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import com.zaltatro.fm.db.dao.UserDao;
import com.zaltatro.fm.db.entity.User;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.views.dialog.MessageDialog;

/**
 * Holds the one User of this process. LoginActivity fills it in and saves it to UserDao and to
 * AppPreferences, which the User getters fall back on; the profile screen saves changes to UserDao.
 * A new process starts from the stored row of the signed-in user. Signed out, the user is empty:
 * getUserId() is "".
 */
public class UserSession {

	private static User currentUser;

	public static synchronized User getCurrentUser() {
		if (currentUser == null) {
			// a new process: the signed-in user's newest stored row, as last saved
			String userId = AppPreferences.getInstance().getUserId();
			List<User> rows = TextUtils.isEmpty(userId) ? null : UserDao.getInstance().queryUsers(
					"userId = ?", new String[] { userId }, "_id DESC");
			currentUser = rows == null || rows.isEmpty() ? new User() : rows.get(0);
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
