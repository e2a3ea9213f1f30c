/*
 * Stand-in for ShareSDK's PlatformDb: the sign-in data of a platform. Sign-in never succeeds
 * here (see Platform.authorize), so it stays empty.
 */
package cn.sharesdk.framework;

public class PlatformDb {
	private String token;
	private String userId;
	private String userName;
	private String userIcon;
	private String userGender;

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getUserGender() {
		return userGender;
	}
}
