package com.zaltatro.framework.component.user;

import com.zaltatro.fm.preference.UrlPreference;

/**
 * Asks whether a phone number already has an account (DJ account verification): on success the
 * error code is 252 for a registered number and 0 for a new one.
 */
public class UserInfoRequest {

	public VerifyResult query(long phone) {
		VerifyResult result = new VerifyResult();
		AccountApi.get(UrlPreference.getInstance().getRegisterUrl() + "/check?mobile=" + phone, null, null, result);
		return result;
	}
}
