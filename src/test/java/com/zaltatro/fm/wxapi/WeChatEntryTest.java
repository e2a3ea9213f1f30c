/*
 * Runs the two activities that WeChat launches in the app through Robolectric, under the login
 * tests' App, whose bindService binds nothing. The pay-result screen must show its result as a
 * toast and then finish. The entry screen must show the text extra it receives as a toast, and
 * when built without extras it must start EntryActivity.
 */
package com.zaltatro.fm.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zaltatro.fm.splash.EntryActivity;
import com.zaltatro.framework.component.user.LoginActivityTest;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The screens WeChat opens in the app: a pay result, and a message for the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginActivityTest.App.class)
public class WeChatEntryTest {

    @Test
    public void aPayResultIsToldAndTheScreenCloses() {
        // Command type 5 with error code 0 is the pair this test expects to be toasted as a
        // success; setup() runs create, start and resume, so both the toast and finish() must
        // happen within those callbacks.
        Intent paid = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, 5).putExtra(WXAPIFactory.EXTRA_ERROR_CODE, 0);
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class, paid).setup().get();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMessageFromWeChatIsShownOrOpensTheApp() {
        Intent shown = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "来自微信的消息");
        Robolectric.buildActivity(WXEntryActivity.class, shown).setup();
        // ShadowToast keeps the latest toast text, so the extra must be shown unchanged.
        assertEquals("来自微信的消息", ShadowToast.getTextOfLatestToast());

        // With no extras, the activity must hand off instead of toasting; Robolectric records the
        // started intent rather than launching it, and getNextStartedActivity reads it back.
        WXEntryActivity opens = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertEquals(EntryActivity.class.getName(), shadowOf(opens).getNextStartedActivity().getComponent().getClassName());
    }
}
