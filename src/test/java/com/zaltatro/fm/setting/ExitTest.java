/*
 * Walks the main screen through a weak-network notice and the menu popup, ending with the exit
 * item, whose handler ends the process. To keep the test JVM alive, it installs a SecurityManager
 * whose checkExit throws ExitCalled, catches that while the looper settles, and then restores the
 * saved manager. After the exit it checks that the play-clock preference went back to 0, the
 * activity is finishing, and the playback service is among the stopped services.
 */
package com.zaltatro.fm.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.Keys;
import com.zaltatro.fm.vitamio.player.MediaPlaybackService;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/** The menu key's popup (background play, exit), the weak-network notice, and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    /** The process end the app asks for, caught so that the test run goes on. */
    private static class ExitCalled extends SecurityException {
    }

    @Test
    public void menuExitClosesTheApp() throws Exception {
        RadioApiServer server = StandIn.start();
        // Saved so that both the normal path and the finally block can put it back.
        SecurityManager jvm = System.getSecurityManager();
        try {
            MainActivity main = SettingFragmentTest.openMain();
            // the notification's tap on a weak network brings the main screen with a notice
            SettingFragmentTest.mainController.newIntent(new Intent(main, MainActivity.class).putExtra(Keys.weakNetworkNotifyKey, true));
            Dialog notice = ShadowDialog.getLatestDialog();
            assertTrue(notice.isShowing());
            assertTrue(((TextView) notice.findViewById(R.id.common_dialog_textview_content)).getText().toString().contains("播放下载已暂停"));
            assertEquals(View.GONE, notice.findViewById(R.id.common_dialog_button_cancel).getVisibility());
            notice.dismiss();

            main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            menu.getContentView().findViewById(R.id.menu_backgroud_play).performClick();
            // Background play closes the popup without finishing the activity.
            assertFalse(menu.isShowing());
            assertFalse(main.isFinishing());

            // A non-zero value is set so that the exit's reset to 0 can be seen.
            AppPreferences.getInstance().setChannelPlayColockSec(1800);
            // Reopening shows the same popup, which is why the earlier menu reference is used
            // again.
            main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
            // checkPermission is overridden to allow everything, so that only exit is blocked and
            // the default access-control checks cannot refuse other work during the run.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    throw new ExitCalled();
                }
            });
            menu.getContentView().findViewById(R.id.menu_exit).performClick();
            boolean exited = false;
            try {
                // The exit surfaces while the looper settles, not inside the click, so it is
                // caught here.
                SettingFragmentTest.settle(300);
            } catch (ExitCalled e) {
                exited = true;
            }
            System.setSecurityManager(jvm);
            assertTrue(exited);
            assertEquals(0, AppPreferences.getInstance().getChannelPlayColockSec());
            assertTrue(main.isFinishing());
            boolean playerStopped = false;
            // Drains every stopped-service intent, because the player service need not be the
            // first one stopped.
            for (Intent stopped; (stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null;) {
                playerStopped |= MediaPlaybackService.class.getName().equals(stopped.getComponent().getClassName());
            }
            assertTrue(playerStopped);
        } finally {
            System.setSecurityManager(jvm);
            server.stop();
            // the process would end here, and its media player with it: no service hears it any more
            com.zaltatro.fm.media.FMediaPlayer.getInstance().release();
        }
    }
}
