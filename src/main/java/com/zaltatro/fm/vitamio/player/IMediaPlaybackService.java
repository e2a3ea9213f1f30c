package com.zaltatro.fm.vitamio.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder contract of the live radio service (MediaPlaybackService, process ":player"), which
 * PlaybackServiceManager binds. MediaPlaybackServiceStub is the service side and its Proxy the
 * client side; in the same process asInterface hands back the stub itself. Each method's code is
 * FIRST_CALL_TRANSACTION plus its place in this list, and Proxy writes the arguments in the order
 * the stub reads them. Nullable Parcelables travel behind an int flag (0 = null), lists as typed
 * lists and listeners as binders.
 */
public interface IMediaPlaybackService extends IInterface {

	/** Starts playing the current channel, or the current record in record mode. */
	public void play2() throws RemoteException;

	/** Pauses playback; a paused record resumes in place on play2. */
	public void pause2() throws RemoteException;

	/** Stops playback. */
	public void stop2() throws RemoteException;

	/** Releases the player. */
	public void next3() throws RemoteException;

	/** Resets the player without changing the play state. */
	public void previous() throws RemoteException;

	public boolean isPlaying3() throws RemoteException;

	/** True while the player is buffering. */
	public boolean isPaused() throws RemoteException;

	/** The player's position in ms. */
	public long getPosition() throws RemoteException;

	public long getDuration3() throws RemoteException;

	/** The buffer progress. */
	public int getState() throws RemoteException;

	public void setBufferSize(long size) throws RemoteException;

	/** Seeks the player to msec. */
	public void seekBy(long msec) throws RemoteException;

	/** Sets the audio track. */
	public void setMode(int track) throws RemoteException;

	public void setVolume3(float leftVolume, float rightVolume) throws RemoteException;

	/** Sets the player's wake mode. */
	public void setRepeatMode(int mode) throws RemoteException;

	/** Sets the live channel to play. */
	public void setChannel(ChannelFile item) throws RemoteException;

	/** Adds a play-state listener under key. */
	public void registerCallback(String key, IPlayStateListener listener) throws RemoteException;

	/** Removes the play-state listener registered under key. */
	public void open(String key) throws RemoteException;

	public long getCurrentChannelId() throws RemoteException;

	/** Registers the media button receiver. */
	public void stop() throws RemoteException;

	public void unregisterMediaButton() throws RemoteException;

	/** Plays the next channel of the playlist. */
	public void next2() throws RemoteException;

	/** Plays the previous channel of the playlist. */
	public void prev2() throws RemoteException;

	public void setPlaylist(List<RadioEntry> list) throws RemoteException;

	/** Sets the current index, play mode and progress of the playlist. */
	public void setRange(int index, int mode, long progress) throws RemoteException;

	public List<RadioEntry> getPlaylist() throws RemoteException;

	/** The playlist's current index. */
	public int getQueueSize() throws RemoteException;

	/** Sets the playlist's current index. */
	public void setQueuePosition(int index) throws RemoteException;

	/** Sets the playlist's play mode. */
	public void setEqualizer(int mode) throws RemoteException;

	public int getPlayMode() throws RemoteException;

	/** Sets the playlist's progress key. */
	public void setStartTime(long progress) throws RemoteException;

	/** The playlist's progress key. */
	public long getStartTime() throws RemoteException;

	/** The playlist's player-ready flag. */
	public boolean isLooping() throws RemoteException;

	/** Sets the playlist's player-ready flag. */
	public void setLooping(boolean ready) throws RemoteException;

	public void setEntryAt(int index, RadioEntry entry) throws RemoteException;

	/** Shows the notification for what is playing again. */
	public void shuffle() throws RemoteException;

	/** Starts the alarm sound. */
	public void like() throws RemoteException;

	/** Stops the alarm sound. */
	public void unlike() throws RemoteException;

	/** Sets the channel record (replay) to play. */
	public void setRecordFile(ChannelRecordFile item) throws RemoteException;

