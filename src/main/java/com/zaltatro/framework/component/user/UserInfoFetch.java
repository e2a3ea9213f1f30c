package com.zaltatro.framework.component.user;

import com.zaltatro.fm.preference.UrlPreference;

/** The profile of a second-account or third-party user (LoginActivity). */
public class UserInfoFetch {

	public UserInfoFetcher.UserInfo fetchUserInfo(String userId, String sessionId) {
		return UserInfoFetcher.UserInfo.fetch(UrlPreference.getInstance().getKugouUserInfoUrl(userId),
				userId, sessionId);
	}
}
