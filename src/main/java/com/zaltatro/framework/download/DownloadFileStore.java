/*
 * Implements the downloader's FileStore on top of DownloadFileDb, fetching the singleton on every
 * call. Boolean results are true when at least one row was changed or deleted.
 */
package com.zaltatro.framework.download;

import android.content.Context;

import com.zaltatro.downloader.BaseFileStore;
import com.zaltatro.downloader.CachedSongEntry;

import java.util.List;

public class DownloadFileStore extends BaseFileStore {

	@Override
	public long insertFile(CachedSongEntry cacheEntry) {
		return DownloadFileDb.getInstance().insertRecord(cacheEntry);
	}

	@Override
	public boolean updateFile(CachedSongEntry cacheEntry) {
		// Matches on the entry's own key, so an entry whose key has no row returns false; no row
		// is inserted.
		return DownloadFileDb.getInstance().updateRecordByKey(cacheEntry, cacheEntry.getKey()) > 0;
	}

	@Override
	public boolean deleteFile(long id) {
		return DownloadFileDb.getInstance().deleteRecordById(id) > 0;
	}

	@Override
	public CachedSongEntry queryFile(long id) {
		return DownloadFileDb.getInstance().queryRecordById(id);
	}
	
	@Override
	public List<CachedSongEntry> queryFile(String selection, String[] selectionArgs){
		// A null sort order leaves row order to the provider.
		return DownloadFileDb.getInstance().queryRecords(selection, selectionArgs,null);
	}
	
	@Override
	public List<CachedSongEntry> queryFile(String selection, String[] selectionArgs, String sortOrder){
		return DownloadFileDb.getInstance().queryRecords(selection, selectionArgs, sortOrder);
	}

	@Override
	public int getCount(String selection, String[] selectionArgs) {
		return DownloadFileDb.getInstance().countRecords(selection, selectionArgs);
	}
	
	public CachedSongEntry queryFileByKey(Context context, String key) {
		// Returns the first row whose key matches, or null when there is none or the query gives
		// no cursor.
		List<CachedSongEntry> list = queryFile("key = ? ", new String[] {key});
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

}
