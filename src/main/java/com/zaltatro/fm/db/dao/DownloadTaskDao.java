/*
 * Static helpers that map CachedSongEntry objects to and from rows of the provider at
 * SongCacheContract.uri through the caller's ContentResolver. insert and update write the same
 * columns from the entry, except that only insert writes key and createAt and only update writes
 * modifiedAt. Lookups by key, file path, or key plus state return the first matching row or null,
 * while queryList, queryAll and cursorToList return every row. Deletes match on one key, on every
 * other key, or on all rows.
 */
package com.zaltatro.fm.db.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.downloader.CachedSongEntry;
import com.zaltatro.fm.db.contract.SongCacheContract;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskDao {
	
	/**
	 * createAt is set only here and modifiedAt only in update. Returns the new row id, or -1 when
	 * insert returns null.
	 */
	public static long insert(Context ctx, CachedSongEntry e) {
		ContentValues values = new ContentValues();
		values.put("filePath", e.getFilePath());
		values.put("fileName", e.getFileName());
		values.put("fileSize", e.getFileSize());
		values.put("mimeType", e.getMimeType());
		values.put("haveRead", e.getHaveRead());
		values.put("state", e.getState());
		values.put("key", e.getKey());
		values.put("classid", e.getClassId());
		values.put("ext1", e.getExt1());
		values.put("ext2", e.getExt2());
		values.put("ext3", e.getExt3());
		values.put("ext4", e.getExt4());
		values.put("ext5", e.getExt5());
		values.put("createAt", System.currentTimeMillis());
		Uri uriRet = ctx.getContentResolver().insert(SongCacheContract.uri, values);
		long lRet = -1;
		if (uriRet != null) {
			// parseId reads the row id from the last path segment of the returned URI, e.g. a URI
			// ending in /42 gives 42.
			lRet = ContentUris.parseId(uriRet);
		}
		return lRet;
	}

	/**
	 * Rows are matched by key, and key is not among the written values, so it never changes here.
	 * createAt is left as inserted. The synchronized modifier serializes only concurrent update
	 * calls. Returns true if at least one row changed.
	 */
	public static synchronized boolean update(Context ctx, CachedSongEntry e) {

		ContentValues values = new ContentValues();
		values.put("filePath", e.getFilePath());
		values.put("fileName", e.getFileName());
		values.put("fileSize", e.getFileSize());
		values.put("mimeType", e.getMimeType());
		values.put("haveRead", e.getHaveRead());
		values.put("state", e.getState());
		values.put("classid", e.getClassId());
		values.put("modifiedAt", System.currentTimeMillis());
		values.put("ext1", e.getExt1());
		values.put("ext2", e.getExt2());
		values.put("ext3", e.getExt3());
		values.put("ext4", e.getExt4());
		values.put("ext5", e.getExt5());
		// A key that matches no row changes nothing and yields false; this method never inserts a
		// missing row.
		String[] params = { e.getKey() };
		int iRet = ctx.getContentResolver().update(SongCacheContract.uri, values, "key = ? ", params);
		if (iRet > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Sends the numeric key as decimal text, so 12 matches key "12". Unlike the String overload,
	 * it checks neither argument for null.
	 */
	public static boolean deleteByKey(Context ctx, long key) {
		String filter = "key = ? ";
		String[] filterArgs = { String.valueOf(key) };
		int nCount = ctx.getContentResolver().delete(SongCacheContract.uri, filter, filterArgs);
		return nCount > 0;
	}

	/**
	 * Returns false without touching the provider when key or context is null; otherwise true only
	 * if at least one row was deleted.
	 */
	public static boolean deleteByKey(Context context, String key) {
		boolean flag = false;
		if (key == null) {
			return flag;
		}
		if (context != null) {
			String filter = "key = ? ";
			String[] filterArgs = { String.valueOf(key) };
			int nCount = context.getContentResolver().delete(SongCacheContract.uri,
					filter, filterArgs);
			if (nCount > 0) {
				flag = true;
			}
		}
		return flag;
	}
	
	
	/**
	 * Deletes every row whose key differs from the given one, e.g. key "a" removes rows keyed "b"
	 * and "c" and keeps the "a" rows. The same null guards as deleteByKey apply.
	 */
	public static boolean deleteOtherKeys(Context context, String key) {
		boolean flag = false;
		if (key == null) {
			return flag;
		}
		if (context != null) {
			String filter = "key <> ? ";
			String[] filterArgs = { String.valueOf(key) };
			int nCount = context.getContentResolver().delete(SongCacheContract.uri,
					filter, filterArgs);
			if (nCount > 0) {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Passes no selection, so the delete covers every row the URI addresses; the deleted count is
	 * discarded.
	 */
	public static void deleteAll(Context context) {
		context.getContentResolver().delete(SongCacheContract.uri, null, null);
	}

	public static CachedSongEntry queryByKey(Context context, String key) {
		CachedSongEntry entry = null;
		String filter = "key = ? ";
		// String.valueOf turns a null key into the text "null", which then becomes the query
		// argument.
		String[] filterArgs = { String.valueOf(key) };
		Cursor c = context.getContentResolver().query(SongCacheContract.uri, null, filter,
				filterArgs, null);
		if (c != null) {
			// Only the first matching row is read. Null comes back when no row matches or the
			// cursor is null.
			if (c.moveToFirst()) {
				entry = new CachedSongEntry();
				entry.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
				entry.setFilePath(c.getString(c.getColumnIndexOrThrow("filePath")));
				entry.setFileName(c.getString(c.getColumnIndexOrThrow("fileName")));
				entry.setFileSize(c.getLong(c.getColumnIndexOrThrow("fileSize")));
				entry.setHaveRead(c.getLong(c.getColumnIndexOrThrow("haveRead")));
				entry.setMimeType(c.getString(c.getColumnIndexOrThrow("mimeType")));
				entry.setState(c.getInt(c.getColumnIndexOrThrow("state")));
				entry.setKey(c.getString(c.getColumnIndexOrThrow("key")));
				entry.setClassId(c.getInt(c.getColumnIndexOrThrow("classid")));
				entry.setExt1(c.getString(c.getColumnIndexOrThrow("ext1")));
				entry.setExt2(c.getString(c.getColumnIndexOrThrow("ext2")));
				entry.setExt3(c.getString(c.getColumnIndexOrThrow("ext3")));
				entry.setExt4(c.getString(c.getColumnIndexOrThrow("ext4")));
				entry.setExt5(c.getString(c.getColumnIndexOrThrow("ext5")));
			}
			c.close();
		}
		return entry;
	}

	public static CachedSongEntry queryByFilePath(Context context, String filePath) {
		// Same mapping as queryByKey, but matched on filePath; when several rows share a path, the
		// first one wins.
		CachedSongEntry entry = null;
		String filter = "filePath = ? ";
		String[] filterArgs = { String.valueOf(filePath) };
		Cursor c = context.getContentResolver().query(SongCacheContract.uri, null, filter,
				filterArgs, null);
		if (c != null) {
			if (c.moveToFirst()) {
				entry = new CachedSongEntry();
				entry.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
				entry.setFilePath(c.getString(c.getColumnIndexOrThrow("filePath")));
				entry.setFileName(c.getString(c.getColumnIndexOrThrow("fileName")));
				entry.setFileSize(c.getLong(c.getColumnIndexOrThrow("fileSize")));
				entry.setHaveRead(c.getLong(c.getColumnIndexOrThrow("haveRead")));
				entry.setMimeType(c.getString(c.getColumnIndexOrThrow("mimeType")));
				entry.setState(c.getInt(c.getColumnIndexOrThrow("state")));
				entry.setKey(c.getString(c.getColumnIndexOrThrow("key")));
				entry.setClassId(c.getInt(c.getColumnIndexOrThrow("classid")));
				entry.setExt1(c.getString(c.getColumnIndexOrThrow("ext1")));
				entry.setExt2(c.getString(c.getColumnIndexOrThrow("ext2")));
				entry.setExt3(c.getString(c.getColumnIndexOrThrow("ext3")));
				entry.setExt4(c.getString(c.getColumnIndexOrThrow("ext4")));
				entry.setExt5(c.getString(c.getColumnIndexOrThrow("ext5")));
			}
			c.close();
		}
		return entry;
	}

	// ext2 must equal classId or be empty.
	public static CachedSongEntry queryByKeyAndState(Context context, String key,  int classId, int state) {
		CachedSongEntry entry = null;
		String filter = "key = ? and state = ? and  (ext2 = ? or ext2 = '')";
		// classId is compared as text against ext2, e.g. classId 7 matches ext2 "7" or ""; key and
		// state must both match as well.
		String[] filterArgs = { String.valueOf(key), String.valueOf(state), String.valueOf(classId) };
		Cursor c = context.getContentResolver().query(SongCacheContract.uri, null, filter,
				filterArgs, null);
		if (c != null) {
			if (c.moveToFirst()) {
				entry = new CachedSongEntry();
				entry.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
				entry.setFilePath(c.getString(c.getColumnIndexOrThrow("filePath")));
				entry.setFileName(c.getString(c.getColumnIndexOrThrow("fileName")));
				entry.setFileSize(c.getLong(c.getColumnIndexOrThrow("fileSize")));
				entry.setHaveRead(c.getLong(c.getColumnIndexOrThrow("haveRead")));
				entry.setMimeType(c.getString(c.getColumnIndexOrThrow("mimeType")));
				entry.setState(c.getInt(c.getColumnIndexOrThrow("state")));
				entry.setKey(c.getString(c.getColumnIndexOrThrow("key")));
				entry.setClassId(c.getInt(c.getColumnIndexOrThrow("classid")));
				entry.setExt1(c.getString(c.getColumnIndexOrThrow("ext1")));
				entry.setExt2(c.getString(c.getColumnIndexOrThrow("ext2")));
				entry.setExt3(c.getString(c.getColumnIndexOrThrow("ext3")));
				entry.setExt4(c.getString(c.getColumnIndexOrThrow("ext4")));
				entry.setExt5(c.getString(c.getColumnIndexOrThrow("ext5")));
			}
			c.close();
		}
		return entry;
	}

	public static List<CachedSongEntry> queryList(Context context, String filter,
			String[] filterArgs) {
		// Sorts by _id when the caller gives no order.
		return queryList(context, filter, filterArgs, "_id");
	}

	public static List<CachedSongEntry> queryAll(Context context) {
		return queryList(context, null, null, "_id");
	}

	public static List<CachedSongEntry> queryList(Context context, String filter,
			String[] filterArgs, String orderBy) {
		Cursor c = context.getContentResolver().query(SongCacheContract.uri, null, filter,
				filterArgs, orderBy);
		return cursorToList(c);
	}

	/**
	 * A null cursor gives null rather than an empty list, so callers of queryList and queryAll
	 * must check for null. The list is sized from getCount, and each row is mapped with the same
	 * columns as the single-row lookups. The cursor is closed before returning.
	 */
	public static List<CachedSongEntry> cursorToList(Cursor c) {
		if (c == null) {
			return null;
		}
		List<CachedSongEntry> ret = new ArrayList<CachedSongEntry>(c.getCount());
		c.moveToFirst();
		while (!c.isAfterLast()) {
			CachedSongEntry entry = new CachedSongEntry();
			entry.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
			entry.setFilePath(c.getString(c.getColumnIndexOrThrow("filePath")));
			entry.setFileName(c.getString(c.getColumnIndexOrThrow("fileName")));
			entry.setFileSize(c.getLong(c.getColumnIndexOrThrow("fileSize")));
			entry.setHaveRead(c.getLong(c.getColumnIndexOrThrow("haveRead")));
			entry.setMimeType(c.getString(c.getColumnIndexOrThrow("mimeType")));
			entry.setState(c.getInt(c.getColumnIndexOrThrow("state")));
			entry.setKey(c.getString(c.getColumnIndexOrThrow("key")));
			entry.setClassId(c.getInt(c.getColumnIndexOrThrow("classid")));
			entry.setExt1(c.getString(c.getColumnIndexOrThrow("ext1")));
			entry.setExt2(c.getString(c.getColumnIndexOrThrow("ext2")));
			entry.setExt3(c.getString(c.getColumnIndexOrThrow("ext3")));
			entry.setExt4(c.getString(c.getColumnIndexOrThrow("ext4")));
			entry.setExt5(c.getString(c.getColumnIndexOrThrow("ext5")));
			ret.add(entry);
			c.moveToNext();
		}
		c.close();
		return ret;
	}

	public static int count(Context ctx, String filter, String[] filterArgs) {
		int count = 0;
		// The projection asks only for count(*), so the answer is the first column of the first
		// row. A null or empty cursor leaves 0.
		String[] projection = new String[] { " count(*) " };
		Cursor cursor = ctx.getContentResolver().query(SongCacheContract.uri, projection, filter,
				filterArgs, "_id");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}

		return count;
	}

}
