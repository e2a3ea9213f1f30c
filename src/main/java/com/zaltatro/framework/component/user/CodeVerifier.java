package com.zaltatro.framework.component.user;

import com.zaltatro.fm.preference.UrlPreference;

/** Checks the code texted to a phone. */
public class CodeVerifier {

	public UserResult verifyCode(String phone, String type, String code) {
		return UserRequester.post(UrlPreference.getInstance().getCheckCaptchaUrl(), new UserResult(),
				"mobile", phone, "type", type, "code", code);
	}
}
