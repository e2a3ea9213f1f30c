/*
 * Fetches the recommended channel list and turns JSON into RadioEntry lists. loadChannels builds a
 * single "recommend" query for the stored province and city and runs it through RequestExecutor
 * against the JSON-RPC URL. Its handler saves the raw response body as the recommend preference,
 * so the fetched data reaches callers through AppPreferences and not through the returned
 * ChannelResult, which the handler does not fill. parseResponse turns a stored JSON array string
 * into entries, or falls back to a built-in eight-entry array when parsing fails. The shared
 * instance also carries a loaded flag that only callers set.
 */
package com.zaltatro.fm.channelfetch;

import android.text.TextUtils;

import com.zaltatro.fm.channel.ChannelResult;
import com.zaltatro.fm.common.BaseRequest;
import com.zaltatro.fm.common.ResultCallback;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.device.RequestExecutor;
import com.zaltatro.framework.device.ResponseListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得台列表加载器
 */
public class ChannelListLoader {

    /**
     * Created on first request to getInstance and reused for every later call.
     */
    private static ChannelListLoader instance;
    /**
     * Nothing in this class sets this flag; it changes only through setLoaded.
     */
    private boolean loaded;

    public boolean getLoaded() {
    	return loaded;
    }
    
    public void setLoaded(boolean loader) {
    	this.loaded = loader;
    }
    
    private ChannelListLoader() {
    }

    public static ChannelListLoader getInstance() {
        if (instance == null) {
            instance = new ChannelListLoader();
        }
        return instance;
    }

    /**
     * Each call starts a new thread. The ChannelResult is discarded, so the only effect is the
     * stored recommend preference.
     */
    public void loadInBackground () {
        new Thread() {
            @Override
            public void run() {
                loadChannels();
            }
        }.start();

    }

