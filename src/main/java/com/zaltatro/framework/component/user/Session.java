package com.zaltatro.framework.component.user;

import org.json.JSONObject;

/** A signed-in session from a login call; ticket "True" marks a third-party account's first login. */
public class Session extends VerifyResult {

	private String userId = "";
	private String sessionId = "";
	private String ticket = "";

	static Session from(JSONObject json, Session session) {
		session.userId = json.optString("user_id");
		session.sessionId = json.optString("session_id");
		session.ticket = json.optString("ticket");
		return session;
	}

	public String getUserId() {
		return userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getTicket() {
		return ticket;
	}
}
