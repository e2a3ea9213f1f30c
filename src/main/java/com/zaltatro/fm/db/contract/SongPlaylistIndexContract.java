/*
 * Holds the content URI of the table where PlaylistDao keeps the playlist's selected index.
 */
package com.zaltatro.fm.db.contract;

import android.net.Uri;

import com.zaltatro.framework.component.db.TableContract;

public class SongPlaylistIndexContract implements TableContract {

	public static final Uri uri = Uri.parse("content://kugoufmdb/songplaylistindex");

}
