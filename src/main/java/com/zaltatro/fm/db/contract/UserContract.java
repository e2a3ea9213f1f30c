/*
 * Holds the content URI of the users table that UserDao reads and writes.
 */
package com.zaltatro.fm.db.contract;

import android.net.Uri;

import com.zaltatro.framework.component.db.TableContract;

public class UserContract implements TableContract {
	public static final Uri uri = Uri.parse("content://kugoufmdb/users");

}
