/*
 * Drives episode downloads end to end against the server field inherited from ProgramTestBase, and
 * checks the results through song rows in the database and files on disk. Two tests start from the
 * program page that ProgramInfoTest opens and pick a quality in DownloadQualityDialog. The third
 * hands a song straight to the download service through a local HTTP relay that can stall and then
 * break a response, to check that the download resumes with a Range request. Every wait polls with
 * await because downloads finish off the main thread.
 */
package com.zaltatro.fm.programinfo;

import static com.zaltatro.fm.programinfo.ProgramInfoTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.fm.R;
import com.zaltatro.fm.db.dao.SongDao;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.songdownload.SongDownloadManager;
import com.zaltatro.fm.songdownload.SongDownloadUtils;
import com.zaltatro.fm.views.DownloadQualityDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Downloading episodes of a program from its page. */
@RunWith(RobolectricTestRunner.class)
public class ProgramDownloadTest extends ProgramTestBase {

    /**
     * Returns null until the download manager has stored a row for the URL, which is why the waits
     * check for null before reading the status.
     */
    static Song downloaded(String url) {
        return SongDao.getSongByUrl(RuntimeEnvironment.getApplication(), url);
    }

    /** An episode's download mark asks for the quality, then the chosen file is downloaded. */
    @Test
    public void rowDownloadsTheEpisodeInTheChosenQuality() throws Exception {
        ProgramInfoFragment page = ProgramInfoTest.openProgram("夜色音乐");
        ListView list = (ListView) page.getView().findViewById(R.id.all_list);
        // Builds the first episode row fresh from the adapter; positions below
        // getHeaderViewsCount() belong to the header views.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.download_img).performClick();
        settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof DownloadQualityDialog && dialog.isShowing());
        dialog.findViewById(R.id.standard_acoustic_txt).performClick();
        dialog.findViewById(R.id.download_btn).performClick();
        // Choosing standard quality is expected to fetch the _low file, and no row may exist for
        // the plain file of the same episode.
        String url = server.getBaseUrl() + "/audio/3013_low.mp3";
        await("downloaded", () -> downloaded(url) != null && downloaded(url).getStatus() == 5, 10000);
        // The file must be complete: 230 * 208 = 47840 bytes.
        assertEquals(230 * 208, new File(SongDownloadManager.buildFilePath(downloaded(url))).length());
        assertEquals(null, downloaded(server.getBaseUrl() + "/audio/3013.mp3"));
    }

    /** A download cut off by the network goes on by itself, from where it stopped, when Wi-Fi comes back. */
    @Test
    public void downloadStoppedByTheNetworkResumesOnWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> ranges = new CopyOnWriteArrayList<>();
        AtomicReference<HttpExchange> cut = new AtomicReference<>();
        // the Wi-Fi between the phone and the stand-in server: the first answer stops after 40000
        // bytes and hangs there until the Wi-Fi goes
        HttpServer wifi = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Relays each request to the test server. It records the Range header (the string "null"
        // when there is none) and copies Content-Range back so the client can recognise a partial
        // answer.
        wifi.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            HttpURLConnection far = (HttpURLConnection) new URL(server.getBaseUrl() + ex.getRequestURI()).openConnection();
            if (range != null) {
                far.setRequestProperty("Range", range);
                ex.getResponseHeaders().set("Content-Range", far.getHeaderField("Content-Range"));
            }
            // Declares the far side's full length, so after the 40000 bytes of the first answer
            // the client sees a body that is short, not one that is complete.
            ex.sendResponseHeaders(far.getResponseCode(), far.getContentLengthLong());
            try (InputStream in = far.getInputStream()) {
                if (ranges.size() == 1) {
                    ex.getResponseBody().write(in.readNBytes(40000));
                    ex.getResponseBody().flush();
                    // The exchange is kept open rather than closed, so the connection stalls in
                    // the middle of the body until the test closes it.
                    cut.set(ex);
                } else {
                    in.transferTo(ex.getResponseBody());
                    ex.close();
                }
            }
        });
        wifi.start();
        Song song = new Song();
        song.setId("3022");
        song.setName("九十年代");
        // Port 0 let the system choose a free port. The song points at the relay rather than at
        // the test server, so every request goes through the handler.
        song.setUrl("http://127.0.0.1:" + wifi.getAddress().getPort() + "/audio/3022.mp3");
        song.setExtName("mp3");
        // 230 * 417 = 95910 bytes, the length the finished file must reach.
        song.setFileSize(230 * 417);
        try {
            SongDownloadUtils.startAndBindService(app);
            // Gives the service start and bind time to run on the looper before startDownload is
            // called.
            settle(500);
            SongDownloadUtils.startDownload(song);
            await("halfway", () -> cut.get() != null, 10000);

            // Wi-Fi off: no network, and the answer breaks off
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Kept so the same network can be restored afterwards.
            NetworkInfo wifiInfo = connectivity.getActiveNetworkInfo();
            shadowOf(connectivity).setActiveNetworkInfo(null);
            // The broadcast tells the app's receivers that connectivity changed; the shadow alone
            // only changes what getActiveNetworkInfo returns.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Closing the stalled exchange breaks the body off at 40000 bytes.
            cut.get().close();
            // stopped means the error handling is over too: the task has left the active ones
            await("stopped by the network", () -> downloaded(song.getUrl()).getStatus() == 13
                    && SongDownloadUtils.getActiveCount() == 0, 10000);

            shadowOf(connectivity).setActiveNetworkInfo(wifiInfo);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            await("downloaded", () -> downloaded(song.getUrl()).getStatus() == 5, 10000);
            // The resumed part is appended to the first, so the file is 95910 bytes; a full
            // restart on top of the first 40000 bytes would make it longer.
            assertEquals(230 * 417, new File(SongDownloadManager.buildFilePath(song)).length());
            // There must be exactly two requests: the first without Range, and the second asking
            // from byte 40000, where the cut happened.
            assertEquals(Arrays.asList("null", "bytes=40000-"), ranges);
        } finally {
            // Runs in finally so the relay's port is released even when an assertion fails.
            wifi.stop(0);
        }
    }

    /** The batch screen downloads every episode selected with select-all, in the quality chosen. */
    @Test
    public void batchScreenDownloadsTheSelectedEpisodes() throws Exception {
        ProgramInfoFragment page = ProgramInfoTest.openProgram("夜色音乐");
        ListView list = (ListView) page.getView().findViewById(R.id.all_list);
        // Child 0 of the list is the header that holds the batch-download link.
        list.getChildAt(0).findViewById(R.id.download_txt).performClick();
        settle(500);
        // Under Robolectric the tap only records the started Intent, so the batch activity is
        // built from that Intent here.
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(ProgramInfoTest.main).getNextStartedActivity();
        PeriodicalDownloadActivity batch = org.robolectric.Robolectric.buildActivity(PeriodicalDownloadActivity.class, opened)
                .setup().get();
        settle(500);
        // The select-all box is tapped first; commen_right_text must then open the quality dialog
        // that is checked below.
        batch.findViewById(R.id.check_box_top).performClick();
        batch.findViewById(R.id.commen_right_text).performClick();
        settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof DownloadQualityDialog && dialog.isShowing());
        dialog.findViewById(R.id.high_acoustic_txt).performClick();
        dialog.findViewById(R.id.download_btn).performClick();
        // High quality fetches the plain file of each selected episode, and each file must be
        // 95910 bytes long.
        for (String key : new String[] {"3011", "3012", "3013"}) {
            String url = server.getBaseUrl() + "/audio/" + key + ".mp3";
            await(key + " downloaded", () -> downloaded(url) != null && downloaded(url).getStatus() == 5, 10000);
            assertEquals(230 * 417, new File(SongDownloadManager.buildFilePath(downloaded(url))).length());
        }
    }
}
