package com.zaltatro.fm.util;

import android.os.Environment;

/**
 * The app's folders on external storage. Each folder path ends with "/", so a file name is
 * appended directly.
 */
public class StoragePaths {

	/** The external storage root. */
	public static final String EXTERNAL_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();

	public static final String ROOT_DIR = EXTERNAL_DIR + "/zaltatrofm/";

	public static final String APK_DIR = ROOT_DIR + "apk/";

	public static final String SHARE_IMAGE_DIR = ROOT_DIR + "share/";

	public static final String IMAGE_CACHE_DIR = ROOT_DIR + "image/";

	/** The disk cache of the image loader (universal-image-loader keeps its own file names). */
	public static final String IMAGE_LOADER_DIR = ROOT_DIR + "imageloader/";

	public static final String BLUR_CACHE_DIR = ROOT_DIR + "blur/";

	/** Cached server pages (JSON) shown before the network answers. */
	public static final String PAGE_CACHE_DIR = ROOT_DIR + "page/";

	/** Downloaded programmes. */
	public static final String PROGRAM_DIR = ROOT_DIR + "program/";

	/** Programme audio cached while it plays. */
	public static final String PROGRAM_CACHE_DIR = ROOT_DIR + "cache/";

	/** APKs downloaded from the featured-apps page. */
	public static final String MARKET_DIR = ROOT_DIR + "market/";

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
