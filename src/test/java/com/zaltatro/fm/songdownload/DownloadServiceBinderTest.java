/*
 * Checks the AIDL DownloadService and DownloadStateListener interfaces by sending calls through a
 * real proxy, so each argument and return value is written into a Parcel and read back on the stub
 * side. remote wraps a stub in a plain Binder, which makes asInterface build a Proxy instead of
 * handing back the local object. The stubs record each call they receive in the shared calls list,
 * which the tests compare against the expected order.
 */
package com.zaltatro.fm.songdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.fm.internalplayer.player.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The song download service lives in the player process: its calls and the state callbacks cross
 * the binder as parcels, which is what these tests take them through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadServiceBinderTest {

	/**
	 * JUnit creates a new test instance per test method, so the list starts empty for each test.
	 */
	private final List<String> calls = new ArrayList<String>();

	/** A binder of "another process": it hides the local object, so asInterface gives a Proxy. */
	private static IBinder remote(final Binder target) {
		// The wrapper has no attached interface, so queryLocalInterface finds nothing on it and
		// asInterface returns a Proxy. onTransact forwards the already marshalled parcels to the
		// target's transact, where the stub decodes them.
		return new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return target.transact(code, data, reply, flags);
			}
		};
	}

	private static Song song(String id, String url) {
		Song song = new Song();
		song.setId(id);
		song.setUrl(url);
		return song;
	}

	@Test
	public void serviceCallsArriveWithTheirArgumentsAndAnswers() throws Exception {
		DownloadService.Stub service = new DownloadService.Stub() {
			private boolean networkUsable;

			public void addDownload(Song song) { calls.add("add " + song.getId() + " " + song.getUrl()); }
			// Records the size and the second song's URL, so the call needs at least two songs and
			// shows that both crossed the binder in order.
			public void addDownloads(List<Song> songs) { calls.add("adds " + songs.size() + " " + songs.get(1).getUrl()); }
			public void pauseDownload(String url) { calls.add("pause " + url); }
			public void stopDownload(String url) { calls.add("stop " + url); }
			public void restartDownload(String url) { calls.add("restart " + url); }
			public void deleteDownload(String url) { calls.add("delete " + url); }
			public void markPaused(String url) { calls.add("markPaused " + url); }
			public void unregisterListener(String key) { calls.add("unregister " + key); }
			public void deleteDownloadAndFile(String url) { calls.add("deleteAndFile " + url); }
			public void registerListener(String key, DownloadStateListener listener) throws RemoteException {
				calls.add("listener " + key);
				// Calls back into the listener it just received before returning, so the progress
				// entry follows the listener entry in the recorded list.
				listener.onProgress(song("9", "http://h/9.mp3"), 3);
			}
			public void registerCallback(CallbackListener callback) { calls.add("callback " + (callback != null)); }
			public void pauseAll() { calls.add("pauseAll"); }
			public void resumeAll() { calls.add("resumeAll"); }
			public void stopAll() { calls.add("stopAll"); }
			public void cancelAll() { calls.add("cancelAll"); }
			public void retryFailed() { calls.add("retryFailed"); }
			public void startAll() { calls.add("startAll"); }
			public boolean isDownloading() { return false; }
			public boolean isNetworkUsable() { return networkUsable; }
			// Not recorded in calls; its effect is checked through isNetworkUsable instead.
			public void setNetworkUsable(boolean networkUsable) { this.networkUsable = networkUsable; }
			public int getActiveCount() { return 1; }
		};
		DownloadService proxy = DownloadService.Stub.asInterface(remote(service));
		// A distinct object shows the calls below go through the Proxy and its parcels.
		assertNotSame(service, proxy);

		proxy.addDownload(song("7", "http://h/7.mp3"));
		proxy.addDownloads(Arrays.asList(song("7", "http://h/7.mp3"), song("8", "http://h/8.mp3")));
		proxy.pauseDownload("http://h/7.mp3");
		proxy.deleteDownloadAndFile("http://h/8.mp3");
		proxy.registerListener("fragment", new DownloadStateListener.Stub() {
			public void onProgress(Song song, int state) { calls.add("progress " + song.getId() + " " + state); }
			public void onStateChanged(Song song, int state) { }
		});
		proxy.retryFailed();
		proxy.setNetworkUsable(true);

		// setNetworkUsable is absent from the list because that stub only stores the flag.
		assertEquals(Arrays.asList("add 7 http://h/7.mp3", "adds 2 http://h/8.mp3", "pause http://h/7.mp3",
				"deleteAndFile http://h/8.mp3", "listener fragment", "progress 9 3", "retryFailed"), calls);
		assertTrue(proxy.isNetworkUsable());
		assertEquals(1, proxy.getActiveCount());
	}

	@Test
	public void stateCallbackArrivesThroughAProxy() throws Exception {
		DownloadStateListener listener = DownloadStateListener.Stub.asInterface(remote(new DownloadStateListener.Stub() {
			public void onProgress(Song song, int state) { calls.add("progress " + state); }
			public void onStateChanged(Song song, int state) { calls.add("state " + song.getUrl() + " " + state); }
		}));
		listener.onStateChanged(song("5", "http://h/5.mp3"), 13);
		// A null song must cross the binder too; this stub ignores the song and records only the
		// state.
		listener.onProgress(null, 4);
		assertEquals(Arrays.asList("state http://h/5.mp3 13", "progress 4"), calls);
	}
}
