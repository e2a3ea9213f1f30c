package com.zaltatro.framework.component.user;

import org.json.JSONObject;

/** A signed-in session; ticket is "True" on a third-party account's first sign-in. */
public class Session extends UserResult {

	private String userId;
	private String sessionId;
	private String ticket;

	public String getUserId() {
		return userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getTicket() {
		return ticket;
	}

	@Override
	void read(JSONObject answer) {
		super.read(answer);
		userId = answer.optString("user_id");
		sessionId = answer.optString("session_id");
		ticket = answer.optString("ticket", "False");
	}
}
