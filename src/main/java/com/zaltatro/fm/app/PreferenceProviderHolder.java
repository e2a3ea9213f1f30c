package com.zaltatro.fm.app;

import android.content.Context;

import com.zaltatro.fm.preference.provider.IPreference;
import com.zaltatro.fm.preference.provider.PreferenceCache;

/**
 * This process's preference provider: readies the stores and holds the binder through which the
 * other process puts its writes into them.
 */
public class PreferenceProviderHolder {

	private final IPreference preference;

	public PreferenceProviderHolder(Context context) {
		PreferenceCache.init(context);
		preference = new IPreference.IPreferenceStub() {
			@Override
			public void putValue(String storeName, String key, Object value) {
				PreferenceCache.applyRemote(storeName, key, value);
			}
		};
	}

	public IPreference getPreference() {
		return preference;
	}
}
