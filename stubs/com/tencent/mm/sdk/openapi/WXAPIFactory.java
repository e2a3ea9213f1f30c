/*
 * Stand-in for the WeChat SDK's WXAPIFactory (WeChat is not on this device and the SDK is not
 * served). The API it makes reads an answer from the intent extras "_wxapi_command_type" and
 * "_wxapi_baseresp_errcode" and hands it to the handler's onResp; nothing here sends such an
 * intent, since no payment reaches WeChat: WeChat is installed when a launcher start of its
 * package resolves (never under test), and a request sent to it is not delivered.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	public static final String EXTRA_ERROR_CODE = "_wxapi_baseresp_errcode";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm") != null;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
					return false;
				}
				final int type = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
				resp.errCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
