/*
 * Fetches and restores app update info. fetchUpdateInfo sends a fixed four-entry request through
 * the inherited request method, with an UpdateInfo as the callback. That callback parses the JSON
 * reply into its fields and into the shared StorageUtils.versionUrl. loadSavedUpdateInfo instead
 * rebuilds an UpdateInfo from values stored in AppPreferences, so both paths leave the download
 * URL in the same static field.
 */
package com.zaltatro.fm.update;

import android.content.Context;

import com.zaltatro.fm.app.NetworkRequestHelper;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.util.StorageUtils;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 检查软件更新 继承封装基础共用的请求
 * 
 */
public class UpdateChecker extends NetworkRequestHelper {
	private AppPreferences preferences = null;

	public UpdateChecker(Context context) {
		super(context);
		preferences = AppPreferences.getInstance();
	}

	/**
	 * 更新信息
	 * 
	 */
	public class UpdateInfo extends NetworkRequestHelper.ResultCallback {

		/**
		 * These defaults mean no update, and they remain unless setResponseData parses a reply or
		 * the setters are called.
		 */
		private boolean newVersion = false;
		private String versionInfo = "";
		private int versionCode = -1;
		private String versionName = "";

		@Override
		public void setResponseData(byte[] result) {
			String res = new String(result);
			try {
				JSONObject json = new JSONObject(res);
				// Keys are read in this order, so a missing later key throws, leaves earlier
				// fields and versionUrl as already set, and forces newVersion back to false.
				newVersion = json.getBoolean("new_version");
				versionInfo = json.getString("version_info");
				StorageUtils.versionUrl = json.getString("version_url");
				versionCode = json.getInt("version_code");
				versionName = json.getString("version_name");
			} catch (Exception e) {
				newVersion = false;
			}
		}

		public boolean isNewVersion() {
			return newVersion;
		}

		public void setNewVersion(boolean newVersion) {
			this.newVersion = newVersion;
		}

		public String getVersionInfo() {
			return versionInfo;
		}

		public void setVersionInfo(String versionInfo) {
			this.versionInfo = versionInfo;
		}

		public int getVersionCode() {
			return versionCode;
		}

		public void setVersionCode(int versionCode) {
			this.versionCode = versionCode;
		}

		public String getVersionName() {
			return versionName;
		}

		public void setVersionName(String versionName) {
			this.versionName = versionName;
		}
	}

	/**
	 * 获取最新版本信息
	 */
	public UpdateInfo fetchUpdateInfo() {
		// LinkedHashMap keeps insertion order, so the entries go out as keys "1" to "4" in
		// sequence.
		LinkedHashMap<String, Object> dataMap = new LinkedHashMap<String, Object>();
		dataMap.put("1", "update");
		dataMap.put("2", "android_update");
		dataMap.put("3", "kugoufm");
		dataMap.put("4", StorageUtils.getAppIdentifier(context));

		UpdateInfo info = new UpdateInfo();
		request(dataMap, info);
		return info;
	}

	public UpdateInfo loadSavedUpdateInfo() {
		UpdateInfo info = new UpdateInfo();
		int backupVersion = preferences.getBackupVersion();
		int newCodeVersion = preferences.getNewVersionCode();
		// Example: a backup version of 12 and a saved new code of 13 yield an update; equal
		// values, such as both 13, yield none.
		if (backupVersion < newCodeVersion) {
			info.setNewVersion(true);
			info.setVersionCode(preferences.getNewVersionCode());
			info.setVersionInfo(preferences.getNewVersionContent());
			info.setVersionName(preferences.getNewVersionName());
			StorageUtils.versionUrl = preferences.getNewVersionUrl();
		} else {
			info.setNewVersion(false);
		}
		return info;
	}
}
