/*
 * Stores and reads song download records through the ContentResolver at SongDownloadContract.uri,
 * one table serving two views of each row: Song objects for the player's lists and CachedSongEntry
 * objects for the downloader. Rows are matched mostly by the key column, which holds the song URL,
 * and sometimes by _id, song_id or show_id. Lists are filtered by the numeric state column, and
 * the two cursor mappers at the bottom turn query results into objects and close every cursor they
 * receive. The write methods that check for an existing row before writing are synchronized on the
 * class, so those checks do not interleave with each other.
 */
package com.zaltatro.fm.db.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.downloader.CachedSongEntry;
import com.zaltatro.fm.db.contract.SongDownloadContract;
import com.zaltatro.fm.entry.ChannelItem;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only helper; every method takes a Context and reaches the data only through its
 * ContentResolver, so no state is kept between calls.
 */
public class SongDao {

	/**
	 * Log tag, used only by the debug line in countRows.
	 */
	private static final String TAG = SongDao.class.getSimpleName();

	/**
	 * 保存文件信息，已存在则更新，否则插入
	 * 
	 * @return 受影响行数或新插入记录的id
	 */
	public static long saveFileInfo(Context context, CachedSongEntry song) {
		// The update below matches on key but also writes key, so a matched row keeps the same
		// key; modifiedAt and createAt are left out here, so an update leaves both timestamps as
		// they were.
		ContentValues uv = new ContentValues();
		uv.put("filePath", song.getFilePath());
		uv.put("fileName", song.getFileName());
		uv.put("fileSize", song.getFileSize());
		uv.put("mimeType", song.getMimeType());
		uv.put("haveRead", song.getHaveRead());
		uv.put("state", song.getState());
		uv.put("key", song.getKey());
		uv.put("classid", song.getClassId());
		uv.put("ext1", song.getExt1());
		uv.put("ext2", song.getExt2());
		uv.put("ext3", song.getExt3());
		uv.put("ext4", song.getExt4());
		uv.put("ext5", song.getExt5());
		long result = context.getContentResolver().update(SongDownloadContract.uri, uv,
				"key = ? ", new String[] { song.getKey() });
		// Zero rows updated means no row has this key yet, so the same values plus both timestamps
		// become a new row; if insert returns null, result stays at the update's count (0) and the
		// hook is not called.
		if (result <= 0) {
			uv.put("modifiedAt", System.currentTimeMillis());
			uv.put("createAt", System.currentTimeMillis());
			Uri uri = context.getContentResolver().insert(SongDownloadContract.uri, uv);
			if (uri != null) {
				onFileInfoSaved(context, song.getKey());
				// On success the return value switches from a row count to the new row id, so a
				// caller cannot tell which path ran from the number alone; for example, 1 may be
				// one updated row or the row with id 1.
				result = ContentUris.parseId(uri);
			}
		}
		return result;
	}

	/**
	 * 一条文件信息插入成功之后调用，空实现
	 */
	private static void onFileInfoSaved(Context context, String key) {
	}

