package com.zaltatro.fm.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.util.Md5Digest;
import com.zaltatro.framework.component.user.LoginRequester;
import com.zaltatro.framework.component.user.Session;
import com.zaltatro.framework.component.user.UserInfoFetcher;
import com.zaltatro.framework.component.user.LoginActivityTest;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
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
            // The screen reads these preferences during setup, so they must be set before the
            // activity is built.
            prefs.setIsLogin(true);
            prefs.setUserId("90001");
            prefs.setUsername("听友一号");
            prefs.setUserSessionId("s1");
            QuitActivity activity = Robolectric.buildActivity(QuitActivity.class).setup().get();
            assertEquals("听友一号", ((TextView) activity.findViewById(R.id.nick_name)).getText().toString());
            activity.findViewById(R.id.quit_btn).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            // Sign-out happens only after the confirm dialog's sure button, not on the first
            // click.
            confirm.findViewById(R.id.sureBtn).performClick();
            assertTrue(activity.isFinishing());
            // The activity finishes with result code 6 for its caller.
            assertEquals(6, shadowOf(activity).getResultCode());
            // The session is cleared later than finish(); polls up to 200 times, 25 ms of real
            // time each with the main looper drained, about five seconds.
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

    /** A new nickname, then a new head picture from the album through the crop screen, reach the server. */
    @Test
    public void changesTheNicknameAndTheHeadPicture() throws Exception {
        StandIn.start();
        try {
            Session session = new LoginRequester().login("13800000001", new Md5Digest().digest("secret1"));
            AppPreferences prefs = AppPreferences.getInstance();
            prefs.setIsLogin(true);
            prefs.setIsFmUser(true);
            prefs.setUserId(session.getUserId());
            prefs.setUsername("听友一号");
            prefs.setUserSessionId(session.getSessionId());
            final QuitActivity activity = Robolectric.buildActivity(QuitActivity.class).setup().get();
            activity.findViewById(R.id.nick_name_ll).performClick();
            Dialog rename = ShadowDialog.getLatestDialog();
            ((EditText) rename.findViewById(R.id.edit_text)).setText("夜里的听友");
            rename.findViewById(R.id.sureTxt).performClick();
            // The nickname label changes only after the rename has gone through, hence the wait
            // instead of a direct assert.
            assertTrue(await(() -> "夜里的听友".equals(((TextView) activity.findViewById(R.id.nick_name)).getText().toString())));

            ResolveInfo gallery = new ResolveInfo(); // a picture app on the phone
            gallery.activityInfo = new ActivityInfo();
            gallery.activityInfo.packageName = "com.example.gallery";
            gallery.activityInfo.name = "com.example.gallery.Pick";
            // Registering the picture app for the GET_CONTENT image intent gives the package
            // manager a match, so choosing the album has an activity to resolve to.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
            activity.findViewById(R.id.head_info_ll).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.album_txt).performClick();
            ShadowActivity shadow = shadowOf(activity);
            Intent album = shadow.getNextStartedActivity();
            // Returning a content URI as the album result makes the activity start the crop screen
            // next, which the following getNextStartedActivity picks up.
            shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
            Intent crop = shadow.getNextStartedActivity();
            Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            // The crop result carries the picture as a Bitmap extra named data; the activity
            // uploads it as the head picture.
            shadow.receiveResult(crop, Activity.RESULT_OK, new Intent("inline-data").putExtra("data", picture));
            UserInfoFetcher fetcher = new UserInfoFetcher();
            // The upload is asynchronous, so the server's user info is polled until its logo URL
            // points under /img/head/.
            assertTrue(await(() -> fetcher.fetchUserInfo(session.getUserId(), session.getSessionId()).getLogoUrl().contains("/img/head/")));
            assertEquals("夜里的听友", fetcher.fetchUserInfo(session.getUserId(), session.getSessionId()).getNickname());
        } finally {
            LoginActivityTest.forgetUser();
            // Besides forgetUser, the FM-user flag set in this test is reset so it does not carry
            // into other tests.
            AppPreferences.getInstance().setIsFmUser(false);
        }
    }

    /**
     * Checks the condition up to 200 times, sleeping 25 ms and running due main-looper tasks
     * between checks, then returns one last evaluation. A timeout yields false instead of
     * throwing, so the caller's assertTrue reports it.
     */
    private static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.call();
    }
}
