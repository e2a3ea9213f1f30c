/*
 * Drives the Discover category pages, RecommendFragment and RecommendFragment2, inside a bare
 * FragmentActivity under Robolectric. Each test runs against a RadioApiServer from StandIn.start()
 * and stops it in a finally block. openCategory builds the CategoryTitleEntry, commits the
 * fragment synchronously and polls the main looper until the list has rows. adapter unwraps the
 * ProgramListAdapter behind the list's HeaderViewListAdapter, and programs flattens its record
 * rows into names. Rows are read by view type: type 0 is read as a category title, any other type
 * as a row of records. Every wait stops after 200 rounds of 50 ms, so a missing response ends in a
 * failed assertion rather than a hang.
 */
package com.zaltatro.fm.discover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.MultiProcessApplication;
import com.zaltatro.fm.entry.CategoryTitleEntry;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MultiProcessApplication.class)
public class CategoryPageTest {

    /** A Discover category tab: its own page from the server, a titled row of its programme tiles. */
    @Test
    public void categoryPageFilledFromTheServer() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            ProgramListAdapter adapter = adapter(openCategory(3, "资讯", true));
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each row becomes a string: a title row gives its category name and a record row
                // gives its record count, so the whole page can be compared with one list.
                rows.add(adapter.getItemViewType(i) == 0 ? adapter.getEntry(i).getCategory().getName()
                        : String.valueOf(adapter.getEntry(i).getRecords().size()));
            }
            // The page must hold exactly one title row followed by one row of three programmes;
            // any extra row or different count changes the list.
            assertEquals(List.of("资讯", "3"), rows);
            // Position 1 is the record row, since position 0 is the title.
            assertEquals("早间新闻", adapter.getEntry(1).getRecords().get(0).getName());
        } finally {
            server.stop();
        }
    }

    /** A category page made again for a tab whose first load is done (its entry no longer visible) and with no cache asks the server. */
    @Test
    public void aRemadeCategoryPageWithoutCacheLoadsFromTheServer() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            // The cache file name is the category id followed by "page", so category 3 reads
            // PAGE_CACHE_DIR + "3page"; deleting it leaves the server as the only source for the
            // rows.
            FileUtils.delete(StoragePaths.PAGE_CACHE_DIR + "3page");
            // visible is false here, unlike the first test, so the fragment is made for a tab
            // whose entry is not marked visible.
            ProgramListAdapter adapter = adapter(openCategory(3, "资讯", false));
            // Two rows, a title plus one record row, the same shape the first test sees.
            assertEquals(2, adapter.getCount());
            assertEquals("早间新闻", adapter.getEntry(1).getRecords().get(0).getName());
        } finally {
            server.stop();
        }
    }

    /** Tapping "load more" under a category's first ten programmes adds the next page, its last short row too. */
    @Test
    public void loadMoreAddsTheNextPage() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            ListView list = openCategory(4, "城市", true);
            ProgramListAdapter adapter = adapter(list);
            // The first page yields ten programme names across all record rows.
            assertEquals(10, programs(adapter).size());
            // The position is counted on the outer HeaderViewListAdapter, whose last position is
            // the footer view, not on the wrapped ProgramListAdapter.
            list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // the footer
            // Waits only while the count is still 10, so the loop ends as soon as the next page
            // arrives or after 200 rounds.
            for (int i = 0; i < 200 && programs(adapter).size() == 10; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            List<String> names = programs(adapter);
            // Ten from the first page plus two from the next, so the second page's short final row
            // is included.
            assertEquals(12, names.size());
            // Index 11 is the last name, which checks that the short final row comes after the
            // first page's rows.
            assertEquals("城市故事 12", names.get(11));
        } finally {
            server.stop();
        }
    }

    /** The front tab shows the server-error tip, not an endless loading view, when the server answers 404. */
    @Test
    public void frontTabShowsTheErrorWhenTheServerAnswers404() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            // Points the request URL at a path under the server's base URL that the test expects
            // to answer 404.
            UrlPreference.getInstance().putString("jsonrpc_url", server.getBaseUrl() + "/nowhere");
            new File(StoragePaths.PAGE_CACHE_DIR + "recommendPage").delete(); // no page cached by an earlier start
            // setup() takes the activity through create, start and resume, so fragments can be
            // committed to it at once.
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            CategoryTitleEntry entry = new CategoryTitleEntry();
            entry.setTitle("推荐");
            entry.setVisible(true);
            RecommendFragment2 fragment = RecommendFragment2.newInstance(entry);
            // commitNow rather than commit, so the fragment's view exists on the very next line.
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            TextView tip = (TextView) fragment.getView().findViewById(R.id.tip_txt);
            String serverError = activity.getString(R.string.server_error);
            // contentEquals compares the String with the CharSequence from getText without
            // converting it on every round.
            for (int i = 0; i < 200 && !serverError.contentEquals(tip.getText()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(serverError, tip.getText().toString());
        } finally {
            server.stop();
        }
    }

    /**
     * Collects the names of every record in every non-title row, in adapter order; rows of view
     * type 0 add nothing.
     */
    private static List<String> programs(ProgramListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) != 0) {
                for (com.zaltatro.fm.entry.RecordPlayEntry record : adapter.getEntry(i).getRecords()) {
                    names.add(record.getName());
                }
            }
        }
        return names;
    }

    /** Opens one category's page, as its Discover tab does, and waits for its first rows. */
    private static ListView openCategory(int categoryId, String title, boolean visible) throws InterruptedException {
        // Each call builds a fresh activity, so pages opened by different tests share no views.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CategoryTitleEntry entry = new CategoryTitleEntry();
        entry.setCategoryId(categoryId);
        entry.setTitle(title);
        entry.setVisible(visible);
        RecommendFragment fragment = RecommendFragment.newInstance(entry);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The view id is used as it is spelled in the layout.
        ListView list = (ListView) fragment.getView().findViewById(R.id.recommend_pull_refresh_lsitview);
        // The loop ends at the first non-empty adapter or after 200 rounds; the list is returned
        // either way, so an empty page shows up in the caller's assertions.
        for (int i = 0; i < 200 && adapter(list).getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    private static ProgramListAdapter adapter(ListView list) {
        // The cast needs the list to have a header or footer so its adapter is a
        // HeaderViewListAdapter wrapping a ProgramListAdapter; any other adapter throws
        // ClassCastException.
        return (ProgramListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
