/*
 * Base HTTP request for the app's API calls. It derives the URL path from an ordered parameter
 * map, sends no body, and adds session and API-key headers. It also picks timeouts by network
 * type.
 */
package com.zaltatro.fm.common;

import android.text.TextUtils;

import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.util.DisplayUtil;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.device.NetworkUtil;
import com.zaltatro.framework.device.Request;

import java.util.Hashtable;
import java.util.LinkedHashMap;

import org.apache.commons.httpclient.methods.RequestEntity;

public abstract class BaseRequest implements Request {
	private final int timeoutSeconds = 30;
	protected LinkedHashMap<String, Object> params;

	@Override
	public String buildPath() {
		// The size check never excludes anything; a null map gives "" and an empty map also yields
		// "".
		if (params != null && params.size() >= 0) {
			StringBuilder builder = new StringBuilder();
			for (String key : params.keySet()) {
				// Only values are appended, in insertion order, which is why callers pass a
				// LinkedHashMap.
				builder.append("/").append(params.get(key));
			}
			return builder.toString();
		} else {
			return "";
		}
	}

	@Override
	public org.apache.commons.httpclient.methods.RequestEntity getBody() {
		return null;
	}

	public LinkedHashMap<String, Object> getParams() {
		return params;
	}

	public void setParams(LinkedHashMap<String, Object> params) {
		this.params = params;
	}

	@Override
	public Hashtable<String, String> getHeaders() {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		// The session header is sent only once a non-empty session key is stored.
		if (!TextUtils.isEmpty(AppPreferences.getInstance().getSessionKey())) {
			headers.put("X-Session-Key", AppPreferences.getInstance()
					.getSessionKey());
		}
		headers.put("X-User-Key", "");
		// Hashtable rejects null values, so getApiKey must return non-null or this put throws.
		headers.put("X-API-Key",
				DisplayUtil.getApiKey(BaseApplication.getInstance()));
		return headers;
	}

	@Override
	public Hashtable<String, Object> getTimeouts() {
		String networkType = NetworkUtil
				.getNetworkType(BaseApplication.getInstance());

		Hashtable<String, Object> params = new Hashtable<String, Object>();
		if ("wifi".equals(networkType)) {
			// On wifi both timeouts are 30 * 1000 = 30000 ms; any other network type, including an
			// unknown one, gets 5030 ms.
			params.put("conn-timeout", timeoutSeconds * 1000);
			params.put("socket-timeout", timeoutSeconds * 1000);
		} else {
			params.put("conn-timeout", 5030);
			params.put("socket-timeout", 5030);
		}
		return params;
	}
}
