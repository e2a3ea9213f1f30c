/*
 * Holds the content URI that ContentResolver calls use to reach the categorychannel table.
 */
package com.zaltatro.fm.db.contract;

import android.net.Uri;

import com.zaltatro.framework.component.db.TableContract;

public class CategoryChannelContract implements TableContract {
	public static final Uri uri = Uri.parse("content://resource/categorychannel");

}
