package com.zaltatro.framework.component.user;

import com.zaltatro.fm.preference.UrlPreference;

/** Phone-number login (LoginActivity): the phone and the MD5 of the password. */
public class LoginRequester {

	public Session login(String phone, String md5Password) {
		Session session = new Session();
		return Session.from(AccountApi.post(UrlPreference.getInstance().getFmLoginUrl(),
				AccountApi.body("mobile", phone, "password", md5Password), session), session);
	}
}
