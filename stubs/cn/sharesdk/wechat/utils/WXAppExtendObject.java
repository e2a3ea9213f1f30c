/* Stand-in for WeChat's app-extend message object: the extra info an app message carries. */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String extInfo;
}
