package com.zaltatro.fm.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FMediaPlayerTest {

	private final List<String> events = new ArrayList<>();

	private FMediaPlayer listenedPlayer() throws ReflectiveOperationException {
		// the player is one per process: a new one, not the one an earlier test's service listens to
		java.lang.reflect.Field single = FMediaPlayer.class.getDeclaredField("mPlayer");
		single.setAccessible(true);
		single.set(null, null);
		FMediaPlayer player = FMediaPlayer.getInstance();
		player.setOnPreparedListener(mp -> events.add("prepared"));
		player.setOnCompletionListener(mp -> events.add("completion"));
		player.setOnErrorListener((mp, what, extra) -> events.add("error " + what + "/" + extra));
		player.setOnInfoListener((mp, what, extra) -> events.add("info " + what));
		player.setOnStopedListener((mp, time, songId) -> events.add("stopped " + songId));
		return player;
	}

	/** Runs the main looper until n events have arrived (the prepare runs on a worker thread). */
	private void awaitEvents(int n) throws InterruptedException {
		for (int i = 0; i < 200 && events.size() < n; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void streamPreparesPlaysAndCompletes() throws Exception {
		String url = "http://radio.test/channel2/26/48";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
		FMediaPlayer player = listenedPlayer();
		player.setDataSource(url);
		player.prepareCheckAsync();
		awaitEvents(1);
		assertEquals(List.of("prepared"), events);

		assertTrue(player.start());
		assertTrue(player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(List.of("prepared", "completion"), events);
	}

	@Test
	public void unknownSourceReportsUrlErrorAndCannotStart() throws Exception {
		FMediaPlayer player = listenedPlayer();
		player.setDataSource("http://radio.test/channel2/unknown/24");
		player.prepareCheckAsync();
		awaitEvents(2);
		assertEquals("error 100/" + FMediaPlayer.MEDIA_ERROR_URL_INVALID, events.get(0));
		assertEquals(false, player.start());
	}

	@Test
	public void growingFileBuffersInsteadOfCompletingThenResumes() throws Exception {
		String path = "/cache/26.mp3.kgtmp";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		FMediaPlayer player = listenedPlayer();
		player.setDataSourceAndId(path, 26);
		player.setFileSize(1000);
		player.setBufferSize(400);
		player.setDownloadStatus(true);
		player.prepareCheckAsync();
		awaitEvents(1);
		player.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(List.of("prepared", "info 701"), events);
		assertTrue(player.isBuffering());

		// the file has grown to its full length
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(6000, 0));
		player.setBufferSize(1000);
		player.setDownloadStatus(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("info 702", events.get(2));
		assertTrue(player.isPlaying());
		player.stop();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("stopped 26", events.get(events.size() - 1));
	}
}
