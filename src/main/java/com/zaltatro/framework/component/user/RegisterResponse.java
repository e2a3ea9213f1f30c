package com.zaltatro.framework.component.user;

import org.json.JSONObject;

public class RegisterResponse extends UserResult {
	
	private String nickname; 
	private String token;
	private String avatar;
	private int userId;
	private String sessionId;
	private String email;
	private int status;
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	/** status carries the error code of a failed registration. */
	@Override
	void read(JSONObject answer) {
		super.read(answer);
		status = answer.optInt("status", getErrorCode());
		token = answer.optString("token");
		nickname = answer.optString("nickname");
		avatar = answer.optString("avatar");
		userId = answer.optInt("user_id");
		sessionId = answer.optString("session_id");
		email = answer.optString("email");
	}
}
