package com.zaltatro.fm.programinfo;

import static com.zaltatro.fm.programinfo.ProgramInfoTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.NetPlayControler;
import com.zaltatro.fm.play.playback.PlaybackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Playing episodes of a program on demand, from its page, in the program player. */
@RunWith(RobolectricTestRunner.class)
public class ProgramPlayTest extends ProgramTestBase {

    /**
     * Tapping an episode plays it while it downloads into the cache and opens the player, which
     * shows the pause button while it plays and the play button while it is paused; at the end of
     * the episode the next one plays.
     */
    @Test
    public void episodePlaysWhileDownloadingThenTheNextOne() throws Exception {
        ProgramInfoFragment page = ProgramInfoTest.openProgram("夜色音乐");
        ListView list = (ListView) page.getView().findViewById(R.id.all_list);
        Intent opened = tapEpisode(list, 0);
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

    /**
     * The page offers the episode last heard of this program; its tip plays that episode from a
     * little before where it was left.
     */
    @Test
    public void recentTipResumesTheEpisodeLastHeard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.zaltatro.fm.internalplayer.player.PeriodicalInfo heard = new com.zaltatro.fm.internalplayer.player.PeriodicalInfo();
        heard.setRecordKey(3012);
        heard.setRecordPlayKey(201);
        heard.setRecordName("第二期 星空");
        heard.setRecordPlayName("夜色音乐");
        heard.setRecordFileUrl(server.getBaseUrl() + "/audio/3012.mp3");
        com.zaltatro.fm.db.dao.PeriodicalDao.saveRecent(app, heard);
        com.zaltatro.fm.db.dao.PeriodicalDao.updateLastPlayPos(app, "3012", 20000);

        ProgramInfoFragment page = ProgramInfoTest.openProgram("夜色音乐");
        View tip = page.getView().findViewById(R.id.recent_listener_tip);
        assertTrue(tip.isShown());
        assertTrue(ProgramInfoTest.find(page.getView(), "上次听到第二期 星空") != null);
        tip.performClick();
        await("plays", InternalPlaybackServiceUtil::isPlaying, 10000);
        assertEquals("3012", InternalPlaybackServiceUtil.getPlayerSong().getId());
        // 15 s before the 20 s it was left at, less the second the player goes back
        assertTrue(String.valueOf(InternalPlaybackServiceUtil.getCurrentPosition()),
                InternalPlaybackServiceUtil.getCurrentPosition() >= 4000);
    }

    /** Taps the program's first episode on its page and returns the player it opens, playing. */
    ProgramPlayActivity playFirstEpisode() throws Exception {
        ProgramInfoFragment page = ProgramInfoTest.openProgram("夜色音乐");
        ListView list = (ListView) page.getView().findViewById(R.id.all_list);
        ProgramPlayActivity player = Robolectric.buildActivity(ProgramPlayActivity.class, tapEpisode(list, 0)).setup().get();
        await("plays", InternalPlaybackServiceUtil::isPlaying, 10000);
        return player;
    }

    /** Taps the episode in a row of a program page's list and returns the player's intent it starts. */
    static Intent tapEpisode(ListView list, int row) throws InterruptedException {
        list.performItemClick(null, list.getHeaderViewsCount() + row, 0);
        settle(1000);
        return shadowOf(ProgramInfoTest.main).getNextStartedActivity();
    }

    /** The player's list shows the episodes playing; a tap there plays another. */
    @Test
    public void playlistPanelPlaysTheEpisodeTapped() throws Exception {
        ProgramPlayActivity player = playFirstEpisode();
        player.findViewById(R.id.lists_txt).performClick();
        settle(1500);
        ProgramListFragment panel = (ProgramListFragment) player.getSupportFragmentManager()
                .findFragmentById(R.id.program_list_container);
        ListView list = (ListView) panel.getView().findViewById(R.id.all_list);
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
        await("last episode", () -> InternalPlaybackServiceUtil.getPlayerSong() != null
                && "3011".equals(InternalPlaybackServiceUtil.getPlayerSong().getId())
                && InternalPlaybackServiceUtil.isPlaying(), 10000);
        await("pager follows", () -> ((android.support.v4.view.ViewPager) player.findViewById(R.id.view_pager)).getCurrentItem() == 2, 3000);
    }

