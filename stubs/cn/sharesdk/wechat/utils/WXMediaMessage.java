/* Stand-in for the WeChat message that ShareSDK's WechatHandlerActivity hands on. */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
	public IMediaObject mediaObject;

	public interface IMediaObject {
	}
}
