package com.zaltatro.framework.component.user;

import com.zaltatro.fm.preference.UrlPreference;

/** Signs in with a phone number and the MD5 of the password. */
public class LoginRequester {

	public Session login(String phone, String md5Password) {
		return UserRequester.post(UrlPreference.getInstance().getFmLoginUrl(), new Session(),
				"mobile", phone, "password", md5Password);
	}
}
