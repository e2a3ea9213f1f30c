package com.zaltatro.framework.component.user;

import com.zaltatro.fm.preference.UrlPreference;

/** Login with a platform's token (partner 3 Sina Weibo, 1 QZone) after ShareSDK authorizes. */
public class ThirdPartyLogin {

	public Session thirdPartyLogin(int partner, String token, String openUserId) {
		Session session = new Session();
		return Session.from(AccountApi.post(UrlPreference.getInstance().getOauthUrl(),
				AccountApi.body("partner", partner, "token", token, "openid", openUserId), session), session);
	}
}
