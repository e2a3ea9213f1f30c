/*
 * Drives LoginActivity end to end with Robolectric against StandIn's RadioApiServer. The flows
 * covered are phone registration and password reset through RegisterFragment's steps, password
 * sign-in for both account kinds, and third-party platform sign-ins that are fed through
 * Platform.setAccountForTest. The network calls finish on worker threads, so each test clicks and
 * then polls with await, which sleeps and idles the main looper until a step advances or the
 * activity finishes. Results are read back from AppPreferences and from the remembered-user
 * SharedPreferences, and each sign-in test ends with forgetUser.
 */
package com.zaltatro.framework.component.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.TestKugouFMApplication;
import com.zaltatro.fm.channel.ChannelFragment;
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

/**
 * Signing in, registering and resetting the password against the stand-in sign-in service. Each
 * test leaves its server running: the favourites sync that a sign-in starts in the background
 * still talks to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginActivityTest.App.class)
public class LoginActivityTest {

    /**
     * The app without its playback and download services, which have no binder here; started as
     * the host starts the app, so that its crash handler does not outlive the test.
     */
    public static class App extends TestKugouFMApplication {
        @Override
        public boolean bindService(Intent service, ServiceConnection connection, int flags) {
            // Returning false reports that no binding was made, so the app's service connections
            // are never called back.
            return false;
        }
    }

    /** Runs the main looper until the condition holds (the network calls run on worker threads). */
    private static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 25 ms, about five seconds in all, before giving up.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            // Idling after each sleep delivers what the worker threads posted to the main looper;
            // that delivery is what advances a step or finishes the activity.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks one final time, so the answer reflects the state after the last idle even when
        // the loop ran out.
        return condition.call();
    }

    /**
     * The ids name the app's KGInputEditText wrappers, and the text is set through the wrapper.
     */
    private static void type(LoginActivity activity, int id, String text) {
        ((KGInputEditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void registeringByPhoneSignsTheNewAccountIn() throws Exception {
        // The server is kept so the test can read the check code it issued.
        RadioApiServer server = StandIn.start();
        try {
            final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Opens the registration form; the idle commits its fragment transaction so it can be
            // looked up.
            activity.findViewById(R.id.login_registered).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The fragment is added under ChannelFragment's simple name, not under its own class
            // name.
            final RegisterFragment register = (RegisterFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(ChannelFragment.class.getSimpleName());
            type(activity, R.id.phone_txt, "13900000002");
            activity.findViewById(R.id.next_btn).performClick();
            // Step 1 is reached only after the server has accepted the phone number.
            assertTrue(await(() -> register.getStep() == 1));
            // Uses the same code the server issued for this phone.
            type(activity, R.id.verify_code_txt, server.getCheckCode("13900000002"));
            Thread.sleep(2000); // the next button takes one click in two seconds
            activity.findViewById(R.id.next_btn).performClick();
            assertTrue(await(() -> register.getStep() == 2));
            type(activity, R.id.username_txt, "新的听友");
            type(activity, R.id.password_txt, "abc123");
            // Two-second wait again before the final next click.
            Thread.sleep(2000);
            activity.findViewById(R.id.next_btn).performClick();
            // Registration ends by signing in and closing the activity, and the stored name is the
            // one typed at step 2.
            assertTrue(await(activity::isFinishing));
            assertTrue(AppPreferences.getInstance().getIsLogin());
            assertEquals("新的听友", AppPreferences.getInstance().getUsername());
        } finally {
            forgetUser();
        }
    }

    @Test
    public void aResetPasswordSignsIn() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // The same RegisterFragment opens, this time for the reset flow.
            activity.findViewById(R.id.login_findpassword).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            final RegisterFragment reset = (RegisterFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(ChannelFragment.class.getSimpleName());
            type(activity, R.id.phone_txt, "13800000001");
            activity.findViewById(R.id.next_btn).performClick();
            assertTrue(await(() -> reset.getStep() == 1));
            type(activity, R.id.verify_code_txt, server.getCheckCode("13800000001"));
            Thread.sleep(2000); // the next button takes one click in two seconds
            activity.findViewById(R.id.next_btn).performClick();
            assertTrue(await(() -> reset.getStep() == 2));
            type(activity, R.id.reset_password_txt, "newpass1");
            Thread.sleep(2000);
            activity.findViewById(R.id.next_btn).performClick();
            // fragmentOpen is a static flag on LoginActivity; false means the reset fragment has
            // closed and the sign-in form is back.
            assertTrue(await(() -> !LoginActivity.fragmentOpen));
            type(activity, R.id.login_username, "13800000001");
            // The old password, which must now be refused.
            type(activity, R.id.login_password, "secret1");
            activity.findViewById(R.id.login_btn).performClick();
            // A refusal puts a message in the tip view and leaves the activity open.
            assertTrue(await(() -> ((TextView) activity.findViewById(R.id.tip_text_view)).getText().length() > 0));
            assertFalse(activity.isFinishing());
            // Two seconds pass before the next click on the sign-in button.
            Thread.sleep(2000);
            type(activity, R.id.login_password, "newpass1");
            activity.findViewById(R.id.login_btn).performClick();
            // The new password from the reset signs in and closes the activity.
            assertTrue(await(activity::isFinishing));
            assertTrue(AppPreferences.getInstance().getIsLogin());
        } finally {
            forgetUser();
        }
    }

    @Test
    public void theSecondAccountKindSignsInByName() throws Exception {
        StandIn.start();
        try {
            final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Switches the form to the second account kind before typing a name instead of a
            // phone.
            activity.findViewById(R.id.login_kugou).performClick();
            type(activity, R.id.login_username, "听友一号");
            type(activity, R.id.login_password, "secret1");
            activity.findViewById(R.id.login_btn).performClick();
            assertTrue(await(activity::isFinishing));
            // That account kind stores user id 90001 and is marked as not an FM user.
            assertEquals("90001", AppPreferences.getInstance().getUserId());
            assertFalse(AppPreferences.getInstance().getIsFmUser());
            // The name is remembered in kugouLoginUsersPrefName, apart from the phone accounts
            // kept in loginUsersPrefName.
            assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(
                    LoginActivity.kugouLoginUsersPrefName, Context.MODE_PRIVATE).contains("听友一号"));
        } finally {
            forgetUser();
        }
    }

    @Test
    public void aRefusedPlatformSignInLeavesTheUserSignedOut() throws Exception {
        StandIn.start();
        try {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            activity.findViewById(R.id.login_sina).performClick();
            // No await is used here: the refusal has been shown by the time one idle has run.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("登录失败", ((TextView) activity.findViewById(R.id.tip_text_view)).getText().toString());
            assertFalse(activity.isFinishing());
            assertFalse(AppPreferences.getInstance().getIsLogin());
        } finally {
            forgetUser();
        }
    }

    /**
     * A platform sign-in that succeeds: the first one pushes the platform's name to the server
     * (ticket "True"); a later one takes the name the server keeps.
     */
    @Test
    public void aPlatformSignInMakesAnAccountThenFindsIt() throws Exception {
        StandIn.start();
        try {
            // Arguments, as far as the test relies on them: a token, the platform-side id "qz-7"
            // and the nickname; the id stays the same across both sign-ins.
            cn.sharesdk.framework.Platform.setAccountForTest("token1", "qz-7", "空间听友", "", "f");
            final LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
            first.findViewById(R.id.login_qq).performClick();
            assertTrue(await(first::isFinishing));
            assertTrue(AppPreferences.getInstance().getIsLogin());
            assertEquals("空间听友", AppPreferences.getInstance().getUsername());
            String userId = AppPreferences.getInstance().getUserId();
            // Signs out between the two sign-ins so the second goes through the server again.
            forgetUser();
            // Same platform id, with a new token and a different nickname.
            cn.sharesdk.framework.Platform.setAccountForTest("token2", "qz-7", "别的名字", "", "f");
            final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
            again.findViewById(R.id.login_qq).performClick();
            assertTrue(await(again::isFinishing));
            // The id finds the account made the first time, so the user id is unchanged and the
            // name stays the first one, not "别的名字".
            assertEquals(userId, AppPreferences.getInstance().getUserId());
            assertEquals("空间听友", AppPreferences.getInstance().getUsername());
        } finally {
            // Clears the hook so later tests see no platform account.
            cn.sharesdk.framework.Platform.setAccountForTest((String[]) null);
            forgetUser();
        }
    }

    /** A phone number typed before choosing a platform sign-in is not kept as an account. */
    @Test
    public void aPlatformSignInKeepsNoTypedPhoneAsAnAccount() throws Exception {
        StandIn.start();
        try {
            cn.sharesdk.framework.Platform.setAccountForTest("token1", "qz-8", "空间听友", "", "f");
            final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // A phone typed into the name field before the platform button is clicked.
            type(activity, R.id.login_username, "13800000002");
            activity.findViewById(R.id.login_qq).performClick();
            assertTrue(await(activity::isFinishing));
            // Only the remembered-name prefs are checked: the typed phone must not be added to
            // them.
            assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(
                    LoginActivity.kugouLoginUsersPrefName, Context.MODE_PRIVATE).contains("13800000002"));
        } finally {
            cn.sharesdk.framework.Platform.setAccountForTest((String[]) null);
            forgetUser();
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
            // The same polling as await, written inline: 200 rounds of 25 ms, idling after each.
            for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(activity.isFinishing());
            AppPreferences prefs = AppPreferences.getInstance();
            assertTrue(prefs.getIsLogin());
            assertEquals("90001", prefs.getUserId());
            assertEquals("听友一号", prefs.getUsername());
            // Only checked as non-empty, since the session id is issued by the server.
            assertTrue(prefs.getUserSessionId().length() > 0);
            // A phone sign-in remembers the phone under loginUsersPrefName.
            assertTrue(RuntimeEnvironment.getApplication()
                    .getSharedPreferences(LoginActivity.loginUsersPrefName, Context.MODE_PRIVATE).contains("13800000001"));
        } finally {
            forgetUser();
        }
    }

    /** Selecting the typed name and deleting it empties the field. */
    @Test
    public void deletingTheSelectedNameEmptiesTheField() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        KGInputEditText name = activity.findViewById(R.id.login_username);
        name.setText("13800000001");
        // Deletes all 11 characters from the inner EditText's Editable; the wrapper's getText must
        // reflect the edit.
        name.getEditText().getText().delete(0, 11);
        assertEquals("", name.getText());
    }

    /** Signs out; the user object lives as long as the process, and later tests read the stored one. */
    public static void forgetUser() {
        // The cleared session still leaves the same process-wide user object, so its ids are
        // nulled field by field.
        UserSession.clearSession();
        User user = UserSession.getCurrentUser();
        user.setUserId(null);
        user.setAppId(null);
        user.setSessionId(null);
    }
}
