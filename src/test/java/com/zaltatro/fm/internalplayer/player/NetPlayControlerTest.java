package com.zaltatro.fm.internalplayer.player;

import static org.junit.Assert.assertEquals;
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Pre-caching the next episode fetches only the first part of it (BUFFSIZE percent), not the whole
 * file.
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
		server.createContext("/301.mp3", exchange -> {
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

		Song song = new Song();
		song.setId("301");
		song.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/301.mp3");
		song.setExtName("mp3");
		song.setToneQuality(1);
		song.setFileSize(size);
		NetPlayControler controler = NetPlayControler.getInstance();
		controler.setService(Robolectric.buildService(InternalPlaybackService.class).get());
		controler.startCache(song, null);

		String outcome = served.poll(10, TimeUnit.SECONDS);
		// The download thread goes on after the callback; it is to end before the test does.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("download ")) {
				thread.join(10000);
			}
		}
		server.stop(0);
		assertEquals("stopped", outcome);
		long cached = new File(controler.getCachePath(song)).length();
		assertTrue(cached + " bytes", cached >= size / 20 && cached < size);
	}
}
