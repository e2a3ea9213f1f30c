package com.zaltatro.fm.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

/**
 * Where the app keeps its files and databases, and what it reads about the device and the
 * installed app.
 */
public class StorageUtils {

	/** The APK URL of the newest version, set by the update check. */
	public static String versionUrl;

	/** Creates the app's folders on external storage when it is mounted. */
	public static void ensureDirs(Context context) {
		if (!StoragePaths.isSdCardMounted()) {
			return;
		}
		String[] dirs = { StoragePaths.ROOT_DIR, StoragePaths.IMAGE_CACHE_DIR, StoragePaths.PAGE_CACHE_DIR,
				StoragePaths.PROGRAM_DIR, StoragePaths.PROGRAM_CACHE_DIR, StoragePaths.BLUR_CACHE_DIR };
		for (String dir : dirs) {
			FileUtils.makeDirs(dir);
		}
	}

	/** Creates the image cache folder of one key (a channel's logo images). */
	public static void ensureDir(String key) {
		if (StoragePaths.isSdCardMounted()) {
			FileUtils.makeDirs(StoragePaths.IMAGE_CACHE_DIR + key);
		}
	}

	/** The path a user's cached image is kept under, from the user name. */
	public static String buildKey(String name) {
		return StoragePaths.IMAGE_CACHE_DIR + new Md5Digest().digest(name == null ? "" : name);
	}

	/** The length of a text where each character outside ASCII (e.g. Chinese) counts twice. */
	public static int calculateLength(String text) {
		int length = 0;
		for (int i = 0; i < text.length(); i++) {
			length += text.charAt(i) < 0x80 ? 1 : 2;
		}
		return length;
	}

	/** Width and height of the screen in pixels. */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** Identifies this build to the update server: its version code. */
	public static String getAppIdentifier(Context context) {
		return String.valueOf(getVersionCode(context));
	}

	/** A meta-data value of the application's manifest entry, or "" when there is none. */
	public static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			Object value = metaData == null ? null : metaData.get(name);
			return value == null ? "" : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The distribution channel (market) id of this build. */
	public static String getAppId(Context context) {
		return getMetaData(context, "UMENG_CHANNEL");
	}

	/** The device id, or the Android id where the phone id may not be read; "" when neither is. */
	public static String getImei(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm == null ? null : tm.getDeviceId();
		} catch (RuntimeException e) {
			// no READ_PHONE_STATE
		}
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	/** The machine id sent with statistics: the MD5 of the device id. */
	public static String getMid(Context context) {
		return new Md5Digest().digest(getImei(context));
	}

	/** A new random id for one report. */
	public static String getUuid() {
		return UUID.randomUUID().toString();
	}

	private static String getOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm == null ? null : tm.getNetworkOperator();
		return operator == null ? "" : operator;
	}

	/** Mobile country code, "" without a network operator. */
	public static String getMcc(Context context) {
		String operator = getOperator(context);
		return operator.length() >= 3 ? operator.substring(0, 3) : "";
	}

	/** Mobile network code, "" without a network operator. */
	public static String getMnc(Context context) {
		String operator = getOperator(context);
		return operator.length() > 3 ? operator.substring(3) : "";
	}

	public static String getCarrier(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getNetworkOperatorName();
		return name == null ? "" : name;
	}

	/** Total RAM in bytes (MemTotal of /proc/meminfo), 0 when unknown. */
	public static long getTotalRam() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					return Long.parseLong(line.replaceAll("[^0-9]", "")) * 1024;
				}
			}
		} catch (IOException | NumberFormatException e) {
			// unknown
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
		}
		return 0;
	}

	/** Total bytes of the external storage. */
	public static long getTotalStorage() {
		return new File(StoragePaths.EXTERNAL_DIR).getTotalSpace();
	}

	/** Free bytes where the databases are kept. */
	public static long getAvailableSpace(Context context) {
		return new File(getResourceDir(context)).getUsableSpace();
	}

	/** The external storage can take the app's files. */
	public static boolean isStorageAvailable(Context context) {
		return StoragePaths.isSdCardMounted();
	}

	/** The app's own cache folder can be written. */
	public static boolean isCacheAvailable(Context context) {
		File dir = context.getCacheDir();
		return dir != null && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
	}

	/** The app's private data folder, ending with "/". */
	public static String getDataDir(Context context) {
		return context.getApplicationInfo().dataDir + "/";
	}

	/** The folder the resource database (resource.db) is unpacked into: the databases folder. */
	public static String getResourceDir(Context context) {
		File dir = context.getDatabasePath("resource.db").getParentFile();
		dir.mkdirs();
		return dir.getPath();
	}

	public static String getResourceDatabasePath(Context context) {
		return context.getDatabasePath("resource.db").getPath();
	}

	/** Where a downloaded resource pack is kept until it is unpacked. */
	public static String getResourcePackagePath(Context context) {
		return getDataDir(context) + "resource_pack.zip";
	}

	/** Opens an asset, or gives null when there is none by that name. */
	public static InputStream openAsset(Context context, String name) {
		try {
			return context.getAssets().open(name);
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean isScreenOff(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm != null && !pm.isInteractive();
	}

	public static boolean isScreenLocked(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return km != null && km.isKeyguardLocked();
	}

	/** No activity of the app is in the foreground. */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}

	/** Song polling is skipped while no network is connected. */
	public static boolean shouldSkipPoll(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null || !info.isConnected();
	}

	public static boolean isIntentAvailable(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/** Hands the APK file to the system installer. */
	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Puts a launcher shortcut to the activity on the home screen. */
	public static void createShortcut(Context context, Class<? extends Activity> activity) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.setClassName(context, activity.getName());
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getApplicationInfo().loadLabel(context.getPackageManager()));
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon));
		context.sendBroadcast(shortcut);
	}
}
