/*
 * Stand-in for the app's XG push helper: the XG push SDK and its server are not to be had here,
 * so registering, unregistering and binding the device token reach no service and no push
 * message ever arrives.
 */
package com.zaltatro.fm.xg_push;

import android.content.Context;

public class PushHelper {

	/** Registers the device for push (no push service here). */
	public static void init(Context context) {
	}

	/** Stops push for the device (no push service here). */
	public static void unregister(Context context) {
	}

	/** Binds the device token to the signed-in user on the push server (none here). */
	public static void bindTokenSimple(String deviceToken) {
	}
}
