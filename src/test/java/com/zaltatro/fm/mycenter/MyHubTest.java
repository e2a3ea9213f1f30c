/*
 * Checks the My tab's signed-out counts and the paths that change its signed-in state: signing in
 * through LoginActivity, signing out from the profile screen, and a renamed user after the static
 * session is cleared. Every test starts the RadioApiServer on its fixed port and, in a finally
 * block, forgets the user and stops the server. The rename helper signs in by writing the login
 * preferences directly, then changes the nickname on the profile screen. collect writes collected
 * programs into the show DAO for the update count.
 */
package com.zaltatro.fm.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.api.ProgramCollectManager;
import com.zaltatro.fm.db.dao.ShowInfoDao;
import com.zaltatro.fm.internalplayer.player.ShowInfo;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.setting.QuitActivity;
import com.zaltatro.fm.util.Md5Digest;
import com.zaltatro.fm.views.KGInputEditText;
import com.zaltatro.framework.component.user.LoginActivity;
import com.zaltatro.framework.component.user.LoginActivityTest;
import com.zaltatro.framework.component.user.LoginRequester;
import com.zaltatro.framework.component.user.Session;
import com.zaltatro.framework.component.user.UserSession;
import com.zaltatro.standin.RadioApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyHubTest {

    /**
     * The My tab signed out: collected programs counted with those the server has news for, no
     * downloads, recent listening or appointments; signing in from it shows the user and avatar.
     */
    @Test
    public void countsThenSigningInShowsTheUser() throws Exception {
        RadioApiServer server = MyTab.server();
        try {
            // the tab asks the server for news at most once in five hours: last asked long ago
            com.zaltatro.fm.preference.AppPreferences.getInstance().setNewProgramTime(0);
            // One collected program has episodes after its last-seen time and one has none, so the
            // tab's count is 1, not 2.
            collect(201, "夜色音乐", "2026-11-05 00:00:00"); // two episodes since
            collect(203, "民谣时光", "2026-12-01 00:00:00"); // none since
            MainActivity main = MyTab.open();
            View my = MainActivity.myCenterFragment.getView();
            assertEquals("1个节目有更新", MyTab.text(my, R.id.fragment_new_program_new_txt));
            assertEquals(View.VISIBLE, my.findViewById(R.id.fragment_new_red_tip).getVisibility());
            assertEquals("0个已下载文件", MyTab.text(my, R.id.fragment_new_textview_download_count));
            assertEquals("无最近收听", MyTab.text(my, R.id.radio_or_program));
            assertEquals("无直播预约节目", MyTab.text(my, R.id.broadname));
            assertEquals(View.GONE, my.findViewById(R.id.has_login_rl).getVisibility());

            my.findViewById(R.id.login_ll).performClick();
            // Robolectric records the login activity the tab starts for a result instead of
            // running it, so the test builds it from the recorded intent.
            Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
            ((KGInputEditText) login.findViewById(R.id.login_username)).setText("13800000001");
            ((KGInputEditText) login.findViewById(R.id.login_password)).setText("secret1");
            login.findViewById(R.id.login_btn).performClick();
            // Waits up to 100 × 100 ms for the login request to finish the activity.
            for (int i = 0; i < 100 && !login.isFinishing(); i++) {
                MyTab.settle(100);
            }
            assertTrue(login.isFinishing());
            // Gives the tab looper time to refresh its signed-in view and load the avatar.
            MyTab.settle(2000);
            assertEquals(View.VISIBLE, my.findViewById(R.id.has_login_rl).getVisibility());
            assertEquals(View.GONE, my.findViewById(R.id.login_ll).getVisibility());
            assertEquals("听友一号", MyTab.text(my, R.id.username_txt));
            ImageView head = my.findViewById(R.id.head_image);
            assertNotNull(head.getDrawable());
            // The avatar bitmap must be 90 pixels wide.
            assertEquals(90, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
        } finally {
            LoginActivityTest.forgetUser();
            server.stop();
        }
    }

    /** A sign-out on the profile screen after a new nickname there leaves the My tab signed out. */
    @Test
    public void signingOutAfterARenameShowsTheTabSignedOut() throws Exception {
        RadioApiServer server = MyTab.server();
        try {
            // Ends on the profile screen, signed in and renamed.
            QuitActivity profile = rename("夜里的听友");
            profile.findViewById(R.id.quit_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();
            // Stops waiting once the login flag clears, or after 100 rounds.
            for (int i = 0; i < 100 && AppPreferences.getInstance().getIsLogin(); i++) {
                MyTab.settle(100); // the sign-out ends in the background
            }
            // Activities built apart do not pass results to each other under Robolectric, so the
            // profile's result is handed to the main activity by hand.
            shadowOf(MainActivity.myCenterFragment.getActivity())
                    .receiveResult(profile.getIntent(), shadowOf(profile).getResultCode(), null);
            View my = MainActivity.myCenterFragment.getView();
            assertEquals(View.VISIBLE, my.findViewById(R.id.login_ll).getVisibility());
            assertEquals(View.GONE, my.findViewById(R.id.has_login_rl).getVisibility());
        } finally {
            LoginActivityTest.forgetUser();
            server.stop();
        }
    }

    /** A new nickname still shows on the My tab after a restart. */
    @Test
    public void aNewNicknameShowsAfterARestart() throws Exception {
        RadioApiServer server = MyTab.server();
        try {
            rename("夜里的听友");
            // a new process starts without this one's user object
            java.lang.reflect.Field user = UserSession.class.getDeclaredField("currentUser");
            user.setAccessible(true);
            user.set(null, null);
            MyTab.open();
            assertEquals("夜里的听友", MyTab.text(MainActivity.myCenterFragment.getView(), R.id.username_txt));
        } finally {
            LoginActivityTest.forgetUser();
            server.stop();
        }
    }

    /** Signed in as 听友一号, the user's row on the My tab opens the profile screen, where the nickname is changed. */
    private static QuitActivity rename(String nickname) throws Exception {
        // Logs in against the test server with the password's MD5 digest, for a real session id.
        Session session = new LoginRequester().login("13800000001", new Md5Digest().digest("secret1"));
        AppPreferences prefs = AppPreferences.getInstance();
        // Writing the login preferences directly makes the tab open signed in without going
        // through LoginActivity.
        prefs.setIsLogin(true);
        prefs.setUserId(session.getUserId());
        prefs.setUsername("听友一号");
        prefs.setUserSessionId(session.getSessionId());
        MainActivity main = MyTab.open();
        MainActivity.myCenterFragment.getView().findViewById(R.id.has_login_rl).performClick();
        // The profile screen is started for a result, which
        // signingOutAfterARenameShowsTheTabSignedOut later hands back.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        QuitActivity profile = Robolectric.buildActivity(QuitActivity.class, intent).setup().get();
        View page = profile.getWindow().getDecorView();
        profile.findViewById(R.id.nick_name_ll).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(nickname);
        dialog.findViewById(R.id.sureTxt).performClick();
        // Polls up to 100 rounds until the profile screen shows the new nickname.
        for (int i = 0; i < 100 && !nickname.equals(MyTab.text(page, R.id.nick_name)); i++) {
            MyTab.settle(100);
        }
        assertEquals(nickname, MyTab.text(page, R.id.nick_name));
        return profile;
    }

    /** Collected as the program page does, at the given time as its last seen update. */
    static void collect(int key, String name, String lastSeen) {
        ShowInfo show = new ShowInfo();
        show.setKey(key);
        show.setShowName(name);
        ProgramCollectManager.getInstance().setCollect(show, true);
        show.setLastUpdateTime(lastSeen);
        ShowInfoDao.getInstance().updateShow(show);
    }
}
