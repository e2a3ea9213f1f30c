package com.zaltatro.framework.component.user;

import com.zaltatro.fm.preference.UrlPreference;

/** Login with a second account's user name and the MD5 of its password (LoginActivity). */
public class PasswordLoginRequester {

	public Session loginWithPassword(String userName, String md5Password) {
		Session session = new Session();
		return Session.from(AccountApi.post(UrlPreference.getInstance().getLoginUrl(),
				AccountApi.body("username", userName, "password", md5Password), session), session);
	}
}
