/*
 * Turns the server's pay-request JSON into a WeChat PayReq and sends it through an IWXAPI made for
 * the activity. isSupported checks first that the WeChat app is installed.
 */
package com.zaltatro.fm.pay.weixin;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/** Pays through the WeChat app; its answer comes back to wxapi.WXPayEntryActivity. */
public class WeixinPayTask {
	private final IWXAPI api;

	public WeixinPayTask(Activity activity) {
		api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
	}

	public boolean isSupported() {
		return api.isWXAppInstalled();
	}

	/** payInfo: the server's pay request as JSON (PayInfoBuilder.buildWeixinPayInfo). */
	public boolean sendPayRequest(String payInfo) throws JSONException {
		// A missing key throws JSONException to the caller before anything is sent; the returned
		// flag is sendReq's own result.
		JSONObject json = new JSONObject(payInfo);
		PayReq req = new PayReq();
		req.appId = json.getString("appid");
		req.partnerId = json.getString("partnerid");
		req.prepayId = json.getString("prepayid");
		req.nonceStr = json.getString("noncestr");
		req.timeStamp = json.getString("timestamp");
		req.packageValue = json.getString("package");
		req.sign = json.getString("sign");
		return api.sendReq(req);
	}
}
