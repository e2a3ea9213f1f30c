/*
 * Lazily created singleton over the application context. Inserts and key-based updates copy an
 * entry's fields into ContentValues. Queries turn each cursor row back into an entry and close the
 * cursor. The id and key helpers build "column = ?" selections on top of the generic update,
 * delete and query methods.
 */
package com.zaltatro.framework.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.downloader.CachedSongEntry;
import com.zaltatro.fm.db.contract.DownloadsContract;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.db.ContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * All reads and writes go to DownloadsContract.uri, mapped to CachedSongEntry.
 */
public class DownloadFileDb extends ContextHolder<CachedSongEntry> {

	/**
	 * Set once by getInstance and never reset by this class.
	 */
	private static DownloadFileDb instance;

	private DownloadFileDb(Context ctx) {
		super(ctx);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. If the application
	 * instance is not yet available it throws IllegalArgumentException and leaves instance null,
	 * so a later call can try again.
	 */
	public synchronized static DownloadFileDb getInstance() {
		if (instance == null) {
			// 看context是否null，否则抛出异常.
			final BaseApplication context = BaseApplication.getInstance();
			if (context == null) {
				throw new IllegalArgumentException("context is null!");
			}
			instance = new DownloadFileDb(context);
		}

		return instance;
	}

	public long insertRecord(CachedSongEntry obj) {
		ContentValues cv = new ContentValues();
		cv.put("filePath", obj.getFilePath());
		cv.put("fileName", obj.getFileName());
		cv.put("fileSize", obj.getFileSize());
		cv.put("mimeType", obj.getMimeType());
		cv.put("haveRead", obj.getHaveRead());
		cv.put("state", obj.getState());
		cv.put("key", obj.getKey());
		cv.put("classid", obj.getClassId());
		cv.put("ext1", obj.getExt1());
		cv.put("ext2", obj.getExt2());
		cv.put("ext3", obj.getExt3());
		cv.put("ext4", obj.getExt4());
		cv.put("ext5", obj.getExt5());
		Uri uri = context.getContentResolver().insert(DownloadsContract.uri, cv);
		// insert returns the new row's URI and parseId takes the trailing id from it. A null URI
		// is reported as -1.
		return uri != null ? ContentUris.parseId(uri) : -1;
	}

	public long updateRecords(ContentValues cv, String selection, String[] selectionArgs) {
		// Returns the number of rows changed, widened to long.
		return context.getContentResolver().update(DownloadsContract.uri, cv, selection, selectionArgs);
	}

	public long deleteRecords(String selection, String[] selectionArgs) {
		return context.getContentResolver().delete(DownloadsContract.uri, selection, selectionArgs);
	}

	public List<CachedSongEntry> queryRecords(String selection, String[] selectionArgs,
			String sortOrder) {
		// A limit of 0 means the list is not trimmed.
		return queryRecords(selection, selectionArgs, sortOrder, 0);
	}

	public List<CachedSongEntry> queryRecords(String selection, String[] selectionArgs,
			String sortOrder, int limit) {
		// A null projection loads every column, which cursorToRecords needs because it looks up
		// each column by name.
		Cursor cursor = context.getContentResolver().query(DownloadsContract.uri, null, selection,
				selectionArgs, sortOrder);
		List<CachedSongEntry> list = cursorToRecords(cursor);
		// The limit is applied after the full result is loaded. With 10 matches and limit 3, a new
		// list of the first 3 is returned. With limit 0 or a shorter list, the list comes back as
		// is. A null cursor gives null.
		if (list != null && limit > 0 && list.size() > limit) {
			return new ArrayList<CachedSongEntry>(list.subList(0, limit));
		}
		return list;
	}

	public CachedSongEntry queryFirstRecord(String selection, String[] selectionArgs) {
		List<CachedSongEntry> list = queryRecords(selection, selectionArgs,null);
		// Loads every match and takes the first. Returns null when the query gave no cursor or no
		// rows.
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	public int countRecords(String selection, String[] selectionArgs) {
		int count = 0;
		// Selects count(*) instead of rows, so the single value is read from column 0 of the first
		// row. The count stays 0 if the cursor is null or empty.
		String[] projection = { " count(*) " };
		Cursor cursor = context.getContentResolver().query(DownloadsContract.uri, projection, selection,
				selectionArgs, "_id");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * Static, so it can convert any cursor with these column names. It closes the cursor it is
	 * given, so callers must not reuse it. getColumnIndexOrThrow throws IllegalArgumentException
	 * if a column is missing. Returns null for a null cursor and an empty list for a cursor
	 * without rows.
	 */
	public static List<CachedSongEntry> cursorToRecords(Cursor cursor) {
		if (cursor != null) {
			List<CachedSongEntry> list = new ArrayList<CachedSongEntry>(cursor.getCount());
			// On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
			// runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CachedSongEntry obj = new CachedSongEntry();
				obj.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
				obj.setFilePath(cursor.getString(cursor
						.getColumnIndexOrThrow("filePath")));
				obj.setFileName(cursor.getString(cursor
						.getColumnIndexOrThrow("fileName")));
				obj.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
				obj.setHaveRead(cursor.getLong(cursor.getColumnIndexOrThrow("haveRead")));
				obj.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mimeType")));
				obj.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
				obj.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
				obj.setClassId(cursor.getInt(cursor.getColumnIndexOrThrow("classid")));
				obj.setExt1(cursor.getString(cursor.getColumnIndexOrThrow("ext1")));
				obj.setExt2(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
				obj.setExt3(cursor.getString(cursor.getColumnIndexOrThrow("ext3")));
				obj.setExt4(cursor.getString(cursor.getColumnIndexOrThrow("ext4")));
				obj.setExt5(cursor.getString(cursor.getColumnIndexOrThrow("ext5")));
				list.add(obj);
				cursor.moveToNext();
			}
			cursor.close();
			return list;
		}

		return null;
	}

	/**
	 * Rows are matched by the key argument, not by obj's key. Every matching row is overwritten
	 * with obj's other twelve fields, and the number of rows changed is returned.
	 */
	public long updateRecordByKey(CachedSongEntry obj, String key) {
		String selection = "key = ? ";
		String[] selectionArgs = { key };

		// the key itself is not rewritten
		ContentValues cv = new ContentValues();
		cv.put("filePath", obj.getFilePath());
		cv.put("fileName", obj.getFileName());
		cv.put("fileSize", obj.getFileSize());
		cv.put("mimeType", obj.getMimeType());
		cv.put("haveRead", obj.getHaveRead());
		cv.put("state", obj.getState());
		cv.put("classid", obj.getClassId());
		cv.put("ext1", obj.getExt1());
		cv.put("ext2", obj.getExt2());
		cv.put("ext3", obj.getExt3());
		cv.put("ext4", obj.getExt4());
		cv.put("ext5", obj.getExt5());

		return updateRecords(cv, selection, selectionArgs);
	}

	public long deleteRecordById(long id) {
		String selection = "_id = ? ";
		// The id is passed as a string because selection arguments are bound as strings.
		String[] selectionArgs = { String.valueOf(id) };
		return deleteRecords(selection, selectionArgs);
	}

	public CachedSongEntry queryRecordById(long id) {
		String selection = "_id = ? ";
		String[] selectionArgs = { String.valueOf(id) };

		return queryFirstRecord(selection, selectionArgs);
	}

}
