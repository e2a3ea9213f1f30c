/*
 * Keeps the local table of collected programmes in step with the server. setCollect records each
 * collect or cancel locally with sync type 0 and broadcasts it. syncPrograms later posts the
 * pending keys and, on HTTP 200, marks additions as synced (sync type 1) or deletes the removed
 * rows. mergeWithServer, for a logged-in user, fetches the server list, overlays local rows on it,
 * rewrites the table and then calls syncPrograms. In local rows, collect type 0 means collected
 * and 1 means cancelled.
 */
package com.zaltatro.fm.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.db.dao.ShowInfoDao;
import com.zaltatro.fm.internalplayer.player.ShowInfo;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.HttpHelper;
import com.zaltatro.framework.device.HttpResponse2;
import com.zaltatro.framework.device.RequestHeaders;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节目收藏相关类
 */
public class ProgramCollectManager {

    /**
     * Application context taken in getInstance and used only to send the collect broadcast, so the
     * long-lived singleton holds no activity.
     */
    private Context context;

    /**
     * volatile so that the unlocked first check in getInstance sees a fully built object once
     * another thread has published it.
     */
    private static volatile ProgramCollectManager instance;

    private ProgramCollectManager(Context context) {
        this.context = context;
    }

    public static ProgramCollectManager getInstance() {

        // Double-checked locking: the outer test skips the lock after creation, and the inner one
        // stops two threads that both saw null from each creating an instance.
        if (null == instance) {
            synchronized (ProgramCollectManager.class) {
                if (null == instance) {
                    instance = new ProgramCollectManager(KugouFMApplication
                            .getInstance().getApplicationContext());

                }
            }
        }

        return instance;
    }

