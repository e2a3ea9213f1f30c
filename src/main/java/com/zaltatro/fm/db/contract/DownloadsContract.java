/*
 * Holds the content URI that ContentResolver calls use to address the downloads table.
 */
package com.zaltatro.fm.db.contract;

import android.net.Uri;

import com.zaltatro.framework.component.db.TableContract;

public class DownloadsContract implements TableContract {
	public static final Uri uri = Uri.parse("content://kugoufmdb/downloads");

}
