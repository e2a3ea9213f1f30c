package com.zaltatro.framework.component.user;

import com.zaltatro.fm.preference.UrlPreference;

/** Sets a new password (MD5) for a phone whose texted code was checked. */
public class ResetPassword {

	public UserResult resetPassword(String phone, String code, String md5Password) {
		return UserRequester.post(UrlPreference.getInstance().getResetPasswordUrl(), new UserResult(),
				"mobile", phone, "code", code, "password", md5Password);
	}
}
