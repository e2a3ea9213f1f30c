/*
 * Fetches a program list over the JSON-RPC endpoint and turns the reply into a ChannelResult.
 * loadPrograms builds an ordered parameter map, and ChannelRequest turns it into the URL path.
 * RequestExecutor hands the raw bytes to a ChannelResponseHandler. loadPrograms then calls
 * parseResult on the same thread to fill the result. Each call creates its own request, handler
 * and result, so no state is shared between calls.
 */
package com.zaltatro.fm.channel;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fm.common.BaseRequest;
import com.zaltatro.fm.common.ResultCallback;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.device.RequestExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelListLoader{
    private Context context;

    public ChannelListLoader(Context context) {
        super();
        this.context = context;
    }

    /**
     * With type 2 and key 7, the map yields the path "/program_info_list/type/2/type_key/7". The
     * keys "1" to "5" only fix the order; buildPath emits values only.
     */
    public ChannelResult loadPrograms(int type, int key) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("1", "program_info_list");
        map.put("2", "type");
        map.put("3", type);
        map.put("4", "type_key");
        map.put("5", key);

        ChannelRequest channelRequest = new ChannelRequest(map);
        ChannelResponseHandler listener = new ChannelResponseHandler();
        ChannelResult entry = new ChannelResult();

        // An ApiException is not rethrown. parseResult below runs either way, on whatever raw
        // data the handler holds.
        try {
            RequestExecutor.execute(channelRequest, listener);
        } catch (ApiException e) {
            int errorCode = e.getErrorCode();
            switch (errorCode) {
            default:
                break;
            }
        }

        // parseResult reads whatever setResponseData stored during execute. If nothing was stored,
        // entry comes back exactly as constructed.
        listener.parseResult(entry);
        return entry;
    }

    /**
     * Keeps the raw bytes from setResponseData and parses them only when parseResult is called. One
     * instance per request.
     */
    private class ChannelResponseHandler extends ResultCallback<ChannelResult> {
        /**
         * Null until setResponseData runs; parseResult treats null as "no data" and leaves the
         * result untouched.
         */
        private byte[] rawData;

        @Override
        public void setResponseData(byte[] data) {
            this.rawData = data;
        }

        @Override
        public void parseResult(ChannelResult result) {
            if (rawData != null) {
                // Decoded with the platform default charset, because no charset is passed.
                String responseString = new String(rawData);
                try {
                    JSONObject rootObject = new JSONObject(responseString);
                    String channelListString = rootObject
                            .getString("program_info_list");
                    // A missing "program_info_list" key makes getString throw, which the catch
                    // below swallows.
                    if (!TextUtils.isEmpty(channelListString)) {
                        JSONArray channelArray = new JSONArray(channelListString);
                        int length = channelArray.length();
                        // An empty array sets nothing, so success stays at whatever ChannelResult
                        // starts with.
                        if (length > 0) {
                            ArrayList<RadioEntry> entries = new ArrayList<RadioEntry>();
                            HashMap<Long, RadioEntry> entryMap = new HashMap<Long, RadioEntry>();
                            for (int i = 0; i < length; i++) {
                                JSONObject objChannelObject = (JSONObject) channelArray
                                        .get(i);
                                RadioEntry entry = new RadioEntry();
                                int type = objChannelObject.getInt("type");
                                // Type 2 rows take their count from category_key; every other type
                                // uses location_key.
                                if (type == 2) {
                                    entry.setCount(objChannelObject.getInt("category_key"));
                                } else {
                                    entry.setCount(objChannelObject.getInt("location_key"));
                                }
                                entry.setTitle(objChannelObject.getString("channel_name"));
                                entry.setId(objChannelObject.getLong("channel_key"));
                                entry.setDescription(objChannelObject.getString("program_name"));
                                // program_key is read as an int and widened to long. Values beyond
                                // int range make getInt fail rather than truncate.
                                entry.setPlayTime((long) objChannelObject.getInt("program_key"));
                                entry.setType(objChannelObject.getInt("listener_count"));
                                entry.setExtra(objChannelObject.getString("channel_image_url"));
                                entry.setLevel(2);
                                // Keyed by channel id. A repeated channel_key overwrites the
                                // earlier map entry, but both rows stay in the list, so list and
                                // map sizes can differ.
                                entryMap.put(entry.getId(), entry);
                                entries.add(entry);
                            }
                            // Reached only after every row parsed. One bad row throws out of the
                            // loop, and the result then gets neither success nor entries.
                            result.setSuccess(true);
                            result.setEntries(entries);
                            result.setEntryMap(entryMap);
                        }
                    }
                } catch (Exception e) {
                }

            }

        }
    }

    /**
     * The path comes from the ordered params, and getUrl returns the JSON-RPC URL from
     * preferences.
     */
    private class ChannelRequest extends BaseRequest {

        public ChannelRequest(LinkedHashMap<String, Object> map) {
            this.setParams(map);
        }

        @Override
        public String getUrl() {
            // Read from preferences on every request, so a changed URL takes effect on the next
            // load.
            return UrlPreference.getInstance().getJsonRpcUrl();
        }

        @Override
        public int getMethod() {
            // The framework interprets this method code; the loader does not.
            return 1;
        }

    }
}
