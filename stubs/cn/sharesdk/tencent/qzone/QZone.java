/* Stand-in for ShareSDK's QZone platform: its name, under which ShareSDK.getPlatform hands it out. */
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
