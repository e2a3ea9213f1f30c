/*
 * Reads and writes live-show appointments through a content URI, converting between
 * LiveAppointment objects and ContentValues or cursor rows. insertAppointment and the query
 * methods use the same column-to-field mapping in opposite directions, so any change on one side
 * must be mirrored on the other. queryAppointments delegates to the limited variant with no limit.
 * queryLastId walks a result set only to keep its final _id. One instance is created lazily from
 * the application instance.
 */
package com.zaltatro.fm.db.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.db.contract.LiveAppointContract;
import com.zaltatro.fm.db.entity.LiveAppointment;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.db.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class LiveAppointmentDao extends ContextHolder<LiveAppointment> {

    private static LiveAppointmentDao instance;

    private LiveAppointmentDao(Context context) {
        super(context);
    }

    /**
     * Synchronized so that only one instance is created. Throws IllegalArgumentException if the
     * application instance is null.
     */
    public static synchronized LiveAppointmentDao getInstance() {
        if (instance == null) {
            BaseApplication appContext = KugouFMApplication.getInstance();
            if (appContext == null) {
                throw new IllegalArgumentException("context is null!");
            }
            instance = new LiveAppointmentDao(appContext);
        }
        return instance;
    }

    public long insertAppointment(LiveAppointment appointment) {
        // Column-to-field pairs: key holds the appointment id, liveImgUrl the title, liveName the
        // anchor name, radioName the cover URL and numLiveTime the appointment time.
        ContentValues values = new ContentValues();
        values.put("key", appointment.getAppointmentId());
        values.put("liveImgUrl", appointment.getTitle());
        values.put("liveName", appointment.getAnchorName());
        values.put("radioName", appointment.getCoverUrl());
        values.put("numLiveTime",appointment.getAppointmentTime());
        Uri uri = context.getContentResolver().insert(LiveAppointContract.uri, values);
        // ContentUris.parseId reads the numeric last path segment of the returned URI. A null URI
        // gives -1.
        return uri != null ? ContentUris.parseId(uri) : -1L;
    }

    public long deleteAppointments(String selection, String[] selectionArgs) {
        // Returns the provider's count of deleted rows, widened to long.
        return context.getContentResolver().delete(LiveAppointContract.uri, selection,
                selectionArgs);
    }

    /**
     * 按条件查询直播预约
     */
    public List<LiveAppointment> queryAppointments(String selection, String[] selectionArgs,
            String sortOrder) {
        // A limit of 0 means no limit parameter is added.
        return queryAppointmentsLimited(selection, selectionArgs, sortOrder, 0);
    }
    
    public List<LiveAppointment> queryAppointmentsLimited(String selection, String[] selectionArgs,
            String sortOrder, int limit) {
        Uri uri = LiveAppointContract.uri;
        if (limit > 0) {
            // A positive limit such as 5 is sent as ?limit=5, and applying it is up to the
            // provider.
            uri = uri.buildUpon().appendQueryParameter("limit", limit+""
                    ).build();
        }
        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs,
                sortOrder);
        List<LiveAppointment> recentPlay = new ArrayList<LiveAppointment>();
        if (cursor != null) {
            // On an empty cursor, moveToFirst leaves it after the last row, so an empty list is
            // returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LiveAppointment liveAppointment = new LiveAppointment();
                // Reads back the same column pairs that insertAppointment writes.
                liveAppointment.setAppointmentId(cursor.getInt(cursor
                        .getColumnIndexOrThrow("key")));
                liveAppointment.setTitle(cursor.getString(cursor
                        .getColumnIndexOrThrow("liveImgUrl")));
                liveAppointment.setAnchorName(cursor.getString(cursor
                        .getColumnIndexOrThrow("liveName")));
                liveAppointment.setCoverUrl(cursor.getString(cursor
                        .getColumnIndexOrThrow("radioName")));
                liveAppointment.setAppointmentTime(cursor.getLong(cursor
                        .getColumnIndexOrThrow("numLiveTime")));
                recentPlay.add(liveAppointment);
                cursor.moveToNext();
            }
            cursor.close();
        }
        // Never null; empty when the cursor is null or has no rows.
        return recentPlay;
    }

    /**
     * 返回查询结果中最后一行的 _id，没有结果时为 -1
     */
    public int queryLastId(String selection, String[] selectionArgs, String sortOrder, int limit) {
        Uri uri = LiveAppointContract.uri;
        if (limit > 0) {
            uri = uri.buildUpon().appendQueryParameter("limit", limit + ""
            ).build();
        }
        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs,
                sortOrder);
        int lastId = -1;
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Overwritten on each row, so only the final row's value survives even though
                // every row is read.
                lastId = cursor.getInt(cursor
                        .getColumnIndexOrThrow("_id"));
                cursor.moveToNext();
            }
            cursor.close();
        } 
        return lastId;
    }

}
