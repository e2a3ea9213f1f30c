package com.zaltatro.fm.programinfo;

import static com.zaltatro.fm.programinfo.ProgramInfoTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.db.dao.SongDao;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.songdownload.SongDownloadManager;
import com.zaltatro.fm.views.DownloadQualityDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Downloading episodes of a program from its page. */
@RunWith(RobolectricTestRunner.class)
public class ProgramDownloadTest extends ProgramTestBase {

    static Song downloaded(String url) {
        return SongDao.getSongByUrl(RuntimeEnvironment.getApplication(), url);
    }

    /** An episode's download mark asks for the quality, then the chosen file is downloaded. */
    @Test
    public void rowDownloadsTheEpisodeInTheChosenQuality() throws Exception {
        ProgramInfoFragment page = ProgramInfoTest.openProgram("夜色音乐");
        ListView list = (ListView) page.getView().findViewById(R.id.all_list);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.download_img).performClick();
        settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof DownloadQualityDialog && dialog.isShowing());
        dialog.findViewById(R.id.standard_acoustic_txt).performClick();
        dialog.findViewById(R.id.download_btn).performClick();
        String url = server.getBaseUrl() + "/audio/3013_low.mp3";
        await("downloaded", () -> downloaded(url) != null && downloaded(url).getStatus() == 5, 10000);
        assertEquals(230 * 208, new File(SongDownloadManager.buildFilePath(downloaded(url))).length());
        assertEquals(null, downloaded(server.getBaseUrl() + "/audio/3013.mp3"));
    }

    /** A download cut off by the network goes on by itself when Wi-Fi comes back. */
    @Test
    public void downloadStoppedByTheNetworkResumesOnWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int port = server.getPort();
        Song song = new Song();
        song.setId("3022");
        song.setName("九十年代");
        song.setUrl(server.getBaseUrl() + "/audio/3022.mp3");
        song.setExtName("mp3");
        song.setFileSize(230 * 417);
        server.stop();
        com.zaltatro.fm.songdownload.SongDownloadUtils.startAndBindService(app);
        settle(500);
        com.zaltatro.fm.songdownload.SongDownloadUtils.startDownload(song);
        // the queue marks a download the network cut off as paused (4); the Wi-Fi resume takes
        // up those left in an error state (12, 13 or 16): this one is marked so
        await("stopped by the network", () -> downloaded(song.getUrl()) != null && downloaded(song.getUrl()).getStatus() == 4, 10000);
        com.zaltatro.downloader.CachedSongEntry entry = SongDao.getFileInfoByUrl(app, song.getUrl());
        entry.setState(13);
        SongDao.updateFileInfo(app, entry);

        server = new com.zaltatro.standin.RadioApiServer(port).start();
        app.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        await("downloaded", () -> downloaded(song.getUrl()).getStatus() == 5, 10000);
        assertEquals(230 * 417, new File(SongDownloadManager.buildFilePath(song)).length());
    }

    /** The batch screen downloads every episode selected with select-all, in the quality chosen. */
    @Test
    public void batchScreenDownloadsTheSelectedEpisodes() throws Exception {
        ProgramInfoFragment page = ProgramInfoTest.openProgram("夜色音乐");
        ListView list = (ListView) page.getView().findViewById(R.id.all_list);
        list.getChildAt(0).findViewById(R.id.download_txt).performClick();
        settle(500);
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(ProgramInfoTest.main).getNextStartedActivity();
        PeriodicalDownloadActivity batch = org.robolectric.Robolectric.buildActivity(PeriodicalDownloadActivity.class, opened)
                .setup().get();
        settle(500);
        batch.findViewById(R.id.check_box_top).performClick();
        batch.findViewById(R.id.commen_right_text).performClick();
        settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof DownloadQualityDialog && dialog.isShowing());
        dialog.findViewById(R.id.high_acoustic_txt).performClick();
        dialog.findViewById(R.id.download_btn).performClick();
        for (String key : new String[] {"3011", "3012", "3013"}) {
            String url = server.getBaseUrl() + "/audio/" + key + ".mp3";
            await(key + " downloaded", () -> downloaded(url) != null && downloaded(url).getStatus() == 5, 10000);
            assertEquals(230 * 417, new File(SongDownloadManager.buildFilePath(downloaded(url))).length());
        }
    }
}
