/*
 * Sends a JSON body by POST, or a GET with session headers, through HttpHelper, then passes each
 * reply to read, which parses it and records the outcome in the given VerifyResult. Error code 1
 * means HttpHelper threw an ApiException. Error code 2 means a non-200 status, no body, or
 * unparsable JSON. Otherwise the server's own success flag and error_code are copied. Success is
 * set only in that last case.
 */
package com.zaltatro.framework.component.user;

import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.device.HttpHelper;
import com.zaltatro.framework.device.HttpResponse2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The account web calls (login, user info, register, captcha, password, profile): JSON in and
 * out. Fills the result's success and error code and returns the reply object, empty on failure.
 */
public final class AccountApi {

	public static JSONObject post(String url, JSONObject body, VerifyResult result) {
		try {
			return read(HttpHelper.post(url, body.toString(), headers(null, null)), result);
		} catch (ApiException e) {
			result.setErrorCode(1);
			return new JSONObject();
		}
	}

	static JSONObject get(String url, String userId, String sessionId, VerifyResult result) {
		try {
			return read(HttpHelper.get(url, headers(userId, sessionId)), result);
		} catch (ApiException e) {
			result.setErrorCode(1);
			return new JSONObject();
		}
	}

	/**
	 * Keys sit at even positions and values follow them, so body("a", 1, "b", 2) gives
	 * {"a":1,"b":2}. An odd count fails on the missing last value.
	 */
	public static JSONObject body(Object... keysAndValues) {
		JSONObject body = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				body.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return body;
	}

	private static Map<String, Object> headers(String userId, String sessionId) {
		Map<String, Object> headers = new HashMap<String, Object>();
		headers.put("Content-Type", "application/json");
		// The two session headers go together and only when a session id is given.
		if (sessionId != null) {
			headers.put("X-USER-ID", userId);
			headers.put("X-SESSION-ID", sessionId);
		}
		return headers;
	}

	private static JSONObject read(HttpResponse2 response, VerifyResult result) {
		if (response.getStatusCode() != 200 || response.getBody() == null) {
			result.setErrorCode(2);
			return new JSONObject();
		}
		try {
			JSONObject json = new JSONObject(response.getBody());
			// Absent fields read as false and 0.
			result.setSuccess(json.optBoolean("success"));
			result.setErrorCode(json.optInt("error_code"));
			return json;
		} catch (JSONException e) {
			result.setErrorCode(2);
			return new JSONObject();
		}
	}
}
