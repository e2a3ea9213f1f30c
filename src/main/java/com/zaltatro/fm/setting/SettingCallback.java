/*
 * Callback with a refresh hook and an enabled-state change notification.
 */
package com.zaltatro.fm.setting;

public interface SettingCallback {

	public void onRefresh();
	
	public void onStateChanged(boolean enable);
}
