/*
 * Holds a target URL, builds request configurations for it and keeps the response body as text.
 * Callers obtain a config from getGetConfig or getPostConfig. Because these are inner classes,
 * they return the outer URL, and they add session, user and app headers from the current user
 * along with the stored cloud timestamp. When the response arrives, setResponseData stores the
 * bytes and parseResult decodes them into the string that getResult returns.
 */
package com.zaltatro.fm.api;

import com.zaltatro.fm.common.BaseRequest;
import com.zaltatro.fm.common.ResultCallback;
import com.zaltatro.fm.db.entity.User;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.framework.component.user.UserSession;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.Header;
import org.json.JSONObject;

public class SessionRequest extends ResultCallback<SessionRequest> {
    private String url;

    public SessionRequest(String url) {
        this.url = url;
    }

    @Override
    public void setHeaders(Header[] headers) {
        super.setHeaders(headers);
    }

    private byte[] body;

    @Override
    public void setResponseData(byte[] body) {
        this.body = body;
        // parseResult ignores its argument and reads the body stored just above.
        parseResult(null);
    }

    private String result;

    /**
     * Decodes with the platform default charset. A null body leaves result unchanged, so text from
     * an earlier response stays in place.
     */
    @Override
    public void parseResult(SessionRequest request) {
        if (body != null) {
            result = new String(body);
        }
    }

    public String getResult() {
        return result;
    }

    private SessionRequest.PostConfig postConfig;

    public SessionRequest.PostConfig getPostConfig() {
        // Created on first use; every later call returns the same instance.
        if (postConfig == null) {
            postConfig = new SessionRequest.PostConfig();
        }
        return postConfig;
    }

    private SessionRequest.GetConfig getConfig;

    public SessionRequest.GetConfig getGetConfig() {
        if (getConfig == null) {
            getConfig = new SessionRequest.GetConfig();
        }
        return getConfig;
    }

    /**
     * A non-static inner class, so getUrl can read the enclosing request's url.
     */
    protected class GetConfig extends BaseRequest {

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public int getMethod() {
            return 1;
        }

        @Override
        public Hashtable<String, String> getHeaders() {
            // Hashtable rejects null values with NullPointerException, so the session id, user id
            // and app id must be non-null, and a current user must exist for these calls to
            // succeed.
            long timestamp = AppPreferences.getInstance().getCloudTimestamp();
            User user = UserSession.getCurrentUser();
            Hashtable<String, String> headers = super.getHeaders();
            headers.put("X-SESSION-ID", user.getSessionId());
            headers.put("X-USER-ID", user.getUserId());
            headers.put("X-APP-ID", user.getAppIdOrDefault());
            // The timestamp is sent as its decimal string.
            headers.put("IF-MODIFIED-SINCE", timestamp + "");
            headers.put("Content-Type", "application/json");
            return headers;
        }
    }

    protected class PostConfig extends BaseRequest {

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public int getMethod() {
            return 2;
        }

        @Override
        public LinkedHashMap<String, Object> getParams() {
            LinkedHashMap<String, Object> params = super.getParams();
            return params;
        }

        @Override
        public Hashtable<String, String> getHeaders() {
            long timestamp = AppPreferences.getInstance().getCloudTimestamp();
            User user = UserSession.getCurrentUser();
            Hashtable<String, String> headers = super.getHeaders();
            headers.put("X-APP-ID", user.getAppIdOrDefault());
            headers.put("X-SESSION-ID", user.getSessionId());
            headers.put("X-USER-ID", user.getUserId());
            headers.put("IF-MODIFIED-SINCE", timestamp + "");
            headers.put("Content-Type", "application/json");
            return headers;
        }

        @Override
        public RequestEntity getBody() {
            // Serializes the params map into a JSON string, which is sent as a UTF-8
            // application/json body.
            JSONObject param = new JSONObject(params);
            RequestEntity body = null;
            try {
                body = new StringRequestEntity(param.toString(), "application/json", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return super.getBody();
            }
            return body;
        }
    }
}
