/*
 * Follows collected programs through sign-in, sign-out from the quit screen and a second sign-in,
 * using ProgramCollectManager, the login screen and the local ShowInfo table. Background sync,
 * merge and sign-out jobs run on SettingTaskExecutor. drainSettings waits for them by queueing a
 * latch countdown behind them.
 */
package com.zaltatro.fm.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltatro.fm.R;
import com.zaltatro.fm.db.dao.ShowInfoDao;
import com.zaltatro.fm.internalplayer.player.ShowInfo;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.setting.QuitActivity;
import com.zaltatro.fm.setting.SettingTaskExecutor;
import com.zaltatro.fm.views.KGInputEditText;
import com.zaltatro.framework.component.user.LoginActivity;
import com.zaltatro.framework.component.user.LoginActivityTest;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Collected programs kept per user on the server (ProgramCollectManager as sign-in, sign-out and the program page call it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginActivityTest.App.class)
public class ProgramFavouritesTest {

    @Test
    public void collectedProgramsFollowTheUserAcrossSignOut() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            ProgramCollectManager programs = ProgramCollectManager.getInstance();
            programs.setCollect(show(201, "夜色音乐"), true); // collected while signed out
            signIn();
            assertTrue(AppPreferences.getInstance().getIsLogin());

            // Once signed in, 202 is added and 201 is removed before the sync.
            programs.setCollect(show(202, "经典老歌"), true);
            programs.setCollect(show(201, "夜色音乐"), false);
            SettingTaskExecutor.getInstance().execute(programs::syncPrograms); // as leaving the program page does

            QuitActivity quit = Robolectric.buildActivity(QuitActivity.class).setup().get();
            // Signing out takes the quit button and then the confirm button of its dialog.
            quit.findViewById(R.id.quit_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();
            drainSettings();
            assertFalse(AppPreferences.getInstance().getIsLogin());
            // After sign-out there is no local collected row for 202.
            assertFalse(ShowInfoDao.getInstance().existsCollected(202));

            signIn();
            // The second sign-in brings 202 back from the server, while 201, removed before the
            // sync, does not return at all.
            assertTrue(ShowInfoDao.getInstance().existsCollected(202));
            assertFalse(ShowInfoDao.getInstance().existsByKey(201));
        } finally {
            // Waits for pending jobs before the local program data and the user are cleared.
            drainSettings();
            ProgramCollectManager.getInstance().clearLocalData();
            LoginActivityTest.forgetUser();
            server.stop();
        }
    }

    private static ShowInfo show(int key, String name) {
        ShowInfo show = new ShowInfo();
        show.setKey(key);
        show.setShowName(name);
        show.setImgUrl("");
        return show;
    }

    /** Signs in on the login screen; the merge with the server's list runs after it closes. */
    private static void signIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((KGInputEditText) login.findViewById(R.id.login_username)).setText("13800000001");
        ((KGInputEditText) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        // Waits up to 200 times for 25 ms, idling the main looper each time, until the login
        // screen finishes.
        for (int i = 0; i < 200 && !login.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The merge runs after the screen closes, so its job is awaited too.
        drainSettings();
    }

    /** Waits for the background jobs queued so far (sync, merge, sign-out). */
    private static void drainSettings() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is queued behind earlier jobs; the wait gives up after 10 seconds, and its
        // result is not checked.
        SettingTaskExecutor.getInstance().execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        // Runs the main-thread work that the jobs posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
