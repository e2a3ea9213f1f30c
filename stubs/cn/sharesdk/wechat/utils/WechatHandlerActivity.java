/*
 * Stand-in for ShareSDK's WechatHandlerActivity, the screen WeChat opens with a message for the
 * app (WeChat is not on this device). A start with an "extInfo" extra is an app message to show;
 * any other start asks the app to open. The screen closes after handing the message on.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
	public static final String EXTRA_EXT_INFO = "extInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXMediaMessage message = new WXMediaMessage();
		String extInfo = getIntent().getStringExtra(EXTRA_EXT_INFO);
		if (extInfo != null) {
			WXAppExtendObject object = new WXAppExtendObject();
			object.extInfo = extInfo;
			message.mediaObject = object;
			onShowMessageFromWXReq(message);
		} else {
			onGetMessageFromWXReq(message);
		}
		finish();
	}

	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