    public ChannelResult loadChannels () {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        // The single parameter, keyed "1", is the word recommend followed by the query. For
        // example, province "Hebei" and city "Shi Jiazhuang" give
        // "recommend?province=Hebei&city=Shi+Jiazhuang".
        params.put("1", "recommend" + buildQuery(AppPreferences.getInstance().getProvince(), AppPreferences.getInstance().getCity()));
        ChannelRequest request = new ChannelRequest(params);
        ResponseListener listener = new ChannelResponseHandler();
        ChannelResult result = new ChannelResult();
        // Every failure is caught, and parseResult still runs afterwards. The handler therefore
        // stores a body whenever setResponseData received one, even if the call failed later.
        try {
            RequestExecutor.execute(request, listener);
        } catch (ApiException e) {
            // The switch has only a default branch, so every API error code is dropped and
            // execution goes on to parseResult.
            switch (e.getErrorCode()) {
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not the request succeeded. A body received before a later failure is
        // still saved.
        listener.parseResult(result);
        return result;
    }

    /**
     * Keeps the raw response bytes from setResponseData and saves them as the recommend
     * preference in parseResult. A null body leaves the stored value as it was.
     */
    private class ChannelResponseHandler extends ResultCallback<ChannelResult> {
        /**
         * Stays null until setResponseData is called, and parseResult then does nothing.
         */
        private byte[] body;

        @Override
        public void setResponseData(byte[] body) {
            this.body = body;
        }

        @Override
        public void parseResult(ChannelResult result) {
            if (body != null) {
                // Decoded with the platform default charset, which is UTF-8 on Android.
                String str = new String(body);
                AppPreferences.getInstance().setRecommend(str);
            }
        }
    }

    /**
     * Both values are UTF-8 percent-encoded. If encoding throws, the partial string built so far
     * is returned.
     */
    private String buildQuery(String prvs, String city) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("?");
            sb.append("province=").append(URLEncoder.encode(prvs, "utf-8"));
            sb.append("&");
            sb.append("city=").append(URLEncoder.encode(city, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private class ChannelRequest extends BaseRequest {

        public ChannelRequest(LinkedHashMap<String, Object> params) {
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


    /**
     * 解析返回结果
     */
    public static ChannelResult parseResponse (String str) {
        ChannelResult result = new ChannelResult();
        try {
            // Any JSONException, such as a non-array or malformed string, switches to the built-in
            // list below.
            JSONArray array = new JSONArray(str);
            result.setSuccess(true);
            result.setEntries(toRadioEntries(array));
        } catch (JSONException e) {
            // The fallback has eight channels, each with zero listeners and an empty program name.
            // Only one has a non-empty hz value.
            String default_str = "[{\"hz\": \"\", \"location_key\": 3, \"listener_count\": 0, \"location_name\": \"中央\", \"category_key\": 0, \"channel_name\": \"CRI环球旅游广播\", \"channel_key\": 1, " +
                    "\"channel_image_url\": \"http://images.radio.example/image/1/160x160\", \"program_name\": \"\", \"program_key\": 0, \"category_name\": \"\"}," +
                    "{\"hz\": \"\", \"location_key\": 3, \"listener_count\": 0, \"location_name\": \"中央\", \"category_key\": 0, \"channel_name\": \"CRI写意民谣频道\", \"channel_key\": 3, " +
                    "\"channel_image_url\": \"http://images.radio.example/image/3/160x160\", \"program_name\": \"\", \"program_key\": 0, \"category_name\": \"\"}," +
                    "{\"hz\": \"\", \"location_key\": 1, \"listener_count\": 0, \"location_name\": \"网络\", \"category_key\": 0, \"channel_name\": \"芝麻电台\", \"channel_key\": 1834, " +
                    "\"channel_image_url\": \"http://images.radio.example/image/1834/160x160\", \"program_name\": \"\", \"program_key\": 0, \"category_name\": \"\"}, {\"hz\": \"101.7 1017\", " +
                    "\"location_key\": 30, \"listener_count\": 0, \"location_name\": \"上海\", \"category_key\": 0, \"channel_name\": \"上海动感101音乐电台\", \"channel_key\": 1296, " +
                    "\"channel_image_url\": \"http://images.radio.example/image/1296/160x160\", \"program_name\": \"\", \"program_key\": 0, \"category_name\": \"\"}," +
                    "{\"hz\": \"\", \"location_key\": 1, \"listener_count\": 0, \"location_name\": \"网络\", \"category_key\": 0, \"channel_name\": \"青檬音乐台\", \"channel_key\": 26, " +
                    "\"channel_image_url\": \"http://images.radio.example/image/26/160x160\", \"program_name\": \"\", \"program_key\": 0, \"category_name\": \"\"}, " +
                    "{\"hz\": \"\", \"location_key\": 3, \"listener_count\": 0, \"location_name\": \"中央\", \"category_key\": 0, \"channel_name\": \"央广中国之声\", \"channel_key\": 105, " +
                    "\"channel_image_url\": \"http://images.radio.example/image/105/160x160\", \"program_name\": \"\", \"program_key\": 0, \"category_name\": \"\"}," +
                    "{\"hz\": \"\", \"location_key\": 1, \"listener_count\": 0, \"location_name\": \"网络\", \"category_key\": 0, \"channel_name\": \"青苹果音乐台\", \"channel_key\": 4, " +
                    "\"channel_image_url\": \"http://images.radio.example/image/4/160x160\", \"program_name\": \"\", \"program_key\": 0, \"category_name\": \"\"}, {\"hz\": \"\", " +
                    "\"location_key\": 3, \"listener_count\": 0, \"location_name\": \"中央\", \"category_key\": 0, \"channel_name\": \"银河台相声小品频道\", \"channel_key\": 141, " +
                    "\"channel_image_url\": \"http://images.radio.example/image/141/160x160\", \"program_name\": \"\", \"program_key\": 0, \"category_name\": \"\"}]";
            try {
                JSONArray array = new JSONArray(default_str);
                // The fallback is also marked successful, so success alone does not tell whether
                // real data was parsed.
                result.setSuccess(true);
                result.setEntries(toRadioEntries(array));
            } catch (JSONException je) {
            }
        }
        return result;
    }

    /**
     * 将 JSONArray 转成 RadioEntry 列表
     */
    private static ArrayList<RadioEntry> toRadioEntries (JSONArray array) {
        // Every object must contain all seven keys used below with suitable types. The first
        // missing or bad one throws, ends the loop and returns the entries built before it.
        ArrayList<RadioEntry> list = new ArrayList<RadioEntry>();
        try {
            int len = array.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    RadioEntry item = new RadioEntry();
                    item.setTitle(obj.getString("channel_name"));
                    item.setId(obj.getLong("channel_key"));
                    item.setDescription(obj.getString("program_name"));
                    // Fields are reused: program_key becomes the play time, listener_count the
                    // type and the image URL the extra. ChannelAdapter reads these same fields
                    // back.
                    item.setPlayTime((long) obj.getInt("program_key"));
                    item.setType(obj.getInt("listener_count"));
                    item.setExtra(obj.getString("channel_image_url"));
                    String hz = obj.getString("hz");
                    // Only the first space-separated token of hz is kept, e.g. "101.7 1017"
                    // becomes "101.7". An empty hz gives an empty tag.
                    item.setTag(!TextUtils.isEmpty(hz) ? hz.split(" ")[0] : "");
                    list.add(item);
                }
            }
        } catch (JSONException e) {
        }
        return list;
    }

}
