package com.zaltatro.fm.app;

import android.content.Context;

/**
 * The main ("fore") process's preference provider; the player process gets it when it binds.
 */
public class DevAppConfig extends PreferenceProviderHolder {

	public DevAppConfig(Context context) {
		super(context);
	}
}
