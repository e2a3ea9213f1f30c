package com.zaltatro.downloader;

import java.util.List;

/**
 * Where a download's entry is kept between runs; each caller backs it with its own table.
 */
public interface FileStore {

	long insertFile(CachedSongEntry entry);

	boolean updateFile(CachedSongEntry entry);

	boolean deleteFile(long id);

	CachedSongEntry queryFile(long id);

	List<CachedSongEntry> queryFile(String selection, String[] selectionArgs);

	List<CachedSongEntry> queryFile(String selection, String[] selectionArgs, String sortOrder);

	int getCount(String selection, String[] selectionArgs);
}
