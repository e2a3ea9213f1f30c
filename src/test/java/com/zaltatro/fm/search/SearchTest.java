/*
 * Exercises the main screen's search tab against a local API server: typing a word fills a program
 * list and a channel list, each of which pages in more rows from a footer, and tapping a history
 * word searches again. Each test builds MainActivity, opens the search tab and reaches the result
 * lists through SearchFragment's child fragments 0 and 1. Results finish on background threads and
 * posted callbacks, so settle advances the main looper in 50 ms steps with short real sleeps, and
 * await repeats this until a condition holds or fails the test. The static history and the server
 * are reset in finally blocks.
 */
package com.zaltatro.fm.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.channel.ChannelFragment;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.play.PlayFragmentNewActivity;
import com.zaltatro.fm.programinfo.ProgramInfoFragment;
import com.zaltatro.fm.radio.SearchHistory;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Typing searches both kinds: each tab counts its results, shows a first page and loads the
     * rest; a program opens its page and a channel plays, and the word joins the history.
     */
    @Test
    public void typingSearchesProgramsAndChannels() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            SearchHistory.clearHistory();
            // the channel's stream plays as a one-minute source
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
            settle(500);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle(1000);
            activity.findViewById(R.id.tab_view_search).performClick();
            settle(500);
            ((EditText) activity.findViewById(R.id.search_edit_text)).setText("城市");
            TextView programTab = (TextView) activity.findViewById(R.id.search_radiogroup_program);
            TextView channelTab = (TextView) activity.findViewById(R.id.search_radiogroup_radio);
            // The counts arrive after typing, so the channel label is polled for 12 before both
            // labels are compared exactly.
            await(() -> channelTab.getText().toString().contains("12"));
            assertEquals("节目 ( 12 )", programTab.getText().toString());
            assertEquals("电台 ( 12 )", channelTab.getText().toString());

            // The search fragment is looked up under ChannelFragment's simple name, the tag it is
            // added with.
            SearchFragment search = (SearchFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(ChannelFragment.class.getSimpleName());
            ListView programs = list(search.getChildFragment(0));
            ListView channels = list(search.getChildFragment(1));
            // The first page holds 10 of the 12 results for each kind; at two programs a row, 5
            // rows are ten programs and the sixth row after paging holds the last two.
            assertEquals(5, rows(programs)); // two programs a row
            assertEquals(10, rows(channels));
            loadMore(programs);
            await(() -> rows(programs) == 6);
            // Switches to the channel tab before paging its list.
            channelTab.performClick();
            loadMore(channels);
            await(() -> rows(channels) == 12);
            // The position is the header count plus 11, which builds the twelfth data row, the
            // last one after paging; the single foreground span over the first two characters
            // marks the searched word.
            TextView name = (TextView) channels.getAdapter().getView(channels.getHeaderViewsCount() + 11, null, channels).findViewById(R.id.channel_name);
            assertEquals("城市之声 12", name.getText().toString());
            assertEquals(1, ((Spanned) name.getText()).getSpans(0, 2, ForegroundColorSpan.class).length);

            int first = channels.getHeaderViewsCount();
            // Tapping the first channel starts the play screen and gives the player a list whose
            // first entry has id 2001.
            channels.performItemClick(channels.getChildAt(first), first, first);
            Intent play = shadowOf(activity).getNextStartedActivity();
            assertEquals(PlayFragmentNewActivity.class.getName(), play.getComponent().getClassName());
            assertEquals(2001, PlaybackServiceManager.getRadioList().get(0).getId());

            programTab.performClick();
            View row = programs.getAdapter().getView(programs.getHeaderViewsCount(), null, programs);
            // The left cell holds the first of the row's two programs; tapping it puts the program
            // page in the third fragment root with that program's key in its arguments.
            row.findViewById(R.id.search_item_framelayout_left).performClick();
            settle(500);
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.third_fragment_root);
            assertTrue(String.valueOf(page), page instanceof ProgramInfoFragment);
            assertEquals(801, page.getArguments().getInt("key"));
            // The typed word has been saved once, and opening results added nothing else.
            assertArrayEquals(new String[] {"城市"}, SearchHistory.getHistory());
        } finally {
            PlaybackServiceManager.startPlayback();
            SearchHistory.clearHistory();
            server.stop();
        }
    }

    /** A second search loads its further programs too, after the first one loaded all of its own. */
    @Test
    public void secondSearchLoadsMorePrograms() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            settle(500);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle(1000);
            activity.findViewById(R.id.tab_view_search).performClick();
            settle(500);
            EditText edit = (EditText) activity.findViewById(R.id.search_edit_text);
            edit.setText("城市");
            TextView programTab = (TextView) activity.findViewById(R.id.search_radiogroup_program);
            await(() -> programTab.getText().toString().contains("12"));
            SearchFragment search = (SearchFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(ChannelFragment.class.getSimpleName());
            ListView programs = list(search.getChildFragment(0));
            loadMore(programs);
            await(() -> rows(programs) == 6);

            // A new word replaces the results with their first five rows; paging again must bring
            // the sixth row even though the first search had already paged to its end.
            edit.setText("故事");
            await(() -> rows(programs) == 5);
            loadMore(programs);
            await(() -> rows(programs) == 6);
        } finally {
            SearchHistory.clearHistory();
            server.stop();
        }
    }

    /** The words searched before show on opening; one searches again when tapped, and "clear" empties the list. */
    @Test
    public void historySearchesAgainAndClears() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            SearchHistory.clearHistory();
            SearchHistory.addHistory("城市");
            SearchHistory.addHistory("新闻");
            settle(500);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle(1000);
            activity.findViewById(R.id.tab_view_search).performClick();
            settle(500);
            ListView history = (ListView) activity.findViewById(R.id.search_history_listview);
            assertEquals(View.VISIBLE, history.getVisibility());
            // Footer views are subtracted so that only the words are counted.
            assertEquals(2, history.getCount() - history.getFooterViewsCount());
            // The history lists newest first, so position 1 holds the older word, 城市.
            TextView first = (TextView) history.getAdapter().getView(1, null, history).findViewById(R.id.search_history_name);
            assertEquals("城市", first.getText().toString());
            // Tapping a word puts it into the edit box and runs the search, which shows when the
            // program tab fills in.
            history.performItemClick(history.getChildAt(1), 1, 1);
            TextView programTab = (TextView) activity.findViewById(R.id.search_radiogroup_program);
            await(() -> programTab.getText().toString().contains("12"));
            assertEquals("城市", ((EditText) activity.findViewById(R.id.search_edit_text)).getText().toString());

            // Tapping the tab again rebuilds the search screen, so the list is looked up again;
            // the repeated word is still one entry, leaving two.
            activity.findViewById(R.id.tab_view_search).performClick(); // the search screen anew
            settle(500);
            history = (ListView) activity.findViewById(R.id.search_history_listview);
            assertEquals(2, history.getCount() - history.getFooterViewsCount());
            // Clearing empties the stored history, the shown list and reports it in a toast, all
            // at once, with no settling in between.
            activity.findViewById(R.id.clear_all_history).performClick();
            assertArrayEquals(new String[0], SearchHistory.getHistory());
            assertEquals(0, history.getAdapter().getCount() - history.getFooterViewsCount());
            assertEquals("已清空搜索历史", ShadowToast.getTextOfLatestToast());
        } finally {
            SearchHistory.clearHistory();
            server.stop();
        }
    }

    /**
     * Both result fragments use the same list id, so the fragment passed in decides which list is
     * returned.
     */
    private static ListView list(Fragment results) {
        return (ListView) results.getView().findViewById(R.id.search_record_pull_refresh_lsitview);
    }

    /**
     * getCount includes header and footer views, so they are subtracted to count data rows only.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps the list's "load more" footer. */
    private static void loadMore(ListView list) {
        // The footer sits at the adapter's last position; the view that getView returns for it is
        // clicked directly, so this depends on the adapter giving back a footer with its click
        // handler set.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    /**
     * Gives up after 100 rounds, about 10 s of looper time, and then fails through assertTrue.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            settle(100);
        }
        assertTrue(condition.call());
    }

    /**
     * Each 50 ms of looper time comes with 20 ms of real sleep so that background threads can post
     * their results; millis rounds up to a multiple of 50, so 120 runs three steps.
     */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
