/*
 * Stores and reads JSON strings keyed by an id, through a content provider whose table is named in
 * the URI path. saveCache first queries for a row with that _id. It then updates the row if one
 * exists, or inserts a new one, writing the content and the current time. loadCache reads the
 * content column of the first matching row. Both methods reach the provider through the
 * application context, and callers use one lazily created instance.
 */
package com.zaltatro.fm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.framework.component.debug.VoiceLog;

/**
 * Json缓存保存
 * 由 ContentProvider 保存到 database 文件中
 */
public class JsonCache {

    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static JsonCache instance;

    /**
     * Log tag for every message this class writes.
     */
    private String tag;

    private JsonCache() {
        tag = "JsonSaver";
    }

    public static JsonCache getInstance() {
        if (instance == null) {
            instance = new JsonCache();
        }
        return instance;
    }

    /**
     * 将 Json 数据缓存到 database 中
     *
     * @param table      要缓存到的表名
     * @param key        缓存的主键
     * @param jsonString 需要缓存的 json Object 生成的 json 字符串
     * @return 是否保存成功
     */
    public boolean saveCache(String table, String key, String jsonString) {
        boolean result = false;
        // A null or empty string is rejected before any database access, so blank JSON never
        // replaces an existing entry.
        if (jsonString == null || jsonString.length() == 0) {

            VoiceLog.error(tag, "数据为空，放弃保存");
            return false;
        } else {
            // The table name becomes the URI path, so each table gets its own URI under the same
            // authority.
            Uri tempUri = Uri.parse("content://kugoufmdb/" + table);
            Context appContext = KugouFMApplication.getAppContext();
            Cursor query = appContext.getContentResolver().query(tempUri, null,
                    "_id=?", new String[] { key }, null);
            // The count only decides between update and insert, which is why the cursor is closed
            // right away.
            int count = query.getCount();
            query.close();
            // 准备向 database 中插入的数据
            ContentValues values = new ContentValues();
            values.put("_id", key);
            values.put("content", jsonString);
            // Wall-clock milliseconds at save time, stored next to the content.
            values.put("time_stamp", System.currentTimeMillis());
            if (count > 0) {// 已经存在，更新
                int updateRow = appContext.getContentResolver().update(tempUri, values, "_id=?",
                        new String[] { key });
                if (updateRow > 0) {
                    result = true;
                } else {
                    result = false;
                }
            } else {//插入
                // A non-null returned URI is taken as success.
                Uri returnUri = appContext.getContentResolver().insert(tempUri, values);
                if (returnUri != null) {
                    result = true;
                } else {
                    result = false;
                }
            }
            VoiceLog.warn(tag, "向 " + table + " 保存缓存数据结果：" + result);
            return result;
        }
    }

    /**
     * 读取某个 Json 数据缓存
     *
     * @param table 要读取数据的表名
     * @param key   要读取的 json 的主键
     * @return 返回读取到的 字符串
     */
    public String loadCache(String table, String key) {
        String jsonString = null;
        VoiceLog.debug(tag, "开始从 " + table + " 取缓存数据");
        Uri tempUri = Uri.parse("content://kugoufmdb/" + table);
        Context appContext = KugouFMApplication.getAppContext();
        Cursor cursor = appContext.getContentResolver().query(tempUri, null, "_id=?",
                new String[] { key }, null);
        if (cursor != null) {
            int count = cursor.getCount();
            // 如果存在这条缓存，取得 json 并返回
            if (cursor.moveToFirst()) {
                // Only the first row is read, even when several share the key.
                jsonString = cursor.getString(cursor.getColumnIndex("content"));
                VoiceLog.warn(tag, "从 " + table + " 取缓存结果：" + jsonString);
            } else {
                VoiceLog.warn(tag, table + " 中没有对应的缓存数据");
            }
            cursor.close();
        } else {
            VoiceLog.warn(tag, table + " 中没有对应的缓存数据");
        }
        // Null when the cursor is null or has no rows.
        return jsonString;
    }
}
