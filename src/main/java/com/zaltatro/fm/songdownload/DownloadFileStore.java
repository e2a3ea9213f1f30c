/*
 * Fulfils the downloader's file-store contract by passing each insert, update, delete, query and
 * count straight to SongDao with the context given at construction. The store itself keeps no rows
 * or cache.
 */
package com.zaltatro.fm.songdownload;

import android.content.Context;

import com.zaltatro.downloader.BaseFileStore;
import com.zaltatro.downloader.CachedSongEntry;
import com.zaltatro.fm.db.dao.SongDao;

import java.util.List;

/**
 * Keeps the song downloads' entries in the songdownload table through SongDao.
 */
public class DownloadFileStore extends BaseFileStore {

	private Context context;

	public DownloadFileStore(Context context) {
		this.context = context;
	}

	@Override
	public long insertFile(CachedSongEntry entry) {
		return SongDao.saveFileInfo(context, entry);
	}

	@Override
	public boolean updateFile(CachedSongEntry entry) {
		return SongDao.updateFileInfo(context, entry);
	}

	@Override
	public boolean deleteFile(long id) {
		return SongDao.deleteFileInfo(context, id);
	}

	@Override
	public CachedSongEntry queryFile(long id) {
		// A lookup by id reuses the selection query with "_id = ? " and the id as text. It returns
		// the first row, or null when the DAO gives null or no rows.
		List<CachedSongEntry> list = queryFile("_id = ? ", new String[] { String.valueOf(id) });
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	@Override
	public List<CachedSongEntry> queryFile(String selection, String[] selectionArgs) {
		return SongDao.queryFileInfos(context, selection, selectionArgs);
	}

	@Override
	public List<CachedSongEntry> queryFile(String selection, String[] selectionArgs, String sortOrder) {
		return SongDao.queryFileInfosOrdered(context, selection, selectionArgs, sortOrder);
	}

	@Override
	public int getCount(String selection, String[] selectionArgs) {
		return SongDao.countRows(context, selection, selectionArgs);
	}
}
