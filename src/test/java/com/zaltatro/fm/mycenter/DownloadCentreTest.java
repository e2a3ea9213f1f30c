/*
 * Tests the My tab's download centre against episodes that downloaded writes straight into the
 * download database. Each episode has a file in the app's cache dir, or none when its file is
 * lost. Each test opens the centre from the My tab, reads rows and labels back as text, and drives
 * the list tab, the programs tab, one program's page and the three delete activities. Each delete
 * activity is built with Robolectric from the intent the page started. Deletion is checked in the
 * database through SongDao, in the counts on the tabs and on the My tab, and for files on disk.
 * Every test ends playback and stops the server in finally.
 */
package com.zaltatro.fm.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.db.contract.SongDownloadContract;
import com.zaltatro.fm.db.dao.SongDao;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.mycenter.download.DownloadDeleteListActivity;
import com.zaltatro.fm.mycenter.download.DownloadDeleteProgramActivity;
import com.zaltatro.fm.mycenter.download.DownloadProgramListDeleteActivity;
import com.zaltatro.fm.mycenter.download.DownloadFragment;
import com.zaltatro.fm.mycenter.download.DownloadProgramListFragment;
import com.zaltatro.fm.views.dialog.RedownloadDialog;
import com.zaltatro.standin.RadioApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadCentreTest {

    /**
     * My → 下载: the downloaded episodes by day, played from the list (a lost file offers to
     * download it again); the programs tab and one program's episodes; deleting them all.
     */
    @Test
    public void downloadedEpisodesByDayAndProgram() throws Exception {
        RadioApiServer server = MyTab.server();
        try {
            MainActivity main = MyTab.open();
            // One day in milliseconds, 86,400,000, used to put the first episode on the previous
            // day.
            long day = 24 * 3600 * 1000L;
            // 3021 is a day old; 3012, one second old, has lost its file; 3013 is newest. 3012 and
            // 3013 both belong to program 201.
            downloaded(main, "3021", "八十年代", "202", "经典老歌", "1", true, System.currentTimeMillis() - day);
            downloaded(main, "3012", "第二期 星空", "201", "夜色音乐", "2", false, System.currentTimeMillis() - 1000);
            downloaded(main, "3013", "第三期 海风", "201", "夜色音乐", "3", true, System.currentTimeMillis());
            View my = MainActivity.myCenterFragment.getView();
            // The broadcast makes the My tab recount, so it picks up the rows inserted above.
            main.sendBroadcast(new Intent("com.zaltatro.fm.refresh_download"));
            MyTab.settle(500);
            assertEquals("3个已下载文件", MyTab.text(my, R.id.fragment_new_textview_download_count));

            my.findViewById(R.id.download_ll).performClick();
            MyTab.settle(1500);
            Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.second_fragment_root);
            assertTrue(String.valueOf(page), page instanceof DownloadFragment);
            View root = page.getView();
            // Three episodes on the list tab, two programs (201 and 202) on the programs tab.
            assertEquals("列表（3）", MyTab.text(root, R.id.fragment_download_textview_tab_left));
            assertEquals("节目（2）", MyTab.text(root, R.id.fragment_download_textview_tab_right));

            ListView songs = root.findViewById(R.id.fragment_download_list_listview);
            List<List<String>> rows = MyTab.rows(songs);
            // Rows are indexed past any header views, so first is the top episode row.
            int first = songs.getHeaderViewsCount();
            // Episodes are grouped by day, newest first. The first row of a day carries the day
            // label and later rows of the same day do not: 3013 under 今天, 3012 unlabelled, 3021
            // under 昨天.
            assertTrue(rows.toString(), rows.get(first).containsAll(List.of("今天", "第三期 海风")));
            assertTrue(rows.toString(), rows.get(first + 1).contains("第二期 星空") && !rows.get(first + 1).contains("今天"));
            assertTrue(rows.toString(), rows.get(first + 2).containsAll(List.of("昨天", "八十年代")));
            // Tapping an episode whose file exists plays it, so 3013 becomes the player's song.
            songs.performItemClick(null, first, first);
            MyTab.settle(1500);
            assertEquals("3013", InternalPlaybackServiceUtil.getPlayerSong().getId());
            // 3012's file was never written, so tapping it offers the redownload dialog instead of
            // playing.
            songs.performItemClick(null, first + 1, first + 1);
            assertTrue(ShadowDialog.getLatestDialog() instanceof RedownloadDialog);
            ShadowDialog.getLatestDialog().dismiss();

            // the programs tab, and one program's episodes in order, then reversed
            root.findViewById(R.id.fragment_download_linearlayout_tab_right).performClick();
            MyTab.settle(1000);
            ListView programs = root.findViewById(R.id.fragment_download_program_listview);
            List<String> covers = MyTab.texts(programs);
            assertTrue(covers.toString(), covers.containsAll(List.of("夜色音乐", "经典老歌")));
            MyTab.clickable(programs, "夜色音乐").performClick();
            MyTab.settle(1000);
            Fragment episodes = main.getSupportFragmentManager().findFragmentById(R.id.third_fragment_root);
            assertTrue(String.valueOf(episodes), episodes instanceof DownloadProgramListFragment);
            ListView list = episodes.getView().findViewById(R.id.fragment_download_program_list_listview);
            // One program's episodes first run 第二期 before 第三期; the sort button reverses them.
            assertTrue(MyTab.position(list, "第二期 星空") < MyTab.position(list, "第三期 海风"));
            episodes.getView().findViewById(R.id.fragment_download_program_list_textview_sort).performClick();
            MyTab.settle(500);
            assertTrue(MyTab.position(list, "第二期 星空") > MyTab.position(list, "第三期 海风"));
            // Popping the back stack returns to the download page, whose views the rest of the
            // test keeps using.
            main.getSupportFragmentManager().popBackStack();
            MyTab.settle(500);

            // the songs tab's delete screen: all selected and deleted
            root.findViewById(R.id.fragment_download_linearlayout_tab_left).performClick();
            MyTab.settle(1000);
            // The right icon starts the delete activity; Robolectric records the intent instead of
            // launching it, so the activity is built by hand from that intent.
            root.findViewById(R.id.common_right_image).performClick();
            Intent delete = shadowOf(main).getNextStartedActivity();
            assertEquals(DownloadDeleteListActivity.class.getName(), delete.getComponent().getClassName());
            DownloadDeleteListActivity screen = Robolectric.buildActivity(DownloadDeleteListActivity.class, delete).setup().get();
            screen.findViewById(R.id.download_select_all_checkbox).performClick();
            MyTab.settle(300);
            // Selecting all deletes nothing yet.
            assertEquals(3, SongDao.countDownloadedSongs(main));
            screen.findViewById(R.id.download_delete_popup_button_delete).performClick();
            // The delete screen finishes once deletion is done; the test waits for that up to 30
            // times.
            for (int i = 0; i < 30 && !screen.isFinishing(); i++) {
                MyTab.settle(100);
            }
            assertTrue(screen.isFinishing());
            assertEquals(0, SongDao.countDownloadedSongs(main));
            // Deletion also removes the file on disk, not only the database row.
            assertFalse(new File(main.getCacheDir(), "3013.mp3").exists());
            MyTab.settle(500);
            // Both the download page and the My tab show zero once deletion has settled.
            assertEquals("列表（0）", MyTab.text(root, R.id.fragment_download_textview_tab_left));
            assertEquals("0个已下载文件", MyTab.text(my, R.id.fragment_new_textview_download_count));
        } finally {
            MyTab.endPlayback();
            server.stop();
        }
    }

    /**
     * A long press deletes an episode; the programs tab's delete screen removes a chosen program
     * (select-all then sums the sizes of those left); one program's delete screen removes a chosen
     * episode; a long press on a cover deletes that program.
     */
    @Test
    public void deletingProgramsAndEpisodes() throws Exception {
        RadioApiServer server = MyTab.server();
        try {
            MainActivity main = MyTab.open();
            // All four episodes share one time, so their order is not under test here.
            long now = System.currentTimeMillis();
            downloaded(main, "3021", "八十年代", "202", "经典老歌", "1", true, now);
            downloaded(main, "3031", "城南旧事", "203", "民谣时光", "1", true, now);
            downloaded(main, "3012", "第二期 星空", "201", "夜色音乐", "2", true, now);
            downloaded(main, "3013", "第三期 海风", "201", "夜色音乐", "3", true, now);
            View root = openDownloads(main);
            // a long press on a downloaded episode deletes it
            ListView songs = root.findViewById(R.id.fragment_download_list_listview);
            // After the long press, the episode leaves the list, the list tab counts three and
            // program 203 has no episodes left in the database.
            deleteByLongPress(songs, "城南旧事");
            assertEquals(-1, MyTab.position(songs, "城南旧事"));
            assertEquals("列表（3）", MyTab.text(root, R.id.fragment_download_textview_tab_left));
            assertTrue(SongDao.getDownloadedSongsByShow(main, 203).isEmpty());

            root.findViewById(R.id.fragment_download_linearlayout_tab_right).performClick();
            MyTab.settle(1000);

            root.findViewById(R.id.common_right_image).performClick();
            Intent delete = shadowOf(main).getNextStartedActivity();
            DownloadDeleteProgramActivity programs = Robolectric.buildActivity(DownloadDeleteProgramActivity.class, delete)
                    .setup().get();
            ListView grid = programs.findViewById(R.id.activity_download_delete_listview);
            MyTab.clickable(grid, "经典老歌").performClick();
            programs.findViewById(R.id.download_delete_popup_button_delete).performClick();
            MyTab.settle(1000);
            // Deleting a program leaves its delete screen open, unlike the list tab's delete
            // screen, which finishes.
            assertFalse(programs.isFinishing());
            assertEquals(-1, MyTab.position(grid, "经典老歌"));
            programs.findViewById(R.id.download_select_all_checkbox).performClick();
            // With 民谣时光 gone by the long press and 经典老歌 just deleted, only 夜色音乐 remains, with two
            // 2048-byte files; select-all sums them to 4096 bytes, shown as 4K.
            assertEquals("已选1个节目，共4K", MyTab.text(programs.getWindow().getDecorView(), R.id.download_delete_popup_textview_count));
            assertTrue(SongDao.getDownloadedSongsByShow(main, 202).isEmpty());
            // The programs tab on the download page follows a deletion made in another activity.
            assertEquals("节目（1）", MyTab.text(root, R.id.fragment_download_textview_tab_right));

            // one program's episodes: the first one deleted
            ListView covers = root.findViewById(R.id.fragment_download_program_listview);
            MyTab.clickable(covers, "夜色音乐").performClick();
            MyTab.settle(1000);
            View episodes = main.getSupportFragmentManager().findFragmentById(R.id.third_fragment_root).getView();
            episodes.findViewById(R.id.common_right_image).performClick();
            delete = shadowOf(main).getNextStartedActivity();
            DownloadProgramListDeleteActivity screen = Robolectric.buildActivity(DownloadProgramListDeleteActivity.class,
                    delete).setup().get();
            ListView list = screen.findViewById(R.id.activity_program_list_delete_listview);
            int position = MyTab.position(list, "第二期 星空");
            // A row view built by the adapter is passed to the click, rather than null.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            screen.findViewById(R.id.download_delete_popup_button_delete).performClick();
            MyTab.settle(1000);
            assertEquals(-1, MyTab.position(list, "第二期 星空"));
            // One of 夜色音乐's two files remains, which matches the one row left in the database.
            assertEquals("1个文件", MyTab.text(screen.getWindow().getDecorView(), R.id.activity_program_list_delete_textview_file_count));
            assertEquals(1, SongDao.getDownloadedSongsByShow(main, 201).size());
            main.getSupportFragmentManager().popBackStack();
            MyTab.settle(1000);

            // a long press on a cover deletes its program
            View cover = MyTab.clickable(covers, "夜色音乐");
            // A long press on a cover asks to delete the whole program; after 是 is confirmed, the
            // test waits up to 20 times for the cover to go.
            cover.performLongClick();
            android.app.Dialog sure = ShadowDialog.getLatestDialog();
            MyTab.clickable(sure.getWindow().getDecorView(), "是").performClick();
            for (int i = 0; i < 20 && MyTab.position(covers, "夜色音乐") != -1; i++) {
                MyTab.settle(100);
            }
            assertEquals(-1, MyTab.position(covers, "夜色音乐"));
            // That was the last program, so no downloaded episode remains.
            assertEquals(0, SongDao.countDownloadedSongs(main));
        } finally {
            MyTab.endPlayback();
            server.stop();
        }
    }

    /** A long press deleting the only downloaded episode leaves the list without it. */
    @Test
    public void deletingTheLastEpisodeEmptiesTheList() throws Exception {
        RadioApiServer server = MyTab.server();
        try {
            MainActivity main = MyTab.open();
            downloaded(main, "3031", "城南旧事", "203", "民谣时光", "1", true, System.currentTimeMillis());
            View root = openDownloads(main);
            ListView songs = root.findViewById(R.id.fragment_download_list_listview);
            // Deleting the only episode, the edge case where the list becomes empty.
            deleteByLongPress(songs, "城南旧事");
            assertEquals(0, SongDao.countDownloadedSongs(main));
            assertEquals(-1, MyTab.position(songs, "城南旧事"));
        } finally {
            MyTab.endPlayback();
            server.stop();
        }
    }

    /** Albums scrolled to right after a tap on the delete screen show their own covers, not those of the rows they reuse. */
    @Test
    public void coversScrolledToRightAfterATapAreLoaded() throws Exception {
        RadioApiServer server = MyTab.server();
        try {
            MainActivity main = MyTab.open();
            // Makes 24 programs, i from 10 to 33: episode 4010 belongs to show 410, named 节目10,
            // and so on up to 节目33.
            for (int i = 10; i < 34; i++) {
                downloaded(main, "40" + i, "第" + i + "期", "4" + i, "节目" + i, "1", true, System.currentTimeMillis());
                ContentValues cover = new ContentValues();
                cover.put("show_img_url", "http://127.0.0.1:18080/img/program/4" + i + ".png");
                // Each show gets its own cover URL, matched by show_id, because downloaded sets
                // none; no two rows share an image.
                main.getContentResolver().update(SongDownloadContract.uri, cover, "show_id = ?", new String[] {"4" + i});
            }
            View root = openDownloads(main);
            root.findViewById(R.id.fragment_download_linearlayout_tab_right).performClick();
            MyTab.settle(1000);
            root.findViewById(R.id.common_right_image).performClick();
            DownloadDeleteProgramActivity programs = Robolectric.buildActivity(DownloadDeleteProgramActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            ListView grid = programs.findViewById(R.id.activity_download_delete_listview);
            MyTab.settle(1500);
            // The drawables of the rows on screen before scrolling; rows brought into view later
            // reuse these views.
            List<Drawable> before = covers(grid);
            MyTab.clickable(grid, "节目33").performClick();
            // Jumping to the last item brings the last programs into recycled rows right after the
            // tap.
            grid.setSelection(grid.getCount() - 1);
            MyTab.settle(1500);
            // Every cover now shown must be a drawable other than each one seen before, so no
            // recycled row kept its old image.
            for (Drawable shown : covers(grid)) {
                assertFalse(MyTab.texts(grid).toString(), before.contains(shown));
            }
        } finally {
            MyTab.endPlayback();
            server.stop();
        }
    }

    /** An episode as the download service leaves it when done, its file kept unless lost. */
    private static void downloaded(Context context, String id, String name, String showId, String showName,
            String number, boolean fileKept, long at) throws Exception {
        // The file is named after the episode id, so a test can check its removal by name.
        File file = new File(context.getCacheDir(), id + ".mp3");
        if (fileKept) {
            // 2048 bytes, matching setFileSize below; a lost file is simply never written.
            Files.write(file.toPath(), new byte[2048]);
            // to the device's player it is a six-minute episode
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(360000, 0));
        }
        Song song = new Song();
        song.setId(id);
        song.setName(name);
        song.setUrl("http://127.0.0.1:18080/audio/" + id + ".mp3");
        song.setShowId(showId);
        song.setShowName(showName);
        song.setRecordNumber(number);
        song.setFilePath(file.getPath());
        song.setFileSize(2048);
        song.setDuration(360);
        song.setExtName("mp3");
        song.setStatus(5);
        SongDao.insertSong(context, song);
        // modifiedAt is overwritten with the given time on the row whose key equals the episode
        // URL, so day grouping and order follow at.
        ContentValues when = new ContentValues();
        when.put("modifiedAt", at);
        context.getContentResolver().update(SongDownloadContract.uri, when, "key = ?", new String[] {song.getUrl()});
    }

    /** Opens the download centre from the My tab and returns its page. */
    private static View openDownloads(MainActivity main) throws InterruptedException {
        MainActivity.myCenterFragment.getView().findViewById(R.id.download_ll).performClick();
        MyTab.settle(1500);
        return main.getSupportFragmentManager().findFragmentById(R.id.second_fragment_root).getView();
    }

    /** The first cover of each row the list shows. */
    private static List<Drawable> covers(ListView grid) {
        // Reads only the children attached to the list, so the result covers the rows on screen; a
        // row without the cover image is skipped.
        List<Drawable> covers = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView cover = grid.getChildAt(i).findViewById(R.id.top_playback_info_item_img);
            if (cover != null) {
                covers.add(cover.getDrawable());
            }
        }
        return covers;
    }

    /** Long-presses the downloaded episode with this title and confirms its deletion. */
    private static void deleteByLongPress(ListView songs, String title) throws InterruptedException {
        int song = MyTab.position(songs, title);
        // Calls the long-click listener directly with a null view, then confirms in the latest
        // dialog by clicking 是.
        songs.getOnItemLongClickListener().onItemLongClick(songs, null, song, song);
        MyTab.clickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是").performClick();
        MyTab.settle(1000);
    }
}
