/* Stand-in for ShareSDK's Wechat platform: its name, under which ShareSDK.getPlatform hands it out. */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {
	public static final String NAME = "Wechat";

	public static class ShareParams extends Platform.ShareParams {
	}
}
