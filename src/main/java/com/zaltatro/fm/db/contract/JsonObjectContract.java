/*
 * Holds the content URI of the json_object table; unlike most contracts it does not implement
 * TableContract.
 */
package com.zaltatro.fm.db.contract;

import android.net.Uri;

public class JsonObjectContract {
	public static final Uri uri = Uri.parse("content://kugoufmdb/json_object");

}
