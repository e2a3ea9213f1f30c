/*
 * Stand-in for ShareSDK (the share SDK is not served): hands out a Platform for each of the
 * platform names the app uses. Sharing goes to Android's own share sheet; see Platform.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.Arrays;
import java.util.List;

public class ShareSDK {
	private static final List<String> NAMES = Arrays.asList(SinaWeibo.NAME, QQ.NAME, QZone.NAME, Wechat.NAME,
			WechatMoments.NAME);

	/** Nothing to set up: the share sheet needs no keys. */
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	/** null for a name that no platform has. */
	public static Platform getPlatform(Context context, String name) {
		return NAMES.contains(name) ? new Platform(context.getApplicationContext(), name) : null;
	}
}
