/*
 * Runs one episode download end to end. A local HTTP server serves a fixed body, the Robolectric
 * environment reports mounted storage, disk stats and a Wi-Fi connection, and the app's content
 * provider is registered so SongDownloadManager can keep the song's row. The test registers a
 * listener that queues every state it hears, adds the song and waits for state 5. It then joins
 * the download threads, compares the written file byte for byte and reads the row's status back
 * through SongDao.
 */
package com.zaltatro.fm.songdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.fm.app.MultiProcessApplication;
import com.zaltatro.fm.db.KugouFMProvider;
import com.zaltatro.fm.db.dao.SongDao;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Downloading an episode: on Wi-Fi the queue starts it at once, writes it to the programme folder
 * and marks its row done, telling the registered listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SongDownloadManagerTest.App.class)
public class SongDownloadManagerTest {

	/**
	 * Named in the test's Config, so the run uses the app's multi-process application class rather
	 * than a plain Application.
	 */
	public static class App extends MultiProcessApplication {
	}

	@Test
	public void episodeIsDownloadedAndMarkedDone() throws Exception {
		final byte[] body = new byte[150000];
		for (int i = 0; i < body.length; i++) {
			// Values cycle through 0 to 240, so a shifted or truncated copy would not match the
			// original.
			body[i] = (byte) (i % 241);
		}
		// Bound to loopback on port 0 so the system picks a free port, read back when building the
		// song URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/77.mp3", exchange -> {
			// The length is announced up front, so the client gets a fixed Content-Length of
			// 150000 bytes.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		Context context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers block counts for the external folder so disk-space queries on it return these
		// numbers.
		ShadowStatFs.registerStats(StoragePaths.EXTERNAL_DIR, 100000, 100000, 100000);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active, connected Wi-Fi network is what the queue needs to start the download at
		// once.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Registers the provider under the kugoufmdb authority so the manager and SongDao can
		// reach the song table.
		Robolectric.setupContentProvider(KugouFMProvider.class, "kugoufmdb");

		Song song = new Song();
		song.setId("77");
		song.setName("第77期");
		song.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/77.mp3");
		song.setExtName("mp3");
		// The declared size equals the served body, 150000 bytes.
		song.setFileSize(body.length);
		final BlockingQueue<Integer> states = new LinkedBlockingQueue<Integer>();
		SongDownloadManager manager = SongDownloadManager.getInstance();
		manager.init(context);
		manager.registerListener("list", new DownloadStateListener.Stub() {
			public void onProgress(Song s, int state) { states.add(state); }
			public void onStateChanged(Song s, int state) { states.add(state); }
		});
		manager.addDownload(song);

		Integer state;
		// Each poll waits up to ten seconds; the loop stops at state 5 or at the first silent
		// wait, which leaves state null and fails the assertion below.
		do {
			state = states.poll(10, TimeUnit.SECONDS);
		} while (state != null && state != 5);
		// The download thread goes on after the callback; it is to end before the test does.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Threads are matched by the "download " name prefix, and each gets up to ten seconds
			// to end.
			if (thread.getName().startsWith("download ")) {
				thread.join(10000);
			}
		}
		server.stop(0);
		assertEquals(Integer.valueOf(5), state);
		// buildFilePath gives the location the manager wrote to, so the file must equal the served
		// body.
		assertArrayEquals(body, Files.readAllBytes(new File(SongDownloadManager.buildFilePath(song)).toPath()));
		assertEquals(5, SongDao.getSongByUrl(context, song.getUrl()).getStatus());
	}
}
