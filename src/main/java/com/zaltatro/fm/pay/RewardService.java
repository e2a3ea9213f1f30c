package com.zaltatro.fm.pay;

import android.content.Context;
import android.net.Uri;

import com.zaltatro.fm.djspace.entity.DJInfo;
import com.zaltatro.fm.entry.cash.CashInfo;
import com.zaltatro.fm.entry.reward.RewardInfo;
import com.zaltatro.fm.mycenter.api.WealthApi;
import com.zaltatro.fm.util.JsonUtil;
import com.zaltatro.framework.component.base.ApiException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Tips (RewardActivity) and gold-coin withdrawals (WithdrawActivity) through the wealth API; a
 * failed call throws ApiException.
 */
public class RewardService {

	private static RewardService instance;

	public static synchronized RewardService getInstance() {
		if (instance == null) {
			instance = new RewardService();
		}
		return instance;
	}

	/** The balance, the preset amounts and who has tipped the DJ (djId) or the program (recordKey). */
	public RewardInfo getRewardInfo(Context context, String djId, String recordKey) {
		String path = "/v1/reward/info?dj_id=" + Uri.encode(djId) + "&record_key=" + Uri.encode(recordKey);
		return read(WealthApi.call(context, path, null), RewardInfo.class);
	}

	/** Pays the tip from the ku-coin balance: -1 when paid, else the balance, which is too small. */
	public Double reward(Context context, List<DJInfo> djs, double amount, String recordKey) {
		try {
			JSONArray djIds = new JSONArray();
			for (DJInfo dj : djs) {
				djIds.put(dj.getDjId());
			}
			JSONObject body = new JSONObject().put("dj_ids", djIds).put("amount", amount)
					.put("record_key", recordKey);
			return new JSONObject(WealthApi.call(context, "/v1/reward", body)).getDouble("remain");
		} catch (JSONException e) {
			throw ApiException.createParseError(e);
		}
	}

	/** The withdrawal options (gold coins and their yuan) and the gold-coin balance. */
	public CashInfo getCashInfo(Context context) {
		return read(WealthApi.call(context, "/v1/wealth/cash", null), CashInfo.class);
	}

	/** Asks to pay goldCoins out to an Alipay account; returns when the server took it. */
	public void applyWithdraw(Context context, String alipayAccount, String realName, int goldCoins) {
		try {
			WealthApi.call(context, "/v1/wealth/withdraw", new JSONObject().put("account", alipayAccount)
					.put("name", realName).put("gold_coin", goldCoins));
		} catch (JSONException e) {
			throw ApiException.createParseError(e);
		}
	}

	private static <T> T read(String json, Class<T> type) {
		try {
			return JsonUtil.fromJson(json, type);
		} catch (RuntimeException e) {
			throw ApiException.createParseError(e);
		}
	}
}
