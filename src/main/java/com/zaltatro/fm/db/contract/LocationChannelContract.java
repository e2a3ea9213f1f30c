/*
 * Holds the content URI for the locationchannel table under the resource authority, for
 * ContentResolver calls.
 */
package com.zaltatro.fm.db.contract;

import android.net.Uri;

import com.zaltatro.framework.component.db.TableContract;

public class LocationChannelContract implements TableContract {
	public static final Uri uri = Uri.parse("content://resource/locationchannel");

}
