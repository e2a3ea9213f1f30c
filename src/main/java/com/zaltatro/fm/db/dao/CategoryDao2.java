/*
 * Reads category rows from the provider at LocationContract.uri and turns each into a Category.
 * Callers take the shared instance from getInstance. queryAll and queryByName only build a
 * selection and hand it to query. The key, name and index columns fill the category id, name and
 * total.
 */
package com.zaltatro.fm.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.db.contract.LocationContract;
import com.zaltatro.fm.db.entity.Category;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.db.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class CategoryDao2 extends ContextHolder<Category> {

	private static CategoryDao2 instance;
	public CategoryDao2(Context context) {
		super(context);
	}
	
	/**
	 * Builds the single instance on the first call, bound to the application object; synchronized
	 * so two first calls cannot create two. Throws IllegalArgumentException while the application
	 * object is null.
	 */
	public synchronized static CategoryDao2 getInstance() {
		if( instance == null ) {
			BaseApplication application = KugouFMApplication.getInstance2();
			if (application == null)
				throw new IllegalArgumentException("context is null!");
			instance = new CategoryDao2(application);
		}
		return instance;
	}
	public List<Category> query(String selction, String[] selectionArgs, String orderBy, int limit) {
		Uri uriToQuery = LocationContract.uri;
		// A positive limit becomes a URI query parameter, e.g. 5 adds ?limit=5; zero or less adds
		// nothing.
		if (limit > 0) {
			uriToQuery = uriToQuery.buildUpon().appendQueryParameter("limit", limit + "").build();
		}

		Cursor cursor = QueryHelper.queryWithRecovery(context, uriToQuery, null, selction,
				selectionArgs, orderBy);
		List<Category> list = new ArrayList<Category>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Category entry = new Category();
				entry.setCategoryId(cursor
						.getInt(cursor.getColumnIndexOrThrow("key")));
				entry.setCategoryName(cursor.getString(cursor
						.getColumnIndexOrThrow("name")));
				entry.setTotal(cursor.getInt(cursor.getColumnIndexOrThrow("index")));
				list.add(entry);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	
	public ArrayList<Category> queryAll(){
		ArrayList<Category> entries = new ArrayList<Category>();
		// Rows with key above 3, ascending by the location index column, with no limit; the cast
		// holds because query always builds an ArrayList.
		entries =  (ArrayList<Category>) query("key>3", null, "location.[index] asc ", 0);
		return entries;
	}

	// Matches the name with or without its last character.
	public Category queryByName(String name) {
		ArrayList<Category> entries = new ArrayList<Category>();
		// For "abc" this searches name in ("ab", "abc") and returns the first row in provider
		// order. An empty name makes substring throw.
		String newName = name.substring(0, name.length()-1);
		entries = (ArrayList<Category>) query("name in (?,?)", new String[] { newName, name }, null, 0);
		if (entries.size()>0) {
			return entries.get(0);
		}
		
		return null;
	}
	
}
