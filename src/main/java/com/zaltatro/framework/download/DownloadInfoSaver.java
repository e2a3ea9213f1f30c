/*
 * Keeps download records in a database table by passing each BaseFileStore operation to the
 * DownloadOperator singleton. Update and delete turn the operator's affected-row count into a
 * boolean, and the key lookup takes the first row of a selection query.
 */
package com.zaltatro.framework.download;

import android.content.Context;

import com.zaltatro.downloader.BaseFileStore;
import com.zaltatro.downloader.CachedSongEntry;

import java.util.List;

/** 下载文件保存到数据库 */
public class DownloadInfoSaver extends BaseFileStore {
    @Override
    public Object queryFile(long fileKey) {
        return queryFileById(fileKey);
    }

    @Override
    public long insertFile(CachedSongEntry file) {
        return DownloadOperator.getInstance().insert(file);
    }

    @Override
    public boolean updateFile(CachedSongEntry file) {
        // True only when the operator reports at least one changed row, matched by the file's own
        // key; a count of 0 gives false.
        return DownloadOperator.getInstance().update(file, file.getKey()) > 0 ? true : false;
    }

    @Override
    public boolean deleteFile(long fileKey) {
        // A key with no stored row gives a count of 0 and so false.
        return DownloadOperator.getInstance().delete(fileKey) > 0 ? true : false;
    }

    @Override
    public CachedSongEntry queryFileById(long fileKey) {
        return DownloadOperator.getInstance().query(fileKey);
    }

    @Override
    public List<CachedSongEntry> queryFile(String selection, String[] selectionArgs) {
        // A null sort string leaves row order to the operator.
        return DownloadOperator.getInstance().query(selection, selectionArgs, null);
    }

    @Override
    public List<CachedSongEntry> queryFile(String selection, String[] selectionArgs, String sortString) {
        return DownloadOperator.getInstance().query(selection, selectionArgs, sortString);
    }

    @Override
    public int getCount(String selection, String[] selectionArgs) {
        return DownloadOperator.getInstance().getCount(selection, selectionArgs);
    }

    public CachedSongEntry queryDownloadFile(Context context, String key) {
        CachedSongEntry exsitFile = null;
        // The key is bound as a selection argument against the key column rather than joined into
        // the SQL text.
        List<CachedSongEntry> files = queryFile("key = ? ", new String[] { key });
        // A null or empty result returns null; if several rows share the key, the first in the
        // operator's order wins.
        if (files != null && files.size() > 0) {
            exsitFile = files.get(0);
        }
        return exsitFile;
    }

}
