/*
 * Holds the result of a registration request: a status code that RegisterFragment maps to tips on
 * failure, plus the new account's profile and session values.
 */
package com.zaltatro.framework.component.user;

import com.zaltatro.framework.device.StateBean;

public class RegisterResponse extends StateBean {
	
	private String nickname; 
	private String token;
	private String avatar;
	private int userId;
	private String sessionId;
	private String email;
	/**
	 * RegisterFragment reads this status on failure: 1 means no network, 2 means server error, and
	 * any other value means a general registration failure.
	 */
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
	public String getToken() {
		return token;
	}
	public String getNickname() {
		return nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public int getUserId() {
		return userId;
	}
	public String getSessionId() {
		return sessionId;
	}
}
