package com.zaltatro.framework.component.user;

import com.zaltatro.fm.preference.UrlPreference;

/** Changes a phone account's head image and nickname. */
public class UserInfoUpdater {

	public UserResult update(String userId, String userIp, String headUrl, String nickname, String sessionId) {
		return UserRequester.post(UrlPreference.getInstance().getModifyUserInfoUrl(), new UserResult(),
				"user_id", userId, "user_ip", userIp, "logo_url", headUrl, "nickname", nickname, "session_id", sessionId);
	}
}
