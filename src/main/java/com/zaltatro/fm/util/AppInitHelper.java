package com.zaltatro.fm.util;

import com.zaltatro.fm.app.KugouFMApplication;

/**
 * One-time set-up of the main process at start: the app's folders on storage. (The image loader
 * sets itself up on its first use.)
 */
public class AppInitHelper {

	public static void init() {
		StorageUtils.ensureDirs(KugouFMApplication.getAppContext());
	}
}
