/*
 * Drives the live-room screens against the API server from StandIn.start, which each test starts
 * in start and stops in stop. Network answers arrive after a delay, so the assertions poll with
 * await, which idles the main looper between tries. The first test goes from the live list into a
 * room, on to its listeners screen with paging, and out through the quit menu. The second signs in
 * and files a report as a listener. grid finds the room grid inside a layout, and signIn puts a
 * real login result into AppPreferences.
 */
package com.zaltatro.fm.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.util.Md5Digest;
import com.zaltatro.fm.views.PullRefreshListViewTwo;
import com.zaltatro.framework.component.user.LoginActivityTest;
import com.zaltatro.framework.component.user.LoginRequester;
import com.zaltatro.framework.component.user.Session;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The live list, a room, its listeners and menu, and reporting it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginActivityTest.App.class)
public class ChatRoomScreensTest {

    /**
     * A new server for each test, set in start and stopped in stop.
     */
    private RadioApiServer server;

    @Before
    public void start() throws Exception {
        server = StandIn.start();
    }

    @After
    public void stop() {
        LoginActivityTest.forgetUser();
        // The user is forgotten before the server stops, so each test begins from the same state
        // whatever the previous test did.
        server.stop();
    }

    /**
     * Polls up to 200 times, sleeping 25 ms and idling the main looper each time, which gives
     * about five seconds. The idle lets callbacks posted from background threads run on the main
     * thread. The condition is checked once more at the end and that result is returned, so the
     * caller's assertTrue shows a timeout. A condition that is already true skips the loop.
     */
    private static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.call();
    }

    /**
     * Depth-first, in child order. It returns the first GridView found, which may be root itself,
     * or null when the tree has none.
     */
    private static GridView grid(View root) {
        if (root instanceof GridView) {
            return (GridView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                GridView found = grid(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Logs in with the MD5 digest of the password, then stores the login flag, user id and session
     * id from the returned session, so the preferences show a signed-in user.
     */
    private static void signIn() {
        Session session = new LoginRequester().login("13800000001", new Md5Digest().digest("secret1"));
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setIsLogin(true);
        prefs.setUserId(session.getUserId());
        prefs.setUserSessionId(session.getSessionId());
    }

    @Test
    public void theLiveListOpensARoomWhoseListenersPageAndWhoseQuitLeavesIt() throws Exception {
        final ChatInfoActivity list = Robolectric.buildActivity(ChatInfoActivity.class).setup().get();
        // The grid is searched for under the activity's content root.
        final GridView rooms = grid(list.findViewById(R.id.content));
        // three rooms and one "coming soon" card for the even row
        assertTrue(await(() -> rooms.getAdapter().getCount() == 4));
        // Card 3 is the fourth of the four counted above, the "coming soon" card.
        ListAdapter cards = rooms.getAdapter();
        assertEquals("敬请期待更多精彩直播", ((com.zaltatro.fm.entry.chat.ChatInfo) cards.getItem(3)).topic);
        // Tapping the placeholder card must start nothing. peek is used so that the record of
        // started activities is left as it is.
        rooms.performItemClick(null, 3, 3);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        rooms.performItemClick(null, 0, 0);
        // A warning dialog may come up before the room opens; when it is showing, it is confirmed
        // so the tap goes on to start the room.
        Dialog warning = ShadowDialog.getLatestDialog();
        if (warning != null && warning.isShowing()) {
            warning.findViewById(R.id.sureBtn).performClick();
        }
        Intent enter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), enter.getComponent().getClassName());
        // The first card's room id is passed on to the room screen.
        assertEquals(301, enter.getIntExtra("room_id", 0));

        ActivityController<ChatRoomActivity> roomController = Robolectric.buildActivity(ChatRoomActivity.class, enter).setup();
        final ChatRoomActivity room = roomController.get();
        final TextView listeners = (TextView) room.findViewById(R.id.onlineuers_num);
        // The count text is filled only once the room's data has arrived, so it is polled.
        assertTrue(await(() -> listeners.getText().toString().equals("在线： 25人")));
        listeners.performClick();
        // Tapping the listener count starts the listeners screen, and its intent is taken from the
        // room activity's record.
        Intent online = shadowOf(room).getNextStartedActivity();
        final OnlineUsersActivity users = Robolectric.buildActivity(OnlineUsersActivity.class, online).setup().get();
        final PullRefreshListViewTwo userList = (PullRefreshListViewTwo) users.findViewById(R.id.onlineusers_listview);
        final TextView count = (TextView) users.findViewById(R.id.onlineuers_num);
        assertTrue(await(() -> count.getText().toString().equals("在线： 26人")));
        // Adapter count minus header and footer views is the number of user rows. The first page
        // has 20, and after onLoadMore there are 26, so the second page adds 6.
        assertEquals(20, userList.getAdapter().getCount() - userList.getHeaderViewsCount() - userList.getFooterViewsCount());
        users.onLoadMore();
        assertTrue(await(() -> userList.getAdapter().getCount() - userList.getHeaderViewsCount()
                - userList.getFooterViewsCount() == 26));

        // quitting from the room menu ends the room screen too
        users.findViewById(R.id.onlineusers_more).performClick();
        // Each getLatestDialog returns the dialog shown most recently: first the room menu, where
        // quit is tapped, then the confirm dialog it opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.chatroom_more_dialog_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_button_sure).performClick();
        // The listeners screen finishes at once, but the room finishes only after posted work
        // runs, so that check is polled.
        assertTrue(users.isFinishing());
        assertTrue(await(room::isFinishing));
    }

    @Test
    public void aSignedInListenerReportsTheRoom() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineUsersActivity.class)
                .putExtra("room_id", 302).putExtra("isAnchor", false);
        final OnlineUsersActivity users = Robolectric.buildActivity(OnlineUsersActivity.class, intent).setup().get();
        final TextView title = (TextView) users.findViewById(R.id.onlineusers_title_txt);
        assertTrue(await(() -> title.getText().toString().equals("读书会")));
        users.findViewById(R.id.onlineusers_more).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        // A listener's menu hides the room settings item.
        assertEquals(View.GONE, more.findViewById(R.id.chatroom_more_dialog_roomset).getVisibility());
        more.findViewById(R.id.chatroom_more_dialog_report).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chatroom_report_dialog_vulgar).performClick();
        Intent report = shadowOf(users).getNextStartedActivity();
        // The "vulgar" reason is passed to the report screen as report type 2.
        assertEquals(2, report.getIntExtra("report", -1));

        final ReportActivity reportScreen = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
        ((EditText) reportScreen.findViewById(R.id.et_report_content)).setText("直播内容低俗");
        // After six characters are typed, the counter reads 94.
        assertEquals("94字", ((TextView) reportScreen.findViewById(R.id.tv_hasnum)).getText().toString());
        ((EditText) reportScreen.findViewById(R.id.et_contect_way)).setText("13800000001");
        reportScreen.findViewById(R.id.btn_report_activity_commit).performClick();
        // The success toast follows a network answer, so it is polled.
        assertTrue(await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast())));
        // Moves the main looper's clock two seconds ahead, so a delayed finish posted after
        // success runs before the check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(reportScreen.isFinishing());
    }
}
