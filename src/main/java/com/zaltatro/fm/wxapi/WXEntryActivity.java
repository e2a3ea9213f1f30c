/*
 * Handles WeChat requests through ShareSDK's handler activity: a get-message request opens this
 * app's launch activity, and a show-message request carrying an app-extend object shows its
 * extInfo in a short toast.
 */
package com.zaltatro.fm.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity{

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
        Intent iLaunchMyself = getPackageManager().
        		getLaunchIntentForPackage(getPackageName());
        
        startActivity(iLaunchMyself);
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		  // Null messages and any other media type are ignored.
		  if (msg == null || msg.mediaObject == null || 
		  (! (msg.mediaObject instanceof WXAppExtendObject))) 
			   { 
			     return; 
			   } 
	           WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject; 
	           Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
	}
}
