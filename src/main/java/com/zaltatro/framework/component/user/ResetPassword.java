package com.zaltatro.framework.component.user;

import com.zaltatro.fm.preference.UrlPreference;

/** Sets a new password (its MD5) with a checked code (RegisterFragment, find password). */
public class ResetPassword {

	public VerifyResult resetPassword(String phone, String code, String md5Password) {
		VerifyResult result = new VerifyResult();
		AccountApi.post(UrlPreference.getInstance().getResetPasswordUrl(),
				AccountApi.body("mobile", phone, "check_code", code, "password", md5Password), result);
		return result;
	}
}
