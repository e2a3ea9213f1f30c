package com.zaltatro.fm.internalplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.fm.app.MultiProcessApplication;
import com.zaltatro.fm.db.KugouFMProvider;
import com.zaltatro.fm.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Pre-caching the next episode fetches only the first part of it (BUFFSIZE percent), not the whole
 * file, also when it is asked for twice at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetPlayControlerTest.App.class)
public class NetPlayControlerTest {

	public static class App extends MultiProcessApplication {
	}

	@Test
	public void preCacheStopsOnceItsShareIsOnDisk() throws Exception {
		final int size = 2 * 1024 * 1024;
		final BlockingQueue<String> served = new LinkedBlockingQueue<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, size);
			try (OutputStream out = exchange.getResponseBody()) {
				// about 800 KB a second, so the download runs past the first progress report
				for (int sent = 0; sent < size; sent += 16384) {
					out.write(new byte[16384]);
					out.flush();
					Thread.sleep(20);
				}
				served.add("whole file");
			} catch (Exception e) {
				served.add("stopped");
			}
		});
		server.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(StoragePaths.EXTERNAL_DIR, 100000, 100000, 100000);
		Robolectric.setupContentProvider(KugouFMProvider.class, "kugoufmdb");

		Song song = song("301", server, size);
		NetPlayControler controler = NetPlayControler.getInstance();
		controler.setService(Robolectric.buildService(InternalPlaybackService.class).get());
		controler.startCache(song, null);

		String outcome = served.poll(10, TimeUnit.SECONDS);
		joinDownloads();
		assertEquals("stopped", outcome);
		long cached = new File(controler.getCachePath(song)).length();
		assertTrue(cached + " bytes", cached >= size / 20 && cached < size);

		// Asked twice before either task runs (the pool's thread waits for the listen-key lock
		// held here): the second takes the first's place, and neither goes on to the whole file.
		Song next = song("302", server, size);
		Field lock = NetPlayControler.class.getDeclaredField("mListenKeyLock");
		lock.setAccessible(true);
		synchronized (lock.get(controler)) {
			controler.startCache(next, null);
			controler.startCache(next, null);
		}
		String first = served.poll(10, TimeUnit.SECONDS);
		String second = served.poll(10, TimeUnit.SECONDS); // none if the first was cancelled unsent
		joinDownloads();
		server.stop(0);
		assertNotEquals("whole file", first);
		assertNotEquals("whole file", second);
	}

	private static Song song(String id, HttpServer server, int size) {
		Song song = new Song();
		song.setId(id);
		song.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/" + id + ".mp3");
		song.setExtName("mp3");
		song.setToneQuality(1);
		song.setFileSize(size);
		return song;
	}

	/** The download thread goes on after the callback; it is to end before the test does. */
	private static void joinDownloads() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("download ")) {
				thread.join(10000);
			}
		}
	}
}
