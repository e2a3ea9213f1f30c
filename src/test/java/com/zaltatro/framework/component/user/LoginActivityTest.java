package com.zaltatro.framework.component.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.db.entity.User;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.views.KGInputEditText;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Signing in by phone and password against the stand-in sign-in service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginActivityTest.App.class)
public class LoginActivityTest {

    /** The app without its playback and download services, which have no binder here. */
    public static class App extends KugouFMApplication {
        @Override
        public boolean bindService(Intent service, ServiceConnection connection, int flags) {
            return false;
        }
    }

    @Test
    public void phoneAndPasswordSignInStoresTheSession() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((KGInputEditText) activity.findViewById(R.id.login_username)).setText("13800000001");
            ((KGInputEditText) activity.findViewById(R.id.login_password)).setText("secret1");
            activity.findViewById(R.id.login_btn).performClick();
            for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(activity.isFinishing());
            AppPreferences prefs = AppPreferences.getInstance();
            assertTrue(prefs.getIsLogin());
            assertEquals("90001", prefs.getUserId());
            assertEquals("听友一号", prefs.getUsername());
            assertTrue(prefs.getUserSessionId().length() > 0);
            assertTrue(RuntimeEnvironment.getApplication()
                    .getSharedPreferences(LoginActivity.loginUsersPrefName, Context.MODE_PRIVATE).contains("13800000001"));
        } finally {
            server.stop();
            // the signed-in user lives as long as the process: later tests read the stored one
            User user = UserSession.getCurrentUser();
            user.setUserId(null);
            user.setAppId(null);
            user.setSessionId(null);
        }
    }
}
