/*
 * Stand-in for ShareSDK (the share SDK is not served): hands out one Platform per name. Sharing
 * goes to Android's own share sheet; see Platform.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static synchronized void initSDK(Context context) {
		Context app = context.getApplicationContext();
		for (String name : new String[] {SinaWeibo.NAME, QQ.NAME, QZone.NAME, Wechat.NAME, WechatMoments.NAME}) {
			if (!platforms.containsKey(name)) {
				platforms.put(name, new Platform(app, name));
			}
		}
	}

	public static synchronized void stopSDK(Context context) {
		platforms.clear();
	}

	/** null for a name that no platform has. */
	public static synchronized Platform getPlatform(Context context, String name) {
		initSDK(context);
		return platforms.get(name);
	}
}
