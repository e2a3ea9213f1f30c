package com.zaltatro.framework.component.user;

import com.zaltatro.fm.preference.UrlPreference;

/** Reads the profile of a user signed in with the second account kind or a platform. */
public class UserInfoFetch extends UserInfoFetcher {

	@Override
	protected String url(String userId) {
		return UrlPreference.getInstance().getKugouUserInfoUrl(userId);
	}
}
