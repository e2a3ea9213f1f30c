/*
 * Keeps the user's favourite channels in the local RadioHistoryDao store in step with a cloud
 * service. updateCollection changes the local favourites at once, then either cancels an opposite
 * pending change or queues an AddTask or DeleteTask on a single-thread executor, so network calls
 * run one at a time in the order they were submitted. When an add or delete request fails, its
 * channels are stored as pending rows (type 3 for adds, type 4 for deletes), and each later task
 * first replays those rows through pushPendingChanges. SyncTask replays pending deletions,
 * downloads the full cloud list, merges in local favourites missing from it and rewrites the local
 * store. Each local rewrite ends with a broadcast so listeners can reload.
 */
package com.zaltatro.fm.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.db.dao.RadioHistoryDao;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云收藏请求类
 */
public class CloudCollection {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile CloudCollection instance;

    /**
     * Rewritten by isUnauthorizedCode on every response code it checks, so it tells whether the
     * most recent checked response was 401; shutdown clears it.
     */
    private boolean unauthorized = false;

    /**
     * The application context taken in getInstance, used for broadcasts, analytics events and
     * toasts.
     */
    private Context context;

    private CloudHttpClient cloudClient;

    /**
     * One worker thread, so AddTask, DeleteTask and SyncTask never overlap and pending-row replay
     * cannot race a new request.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private CloudCollection(Context context) {
        this.context = context;
        cloudClient = new CloudHttpClient(context);
    }

    /**
     * 单例方式获得云收藏对象
     *
     * @return
     */
    public static CloudCollection getInstance() {

        // The first check skips locking once the instance exists; the second, under the lock,
        // stops two threads from both constructing one.
        if (instance == null) {
            synchronized (CloudCollection.class) {
                if (instance == null) {
                    // The Handler field is initialised during construction, so it binds to the
                    // looper of the thread that first calls getInstance.
                    KugouFMApplication app = KugouFMApplication.getInstance2();
                    Context context = app.getApplicationContext();
                    instance = new CloudCollection(context);
                }
            }
        }

        return instance;
    }

    /**
     * 增加单个频道
     * @param entry
     * @return
     */
    private boolean addChannel(RadioEntry entry) {
        List<RadioEntry> entries = new ArrayList<RadioEntry>();
        entries.add(entry);

        // checkVersion false: on failure this entry is stored as a pending add for later replay.
        return addChannels(entries, false);
    }

