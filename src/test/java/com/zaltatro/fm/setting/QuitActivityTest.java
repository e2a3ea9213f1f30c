package com.zaltatro.fm.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.framework.component.user.LoginActivityTest;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The profile screen of a signed-in user, and signing out from it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginActivityTest.App.class)
public class QuitActivityTest {

    @Test
    public void showsTheNicknameAndSignsOut() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            AppPreferences prefs = AppPreferences.getInstance();
            prefs.setIsLogin(true);
            prefs.setUserId("90001");
            prefs.setUsername("听友一号");
            prefs.setUserSessionId("s1");
            QuitActivity activity = Robolectric.buildActivity(QuitActivity.class).setup().get();
            assertEquals("听友一号", ((TextView) activity.findViewById(R.id.nick_name)).getText().toString());
            activity.findViewById(R.id.quit_btn).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.sureBtn).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(6, shadowOf(activity).getResultCode());
            for (int i = 0; i < 200 && !prefs.getUserSessionId().isEmpty(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("", prefs.getUserSessionId());
            assertFalse(prefs.getIsLogin());
        } finally {
            LoginActivityTest.forgetUser();
        }
    }
}
