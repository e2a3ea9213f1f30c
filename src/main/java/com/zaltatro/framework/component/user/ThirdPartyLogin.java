package com.zaltatro.framework.component.user;

import com.zaltatro.fm.preference.UrlPreference;

/** Signs in with a platform's token: code 3 Sina Weibo, 1 QZone. */
public class ThirdPartyLogin {

	public Session thirdPartyLogin(int code, String token, String openUserId) {
		return UserRequester.post(UrlPreference.getInstance().getOauthUrl(), new Session(),
				"type", String.valueOf(code), "access_token", token, "open_id", openUserId);
	}
}
