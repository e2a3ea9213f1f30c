package com.zaltatro.framework.component.user;

import com.zaltatro.fm.preference.UrlPreference;

/** Registers a phone account with its texted code, password (MD5) and nickname. */
public class UserRegister {

	public RegisterResponse register(String phone, String code, String md5Password, String nickname,
			String type, String deviceId) {
		return UserRequester.post(UrlPreference.getInstance().getRegisterUrl(), new RegisterResponse(),
				"mobile", phone, "code", code, "password", md5Password, "nickname", nickname, "type", type,
				"device_id", deviceId);
	}
}
