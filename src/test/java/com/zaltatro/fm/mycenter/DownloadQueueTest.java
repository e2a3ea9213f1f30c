/*
 * Drives the My tab's download queue under Robolectric against two local servers: RadioApiServer
 * for the app's API, and a JDK HttpServer that serves one 200000-byte episode. The episode server
 * sends its first 140000 bytes slowly and holds the rest until the hold latch is counted down.
 * Every test starts the download through startDownload, which fakes mounted storage and a Wi-Fi
 * network and waits for the first request. It then opens the queue with openQueue and reads rows
 * through MyTab's helpers. The latch, the request counter and both servers are per-test fields,
 * and end releases and stops them.
 */
package com.zaltatro.fm.mycenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.fm.R;
import com.zaltatro.fm.db.dao.SongDao;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.mycenter.download.DownloadingFragment;
import com.zaltatro.fm.songdownload.SongDownloadManager;
import com.zaltatro.fm.songdownload.SongDownloadUtils;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.standin.RadioApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

    /**
     * The episode's exact bytes, kept so the saved file can be compared with what was served.
     */
    private final byte[] body = episodeBytes();
    /** Holds back the episode's last 30 % until the test counts it down. */
    private final CountDownLatch hold = new CountDownLatch(1);
    /**
     * Counts requests to the episode's path, so startDownload can wait until the download has
     * really begun.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private RadioApiServer server;
    private HttpServer audio;

    /**
     * The API server binds the fixed port that resource URLs name, while the episode server takes
     * any free loopback port.
     */
    @Before
    public void startServers() throws Exception {
        server = MyTab.server();
        audio = episodeServer(body, hold, requests);
    }

    /**
     * The latch is released first, so a server handler still blocked in hold.await finishes its
     * write. Download threads, matched by their "download " name prefix, then get up to 10 s each
     * to end before both servers stop.
     */
    @After
    public void end() throws Exception {
        hold.countDown();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("download ")) {
                thread.join(10000);
            }
        }
        audio.stop(0);
        server.stop();
    }

    /**
     * My → 下载 → 正在下载: a running episode shows its progress as it comes, and once done it
     * leaves the queue for the list.
     */
    @Test
    public void aRunningDownloadShowsProgressPausesAndFinishes() throws Exception {
        MainActivity main = MyTab.open();
        Song song = startDownload(main, audio, body.length, requests);
        ListView queue = openQueue(main);
        int row = MyTab.position(queue, "12月14日");
        int progress = progress(queue, row);
        Song stored = SongDao.getSongByUrl(main, song.getUrl());
        // The upper bound is 70 because only 140000 of 200000 bytes can arrive before the latch is
        // released. The message carries the request count, the stored record and the rows, to show
        // why a check failed.
        assertTrue(progress + " " + requests.get() + " " + (stored == null ? null : stored.getStatus() + "/" + stored.getHaveRead())
                + MyTab.rows(queue), progress > 0 && progress < 70);
        // Column 1 of the row is the size text; its total 195.31K is 200000 / 1024 = 195.3125
        // shown to two places, and a leading digit other than 0 shows some bytes were counted.
        String size = MyTab.rows(queue).get(row).get(1);
        assertTrue(size, size.endsWith("/195.31K") && !size.startsWith("0"));

        // the rest comes: done, it leaves the queue for the list
        hold.countDown();
        // Polls for up to 400 × 100 ms of looper time for the finished row to leave the queue.
        for (int i = 0; i < 400 && MyTab.position(queue, "12月14日") != -1; i++) {
            MyTab.settle(100);
        }
        assertEquals(-1, MyTab.position(queue, "12月14日"));
        assertEquals(5, SongDao.getSongByUrl(main, song.getUrl()).getStatus());
        // The file at the path the manager builds for this song must match the served body byte
        // for byte.
        assertArrayEquals(body, Files.readAllBytes(new File(SongDownloadManager.buildFilePath(song)).toPath()));
        // Going back shows the download list, whose left tab now counts the one finished episode.
        main.getSupportFragmentManager().popBackStack();
        MyTab.settle(500);
        View list = main.getSupportFragmentManager().findFragmentById(R.id.second_fragment_root).getView();
        assertEquals("列表（1）", MyTab.text(list, R.id.fragment_download_textview_tab_left));
    }

    /** 正在下载: a row's 删除, confirmed with 是, drops that download's record, its file and its row. */
    @Test
    public void deletingAQueuedDownloadDropsItsRecordAndFile() throws Exception {
        MainActivity main = MyTab.open();
        Song song = startDownload(main, audio, body.length, requests);
        ListView queue = openQueue(main);
        int row = MyTab.position(queue, "12月14日");
        assertTrue(progress(queue, row) > 0);
        // The file path comes from the stored record; the partial file already exists
        // mid-download.
        File file = new File(SongDao.getSongByUrl(main, song.getUrl()).getFilePath());
        assertTrue(file.exists());

        // The row is built through the adapter, as MyTab.rows builds rows, and its right-hand
        // image takes the delete click.
        queue.getAdapter().getView(row, null, queue).findViewById(R.id.downloading_item_imageview_right).performClick();
        MyTab.settle(300);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(MyTab.texts(confirm.getWindow().getDecorView()).contains("确定删除 12月14日 吗？"));
        // MyTab.clickable walks up from the "是" text to the ancestor that holds the click
        // listener.
        MyTab.clickable(confirm.getWindow().getDecorView(), "是").performClick();
        // Waits until both the record and the row are gone, up to 100 rounds of 100 ms.
        for (int i = 0; i < 100 && (SongDao.getSongByUrl(main, song.getUrl()) != null || MyTab.position(queue, "12月14日") != -1); i++) {
            MyTab.settle(100);
        }
        assertNull(SongDao.getSongByUrl(main, song.getUrl()));
        assertFalse(file.exists());
        assertEquals(MyTab.rows(queue).toString(), -1, MyTab.position(queue, "12月14日"));
    }

    /** 正在下载, left and come back to (the screen paused and resumed): its back button still closes it. */
    @Test
    public void theQueuesBackButtonWorksAfterAPauseAndResume() throws Exception {
        MainActivity main = MyTab.open();
        startDownload(main, audio, body.length, requests);
        openQueue(main);
        // Pausing and resuming through Instrumentation runs the activity's lifecycle callbacks
        // without rebuilding its fragments.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        MyTab.settle(300);
        main.getSupportFragmentManager().findFragmentById(R.id.third_fragment_root).getView()
                .findViewById(R.id.common_title_back_image).performClick();
        MyTab.settle(500);
        // The back button must have removed the queue page from third_fragment_root.
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.third_fragment_root) instanceof DownloadingFragment);
    }

    /**
     * Fills 200000 bytes with a repeating pattern, so a dropped or shifted chunk changes the file
     * and fails the byte comparison.
     */
    private static byte[] episodeBytes() {
        byte[] body = new byte[200000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i % 251);
        }
        return body;
    }

    /** The episode's file: 70 % sent over some seconds, then the rest once the test lets it. */
    private static HttpServer episodeServer(byte[] body, CountDownLatch hold, AtomicInteger requests) throws Exception {
        // Port 0 takes any free port, read back later through getAddress for the song's URL.
        HttpServer audio = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        audio.createContext("/3041.mp3", exchange -> {
            requests.incrementAndGet();
            // Declares the full length up front, so the client knows the total while only part has
            // arrived.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // Fourteen 10000-byte chunks with 400 ms between them send 140000 bytes (70 %)
                // over about 5.6 s.
                for (int sent = 0; sent < 140000; sent += 10000) {
                    out.write(body, sent, 10000);
                    out.flush();
                    Thread.sleep(400);
                }
                // Waits at most 60 s for the test, then writes the remaining 60000 bytes.
                hold.await(60, TimeUnit.SECONDS);
                out.write(body, 140000, body.length - 140000);
            } catch (Exception stopped) {
                // the client let go
            }
        });
        audio.start();
        return audio;
    }

    /** Starts the episode's download on Wi-Fi, as a program page's download button does. */
    private static Song startDownload(MainActivity main, HttpServer audio, int length, AtomicInteger requests) throws Exception {
        // Marks external storage mounted and registers StatFs figures for the app's external
        // directory for the download's storage checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(StoragePaths.EXTERNAL_DIR, 100000, 100000, 100000);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Song song = new Song();
        song.setId("3041");
        song.setName("12月14日");
        song.setShowId("204");
        song.setShowName("早间新闻");
        // The path matches the episode server's only context, on the port it was given.
        song.setUrl("http://127.0.0.1:" + audio.getAddress().getPort() + "/3041.mp3");
        song.setExtName("mp3");
        // The file size gives the total that the queue's size text shows.
        song.setFileSize(length);
        SongDownloadUtils.startDownload(song);
        // Gives the download up to 50 × 100 ms to reach the episode server.
        for (int i = 0; i < 50 && requests.get() == 0; i++) {
            MyTab.settle(100);
        }
        return song;
    }

    /** My → 下载 (one downloading) → 正在下载: the queue's list. */
    private static ListView openQueue(MainActivity main) throws Exception {
        // Opens the download list into second_fragment_root from the static My fragment's download
        // row.
        MainActivity.myCenterFragment.getView().findViewById(R.id.download_ll).performClick();
        MyTab.settle(1000);
        View list = main.getSupportFragmentManager().findFragmentById(R.id.second_fragment_root).getView();
        // A count of 1 confirms the started download is registered before the queue is opened.
        assertEquals("正在下载（1）", MyTab.text(list, R.id.download_fragment_textview_doanloading));
        list.findViewById(R.id.download_fragment_relativelayout_downloading).performClick();
        MyTab.settle(500);
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.third_fragment_root);
        // The message names whatever fragment is there if the queue page did not open.
        assertTrue(String.valueOf(page), page instanceof DownloadingFragment);
        ListView queue = page.getView().findViewById(R.id.fragment_downloading_listview);
        assertTrue(MyTab.rows(queue).toString(), MyTab.position(queue, "12月14日") >= 0);
        return queue;
    }

    /** The row's progress once the first bytes have come. */
    private static int progress(ListView queue, int row) throws Exception {
        // Polls a freshly built row for up to 300 × 100 ms until its progress bar leaves 0, and
        // returns 0 if it never does.
        int progress = 0;
        for (int i = 0; i < 300 && progress == 0; i++) {
            MyTab.settle(100);
            progress = ((ProgressBar) queue.getAdapter().getView(row, null, queue)
                    .findViewById(R.id.downloading_item_progressbar)).getProgress();
        }
        return progress;
    }
}
