package com.zaltatro.framework.component.db;

import android.content.ContentProvider;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * A content provider over one SQLite file. The subclass names the file and its version and
 * creates or upgrades the tables; both run inside the open helper's transaction.
 */
public abstract class BaseContentProvider extends ContentProvider {

	private DatabaseHelper helper;

	protected abstract String getDbName();

	protected abstract int getDbVersion();

	protected abstract void createTables(SQLiteDatabase db);

	protected abstract void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);

	@Override
	public boolean onCreate() {
		return true;
	}

	protected SQLiteDatabase openReadableDb() {
		return getHelper().getReadableDatabase();
	}

	protected SQLiteDatabase openWritableDb() {
		return getHelper().getWritableDatabase();
	}

	/**
	 * The file can be deleted or replaced under the provider (a restored or downloaded resource
	 * pack): the helper is then opened anew on the file now at the path.
	 */
	private synchronized DatabaseHelper getHelper() {
		Context context = getContext();
		File file = context.getDatabasePath(getDbName());
		if (helper != null && helper.openedKey != null && !helper.openedKey.equals(fileKey(file))) {
			helper.close();
			helper = null;
		}
		if (helper == null) {
			helper = new DatabaseHelper(context, file);
		}
		return helper;
	}

	/** The file's identity (device and inode): it changes when the file is deleted or replaced. */
	private static Object fileKey(File file) {
		try {
			return Files.readAttributes(file.toPath(), BasicFileAttributes.class).fileKey();
		} catch (IOException e) {
			return null;
		}
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		private final File file;
		Object openedKey;

		DatabaseHelper(Context context, File file) {
			super(context, getDbName(), null, getDbVersion());
			this.file = file;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			upgradeTables(db, oldVersion, newVersion);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A prebuilt file may carry another user_version: its tables are kept as they are.
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			openedKey = fileKey(file);
		}
	}
}
