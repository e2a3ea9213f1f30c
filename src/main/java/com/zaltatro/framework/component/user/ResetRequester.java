package com.zaltatro.framework.component.user;

import com.zaltatro.fm.preference.UrlPreference;

/** Has the service text a check code to a phone: type "1" to register, "5" to reset the password. */
public class ResetRequester {

	public UserResult requestReset(String phone, String type) {
		return UserRequester.post(UrlPreference.getInstance().getCaptchaUrl(), new UserResult(),
				"mobile", phone, "type", type);
	}
}