    /**
     * 增加多个频道
     * @param entries
     * @return
     */
    private boolean addChannels(List<RadioEntry> entries, boolean checkVersion) {
        /**
         * 去除重复的频道key
         */
        List<Long> keys = new ArrayList<Long>();
        // Posts the channel ids to add_channel and returns true only for a 200 response whose body
        // parses as a JSON object. checkVersion is true when the entries come from pending-add
        // rows: then a failure does not store them again, and a success removes those rows; when
        // false, a failure stores them as pending adds (type 3).
        for (RadioEntry enty : entries) {
            keys.add(enty.getId());
        }
        // Keeps the first occurrence of each id in order, e.g. ids [5, 3, 5, 7] become [5, 3, 7].
        keys = removeDuplicateKeys(keys);

        JSONArray channelArray = new JSONArray(keys);
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("Channel_List", channelArray);

        // Users flagged by getIsFmUser go to the new cloud base URL, all others to the old one.
        String url = AppPreferences.getInstance().getIsFmUser()?UrlPreference.getInstance().getCloudCollectNewUrl():UrlPreference.getInstance().getCloudCollectOldUrl();
        // A null map means the request threw ApiException; that case falls to the final else and
        // is handled like a non-200 code.
        Map<String, Object> resultMap = cloudClient.postJson( url + "/add_channel", params);

        if (resultMap != null) {
            int code = (Integer) resultMap.get("response_code");
            String body = String.valueOf(resultMap.get("response_entity"));
            VoiceLog.debug("tlee", "addChannel:" + body);

            // Besides testing for 401 this updates the unauthorized flag read by isUnauthorized.
            if (isUnauthorizedCode(code)) {
                if (body != null) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(body);
                        if (obj.has("error_msg")) {
                            String err = obj.getString("error_msg");
                            VoiceLog.debug("jdoe", "requestCloudCollection-error_msg:" + err);
                            // Sent through messageHandler so the toast is shown on the handler's
                            // thread rather than on the executor thread.
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = err;
                            messageHandler.sendMessage(msg);
                        }
                        if (obj.has("error_code")) {
                            int error_code = obj.getInt("error_code");
                            // Error codes 0 to 6 each record an analytics event with its own
                            // label; any other code records nothing.
                            switch (error_code) {
                                case 0:
                                    //session已过期，请重新登录
                                    MobclickAgent.onEvent(context, "request_cloud_unauthorized", "kfm_u_err_c_session");
                                    break;
                                case 1:
                                    //用户信息不可用，请重新登录
                                    MobclickAgent.onEvent(context, "request_cloud_unauthorized", "kfm_u_err_c_user_id");
                                    break;
                                case 2:
                                    //应用id验证失败
                                    MobclickAgent.onEvent(context, "request_cloud_unauthorized", "kfm_u_err_c_app_id");
                                    break;
                                case 3:
                                    //身份验证失败
                                    MobclickAgent.onEvent(context, "request_cloud_unauthorized", "kfm_u_err_c_auth_failed");
                                    break;
                                case 4:
                                    //账号状态异常
                                    MobclickAgent.onEvent(context, "request_cloud_unauthorized", "kfm_u_err_c_status");
                                    break;
                                case 5:
                                    //后台数据异常
                                    MobclickAgent.onEvent(context, "request_cloud_unauthorized", "kfm_u_err_c_data");
                                    break;
                                case 6:
                                    //无相关权限访问
                                    MobclickAgent.onEvent(context, "request_cloud_unauthorized", "kfm_u_err_c_right");
                                    break;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A 401 always fails the call, whether or not the body could be parsed.
                return false;
            } else {
                if (code != 200) {
                    // Pending entries are already stored as rows, so they are saved again only for
                    // fresh requests.
                    if (!checkVersion) {
                        saveEntries(entries, 3);
                    }
                    return false;
                }
                if (body != null) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(body);
                        // Stays -1 when the body has no status, so only an explicit status of 1
                        // replaces the local list.
                        int status = -1;
                        if (obj.has("status")) {
                            status = obj.getInt("status");
                        }

                        if (obj.has("modify_time")) {
                            long modifyTime = obj.getLong("modify_time");
                            // Stored as the cloud timestamp; clearCollection sets it back to 0.
                            AppPreferences.getInstance().setCloudTimestamp(modifyTime);
                        }

                        if (status == 1 && obj.has("user_channel_list")) {
                            JSONArray array = obj.getJSONArray("user_channel_list");
                            // Replaces the local favourites with the server's returned list and
                            // broadcasts the change.
                            saveRemoteChannels(array);
                        }
                        if (checkVersion) {
                            // isAdd true removes the type 3 rows for these keys now that the
                            // server has accepted them.
                            deleteLocalEntries(entries, true);
                        }

                        // Only a 200 response with a parseable object body counts as success.
                        return true;
                    } catch (JSONException e) {
                        /**
                         * 接口返回[]会走到这
                         * 原因：解析一个空字符串或者[]，会抛出异常
                         */
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // With no response at all, fresh entries are queued as pending adds just as for a
            // non-200 code.
            if (!checkVersion) {
                saveEntries(entries, 3);
            }
        }

        return false;
    }

    /**
     * 删除单个频道
     *
     * @param entry
     * @return
     */
    private boolean deleteChannel(RadioEntry entry) {
        List<RadioEntry> entries = new ArrayList<RadioEntry>();
        entries.add(entry);

        // checkVersion false: on failure this entry is stored as a pending delete.
        return deleteChannels(entries, false);
    }

    /**
     * 删除多个频道
     * @param entries
     * @return
     */
    private boolean deleteChannels(List<RadioEntry> entries, boolean checkVersion) {
        /**
         * 去除重复的频道key
         */
        List<Long> keys = new ArrayList<Long>();
        // Works like addChannels against delete_channel: failed fresh requests are stored as
        // pending deletes (type 4), and a successful replay removes the type 4 rows for these
        // keys.
        for (RadioEntry enty : entries) {
            keys.add(enty.getId());
        }
        keys = removeDuplicateKeys(keys);

        JSONArray channelArray = new JSONArray(keys);
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("Channel_List", channelArray);
        String url = AppPreferences.getInstance().getIsFmUser()?UrlPreference.getInstance().getCloudCollectNewUrl():UrlPreference.getInstance().getCloudCollectOldUrl();
        Map<String, Object> resultMap = cloudClient.postJson( url + "/delete_channel", params);
        VoiceLog.debug("rsmith", "resultMap=" + resultMap);

        if (resultMap != null) {
            int code = (Integer) resultMap.get("response_code");
            String body = String.valueOf(resultMap.get("response_entity"));
            VoiceLog.debug("tlee", "deleteChannel:" + body);
            // A 401 shows the server's error_msg, records the matching analytics event and returns
            // false.
            if (isUnauthorizedCode(code)) {
                if (body != null) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(body);

                        if (obj.has("error_msg")) {
                            String err = obj.getString("error_msg");
                            VoiceLog.debug("jdoe", "requestCloudCollection-error_msg:" + err);
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = err;
                            messageHandler.sendMessage(msg);
                        }

                        if (obj.has("error_code")) {
                            int error_code = obj.getInt("error_code");
                            switch (error_code) {
                                case 0:
                                    //session已过期，请重新登录
                                    MobclickAgent.onEvent(context, "request_cloud_unauthorized", "kfm_u_err_c_session");
                                    break;
                                case 1:
                                    //用户信息不可用，请重新登录
                                    MobclickAgent.onEvent(context, "request_cloud_unauthorized", "kfm_u_err_c_user_id");
                                    break;
                                case 2:
                                    //应用id验证失败
                                    MobclickAgent.onEvent(context, "request_cloud_unauthorized", "kfm_u_err_c_app_id");
                                    break;
                                case 3:
                                    //身份验证失败
                                    MobclickAgent.onEvent(context, "request_cloud_unauthorized", "kfm_u_err_c_auth_failed");
                                    break;
                                case 4:
                                    //账号状态异常
                                    MobclickAgent.onEvent(context, "request_cloud_unauthorized", "kfm_u_err_c_status");
                                    break;
                                case 5:
                                    //后台数据异常
                                    MobclickAgent.onEvent(context, "request_cloud_unauthorized", "kfm_u_err_c_data");
                                    break;
                                case 6:
                                    //无相关权限访问
                                    MobclickAgent.onEvent(context, "request_cloud_unauthorized", "kfm_u_err_c_right");
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return false;
            } else {
                if (code != 200) {
                    if (!checkVersion) {
                        // Queues the removal as a pending delete so pushPendingChanges can resend
                        // it.
                        saveEntries(entries, 4);
                    }
                    return false;
                }
                if (body != null) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(body);

                        int status = -1;
                        if (obj.has("status")) {
                            status = obj.getInt("status");
                        }

                        if (obj.has("modify_time")) {
                            long modifyTime = obj.getLong("modify_time");
                            AppPreferences.getInstance().setCloudTimestamp(modifyTime);
                        }

                        if (status == 1 && obj.has("user_channel_list")) {
                            JSONArray array = obj.getJSONArray("user_channel_list");
                            saveRemoteChannels(array);
                        }
                        if (checkVersion) {
                            // isAdd false targets type 4 rows, the pending deletes just sent.
                            deleteLocalEntries(entries, false);
                        }

                        return true;
                    } catch (JSONException e) {
                        /**
                         * 接口返回[]会走到这
                         * 原因：解析一个空字符串或者[]，会抛出异常
                         */
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (!checkVersion) {
                saveEntries(entries, 4);
            }
        }

        return false;
    }

    /**
     * List 去重
     *
     * @param keys
     */
    protected List<Long> removeDuplicateKeys(List<Long> keys) {
        // The set only filters; order comes from newKeys, so the first position of each id is
        // kept.
        Set<Long> set = new HashSet<>();
        List<Long> newKeys = new ArrayList<>();
        for (Long key : keys) {
            if (set.add(key)) {
                newKeys.add(key);
            }
        }
        return newKeys;
    }

    private void deleteLocalEntries(List<RadioEntry> entries, boolean isAdd) {
        // Joins the ids with ", " and no trailing separator, e.g. ids 5, 3, 7 with isAdd true give
        // "key IN (5, 3, 7) AND type = 3".
        StringBuffer sbKeys = new StringBuffer();
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            if (i == size - 1) {
                sbKeys.append(entries.get(i).getId());
            } else {
                sbKeys.append(entries.get(i).getId()).append(", ");
            }
        }

        String condition = String.format("key IN (%s) AND type = " + (isAdd?String.valueOf(3):String.valueOf(4)), sbKeys.toString());
        RadioHistoryDao.getInstance().delete(condition, null);
    }

    private void saveEntries(List<RadioEntry> entries, int type) {
        // Type 3 marks pending adds and type 4 pending deletes; pushPendingChanges reads them
        // back.
        RadioHistoryDao.getInstance().bulkInsertWithType(entries, type);
    }

    private void fetchChannelList() {
        // Downloads the cloud list and makes it the local favourites, first pushing local
        // favourites the cloud lacks. The single parameter, keyed "1", names the get_channel_list
        // operation and is sent by GET to the base URL.
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

        params.put("1", "get_channel_list");

        String url = AppPreferences.getInstance().getIsFmUser()?UrlPreference.getInstance().getCloudCollectNewUrl():UrlPreference.getInstance().getCloudCollectOldUrl();
        Map<String, Object> resultMap = cloudClient.getJson( url, params);

        if (resultMap != null) {
            int code = (Integer) resultMap.get("response_code");
            String body = String.valueOf(resultMap.get("response_entity"));
            VoiceLog.debug("tlee", "requestCloudCollection:" + body);
            // On 401 the local store is left untouched; only the toast and analytics event follow.
            if (isUnauthorizedCode(code)) {
                if (body != null) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(body);

                        if (obj.has("error_msg")) {
                            String err = obj.getString("error_msg");
                            VoiceLog.debug("jdoe", "requestCloudCollection-error_msg:" + err);
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = err;
                            messageHandler.sendMessage(msg);
                        }

                        if (obj.has("error_code")) {
                            int error_code = obj.getInt("error_code");
                            switch (error_code) {
                                case 0:
                                    //session已过期，请重新登录
                                    MobclickAgent.onEvent(context, "request_cloud_unauthorized", "kfm_u_err_c_session");
                                    break;
                                case 1:
                                    //用户信息不可用，请重新登录
                                    MobclickAgent.onEvent(context, "request_cloud_unauthorized", "kfm_u_err_c_user_id");
                                    break;
                                case 2:
                                    //应用id验证失败
                                    MobclickAgent.onEvent(context, "request_cloud_unauthorized", "kfm_u_err_c_app_id");
                                    break;
                                case 3:
                                    //身份验证失败
                                    MobclickAgent.onEvent(context, "request_cloud_unauthorized", "kfm_u_err_c_auth_failed");
                                    break;
                                case 4:
                                    //账号状态异常
                                    MobclickAgent.onEvent(context, "request_cloud_unauthorized", "kfm_u_err_c_status");
                                    break;
                                case 5:
                                    //后台数据异常
                                    MobclickAgent.onEvent(context, "request_cloud_unauthorized", "kfm_u_err_c_data");
                                    break;
                                case 6:
                                    //无相关权限访问
                                    MobclickAgent.onEvent(context, "request_cloud_unauthorized", "kfm_u_err_c_right");
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Any other non-200 code is ignored and the local store keeps its rows.
                if (body != null && code == 200) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(body);

                        int status = -1;
                        if (obj.has("status")) {
                            status = obj.getInt("status");
                        }

                        if (obj.has("modify_time")) {
                            long modifyTime = obj.getLong("modify_time");
                            AppPreferences.getInstance().setCloudTimestamp(modifyTime);
                        }

                        //获取本地收藏数据
                        String conditionCache = "type = 1";
                        String orderby= String.format("%s desc ", "add_time");
                        ArrayList<RadioEntry> cacheEntries = RadioHistoryDao.getInstance().query(conditionCache, null, orderby);

                        if (obj.has("data")) {
                            // A body without "data" only updates the timestamp; the local store is
                            // not rewritten.
                            ArrayList<RadioEntry> cloudEntries = parseChannels(obj.getJSONArray("data"));
                            List<RadioEntry> diffs = new ArrayList<RadioEntry>();

                            // diffs collects local rows for which cloudEntries.contains finds no
                            // match.
                            if (cacheEntries != null && cacheEntries.size() > 0) {
                                for (RadioEntry radio : cacheEntries) {
                                    VoiceLog.debug("rsmith", "sss=" + cloudEntries.contains(radio));
                                    if (!cloudEntries.contains(radio)) {
                                        diffs.add(radio);
                                    }
                                }
                            }

                            if (diffs.size() > 0) {
                                final int SPLITE_NUM = 30;
                                // Pages are cut from all of cacheEntries, not only diffs; e.g. 65
                                // local favourites go out as pages of 30, 30 and 5. Each page uses
                                // checkVersion false, so a failed page is stored as pending adds.
                                List<List<RadioEntry>> partitions = partition(cacheEntries, SPLITE_NUM);
                                // 多页发送请求
                                for (int i = 0; i < partitions.size(); i++) {
                                    addChannels(partitions.get(i), false);
                                }
                            }

                            if (diffs.size() > 0) {
                                // The merged list holds the cloud entries followed by the
                                // local-only ones.
                                cloudEntries.addAll(diffs);
                            }

                            // Clearing after the page requests means any list written by
                            // saveRemoteChannels during them is replaced by this merged list.
                            resetLocalEntries();

                            if (cloudEntries.size() > 0) {
                                VoiceLog.debug("tlee", "insert...");
                                RadioHistoryDao.getInstance().bulkInsert(cloudEntries);
                            }

                            notifyCollectChanged();
                        }
                    } catch (JSONException e) {
                        /**
                         * 接口返回[]会走到这
                         * 原因：解析一个空字符串或者[]，会抛出异常
                         */
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void saveRemoteChannels(JSONArray array) {
        // Builds entries from the array first and only then clears and rewrites the local store,
        // so a JSONException partway through leaves local data unchanged.
        ArrayList<RadioEntry> cloudEntries = new ArrayList<RadioEntry>();
        try {
            for (int i = 0, size = array.length(); i < size; i++) {
                JSONObject obj = (JSONObject) array.getJSONObject(i);
                RadioEntry entry = new RadioEntry();
                // Each row from the server is marked with sort 1, as updateCollection does for a
                // new favourite.
                entry.setSort(1);

                if (obj.has("channel_key")) {
                    entry.setId(obj.getLong("channel_key"));
                }

                if (obj.has("add_time")) {
                    entry.setUpdateTime(obj.getLong("add_time"));
                }

                if (obj.has("image_url")) {
                    entry.setExtra(obj.getString("image_url"));
                }
                if (obj.has("hz")) {
                    entry.setTag(obj.getString("hz"));
                }

                if (obj.has("channel_name")) {
                    entry.setTitle(obj.getString("channel_name"));
                }

                // Objects without a channel_key above zero are dropped instead of being stored.
                if (entry.getId() > 0) {
                    cloudEntries.add(entry);
                }
            }

            // Clears the stored rows before inserting so the server list replaces them rather than
            // adding to them.
            resetLocalEntries();

            if (cloudEntries.size() > 0) {
                VoiceLog.debug("tlee", "insert...");
                RadioHistoryDao.getInstance().bulkInsert(cloudEntries);
            }

            notifyCollectChanged();
        } catch (JSONException e) {
            /**
             * 接口返回[]会走到这
             * 原因：解析一个空字符串或者[]，会抛出异常
             */
            e.printStackTrace();
        }
    }

    private ArrayList<RadioEntry> parseChannels(JSONArray array) {
        // Uses the same field mapping as saveRemoteChannels but only returns the list; after a
        // JSONException it returns the entries parsed before the bad element.
        ArrayList<RadioEntry> cloudEntries = new ArrayList<RadioEntry>();
        try {
            for (int i = 0, size = array.length(); i < size; i++) {
                JSONObject obj = (JSONObject) array.getJSONObject(i);
                RadioEntry entry = new RadioEntry();
                entry.setSort(1);

                if (obj.has("channel_key")) {
                    entry.setId(obj.getLong("channel_key"));
                }

                if (obj.has("add_time")) {
                    entry.setUpdateTime(obj.getLong("add_time"));
                }

                if (obj.has("image_url")) {
                    entry.setExtra(obj.getString("image_url"));
                }
                if (obj.has("hz")) {
                    entry.setTag(obj.getString("hz"));
                }

                if (obj.has("channel_name")) {
                    entry.setTitle(obj.getString("channel_name"));
                }

                if (entry.getId() > 0) {
                    cloudEntries.add(entry);
                }
            }

            return cloudEntries;
        } catch (JSONException e) {
            /**
             * 接口返回[]会走到这
             * 原因：解析一个空字符串或者[]，会抛出异常
             */
            e.printStackTrace();
        }

        return cloudEntries;
    }

    private void syncInBackground() {
        // Queued behind any Add or Delete tasks already waiting on the single executor.
        executor.execute(new SyncTask());
    }

    private List<List<RadioEntry>> partition(List<RadioEntry> entries, int size) {
        List<List<RadioEntry>> pageEntries = new ArrayList<List<RadioEntry>>();

        // Steps through the list in strides of size; the last page takes what remains, e.g. 65
        // entries and size 30 give 30, 30 and 5.
        for (int i = 0, len = entries.size(); i < len; i = i + size) {
            int endIndex = Math.min(len, i + size);
            // Copied into a new list so each page stands apart from the source list.
            List<RadioEntry> tmp = new ArrayList<RadioEntry>(entries.subList(i, endIndex));
            pageEntries.add(tmp);
        }

        return pageEntries;
    }

    private void resetLocalEntries() {
        // 清空云收藏库
        RadioHistoryDao.getInstance().deleteByTypes();
        notifyCollectChanged();
    }

    public void clearCollection() {
        resetLocalEntries();
        // Resetting the timestamp goes with clearing the local collection.
        AppPreferences.getInstance().setCloudTimestamp(0);
    }

    public boolean isCollected(long key) {
        // Returns false when there is no DAO instance.
        return RadioHistoryDao.getInstance() != null ? RadioHistoryDao.getInstance().isFavorite(key):false;
    }

    // 增加登录状态判断
    public void updateCollection(RadioEntry entry, boolean isFavour) {
        // Read once; local changes are made even when logged out, but no network task is queued
        // then.
        boolean logined = AppPreferences.getInstance().getIsLogin();
        if (isFavour) {
            entry.setSort(1);
            // Removing any existing favourite row for the key before inserting keeps one row per
            // channel and refreshes its update time.
            RadioHistoryDao.getInstance().deleteFavorite(entry.getId());
            entry.setUpdateTime(System.currentTimeMillis());
            RadioHistoryDao.getInstance().insertEntry(entry);
            notifyCollectChanged();
            // A pending delete for this key cancels out against the new add, so no request is
            // sent. Example: an unfavour whose request failed left a type 4 row; favouring again
            // deletes that row and queues no AddTask.
            String conditon = "key = ? AND type = ?";
            String[] params = new String[]{String.valueOf(entry.getId()), String.valueOf(4)};
            if (RadioHistoryDao.getInstance().delete(conditon, params) <= 0 && logined) {
                // Queued only when no pending delete was removed and the user is logged in.
                executor.execute(new AddTask(entry));
            }
        } else {
            RadioHistoryDao.getInstance().deleteFavorite(entry.getId());
            notifyCollectChanged();
            String conditon = "key = ? AND type = ?";
            // Mirrors the add case: a pending add (type 3) for this key is dropped instead of
            // sending a delete.
            String[] params = new String[]{String.valueOf(entry.getId()), String.valueOf(3)};
            if (RadioHistoryDao.getInstance().delete(conditon, params) <= 0 && logined) {
                executor.execute(new DeleteTask(entry));
            }
        }
    }

    private boolean isUnauthorizedCode(int code) {
        // Assigns and returns in one step, so every code check also records whether it was 401.
        return (this.unauthorized = code == 401);
    }

    public void syncIfEnabled() {
        // Sync runs only for logged-in users, matching the login check in updateCollection.
        if (AppPreferences.getInstance().getIsLogin()) {
            syncInBackground();
        }
    }

    private void notifyCollectChanged() {
        // Broadcasts the collection-changed action after every change to the local favourites.
        context.sendBroadcast(new Intent("KG_ACTION_PROGRAM_COLLECT_DATA"));
    }

    private boolean pushPendingChanges() {
        // Replays pending deletions before pending additions; returns true when either kind had
        // rows, whether or not the requests succeeded.
        List<RadioEntry> deleteEntries = new ArrayList<RadioEntry>();
        String deleteCondi = "type = 4";
        String orderby= String.format("%s desc ", "add_time");

        deleteEntries = RadioHistoryDao.getInstance().query(deleteCondi, null,orderby);

        List<RadioEntry> addEntries = new ArrayList<RadioEntry>();
        String addCondi = "type = 3";
        addEntries = RadioHistoryDao.getInstance().query(addCondi, null,null);

        boolean shouldSync = false;

        if (deleteEntries != null && deleteEntries.size() > 0) {
            VoiceLog.debug("tlee", "checkCollection delete");
            // checkVersion true: on success the sent rows are removed, on failure they stay for
            // the next replay.
            deleteChannels(deleteEntries, true);
            shouldSync = true;
        }

        if (addEntries != null && addEntries.size() > 0) {
            VoiceLog.debug("tlee", "checkCollection add");
            addChannels(addEntries, true);
            shouldSync = true;
        }

        return shouldSync;
    }

    /**
     * Pending deletions are replayed, and afterwards every type 4 row is removed if the request
     * succeeded.
     */
    private boolean pushDeletions() {
        // Returns true whenever pending delete rows existed, even if the request failed.
        List<RadioEntry> deleteEntries = new ArrayList<RadioEntry>();
        String deleteCondition = "type = 4";
        String orderby= String.format("%s desc ", "add_time");
        deleteEntries = RadioHistoryDao.getInstance().query(deleteCondition, null,orderby);

        if (deleteEntries != null && deleteEntries.size() > 0) {
            VoiceLog.debug("tlee", "checkCollection delete");
            if (deleteChannels(deleteEntries, true)) {
                String type = String.valueOf(4);
                String condition = "type in (?)";
                String[] params = new String[]{type};
                RadioHistoryDao.getInstance().delete(condition, params); // 执行删除
            }
            return true;
        }

        return false;
    }

    class AddTask implements Runnable {

        private RadioEntry entry;

        private List<RadioEntry> entries;

        public AddTask(RadioEntry entry) {
            this.entry = entry;
        }

        @Override
        public void run() {
            // Pending changes are replayed before the new entry so the server receives changes in
            // the order the user made them.
            if (entry != null) {
                pushPendingChanges();
                // On failure this entry joins the pending adds for a later replay.
                addChannel(entry);
            } else if (entries != null && entries.size() > 0) {
                pushPendingChanges();
                addChannels(entries, false);
            }
        }
    }

    class DeleteTask implements Runnable {
        private RadioEntry entry;

        private List<RadioEntry> entries;

        public DeleteTask(RadioEntry entry) {
            this.entry = entry;
        }

        @Override
        public void run() {
            if (entry != null) {
                // Same order as AddTask: queued changes first, then the new removal.
                pushPendingChanges();
                deleteChannel(entry);
            } else if (entries != null && entries.size() > 0) {
                pushPendingChanges();
                deleteChannels(entries, false);
            }
        }
    }

    class SyncTask implements Runnable {
        @Override
        public void run() {
            // Deletions are pushed before the download so the fetched list already reflects them.
            pushDeletions();
            fetchChannelList();
        }
    }

    public boolean isUnauthorized() {
        // True when the last checked response code was 401.
        return this.unauthorized;
    }

    public void shutdown() {
        if (executor != null) {
            // After this the executor rejects new tasks, so later calls that queue work on this
            // singleton fail.
            executor.shutdown();
        }

        this.unauthorized = false;
    }

    /**
     * Shows the server's error message as a long toast; only the 401 paths send messages here.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String errorMsg = (String) msg.obj;
            Toast.makeText(context, "云收藏请求错误消息：" + errorMsg, Toast.LENGTH_LONG).show();
        }
    };

}