	/** Sets whether playing over mobile data needs a prompt first. */
	public void setRecording(boolean isRecord) throws RemoteException;

	public boolean isRecording() throws RemoteException;

	public ChannelRecordFile getRecordFile() throws RemoteException;

	/** Sets the songs recognised in the current record. */
	public void setIntelliEntries(List<RecordIntelliEntity> list) throws RemoteException;

	public List<RecordIntelliEntity> getIntelliEntries() throws RemoteException;

	/** True when a play-state listener is registered under key. */
	public boolean isInPlaylist(String key) throws RemoteException;

	/** Sets the current record's offset in seconds. */
	public void setSleepTimer(int seconds) throws RemoteException;

	public static abstract class MediaPlaybackServiceStub extends Binder implements IMediaPlaybackService {

		private static final String DESCRIPTOR = "com.zaltatro.fm.vitamio.player.IMediaPlaybackService";

		public MediaPlaybackServiceStub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null for a null binder; the stub itself when it lives in this process; else a Proxy
		 * that marshals each call.
		 */
		public static IMediaPlaybackService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IMediaPlaybackService) {
				return (IMediaPlaybackService) iin;
			}
			return new IMediaPlaybackService.MediaPlaybackServiceStub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_play2: {
				data.enforceInterface(DESCRIPTOR);
				this.play2();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_pause2: {
				data.enforceInterface(DESCRIPTOR);
				this.pause2();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stop2: {
				data.enforceInterface(DESCRIPTOR);
				this.stop2();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_next3: {
				data.enforceInterface(DESCRIPTOR);
				this.next3();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_previous: {
				data.enforceInterface(DESCRIPTOR);
				this.previous();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isPlaying3: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.isPlaying3();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_isPaused: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.isPaused();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getPosition: {
				data.enforceInterface(DESCRIPTOR);
				long result = this.getPosition();
				reply.writeNoException();
				reply.writeLong(result);
				return true;
			}
			case TRANSACTION_getDuration3: {
				data.enforceInterface(DESCRIPTOR);
				long result = this.getDuration3();
				reply.writeNoException();
				reply.writeLong(result);
				return true;
			}
			case TRANSACTION_getState: {
				data.enforceInterface(DESCRIPTOR);
				int result = this.getState();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_setBufferSize: {
				data.enforceInterface(DESCRIPTOR);
				long size = data.readLong();
				this.setBufferSize(size);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_seekBy: {
				data.enforceInterface(DESCRIPTOR);
				long msec = data.readLong();
				this.seekBy(msec);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setMode: {
				data.enforceInterface(DESCRIPTOR);
				int track = data.readInt();
				this.setMode(track);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setVolume3: {
				data.enforceInterface(DESCRIPTOR);
				float leftVolume = data.readFloat();
				float rightVolume = data.readFloat();
				this.setVolume3(leftVolume, rightVolume);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setRepeatMode: {
				data.enforceInterface(DESCRIPTOR);
				int mode = data.readInt();
				this.setRepeatMode(mode);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setChannel: {
				data.enforceInterface(DESCRIPTOR);
				ChannelFile item = data.readInt() != 0 ? ChannelFile.CREATOR.createFromParcel(data) : null;
				this.setChannel(item);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);
				String key = data.readString();
				IPlayStateListener listener = IPlayStateListener.Stub.asInterface(data.readStrongBinder());
				this.registerCallback(key, listener);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_open: {
				data.enforceInterface(DESCRIPTOR);
				String key = data.readString();
				this.open(key);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getCurrentChannelId: {
				data.enforceInterface(DESCRIPTOR);
				long result = this.getCurrentChannelId();
				reply.writeNoException();
				reply.writeLong(result);
				return true;
			}
			case TRANSACTION_stop: {
				data.enforceInterface(DESCRIPTOR);
				this.stop();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterMediaButton: {
				data.enforceInterface(DESCRIPTOR);
				this.unregisterMediaButton();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_next2: {
				data.enforceInterface(DESCRIPTOR);
				this.next2();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_prev2: {
				data.enforceInterface(DESCRIPTOR);
				this.prev2();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setPlaylist: {
				data.enforceInterface(DESCRIPTOR);
				List<RadioEntry> list = data.createTypedArrayList(RadioEntry.CREATOR);
				this.setPlaylist(list);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setRange: {
				data.enforceInterface(DESCRIPTOR);
				int index = data.readInt();
				int mode = data.readInt();
				long progress = data.readLong();
				this.setRange(index, mode, progress);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getPlaylist: {
				data.enforceInterface(DESCRIPTOR);
				List<RadioEntry> result = this.getPlaylist();
				reply.writeNoException();
				reply.writeTypedList(result);
				return true;
			}
			case TRANSACTION_getQueueSize: {
				data.enforceInterface(DESCRIPTOR);
				int result = this.getQueueSize();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_setQueuePosition: {
				data.enforceInterface(DESCRIPTOR);
				int index = data.readInt();
				this.setQueuePosition(index);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setEqualizer: {
				data.enforceInterface(DESCRIPTOR);
				int mode = data.readInt();
				this.setEqualizer(mode);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getPlayMode: {
				data.enforceInterface(DESCRIPTOR);
				int result = this.getPlayMode();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_setStartTime: {
				data.enforceInterface(DESCRIPTOR);
				long progress = data.readLong();
				this.setStartTime(progress);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getStartTime: {
				data.enforceInterface(DESCRIPTOR);
				long result = this.getStartTime();
				reply.writeNoException();
				reply.writeLong(result);
				return true;
			}
			case TRANSACTION_isLooping: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.isLooping();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setLooping: {
				data.enforceInterface(DESCRIPTOR);
				boolean ready = data.readInt() != 0;
				this.setLooping(ready);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setEntryAt: {
				data.enforceInterface(DESCRIPTOR);
				int index = data.readInt();
				RadioEntry entry = data.readInt() != 0 ? RadioEntry.CREATOR.createFromParcel(data) : null;
				this.setEntryAt(index, entry);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_shuffle: {
				data.enforceInterface(DESCRIPTOR);
				this.shuffle();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_like: {
				data.enforceInterface(DESCRIPTOR);
				this.like();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unlike: {
				data.enforceInterface(DESCRIPTOR);
				this.unlike();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setRecordFile: {
				data.enforceInterface(DESCRIPTOR);
				ChannelRecordFile item = data.readInt() != 0 ? ChannelRecordFile.CREATOR.createFromParcel(data) : null;
				this.setRecordFile(item);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setRecording: {
				data.enforceInterface(DESCRIPTOR);
				boolean isRecord = data.readInt() != 0;
				this.setRecording(isRecord);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isRecording: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.isRecording();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getRecordFile: {
				data.enforceInterface(DESCRIPTOR);
				ChannelRecordFile result = this.getRecordFile();
				reply.writeNoException();
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, 0);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_setIntelliEntries: {
				data.enforceInterface(DESCRIPTOR);
				List<RecordIntelliEntity> list = data.createTypedArrayList(RecordIntelliEntity.CREATOR);
				this.setIntelliEntries(list);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getIntelliEntries: {
				data.enforceInterface(DESCRIPTOR);
				List<RecordIntelliEntity> result = this.getIntelliEntries();
				reply.writeNoException();
				reply.writeTypedList(result);
				return true;
			}
			case TRANSACTION_isInPlaylist: {
				data.enforceInterface(DESCRIPTOR);
				String key = data.readString();
				boolean result = this.isInPlaylist(key);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setSleepTimer: {
				data.enforceInterface(DESCRIPTOR);
				int seconds = data.readInt();
				this.setSleepTimer(seconds);
				reply.writeNoException();
				return true;
			}
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements IMediaPlaybackService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.mRemote;
			}

			@Override
			public void play2() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_play2, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void pause2() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_pause2, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void stop2() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_stop2, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void next3() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_next3, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void previous() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_previous, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isPlaying3() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_isPlaying3, data, reply, 0);
					reply.readException();
					result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean isPaused() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_isPaused, data, reply, 0);
					reply.readException();
					result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public long getPosition() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				long result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getPosition, data, reply, 0);
					reply.readException();
					result = reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public long getDuration3() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				long result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getDuration3, data, reply, 0);
					reply.readException();
					result = reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public int getState() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getState, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public void setBufferSize(long size) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(size);
					this.mRemote.transact(TRANSACTION_setBufferSize, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void seekBy(long msec) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(msec);
					this.mRemote.transact(TRANSACTION_seekBy, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setMode(int track) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(track);
					this.mRemote.transact(TRANSACTION_setMode, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setVolume3(float leftVolume, float rightVolume) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeFloat(leftVolume);
					data.writeFloat(rightVolume);
					this.mRemote.transact(TRANSACTION_setVolume3, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setRepeatMode(int mode) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(mode);
					this.mRemote.transact(TRANSACTION_setRepeatMode, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setChannel(ChannelFile item) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (item != null) {
						data.writeInt(1);
						item.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					this.mRemote.transact(TRANSACTION_setChannel, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void registerCallback(String key, IPlayStateListener listener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(key);
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					this.mRemote.transact(TRANSACTION_registerCallback, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void open(String key) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(key);
					this.mRemote.transact(TRANSACTION_open, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public long getCurrentChannelId() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				long result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getCurrentChannelId, data, reply, 0);
					reply.readException();
					result = reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public void stop() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_stop, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void unregisterMediaButton() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_unregisterMediaButton, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void next2() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_next2, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void prev2() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_prev2, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setPlaylist(List<RadioEntry> list) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeTypedList(list);
					this.mRemote.transact(TRANSACTION_setPlaylist, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setRange(int index, int mode, long progress) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(index);
					data.writeInt(mode);
					data.writeLong(progress);
					this.mRemote.transact(TRANSACTION_setRange, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public List<RadioEntry> getPlaylist() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				List<RadioEntry> result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getPlaylist, data, reply, 0);
					reply.readException();
					result = reply.createTypedArrayList(RadioEntry.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public int getQueueSize() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getQueueSize, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public void setQueuePosition(int index) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(index);
					this.mRemote.transact(TRANSACTION_setQueuePosition, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setEqualizer(int mode) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(mode);
					this.mRemote.transact(TRANSACTION_setEqualizer, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getPlayMode() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getPlayMode, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public void setStartTime(long progress) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(progress);
					this.mRemote.transact(TRANSACTION_setStartTime, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public long getStartTime() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				long result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getStartTime, data, reply, 0);
					reply.readException();
					result = reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean isLooping() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_isLooping, data, reply, 0);
					reply.readException();
					result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public void setLooping(boolean ready) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(ready ? 1 : 0);
					this.mRemote.transact(TRANSACTION_setLooping, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setEntryAt(int index, RadioEntry entry) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(index);
					if (entry != null) {
						data.writeInt(1);
						entry.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					this.mRemote.transact(TRANSACTION_setEntryAt, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void shuffle() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_shuffle, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void like() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_like, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void unlike() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_unlike, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setRecordFile(ChannelRecordFile item) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (item != null) {
						data.writeInt(1);
						item.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					this.mRemote.transact(TRANSACTION_setRecordFile, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setRecording(boolean isRecord) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(isRecord ? 1 : 0);
					this.mRemote.transact(TRANSACTION_setRecording, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isRecording() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_isRecording, data, reply, 0);
					reply.readException();
					result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public ChannelRecordFile getRecordFile() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				ChannelRecordFile result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getRecordFile, data, reply, 0);
					reply.readException();
					result = reply.readInt() != 0 ? ChannelRecordFile.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public void setIntelliEntries(List<RecordIntelliEntity> list) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeTypedList(list);
					this.mRemote.transact(TRANSACTION_setIntelliEntries, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public List<RecordIntelliEntity> getIntelliEntries() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				List<RecordIntelliEntity> result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getIntelliEntries, data, reply, 0);
					reply.readException();
					result = reply.createTypedArrayList(RecordIntelliEntity.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean isInPlaylist(String key) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(key);
					this.mRemote.transact(TRANSACTION_isInPlaylist, data, reply, 0);
					reply.readException();
					result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public void setSleepTimer(int seconds) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(seconds);
					this.mRemote.transact(TRANSACTION_setSleepTimer, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

		}

		static final int TRANSACTION_play2 = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_pause2 = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_stop2 = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_next3 = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_previous = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_isPlaying3 = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_isPaused = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_getPosition = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_getDuration3 = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_getState = (IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_setBufferSize = (IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_seekBy = (IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_setMode = (IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_setVolume3 = (IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_setRepeatMode = (IBinder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_setChannel = (IBinder.FIRST_CALL_TRANSACTION + 15);
		static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 16);
		static final int TRANSACTION_open = (IBinder.FIRST_CALL_TRANSACTION + 17);
		static final int TRANSACTION_getCurrentChannelId = (IBinder.FIRST_CALL_TRANSACTION + 18);
		static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 19);
		static final int TRANSACTION_unregisterMediaButton = (IBinder.FIRST_CALL_TRANSACTION + 20);
		static final int TRANSACTION_next2 = (IBinder.FIRST_CALL_TRANSACTION + 21);
		static final int TRANSACTION_prev2 = (IBinder.FIRST_CALL_TRANSACTION + 22);
		static final int TRANSACTION_setPlaylist = (IBinder.FIRST_CALL_TRANSACTION + 23);
		static final int TRANSACTION_setRange = (IBinder.FIRST_CALL_TRANSACTION + 24);
		static final int TRANSACTION_getPlaylist = (IBinder.FIRST_CALL_TRANSACTION + 25);
		static final int TRANSACTION_getQueueSize = (IBinder.FIRST_CALL_TRANSACTION + 26);
		static final int TRANSACTION_setQueuePosition = (IBinder.FIRST_CALL_TRANSACTION + 27);
		static final int TRANSACTION_setEqualizer = (IBinder.FIRST_CALL_TRANSACTION + 28);
		static final int TRANSACTION_getPlayMode = (IBinder.FIRST_CALL_TRANSACTION + 29);
		static final int TRANSACTION_setStartTime = (IBinder.FIRST_CALL_TRANSACTION + 30);
		static final int TRANSACTION_getStartTime = (IBinder.FIRST_CALL_TRANSACTION + 31);
		static final int TRANSACTION_isLooping = (IBinder.FIRST_CALL_TRANSACTION + 32);
		static final int TRANSACTION_setLooping = (IBinder.FIRST_CALL_TRANSACTION + 33);
		static final int TRANSACTION_setEntryAt = (IBinder.FIRST_CALL_TRANSACTION + 34);
		static final int TRANSACTION_shuffle = (IBinder.FIRST_CALL_TRANSACTION + 35);
		static final int TRANSACTION_like = (IBinder.FIRST_CALL_TRANSACTION + 36);
		static final int TRANSACTION_unlike = (IBinder.FIRST_CALL_TRANSACTION + 37);
		static final int TRANSACTION_setRecordFile = (IBinder.FIRST_CALL_TRANSACTION + 38);
		static final int TRANSACTION_setRecording = (IBinder.FIRST_CALL_TRANSACTION + 39);
		static final int TRANSACTION_isRecording = (IBinder.FIRST_CALL_TRANSACTION + 40);
		static final int TRANSACTION_getRecordFile = (IBinder.FIRST_CALL_TRANSACTION + 41);
		static final int TRANSACTION_setIntelliEntries = (IBinder.FIRST_CALL_TRANSACTION + 42);
		static final int TRANSACTION_getIntelliEntries = (IBinder.FIRST_CALL_TRANSACTION + 43);
		static final int TRANSACTION_isInPlaylist = (IBinder.FIRST_CALL_TRANSACTION + 44);
		static final int TRANSACTION_setSleepTimer = (IBinder.FIRST_CALL_TRANSACTION + 45);
	}
}
