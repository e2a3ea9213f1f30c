/*
 * Re-enables the system keyguard through a KeyguardManager and one KeyguardLock, each created on
 * first use and kept in static fields for later calls.
 */
package com.zaltatro.fm.lockscreen;

import android.app.KeyguardManager;
import android.content.Context;

/** 
 * @Description: Keyguard工具类
 */
public class KeyguardHelper {

	private static KeyguardManager keyguardManager = null;
	private static KeyguardManager.KeyguardLock keyguardLock = null;

	/**
	 * 重新打开锁屏
	 * @param context
	 */
	public static void restoreKeyguard(Context context) {
		if (keyguardManager == null) {
			keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		}
		if (keyguardLock == null) {
			keyguardLock = keyguardManager.newKeyguardLock("KGLcokScreen");
		}
		// The keyguard is re-enabled only when it is not already restricting input.
		if (!keyguardManager.inKeyguardRestrictedInputMode()) {
			keyguardLock.reenableKeyguard();
		}
	}

}
