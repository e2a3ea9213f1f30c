/*
 * Runs a real download end to end under Robolectric: a loopback HTTP server serves a 100000-byte
 * body, FmDownloadService is bound through DownloadServiceClient, and the listener's states are
 * queued until state 5 arrives. The test then checks the file's bytes, the row that
 * DownloadFileStore finds for the URL key, and that the key no longer counts as running.
 */
package com.zaltatro.framework.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.downloader.CachedSongEntry;
import com.zaltatro.fm.db.KugouFMProvider;
import com.zaltatro.framework.component.base.BaseApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The keyed file download (update APK, market apps): DownloadServiceClient hands it to
 * FmDownloadService, which fetches the URL into the file and keeps its row in the downloads table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FmDownloadServiceTest.App.class)
public class FmDownloadServiceTest {

	public static class App extends BaseApplication {
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void clientDownloadsTheUrlIntoTheFileAndStoresItDone() throws Exception {
		// The bytes repeat every 253 (byte 253 is 0 again), so a chunk written at the wrong offset
		// fails the array comparison.
		final byte[] body = new byte[100000];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) (i % 253);
		}
		// Port 0 lets the system pick a free port, which the URL reads back from the server.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/v42.apk", exchange -> {
			// The length is sent up front, so the client gets a fixed content length rather than a
			// chunked body.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v42.apk";
		String path = new File(folder.getRoot(), "apk/v42").getPath();

		// Registers the provider under "kugoufmdb" so the downloads table can be written and
		// queried.
		Robolectric.setupContentProvider(KugouFMProvider.class, "kugoufmdb");
		FmDownloadService service = Robolectric.buildService(FmDownloadService.class).create().get();
		// Makes bindService hand back this service's binder without a real system binding.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), FmDownloadService.class), service.onBind(new Intent()));
		DownloadServiceClient.bindDownloadService(RuntimeEnvironment.getApplication());
		// Runs the pending connection callback so the client is bound before startDownload.
		shadowOf(Looper.getMainLooper()).idle();

		final BlockingQueue<Integer> states = new LinkedBlockingQueue<Integer>();
		assertTrue(DownloadServiceClient.startDownload(url, path, new DownloadStateListener() {
			@Override
			public void onProgressChanged(CachedSongEntry e, int state) {
				super.onProgressChanged(e, state);
				states.add(state);
			}
		}));
		Integer state;
		do {
			// Waits up to 10 seconds per state; null (a timeout) ends the loop and fails the
			// assert below.
			state = states.poll(10, TimeUnit.SECONDS);
		} while (state != null && state != 5);
		// Stopped before the asserts, so a failing assert still leaves the server down.
		server.stop(0);

		assertEquals(Integer.valueOf(5), state);
		assertArrayEquals(body, Files.readAllBytes(new File(path).toPath()));
		List<CachedSongEntry> rows = new DownloadFileStore().queryFile("key = ? ", new String[] { url });
		assertEquals(1, rows.size());
		assertEquals(5, rows.get(0).getState());
		assertEquals(body.length, rows.get(0).getHaveRead());
		// Once done, the key no longer counts as running.
		assertFalse(DownloadServiceClient.isTaskRunning(url));
	}
}
