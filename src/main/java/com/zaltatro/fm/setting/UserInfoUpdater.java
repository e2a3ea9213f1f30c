package com.zaltatro.fm.setting;

import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.framework.component.user.AccountApi;
import com.zaltatro.framework.component.user.VerifyResult;

/**
 * Changes a radio user's profile (QuitActivity: the nickname, or the uploaded head image) on the
 * radio's user API; error code 1 no network, 2 server error.
 */
public class UserInfoUpdater {

	public VerifyResult update(String userId, String userIp, String value, String nickname, String sessionId) {
		VerifyResult result = new VerifyResult();
		AccountApi.post(UrlPreference.getInstance().getModifyUserInfoUrl(), AccountApi.body("user_id", userId,
				"user_ip", userIp, "value", value, "nickname", nickname, "session_id", sessionId), result);
		return result;
	}
}
