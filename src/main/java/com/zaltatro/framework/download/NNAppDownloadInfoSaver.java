/*
 * Keeps download records through the NNAppDownloadOperator singleton, implementing FileStore
 * directly instead of extending BaseFileStore. Each method passes straight to the operator; update
 * and delete report success as a row count above zero, and the key lookup returns the first
 * matching row or null.
 */
package com.zaltatro.framework.download;

import android.content.Context;

import com.zaltatro.downloader.CachedSongEntry;
import com.zaltatro.downloader.FileStore;
import com.zaltatro.fm.db.operator.NNAppDownloadOperator;

import java.util.List;

/** 下载文件保存到数据库 */
public class NNAppDownloadInfoSaver implements FileStore {
    public Object queryFile(long fileKey) {
        // Returns the same record as queryFileById, typed as Object.
        return queryFileById(fileKey);
    }

    @Override
    public long insertFile(CachedSongEntry file) {
        return NNAppDownloadOperator.getInstance().insert(file);
    }

    @Override
    public boolean updateFile(CachedSongEntry file) {
        // The row is matched by the file's own key; false means no row changed, for example when
        // the key was never inserted.
        return NNAppDownloadOperator.getInstance().update(file, file.getKey()) > 0 ? true : false;
    }

    public boolean deleteFile(long fileKey) {
        // A count of 0, such as for an already removed key, gives false.
        return NNAppDownloadOperator.getInstance().delete(fileKey) > 0 ? true : false;
    }

    public CachedSongEntry queryFileById(long fileKey) {
        return NNAppDownloadOperator.getInstance().query(fileKey);
    }

    @Override
    public List<CachedSongEntry> queryFile(String selection, String[] selectionArgs) {
        // Passes a null sort so the operator decides the row order.
        return NNAppDownloadOperator.getInstance().query(selection, selectionArgs, null);
    }

    public List<CachedSongEntry> queryFile(String selection, String[] selectionArgs, String sortString) {
        return NNAppDownloadOperator.getInstance().query(selection, selectionArgs, sortString);
    }

    public int getCount(String selection, String[] selectionArgs) {
        return NNAppDownloadOperator.getInstance().getCount(selection, selectionArgs);
    }

    /**
     * A lookup by string key through the two-argument queryFile; the context argument is not read.
     */
    public CachedSongEntry queryDownloadFile(Context context, String key) {
        CachedSongEntry exsitFile = null;
        List<CachedSongEntry> files = queryFile("key = ? ", new String[] { key });
        // A null or empty list gives null; with duplicate keys only the first row is returned.
        if (files != null && files.size() > 0) {
            exsitFile = files.get(0);
        }
        return exsitFile;
    }

}
