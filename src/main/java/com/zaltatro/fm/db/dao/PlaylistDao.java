/*
 * Caches the player's playlist as rows of the song-playlist table through the ContentResolver,
 * keeps its selected position in one index row, and stores show, periodical and collection-history
 * data as strings in JsonCache slots. savePlaylist records the selection, wipes the song rows,
 * then inserts each song, so write_time follows playlist order. loadPlaylist reverses this:
 * cursorToSongs turns rows back into Song objects and getSelectedIndex restores the position. Most
 * methods are static synchronized on the class, so a save and a load through them cannot
 * interleave.
 */
package com.zaltatro.fm.db.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.fm.db.JsonCache;
import com.zaltatro.fm.db.contract.SongPlaylistContract;
import com.zaltatro.fm.db.contract.SongPlaylistIndexContract;
import com.zaltatro.fm.internalplayer.player.PeriodicalInfo;
import com.zaltatro.fm.internalplayer.player.Playlist;
import com.zaltatro.fm.internalplayer.player.ShowInfo;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.util.JsonUtil;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 将播放列表存至数据库，实现播放列表的本地缓存。
 */
public class PlaylistDao {
	
	/**
	 * Written as playlist_name in every song and index row created here, and used as the filter by
	 * getSelectedIndex and getPlaylistSongs.
	 */
	private static String defaultPlaylistName = "playlist_name_default";
    private static String playlistHistoryName = "playlist_history";
    private static int historyLimit = 60;
    private static String collectionHistoryName = "collection_history";
    /**
     * Updates the row whose key equals the song id, inserting only if no row matched; just id,
     * name, singer and write_time are filled and ext1 to ext5 are blanked. On the update path the
     * result is the updated row count (for example 1), not a row id; the insert path returns the
     * id parsed from the URI, and any exception gives -1.
     */
    public static synchronized long upsertSong(Context context, Song song) {
        long id = -1;
        try {
        	ContentValues values = new ContentValues();
            values.put("playlist_name", defaultPlaylistName);
            values.put("key", song.getId());
            values.put("song_name", song.getName());
            values.put("dj_name", song.getSinger());
            values.put("write_time", System.currentTimeMillis());
            values.put("ext1", "");
            values.put("ext2", "");
            values.put("ext3", "");
        	values.put("ext4", "");
        	values.put("ext5", "");
        	String selection = "key = ? ";
            String[] selectionArgs = { String.valueOf(song.getId()) };
            id = context.getContentResolver().update(SongPlaylistContract.uri, values, selection, selectionArgs);
            if (id <= 0) {
                Uri uri = context.getContentResolver().insert(SongPlaylistContract.uri, values);
                if (uri != null) {
                    id = ContentUris.parseId(uri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            id = -1;
        }
        return id;
    }
    /**
     * The selected index is stored first, then every song row is deleted and each non-null song
     * inserted in list order; for three songs with index 1, the index row holds 1 and three rows
     * follow with non-decreasing write_time.
     */
    public static synchronized void savePlaylist(Context context, Playlist playlist) {
        int size = playlist.size();
        savePlaylistSelect(context, playlist.getSelectedIndex());
        // clearPlaylist passes no selection, so rows of every playlist_name are removed, not only
        // the default one.
        clearPlaylist(context);
        for(int i=0 ; i<size ; i++) {
        	Song song = playlist.getSong(i);
        	if(song != null){
        		insertSong(context, song);
        	}
        }
    }
    /**
     * Inserts a full song row under the default name without looking for an existing key. ext1,
     * ext2 and ext3 carry tone quality, the other-quality URL and its file size, which
     * cursorToSongs reads back from the same columns. Returns the new row id, or -1 when no URI
     * comes back or anything throws.
     */
    public static synchronized long insertSong(Context context, Song song) {
        long id = -1;
        try {
        	ContentValues values = new ContentValues();
            values.put("playlist_name", defaultPlaylistName);
            values.put("key", song.getId());
            values.put("song_name", song.getName());
            values.put("show_name", song.getShowName());
            values.put("dj_name", song.getSinger());
            values.put("song_img_url", song.getSong_img_url());
            values.put("write_time", System.currentTimeMillis());
            values.put("ext1", song.getToneQuality());
            values.put("ext2", song.getOtherQualityUrl());
            values.put("ext3", song.getOtherQualityFileSize());
        	values.put("ext4", "");
        	values.put("ext5", "");
            values.put("status", song.getStatus());
        	values.put("url", song.getUrl());
        	values.put("duration", song.getDuration());
        	values.put("filePath", song.getFilePath());
        	values.put("bitrate", song.getBitRate());
        	values.put("creatTime", song.getCreatTime());
        	values.put("extName", song.getExtName());
        	values.put("show_id", song.getShowId());
            Uri uri = context.getContentResolver().insert(SongPlaylistContract.uri, values);
            if (uri != null) {
                id = ContentUris.parseId(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
    /**
     * Updates the index row matched by playlist_name and inserts only when the update changed
     * nothing, so once a row exists later saves overwrite it instead of adding another.
     */
    public static synchronized void savePlaylistSelect(Context context, int selectedIndex) {
		VoiceLog.error("infox","savePlayListSelect:" + selectedIndex);
        ContentValues values = new ContentValues();
        values.put("playlist_name", defaultPlaylistName);
        values.put("selected", selectedIndex);
        values.put("write_time", System.currentTimeMillis());
        values.put("ext1", "");
        values.put("ext2", "");
        values.put("ext3", "");
    	values.put("ext4", "");
    	values.put("ext5", "");
    	String selection = "playlist_name = ? ";
        String[] selectionArgs = { String.valueOf(defaultPlaylistName) };
        long id = context.getContentResolver().update(SongPlaylistIndexContract.uri, values, selection, selectionArgs);
        if (id <= 0) {
        	 context.getContentResolver().insert(SongPlaylistIndexContract.uri, values);
        }
    }
    
    /**
     * With several matching rows the loop keeps the last row's value; with no rows moveToFirst
     * fails, isAfterLast is already true and the default 0 is returned, as it is for a null
     * cursor.
     */
    public static synchronized int getSelectedIndex(Context context) {
        int selectedIndex = 0;
        String selection = "playlist_name = ? ";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(defaultPlaylistName);
        Cursor cursor = context.getContentResolver().query(SongPlaylistIndexContract.uri, null, selection, selectionArgs, null);
        if(cursor != null){
        	cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                selectedIndex = cursor.getInt(cursor.getColumnIndexOrThrow("selected"));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return selectedIndex;
    }
    /**
     * Queries every song row with no filter or sort order, and applies the stored index only after
     * the songs are in the playlist.
     */
    public static synchronized Playlist loadPlaylist(Context context) {
        Playlist playlist = new Playlist();
        Cursor cursor  = context.getContentResolver().query(SongPlaylistContract.uri, null, null, null, null);
        ArrayList<Song> songs = (ArrayList<Song>) cursorToSongs(cursor);
        playlist.addAll(songs);
        playlist.setSelectedIndex(getSelectedIndex(context));
        return playlist;
    }
 
    public static synchronized boolean clearPlaylist(Context context) {
        return context.getContentResolver().delete(SongPlaylistContract.uri, null, null) > 0;
    }
    
    /**
     * Unlike loadPlaylist, filters on the default name and sorts by write_time ascending, so songs
     * return in savePlaylist's insert order; a null cursor gives null.
     */
    public static  ArrayList<Song> getPlaylistSongs(Context context) {
  		String selection = "playlist_name = ? ";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(defaultPlaylistName);
        String sortOrder = "write_time asc";
        Cursor cursor = context.getContentResolver().query(SongPlaylistContract.uri, null, selection, selectionArgs, sortOrder);
        ArrayList<Song> songs = (ArrayList<Song>) cursorToSongs(cursor);
  		return songs;
  	}
    
    /**
     * Slot 1 of the json_object cache holds ShowInfo, slot 2 PeriodicalInfo and slot 3 collection
     * history, so each key must stay tied to one type.
     */
    public static synchronized boolean saveShowInfo(ShowInfo showInfo) {
       return JsonCache.getInstance().saveCache("json_object", "1", JsonUtil.toJson(showInfo));
    }
    
    /**
     * A missing or empty slot yields null; anything else is parsed as ShowInfo.
     */
    public static synchronized ShowInfo  getShowInfo() {
    	ShowInfo showInfo = null;
   	    String json = JsonCache.getInstance().loadCache("json_object", "1");
       	if (json != null && json.length() > 0) {
       		showInfo = JsonUtil.fromJson(json, ShowInfo.class);
       	} 
       	return showInfo;
    }
 
    public static synchronized boolean savePeriodicalInfo(PeriodicalInfo periodicalInfo) {
       return JsonCache.getInstance().saveCache("json_object", "2", JsonUtil.toJson(periodicalInfo));
    }
    
    public static synchronized PeriodicalInfo  getPeriodicalInfo() {
    	PeriodicalInfo periodicalInfo = null;
   	    String json = JsonCache.getInstance().loadCache("json_object", "2");
       	if (json != null && json.length() > 0) {
       		periodicalInfo = JsonUtil.fromJson(json,  PeriodicalInfo.class);
       	} 
       	return periodicalInfo;
    }
    
    /**
     * Stores the caller's string as given, with no JSON conversion, and getCollectionHistory
     * returns it unparsed.
     */
    public static synchronized boolean saveCollectionHistory(String collectionHistory) {
    	return JsonCache.getInstance().saveCache("json_object", "3", collectionHistory);
    }
    
    public static synchronized String getCollectionHistory() {
    	
    	return JsonCache.getInstance().loadCache("json_object", "3");	
    }
 
    
	/**
	 * Closes the cursor after mapping each row to a Song; a null cursor gives null, an empty one
	 * an empty list. Columns are looked up with getColumnIndexOrThrow outside the try, so a
	 * missing column throws out of the method, while a failure building a Song only drops that
	 * row.
	 */
	public static List<Song> cursorToSongs(Cursor cursor) {
		List<Song> songs = null;
		if (cursor != null) {
			songs = new ArrayList<Song>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String id = cursor.getString(cursor.getColumnIndexOrThrow("key"));
				String name = cursor.getString(cursor.getColumnIndexOrThrow("song_name"));
				String showName = cursor.getString(cursor.getColumnIndexOrThrow("show_name"));
				String singer = cursor.getString(cursor.getColumnIndexOrThrow("dj_name"));
				String imgUrl = cursor.getString(cursor.getColumnIndexOrThrow("song_img_url"));
				String songUrl = cursor.getString(cursor.getColumnIndexOrThrow("song_url"));
				int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
				String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
				int duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
				String filePath = cursor.getString(cursor.getColumnIndexOrThrow("filePath"));
				int bitRate = cursor.getInt(cursor.getColumnIndexOrThrow("bitrate"));
				String creatTime = cursor.getString(cursor.getColumnIndexOrThrow("creatTime"));
				String extName = cursor.getString(cursor.getColumnIndexOrThrow("extName"));
				String showId = cursor.getString(cursor.getColumnIndexOrThrow("show_id"));
				int toneQuality = cursor.getInt(cursor.getColumnIndexOrThrow("ext1"));
				String otherQualityUrl = cursor.getString(cursor.getColumnIndexOrThrow("ext2"));
				int otherQualityFileSize = cursor.getInt(cursor.getColumnIndexOrThrow("ext3"));
				try {
					Song song = new Song();
					song.setId(id);
					song.setName(name);
					song.setShowName(showName);
					song.setSinger(singer);
					song.setSong_img_url(imgUrl);
					// setUrl first gets song_url and then url, so the song keeps the url column's
					// value.
					song.setUrl(songUrl);
					song.setStatus(status);
					song.setUrl(url);
					song.setDuration(duration);
					song.setFilePath(filePath);
					song.setBitRate(bitRate);
					song.setCreatTime(creatTime);
					song.setExtName(extName);
					song.setShowId(showId);
					song.setToneQuality(toneQuality);
					song.setOtherQualityUrl(otherQualityUrl);
					song.setOtherQualityFileSize(otherQualityFileSize);
					songs.add(song);
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursor.moveToNext();
			}
			cursor.close();
		} 
		return songs;
	}
}
