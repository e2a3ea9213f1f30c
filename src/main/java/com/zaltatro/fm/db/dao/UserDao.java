/*
 * Wraps the user table's content URI in a lazily created singleton that inserts, updates, deletes
 * and queries User rows through the held context's ContentResolver. Reads pass through
 * queryUsersLimited and cursorToUsers, which copy each column into a User.
 */
package com.zaltatro.fm.db.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.db.contract.UserContract;
import com.zaltatro.fm.db.entity.User;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.db.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class UserDao extends ContextHolder<User>{

	private static UserDao instance; 
	private UserDao(Context context) {
		super(context);
	}

	/**
	 * Builds the instance on the first call from the application singleton and reuses it
	 * afterwards; synchronized so concurrent callers cannot create two. Throws
	 * IllegalArgumentException when the application instance is null.
	 */
	public static synchronized UserDao getInstance() {
		if (instance == null) {
			BaseApplication ctx = KugouFMApplication.getInstance();
			if (ctx == null) {
				throw new IllegalArgumentException("context is null!");
			}
			instance = new UserDao(ctx);
		}
		return instance;
	}

	/**
	 * Returns the row id parsed from the returned URI, or -1 when the insert gives none; appID
	 * comes from getAppIdOrDefault.
	 */
	public long insertUser(User user) {
		long id = -1;
		ContentValues values = new ContentValues();
		values.put("userId", user.getUserId());
		values.put("appID", user.getAppIdOrDefault());
		values.put("userName", user.getUserName());
		values.put("userHeadUrl", user.getHeadUrl());
		values.put("sex", user.getSex());
		values.put("sessionId", user.getSessionId());
		values.put("createTime", user.getCreateTime());
		values.put("mail", user.getMail());
		values.put("mobile", user.getMobile());
		Uri uri = context.getContentResolver().insert(UserContract.uri, values);
		if (uri != null) {
			id = ContentUris.parseId(uri);
		} 
		return id;
	}
	
	public long updateUser(ContentValues values, String selection, String[] selectionArgs){
		return context.getContentResolver().update(UserContract.uri, values, selection, selectionArgs);
	}

	public long deleteUser(String selection, String[] selectionArgs) {
		return context.getContentResolver().delete(UserContract.uri, selection, selectionArgs);
	}

	public List<User> queryUsers(String selection, String[] selectionArgs, String orderBy) {
		return queryUsersLimited(selection, selectionArgs, orderBy, 0);
	}

	/**
	 * A limit above 0 appends a limit query parameter, so 5 gives a URI ending in ?limit=5; 0 or
	 * less adds nothing, which is how queryUsers asks for every row.
	 */
	public List<User> queryUsersLimited(String selection, String[] selectionArgs, String orderBy, int limit) {
		Uri uri = UserContract.uri;
		if (limit > 0) {
			uri = uri.buildUpon().appendQueryParameter("limit", limit + "").build();
		}
		Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, orderBy);
		return cursorToUsers(cursor);
	}

	/**
	 * Returns the first user in the order the provider returns rows, or null when none match or no
	 * cursor comes back.
	 */
	public User queryUser(String selection, String[] selectionArgs) {
		User user = null;
		List<User> users = queryUsers(selection, selectionArgs, null);
		if(users!=null && users.size() > 0) {
			user = users.get(0);
		}
		return user;
	}
	
	/**
	 * A null cursor gives null; otherwise the list is sized to the row count and the cursor is
	 * closed after the last row.
	 */
	public static List<User> cursorToUsers(Cursor cursor) {
		List<User> users = null;
		if (cursor != null) {
			users = new ArrayList<User>(cursor.getCount());
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				User user = new User();
				user.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("userId")));
			    user.setAppId(cursor.getString(cursor.getColumnIndexOrThrow("appID")));
			    user.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("userName")));
			    user.setHeadUrl(cursor.getString(cursor.getColumnIndexOrThrow("userHeadUrl")));
			    user.setSex(cursor.getString(cursor.getColumnIndexOrThrow("sex")));
			    user.setSessionId(cursor.getString(cursor.getColumnIndexOrThrow("sessionId")));
			    user.setCreateTime(cursor.getString(cursor.getColumnIndexOrThrow("createTime")));
			    user.setMobile(cursor.getString(cursor.getColumnIndexOrThrow("mobile")));
			    user.setMail(cursor.getString(cursor.getColumnIndexOrThrow("mail")));
				users.add(user);
				cursor.moveToNext();
			}
			cursor.close();
		} 
		return users;
	}
}
