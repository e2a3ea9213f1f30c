/*
 * Runs a content query. If it throws, deletes the resource database file and its journal, asks
 * ResourcePackDatabase to check the resource pack, and retries once. Each failure is reported as
 * an analytics event tagged with the device model. Returns null when the query still cannot be
 * run.
 */
package com.zaltatro.fm.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.zaltatro.fm.resource.ResourcePackDatabase;
import com.zaltatro.fm.util.FileUtils;

import com.zaltatro.fm.util.StorageUtils;
public class QueryHelper {

    public static Cursor queryWithRecovery(Context context ,Uri uri,String [] projection,String selection,String[] selectionArgs ,String sortOrder){
        Cursor query;
        try {
            query = context.getContentResolver().query(uri,
                    projection, selection,  selectionArgs, sortOrder);
        } catch (Exception e) {
            // 查询失败时删除数据库文件，重新解压后再查询一次
            com.umeng.analytics.MobclickAgent.onEvent(context, "UnZipError", Build.MODEL);
            String dbPath = StorageUtils.getResourceDatabasePath(context);
            FileUtils.delete(dbPath);
            FileUtils.delete(dbPath + "-journal");
            // The retry runs only when checkResourcePack returns true; a second failure is
            // reported and falls through to null.
            if (new ResourcePackDatabase(context).checkResourcePack()) {
                try {
                    return context.getContentResolver().query(uri,
                            projection, selection,  selectionArgs, sortOrder);
                } catch (Exception e1) {
                    com.umeng.analytics.MobclickAgent.onEvent(context, "UnZipErrorAgain", Build.MODEL);
                }
            }
            query = null;
        }
        return query;
    }

}
