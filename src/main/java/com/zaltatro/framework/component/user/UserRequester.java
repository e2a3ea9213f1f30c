package com.zaltatro.framework.component.user;

import com.zaltatro.fm.common.BaseRequest;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.device.RequestExecutor;
import com.zaltatro.framework.device.ResponseListener;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sends one call to the sign-in service on the calling thread and reads its JSON answer into a
 * UserResult. No answer gives error code 1, an unreadable one or a 5xx status error code 2.
 */
class UserRequester {

	/** POSTs the form fields given as name, value, name, value... */
	static <T extends UserResult> T post(String url, T result, String... form) {
		StringBuilder body = new StringBuilder();
		try {
			for (int i = 0; i + 1 < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(form[i]).append('=')
						.append(URLEncoder.encode(form[i + 1] == null ? "" : form[i + 1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return send(url, body.toString().getBytes(StandardCharsets.UTF_8), result);
	}

	static <T extends UserResult> T get(String url, T result) {
		return send(url, null, result);
	}

	private static <T extends UserResult> T send(final String url, final byte[] form, T result) {
		BaseRequest request = new BaseRequest() {
			@Override
			public String getUrl() {
				return url;
			}

			@Override
			public int getMethod() {
				return form == null ? 1 : 2;
			}

			@Override
			public RequestEntity getBody() {
				return new ByteArrayRequestEntity(form, "application/x-www-form-urlencoded; charset=UTF-8");
			}
		};
		final int[] status = new int[1];
		final byte[][] data = new byte[1][];
		try {
			RequestExecutor.execute(request, new ResponseListener<Object>() {
				public void setHeaders(Header[] headers) {
				}

				public void setResultCode(int code) {
					status[0] = code;
				}

				public void setResponseData(byte[] bytes) {
					data[0] = bytes;
				}

				public void parseResult(Object result) {
				}
			});
		} catch (ApiException e) {
			return failed(result, 1);
		}
		if (status[0] >= 500 || data[0] == null) {
			return failed(result, 2);
		}
		try {
			result.read(new JSONObject(new String(data[0], StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			return failed(result, 2);
		}
		return result;
	}

	private static <T extends UserResult> T failed(T result, int errorCode) {
		try {
			result.read(new JSONObject().put("error_code", errorCode));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}
}