    /**
     * 上传新增的节目信息
     */
    private boolean uploadNewPrograms(List<ShowInfo> list) {
        // Builds a body of the form {"program_keys":[k1,k2,...]} from the show keys and posts it;
        // for example, shows with keys 12 and 40 give {"program_keys":[12,40]}. Returns true only
        // when the status is HTTP 200, without reading the body. A null response, ApiException or
        // JSONException all give false, so syncPrograms leaves the rows unsynced.
        try {
            List<Integer> keylist = new ArrayList<Integer>();
            for (ShowInfo show : list) {
                keylist.add(show.getKey());
            }

            JSONArray programKeyList = new JSONArray(keylist);
            JSONObject jsonData = new JSONObject();

            jsonData.put("program_keys", programKeyList);

            Log.d("strong", "新增节目列表   列表key 是 " + jsonData.toString());

            Log.d("strong", "新增节目列表  url 是 "
                    + UrlPreference.getInstance().getCollectProgramUrl());

            HttpResponse2 response = HttpHelper.post(UrlPreference
                    .getInstance().getCollectProgramUrl(), jsonData.toString(),
                    RequestHeaders.buildHeaders(true, true, true));
            if (response != null) {

                int responseCode = response.getStatusCode();
                Log.d("strong", "网络请求的结果为 是 " + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    return true;
                }
            }
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 上传已经删除的节目信息
     */
    private boolean uploadRemovedPrograms(List<ShowInfo> list) {
        // Same request shape as uploadNewPrograms, posted to the cancel-collect URL; true only on
        // HTTP 200, false on a null response or either exception.
        try {
            List<Integer> keylist = new ArrayList<Integer>();
            for (ShowInfo show : list) {
                keylist.add(show.getKey());
            }

            JSONArray programKeyList = new JSONArray(keylist);
            JSONObject jsonData = new JSONObject();

            jsonData.put("program_keys", programKeyList);

            HttpResponse2 response = HttpHelper.post(UrlPreference
                    .getInstance().getCancelCollectProgramUrl(), jsonData
                    .toString(), RequestHeaders.buildHeaders(true, true, true));

            if (response != null) {
                int statusCode = response.getStatusCode();

                if (statusCode == HttpURLConnection.HTTP_OK) {
                    return true;
                }
            }
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 服务器拉取最新节目收藏列表
     */
    private HashMap<Integer, ShowInfo> fetchCollectedPrograms() {

        // Keyed by programme key, so a key repeated in the response keeps only its last entry.
        HashMap<Integer, ShowInfo> hashmap = new HashMap<Integer, ShowInfo>();

        // Any failure returns the map as it stands, usually empty: a null response, a status other
        // than 200, a JSON status other than 0, null or empty data, or an exception.
        // mergeWithServer cannot tell this apart from a server with no collections. A
        // JSONException on item i keeps items 0 to i-1, which were already added.
        try {

            HttpResponse2 response = HttpHelper
                    .get(UrlPreference.getInstance().getCollectAllProgramUrl(),
                            RequestHeaders.buildHeaders(true, true, true));
            if (response != null) {

                int statusCode = response.getStatusCode();
                Log.d("strong", "获取后台收藏的列表的返回吗为  " + statusCode);
                if (statusCode == HttpURLConnection.HTTP_OK) {

                    String requestResult = response.getBody();

                    Log.d("strong", "请求节目收藏列表 =  " + requestResult);

                    VoiceLog.debug("devuser", "请求节目收藏列表 = " + requestResult);

                    JSONObject jsonData = new JSONObject(requestResult);

                    int status = jsonData.getInt("status");

                    if (status == 0) {
                        if (!jsonData.isNull("data")) {
                            JSONArray jsonArray = jsonData.getJSONArray("data");

                            int length = jsonArray.length();

                            if (length > 0) {
                                // Each server entry becomes a ShowInfo marked synced (1) and
                                // collected (0), since it comes from the server's own collection.
                                for (int i = 0; i < length; i++) {
                                    ShowInfo programInfo;

                                    programInfo = new ShowInfo();
                                    JSONObject jsonObject = jsonArray
                                            .getJSONObject(i);

                                    // 名称
                                    programInfo
                                            .setShowName(jsonObject
                                                    .getString("program_name"));
                                    // key
                                    programInfo.setKey(jsonObject
                                            .getInt("program_key"));

                                    // 图片
                                    programInfo.setImgUrl(jsonObject
                                            .getString("image_url"));

                                    // 已经同步
                                    programInfo.setSyncType(1);

                                    // 收藏中的节目
                                    programInfo.setCollectType(0);

                                    // 添加到列表中
                                    hashmap.put(programInfo.getKey(),
                                            programInfo);

                                }

                            }
                        }

                    }

                }
            }

        } catch (ApiException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return hashmap;
    }

    /**
     * 清空数据库的数据
     */
    private void clearDatabase() {
        // 清空数据库
        ShowInfoDao.getInstance().clear();
    }

    /**
     * 删除本地数据
     */
    public void clearLocalData() {
        this.clearDatabase();
    }

    /**
     * 收藏或者取消收藏
     *
     * @param programInfo
     *            节目信息
     * @param isCollect
     *            是否收藏
     */
    public void setCollect(ShowInfo programInfo, boolean isCollect) {

        // 该节目信息是不是在数据库已经存在
        boolean isExist = ShowInfoDao.getInstance().existsByKey(
                programInfo.getKey());

        // Both branches mark the row as a local change (sync type 0), so that syncPrograms uploads
        // it, and stamp addTime with the current time.
        if (isCollect) {
            // 收藏 同步为本地动作
            programInfo.setSyncType(0);
            // 当前已收藏
            programInfo.setCollectType(0);

            programInfo.setAddTime(System.currentTimeMillis());

            // An existing row is updated with a fresh last-update time; a new one is inserted.
            if (isExist) {
                // 已存在
                programInfo.setLastUpdateTime(ShowInfoDao.getCurrentTime());
                ShowInfoDao.getInstance().updateShow(programInfo);
            } else {
                ShowInfoDao.getInstance().insert(programInfo);
            }

        } else {

            // 同步为本地动作
            programInfo.setSyncType(0);
            // 当前已取消收藏
            programInfo.setCollectType(1);

            programInfo.setAddTime(System.currentTimeMillis());

            // A cancel resets the last-update time to "0" and only updates a row that already
            // exists. Cancelling a programme that is not in the table stores nothing, though the
            // broadcast below is still sent.
            programInfo.setLastUpdateTime("0");

            if (isExist) {
                // 已存在
                ShowInfoDao.getInstance().updateShow(programInfo);
            }

        }

        // Sent for both collect and cancel, after the database write, carrying the flag and the
        // programme key.
        sendCollectBroadcast(isCollect, programInfo.getKey());

    }

    /**
     * 和后台进行通信，同步新增节目和减少节目
     */
    public void syncPrograms() {

        // 上传
        // 从数据库进行查询
        ArrayList<ShowInfo> newProgramList = ShowInfoDao.getInstance()
                .queryUnsynced();
        ArrayList<ShowInfo> deleteProgramList = ShowInfoDao.getInstance()
                .queryCollectedUnsynced();

        int newProgramSize = newProgramList.size();
        int deleteProgramSize = deleteProgramList.size();

        // Each upload runs only when its list is non-empty. A failed upload changes nothing
        // locally, so the same rows are picked up again on the next call.
        if (newProgramSize > 0) {

            Log.d("strong", "新增节目列表   列表数为" + newProgramSize);

            // 上传新增
            boolean bRet = uploadNewPrograms(newProgramList);
            if (bRet) {
                // 如果上传新增成功，更改本地节目列表为同步状态
                for (int i = 0; i < newProgramSize; ++i) {
                    // Rows are saved one by one with sync type 1, and only after the server
                    // accepted the whole batch.
                    ShowInfo programInfo = newProgramList.get(i);
                    programInfo.setSyncType(1);
                    ShowInfoDao.getInstance().updateShow(programInfo);
                }

            }
        }

        if (deleteProgramSize > 0) {
            // 上传已经删除的节目
            boolean bRet = uploadRemovedPrograms(deleteProgramList);
            // Removed rows are deleted from the table only after the server accepted the removal;
            // until then they stay in the table.
            if (bRet) {
                // 如果上传删除成功，数据库显示移除

                ShowInfoDao.getInstance().deleteByKeys(deleteProgramList);
            }
        }

    }

    /**
     * 云端节目列表和同步的节目列表进行合并
     * <p>
     * 将云端的数据更新到本地
     */
    public void mergeWithServer() {

        // Does nothing unless the user is logged in.
        if (AppPreferences.getInstance().getIsLogin()) {

            HashMap<Integer, ShowInfo> serverProgramList = fetchCollectedPrograms();

            ArrayList<ShowInfo> localProgramList = ShowInfoDao.getInstance()
                    .queryAll();

            // An empty map, including one from a failed fetch, skips merging and only pushes local
            // changes.
            if (serverProgramList.size() > 0) {

                // Merge rule: a local row whose key the server also has replaces the server entry
                // only if it is cancelled locally (collect type 1), and a local row the server
                // lacks is added as it is. Example: server {5, 7} and local {5 cancelled, 9
                // collected} give {5 local cancelled, 7 from server, 9 local}. syncPrograms then
                // uploads whatever the rewritten rows still hold as unsynced.
                if (localProgramList.size() > 0) { // 都有数据 进行合并

                    int localProgramSize = localProgramList.size();

                    for (int i = 0; i < localProgramSize; i++) {
                        ShowInfo showinfo = localProgramList.get(i);

                        if (serverProgramList
                                .containsKey(showinfo.getKey())) {

                            if (showinfo.getCollectType() == 1) {

                                // 本地已取消收藏，以本地的节目为准
                                serverProgramList
                                        .remove(showinfo.getKey());

                                serverProgramList.put(
                                        showinfo.getKey(),
                                        showinfo);

                            }

                            // 节目当前已收藏 不用处理

                        } else {
                            // 后台没有这个节目，以本地的节目为准

                            // 增加到收藏
                            serverProgramList.put(showinfo.getKey(),
                                    showinfo);
                        }

                    }

                    // 使用合并后的结果
                    ArrayList<ShowInfo> mergerList = new ArrayList<ShowInfo>();
                    // HashMap order is unspecified, so the merged rows are inserted in no
                    // particular order.
                    for (Integer key : serverProgramList.keySet()) {
                        mergerList.add(serverProgramList.get(key));
                    }

                    // 清空以前的表
                    ShowInfoDao.getInstance().clear();

                    // 插入数据
                    ShowInfoDao.getInstance().insertAll(mergerList);

                    // 新增节目和删除节目
                    syncPrograms();

                } else {
                    // 本地没有节目
                    // 使用后台收藏的节目来填充数据库

                    ArrayList<ShowInfo> mergerList = new ArrayList<ShowInfo>();
                    // With an empty local table the server list is written straight in; every row
                    // is already marked synced, so syncPrograms is not called.
                    for (Integer key : serverProgramList.keySet()) {
                        mergerList.add(serverProgramList.get(key));
                    }
                    // 插入数据
                    ShowInfoDao.getInstance().insertAll(mergerList);

                }
            } else {

                // 使用本地的节目

                // 同步
                syncPrograms();
            }

        }
    }

    /**
     * 发送收藏回调广播
     */
    private void sendCollectBroadcast(boolean isCollect, int programKey) {

        // Receivers must match this action and read the extras "collect" and "showkey".
        Intent collectBroadcast = new Intent(
                "KG_ACTION_PROGRAM_COLLECT_DATA");
        collectBroadcast.putExtra("collect", isCollect);
        collectBroadcast.putExtra("showkey", programKey);
        context.sendBroadcast(collectBroadcast);

    }

}
