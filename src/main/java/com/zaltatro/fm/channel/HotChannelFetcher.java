/*
 * Fetches the hot-channel list for a category type and id. fetchHotChannels builds an ordered
 * parameter map, passes a HotListRequest and a HotListParser to RequestExecutor, and once execute
 * returns it asks the parser to fill a new ChannelResult from the stored response bytes. The
 * parser turns each object of the "hot_list" array into a RadioEntry, and any failure leaves the
 * result unsuccessful with its empty entry list.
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
import com.zaltatro.framework.device.ResponseListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 获取热播榜频道
 *             request类从BaseRequest类继承，parser类从ResultCallback类继承
 * </pre>
 */
public class HotChannelFetcher {

    private Context context;

    public HotChannelFetcher(Context context) {
        this.context = context;

    }

    /**
	 * 执行调用接口方法
	 */
    public ChannelResult fetchHotChannels(int type, int id) {
        // A LinkedHashMap keeps insertion order, so the keys "1", "2" and "3" reach the request in
        // that order.
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("1", "hot_list");
        params.put("2", type);
        params.put("3", id);

        HotListRequest request = new HotListRequest(params);// 请求数据
        ResponseListener parser = new HotListParser();// 解析数据
        ChannelResult result = new ChannelResult();
        // API errors are caught and ignored; parseResult still runs, and if no response bytes were
        // stored the result stays unsuccessful.
        try {
        	 RequestExecutor.execute(request, parser);
        } catch (ApiException e) {
            switch (e.getErrorCode()) {
                default:
                    break;
            }
        }

        parser.parseResult(result);

        return result;
    }

    /**
	 * Hot List Request
	 */
    private class HotListRequest extends BaseRequest {
        public HotListRequest(LinkedHashMap<String, Object> parameters) {
            super();
            setParams(parameters);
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
	 * Hot List Parser
	 */
    private class HotListParser extends ResultCallback<ChannelResult> {
        /**
         * Holds the raw bytes passed to setResponseData, which parseResult reads.
         */
        private byte[] response;

        @Override
        public void setResponseData(byte[] bytes) {
            this.response = bytes;
        }

        @Override
        public void parseResult(ChannelResult result) {
            if (response != null) {
                // Decoded with the platform's default charset.
                String data = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The "hot_list" value is read as a string and parsed again as a JSON array; a
                    // missing key throws, and the exception is caught below, leaving the result
                    // unsuccessful.
                    data = jsonObject.getString("hot_list");
                    if (!TextUtils.isEmpty(data)) {
                        JSONArray jsonArray = new JSONArray(data);
                        int count = jsonArray.length();
                        // An empty array also leaves success false, because setSuccess(true) is
                        // reached only with at least one entry.
                        if (count > 0) {
                            ArrayList<RadioEntry> entries = new ArrayList<RadioEntry>();
                            for (int i = 0; i < count; i++) {
                                // A missing or mistyped field in any one object throws and
                                // abandons the whole list, not just that entry.
                                JSONObject json = (JSONObject) jsonArray.get(i);

                                RadioEntry entry = new RadioEntry();

                                String address = json.getString("hz");

                                {// parse the every entry from server
                                    // Fields go into RadioEntry slots with other names: listener
                                    // count into type, channel key into id, hot flag into status,
                                    // image URL into extra, program name into description, program
                                    // key into play time, and the type field into sort.
                                    int FM_LISTENER_COUNT = Integer.valueOf(json.getInt("listener_count"));// 热门电台的收听人数
                                    entry.setType(FM_LISTENER_COUNT);

                                    String FM_NAME = json.getString("channel_name");
                                    entry.setTitle(FM_NAME);// 热门电台名

                                    long FM_ID = json.getLong("channel_key");
                                    entry.setId(FM_ID);

                                    int isHotChannel = json.getInt("hot_channel");
                                    entry.setStatus(isHotChannel);

                                    String IMAGE_URL = json.getString("channel_image_url");
                                    entry.setExtra(IMAGE_URL);

                                    String PROGRAM_NAME = json.getString("program_name");
                                    entry.setDescription(PROGRAM_NAME);

                                    long PROGRAM_ID = json.getInt("program_key");
                                    entry.setPlayTime(PROGRAM_ID);

                                    int CHANNEL_STATUS = json.getInt("type");
                                    entry.setSort(CHANNEL_STATUS);

                                    // Levels mark position: with 4 entries, indexes 0 to 2 get
                                    // level 2 and index 3 gets level 3, the same last-entry mark
                                    // that the fragment applies to database lists.
                                    if (i == count - 1)// the last item
                                    {
                                        entry.setLevel(3);
                                    } else {
                                        entry.setLevel(2);
                                    }

                                    String TAG = "";
                                    // The tag is the part of "hz" before the first space, so "ab
                                    // cd" gives "ab", and a value with no space is kept whole.
                                    if (!TextUtils.isEmpty(address)) {
                                        TAG = address.split(" ")[0];
                                    }
                                    entry.setTag(TAG);
                                }

                                entries.add(entry);
                            }
                            // Success is set only after every entry has parsed, and the new list
                            // replaces the result's initial empty one.
                            result.setSuccess(true);
                            result.setEntries(entries);
                        }

                    }

                } catch (Exception e) {
                }
            }
        }

    }
}
