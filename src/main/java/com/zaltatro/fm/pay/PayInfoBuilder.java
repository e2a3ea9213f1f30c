package com.zaltatro.fm.pay;

import android.content.Context;

import com.zaltatro.fm.mycenter.api.WealthApi;
import com.zaltatro.framework.component.base.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for a recharge order (yuan, ku coins, free ku coins) and gives it in the form
 * each pay SDK takes: Alipay's order string, or WeChat's pay request as JSON.
 */
public class PayInfoBuilder {

	private static PayInfoBuilder instance;

	public static synchronized PayInfoBuilder getInstance() {
		if (instance == null) {
			instance = new PayInfoBuilder();
		}
		return instance;
	}

	public String buildAlipayInfo(Context context, double rmb, int kuCoins, int freeKuCoins) throws ApiException {
		try {
			return order(context, "alipay", rmb, kuCoins, freeKuCoins).getString("order_info");
		} catch (JSONException e) {
			throw ApiException.createParseError(e);
		}
	}

	public String buildWeixinPayInfo(Context context, double rmb, int kuCoins, int freeKuCoins) throws JSONException {
		return order(context, "weixin", rmb, kuCoins, freeKuCoins).getJSONObject("pay_req").toString();
	}

	private JSONObject order(Context context, String channel, double rmb, int kuCoins, int freeKuCoins)
			throws JSONException {
		JSONObject body = new JSONObject().put("channel", channel).put("pay_rmb", rmb)
				.put("ku_coin", kuCoins).put("free_ku_coin", freeKuCoins);
		return new JSONObject(WealthApi.call(context, "/v1/wealth/order", body));
	}
}
