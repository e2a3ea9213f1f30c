/*
 * Stores and reads recently played radios through a content URI. RadioEntry fields are mapped to
 * columns on insert and read back the same way. Unlike the other DAOs here, its limit is appended
 * to the sort order string instead of being sent as a URI parameter. The single instance lives in
 * a holder class and is created when getInstance first touches that class.
 */
package com.zaltatro.fm.db.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.db.contract.LastPlaylistContract;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.framework.component.db.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class RadioDao extends ContextHolder<RadioEntry> {

    /**
     * The JVM initialises this holder on first access, so creation is lazy and happens only once
     * without explicit locking.
     */
    public static class InstanceHolder {
        private static final RadioDao INSTANCE = new RadioDao(KugouFMApplication.getInstance());
    }

    private RadioDao(Context context) {
        super(context);
    }

    public static RadioDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 插入最近电台
     * @param radioEntry 要插入的电台
     * @return 新行的 id，失败时为 -1
     */
    public long insertRadio(RadioEntry radioEntry) {
        ContentValues values = new ContentValues();
        // Field-to-column pairs: id to key, title to radio_name, play time to program_key,
        // description to program_name, type to listen_people_nums, update time to
        // recent_listen_time, extra to radio_img_url, count to radio_parent_key, and tag to hz.
        // cursorToList reads them back in reverse.
        values.put("key", radioEntry.getId());
        values.put("radio_name", radioEntry.getTitle());
        values.put("program_key", radioEntry.getPlayTime());
        values.put("program_name", radioEntry.getDescription());
        values.put("listen_people_nums", radioEntry.getType());
        values.put("recent_listen_time", radioEntry.getUpdateTime());
        values.put("radio_img_url", radioEntry.getExtra());
        values.put("radio_parent_key", radioEntry.getCount());
        values.put("hz",radioEntry.getTag());
        Uri uri = context.getContentResolver()
                .insert(LastPlaylistContract.uri, values);
        // A null URI from the provider gives -1.
        return uri != null ? ContentUris.parseId(uri) : -1L;
    }

    /**
     * 插入最近电台的 list
     */
    public void insertAll(List<RadioEntry> radioDatas) {
        // Null input does nothing. Each entry is a separate insert, so if one throws partway
        // through, the earlier rows stay stored.
        if (radioDatas != null) {
            for (int k = 0; k < radioDatas.size(); k++) {
                insertRadio(radioDatas.get(k));
            }
        }
    }

    public long deleteRadios(String selection, String[] selectionArgs) {
        // Returns the provider's count of deleted rows, widened to long.
        return context.getContentResolver().delete(LastPlaylistContract.uri, selection, selectionArgs);
    }

    /**
     * 按条件查询最近电台
     */
    public List<RadioEntry> queryRadios(String selection, String[] selectionArgs, String sortOrder) {
        return queryRadiosLimited(selection, selectionArgs, sortOrder, 0);
    }

    public List<RadioEntry> queryRadiosLimited(String selection, String[] selectionArgs, String sortOrder, int limit) {
        Uri uri = LastPlaylistContract.uri;
        //如果limit <= 0，则不在sortOrder后面加上 limit 语句
        sortOrder = limit > 0 ? sortOrder + " limit " + limit : sortOrder;
        return cursorToList(context.getContentResolver().query(uri, null, selection,
                selectionArgs, sortOrder));
    }

    private static List<RadioEntry> cursorToList(Cursor cursor) {
        List<RadioEntry> recentPlay = null;
        if (cursor != null) {
            // Returns null, not an empty list, when the cursor is null; otherwise the list is
            // presized to the row count.
            recentPlay = new ArrayList<RadioEntry>(cursor.getCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                RadioEntry lastPlayRadioData = new RadioEntry();
                lastPlayRadioData.setId(cursor.getLong(cursor.getColumnIndexOrThrow("key")));
                lastPlayRadioData.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("radio_name")));
                lastPlayRadioData.setPlayTime(cursor.getLong(cursor.getColumnIndexOrThrow("program_key")));
                lastPlayRadioData.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("program_name")));
                lastPlayRadioData.setType(cursor.getInt(cursor.getColumnIndexOrThrow("listen_people_nums")));
                lastPlayRadioData.setUpdateTime(cursor.getLong(cursor.getColumnIndexOrThrow("recent_listen_time")));
                lastPlayRadioData.setExtra(cursor.getString(cursor.getColumnIndexOrThrow("radio_img_url")));
                lastPlayRadioData.setCount(cursor.getInt(cursor.getColumnIndexOrThrow("radio_parent_key")));
                String hz = cursor.getString(cursor.getColumnIndexOrThrow("hz"));
                if (!TextUtils.isEmpty(hz)) {
                    // Keeps only the text before the first space of hz, as ChannelDao does.
                    lastPlayRadioData.setTag(hz.split(" ")[0]);
                }
                recentPlay.add(lastPlayRadioData);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return recentPlay;
    }
    
    public List<RadioEntry> queryAll() {
        // The '1=1' selection matches every row, returned in the provider's default order.
        return queryRadios("1=1", null, null);
    }
}
