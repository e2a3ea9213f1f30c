/*
 * Reads location channels from the provider at LocationChannelContract.uri and turns each row into
 * a RadioEntry. query does the row mapping, queryByLocation and queryByKey build selections on top
 * of it, and count asks for the row total. queryByLocation also gives each entry an index letter
 * in its summary and then sorts the entries with RadioEntryComparator.
 */
package com.zaltatro.fm.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.db.contract.LocationChannelContract;
import com.zaltatro.fm.util.PinyinHelper;
import com.zaltatro.fm.util.RadioEntryComparator;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.db.ContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RadioLocationDao extends ContextHolder<RadioEntry> {

	private static RadioLocationDao instance;
	public RadioLocationDao(Context context) {
		super(context);
	}
	
	public synchronized static RadioLocationDao getInstance() {
		if( instance == null ) {
			BaseApplication application = KugouFMApplication.getInstance2();
			if (application == null)
				throw new IllegalArgumentException("context is null!");
			instance = new RadioLocationDao(application);
		}
		return instance;
	}
	public List<RadioEntry> query(String selction, String[] selectionArgs, String orderBy) {
		return query(selction, selectionArgs, orderBy, 0);
	}

	public List<RadioEntry> query(String selction, String[] selectionArgs, String orderBy, int limit) {
		Uri uriToQuery = LocationChannelContract.uri;
		if (limit > 0) {
			uriToQuery = uriToQuery.buildUpon().appendQueryParameter("limit", limit + "").build();
		}

		Cursor cursor = QueryHelper.queryWithRecovery(context, uriToQuery, null, selction,
				selectionArgs, orderBy);
		List<RadioEntry> list = new ArrayList<RadioEntry>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RadioEntry entry = new RadioEntry();
				entry.setId(cursor.getLong(cursor.getColumnIndexOrThrow("key")));
				entry.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("name")));
				// location_key goes into the entry's count field and weight into its pos field.
				// Level is fixed at 2 for every entry read here.
				entry.setCount(cursor.getInt(cursor.getColumnIndexOrThrow("location_key")));
				String hz = cursor.getString(cursor.getColumnIndexOrThrow("hz"));
				// Keeps hz up to its first space as the tag.
				if (!TextUtils.isEmpty(hz)) {
					entry.setTag(hz.split(" ")[0]);
				}
				entry.setPos(cursor.getInt(cursor.getColumnIndexOrThrow("weight")));
				entry.setLevel(2);
				list.add(entry);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	public int count() {

		Uri uriToQuery = LocationChannelContract.uri;
		String[] projection = new String[] { "count(*)" };
		int count = 0;
		Cursor cursor = QueryHelper.queryWithRecovery(context, uriToQuery, projection, null, null, null);
		if (cursor != null) {
			// Returns 0 when the cursor is null or has no first row.
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}

		return count;
	}

	/**
	 * Channels of the given location with index letters filled in, sorted.
	 */
	public ArrayList<RadioEntry> queryByLocation(int location_id) {
		ArrayList<RadioEntry> entries = new ArrayList<RadioEntry>();
		// Loads the location's rows by ascending weight, then the comparator re-sorts them after
		// the letters are set. The cast holds because query builds an ArrayList.
		entries = fillIndexLetters((ArrayList<RadioEntry>) query("location_key = ? ", new String[] { String.valueOf(location_id) },
				"weight asc "));
		Collections.sort(entries, new RadioEntryComparator());
		return entries;
	}

	public ArrayList<RadioEntry> queryByKey(long channel_id) {
		ArrayList<RadioEntry> entries = new ArrayList<RadioEntry>();
		// Returns every row with that key, or an empty list when none match.
		entries = (ArrayList<RadioEntry>) query("key = ? ", new String[] { String.valueOf(channel_id) }, null);
		return entries;
	}

	// Sets each entry's summary to the upper-case first letter of its title
	// (via pinyin for non-Latin characters), or "#" if there is none.
	private ArrayList<RadioEntry> fillIndexLetters(ArrayList<RadioEntry> channels) {
		RadioEntry en;
		for (int i = 0; i < channels.size(); i++) {
			try {
				en = channels.get(i);
				// A null or empty title throws here, and the catch gives that entry "#"; e.g.
				// "Abc" yields "A".
				String c = en.getTitle().substring(0, 1);
				if (c.matches("[a-zA-Z]")) {
					channels.get(i).setSummary(c.toUpperCase());
				} else {
					String pyIndex = PinyinHelper.getInstance().toPinyin(c);
					String firstIndex = "#";
					if (pyIndex != null) {
						// When toPinyin returns text, its first character upper-cased is the
						// candidate. Anything outside A to Z, or an empty result that makes
						// substring throw, ends as "#".
						firstIndex = pyIndex.substring(0, 1).toUpperCase();
					}
					if (firstIndex.matches("[A-Z]")) {
						channels.get(i).setSummary(firstIndex);
					} else {
						channels.get(i).setSummary("#");
					}
				}
			} catch (Exception e) {
				channels.get(i).setSummary("#");
				e.printStackTrace();
			}
		}
		return channels;
	}
}
