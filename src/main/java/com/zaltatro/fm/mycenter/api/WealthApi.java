package com.zaltatro.fm.mycenter.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fm.db.entity.User;
import com.zaltatro.fm.entry.WealthInfo;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.JsonUtil;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.user.UserSession;
import com.zaltatro.framework.device.HttpHelper;
import com.zaltatro.framework.device.HttpResponse2;
import com.zaltatro.framework.device.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The wealth part of the radio's web API (balances, recharge options, bill pages), called with
 * the signed-in user's session. A failed call throws ApiException with the HTTP status as its
 * code (403: the session expired).
 */
public class WealthApi {

	private static WealthApi instance;

	public static synchronized WealthApi getInstance() {
		if (instance == null) {
			instance = new WealthApi();
		}
		return instance;
	}

	/** The user's coin balances, exchange rate and recharge options. */
	public List<WealthInfo> getWealthInfo(Context context) {
		return parse(call(context, "/v1/wealth/info", null), "wealth",
				new TypeToken<List<WealthInfo>>() {}.getType());
	}

	/** One page of a bill list; url is the first page's path or the next_page_url of the last. */
	public <T> T getBillPage(Context context, String url, Class<T> type) {
		String json = call(context, url, null);
		try {
			return JsonUtil.fromJson(json, type);
		} catch (RuntimeException e) {
			throw ApiException.createParseError(e);
		}
	}

	/** The answer's body; a GET when body is null, else a POST of the JSON body. */
	public static String call(Context context, String path, JSONObject body) {
		if (!NetworkUtil.isNetworkAvailable(context)) {
			throw ApiException.noNetwork();
		}
		User user = UserSession.getCurrentUser();
		Map<String, Object> headers = new HashMap<String, Object>();
		headers.put("Content-Type", "application/json");
		headers.put("X-USER-ID", String.valueOf(user.getUserId()));
		headers.put("X-SESSION-ID", String.valueOf(user.getSessionId()));
		String url = path.startsWith("http") ? path : UrlPreference.getInstance().getJsonRpcUrl() + path;
		HttpResponse2 response = body == null ? HttpHelper.get(url, headers)
				: HttpHelper.post(url, body.toString(), headers);
		if (response.getStatusCode() != 200 || response.getBody() == null) {
			throw new ApiException(response.getStatusCode(), response.getMessage());
		}
		return response.getBody();
	}

	/** The named member of a JSON answer, read as the given type. */
	public static <T> T parse(String json, String name, Type type) {
		try {
			return JsonUtil.fromJson(new JSONObject(json).get(name).toString(), type);
		} catch (JSONException | RuntimeException e) {
			throw ApiException.createParseError(e);
		}
	}
}
