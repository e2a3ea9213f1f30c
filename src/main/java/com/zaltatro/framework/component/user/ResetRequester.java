package com.zaltatro.framework.component.user;

import com.zaltatro.fm.preference.UrlPreference;

/** Asks the server to text a check code to the phone (type "1" register, "5" reset password). */
public class ResetRequester {

	public VerifyResult requestReset(String phone, String type) {
		VerifyResult result = new VerifyResult();
		AccountApi.post(UrlPreference.getInstance().getCaptchaUrl(), AccountApi.body("mobile", phone, "type", type),
				result);
		return result;
	}
}
