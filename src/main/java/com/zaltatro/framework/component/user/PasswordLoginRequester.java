package com.zaltatro.framework.component.user;

import com.zaltatro.fm.preference.UrlPreference;

/** Signs in with the second account kind: an account name and the MD5 of the password. */
public class PasswordLoginRequester {

	public Session loginWithPassword(String name, String md5Password) {
		return UserRequester.post(UrlPreference.getInstance().getLoginUrl(), new Session(),
				"user_name", name, "password", md5Password);
	}
}