	/**
	 * 保存歌曲信息
	 * 
	 * @return 新插入记录的id，如果该url已存在或插入失败，返回-1.
	 */
	public static synchronized long insertSong(Context context, Song song) {
		// The existence check and the insert run under the same class lock as updateSong,
		// updateShowImage and updateFileInfo, so another synchronized method cannot add the same
		// URL in between; saveFileInfo is not synchronized and takes no part in that lock.
		Song currSong = SongDao.getSongByUrl(context, song.getUrl());
		if (currSong != null) {
			// 数据库中已存在该url的歌曲，则不再插入。
			return -1;
		}
		long result = -1;
		ContentValues values = new ContentValues();
		// The song URL becomes the key, which is what getSongByUrl, updateSong and deleteSongByUrl
		// later match on.
		values.put("key", song.getUrl());
		values.put("song_id", song.getId());
		values.put("song_img_url", song.getSong_img_url());
		values.put("song_name", song.getName());
		values.put("song_duration", song.getDuration());
		values.put("song_bitrate", song.getBitRate());
		values.put("song_quality", song.getToneQuality());
		values.put("show_id", song.getShowId());
		values.put("show_name", song.getShowName());
		values.put("show_img_url", song.getShowImg());
		values.put("dj_name", song.getSinger());
		values.put("extName", song.getExtName());
		values.put("filePath", song.getFilePath());
		values.put("fileSize", song.getFileSize());
		values.put("type", song.getType());
		values.put("state", song.getStatus());
		values.put("modifiedAt", System.currentTimeMillis());
		values.put("createAt", System.currentTimeMillis());
		values.put("otherQualityUrl", song.getOtherQualityUrl());
		values.put("otherQualityFileSize", song.getOtherQualityFileSize());
		values.put("recordNumber", song.getRecordNumber());
		Uri uri = context.getContentResolver().insert(SongDownloadContract.uri,
				values);
		if (uri != null) {
			result = ContentUris.parseId(uri);
		}
		return result;
	}

	/**
	 * 更新歌曲信息
	 * 
	 * @return 受影响行数，如果对象不存在，返回-1.
	 */
	public static synchronized long updateSong(Context context, Song song) {
		// Returns -1 before writing anything when no row has this URL, so -1 means missing row
		// while 0 would mean the update matched nothing.
		final Song oldSong = getSongByUrl(context, song.getUrl());
		if (oldSong == null) {
			return -1;
		}
		long result = -1;
		ContentValues values = new ContentValues();
		// createAt is not written, so the original creation time survives; haveRead is not written
		// either, so download progress stored by the file-info methods is kept.
		values.put("key", song.getUrl());
	
		values.put("song_id", song.getId());
		values.put("song_img_url", song.getSong_img_url());
		values.put("song_name", song.getName());
		values.put("song_duration", song.getDuration());
		values.put("song_bitrate", song.getBitRate());
		values.put("song_quality", song.getToneQuality());
		values.put("show_id", song.getShowId());
		values.put("show_name", song.getShowName());
		values.put("show_img_url", song.getShowImg());
		values.put("dj_name", song.getSinger());
		values.put("extName", song.getExtName());
		values.put("filePath", song.getFilePath());
		values.put("fileSize", song.getFileSize());
		values.put("type", song.getType());
		values.put("state", song.getStatus());
		values.put("modifiedAt", System.currentTimeMillis());
		values.put("recordNumber", song.getRecordNumber());
		values.put("otherQualityUrl", song.getOtherQualityUrl());
		values.put("otherQualityFileSize", song.getOtherQualityFileSize());
		result = context.getContentResolver().update(SongDownloadContract.uri, values, "key = ? ",
			new String[] {song.getUrl()});

		return result;
	}

	/**
	 * 更新节目的封面图片地址
	 * 
	 * @return 受影响行数
	 */
	public static synchronized long updateShowImage(Context context, String showId,
			String imageUrl) {
		long result = -1;
		ContentValues values = new ContentValues();
		// Concatenating with an empty string turns a null imageUrl into the text "null" rather
		// than clearing the column; showId is treated the same way below.
		values.put("show_img_url", imageUrl + "");
		// Every row of the show is updated, whatever its state, and the count of changed rows is
		// returned.
		result = context.getContentResolver().update(SongDownloadContract.uri, values, "show_id = ? ",
			new String[] {showId + ""});

		return result;
	}

