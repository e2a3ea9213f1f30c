/*
 * Drives DownloadTask and Downloader against an in-process HTTP server that streams a fixed body
 * slowly and records each Range header, so tests can pause, resume and cancel midway. Each
 * progress callback lands in a queue as state and haveRead, tagged when the in-memory store does
 * not yet hold that state. await reads that queue and fails on errors or tags. State 4 follows a
 * pause and state 5 arrives with the full length.
 */
package com.zaltatro.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.downloader.core.Downloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The download rules that the play cache, the song queue and the APK/market downloads rest on,
 * against a local HTTP server that honours "Range: bytes=n-".
 */
public class DownloadTaskTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The body is 307200 bytes, which the server sends as 75 pieces of 4096 bytes, long enough for
	 * a pause to land midway.
	 */
	private static final byte[] BODY = new byte[300 * 1024];
	private HttpServer server;
	private String url;
	/** Range header of each request, "" when there was none. */
	private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
	private final MemoryStore store = new MemoryStore();
	/** "state:haveRead" of each callback, "error:code" for errors. */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	@Before
	public void startServer() throws Exception {
		for (int i = 0; i < BODY.length; i++) {
			// A position-dependent pattern, so bytes written at the wrong offset after a resume
			// fail the array comparisons.
			BODY[i] = (byte) (i * 31 + i / 251);
		}
		// Port 0 lets the system pick a free port on the loopback address; the URL is built from
		// the port chosen.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/file", this::serve);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Sends the body (from the range start) in small slow pieces, so a test can stop midway. */
	private void serve(HttpExchange exchange) throws java.io.IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		ranges.add(range == null ? "" : range);
		// Cuts the six characters of "bytes=" and the trailing dash, so "bytes=65536-" gives
		// 65536.
		int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
		if (from > 0) {
			exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (BODY.length - 1) + "/" + BODY.length);
		}
		// A range start gets 206 with Content-Range and only the remaining length; no range gets
		// 200 with the whole body.
		exchange.sendResponseHeaders(from > 0 ? 206 : 200, BODY.length - from);
		try (OutputStream out = exchange.getResponseBody()) {
			for (int i = from; i < BODY.length; i += 4096) {
				out.write(BODY, i, Math.min(4096, BODY.length - i));
				out.flush();
				// With a 3 ms pause after each of the 75 pieces, a full send takes at least about
				// 225 ms.
				Thread.sleep(3);
			}
		} catch (Exception e) {
			// the client went away
		}
	}

	private final DownloadCallback listener = new DownloadCallback() {
		@Override
		public void onProgressChanged(CachedSongEntry entry, int state) {
			// The store has the state before the listener hears of it.
			CachedSongEntry saved = store.rows.get(entry.getKey());
			// Appends ":unsaved" when the stored row's state differs, which await treats as a
			// failure; the row is read by key, so it must exist before the first callback.
			events.add(state + ":" + entry.getHaveRead() + (saved.getState() == state ? "" : ":unsaved"));
		}

		@Override
		public void onError(CachedSongEntry entry, int code) {
			events.add("error:" + code);
		}

		@Override
		public void onBytesReceived(long bytesReceived) {
		}
	};

	private DownloadTask newTask(File file) {
		DownloadTask task = new DownloadTask(url, file.getPath(), file.getName(), 0, "song-1");
		task.setFileStore(store);
		task.setProgressListener(listener);
		task.prepare();
		return task;
	}

	/** Waits for the callback of this state and returns its haveRead. */
	private long await(int state) throws InterruptedException {
		// Skips callbacks of other states but fails at once on any error or unsaved event, and on
		// a 10 second gap. For "5:307200" it returns 307200.
		while (true) {
			String event = events.poll(10, TimeUnit.SECONDS);
			if (event == null) {
				throw new AssertionError("no callback " + state);
			}
			assertFalse(event, event.startsWith("error") || event.endsWith("unsaved"));
			if (event.startsWith(state + ":")) {
				return Long.parseLong(event.split(":")[1]);
			}
		}
	}

	@Test
	public void downloadWritesTheFileWithProgressAndSavesItDone() throws Exception {
		File file = new File(folder.getRoot(), "cache/1.mp3.kgtmp");
		DownloadTask task = newTask(file);
		task.start();

		// Waiting for state 3 first checks that its callback comes before the final one.
		await(3);
		assertEquals(BODY.length, await(5));
		assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
		CachedSongEntry saved = store.rows.get("song-1");
		assertEquals(5, saved.getState());
		assertEquals(BODY.length, saved.getFileSize());
		assertEquals(Collections.singletonList(""), ranges);
	}

	@Test
	public void pauseThenResumeAsksForTheRestByRange() throws Exception {
		File file = new File(folder.getRoot(), "2.mp3");
		DownloadTask task = newTask(file);
		task.start();
		// Polls until at least 64 KiB has arrived, so the pause falls inside the 300 KiB body.
		while (task.getEntry().getHaveRead() < 64 * 1024) {
			Thread.sleep(5);
		}
		task.pause();
		long paused = await(4);
		assertTrue(paused > 0 && paused < BODY.length);
		// The file holds exactly the bytes reported at the pause, and the resume's Range start
		// must match that count.
		assertEquals(paused, file.length());
		assertEquals(4, store.rows.get("song-1").getState());

		task.resume();
		assertEquals(BODY.length, await(5));
		assertEquals("bytes=" + paused + "-", ranges.get(1));
		assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void cancelStopsWithoutCallback() throws Exception {
		File file = new File(folder.getRoot(), "3.mp3");
		DownloadTask task = newTask(file);
		task.start();
		await(3);
		task.cancel();
		// isRunning is already false when cancel returns, before any waiting.
		assertFalse(task.isRunning());
		// After 300 ms for writes in flight to stop, two readings 200 ms apart show that the file
		// no longer grows.
		Thread.sleep(300);
		long length = file.length();
		Thread.sleep(200);
		assertEquals(length, file.length());
		assertTrue(length < BODY.length);
		assertEquals(null, events.poll());
	}

	@Test
	public void downloaderStartedAgainGoesOnFromTheStoredRow() throws Exception {
		final Downloader downloader = new Downloader(store, false);
		String path = new File(folder.getRoot(), "app.apk").getPath();
		DownloadCallback forget = new DownloadListener() {
			@Override
			public void onProgressChanged(CachedSongEntry entry, int state) {
				listener.onProgressChanged(entry, state);
				if (state == 4 || state == 5) {
					// Drops the task at pause or completion, so the later startDownload for the
					// same URL is accepted; the second call during the run is refused.
					downloader.removeTask(entry.getKey());
				}
			}
		};
		assertTrue(downloader.startDownloadWithBlock(url, path, 2, forget));
		assertFalse(downloader.startDownload(url, path, forget));
		await(3);
		Thread.sleep(50);
		downloader.pauseTask(url);
		await(4);
		assertFalse(downloader.isTaskRunning(url));
		// Here the row is keyed by URL, and its haveRead must be the start of the next Range.
		long stored = store.rows.get(url).getHaveRead();

		assertTrue(downloader.startDownload(url, path, forget));
		assertEquals(BODY.length, await(5));
		assertEquals("bytes=" + stored + "-", ranges.get(1));
		// The class id 2 given to startDownloadWithBlock survives the restart.
		assertEquals(2, store.rows.get(url).getClassId());
		assertArrayEquals(BODY, Files.readAllBytes(new File(path).toPath()));
		downloader.shutdown();
	}

	/** A store keeping copies of the rows by key, as the callers' tables do. */
	private static class MemoryStore extends BaseFileStore {
		/**
		 * Rows are copies, so changes to a task's entry reach the map only through insertFile or
		 * updateFile.
		 */
		final Map<String, CachedSongEntry> rows = Collections.synchronizedMap(new HashMap<String, CachedSongEntry>());

		private static CachedSongEntry copy(CachedSongEntry e) {
			CachedSongEntry c = new CachedSongEntry();
			c.setId(e.getId());
			c.setKey(e.getKey());
			c.setFilePath(e.getFilePath());
			c.setFileSize(e.getFileSize());
			c.setHaveRead(e.getHaveRead());
			c.setState(e.getState());
			c.setClassId(e.getClassId());
			return c;
		}

		@Override
		public long insertFile(CachedSongEntry entry) {
			rows.put(entry.getKey(), copy(entry));
			return rows.size();
		}

		@Override
		public boolean updateFile(CachedSongEntry entry) {
			// Returns true only when a row with that key already existed.
			return rows.put(entry.getKey(), copy(entry)) != null;
		}

		@Override
		public boolean deleteFile(long id) {
			return false;
		}

		@Override
		public CachedSongEntry queryFile(long id) {
			return null;
		}

		@Override
		public List<CachedSongEntry> queryFile(String selection, String[] selectionArgs) {
			// Ignores the selection text and treats the first argument as the key; when no row
			// matches, it returns an empty list.
			CachedSongEntry row = rows.get(selectionArgs[0]);
			return row == null ? new ArrayList<CachedSongEntry>() : Collections.singletonList(copy(row));
		}

		@Override
		public List<CachedSongEntry> queryFile(String selection, String[] selectionArgs, String sortOrder) {
			return queryFile(selection, selectionArgs);
		}

		@Override
		public int getCount(String selection, String[] selectionArgs) {
			return rows.size();
		}
	}
}
