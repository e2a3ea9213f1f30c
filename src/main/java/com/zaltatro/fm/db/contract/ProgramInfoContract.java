/*
 * Holds the content URI of the program_info table; it does not implement TableContract.
 */
package com.zaltatro.fm.db.contract;

import android.net.Uri;

public class ProgramInfoContract {
	public static final Uri uri = Uri.parse("content://kugoufmdb/program_info");

}
