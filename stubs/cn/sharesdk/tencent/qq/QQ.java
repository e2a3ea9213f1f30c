/* Stand-in for ShareSDK's QQ platform: its name, under which ShareSDK.getPlatform hands it out. */
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
