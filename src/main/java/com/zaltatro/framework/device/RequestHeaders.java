package com.zaltatro.framework.device;

import android.text.TextUtils;

import com.zaltatro.fm.db.entity.User;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.util.DisplayUtil;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.user.UserSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers for HttpHelper; every value is a String.
 */
public class RequestHeaders {

	/**
	 * apiKey: the app's X-API-Key, the empty X-User-Key and the X-Session-Key when one is stored,
	 * as BaseRequest sends them. loginSession: the signed-in user's X-SESSION-ID and X-USER-ID.
	 * auth: the user's X-APP-ID.
	 */
	public static Map<String, Object> buildHeaders(boolean apiKey, boolean loginSession,
			boolean auth) {
		Map<String, Object> headers = new HashMap<String, Object>();
		if (apiKey) {
			String sessionKey = AppPreferences.getInstance().getSessionKey();
			if (!TextUtils.isEmpty(sessionKey)) {
				headers.put("X-Session-Key", sessionKey);
			}
			headers.put("X-User-Key", "");
			headers.put("X-API-Key", DisplayUtil.getApiKey(BaseApplication.getInstance()));
		}
		User user = UserSession.getCurrentUser();
		if (loginSession) {
			headers.put("X-SESSION-ID", user.getSessionId());
			headers.put("X-USER-ID", user.getUserId());
		}
		if (auth) {
			headers.put("X-APP-ID", user.getAppIdOrDefault());
		}
		return headers;
	}
}
