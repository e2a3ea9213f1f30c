/*
 * Stores and reads playback-history rows for periodical recordings through the content resolver at
 * ProgramPeriodContract.uri, with every method static and taking the caller's Context. saveRecent
 * marks an item as recent-listen with the current time and then upserts it. The upsert queries on
 * recordKey plus the recent-listen type to choose between update and insert. Rows are mapped to
 * ContentValues column by column on the way in and back into PeriodicalInfo objects in
 * queryWithLimit, so the column names written in insert and update must match those read there.
 * The saved playback position lives in last_play_pos and is changed on its own by
 * updateLastPlayPos.
 */
package com.zaltatro.fm.db.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.fm.db.contract.ProgramPeriodContract;
import com.zaltatro.fm.internalplayer.player.PeriodicalInfo;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PeriodicalDao {

    /**
     * Changes the passed item before saving, so the caller sees its type set to recent-listen and
     * its recent time set to now in epoch milliseconds. Returns the new row id when a row is
     * inserted, or the count of rows changed when one is updated.
     */
    public static long saveRecent(Context context, PeriodicalInfo item) {
        item.setmType(PeriodicalInfo.TYPE_RECENT_LISTEN);
        item.setmRecentTime(new Date().getTime());
        return upsert(context, item);
    }

    private static long upsert(Context context, PeriodicalInfo item) {
        // Looks for an existing recent-listen row with the same record key: for key 42 the args
        // are the recent-listen type as text and "42". Any match sends the item to update,
        // otherwise insert adds a new row.
        List<PeriodicalInfo> items = query(context,
                "mType = ? AND recordKey = ? ", new String[] {
                        String.valueOf(PeriodicalInfo.TYPE_RECENT_LISTEN),
                        String.valueOf(item.getRecordKey())}, null);
        if (items.size() > 0) {
            return update(context, item);
        }
        return insert(context, item);
    }

    public static long insert(Context context, PeriodicalInfo item) {
        Uri result = null;
        // Builds one value per column, including the item's own mType whatever it holds.
        ContentValues values = new ContentValues();
        values.put("recordKey",
                item.getRecordKey());
        values.put("recordTitle",
                item.getRecordName());
        values.put("recordFileUrl",
                item.getRecordFileUrl());
        values.put("recordCreatedAt",
                item.getRecordCreatedAt());
        values.put(
                "recordImageUrl",
                item.getRecordImageUrl());
        values.put("isCollect",
                item.getIsCollect());
        values.put("isNew", item.getIsNew());
        values.put("recordPlayKey",
                item.getRecordPlayKey());
        values.put("bitrate",
                item.getBitrate());
        values.put("fileType",
                item.getFileType());
        values.put("fileDuration",
                item.getFileDuration());
        values.put("mRecentTime",
        		item.getmRecentTime());
        values.put("recordPlayName",
                item.getRecordPlayName());
        values.put("mType", item.getmType());
        values.put("programdj", item.getShowDj());
        values.put("file_low_url", item.getFileLowUrl());
        values.put("low_file_size", item.getLowFileSize());
        values.put("high_file_size", item.getHighFileSize());
        // A new row starts with a last play position of 1000. update leaves this column out, so
        // saving the same record again keeps the position stored by updateLastPlayPos.
        values.put("last_play_pos", 1000);
        result = context.getContentResolver().insert(ProgramPeriodContract.uri, values);
        // The returned row URI ends in the new id, for example a URI ending in /7 gives 7. A null
        // URI means nothing was inserted, and -1 is returned.
        if (null != result) {
            return ContentUris.parseId(result);
        }
        return -1;
    }

    /**
     * Writes only last_play_pos on the recent-listen row whose recordKey equals key. It returns
     * the number of rows changed, 0 when none match. Any exception from the provider is logged and
     * swallowed, leaving -1 as the result.
     */
    public static long updateLastPlayPos(Context context, String key, int lastPlayPos) {
    	VoiceLog.error("jdoe", "--updateLastPlayPos---key:" + key + "lastPlayPos:" + lastPlayPos);
        String[] whereArgs = {
        		key, String.valueOf(PeriodicalInfo.TYPE_RECENT_LISTEN)};
        ContentValues values = new ContentValues();
        values.put("last_play_pos", lastPlayPos);
        long result = -1;
        try {
        	result = updateValues(context, values, "recordKey = ? AND mType = ?", whereArgs);
        } catch (Exception e) {
        	VoiceLog.error("jdoe", "--updateLastPlayPos Exception:" + e.getMessage());
        }
        return result;
    }
    
    /**
     * Overwrites every column except last_play_pos on the recent-listen row with this record key.
     * The where clause always matches the recent-listen type, even if item carries a different
     * mType, and that mType is then written over the row's value.
     */
    public static long update(Context context, PeriodicalInfo item) {
        String where = "recordKey = ? AND mType = ?";
        String[] whereArgs = {
                String.valueOf(item.getRecordKey()), String.valueOf(PeriodicalInfo.TYPE_RECENT_LISTEN)};
        ContentValues values = new ContentValues();
        values.put("recordKey",
                item.getRecordKey());
        values.put("recordTitle",
                item.getRecordName());
        values.put("recordFileUrl",
                item.getRecordFileUrl());
        values.put("recordCreatedAt",
                item.getRecordCreatedAt());
        values.put(
                "recordImageUrl",
                item.getRecordImageUrl());
        values.put("isCollect",
                item.getIsCollect());
        values.put("isNew", item.getIsNew());
        values.put("recordPlayKey",
                item.getRecordPlayKey());
        values.put("bitrate",
                item.getBitrate());
        values.put("fileType",
                item.getFileType());
        values.put("fileDuration",
                item.getFileDuration());
        values.put("mRecentTime",
        		item.getmRecentTime());
        values.put("recordPlayName",
                item.getRecordPlayName());
        values.put("mType", item.getmType());
        values.put("programdj", item.getShowDj());
        values.put("low_file_size", item.getLowFileSize());
        values.put("high_file_size", item.getHighFileSize());
        values.put("file_low_url", item.getFileLowUrl());
        return updateValues(context, values, where, whereArgs);
    }

    /**
     * Hands the values and the caller's where clause straight to the provider and returns the
     * count of rows it reports changed.
     */
    public static long updateValues(Context context, ContentValues values, String where,
            String[] whereArgs) {
        long result = 0;
        result = context.getContentResolver().update(
                ProgramPeriodContract.uri, values,
                where, whereArgs);
        return result;
    }

    /**
     * Returns the number of rows the provider reports removed for the given where clause.
     */
    public static long delete(Context context, String where, String[] whereArgs) {
        long result = 0;
        result = context.getContentResolver().delete(
        		ProgramPeriodContract.uri, where, whereArgs);
        return result;
    }

    /**
     * Same as queryWithLimit with a limit of 0, so no row cap is added to the URI.
     */
    public static List<PeriodicalInfo> query(Context context, String selection,
            String[] selectionArgs, String sortOrder) {
        return queryWithLimit(context, selection, selectionArgs, sortOrder, 0);
    }

    public static List<PeriodicalInfo> queryWithLimit(Context context,
            String selection, String[] selectionArgs, String sortOrder, int limit) {
        Uri uri = ProgramPeriodContract.uri;
        // A positive limit is sent as a "limit" query parameter on the content URI, so 20 gives a
        // URI ending in ?limit=20. Zero or a negative value leaves the URI as it is, and how the
        // parameter is applied is up to the provider.
        if (limit > 0) {
            uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
        }

        // A null projection asks for all columns, and a null cursor leaves the list empty rather
        // than returning null.
        Cursor cursor = context.getContentResolver().query(uri, null, selection,
                selectionArgs,
                sortOrder);
        List<PeriodicalInfo> list = new ArrayList<PeriodicalInfo>();
        if (null != cursor) {
            while (cursor.moveToNext()) {
                PeriodicalInfo item = new PeriodicalInfo();
                item.setRecordKey(cursor.getInt(cursor
                        .getColumnIndex("recordKey")));
                item.setRecordName(cursor.getString(cursor
                        .getColumnIndex("recordTitle")));
                item.setRecordFileUrl(cursor.getString(cursor
                        .getColumnIndex("recordFileUrl")));
                item.setRecordCreatedAt(cursor
                        .getString(cursor
                                .getColumnIndex("recordCreatedAt")));
                item.setRecordImageUrl(cursor.getString(cursor
                        .getColumnIndex("recordImageUrl")));
                item.setIsCollect(cursor.getInt(cursor
                        .getColumnIndex("isCollect")));
                item.setIsNew(cursor.getInt(cursor
                        .getColumnIndex("isNew")));
                item.setRecordPlayKey(cursor.getInt(cursor
                        .getColumnIndex("recordPlayKey")));
                item.setBitrate(cursor.getInt(cursor
                        .getColumnIndex("bitrate")));
                item.setFileType(cursor.getString(cursor
                        .getColumnIndex("fileType")));
                item.setFileDuration(cursor.getString(cursor
                        .getColumnIndex("fileDuration")));
                item.setmRecentTime(cursor.getLong(cursor
                		.getColumnIndex("mRecentTime")));
                item.setRecordPlayName(cursor
                        .getString(cursor
                                .getColumnIndex("recordPlayName")));
                item.setmType(cursor.getInt(cursor.getColumnIndex("mType")));
                item.setShowDj(cursor.getString(cursor.getColumnIndex("programdj")));
                item.setFileLowUrl(cursor.getString(cursor.getColumnIndex("file_low_url")));
                // File sizes are read as text and parsed to long. A null column leaves the item's
                // default size, and text that is not a number throws NumberFormatException.
                String str = cursor.getString(cursor.getColumnIndex("low_file_size"));
                if (str != null) {
                    item.setLowFileSize(Long.parseLong(str));
                }
                str = cursor.getString(cursor.getColumnIndex("high_file_size"));
                if (str != null) {
                    item.setHighFileSize(Long.parseLong(str));
                }
                item.setLastPlayPos(cursor.getInt(cursor.getColumnIndex("last_play_pos")));
                list.add(item);
            }
            // The cursor is closed once every row has been copied into the list.
            cursor.close();
        }
        return list;
    }
}