    /** The list of a long program's episodes, opened in the player, loads the next page from its end. */
    @Test
    public void playlistPanelLoadsTheProgramsNextPage() throws Exception {
        ProgramInfoFragment page = ProgramInfoTest.searchProgram("晨读");
        ListView episodes = (ListView) page.getView().findViewById(R.id.all_list);
        ProgramPlayActivity player = Robolectric.buildActivity(ProgramPlayActivity.class, tapEpisode(episodes, 0)).setup().get();
        player.findViewById(R.id.lists_txt).performClick();
        settle(1500);
        ProgramListFragment panel = (ProgramListFragment) player.getSupportFragmentManager()
                .findFragmentById(R.id.program_list_container);
        ListView list = (ListView) panel.getView().findViewById(R.id.all_list);
        assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        ProgramInfoTest.loadMore(list);
        await("next page", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 25, 5000);
        assertEquals(25, InternalPlaybackServiceUtil.getPlaylist().size());
    }

    /**
     * Past 500 MB of cached episodes, starting another episode (here with the next button)
     * deletes the others' cache files.
     */
    @Test
    public void cacheOverItsCapIsClearedWhenTheNextEpisodePlays() throws Exception {
        ProgramPlayActivity player = playFirstEpisode();
        File first = new File(NetPlayControler.getInstance().getCachePath(InternalPlaybackServiceUtil.getPlayerSong()));
        await("cached", () -> first.length() == 230 * 417, 5000);
        try (java.io.RandomAccessFile grown = new java.io.RandomAccessFile(first, "rw")) {
            grown.setLength(501L * 1024 * 1024);
        }
        Thread.sleep(1000); // the player takes one tap a second
        player.findViewById(R.id.next_btn).performClick();
        await("next episode", () -> "3012".equals(InternalPlaybackServiceUtil.getPlayerSong().getId())
                && InternalPlaybackServiceUtil.isPlaying(), 10000);
        assertTrue(!first.exists());
    }

    /** The player's timer sets a sleep time, which its label then counts down. */
    @Test
    public void timerLabelCountsDownTheSleepTimeChosen() throws Exception {
        ProgramPlayActivity player = playFirstEpisode();
        Thread.sleep(1000); // the player takes one tap a second
        player.findViewById(R.id.timing_txt).performClick();
        settle(300);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof com.zaltatro.fm.views.TimingDialog);
        dialog.findViewById(R.id.ten_min_txt).performClick();
        settle(2500);
        assertEquals(600, com.zaltatro.fm.preference.AppPreferences.getInstance().getChannelPlayColockSec());
        String label = ((android.widget.TextView) player.findViewById(R.id.timing_txt)).getText().toString();
        assertTrue(label, label.matches("(0:)?09:5\\d"));
    }

    /**
     * The timer tapped right after the player opens (created, before its first progress update),
     * while the episode's length is not known, opens its dialog, also after a song list has played
     * (as the download screens play one).
     */
    @Test
    public void timerOpensBeforeTheLengthIsKnown() throws Exception {
        ProgramInfoFragment page = ProgramInfoTest.openProgram("夜色音乐");
        ListView list = (ListView) page.getView().findViewById(R.id.all_list);
        tapEpisode(list, 0);
        PlaybackManager manager = PlaybackManager.getInstance();
        Application app = RuntimeEnvironment.getApplication();
        manager.playSongList(app, new java.util.ArrayList<>(manager.getPlaylistSongs(app).subList(2, 3)), 0, false, false);
        settle(500);
        ProgramPlayActivity player = Robolectric.buildActivity(ProgramPlayActivity.class, tapEpisode(list, 1)).create().get();
        player.findViewById(R.id.timing_txt).performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.zaltatro.fm.views.TimingDialog);
    }

    /**
     * After a song list has played (as the download screens play one), the next button after an
     * episode tapped on the program's page plays the program's next episode.
     */
    @Test
    public void episodeTappedAfterASongListPlaysOnInTheProgram() throws Exception {
        ProgramInfoFragment page = ProgramInfoTest.openProgram("夜色音乐");
        ListView list = (ListView) page.getView().findViewById(R.id.all_list);
        tapEpisode(list, 0);
        PlaybackManager manager = PlaybackManager.getInstance();
        Application app = RuntimeEnvironment.getApplication();
        manager.playSongList(app, new java.util.ArrayList<>(manager.getPlaylistSongs(app).subList(0, 1)), 0, false, false);
        settle(500);
        ProgramPlayActivity player = Robolectric.buildActivity(ProgramPlayActivity.class, tapEpisode(list, 1)).setup().get();
        await("tapped episode", () -> InternalPlaybackServiceUtil.getPlayerSong() != null
                && "3012".equals(InternalPlaybackServiceUtil.getPlayerSong().getId()), 5000);
        Thread.sleep(1000); // the player takes one tap a second
        player.findViewById(R.id.next_btn).performClick();
        await("next episode", () -> "3011".equals(InternalPlaybackServiceUtil.getPlayerSong().getId()), 5000);
    }
}
