/*
 * Gives one shared data-access object for saved shows kept behind the content resolver at
 * ProgramCollectContract.uri, using the Context held by its ContextHolder base. Writes copy a
 * ShowInfo into ContentValues column by column. Reads go through queryWithLimit, which turns each
 * cursor row back into a ShowInfo, and query, queryFirst, the exists checks and the filtered list
 * methods all build on it. Rows are grouped by collect_type and sync_type, compared with 0 or 1 in
 * the selection strings. getInstance creates the shared object lazily from the application
 * instance.
 */
package com.zaltatro.fm.db.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.db.contract.ProgramCollectContract;
import com.zaltatro.fm.internalplayer.player.ShowInfo;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.db.ContextHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShowInfoDao extends ContextHolder<ShowInfo> {

    /**
     * Public, so callers can also build separate instances alongside the shared one.
     */
    public ShowInfoDao(Context context) {
        super(context);
    }

    /**
     * Shared instance, set on the first successful getInstance call and kept in this static field
     * afterwards.
     */
    private static ShowInfoDao instance;

    /**
     * Synchronized so that concurrent first calls create only one instance. It throws
     * IllegalArgumentException while the application instance is still null, and because the field
     * stays null, a later call tries again.
     */
    public static synchronized ShowInfoDao getInstance() {
        if (null == instance) {
            BaseApplication ctx = KugouFMApplication.getInstance();
            if (null == ctx) {
                throw new IllegalArgumentException("context is null!");
            }
            instance = new ShowInfoDao(ctx);
        }
        return instance;
    }

    /**
     * Adds one row and stamps last_update_time with the current time, ignoring the show's own last
     * update time. Returns the id parsed from the row URI the provider gives back, or -1 when that
     * URI is null.
     */
    public long insert(ShowInfo show) {
        Uri result = null;
        ContentValues values = new ContentValues();
        values.put("key", show.getKey());
        values.put("showDj", show.getShowDj());
        values.put("locationName", show.getLocationName());
        values.put("channelKey", show.getChannelKey());
        values.put("recordAmount", show.getRecordAmount());
        values.put("showName", show.getShowName());
        values.put("showDescrible", show.getShowDescrible());
        values.put("showModifyAt", show.getShowModifyAt());
        values.put("isLive", show.getIsLive());
        values.put("categoryName", show.getCategoryName());
        values.put("channelName", show.getChannelName());
        values.put("imgUrl", show.getImgUrl());
        values.put("sync_type", show.getSyncType());
        values.put("collect_type", show.getCollectType());
        values.put("add_time", show.getAddTime());

        values.put("last_update_time", getCurrentTime());

        result = context.getContentResolver().insert(ProgramCollectContract.uri, values);
        if (null != result) {
            return ContentUris.parseId(result);
        }
        return -1;
    }

    // 获取当前时间
    public static String getCurrentTime() {
        // A new formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe. The pattern gives 19 characters in the default time zone: date parts joined
        // by dashes, a space, then time parts joined by colons.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return formatter.format(date);
    }

    /**
     * Returns the number of rows the provider reports changed for the where clause.
     */
    public long update(ContentValues values, String whereClause, String[] whereArgs) {
        long result = 0;
        result = context.getContentResolver().update(ProgramCollectContract.uri, values, whereClause, whereArgs);
        return result;
    }

    /**
     * Returns the number of rows the provider reports removed for the where clause.
     */
    public long delete(String whereClause, String[] whereArgs) {
        long result = 0;
        result = context.getContentResolver().delete(ProgramCollectContract.uri, whereClause,
                whereArgs);
        return result;
    }

    /**
     * Unlimited form of queryWithLimit, where a null orderBy leaves the order to the provider.
     */
    public ArrayList<ShowInfo> query(String whereClause, String[] whereArgs, String orderBy) {
        return queryWithLimit(whereClause, whereArgs, orderBy, 0);
    }

    public ArrayList<ShowInfo> queryWithLimit(String whereClause, String[] whereArgs,
            String orderBy, int limit) {
        Uri uri = ProgramCollectContract.uri;
        // A positive limit becomes a "limit" query parameter on the URI. Zero, as passed by query
        // and queryPage, adds nothing.
        if (limit > 0) {
            uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
        }
        // The cursor comes from QueryHelper.queryWithRecovery instead of the resolver directly,
        // and a null cursor yields an empty list.
        Cursor c = QueryHelper.queryWithRecovery(context, uri, null, whereClause, whereArgs,
                orderBy);
        ArrayList<ShowInfo> channels = new ArrayList<ShowInfo>();
        if (null != c) {
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // adds nothing.
            c.moveToFirst();

            while (!c.isAfterLast()) {
                ShowInfo si = new ShowInfo();
                // getColumnIndexOrThrow throws IllegalArgumentException for any column missing
                // from the result, so every name read here must exist in the table.
                si.setKey(c.getInt(c.getColumnIndexOrThrow("key")));
                si.setShowDj(c.getString(c.getColumnIndexOrThrow("showDj")));
                si.setLocationName(c.getString(c.getColumnIndexOrThrow("locationName")));
                si.setChannelKey(c.getInt(c.getColumnIndexOrThrow("channelKey")));
                si.setRecordAmount(c.getInt(c.getColumnIndexOrThrow("recordAmount")));
                si.setShowName(c.getString(c.getColumnIndexOrThrow("showName")));
                si.setShowDescrible(c.getString(c.getColumnIndexOrThrow("showDescrible")));
                si.setShowModifyAt(c.getString(c.getColumnIndexOrThrow("showModifyAt")));
                si.setIsLive(c.getInt(c.getColumnIndexOrThrow("isLive")));
                si.setCategoryName(c.getString(c.getColumnIndexOrThrow("categoryName")));
                si.setChannelName(c.getString(c.getColumnIndexOrThrow("channelName")));
                si.setImgUrl(c.getString(c.getColumnIndexOrThrow("imgUrl")));
                si.setSyncType(c.getInt(c.getColumnIndexOrThrow("sync_type")));
                si.setCollectType(c.getInt(c.getColumnIndexOrThrow("collect_type")));
                si.setAddTime(c.getLong(c.getColumnIndexOrThrow("add_time")));
                si.setLastUpdateTime(c.getString(c.getColumnIndexOrThrow("last_update_time")));

                channels.add(si);
                c.moveToNext();
            }
            // The cursor is closed after all rows have been copied.
            c.close();
        }
        return channels;
    }

    /**
     * Runs the full unlimited query and keeps only the first row, returning null when nothing
     * matches.
     */
    public ShowInfo queryFirst(String whereClause, String[] whereArgs) {
        List<ShowInfo> allShowInfos = query(whereClause, whereArgs, null);
        if (null != allShowInfos && allShowInfos.size() > 0) {
            return allShowInfos.get(0);
        }
        return null;
    }

    /**
     * Deletes with no selection or arguments, so this call filters out no row.
     */
    public void clear() {
        context.getContentResolver()
                .delete(ProgramCollectContract.uri, null, null);
    }

    /**
     * Builds one ContentValues per show, each stamped with the current time, and passes them all
     * to bulkInsert in a single call. Returns the count of rows inserted, or -1 for a null or
     * empty list without calling the provider.
     */
    public long insertAll(List<ShowInfo> items) {
        if (null != items && items.size() > 0) {
            ContentValues[] values = new ContentValues[items.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = new ContentValues();
                ShowInfo show = items.get(i);
                values[i].put("key", show.getKey());
                values[i].put("showDj", show.getShowDj());
                values[i].put("locationName", show.getLocationName());
                values[i].put("channelKey", show.getChannelKey());
                values[i].put("recordAmount", show.getRecordAmount());
                values[i].put("showName", show.getShowName());
                values[i].put("showDescrible", show.getShowDescrible());
                values[i].put("showModifyAt", show.getShowModifyAt());
                values[i].put("isLive", show.getIsLive());
                values[i].put("categoryName", show.getCategoryName());
                values[i].put("channelName", show.getChannelName());
                values[i].put("imgUrl", show.getImgUrl());
                values[i].put("sync_type", show.getSyncType());
                values[i].put("collect_type", show.getCollectType());
                values[i].put("add_time", show.getAddTime());
                values[i].put("last_update_time", getCurrentTime());
            }
            return context.getContentResolver().bulkInsert(ProgramCollectContract.uri, values);
        }
        return -1;
    }

    /**
     * True only when a row with this key has collect_type 0, while existsByKey matches the key
     * under any collect_type.
     */
    public boolean existsCollected(int key) {
        return null != queryFirst("key = ?  and collect_type = ?",
                new String[] {String.valueOf(key), String.valueOf(0)});
    }
    
    public boolean existsByKey(int key) {
        return null != queryFirst("key = ? ",
                new String[] {String.valueOf(key)});
    }

    /**
     * Rewrites every column of the rows whose key matches the show's key. Unlike insert, it keeps
     * the show's own last update time instead of stamping the current time. Returns -1 for a null
     * show, otherwise the number of rows changed.
     */
    public long updateShow(ShowInfo show) {
        if (show == null)
            return -1;
        String selection = "key = ? ";
        String[] selectionArgs = {String.valueOf(show.getKey())};
        ContentValues values = new ContentValues();
        values.put("key", show.getKey());
        values.put("showDj", show.getShowDj());
        values.put("locationName", show.getLocationName());
        values.put("channelKey", show.getChannelKey());
        values.put("recordAmount", show.getRecordAmount());
        values.put("showName", show.getShowName());
        values.put("showDescrible", show.getShowDescrible());
        values.put("showModifyAt", show.getShowModifyAt());
        values.put("isLive", show.getIsLive());
        values.put("categoryName", show.getCategoryName());
        values.put("channelName", show.getChannelName());
        values.put("imgUrl", show.getImgUrl());
        values.put("sync_type", show.getSyncType());
        values.put("collect_type", show.getCollectType());
        values.put("add_time", show.getAddTime());
        values.put("last_update_time", show.getLastUpdateTime());
        return update(values, selection, selectionArgs);
    }

    /**
     * Rows with collect_type 0, newest add_time first. The empty list made first is replaced by
     * query's result.
     */
    public ArrayList<ShowInfo> queryByAddTime() {
        ArrayList<ShowInfo> result = new ArrayList<ShowInfo>();
        result = query("collect_type = ? ",
                new String[] {String.valueOf(0)},
                String.format("%s desc ", "add_time"));
        return result;
    }

    public ArrayList<ShowInfo> queryPage(int from, int size) {
        // Paging is done by appending limit and offset to the sort order. From 20 and size 10 give
        // "add_time desc limit 10 offset 20", rows 21 to 30 of the collect_type 0 list. The URI
        // limit stays 0, so no second limit is added.
        return queryWithLimit("collect_type = ? ",
                new String[] {String.valueOf(0)},
                "add_time desc limit " + String.valueOf(size) + " offset "
                        + String.valueOf(from), 0);
    }

    // query all
    public ArrayList<ShowInfo> queryAll() {
        ArrayList<ShowInfo> result = new ArrayList<ShowInfo>();
        // All rows, with no filter and the provider's default order.
        result = query(null, null, null);
        return result;
    }

    // get those not synchronized with collect type 0
    public ArrayList<ShowInfo> queryUnsynced() {
        ArrayList<ShowInfo> result = new ArrayList<ShowInfo>();
        // Sorted by add_time descending, the same order queryByAddTime uses.
        result = query("sync_type = ?  and collect_type = ?",
                new String[] {String.valueOf(0), String.valueOf(0)},
                String.format("%s desc ", "add_time"));
        return result;
    }

    // get those not synchronized with collect type 1
    public ArrayList<ShowInfo> queryCollectedUnsynced() {
        ArrayList<ShowInfo> result = new ArrayList<ShowInfo>();
        // Same filter shape and sort as queryUnsynced, differing only in the collect_type value 1.
        result = query("sync_type = ?  and collect_type = ?",
                new String[] {String.valueOf(0), String.valueOf(1)},
                String.format("%s desc ", "add_time"));
        return result;
    }

    /**
     * Deletes only the listed keys whose rows also have collect_type 1 and sync_type 0. Rows with
     * the same key but other type values stay.
     */
    public void deleteByKeys(List<ShowInfo> shows) {
        StringBuffer key = new StringBuffer();
        int count = shows.size();
        // Joins the keys with ", " and no trailing separator, so keys 3, 5 and 9 give "key IN (3,
        // 5, 9)" in the clause.
        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                key.append(shows.get(i).getKey());
            } else {
                key.append(shows.get(i).getKey()).append(", ");
            }
        }
        String whereClause = String
                .format("key IN (%s) AND collect_type = 1 AND sync_type = 0",
                        key.toString());
        // The keys are written into the clause itself, so no where arguments are passed.
        delete(whereClause, null);
    }
}
