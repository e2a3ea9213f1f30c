package com.zaltatro.fm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.channel.ChannelFragment;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.Md5Digest;
import com.zaltatro.fm.views.KGInputEditText;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.framework.component.user.LoginActivity;
import com.zaltatro.framework.component.user.LoginActivityTest;
import com.zaltatro.framework.component.user.LoginRequester;
import com.zaltatro.framework.component.user.Session;
import com.zaltatro.framework.component.user.UserSession;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.ExecutorService;

/** Channel favourites kept in the signed-in user's cloud (CloudCollection against the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class CloudFavouritesTest {

    private RadioApiServer server;

    @Before
    public void start() throws Exception {
        server = StandIn.start();
        renewCollection(); // a new process: the singleton of an earlier test holds that test's application
        settle(500);
    }

    @After
    public void stop() throws Exception {
        // Waits for queued work before the worker shuts down.
        drain();
        CloudCollection.getInstance().shutdown();
        renewCollection();
        LoginActivityTest.forgetUser();
        server.stop();
    }

    private static void renewCollection() throws Exception {
        // Clears the private static field that holds the singleton.
        java.lang.reflect.Field instance = CloudCollection.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * A favourite set while signed out joins the user's cloud list at sign-in; later long-press
     * favourites and unfavourites go to the cloud, so a phone without local rows gets them back.
     */
    @Test
    public void longPressFavouritesFollowTheUserThroughTheCloud() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1000);
        // Opens the radio tab and then its first category, which shows the channel fragment.
        activity.findViewById(R.id.radio).performClick();
        settle(500);
        GridView grid = (GridView) activity.findViewById(R.id.gridview_category1);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        ListView list = null;
        // Polls up to 100 times, finding the fragment again on each pass, until the list has rows
        // besides its footers; a list with only footers counts as not loaded.
        for (int i = 0; i < 100 && (list == null || list.getCount() <= list.getFooterViewsCount()); i++) {
            settle(100);
            ChannelFragment channels = (ChannelFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(ChannelFragment.class.getSimpleName());
            list = channels == null || channels.getView() == null ? null
                    : (ListView) channels.getView().findViewById(R.id.all_list);
        }
        assertEquals("收藏", longPress(list, 0)); // 北京音乐广播, signed out
        CloudCollection cloud = CloudCollection.getInstance();
        // 1001 is the channel id of the first row.
        assertTrue(cloud.isCollected(1001));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((KGInputEditText) login.findViewById(R.id.login_username)).setText("13800000001");
        ((KGInputEditText) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        // The login screen finishes once sign-in has succeeded; the test waits up to 200 steps of
        // 50 ms.
        for (int i = 0; i < 200 && !login.isFinishing(); i++) {
            settle(50);
        }
        assertTrue(AppPreferences.getInstance().getIsLogin());
        // Lets the sign-in merge, which joins the signed-out favourite to the cloud list, finish
        // before the next press.
        drain();

        assertEquals("收藏", longPress(list, 1)); // 北京新闻广播
        drain();
        cloud.clearCollection(); // a phone without local favourites
        assertFalse(cloud.isCollected(1001));
        // With the local rows gone, only the cloud can bring both ids back.
        cloud.syncIfEnabled();
        drain();
        assertTrue(cloud.isCollected(1001));
        assertTrue(cloud.isCollected(1002));

        // The first row is a favourite now, so its menu offers the unfavourite label.
        assertEquals("取消收藏", longPress(list, 0));
        drain();
        cloud.clearCollection();
        cloud.syncIfEnabled();
        drain();
        // The unfavourite reached the cloud: 1001 stays gone after a fresh sync, while 1002 comes
        // back.
        assertFalse(cloud.isCollected(1001));
        assertTrue(cloud.isCollected(1002));
        // None of these calls met a 401.
        assertFalse(cloud.isUnauthorized());
    }

    /** A session the server no longer knows: 401, its message shown, and the next start asks to sign in. */
    @Test
    public void anExpiredSessionAsksToSignInAgain() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setIsLogin(true);
        prefs.setIsFmUser(true);
        UserSession.getCurrentUser().setUserId("90001");
        UserSession.getCurrentUser().setSessionId("expired");
        CloudCollection.getInstance().syncIfEnabled();
        drain();
        // The sync's 401 marks the collection unauthorized; the toast shows only after the main
        // looper runs.
        assertTrue(CloudCollection.getInstance().isUnauthorized());
        settle(100);
        assertEquals("云收藏请求错误消息：session已过期，请重新登录", ShadowToast.getTextOfLatestToast());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        // Starting the main screen turns the login flag off because of that mark.
        assertFalse(prefs.getIsLogin());
        Dialog relogin = null; // another start dialog (an update found) may come after it
        // Keeps the last dialog whose content text is the relogin message; dialogs without that
        // text view are passed over.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView content = (TextView) shown.findViewById(R.id.common_dialog_content_text);
            if (content != null && content.getText().toString().equals(main.getString(R.string.relogin_tip_message))) {
                relogin = shown;
            }
        }
        assertNotNull(relogin);
        assertTrue(relogin.isShowing());
        relogin.findViewById(R.id.common_dialog_btn_ok).performClick();
        // The dialog's OK button leads to the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** An unfavourite that the server answers with an error stays queued and reaches the cloud at the next sync. */
    @Test
    public void anUnfavouriteTheServerRefusesIsSentAtTheNextSync() throws Exception {
        // Signs in through the requester directly with the Md5Digest of the password, then stores
        // the session by hand.
        Session session = new LoginRequester().login("13800000001", new Md5Digest().digest("secret1"));
        AppPreferences.getInstance().setIsLogin(true);
        AppPreferences.getInstance().setIsFmUser(true);
        UserSession.getCurrentUser().setUserId(session.getUserId());
        UserSession.getCurrentUser().setSessionId(session.getSessionId());
        RadioEntry channel = new RadioEntry();
        channel.setId(1001);
        channel.setTitle("北京音乐广播");
        CloudCollection cloud = CloudCollection.getInstance();
        // First the favourite reaches the cloud while the endpoint works.
        cloud.updateCollection(channel, true);
        drain();

        UrlPreference.getInstance().putString("cloud_collect_new_url", server.getBaseUrl() + "/cloud/down"); // answers 404
        // The unfavourite fails against the 404 endpoint and stays queued.
        cloud.updateCollection(channel, false);
        drain();
        UrlPreference.getInstance().putString("cloud_collect_new_url", server.getBaseUrl() + "/cloud/v2");
        cloud.syncIfEnabled();
        drain();
        // The sync after the endpoint is restored sends the queued unfavourite, so 1001 does not
        // come back.
        assertFalse(cloud.isCollected(1001));
    }

    /** Long-presses a row, taps the dialog's favourite item; answers the item's label. */
    private static String longPress(ListView list, int position) throws Exception {
        // Calls the long-click listener directly, passing the position as the row id as well.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String label = ((TextView) dialog.findViewById(R.id.menu_delete_text)).getText().toString();
        // The label is read before tapping, so it names the action taken.
        dialog.findViewById(R.id.menu_delete).performClick();
        settle(100);
        return label;
    }

    /** Waits for the collection's worker to finish what is queued. */
    private static void drain() throws Exception {
        java.lang.reflect.Field executor = CloudCollection.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(CloudCollection.getInstance())).submit(() -> { }).get();
        settle(100);
    }

    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            // Each step is 50 ms of looper time with 20 ms of real sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
