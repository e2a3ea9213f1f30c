/*
 * Stores and looks up cached song entries for the downloader by handing every call to the static
 * methods of DownloadTaskDao. The Context kept from the constructor is the only state, and each
 * call passes it along.
 */
package com.zaltatro.fm.internalplayer.player;

import android.content.Context;

import com.zaltatro.downloader.BaseFileStore;
import com.zaltatro.downloader.CachedSongEntry;
import com.zaltatro.fm.db.dao.DownloadTaskDao;

import java.util.List;

/**
 * BaseFileStore that stores cache entries through DownloadTaskDao. Each method forwards to the DAO
 * with the Context given at construction and adds no checks or caching of its own.
 */
public class KGOperator extends BaseFileStore {
    /**
     * Passed to every DAO call and never replaced after construction, so it must stay valid for as
     * long as this store is used.
     */
    private Context context;
    
    public KGOperator(Context context) {
        this.context = context;
    }
    
    @Override
    public long insertFile(CachedSongEntry param) {
        return DownloadTaskDao.insert(context, param);
    }

    @Override
    public boolean updateFile(CachedSongEntry param) {
        return DownloadTaskDao.update(context, param);
    }

    @Override
    public boolean deleteFile(long id) {
        return DownloadTaskDao.deleteByKey(context, id);
    }

    @Override
    public CachedSongEntry queryFile(long id) {
        // The DAO looks up by key as a string, so the numeric id is turned into its decimal text
        // first; for example 42 becomes "42".
        return DownloadTaskDao.queryByKey(context, String.valueOf(id));
    }

    @Override
    public List<CachedSongEntry> queryFile(String selection,
            String[] selectionArgs) {
        return DownloadTaskDao.queryList(context, selection, selectionArgs);
    }

    @Override
    public List<CachedSongEntry> queryFile(String selection,
            String[] selectionArgs, String orderBy) {
        return DownloadTaskDao.queryList(context, selection, selectionArgs, orderBy);
    }

    @Override
    public int getCount(String selection, String[] selectionArgs) {
        return DownloadTaskDao.count(context, selection, selectionArgs);
    }

}
