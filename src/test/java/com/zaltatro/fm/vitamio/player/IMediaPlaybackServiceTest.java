/*
 * Tests the IMediaPlaybackService binder interface with a Service stub that keeps what it receives
 * in fields and answers from them or with fixed values. The remote helper wraps the stub's binder
 * in a dynamic proxy that returns no local interface. asInterface on that proxy yields a different
 * client object, unlike asInterface on the stub itself, which the first test shows returns the
 * same object. The second test passes a playlist, a channel, a record, intelli entries and a seek
 * through that client and reads them back on both sides. The third registers a listener through
 * the client and calls it from the service side.
 */
package com.zaltatro.fm.vitamio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.IBinder;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMediaPlaybackServiceTest {

	/** The service side: keeps what arrives and answers from it. */
	static class Service extends IMediaPlaybackService.MediaPlaybackServiceStub {
		/**
		 * Only some methods log here, so list assertions show which calls arrived and in what
		 * order.
		 */
		final List<String> calls = new ArrayList<>();
		ChannelFile channel;
		ChannelRecordFile record;
		List<RadioEntry> playlist;
		List<RecordIntelliEntity> intelli;
		IPlayStateListener listener;
		long seek;

		public void play() { calls.add("play"); }
		public void pause() { calls.add("pause"); }
		public void stop() { calls.add("stop"); }
		public void release() { }
		public void reset() { }
		public boolean isPlaying() { return false; }
		public boolean isBuffering() { return true; }
		/**
		 * A fixed long answer, checked on the client to confirm that long return values come back
		 * intact.
		 */
		public long getCurrentPosition() { return 125000L; }
		public long getDuration() { return 0; }
		public int getBufferProgress() { return 0; }
		public void setBufferSize(long size) { }
		public void seekTo(long msec) { seek = msec; }
		public void setAudioTrack(int track) { }
		public void setVolume(float l, float r) { }
		public void setWakeMode(int mode) { }
		public void setDataSource(ChannelFile item) { channel = item; }
		public void addPlayStateListener(String key, IPlayStateListener l) { calls.add("register " + key); listener = l; }
		public void removePlayStateListener(String key) { calls.add("remove " + key); }
		/**
		 * Returns -1 until a data source has been received, then the received channel's id.
		 */
		public long getCurrentChannelId() { return channel != null ? channel.getId() : -1; }
		public void registerMediaButton() { }
		public void unregisterMediaButton() { }
		public void next() { }
		public void prev() { }
		public void setPlaylist(List<RadioEntry> list) { playlist = list; }
		public void setRange(int index, int mode, long progress) { calls.add("range " + index + "/" + mode + "/" + progress); }
		public List<RadioEntry> getPlaylist() { return playlist; }
		public int getCurrentIndex() { return 0; }
		public void setCurrentIndex(int index) { }
		public void setPlayMode(int mode) { }
		public int getPlayMode() { return 0; }
		public void setProgress(long progress) { }
		public long getProgress() { return 0; }
		public boolean isPlayerReady() { return false; }
		public void setPlayerReady(boolean ready) { }
		public void setEntryAt(int index, RadioEntry entry) { }
		public void showNotification() { }
		public void startAlarmRing() { }
		public void stopAlarmRing() { }
		public void setRecordFile(ChannelRecordFile item) { record = item; }
		public void setMobileDataWarning(boolean needWarning) { }
		public boolean isMobileDataWarning() { return true; }
		public ChannelRecordFile getRecordFile() { return record; }
		public void setIntelliEntries(List<RecordIntelliEntity> list) { intelli = list; }
		public List<RecordIntelliEntity> getIntelliEntries() { return intelli; }
		/**
		 * The key is ignored: this is true once any listener has been registered.
		 */
		public boolean hasPlayStateListener(String key) { return listener != null; }
		public void setRecordOffset(int seconds) { }
	}

	/** The service's binder as another process sees it: no local interface, only transactions. */
	private static IBinder remote(IBinder binder) {
		// The handler returns null for queryLocalInterface and forwards every other IBinder
		// method, transact included, to the real binder.
		return (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[] {IBinder.class},
				(proxy, method, args) -> method.getName().equals("queryLocalInterface") ? null : method.invoke(binder, args));
	}

	private static RadioEntry entry(long id, String title) {
		RadioEntry e = new RadioEntry();
		e.setId(id);
		e.setTitle(title);
		return e;
	}

	@Test
	public void boundInProcessTheStubItselfAnswers() {
		Service service = new Service();
		// Given the stub itself, asInterface must hand back that same object.
		assertSame(service, IMediaPlaybackService.MediaPlaybackServiceStub.asInterface(service));
	}

	@Test
	public void callsCrossTheBinderWithTheirArgumentsAndAnswers() throws RemoteException {
		Service service = new Service();
		IMediaPlaybackService client = IMediaPlaybackService.MediaPlaybackServiceStub.asInterface(remote(service));
		// A different object shows the calls below go through the proxied binder rather than
		// straight to the stub.
		assertNotSame(service, client);

		// Two entries, ids 26 and 105. The title read back later from index 1 must still be "two".
		client.setPlaylist(Arrays.asList(entry(26, "one"), entry(105, "two")));
		client.setRange(1, 0, 105L);
		// The service must receive the URL and description of the ChannelFile unchanged, and the
		// client must get back its id, 105.
		client.setDataSource(new ChannelFile(105, "two", "news", "http://radio.test/channel2/105", "img"));
		client.play();
		assertEquals(105, client.getCurrentChannelId());
		assertEquals("two", client.getPlaylist().get(1).getTitle());
		assertEquals("http://radio.test/channel2/105", service.channel.getUrl());
		assertEquals("news", service.channel.getDescription());
		// setPlaylist and setDataSource do not log, so only the range call and play appear, in
		// that order.
		assertEquals(Arrays.asList("range 1/0/105", "play"), service.calls);

		ChannelFile channel = new ChannelFile(105, "two", "morning show", "http://radio.test/vod/105", "img");
		// 08:00 plus 3600 s gives the end time "9:00". The record read back must report the
		// channel's id and description and the same duration.
		client.setRecordFile(new ChannelRecordFile(channel, 7, "20261216", "08:00", 3600));
		ChannelRecordFile record = client.getRecordFile();
		assertEquals(105, record.getId());
		assertEquals("morning show", record.getDescription());
		assertEquals("9:00", record.getEndTime());
		assertEquals(3600, record.getDuration());
		assertEquals(125000L, client.getCurrentPosition());
		assertTrue(client.isBuffering());
		// The seek position must arrive on the service side unchanged.
		client.seekTo(30000L);
		assertEquals(30000L, service.seek);

		RecordIntelliEntity song = new RecordIntelliEntity();
		song.artist = "singer";
		song.title = "song";
		song.startTime = 1000;
		song.endTime = 2000;
		// The entry's public fields are set above; artist and endTime must come back unchanged.
		client.setIntelliEntries(Arrays.asList(song));
		assertEquals("singer", client.getIntelliEntries().get(0).artist);
		assertEquals(2000, client.getIntelliEntries().get(0).endTime);
	}

	@Test
	public void listenerRegisteredThroughTheBinderIsCalledBack() throws RemoteException {
		Service service = new Service();
		IMediaPlaybackService client = IMediaPlaybackService.MediaPlaybackServiceStub.asInterface(remote(service));
		List<String> heard = new ArrayList<>();
		// onSeek logs its argument as "error" plus the code, so onSeek(3) shows as "error 3".
		IPlayStateListener.Stub listener = new IPlayStateListener.Stub() {
			public void onPlay() { heard.add("play"); }
			public void onPause() { heard.add("pause"); }
			public void onStop() { }
			public void onPrepared() { heard.add("prepared"); }
			public void onComplete() { }
			public void onSeek(int code) { heard.add("error " + code); }
			public void onBufferUpdate(int percent) { }
		};
		// The listener object goes to the service through the client; service.listener holds what
		// the service received.
		client.addPlayStateListener("page", listener);
		assertTrue(client.hasPlayStateListener("page"));
		// Calls made on the service's copy must reach the page's listener in order: prepared, then
		// the seek code 3.
		service.listener.onPrepared();
		service.listener.onSeek(3);
		client.removePlayStateListener("page");
		assertEquals(Arrays.asList("prepared", "error 3"), heard);
		// hasPlayStateListener does not log, so only the register and remove calls appear, each
		// with its key.
		assertEquals(Arrays.asList("register page", "remove page"), service.calls);
	}
}
