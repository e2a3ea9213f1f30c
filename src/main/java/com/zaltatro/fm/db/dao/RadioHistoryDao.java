/*
 * Keeps lists of radio channels in the provider at MyChannelContract.uri, with the type column
 * telling the lists apart. Type 1 rows back isFavorite and deleteFavorite, saveRecent writes type
 * 2 rows, and deleteByTypes clears types 1 and 3. An entry's id, title, extra, updateTime, sort
 * and tag go to the key, name, img_url, add_time, type and hz columns, and query maps them back.
 * The shared instance from getInstance holds the application context that every call uses.
 */
package com.zaltatro.fm.db.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.db.contract.MyChannelContract;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.db.ContextHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RadioHistoryDao extends ContextHolder<RadioEntry> {

	private static RadioHistoryDao instance;

	public RadioHistoryDao(Context context) {
		super(context);
	}

	/**
	 * Builds one instance on the application object the first time; throws
	 * IllegalArgumentException if that object is still null.
	 */
	public synchronized static RadioHistoryDao getInstance() {
		if (instance == null) {
			BaseApplication application = KugouFMApplication.getInstance2();
			if (application == null)
				throw new IllegalArgumentException("context is null!");
			instance = new RadioHistoryDao(application);
		}
		return instance;
	}

	public long insertEntry(RadioEntry ent) {
		ContentValues values = new ContentValues();
		values.put("key", ent.getId());
		values.put("name", ent.getTitle());
		values.put("img_url", ent.getExtra());
		values.put("add_time", ent.getUpdateTime());
		values.put("type", ent.getSort());
		values.put("hz", ent.getTag());
		Uri uriRet = context.getContentResolver().insert(MyChannelContract.uri, values);
		long lRet = -1;
		if (uriRet != null) {
			lRet = ContentUris.parseId(uriRet);
		}
		return lRet;
	}

	/**
	 * Returns the provider's count of changed rows, widened to long.
	 */
	public long update(ContentValues values, String selction, String[] selectionArgs) {
		return context.getContentResolver().update(MyChannelContract.uri, values, selction,
				selectionArgs);
	}

	public long delete(String selction, String[] selectionArgs) {
		return context.getContentResolver().delete(MyChannelContract.uri, selction, selectionArgs);
	}

	public ArrayList<RadioEntry> query(String selction, String[] selectionArgs, String orderBy) {
		return query(selction, selectionArgs, orderBy, 0);
	}

	public ArrayList<RadioEntry> query(String selction, String[] selectionArgs, String orderBy, int limit) {
		Uri uriToQuery = MyChannelContract.uri;
		// A positive limit becomes a limit query parameter on the URI; 0, which the three-argument
		// overload passes, adds none.
		if (limit > 0) {
			uriToQuery = uriToQuery.buildUpon().appendQueryParameter("limit", limit + "").build();
		}

		Cursor cursor = QueryHelper.queryWithRecovery(context, uriToQuery, null, selction,
				selectionArgs, orderBy);
		ArrayList<RadioEntry> list = new ArrayList<RadioEntry>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RadioEntry entry = new RadioEntry();
				entry.setId(cursor.getLong(cursor.getColumnIndexOrThrow("key")));
				entry.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("name")));
				entry.setExtra(cursor.getString(cursor.getColumnIndexOrThrow("img_url")));
				entry.setUpdateTime(cursor.getLong(cursor.getColumnIndexOrThrow("add_time")));
				entry.setSort(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
				// Only the text before the first space of hz is kept as the tag, e.g. "101 x"
				// becomes "101". An empty or null hz leaves the tag unset.
				String hz = cursor.getString(cursor.getColumnIndexOrThrow("hz"));
				if (!TextUtils.isEmpty(hz)) {
					entry.setTag(hz.split(" ")[0]);
				}
				list.add(entry);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	public RadioEntry queryFirst(String selction, String[] selectionArgs) {
		// Orders newest first by add_time, so this is the most recently added match, or null when
		// nothing matches.
		List<RadioEntry> list = query(selction, selectionArgs, "add_time DESC ");
		if (list != null && list.size() > 0) {
			return list.get(0);
		}

		return null;
	}

	public void deleteByTypes() {
		String[] args = { String.valueOf(1), String.valueOf(3) };
		context.getContentResolver().delete(MyChannelContract.uri, "type in (?,?)", args);
	}

	/**
	 * Every row gets the given type instead of the entry's own sort. A null or empty list returns
	 * -1 without calling the provider; otherwise the result is the count bulkInsert reports.
	 */
	public long bulkInsertWithType(List<RadioEntry> list, int type) {

		long lRet = -1;
		if (list != null && list.size() > 0) {
			ContentValues[] valuesArray = new ContentValues[list.size()];
			for (int i = 0; i < valuesArray.length; i++) {
				valuesArray[i] = new ContentValues();
				RadioEntry entry = list.get(i);
				valuesArray[i].put("key", entry.getId());
				valuesArray[i].put("name", entry.getTitle());
				valuesArray[i].put("img_url", entry.getExtra());
				valuesArray[i].put("add_time", entry.getUpdateTime());
				valuesArray[i].put("type", type);
				valuesArray[i].put("hz", entry.getTag());
			}

			lRet = context.getContentResolver().bulkInsert(MyChannelContract.uri, valuesArray);
		}
		return lRet;
	}

	/**
	 * Like bulkInsertWithType, but each row's type comes from that entry's own sort.
	 */
	public long bulkInsert(List<RadioEntry> list) {

		long lRet = -1;
		if (list != null && list.size() > 0) {
			ContentValues[] valuesArray = new ContentValues[list.size()];
			for (int i = 0; i < valuesArray.length; i++) {
				valuesArray[i] = new ContentValues();
				RadioEntry entry = list.get(i);
				valuesArray[i].put("key", entry.getId());
				valuesArray[i].put("name", entry.getTitle());
				valuesArray[i].put("img_url", entry.getExtra());
				valuesArray[i].put("add_time", entry.getUpdateTime());
				valuesArray[i].put("type", entry.getSort());
				valuesArray[i].put("hz", entry.getTag());
			}

			lRet = context.getContentResolver().bulkInsert(MyChannelContract.uri, valuesArray);
		}
		return lRet;
	}

	/************************* 我的收藏 ***************************************/

	public boolean isFavorite(long id) {
		String[] params = { String.valueOf(id), String.valueOf(1) };
		// A channel counts as a favorite only when a row with its key and type 1 exists.
		RadioEntry channel = queryFirst("key=? and type=?", params);
		if (channel != null) {
			return true;
		}
		
		return false;
	}

	public void deleteFavorite(long chaId) {
		String[] params = { String.valueOf(chaId), String.valueOf(1) };
		delete("key=? and type=?", params);
	}

	/************************* 上次播放 ***************************************/

	 /***
     * @param channel 插入上次播放电台
     */
    public long saveRecent(RadioEntry channel){
    	// Changes the caller's entry: sort becomes 2 and the update time becomes now, so the row
    	// lands in the type 2 list with a fresh add_time.
    	channel.setSort(2);
		long id = -1;

		channel.setUpdateTime(  new Date().getTime() );
		// Returns what saveOrUpdate returns: a changed-row count when the channel was already
		// stored, otherwise the new row id or -1.
		id = saveOrUpdate(channel);

		query("type = ? ", new String[] { String.valueOf(2) },
				String.format("%s desc ", "add_time"));

        return id;
    }

	private long saveOrUpdate(RadioEntry entry) {

		long id = -1;
		// Looks for a type 2 row with the same key; if one exists it is updated in place,
		// otherwise a row is inserted, so saving one channel again refreshes its row instead of
		// adding another.
		ArrayList<RadioEntry> cha = query("type = ? AND key = ? ", new String[] {
				String.valueOf(2), String.valueOf(entry.getId()) }, null);
		boolean isExists = (cha.size() > 0) ? true : false;
		if (isExists) {
			id = updateEntry(entry);
		} else {
			id = insertEntry(entry);
		}

		return id;

	}

	public long updateEntry(RadioEntry ent) {
		String[] args = { String.valueOf(ent.getId()), String.valueOf(2) };

		ContentValues values = new ContentValues();

		values.put("key", ent.getId());
		values.put("name", ent.getTitle());
		values.put("img_url", ent.getExtra());
		values.put("add_time", ent.getUpdateTime());
		values.put("type", ent.getSort());
		values.put("hz", ent.getTag());

		// Matches on key and type 2 but writes type from the entry's sort; saveRecent sets sort to
		// 2 first, so the row stays in that list.
		long lRet = update(values, "key = ? AND type = ?", args);

		return lRet;
	}
	
	public ArrayList<RadioEntry> queryByType(int type) {
		ArrayList<RadioEntry> entries = new ArrayList<RadioEntry>();
		entries = query("type = ?  ", new String[] { String.valueOf(type) }, String.format("%s desc ", "add_time"));
		return entries;
	}
}
