package com.zaltatro.framework.component.user;

import com.zaltatro.fm.preference.UrlPreference;

/** Saves the name, head image and gender of a user signed in with a platform. */
public class ProfileSubmit {

	public UserResult submitProfile(String userId, String name, String iconUrl, String gender, String sessionId) {
		return UserRequester.post(UrlPreference.getInstance().getSubmitUserInfoUrl(), new UserResult(),
				"user_id", userId, "nickname", name, "logo_url", iconUrl, "sex", gender, "session_id", sessionId);
	}
}
