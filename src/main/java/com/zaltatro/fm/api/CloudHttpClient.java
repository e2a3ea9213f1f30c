/*
 * Turns NetworkRequestHelper's request machinery into two calls, getJson and postJson, which
 * CloudCollection uses for its cloud-favourite requests. Each builds a SessionRequest for the URL,
 * sets the params on its GET or POST config, runs it through RequestExecutor and returns the
 * status code and body in a map keyed response_code and response_entity.
 */
package com.zaltatro.fm.api;

import android.content.Context;

import com.zaltatro.fm.app.NetworkRequestHelper;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.device.RequestExecutor;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CloudHttpClient extends NetworkRequestHelper {
	
	public CloudHttpClient(Context context) {
		super(context);
	}

    /**
     * Param values go into the URL as path segments. Returns null only when the request throws
     * ApiException; callers treat null as no response.
     */
    public Map<String, Object> getJson(String url, LinkedHashMap<String, Object> params) {
        Map<String, Object> resultMap = null;
        try {
            SessionRequest request = new SessionRequest(url);
            request.getGetConfig().setParams(params);

            // The map is built only after execute returns, so an ApiException leaves the result
            // null; other exceptions are not caught here.
            RequestExecutor.execute(request.getGetConfig(),  request);
            resultMap = new HashMap<String, Object>();
            resultMap.put("response_code", request.getResultCode());
            resultMap.put("response_entity", request.getResult());
        } catch (ApiException e) {
            e.printStackTrace();
        }
        return resultMap;
    }

    /**
     * Works like getJson but through the POST config; add_channel and delete_channel requests come
     * through here.
     */
    public Map<String, Object> postJson(String url, LinkedHashMap<String, Object> params) {
        Map<String, Object> resultMap = null;
        try {
            SessionRequest request = new SessionRequest(url);
            request.getPostConfig().setParams(params);

            RequestExecutor.execute(request.getPostConfig(),  request);
            resultMap = new HashMap<String, Object>();
            resultMap.put("response_code", request.getResultCode());
            resultMap.put("response_entity", request.getResult());
        } catch (ApiException e) {
            e.printStackTrace();
        }
        return resultMap;
    }
}
