package com.zaltatro.fm.programinfo;

import static com.zaltatro.fm.programinfo.ProgramInfoTest.clickable;
import static com.zaltatro.fm.programinfo.ProgramInfoTest.find;
import static com.zaltatro.fm.programinfo.ProgramInfoTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.fm.R;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.NetPlayControler;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.media.FMediaPlayer;
import com.zaltatro.fm.play.playback.PlaybackManager;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Playing episodes of a program on demand, from its page, in the program player. */
@RunWith(RobolectricTestRunner.class)
public class ProgramPlayTest {

    private RadioApiServer server;
    private HttpServer statServer;
    private final List<String> stats = new CopyOnWriteArrayList<>();
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // the player services of earlier tests' applications still listen to the one player
        FMediaPlayer.getInstance().release();
        server = StandIn.start();
        // the realtime play statistics go to their own address
        statServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        statServer.createContext("/", ex -> {
            stats.add(ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getQuery());
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        statServer.start();
        UrlPreference.getInstance().putString("kugou_statistics_url", "http://127.0.0.1:" + statServer.getAddress().getPort());
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(StoragePaths.EXTERNAL_DIR, 100000, 100000, 100000);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the episodes are 6 s long; the device plays whatever file the player hands it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        try {
            InternalPlaybackServiceUtil.unbindFromService(app);
        } catch (IllegalArgumentException notBound) {
        }
        InternalPlaybackServiceUtil.bindToService(app);
        // the JVM keeps the manager of an earlier test's process, with the list it last handed on
        java.lang.reflect.Field last = PlaybackManager.class.getDeclaredField("lastPeriodicals");
        last.setAccessible(true);
        last.set(PlaybackManager.getInstance(), null);
    }

    @After
    public void tearDown() throws Exception {
        InternalPlaybackServiceUtil.stop();
        settle(500);
        FMediaPlayer.getInstance().release();
        server.stop();
        statServer.stop(0);
    }

    /** Opens the program's page from its Discover tile. */
    ProgramInfoFragment openProgram(String name) throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).create();
        settle(1500);
        main = controller.start().postCreate(null).resume().visible().get();
        settle(3000);
        View tile = clickable(find(main.getWindow().getDecorView(), name));
        assertNotNull("no tile of " + name, tile);
        tile.performClick();
        settle(3000);
        Fragment page = main.getSupportFragmentManager().findFragmentByTag(ProgramInfoFragment.class.getSimpleName());
        return (ProgramInfoFragment) page;
    }

    static void await(String what, BooleanSupplier condition, long millis) throws InterruptedException {
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 100) {
            settle(100);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Tapping an episode plays it while it downloads into the cache and opens the player, which
     * shows the pause button while it plays and the play button while it is paused; at the end of
     * the episode the next one plays.
     */
    @Test
    public void episodePlaysWhileDownloadingThenTheNextOne() throws Exception {
        ProgramInfoFragment page = openProgram("夜色音乐");
        ListView list = (ListView) page.getView().findViewById(R.id.all_list);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        settle(1000);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ProgramPlayActivity.class.getName(), opened.getComponent().getClassName());
        ProgramPlayActivity player = Robolectric.buildActivity(ProgramPlayActivity.class, opened).setup().get();

        await("plays", InternalPlaybackServiceUtil::isPlaying, 10000);
        assertEquals("3013", InternalPlaybackServiceUtil.getPlayerSong().getId());
        View pause = player.findViewById(R.id.pause_btn);
        await("pause button", () -> pause.getVisibility() == View.VISIBLE, 2000);
        assertEquals(View.GONE, player.findViewById(R.id.loading_btn).getVisibility());
        assertEquals(player.getString(R.string.accessibility_tips_pause), pause.getContentDescription());
        File cache = new File(NetPlayControler.getInstance().getCachePath(InternalPlaybackServiceUtil.getPlayerSong()));
        await("whole episode cached", () -> cache.length() == 230 * 417, 5000);

        pause.performClick();
        await("paused", InternalPlaybackServiceUtil::isPauseing, 3000);
        settle(300);
        assertEquals(player.getString(R.string.accessibility_tips_play), pause.getContentDescription());
        assertEquals(View.VISIBLE, pause.getVisibility());
        pause.performClick();
        await("playing again", InternalPlaybackServiceUtil::isPlaying, 3000);
        settle(1500);
        assertTrue("progress " + ((android.widget.SeekBar) player.findViewById(R.id.play_seekbar)).getProgress(),
                ((android.widget.SeekBar) player.findViewById(R.id.play_seekbar)).getProgress() > 0);

        await("next episode", () -> InternalPlaybackServiceUtil.getPlayerSong() != null
                && "3012".equals(InternalPlaybackServiceUtil.getPlayerSong().getId()), 15000);
        await("pager follows", () -> ((android.support.v4.view.ViewPager) player.findViewById(R.id.view_pager)).getCurrentItem() == 1, 3000);
        // the realtime statistics time the buffering from the request, not from 1970
        boolean buffered = false;
        for (String s : stats) {
            if (s.contains("ev=B")) {
                float bt = Float.parseFloat(s.replaceAll(".*&bt=([0-9.]+).*", "$1"));
                assertTrue(s, bt < 60);
                buffered = true;
            }
        }
        assertTrue(stats.toString(), buffered);
    }
}
