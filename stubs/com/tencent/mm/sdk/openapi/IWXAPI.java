/* Stand-in for the WeChat SDK's IWXAPI; see WXAPIFactory. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	/** Whether the WeChat app is on this device. */
	boolean isWXAppInstalled();

	/** Hands a request to WeChat; false when it could not be sent. */
	boolean sendReq(BaseReq req);

	/** Reads WeChat's answer from an intent; false when the intent carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
