package com.zaltatro.framework.component.user;

import com.zaltatro.fm.preference.UrlPreference;

/** Pushes a user's name, icon and gender to the server (third-party first login, QuitActivity). */
public class ProfileSubmit {

	public VerifyResult submitProfile(String userId, String name, String iconUrl, String gender,
			String sessionId) {
		VerifyResult result = new VerifyResult();
		AccountApi.post(UrlPreference.getInstance().getSubmitUserInfoUrl(), AccountApi.body("user_id", userId,
				"nickname", name, "logo_url", iconUrl, "sex", gender, "session_id", sessionId), result);
		return result;
	}
}