	/**
	 * Matches the row by key, not by the _id placed in the values; returns true when at least one
	 * row changed and false when no row has that key, since the update affects no rows in that
	 * case.
	 */
	public static synchronized boolean updateFileInfo(Context context,
			CachedSongEntry song) {
		long result = -1;
		ContentValues uv = new ContentValues();
		// The entry's id is written into _id, so the matched row takes the entry's id as its _id.
		uv.put("_id", song.getId());
		uv.put("filePath", song.getFilePath());
		uv.put("fileName", song.getFileName());
		uv.put("fileSize", song.getFileSize());
		uv.put("mimeType", song.getMimeType());
		uv.put("haveRead", song.getHaveRead());
		uv.put("state", song.getState());
		uv.put("classid", song.getClassId());
		// Unlike saveFileInfo, this refreshes modifiedAt on every call, which moves the row in the
		// lists sorted by modifiedAt.
		uv.put("modifiedAt", System.currentTimeMillis());
		uv.put("ext1", song.getExt1());
		uv.put("ext2", song.getExt2());
		uv.put("ext3", song.getExt3());
		uv.put("ext4", song.getExt4());
		uv.put("ext5", song.getExt5());
		result = context.getContentResolver().update(SongDownloadContract.uri, uv, "key = ? ",
				new String[] { song.getKey() });
		return result > 0;
	}

	/**
	 * Deletes by row id rather than by URL; true when at least one row was removed.
	 */
	public static boolean deleteFileInfo(Context context, long id) {
		int rows = context.getContentResolver().delete(SongDownloadContract.uri, "_id = ? ",
				new String[] { String.valueOf(id) });
		return rows > 0 ? true : false;
	}

