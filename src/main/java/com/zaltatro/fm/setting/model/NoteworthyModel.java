package com.zaltatro.fm.setting.model;

import android.content.Context;

import com.zaltatro.downloader.CachedSongEntry;
import com.zaltatro.framework.download.DownloadFileStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The featured apps' packages on the device: the rows of the downloads the store started (class
 * id 2, as MarketActivity starts them) whose file is still there.
 */
public class NoteworthyModel {

	private final Context context;

	public NoteworthyModel(Context context) {
		this.context = context;
	}

	public List<NoteworthyItem> loadItems() {
		List<NoteworthyItem> items = new ArrayList<NoteworthyItem>();
		List<CachedSongEntry> files = new DownloadFileStore().queryFile("classid = ? ", new String[] { "2" });
		if (files == null) {
			return items;
		}
		for (CachedSongEntry file : files) {
			if (file.getFilePath() == null || !new File(file.getFilePath()).exists()) {
				continue;
			}
			NoteworthyItem item = new NoteworthyItem();
			item.url = file.getKey();
			item.filePath = file.getFilePath();
			item.progress = file.getFileSize() > 0 ? (int) Math.min(100, file.getHaveRead() * 100 / file.getFileSize()) : 0;
			item.downloaded = file.getState() == 5;
			items.add(item);
		}
		return items;
	}
}
