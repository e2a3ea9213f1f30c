package com.zaltatro.framework.component.user;

import com.zaltatro.fm.preference.UrlPreference;

import org.json.JSONObject;

/** Reads a signed-in user's profile. */
public class UserInfoFetcher {

	public UserInfo fetchUserInfo(String userId, String sessionId) {
		return UserRequester.get(url(userId) + "?session_id=" + sessionId, new UserInfo());
	}

	protected String url(String userId) {
		return UrlPreference.getInstance().getUserInfoUrl(userId);
	}

	public static class UserInfo extends UserResult {
		private String appId;
		private String kugouId;
		private String nickname;
		private String logoUrl;
		private String sex;
		private String mail;
		private String mobile;
		private String regTime;

		@Override
		void read(JSONObject answer) {
			super.read(answer);
			appId = answer.optString("app_id");
			kugouId = answer.optString("kugou_id");
			nickname = answer.optString("nickname");
			logoUrl = answer.optString("logo_url");
			sex = answer.optString("sex");
			mail = answer.optString("mail");
			mobile = answer.optString("mobile");
			regTime = answer.optString("reg_time");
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