	public static CachedSongEntry getFirstWaitingFile(Context context) {
		CachedSongEntry song = null;
		// State 6 is the value getWaitingSongs lists; sorting by createAt ascending makes the
		// first row the earliest created one, so repeated calls hand out waiting entries oldest
		// first.
		Cursor cursor = context.getContentResolver().query(SongDownloadContract.uri, null,
				"state = ? ", new String[] { String.valueOf(6) },
				"createAt asc ");
		// A null cursor or no matching row leaves song as null, which callers must handle.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				song = new CachedSongEntry();
				song.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
				song.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
				song.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
				song.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
				song.setHaveRead(cursor.getLong(cursor.getColumnIndexOrThrow("haveRead")));
				song.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mimeType")));
				song.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
				song.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
				song.setClassId(cursor.getInt(cursor.getColumnIndexOrThrow("classid")));
				song.setExt1(cursor.getString(cursor.getColumnIndexOrThrow("ext1")));
				song.setExt2(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
				song.setExt3(cursor.getString(cursor.getColumnIndexOrThrow("ext3")));
				song.setExt4(cursor.getString(cursor.getColumnIndexOrThrow("ext4")));
				song.setExt5(cursor.getString(cursor.getColumnIndexOrThrow("ext5")));
			}
			cursor.close();
		}
		return song;
	}

	/**
	 * 根据url删除歌曲
	 * 
	 * @return 受影响行数
	 */
	public static int deleteSongByUrl(Context context, String url) {
		// Returns 0 without touching the resolver when either argument is null; otherwise the
		// count of rows whose key equals the URL.
		int rows = 0;
		if (url != null && context != null) {
			rows = context.getContentResolver().delete(
					SongDownloadContract.uri, "key = ? ",
					new String[] { url + "" });
		}
		return rows;
	}

	/**
	 * 判断是否有未完成的任务
	 */
	public static boolean hasUnfinishedTasks(Context context) {
		boolean result = false;
		// Matches the two states listed by getDownloadingSongs (3) and getWaitingSongs (6); only
		// the row count is used.
		Cursor cursor = context.getContentResolver().query(SongDownloadContract.uri, null,
				"state = ? or state = ? ",
				new String[] { "3", "6" }, null);
		if (cursor != null && cursor.getCount() > 0) {
			result = true;
			cursor.close();
		} else {
			// The empty-result branch still closes a non-null cursor, so the cursor is closed
			// whether or not rows were found.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	public static List<ChannelItem> getShowEntries(Context context) {
		List<ChannelItem> showEntries = new ArrayList<ChannelItem>();
		// Selects state 3+2, which is 5, the same state the downloaded-song queries use; ordering
		// by show_id groups each show's rows together so the loop below can detect show
		// boundaries.
		Cursor cursor = context.getContentResolver().query(SongDownloadContract.uri, null,
				"state = ? ", new String[] { String.valueOf(3+2) },
				"show_id desc");
		List<Song> list = cursorToSongs(cursor);
		// A null cursor or no matching rows returns null rather than an empty list.
		if (list == null || list.size() < 1) {
			return null;
		}
		// -1 acts as "no show seen yet", so the first row always opens a new entry.
		int showId = -1;
		for (Song song : list) {
			// A new ChannelItem starts whenever the show id differs from the previous row's, which
			// is correct only because rows arrive grouped by show_id; Integer.parseInt throws if
			// show_id is null or not a number.
			if (showId != Integer.parseInt(song.getShowId())) {
				ChannelItem channelItem = new ChannelItem();
				channelItem.setType(Integer.parseInt(song.getShowId()));
				channelItem.setCoverUrl(song.getShowImg());
				channelItem.setTitle(song.getShowName());
				// The show's total file size goes into the item's update-time field; for rows with
				// show ids 7, 7, 3 and sizes 100, 200, 50 the items get 300 for show 7 and 50 for
				// show 3.
				channelItem.setUpdateTime(sumShowFileSize(list,
						Integer.parseInt(song.getShowId())));
				showEntries.add(channelItem);
				showId = Integer.parseInt(song.getShowId());
			}

		}
		return showEntries;
	}

	/**
	 * Scans the whole list once per show, adding fileSize of every song whose parsed show_id
	 * equals showId; a show with no songs gives 0.
	 */
	private static long sumShowFileSize(List<Song> list, int showId) {
		long sumSize = 0;
		for (Song song : list) {
			if (showId == Integer.parseInt(song.getShowId())) {
				sumSize += song.getFileSize();
			}
		}
		return sumSize;
	}

	/**
	 * 获取某节目已下载的歌曲列表
	 */
	public static List<Song> getDownloadedSongsByShow(Context context, int id) {
		// Filters by state 5 and show id, ordered by recordNumber, which is read and written as a
		// string column.
		Cursor cursor = context.getContentResolver().query(SongDownloadContract.uri, null,
				"state = ?  and show_id = ? ",
				new String[] {
						String.valueOf(5),
						String.valueOf(id) }, "recordNumber asc");
		return cursorToSongs(cursor);
	}

	/**
	 * 获取已下载的歌曲列表
	 */
	public static List<Song> getDownloadedSongs(Context context) {
		Cursor cursor = context.getContentResolver().query(SongDownloadContract.uri, null,
				"state = ? ", new String[] { String.valueOf(5) },
				"modifiedAt desc");
		return cursorToSongs(cursor);
	}

	/**
	 * 获取正在下载的歌曲列表
	 */
	public static List<Song> getDownloadingSongs(Context context) {
		Cursor cursor = context.getContentResolver().query(SongDownloadContract.uri, null,
				"state = ? ", new String[] { String.valueOf(3) },
				"modifiedAt desc");
		return cursorToSongs(cursor);
	}

	/**
	 * 获取等待下载的歌曲列表
	 */
	public static List<Song> getWaitingSongs(Context context) {
		Cursor cursor = context.getContentResolver().query(SongDownloadContract.uri, null,
				"state = ? ", new String[] { String.valueOf(6) },
				"modifiedAt desc");
		return cursorToSongs(cursor);
	}

	/**
	 * 获取下载错误的歌曲列表
	 */
	public static List<Song> getErrorSongs(Context context) {
		Cursor cursor = context.getContentResolver().query(SongDownloadContract.uri, null,
				"state >= ? ", new String[] { String.valueOf(10) },
				"modifiedAt desc");
		return cursorToSongs(cursor);
	}

	public static List<Song> getSongsByShowId(Context context, int id) {
		// Same filter and order as getShowSongs: every row of the show, whatever its state, newest
		// modification first.
		Cursor cursor = context.getContentResolver().query(SongDownloadContract.uri, null,
				"show_id = ? ", new String[] { String.valueOf(id)},
				"modifiedAt desc");
		return cursorToSongs(cursor);
	}

	/**
	 * 获取未下载完毕的歌曲列表，按修改时间倒序
	 */
	public static List<Song> getSongsByModifiedTime(Context context) {
		// Delegates with descending order, so the result is the rows whose state is not 5, most
		// recently modified first.
		return getDownloadedSongsByModified(context, true);
	}

	public static List<Song> getDownloadedSongsByModified(Context context,
			boolean isDesc) {
		// Selects every row whose state differs from 5, the state the downloaded-list queries use,
		// sorted by modifiedAt in the direction chosen by isDesc.
		Cursor cursor = context.getContentResolver().query(SongDownloadContract.uri, null,
				"state <> ? ",
				new String[] { String.valueOf(5) },
				"modifiedAt " + (isDesc ? "desc" : "asc"));
		return cursorToSongs(cursor);
	}
	
	public static List<Song> getDownloadedSongsByCreate(Context context,
			boolean isDesc) {
		// Same selection as getDownloadedSongsByModified, but sorted by createAt, i.e. insertion
		// time as set by insertSong, saveFileInfo or insertFileInfos with type 0.
		Cursor cursor = context.getContentResolver().query(SongDownloadContract.uri, null,
				"state <> ? ",
				new String[] { String.valueOf(5) },
				"createAt " + (isDesc ? "desc" : "asc"));
		return cursorToSongs(cursor);
	}
	
	/**
	 * 根据歌曲id获取已下载的歌曲列表
	 */
	public static List<Song> getDownloadedSongsById(Context context, String id) {
		// String.valueOf turns a null id into the text "null", so a null argument matches no real
		// id rather than throwing.
		Cursor cursor = context.getContentResolver().query(SongDownloadContract.uri, null,
				"song_id = ? and state = ? ",
				new String[] { String.valueOf(id),String.valueOf(5) },
				"modifiedAt desc");
		return cursorToSongs(cursor);
	}

	/**
	 * 根据节目ID查询歌曲
	 */
	public static List<Song> getShowSongs(Context context, int showId) {
		Cursor cursor = context.getContentResolver().query(SongDownloadContract.uri, null,
				"show_id = ? ", new String[] { String.valueOf(showId) },
				"modifiedAt desc");
		return cursorToSongs(cursor);
	}

	/**
	 * 通过url查询歌曲
	 */
	public static Song getSongByUrl(Context context, String url) {
		Song song = null;

		// String.valueOf makes a null url match only the literal text "null"; only the first
		// matching row is mapped, and null is returned when none exists, which insertSong and
		// updateSong use as their existence test.
		Cursor cursor = context.getContentResolver().query(SongDownloadContract.uri, null,
				"key = ? ", new String[] { String.valueOf(url) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				song = new Song();
				song.setId(cursor.getString(cursor.getColumnIndexOrThrow("song_id")));
				song.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
				song.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
				song.setHaveRead(cursor.getLong(cursor.getColumnIndexOrThrow("haveRead")));
				song.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("key")));
				song.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("song_duration")));
				song.setName(cursor.getString(cursor.getColumnIndexOrThrow("song_name")));
				song.setBitRate(cursor.getInt(cursor.getColumnIndexOrThrow("song_bitrate")));
				song.setSong_img_url(cursor.getString(cursor.getColumnIndexOrThrow("song_img_url")));
				song.setToneQuality(cursor.getInt(cursor.getColumnIndexOrThrow("song_quality")));
				song.setExtName(cursor.getString(cursor.getColumnIndexOrThrow("extName")));
				song.setShowId(cursor.getString(cursor.getColumnIndexOrThrow("show_id")));
				song.setShowImg(cursor.getString(cursor.getColumnIndexOrThrow("show_img_url")));
				song.setShowName(cursor.getString(cursor.getColumnIndexOrThrow("show_name")));
				song.setSinger(cursor.getString(cursor.getColumnIndexOrThrow("dj_name")));
				song.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
				song.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
				// The row's modifiedAt timestamp becomes the song's last download time.
				song.setLastDownloadTime(cursor.getLong(cursor.getColumnIndexOrThrow("modifiedAt")));
				song.setOtherQualityUrl(cursor.getString(cursor.getColumnIndexOrThrow("otherQualityUrl")));
				song.setOtherQualityFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("otherQualityFileSize")));
				song.setRecordNumber(cursor.getString(cursor.getColumnIndexOrThrow("recordNumber")));
			}
			cursor.close();
		}
		return song;
	}

	/**
	 * 根据歌曲的id和品质查询歌曲，取第一条
	 */
	public static Song getSongByIdAndQuality(Context context, String songId,
			int quality) {
		Song song = null;
		// No sort order is given, so when several rows share this song id and quality, which one
		// comes first is decided by the provider.
		Cursor cursor = context.getContentResolver().query(SongDownloadContract.uri, null,
				"song_id = ? and song_quality = ? ",
				new String[] { songId, String.valueOf(quality) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				song = new Song();
				song.setId(cursor.getString(cursor.getColumnIndexOrThrow("song_id")));
				song.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
				song.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
				song.setHaveRead(cursor.getLong(cursor.getColumnIndexOrThrow("haveRead")));
				song.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("key")));
				song.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("song_duration")));
				song.setName(cursor.getString(cursor.getColumnIndexOrThrow("song_name")));
				song.setBitRate(cursor.getInt(cursor.getColumnIndexOrThrow("song_bitrate")));
				song.setSong_img_url(cursor.getString(cursor.getColumnIndexOrThrow("song_img_url")));
				song.setToneQuality(cursor.getInt(cursor.getColumnIndexOrThrow("song_quality")));
				song.setExtName(cursor.getString(cursor.getColumnIndexOrThrow("extName")));
				song.setShowId(cursor.getString(cursor.getColumnIndexOrThrow("show_id")));
				song.setShowImg(cursor.getString(cursor.getColumnIndexOrThrow("show_img_url")));
				song.setShowName(cursor.getString(cursor.getColumnIndexOrThrow("show_name")));
				song.setSinger(cursor.getString(cursor.getColumnIndexOrThrow("dj_name")));
				song.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
				song.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
				song.setLastDownloadTime(cursor.getLong(cursor.getColumnIndexOrThrow("modifiedAt")));
				song.setOtherQualityUrl(cursor.getString(cursor.getColumnIndexOrThrow("otherQualityUrl")));
				song.setOtherQualityFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("otherQualityFileSize")));
				song.setRecordNumber(cursor.getString(cursor.getColumnIndexOrThrow("recordNumber")));
			}
			cursor.close();
		}
		return song;
	}

	/**
	 * Despite the parameter name, the value is compared with the key column, i.e. the URL.
	 */
	public static CachedSongEntry getFileInfoByUrl(Context context, String id) {
		CachedSongEntry song = null;
		Cursor cursor = context.getContentResolver().query(SongDownloadContract.uri, null,
				"key = ? ", new String[] { String.valueOf(id) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				song = new CachedSongEntry();
				song.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
				song.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
				song.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
				song.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
				song.setHaveRead(cursor.getLong(cursor.getColumnIndexOrThrow("haveRead")));
				song.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mimeType")));
				song.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
				song.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
				song.setClassId(cursor.getInt(cursor.getColumnIndexOrThrow("classid")));
				// The key is copied into both key and url, so the two fields of the returned entry
				// are always equal.
				song.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("key")));
				song.setExt1(cursor.getString(cursor.getColumnIndexOrThrow("ext1")));
				song.setExt2(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
				song.setExt3(cursor.getString(cursor.getColumnIndexOrThrow("ext3")));
				song.setExt4(cursor.getString(cursor.getColumnIndexOrThrow("ext4")));
				song.setExt5(cursor.getString(cursor.getColumnIndexOrThrow("ext5")));
			}
			cursor.close();
		}
		return song;
	}

	public static int insertFileInfos(Context context, List<CachedSongEntry> list,
			int state, int type) {
		int numValues = 0;
		Uri uri = SongDownloadContract.uri;
		// A null or empty list returns 0 without calling the resolver.
		if ((list != null) && (list.size() > 0)) {
			int size = list.size();
			ContentValues[] cvs = new ContentValues[size];
			for (int i = 0; i < size; i++) {
				CachedSongEntry song = list.get(i);
				// A null entry is skipped, leaving its slot in the array null when the array is
				// handed to bulkInsert.
				if (song == null)
					continue;
				ContentValues value = new ContentValues();
				value.put("filePath", song.getFilePath());
				value.put("fileName", song.getFileName());
				value.put("fileSize", song.getFileSize());
				value.put("mimeType", song.getMimeType());
				value.put("haveRead", song.getHaveRead());
				// Every row takes the state passed in, not the entry's own state.
				value.put("state", state);
				value.put("key", song.getKey());
				value.put("classid", song.getClassId());
				value.put("ext1", song.getExt1());
				value.put("ext2", song.getExt2());
				value.put("ext3", song.getExt3());
				value.put("ext4", song.getExt4());
				value.put("ext5", song.getExt5());
				value.put("modifiedAt", System.currentTimeMillis());
				// createAt is set only when type is 0; any other type inserts rows without it,
				// while modifiedAt is always set.
				if (type == 0) {
					value.put("createAt", System.currentTimeMillis());
				}
				cvs[i] = value;
			}
			// Returns whatever count bulkInsert reports for the whole array.
			numValues = context.getContentResolver().bulkInsert(uri,
					cvs);
		}
		return numValues;
	}

	public static List<CachedSongEntry> queryFileInfos(Context context,
			String selection, String[] selectionArgs) {
		// Orders by _id, which for rows added by insert follows insertion order.
		return queryFileInfosOrdered(context, selection, selectionArgs, "_id");
	}

	public static List<CachedSongEntry> queryFileInfosOrdered(Context context,
			String selection, String[] selectionArgs, String orderBy) {
		// Selection and arguments are passed through unchanged, so an empty or null selection
		// returns every row.
		Cursor cursor = context.getContentResolver().query(SongDownloadContract.uri, null,
				selection, selectionArgs, orderBy);
		return cursorToFileInfos(cursor);
	}

	/**
	 * Takes ownership of the cursor and closes it; a null cursor gives null while an empty one
	 * gives an empty list, because isAfterLast is already true after moveToFirst fails.
	 */
	public static List<Song> cursorToSongs(Cursor cursor) {
		if (cursor != null) {
			List<Song> songs = new ArrayList<Song>(cursor.getCount());
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Song song = new Song();
				// The Song id comes from song_id, not the row's _id, so Song objects carry no row
				// id.
				song.setId(cursor.getString(cursor.getColumnIndexOrThrow("song_id")));
				song.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
				song.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
				song.setHaveRead(cursor.getLong(cursor.getColumnIndexOrThrow("haveRead")));
				song.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("key")));
				song.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("song_duration")));
				song.setName(cursor.getString(cursor.getColumnIndexOrThrow("song_name")));
				song.setBitRate(cursor.getInt(cursor.getColumnIndexOrThrow("song_bitrate")));
				song.setSong_img_url(cursor.getString(cursor.getColumnIndexOrThrow("song_img_url")));
				song.setToneQuality(cursor.getInt(cursor.getColumnIndexOrThrow("song_quality")));
				song.setExtName(cursor.getString(cursor.getColumnIndexOrThrow("extName")));
				song.setShowId(cursor.getString(cursor.getColumnIndexOrThrow("show_id")));
				song.setShowImg(cursor.getString(cursor.getColumnIndexOrThrow("show_img_url")));
				song.setShowName(cursor.getString(cursor.getColumnIndexOrThrow("show_name")));
				song.setSinger(cursor.getString(cursor.getColumnIndexOrThrow("dj_name")));
				song.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
				song.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
				song.setLastDownloadTime(cursor.getLong(cursor.getColumnIndexOrThrow("modifiedAt")));
				song.setOtherQualityUrl(cursor.getString(cursor.getColumnIndexOrThrow("otherQualityUrl")));
				song.setOtherQualityFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("otherQualityFileSize")));
				song.setRecordNumber(cursor.getString(cursor.getColumnIndexOrThrow("recordNumber")));
				songs.add(song);
				cursor.moveToNext();
			}
			cursor.close();
			return songs;
		} else {
			return null;
		}
	}

	/**
	 * Like cursorToSongs: closes the cursor, returns null for a null cursor and an empty list for
	 * no rows, but maps the file-info columns and keeps _id.
	 */
	public static List<CachedSongEntry> cursorToFileInfos(Cursor cursor) {
		if (cursor != null) {
			List<CachedSongEntry> songs = new ArrayList<CachedSongEntry>(cursor
					.getCount());
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CachedSongEntry song = new CachedSongEntry();
				song.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
				song.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
				song.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
				song.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
				song.setHaveRead(cursor.getLong(cursor.getColumnIndexOrThrow("haveRead")));
				song.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mimeType")));
				song.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
				song.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
				// As in getFileInfoByUrl, url is filled from the key column.
				song.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("key")));
				song.setClassId(cursor.getInt(cursor.getColumnIndexOrThrow("classid")));
				song.setExt1(cursor.getString(cursor.getColumnIndexOrThrow("ext1")));
				song.setExt2(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
				song.setExt3(cursor.getString(cursor.getColumnIndexOrThrow("ext3")));
				song.setExt4(cursor.getString(cursor.getColumnIndexOrThrow("ext4")));
				song.setExt5(cursor.getString(cursor.getColumnIndexOrThrow("ext5")));
				songs.add(song);
				cursor.moveToNext();
			}
			cursor.close();
			return songs;
		} else {
			return null;
		}
	}

	/**
	 * 统计已下载完毕的歌曲个数
	 */
	public static int countDownloadedSongs(Context context) {
		// Counts rows in state 5, matching the filter of getDownloadedSongs.
		return countRows(
				context,
				"state = ? ",
				new String[] { String.valueOf(5) });
	}

	/**
	 * 统计未下载完毕的歌曲个数
	 */
	public static int countUnfinishedSongs(Context context) {
		// Counts every row whose state is not 5, the same rows getDownloadedSongsByModified
		// returns.
		return countRows(
				context,
				"state <> ? ",
				new String[] { String.valueOf(5) });
	}

	/**
	 * The provider is asked for a single count(*) column and the first column of the first row is
	 * read; if the cursor is null or empty the count stays 0.
	 */
	public static int countRows(Context context, String selection,
			String[] selectionArgs) {
		int count = 0;
		String[] projection = new String[] { " count(*) " };
		// This log line reads selectionArgs[0], so callers must pass a non-null array with at
		// least one element.
		VoiceLog.debug(TAG, selection+"--->"+selectionArgs[0]);
		Cursor cursor = context.getContentResolver().query(SongDownloadContract.uri,
				projection, selection, selectionArgs, "_id");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}
	
	/**
	 * 获取已下载歌曲的文件路径，未下载则返回null
	 */
	public static String getFilePathOfSong(Context context, Song song) {
		String filePath=null;
		// Matches rows in state 5 with the song's song_id, ordered by _id, so the earliest
		// inserted matching row supplies the path; null is returned when there is none or the
		// cursor is null.
		List<Song> songs = cursorToSongs(context.getContentResolver()
				.query(SongDownloadContract.uri,	null,
						"state = ?  and song_id = ? ",
						new String[] {
								String.valueOf(5),
								String.valueOf(song.getId()) }, "_id"));
		if (songs!=null&&songs.isEmpty()==false) {
			filePath=songs.get(0).getFilePath();
		}
		return filePath;
	}
}
