package com.zaltatro.fm.djspace.api;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.JsonUtil;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.device.HttpHelper;
import com.zaltatro.framework.device.HttpResponse2;
import com.zaltatro.framework.device.RequestHeaders;

import java.net.HttpURLConnection;

/**
 * The DJ space's web calls (DJ sign-up, live rooms, chat rooms, reports) under the radio API's
 * address, with the signed-in user's headers, and their shared tip toast.
 */
public class DjFollowApi {

	/**
	 * GETs path (body null) or POSTs body as JSON; returns the answer's text. Any status but 200
	 * throws an ApiException with that status as its code (403: the session has expired).
	 */
	public static String request(String path, Object body) throws ApiException {
		String url = UrlPreference.getInstance().getJsonRpcUrl() + path;
		HttpResponse2 response = body == null
				? HttpHelper.get(url, RequestHeaders.buildHeaders(true, true, true))
				: HttpHelper.post(url, JsonUtil.toJson(body), RequestHeaders.buildHeaders(true, true, true));
		if (response.getStatusCode() != HttpURLConnection.HTTP_OK || response.getBody() == null) {
			throw new ApiException(response.getStatusCode(), "服务器开小差了");
		}
		return response.getBody();
	}

	public static void showToast(final int resId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(KugouFMApplication.getAppContext(), resId, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
