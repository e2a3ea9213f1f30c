/*
 * Removes downloaded songs from storage and from the database. Each method deletes a song's file
 * with FileUtils and then deletes its rows by URL through SongDao. The returned totals sum only
 * the database row counts. The channel-item variants first look up each show's downloaded songs by
 * the item's getType value.
 */
package com.zaltatro.fm.songdownload;

import android.content.Context;

import com.zaltatro.fm.db.dao.SongDao;
import com.zaltatro.fm.entry.ChannelItem;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.ArrayList;
import java.util.List;

public class SongRecordDeleter {

	private static final String TAG = SongRecordDeleter.class.getSimpleName();
	
	/**
	 * The file is deleted before the row and that result is not checked. For example, two songs
	 * that each match one row return 2, even if one file was already gone.
	 */
	public static int deleteSongs(Context context, List<Song> songs) {
		int deleteCount = 0;
		for(Song song : songs) {
			FileUtils.delete(song.getFilePath());
			int count = SongDao.deleteSongByUrl(context, song.getUrl());
			deleteCount += count;
			// Logs the running total after each song, not only once at the end.
			VoiceLog.debug(TAG, "共删除 " + deleteCount + " 条数据库记录");
		}
		return deleteCount;
	}
	
	public static int deleteSong(Context context, Song song) {
		int deleteCount = 0;
		// A null song deletes nothing, logs 0 and returns 0.
		if (song != null) {
			//删除文件
			FileUtils.delete(song.getFilePath());
			int count = SongDao.deleteSongByUrl(context, song.getUrl());
			deleteCount += count;
		} 
		
		VoiceLog.debug(TAG, "共删除 " + deleteCount + " 条数据库记录");
		
		return deleteCount;
	}
	
	public static int deleteEntries(Context context, List<ChannelItem> entries) {
		int deleteCount = 0;
		
		// A null or empty list returns 0 without querying the database.
		if (entries != null && entries.size() > 0) {
			//逐个节目删除
			List<Song> downloadedSongs = new ArrayList<Song>();
			for(final ChannelItem entry : entries) {
				if (entry != null) {
					//查询对应节目的单曲记录
					List<Song> songs = SongDao.getDownloadedSongsByShow(context, entry.getType());
					if(songs != null) {
						downloadedSongs.addAll(songs);
					}
				}
			}
			if(downloadedSongs != null) {
				//删除所有下载内容数据
				for(Song song : downloadedSongs) {
					//删除文件
					FileUtils.delete(song.getFilePath());
					int count = SongDao.deleteSongByUrl(context, song.getUrl());
					deleteCount += count;
				}
			}
		}
		
		return deleteCount;
	}
	
	public static int deleteEntry(Context context, ChannelItem entry) {
		int deleteCount = 0;
		if (entry != null) {
			// Same lookup and delete steps as deleteEntries, for a single item. A null item or a
			// null result returns 0.
			List<Song> downloadedSongs = SongDao.getDownloadedSongsByShow(context, entry.getType());
			if (downloadedSongs != null) {
				for (Song song : downloadedSongs) {
					//删除文件
					FileUtils.delete(song.getFilePath());
					int count = SongDao.deleteSongByUrl(context, song.getUrl());
					deleteCount += count;
				}
			} 
		}
		
		return deleteCount;
	}

}
