/*
 * Handles WeChat SDK callbacks in an activity: the launching intent, and any later one, is passed
 * to the SDK, which calls back onReq or onResp on this object. A response closes the activity and,
 * for type 5, shows a success toast for code 0 or a failure toast for code -1.
 */
package com.zaltatro.fm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK handle is created once per activity instance and reused by onNewIntent.
        this.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        this.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this one, not the launching
        // intent.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Runs for every response, whatever its type or code; finish only requests closing, so the
        // toast below still shows.
        finish();
        if (baseResp.getType() == 5) {
            // Codes other than 0 and -1 show nothing.
            switch (baseResp.errCode) {
                case -1:
                    Toast.makeText(this, "支付失败,请稍后再试!", 0).show();
                    break;
                case 0:
                    Toast.makeText(this, "支付成功", 0).show();
                    break;
            }
        }
    }
}
