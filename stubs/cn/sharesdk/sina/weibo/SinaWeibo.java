/* Stand-in for ShareSDK's SinaWeibo platform: its name, under which ShareSDK.getPlatform hands it out. */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}
}
