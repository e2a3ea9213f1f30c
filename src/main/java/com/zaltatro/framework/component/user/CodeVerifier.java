/*
 * Posts the phone, code type and entered code to the check-captcha URL, and returns the
 * VerifyResult handed to AccountApi.post.
 */
package com.zaltatro.framework.component.user;

import com.zaltatro.fm.preference.UrlPreference;

/** Checks a texted code (RegisterFragment). */
public class CodeVerifier {

	public VerifyResult verifyCode(String phone, String type, String code) {
		VerifyResult result = new VerifyResult();
		AccountApi.post(UrlPreference.getInstance().getCheckCaptchaUrl(),
				AccountApi.body("mobile", phone, "type", type, "check_code", code), result);
		return result;
	}
}
