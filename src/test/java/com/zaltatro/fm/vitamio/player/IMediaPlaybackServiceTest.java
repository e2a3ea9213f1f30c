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
		final List<String> calls = new ArrayList<>();
		ChannelFile channel;
		ChannelRecordFile record;
		List<RadioEntry> playlist;
		List<RecordIntelliEntity> intelli;
		IPlayStateListener listener;
		long seek;

		public void play2() { calls.add("play2"); }
		public void pause2() { calls.add("pause2"); }
		public void stop2() { calls.add("stop2"); }
		public void next3() { }
		public void previous() { }
		public boolean isPlaying3() { return false; }
		public boolean isPaused() { return true; }
		public long getPosition() { return 125000L; }
		public long getDuration3() { return 0; }
		public int getState() { return 0; }
		public void setBufferSize(long size) { }
		public void seekBy(long msec) { seek = msec; }
		public void setMode(int track) { }
		public void setVolume3(float l, float r) { }
		public void setRepeatMode(int mode) { }
		public void setChannel(ChannelFile item) { channel = item; }
		public void registerCallback(String key, IPlayStateListener l) { calls.add("register " + key); listener = l; }
		public void open(String key) { calls.add("remove " + key); }
		public long getCurrentChannelId() { return channel != null ? channel.getId() : -1; }
		public void stop() { }
		public void unregisterMediaButton() { }
		public void next2() { }
		public void prev2() { }
		public void setPlaylist(List<RadioEntry> list) { playlist = list; }
		public void setRange(int index, int mode, long progress) { calls.add("range " + index + "/" + mode + "/" + progress); }
		public List<RadioEntry> getPlaylist() { return playlist; }
		public int getQueueSize() { return 0; }
		public void setQueuePosition(int index) { }
		public void setEqualizer(int mode) { }
		public int getPlayMode() { return 0; }
		public void setStartTime(long progress) { }
		public long getStartTime() { return 0; }
		public boolean isLooping() { return false; }
		public void setLooping(boolean ready) { }
		public void setEntryAt(int index, RadioEntry entry) { }
		public void shuffle() { }
		public void like() { }
		public void unlike() { }
		public void setRecordFile(ChannelRecordFile item) { record = item; }
		public void setRecording(boolean isRecord) { }
		public boolean isRecording() { return true; }
		public ChannelRecordFile getRecordFile() { return record; }
		public void setIntelliEntries(List<RecordIntelliEntity> list) { intelli = list; }
		public List<RecordIntelliEntity> getIntelliEntries() { return intelli; }
		public boolean isInPlaylist(String key) { return listener != null; }
		public void setSleepTimer(int seconds) { }
	}

	/** The service's binder as another process sees it: no local interface, only transactions. */
	private static IBinder remote(IBinder binder) {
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
		assertSame(service, IMediaPlaybackService.MediaPlaybackServiceStub.asInterface(service));
	}

	@Test
	public void callsCrossTheBinderWithTheirArgumentsAndAnswers() throws RemoteException {
		Service service = new Service();
		IMediaPlaybackService client = IMediaPlaybackService.MediaPlaybackServiceStub.asInterface(remote(service));
		assertNotSame(service, client);

		client.setPlaylist(Arrays.asList(entry(26, "one"), entry(105, "two")));
		client.setRange(1, 0, 105L);
		client.setChannel(new ChannelFile(105, "two", "news", "http://radio.test/channel2/105", "img"));
		client.play2();
		assertEquals(105, client.getCurrentChannelId());
		assertEquals("two", client.getPlaylist().get(1).getTitle());
		assertEquals("http://radio.test/channel2/105", service.channel.getUrl());
		assertEquals("news", service.channel.getDescription());
		assertEquals(Arrays.asList("range 1/0/105", "play2"), service.calls);

		ChannelFile channel = new ChannelFile(105, "two", "morning show", "http://radio.test/vod/105", "img");
		client.setRecordFile(new ChannelRecordFile(channel, 7, "20261216", "08:00", 3600));
		ChannelRecordFile record = client.getRecordFile();
		assertEquals(105, record.getId());
		assertEquals("morning show", record.getDescription());
		assertEquals("9:00", record.getEndTime());
		assertEquals(3600, record.getDuration());
		assertEquals(125000L, client.getPosition());
		assertTrue(client.isPaused());
		client.seekBy(30000L);
		assertEquals(30000L, service.seek);

		RecordIntelliEntity song = new RecordIntelliEntity();
		song.artist = "singer";
		song.title = "song";
		song.startTime = 1000;
		song.endTime = 2000;
		client.setIntelliEntries(Arrays.asList(song));
		assertEquals("singer", client.getIntelliEntries().get(0).artist);
		assertEquals(2000, client.getIntelliEntries().get(0).endTime);
	}

	@Test
	public void listenerRegisteredThroughTheBinderIsCalledBack() throws RemoteException {
		Service service = new Service();
		IMediaPlaybackService client = IMediaPlaybackService.MediaPlaybackServiceStub.asInterface(remote(service));
		List<String> heard = new ArrayList<>();
		IPlayStateListener.Stub listener = new IPlayStateListener.Stub() {
			public void onPlay() { heard.add("play"); }
			public void onPause() { heard.add("pause"); }
			public void onStop() { }
			public void onPrepared() { heard.add("prepared"); }
			public void onComplete() { }
			public void onSeek(int code) { heard.add("error " + code); }
			public void onBufferUpdate(int percent) { }
		};
		client.registerCallback("page", listener);
		assertTrue(client.isInPlaylist("page"));
		service.listener.onPrepared();
		service.listener.onSeek(3);
		client.open("page");
		assertEquals(Arrays.asList("prepared", "error 3"), heard);
		assertEquals(Arrays.asList("register page", "remove page"), service.calls);
	}
}
