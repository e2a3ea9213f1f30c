package com.zaltatro.fm.app;

import android.content.Context;

/**
 * The ":player" ("back") process's preference provider; the main process gets it from the
 * playback service.
 */
public class ProdAppConfig extends PreferenceProviderHolder {

	public ProdAppConfig(Context context) {
		super(context);
	}
}
