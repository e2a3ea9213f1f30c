/*
 * Posts the registration form, then copies the call's success and error code into a
 * RegisterResponse, along with the user id, session id, nickname, token, logo URL and mail from
 * the returned JSON.
 */
package com.zaltatro.framework.component.user;

import com.zaltatro.fm.preference.UrlPreference;

import org.json.JSONObject;

/** Registers a phone account (RegisterFragment); on failure the status holds the error code. */
public class UserRegister {

	public RegisterResponse register(String phone, String code, String md5Password, String nickname,
			String platform, String deviceId) {
		VerifyResult result = new VerifyResult();
		JSONObject json = AccountApi.post(UrlPreference.getInstance().getRegisterUrl(), AccountApi.body("mobile", phone,
				"check_code", code, "password", md5Password, "nickname", nickname, "platform", platform,
				"device_id", deviceId), result);
		RegisterResponse response = new RegisterResponse();
		response.setSuccess(result.isSuccess());
		response.setStatus(result.getErrorCode());
		// Missing keys give 0 from optInt and "" from optString.
		response.setUserId(json.optInt("user_id"));
		response.setSessionId(json.optString("session_id"));
		response.setNickname(json.optString("nickname"));
		response.setToken(json.optString("token"));
		response.setAvatar(json.optString("logo_url"));
		response.setEmail(json.optString("mail"));
		return response;
	}
}
