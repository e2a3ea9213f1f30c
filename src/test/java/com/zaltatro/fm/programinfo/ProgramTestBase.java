/*
 * Prepares each program-player test and cleans up after it. setUp starts the API server and a
 * loopback HTTP server that records every statistics request in stats, then points the app's
 * statistics URL at that server. It also fakes a mounted card with free space, a connected Wi-Fi
 * network and 6-second media, rebinds the playback service and clears PlaybackManager's remembered
 * list. tearDown stops playback and both servers. await polls a condition while running the main
 * looper, and subclasses call it between a UI action and its assertions.
 */
package com.zaltatro.fm.programinfo;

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
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.fm.R;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.NetPlayControler;
import com.zaltatro.fm.main.MainActivity;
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

/** The app against the stand-in server, on Wi-Fi with a mounted card; the program player is stopped after each test. */
public abstract class ProgramTestBase {

    /**
     * Server returned by StandIn.start(); subclasses build episode URLs from its base URL.
     */
    RadioApiServer server;
    HttpServer statServer;
    /**
     * A copy-on-write list, because the HTTP server's handler thread appends entries while the
     * test thread loops over them; a plain ArrayList could throw ConcurrentModificationException
     * there.
     */
    final List<String> stats = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // the realtime play statistics go to their own address
        statServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        statServer.createContext("/", ex -> {
            // Each entry is the path, "?" and the query, for example "/fm?...&bt=2.5", so a test
            // can pull single parameters out with a regex; a request with no query is stored as
            // "...?null".
            stats.add(ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getQuery());
            // A length of -1 sends no body, and close() ends the exchange so the app's request
            // completes.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        statServer.start();
        UrlPreference.getInstance().putString("log_statistics_url", "http://127.0.0.1:" + statServer.getAddress().getPort() + "/fm");
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives the external directory 100000 blocks, all of them free, so the app's checks for
        // free space on the card succeed.
        ShadowStatFs.registerStats(StoragePaths.EXTERNAL_DIR, 100000, 100000, 100000);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the episodes are 6 s long; the device plays whatever file the player hands it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        // Unbinding first makes each test start with a fresh binding; in a process with nothing
        // bound yet the IllegalArgumentException is swallowed.
        try {
            InternalPlaybackServiceUtil.unbindFromService(app);
        } catch (IllegalArgumentException notBound) {
        }
        InternalPlaybackServiceUtil.bindToService(app);
        // the JVM keeps the manager of an earlier test's process, with the list it last handed on
        java.lang.reflect.Field last = PlaybackManager.class.getDeclaredField("lastPeriodicals");
        // The field is private, so it is made accessible before it is reset to null.
        last.setAccessible(true);
        last.set(PlaybackManager.getInstance(), null);
    }

    @After
    public void tearDown() throws Exception {
        // Stops playback and lets the looper handle the stop before the servers go down, so no
        // episode carries over into the next test.
        InternalPlaybackServiceUtil.stop();
        settle(500);
        server.stop();
        statServer.stop(0);
    }

    /**
     * Runs the looper in 100 ms steps until the condition holds or millis is used up; 10000 allows
     * at most 100 steps. The condition is checked once more for the assertion, so a condition that
     * turns true during the last step still passes.
     */
    static void await(String what, BooleanSupplier condition, long millis) throws InterruptedException {
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 100) {
            settle(100);
        }
        assertTrue(what, condition.getAsBoolean());
    }

}
