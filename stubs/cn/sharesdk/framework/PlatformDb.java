/*
 * Stand-in for ShareSDK's PlatformDb: the sign-in data of a platform, empty until a sign-in
 * succeeds (see Platform.authorize).
 */
package cn.sharesdk.framework;

public class PlatformDb {
	private String token;
	private String userId;
	private String userName;
	private String userIcon;
	private String userGender;

	void set(String token, String userId, String userName, String userIcon, String userGender) {
		this.token = token;
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
		this.userGender = userGender;
	}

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
