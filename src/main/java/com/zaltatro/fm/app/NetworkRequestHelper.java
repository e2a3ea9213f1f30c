package com.zaltatro.fm.app;

import android.content.Context;

import com.zaltatro.fm.common.BaseRequest;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.device.Request;
import com.zaltatro.framework.device.RequestExecutor;

import java.util.LinkedHashMap;

/**
 * Base of the classes that call the JSON-RPC server. A request runs on the calling thread and
 * hands the answer to the callback; ApiException passes through when the request fails.
 */
public class NetworkRequestHelper {

	protected Context context;

	public NetworkRequestHelper(Context context) {
		this.context = context;
	}

	/** GET of the JSON-RPC URL with the param values as the path: {"1":"a","2":5} gives "/a/5". */
	public void request(LinkedHashMap<String, Object> params, ResultCallback callback)
			throws ApiException {
		request(new MapRequest(params), callback);
	}

	public void request(Request request, ResultCallback callback) throws ApiException {
		RequestExecutor.execute(request, callback);
	}

	/** Reads the answer in setResponseData; there is no separate result object to fill. */
	public abstract static class ResultCallback extends com.zaltatro.fm.common.ResultCallback<Object> {

		@Override
		public void parseResult(Object result) {
		}
	}

	public static class MapRequest extends BaseRequest {

		public MapRequest(LinkedHashMap<String, Object> params) {
			setParams(params);
		}

		@Override
		public String getUrl() {
			return UrlPreference.getInstance().getJsonRpcUrl();
		}

		@Override
		public int getMethod() {
			return 1;
		}
	}
}
