/*
 * Fetches a user's profile with a GET on a per-user URL that carries the user and session ids.
 * UserInfo.fetch is shared with UserInfoFetch, which passes another URL.
 */
package com.zaltatro.framework.component.user;

import com.zaltatro.fm.preference.UrlPreference;

import org.json.JSONObject;

/** The signed-in phone user's profile (LoginActivity, after LoginRequester). */
public class UserInfoFetcher {

	public UserInfo fetchUserInfo(String userId, String sessionId) {
		return UserInfo.fetch(UrlPreference.getInstance().getUserInfoUrl(userId), userId, sessionId);
	}

	public static class UserInfo extends VerifyResult {
		/**
		 * These stay null until fetch sets them.
		 */
		private String appId, kugouId, nickname, logoUrl, sex, mail, mobile, regTime;

		/**
		 * The same UserInfo goes to AccountApi.get and is returned, so its inherited success and
		 * error code come from that call. Each field is read with optString, which gives "" for a
		 * missing key.
		 */
		static UserInfo fetch(String url, String userId, String sessionId) {
			UserInfo info = new UserInfo();
			JSONObject json = AccountApi.get(url, userId, sessionId, info);
			info.appId = json.optString("app_id");
			info.kugouId = json.optString("kugou_id");
			info.nickname = json.optString("nickname");
			info.logoUrl = json.optString("logo_url");
			info.sex = json.optString("sex");
			info.mail = json.optString("mail");
			info.mobile = json.optString("mobile");
			info.regTime = json.optString("reg_time");
			return info;
		}

		public String getAppId() {
			return appId;
		}

		public String getKugouId() {
			return kugouId;
		}

		public String getNickname() {
			return nickname;
		}

		public String getLogoUrl() {
			return logoUrl;
		}

		public String getSex() {
			return sex;
		}

		public String getMail() {
			return mail;
		}

		public String getMobile() {
			return mobile;
		}

		public String getRegTime() {
			return regTime;
		}
	}
}
