/*
 * Robolectric tests of the Radio tab, each run against an API server started for that test and
 * stopped in its finally block. The tests cover the hot list's rows, a province's channels, the
 * mobile-data warning before a channel plays, reloading after a failed load, and receiver cleanup
 * after the channel list closes. openHotList walks from the main activity to the hot list and
 * waits until rows load. settle runs the main looper in small steps and also sleeps, so that
 * network work on other threads can finish between steps.
 */
package com.zaltatro.fm.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.channel.ChannelFragment;
import com.zaltatro.fm.channel.ChannelFragmentReceive;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.play.PlayFragmentNewActivity;
import com.zaltatro.fm.play.playback.RadioPlaybackManager;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioTabTest {

    /** The Radio tab's first tile opens the hot list: each channel with its programme and listeners. */
    @Test
    public void hotListTileOpensTheChannelList() throws Exception {
        // Stopped in finally, so a failed assertion does not leave the server running for later
        // tests.
        RadioApiServer server = StandIn.start();
        try {
            settle(500); // the application's service bindings connect, as they do behind the splash
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView list = openHotList(activity);
            List<String> rows = new ArrayList<>();
            // The bound leaves out footer views, so only channel rows are read. getView with a
            // null convertView inflates a fresh row for each position, whether or not it is laid
            // out on screen.
            for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                // Each row becomes "channel programme listeners"; a view that lacks one of the ids
                // adds an empty string, as text returns "" for it.
                rows.add(text(row, R.id.channel_name) + " " + text(row, R.id.program_name) + " " + text(row, R.id.listener_count));
            }
            assertEquals(List.of("北京音乐广播 《音乐早班车》 5210人在听", "北京新闻广播 《新闻早报》 3300人在听",
                    "广东音乐之声 《午间音乐》 2800人在听", "中国之声 《新闻和报纸摘要》 8800人在听"), rows);
        } finally {
            server.stop();
        }
    }

    /** The user's province has its own tile; the provincial tile lists the provinces, and one opens its channels. */
    @Test
    public void provinceListOpensTheProvincesChannels() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            settle(500);
            // Set before the activity is built, so the Radio tab reads this province when it lays
            // out its tiles.
            AppPreferences.getInstance().setUserProvince("北京"); // as the location service found it
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle(1000);
            activity.findViewById(R.id.radio).performClick();
            settle(500);
            GridView grid = (GridView) activity.findViewById(R.id.gridview_category1);
            // The fourth tile, at position 3, carries the user's province.
            assertEquals("北京台", text(grid.getAdapter().getView(3, null, grid), R.id.categort_name1));
            // Position 5 is the provincial tile, which opens the grid of provinces.
            grid.performItemClick(grid.getChildAt(5), 5, grid.getItemIdAtPosition(5));
            settle(500);
            GridView provinces = (GridView) activity.findViewById(R.id.gridview_provinces);
            provinces.performItemClick(provinces.getChildAt(0), 0, 0); // 北京
            ListView list = null;
            // Polls for up to 100 rounds of 100 ms until the fragment in third_fragment_root
            // exists and its list has at least one row beyond its footers.
            for (int i = 0; i < 100 && (list == null || list.getCount() <= list.getFooterViewsCount()); i++) {
                settle(100);
                android.support.v4.app.Fragment channels = activity.getSupportFragmentManager()
                        .findFragmentById(R.id.third_fragment_root);
                list = channels == null || channels.getView() == null ? null
                        : (ListView) channels.getView().findViewById(R.id.all_list);
            }
            List<String> names = new ArrayList<>();
            for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
                names.add(text(list.getAdapter().getView(i, null, list), R.id.channel_name));
            }
            assertEquals(List.of("北京音乐广播", "北京新闻广播", "北京交通广播"), names);
        } finally {
            server.stop();
        }
    }

    /** On mobile data a tapped channel plays only once the data warning is confirmed; later taps play at once. */
    @Test
    public void onMobileDataATapAsksFirst() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            // the channel's stream plays as a one-minute source
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
            // With this flag on, a channel tapped on mobile data shows the data warning before it
            // plays.
            AppPreferences.getInstance().setWifiFlowOnPlay(true); // as installed
            settle(500);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Switched to mobile data after setup, so the warning is decided at tap time.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            ListView list = openHotList(activity);
            // Position 1 is the second row, whose channel id 1002 is checked after the warning is
            // confirmed.
            list.performItemClick(list.getChildAt(1), 1, 1); // 北京新闻广播
            Dialog warning = ShadowDialog.getLatestDialog();
            assertEquals("流量提醒", ((TextView) warning.findViewById(R.id.dialog_title)).getText().toString());
            // Nothing has started yet: the tap only showed the dialog.
            assertNull(shadowOf(activity).getNextStartedActivity());
            // Confirming starts the player activity and sets the current radio entry.
            warning.findViewById(R.id.sureBtn).performClick();
            assertEquals(PlayFragmentNewActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals(1002, RadioPlaybackManager.getInstance().getCurrentEntry().getId());

            // The fourth row, with id 1006, opens the player straight from the tap, because the
            // warning has already been confirmed once.
            list.performItemClick(list.getChildAt(3), 3, 3); // 中国之声
            assertEquals(PlayFragmentNewActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals(1006, RadioPlaybackManager.getInstance().getCurrentEntry().getId());
        } finally {
            PlaybackServiceManager.startPlayback();
            server.stop();
        }
    }

    /** A hot list that failed to load shows the refresh view; a tap on it loads the hot list alone, not the database list too. */
    @Test
    public void refreshAfterAFailedHotListShowsItOnce() throws Exception {
        StandIn.start().stop(); // the app's URLs point at a server that is down
        settle(500);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = openHotList(activity); // its load fails, so no rows come
        // The refresh view is looked up from the list's grandparent, the layout that holds both
        // the list and the refresh view.
        View refresh = ((View) list.getParent().getParent()).findViewById(R.id.refresh_layout);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        RadioApiServer server = StandIn.start(); // the server is back
        try {
            // The tap runs with the server up again, so the hot list now loads.
            refresh.performClick();
            settle(2000);
            // Four rows, as in the first test's hot list; a second load appended to the same list
            // would show eight.
            assertEquals(4, list.getCount() - list.getFooterViewsCount());
        } finally {
            server.stop();
        }
    }

    /** A channel list covered by the search page and shown again leaves no receiver behind once closed. */
    @Test
    public void channelListClosedAfterSearchLeavesNoReceiver() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            settle(500);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            openHotList(activity);
            // The search tab covers the channel list, and the back key below brings it back.
            activity.findViewById(R.id.tab_view_search).performClick();
            settle(500);
            activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            settle(1000);
            // Closes the channel list with its title's back image, found through the fragment's
            // tag.
            activity.getSupportFragmentManager().findFragmentByTag(ChannelFragment.class.getSimpleName())
                    .getView().findViewById(R.id.common_title_back_image).performClick();
            settle(500);
            // Counts receivers of type ChannelFragmentReceive still registered on the application;
            // 0 means every registration the channel list made was undone.
            assertEquals(0, shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                    .filter(r -> r.broadcastReceiver instanceof ChannelFragmentReceive).count());
        } finally {
            server.stop();
        }
    }

    /**
     * Waits for the main activity, opens the Radio tab, taps its first tile and polls up to 100
     * rounds of 100 ms for the hot list. It returns whatever list it last found: after a failed
     * load that list has only its footers, which the refresh test relies on, and it is null if the
     * fragment never shows.
     */
    private static ListView openHotList(MainActivity activity) throws InterruptedException {
        settle(1000);
        activity.findViewById(R.id.radio).performClick();
        settle(500);
        GridView grid = (GridView) activity.findViewById(R.id.gridview_category1);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        ListView list = null;
        for (int i = 0; i < 100 && (list == null || list.getCount() <= list.getFooterViewsCount()); i++) {
            settle(100);
            ChannelFragment channels = (ChannelFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(ChannelFragment.class.getSimpleName());
            list = channels == null || channels.getView() == null ? null
                    : (ListView) channels.getView().findViewById(R.id.all_list);
        }
        return list;
    }

    /**
     * Returns "" when the row has no view with that id, so rows of other layouts still read.
     */
    private static String text(View row, int id) {
        TextView v = (TextView) row.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    /**
     * Each round runs 50 ms of main-looper time and then sleeps 20 ms of real time so that worker
     * threads can progress. For example, settle(500) runs 10 rounds, about 200 ms of real sleep.
     */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
