/* Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request, by type and error code. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
