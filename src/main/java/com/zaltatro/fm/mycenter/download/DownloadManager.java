/*
 * Gives the download screens one entry point to downloaded-song data: it counts, loads and deletes
 * records through SongDao and SongRecordDeleter and reports problems as ApiException2. The load
 * methods throw a no-data exception for a null or empty result, so callers treat an empty list as
 * an error. The list delete methods keep only entries marked isChecked or selected, delete them,
 * and then return a fresh query of what remains.
 */
package com.zaltatro.fm.mycenter.download;

import android.content.Context;

import com.zaltatro.fm.db.JsonCache;
import com.zaltatro.fm.db.dao.SongDao;
import com.zaltatro.fm.entry.ChannelItem;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.songdownload.SongDownloadUtils;
import com.zaltatro.fm.songdownload.SongRecordDeleter;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.framework.component.base.ApiException2;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理model
 */
public class DownloadManager {

	/**
	 * Created on first use by getInstance; the class holds no other state.
	 */
	private static DownloadManager instance;

	private DownloadManager() {
	}

	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * 加载已下载歌曲
	 */
	public List<Song> loadSongs(Context context) throws ApiException2 {
		List<Song> list = SongDao.getDownloadedSongs(context);
		if (list == null || list.size() == 0) {
			throw ApiException2.noData();
		}
		return list;
	}

	/**
	 * 获取已下载的歌曲条数
	 */
	public int getSongCount(Context context) {
		return SongDao.countDownloadedSongs(context);
	}

	/**
	 * 获取正在下载的歌曲条数
	 */
	public int getDownloadingCount(Context context) {
		return SongDao.countUnfinishedSongs(context);
	}

	/**
	 * 为0时写入默认值0并返回0，否则读取缓存中保存的值
	 */
	public int readSavedValue(Context context, int downloadlimitmode) {
		int result = 0;
		// Mode 0 resets the cached value and returns 0 without reading it.
		if (downloadlimitmode == 0) {
			// 写入默认值0
			JsonCache.getInstance().saveCache("json_object", "6", "0");
		} else {
			String value = JsonCache.getInstance().loadCache("json_object", "6");
			if (value == null || value.length() == 0) {
				value = "0"; // 默认值
			}
			// A non-numeric cached value is printed and read as 0.
			try {
				result = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				result = 0;
			}
		}
		return result;
	}

	/**
	 * 加载已下载歌的专辑
	 */
	public List<List<ChannelItem>> loadPrograms(Context context)
			throws ApiException2 {
		List<ChannelItem> programs = SongDao.getShowEntries(context);
		if (programs == null || programs.size() == 0) {
			throw ApiException2.noData();
		}
		List<List<ChannelItem>> groups = null;

		if (programs != null) {
			// The earlier check means programs is non-null here; it is split by AppUtils.partition
			// with a size of 3.
			groups = AppUtils.partition(programs, 3);
		}
		return groups;

	}

	/**
	 * 加载已下载专辑中的歌曲
	 */
	public List<Song> loadSongsByCategory(Context context, int showId)
			throws ApiException2 {
		List<Song> list = SongDao.getDownloadedSongsByShow(context, showId);
		if (list == null || list.size() == 0) {
			throw ApiException2.noData();
		}
		return list;
	}

	/**
	 * 删除选中的歌曲，并重新查询该专辑的歌曲
	 */
	public List<Song> deleteSongsAndReload(Context context, List<Song> songs,
			int showid) throws ApiException2 {
		// Checks run in order: empty input, then nothing checked, then zero rows deleted, each
		// thrown as ApiException2 with a user-facing message. Example: 5 songs with 2 checked
		// deletes those 2 and returns the show's remaining songs.
		if (songs == null || songs.size() <= 0) {
			throw ApiException2.withMessage("待删除列表为空");
		}
		// 选中的item添加为选中列表
		List<Song> list = new ArrayList<Song>();
		for (Song song : songs) {
			if (song != null) {
				if (song.isChecked) {
					list.add(song);
				}
			}
		}
		if (list == null || list.size() <= 0) {
			throw ApiException2.withMessage("您未选择任何项");
		}
		boolean value = SongRecordDeleter.deleteSongs(context, list) > 0;
		// Fails unless SongRecordDeleter reported more than zero deletions.
		if ((value & true) == false) {
			throw ApiException2.withMessage("删除失败");
		}
		// Unlike loadSongsByCategory, this reload does not throw on an empty result.
		return SongDao.getDownloadedSongsByShow(context, showid);
	}

	/**
	 * 删除选中的歌曲并重新查询
	 */
	public List<Song> deleteSongs(Context context, List<Song> songs)
			throws ApiException2 {
		if (songs == null || songs.size() <= 0) {
			throw ApiException2.withMessage("待删除列表为空");
		}
		// 选中的item添加为选中列表
		List<Song> list = new ArrayList<Song>();
		for (Song song : songs) {
			if (song != null) {
				if (song.isChecked) {
					list.add(song);
				}
			}
		}
		if (list == null || list.size() <= 0) {
			throw ApiException2.withMessage("您未选择任何项");
		}
		boolean value = SongRecordDeleter.deleteSongs(context, list) > 0;
		if ((value & true) == false) {
			throw ApiException2.withMessage("删除失败");
		}
		// Same steps as deleteSongsAndReload, but reloads every downloaded song rather than one
		// show's.
		return SongDao.getDownloadedSongs(context);
	}

	/**
	 * 删除选中的专辑，并重新查询专辑列表
	 */
	public List<ChannelItem> deletePrograms(Context context,
			List<ChannelItem> list) throws ApiException2 {
		if (list == null || list.size() <= 0) {
			throw ApiException2.withMessage("待删除列表为空");
		}
		List<ChannelItem> groups = new ArrayList<ChannelItem>();
		for (ChannelItem program : list) {
			if (program != null) {
				// Programs are picked by their selected flag, not isChecked.
				if (program.selected) {
					groups.add(program);
				}
			}
		}
		if (groups == null || groups.size() <= 0) {
			throw ApiException2.withMessage("您未选择任何项");
		}
		boolean value = SongRecordDeleter.deleteEntries(context, groups) > 0;
		if ((value & true) == false) {
			throw ApiException2.withMessage("删除失败");
		}
		// Returns the flat program list, not the groups of three that loadPrograms builds.
		return SongDao.getShowEntries(context);
	}

	/**
	 * 删除指定专辑
	 */
	public boolean deleteAlbum(Context context, ChannelItem groups)
			throws ApiException2 {
		if (groups == null) {
			throw ApiException2.withMessage("待删除专辑为空");
		}
		// The value returned is always true, since a zero count has already thrown.
		boolean value = SongRecordDeleter.deleteEntry(context, groups) > 0;
		if ((value & true) == false) {
			throw ApiException2.withMessage("删除失败");
		}
		return value;

	}

	/**
	 * 加载待下载歌曲列表
	 */
	public List<Song> loadPendingSongs(Context context) throws ApiException2 {
		// All downloads are stopped before the pending list is read.
		SongDownloadUtils.stopAll();
		List<Song> list = SongDao.getDownloadedSongsByCreate(context, false);
		if (list == null || list.size() == 0) {
			throw ApiException2.noData();
		}
		return list;
	}

	/**
	 * 加载已下载的专辑数
	 */
	public int getProgramCount(Context context) {
		// Counts by loading every show entry; a null result counts as 0.
		List<ChannelItem> list = SongDao.getShowEntries(context);
		if (list != null) {
			return list.size();
		}
		return 0;
	}

}
