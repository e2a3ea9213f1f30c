/*
 * Holds the content URI for the category table under the resource authority, for ContentResolver
 * calls.
 */
package com.zaltatro.fm.db.contract;

import android.net.Uri;

import com.zaltatro.framework.component.db.TableContract;

public class CategoryContract implements TableContract {
	public static final Uri uri = Uri.parse("content://resource/category");

}
