/*
 * Holds the content URI of the song rows that PlaylistDao writes and reads for the cached
 * playlist.
 */
package com.zaltatro.fm.db.contract;

import android.net.Uri;

import com.zaltatro.framework.component.db.TableContract;

public class SongPlaylistContract implements TableContract {

	public static final Uri uri = Uri.parse("content://kugoufmdb/songplaylist");

}
