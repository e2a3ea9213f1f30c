/*
 * Checks the program page as a user reaches it, from a Discover tile or from search, against a
 * RadioApiServer that each test starts and stops in finally. openProgram and searchProgram rebind
 * the player service, start MainActivity, move through the app by tapping views, and return the
 * ProgramInfoFragment. The view-tree helpers find a tile by its text, walk up to an ancestor that
 * can be clicked, and collect texts; titles reads the episodes straight from the list's adapter.
 * settle lets posted work and background loading finish between steps. main holds the activity
 * from the last open, so tests here and in ProgramDownloadTest can reach it.
 */
package com.zaltatro.fm.programinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProgramInfoTest {

    /**
     * Set by openProgram and searchProgram; it is null before either has run.
     */
    static MainActivity main;

    /** Starts the app and taps the program's tile on Discover; the stand-in server must run. */
    static ProgramInfoFragment openProgram(String name) throws Exception {
        // the player binding is static: one made by an earlier test's application is renewed
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // unbindFromService throws IllegalArgumentException when nothing is bound, as in the first
        // test of a run, so that case is ignored before binding again.
        try {
            com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil.unbindFromService(app);
        } catch (IllegalArgumentException notBound) {
        }
        com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil.bindToService(app);
        // Only create runs here; settling before start gives the work posted by onCreate time to
        // finish.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        settle(1500);
        main = controller.start().postCreate(null).resume().visible().get();
        settle(3000);
        // The tile's text view may have no listener of its own, so its nearest ancestor that can
        // be clicked is tapped instead.
        View tile = clickable(find(main.getWindow().getDecorView(), name));
        assertNotNull("no tile of " + name + " on Discover", tile);
        tile.performClick();
        settle(3000);
        // Looked up by its simple class name as tag; if something else or nothing is there, the
        // assertion prints what was found.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag(ProgramInfoFragment.class.getSimpleName());
        assertTrue(String.valueOf(page), page instanceof ProgramInfoFragment);
        return (ProgramInfoFragment) page;
    }

    static List<String> titles(ProgramInfoFragment page) {
        // The list's adapter is a HeaderViewListAdapter wrapping ProgramInfoAdapter; unwrapping it
        // gives the episodes in list order without building row views.
        ProgramInfoAdapter episodes = (ProgramInfoAdapter) ((android.widget.HeaderViewListAdapter)
                ((android.widget.ListView) page.getView().findViewById(R.id.all_list)).getAdapter()).getWrappedAdapter();
        List<String> titles = new ArrayList<>();
        for (com.zaltatro.fm.internalplayer.player.PeriodicalInfo p : episodes.getPeriodicals()) {
            titles.add(p.getRecordName());
        }
        return titles;
    }

    /** A Discover tile opens the program's page, filled from the server: its head and episodes, newest first. */
    @Test
    public void discoverTileOpensTheProgramWithItsEpisodes() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            ProgramInfoFragment page = openProgram("夜色音乐");
            List<String> texts = new ArrayList<>();
            texts(page.getView(), texts);
            assertTrue(texts.toString(), texts.contains("夜色音乐"));
            // The page's default order is newest first.
            assertEquals(List.of("第三期 海风", "第二期 星空", "第一期 雨夜"), titles(page));
        } finally {
            server.stop();
        }
    }

    /** The sort label reloads the episodes oldest first, and again newest first. */
    @Test
    public void sortLabelFlipsTheEpisodeOrder() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            ProgramInfoFragment page = openProgram("夜色音乐");
            // Child 0 is the header that holds the sort label; the same view is kept and tapped
            // twice.
            View sort = ((android.widget.ListView) page.getView().findViewById(R.id.all_list)).getChildAt(0)
                    .findViewById(R.id.sort_txt);
            sort.performClick();
            settle(2000);
            assertEquals(List.of("第一期 雨夜", "第二期 星空", "第三期 海风"), titles(page));
            Thread.sleep(1000); // the page takes one tap a second
            sort.performClick();
            settle(2000);
            assertEquals(List.of("第三期 海风", "第二期 星空", "第一期 雨夜"), titles(page));
        } finally {
            server.stop();
        }
    }

    /** The heart collects the program into the local collection, and a second tap takes it out. */
    @Test
    public void heartCollectsAndUncollectsTheProgram() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            ProgramInfoFragment page = openProgram("夜色音乐");
            View heart = page.getView().findViewById(R.id.collect_img);
            heart.performClick();
            settle(1500);
            assertTrue(com.zaltatro.fm.db.dao.ShowInfoDao.getInstance().existsCollected(201));
            Thread.sleep(1000);
            heart.performClick();
            settle(1500);
            assertEquals(false, com.zaltatro.fm.db.dao.ShowInfoDao.getInstance().existsCollected(201));
        } finally {
            server.stop();
        }
    }

    /** A program on air now shows the live badge, which opens the channel player. */
    @Test
    public void liveBadgeOpensTheChannelPlayer() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            ProgramInfoFragment page = openProgram("经典老歌");
            View live = page.getView().findViewById(R.id.zhiboing_ll);
            // The badge must be visible, since this program is expected to be on air.
            assertEquals(View.VISIBLE, live.getVisibility());
            live.performClick();
            settle(1500);
            // Robolectric records the Intent instead of starting the activity, so the target is
            // checked by its component class name.
            android.content.Intent opened = shadowOf(main).getNextStartedActivity();
            assertNotNull(opened);
            assertEquals(com.zaltatro.fm.play.PlayFragmentNewActivity.class.getName(), opened.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    /** The program page, the My tab under it and Discover after the back button closes the page all draw. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void programPageDrawsOpenAndAfterClosing() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            ProgramInfoFragment page = openProgram("夜色音乐");
            // Drawing each state makes any exception thrown by a view's draw code fail the test.
            draw();
            main.findViewById(R.id.mine).performClick();
            settle(1000);
            draw();
            page.getView().findViewById(R.id.back_image).performClick();
            main.findViewById(R.id.find).performClick();
            settle(1500);
            // After back and the Discover tab, no fragment may remain under the page's tag.
            assertEquals(null, main.getSupportFragmentManager().findFragmentByTag(ProgramInfoFragment.class.getSimpleName()));
            draw();
        } finally {
            server.stop();
        }
    }

    /** Draws the whole window, as a screenshot does. */
    static void draw() {
        // Needs a laid-out window, because createBitmap rejects a width or height of zero.
        View root = main.getWindow().getDecorView();
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** Starts the app and opens the first program that a search for the word finds. */
    static ProgramInfoFragment searchProgram(String word) throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        try {
            com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil.unbindFromService(app);
        } catch (IllegalArgumentException notBound) {
        }
        com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil.bindToService(app);
        // setup runs create, start, postCreate, resume and visible in one call, unlike the staged
        // start in openProgram.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1000);
        main.findViewById(R.id.tab_view_search).performClick();
        settle(500);
        ((android.widget.EditText) main.findViewById(R.id.search_edit_text)).setText(word);
        settle(2000);
        com.zaltatro.fm.search.SearchFragment search = (com.zaltatro.fm.search.SearchFragment) main
                .getSupportFragmentManager().findFragmentByTag(com.zaltatro.fm.channel.ChannelFragment.class.getSimpleName());
        android.widget.ListView programs = (android.widget.ListView) search.getChildFragment(0).getView()
                .findViewById(R.id.search_record_pull_refresh_lsitview);
        // Taps the left part of the first result row after the list's headers.
        programs.getAdapter().getView(programs.getHeaderViewsCount(), null, programs)
                .findViewById(R.id.search_item_framelayout_left).performClick();
        settle(3000);
        // Here the page is found by its container id rather than by its tag.
        return (ProgramInfoFragment) main.getSupportFragmentManager().findFragmentById(R.id.third_fragment_root);
    }

    /** Taps the list's "load more" footer. */
    static void loadMore(android.widget.ListView list) {
        // Assumes the footer sits at the adapter's last position, and clicks a freshly built view
        // of it.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    /** A program of more episodes than one page holds shows the rest from the list's end. */
    @Test
    public void listEndLoadsTheNextPageOfEpisodes() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            ProgramInfoFragment page = searchProgram("晨读");
            // The first load gives 20 episodes; the footer then appends 5 more, for 25 in all.
            assertEquals(20, titles(page).size());
            loadMore((android.widget.ListView) page.getView().findViewById(R.id.all_list));
            settle(2000);
            List<String> titles = titles(page);
            assertEquals(25, titles.size());
            assertEquals("第1期", titles.get(24));
        } finally {
            server.stop();
        }
    }

    static View find(View v, String text) {
        // contentEquals compares against any CharSequence, styled text included. isShown skips
        // text in hidden views, so a matching label on a tab that is not showing is not picked.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        // Searches depth-first with children in index order, so the first match wins; null means
        // no shown match anywhere below v.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static View clickable(View v) {
        // Walks up the parent chain; the root's parent is not a View, so null comes back when no
        // ancestor has a listener.
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    static void texts(View v, List<String> out) {
        // Unlike find, this also collects text from hidden views; empty texts are skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Each 100 ms step runs the main looper's tasks that fall due in that much virtual time, then
     * sleeps 30 ms of real time so background threads can post their results. Time rounds up to
     * whole steps: settle(300) makes three steps and settle(150) makes two.
     */
    static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }
}
