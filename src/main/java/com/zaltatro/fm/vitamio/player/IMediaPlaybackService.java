/*
 * Carries each playback-service call across processes. A client call on the Proxy writes the
 * interface token and its arguments into a Parcel, transacts with the method's code and blocks
 * until the reply arrives. On the service side, onTransact switches on that code, checks the
 * token, reads the arguments back, runs the abstract method the service subclass supplies, then
 * writes a no-exception header and any result. The Proxy rethrows any exception recorded in the
 * reply before it decodes the result. Stub and Proxy share only the descriptor string and the
 * transaction constants, so both sides must agree on those and on the argument order.
 */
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
	public void play() throws RemoteException;

	/** Pauses playback; a paused record resumes in place on play. */
	public void pause() throws RemoteException;

	/** Stops playback. */
	public void stop() throws RemoteException;

	/** Releases the player. */
	public void release() throws RemoteException;

	/** Resets the player without changing the play state. */
	public void reset() throws RemoteException;

	/**
	 * Sent back as an int, 1 for true and 0 for false; the Proxy turns it back into a boolean.
	 */
	public boolean isPlaying() throws RemoteException;

	/** True while the player is buffering. */
	public boolean isBuffering() throws RemoteException;

	/** The player's position in ms. */
	public long getCurrentPosition() throws RemoteException;

	/**
	 * The service's value is carried unchanged as a long read straight from the reply.
	 */
	public long getDuration() throws RemoteException;

	/** The buffer progress. */
	public int getBufferProgress() throws RemoteException;

	/**
	 * The size travels as a single long, the only argument of this call.
	 */
	public void setBufferSize(long size) throws RemoteException;

	/** Seeks the player to msec. */
	public void seekTo(long msec) throws RemoteException;

	/** Sets the audio track. */
	public void setAudioTrack(int track) throws RemoteException;

	/**
	 * Both volumes travel as floats, left first. The stub reads them in the same order, so
	 * swapping the parameters on one side only would swap the channels.
	 */
	public void setVolume(float leftVolume, float rightVolume) throws RemoteException;

	/** Sets the player's wake mode. */
	public void setWakeMode(int mode) throws RemoteException;

	/** Sets the live channel to play. */
	public void setDataSource(ChannelFile item) throws RemoteException;

	/** Adds a play-state listener under key. */
	public void addPlayStateListener(String key, IPlayStateListener listener) throws RemoteException;

	/** Removes the play-state listener registered under key. */
	public void removePlayStateListener(String key) throws RemoteException;

	/**
	 * Returned as a long read straight from the reply.
	 */
	public long getCurrentChannelId() throws RemoteException;

	/** Registers the media button receiver. */
	public void registerMediaButton() throws RemoteException;

	/**
	 * Takes no arguments and returns nothing. The request holds only the token, but the call still
	 * waits for the service to finish handling it.
	 */
	public void unregisterMediaButton() throws RemoteException;

	/** Plays the next channel of the playlist. */
	public void next() throws RemoteException;

	/** Plays the previous channel of the playlist. */
	public void prev() throws RemoteException;

	/**
	 * Through the Proxy the list is sent with writeTypedList and rebuilt with
	 * createTypedArrayList, so the service receives new RadioEntry objects rather than the
	 * caller's own. A null list arrives as null.
	 */
	public void setPlaylist(List<RadioEntry> list) throws RemoteException;

	/** Sets the current index, play mode and progress of the playlist. */
	public void setRange(int index, int mode, long progress) throws RemoteException;

	/**
	 * Through the Proxy the caller gets a fresh list rebuilt from the reply. In the same process,
	 * asInterface returned the stub itself, so the implementation's return value comes back
	 * directly.
	 */
	public List<RadioEntry> getPlaylist() throws RemoteException;

	/** The playlist's current index. */
	public int getCurrentIndex() throws RemoteException;

	/** Sets the playlist's current index. */
	public void setCurrentIndex(int index) throws RemoteException;

	/** Sets the playlist's play mode. */
	public void setPlayMode(int mode) throws RemoteException;

	/**
	 * An int read straight from the reply.
	 */
	public int getPlayMode() throws RemoteException;

	/** Sets the playlist's progress key. */
	public void setProgress(long progress) throws RemoteException;

	/** The playlist's progress key. */
	public long getProgress() throws RemoteException;

	/** The playlist's player-ready flag. */
	public boolean isPlayerReady() throws RemoteException;

	/** Sets the playlist's player-ready flag. */
	public void setPlayerReady(boolean ready) throws RemoteException;

	/**
	 * The index goes first, then a 0/1 flag and, for a non-null entry, the entry's own fields. A
	 * null entry arrives as null.
	 */
	public void setEntryAt(int index, RadioEntry entry) throws RemoteException;

	/** Shows the notification for what is playing again. */
	public void showNotification() throws RemoteException;

	/** Starts the alarm sound. */
	public void startAlarmRing() throws RemoteException;

	/** Stops the alarm sound. */
	public void stopAlarmRing() throws RemoteException;

	/** Sets the channel record (replay) to play. */
	public void setRecordFile(ChannelRecordFile item) throws RemoteException;

	/** Sets whether playing over mobile data needs a prompt first. */
	public void setMobileDataWarning(boolean needWarning) throws RemoteException;

	/**
	 * Encoded as an int, 1 or 0, like the other boolean results.
	 */
	public boolean isMobileDataWarning() throws RemoteException;

	/**
	 * A null record is sent as a lone 0 flag and comes back as null. Otherwise the flag 1 comes
	 * first, followed by the record's fields.
	 */
	public ChannelRecordFile getRecordFile() throws RemoteException;

	/** Sets the songs recognised in the current record. */
	public void setIntelliEntries(List<RecordIntelliEntity> list) throws RemoteException;

	/**
	 * Rebuilt on the caller's side with RecordIntelliEntity.CREATOR. A null list from the service
	 * comes back as null.
	 */
	public List<RecordIntelliEntity> getIntelliEntries() throws RemoteException;

	/** True when a play-state listener is registered under key. */
	public boolean hasPlayStateListener(String key) throws RemoteException;

	/** Sets the current record's offset in seconds. */
	public void setRecordOffset(int seconds) throws RemoteException;

	/**
	 * Abstract server side: the service subclasses it and supplies the interface methods, while
	 * this class only routes incoming transactions to them.
	 */
	public static abstract class MediaPlaybackServiceStub extends Binder implements IMediaPlaybackService {

		/**
		 * Written first into every request and checked by enforceInterface. Both sides must use
		 * the same string, or the stub refuses the calls.
		 */
		private static final String DESCRIPTOR = "com.zaltatro.fm.vitamio.player.IMediaPlaybackService";

		public MediaPlaybackServiceStub() {
			// Registers this object under the descriptor, so queryLocalInterface on this binder
			// returns it and asInterface skips the Proxy in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null for a null binder; the stub itself when it lives in this process; else a Proxy
		 * that marshals each call.
		 */
		public static IMediaPlaybackService asInterface(IBinder obj) {
			// A null binder gives null rather than a Proxy that wraps nothing.
			if (obj == null) {
				return null;
			}
			// Non-null only when the binder lives in this process and was attached under the same
			// descriptor.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IMediaPlaybackService) {
				return (IMediaPlaybackService) iin;
			}
			// A binder from another process: every call will be marshalled through this Proxy.
			return new IMediaPlaybackService.MediaPlaybackServiceStub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			// The stub is itself the binder that is handed out to clients.
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Each method case below mirrors one Proxy method. It reads exactly what that method
			// wrote, in the same order, and writes any result after writeNoException, so the
			// Proxy's readException finds the header first.
			switch (code) {
			case INTERFACE_TRANSACTION: {
				// Answered with the descriptor alone, with no token check.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_play: {
				// Throws SecurityException when the token the caller wrote differs from
				// DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				this.play();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_pause: {
				data.enforceInterface(DESCRIPTOR);
				this.pause();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stop: {
				data.enforceInterface(DESCRIPTOR);
				this.stop();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_release: {
				data.enforceInterface(DESCRIPTOR);
				this.release();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_reset: {
				data.enforceInterface(DESCRIPTOR);
				this.reset();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isPlaying: {
				data.enforceInterface(DESCRIPTOR);
				// When the call comes from another process, the implementation runs on a binder
				// thread, not the service's main thread.
				boolean result = this.isPlaying();
				reply.writeNoException();
				// Booleans go out as 1 or 0; the Proxy treats any non-zero int as true.
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_isBuffering: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.isBuffering();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getCurrentPosition: {
				data.enforceInterface(DESCRIPTOR);
				long result = this.getCurrentPosition();
				reply.writeNoException();
				reply.writeLong(result);
				return true;
			}
			case TRANSACTION_getDuration: {
				data.enforceInterface(DESCRIPTOR);
				long result = this.getDuration();
				reply.writeNoException();
				reply.writeLong(result);
				return true;
			}
			case TRANSACTION_getBufferProgress: {
				data.enforceInterface(DESCRIPTOR);
				int result = this.getBufferProgress();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_setBufferSize: {
				data.enforceInterface(DESCRIPTOR);
				// Reads the single long that the Proxy wrote after the token.
				long size = data.readLong();
				this.setBufferSize(size);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_seekTo: {
				data.enforceInterface(DESCRIPTOR);
				long msec = data.readLong();
				this.seekTo(msec);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setAudioTrack: {
				data.enforceInterface(DESCRIPTOR);
				int track = data.readInt();
				this.setAudioTrack(track);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setVolume: {
				data.enforceInterface(DESCRIPTOR);
				// Left before right, matching the Proxy's write order.
				float leftVolume = data.readFloat();
				float rightVolume = data.readFloat();
				this.setVolume(leftVolume, rightVolume);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setWakeMode: {
				data.enforceInterface(DESCRIPTOR);
				int mode = data.readInt();
				this.setWakeMode(mode);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setDataSource: {
				data.enforceInterface(DESCRIPTOR);
				// The int flag tells null from an object. 0 yields null and nothing more is read;
				// a non-zero flag means a ChannelFile follows, and its CREATOR rebuilds it.
				ChannelFile item = data.readInt() != 0 ? ChannelFile.CREATOR.createFromParcel(data) : null;
				this.setDataSource(item);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_addPlayStateListener: {
				data.enforceInterface(DESCRIPTOR);
				// The key is read before the binder because the Proxy writes the string first.
				String key = data.readString();
				// The listener arrives as a binder and is turned back into an IPlayStateListener
				// here, so the service can call it across the process boundary.
				IPlayStateListener listener = IPlayStateListener.Stub.asInterface(data.readStrongBinder());
				this.addPlayStateListener(key, listener);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_removePlayStateListener: {
				data.enforceInterface(DESCRIPTOR);
				String key = data.readString();
				this.removePlayStateListener(key);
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
			case TRANSACTION_registerMediaButton: {
				data.enforceInterface(DESCRIPTOR);
				this.registerMediaButton();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterMediaButton: {
				data.enforceInterface(DESCRIPTOR);
				this.unregisterMediaButton();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_next: {
				data.enforceInterface(DESCRIPTOR);
				this.next();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_prev: {
				data.enforceInterface(DESCRIPTOR);
				this.prev();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setPlaylist: {
				data.enforceInterface(DESCRIPTOR);
				// Rebuilds the list entry by entry with RadioEntry.CREATOR. A list written as null
				// comes back as null.
				List<RadioEntry> list = data.createTypedArrayList(RadioEntry.CREATOR);
				this.setPlaylist(list);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setRange: {
				data.enforceInterface(DESCRIPTOR);
				// index, mode and progress are read in the order setRange writes them. Reading the
				// long before the ints would misalign everything after it.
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
				// writeTypedList marks a null result with a -1 length, which the Proxy's
				// createTypedArrayList turns back into null.
				reply.writeTypedList(result);
				return true;
			}
			case TRANSACTION_getCurrentIndex: {
				data.enforceInterface(DESCRIPTOR);
				int result = this.getCurrentIndex();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_setCurrentIndex: {
				data.enforceInterface(DESCRIPTOR);
				// One int after the token.
				int index = data.readInt();
				this.setCurrentIndex(index);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setPlayMode: {
				data.enforceInterface(DESCRIPTOR);
				int mode = data.readInt();
				this.setPlayMode(mode);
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
			case TRANSACTION_setProgress: {
				data.enforceInterface(DESCRIPTOR);
				long progress = data.readLong();
				this.setProgress(progress);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getProgress: {
				data.enforceInterface(DESCRIPTOR);
				long result = this.getProgress();
				reply.writeNoException();
				reply.writeLong(result);
				return true;
			}
			case TRANSACTION_isPlayerReady: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.isPlayerReady();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setPlayerReady: {
				data.enforceInterface(DESCRIPTOR);
				// Any non-zero int counts as true.
				boolean ready = data.readInt() != 0;
				this.setPlayerReady(ready);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setEntryAt: {
				data.enforceInterface(DESCRIPTOR);
				int index = data.readInt();
				// The index is read before the null flag because setEntryAt writes it first.
				RadioEntry entry = data.readInt() != 0 ? RadioEntry.CREATOR.createFromParcel(data) : null;
				this.setEntryAt(index, entry);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_showNotification: {
				data.enforceInterface(DESCRIPTOR);
				this.showNotification();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_startAlarmRing: {
				data.enforceInterface(DESCRIPTOR);
				this.startAlarmRing();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stopAlarmRing: {
				data.enforceInterface(DESCRIPTOR);
				this.stopAlarmRing();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setRecordFile: {
				data.enforceInterface(DESCRIPTOR);
				// The same null flag as setDataSource, but the object is rebuilt with
				// ChannelRecordFile.CREATOR.
				ChannelRecordFile item = data.readInt() != 0 ? ChannelRecordFile.CREATOR.createFromParcel(data) : null;
				this.setRecordFile(item);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setMobileDataWarning: {
				data.enforceInterface(DESCRIPTOR);
				boolean needWarning = data.readInt() != 0;
				this.setMobileDataWarning(needWarning);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isMobileDataWarning: {
				data.enforceInterface(DESCRIPTOR);
				// Encoded as 1 or 0.
				boolean result = this.isMobileDataWarning();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getRecordFile: {
				data.enforceInterface(DESCRIPTOR);
				ChannelRecordFile result = this.getRecordFile();
				reply.writeNoException();
				// A null record is answered with a 0 flag and nothing after it. Otherwise the
				// reply holds 1 and then the record's fields, which the Proxy reads back in that
				// order.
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
				// The same list encoding as setPlaylist, with RecordIntelliEntity.CREATOR.
				List<RecordIntelliEntity> list = data.createTypedArrayList(RecordIntelliEntity.CREATOR);
				this.setIntelliEntries(list);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getIntelliEntries: {
				data.enforceInterface(DESCRIPTOR);
				List<RecordIntelliEntity> result = this.getIntelliEntries();
				reply.writeNoException();
				// The same typed-list encoding as getPlaylist, so a null result is sent as length
				// -1.
				reply.writeTypedList(result);
				return true;
			}
			case TRANSACTION_hasPlayStateListener: {
				data.enforceInterface(DESCRIPTOR);
				// The key is read as a string and is null if the caller sent null.
				String key = data.readString();
				boolean result = this.hasPlayStateListener(key);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setRecordOffset: {
				data.enforceInterface(DESCRIPTOR);
				// Read as one int, the only argument.
				int seconds = data.readInt();
				this.setRecordOffset(seconds);
				reply.writeNoException();
				return true;
			}
			default:
				// Codes outside this switch go to Binder.onTransact, which handles the framework's
				// own codes and returns false for the rest.
				return super.onTransact(code, data, reply, flags);
			}
		}

		/**
		 * Client side for a binder in another process. It holds nothing but the remote reference
		 * and turns each method into one blocking transact.
		 */
		private static class Proxy implements IMediaPlaybackService {
			/**
			 * The remote binder that every call is sent through; it is set once in the
			 * constructor.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				// Returns the remote binder, so handing this Proxy on passes the same service
				// connection.
				return this.mRemote;
			}

			@Override
			public void play() throws RemoteException {
				// Each call takes two pooled parcels, one for the request and one for the reply.
				// Both go back to the pool in the finally block, even when transact or
				// readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// The token must come before any argument, because the stub's enforceInterface
					// reads it first.
					data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 makes the call synchronous: transact returns only after the service
					// has written the reply.
					this.mRemote.transact(TRANSACTION_play, data, reply, 0);
					// Rethrows an exception the service side recorded in the reply. If there is
					// none, it only consumes the header.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void pause() throws RemoteException {
				// The same pattern as play: token only, a synchronous transact, then the exception
				// check.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_pause, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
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
			public void release() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_release, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void reset() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_reset, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isPlaying() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_isPlaying, data, reply, 0);
					reply.readException();
					// Read after readException, because the header comes before the result in the
					// reply.
					result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				// Returned outside the try, so the parcels are already recycled. If anything above
				// threw, this line is not reached.
				return result;
			}

			@Override
			public boolean isBuffering() throws RemoteException {
				// The same shape as isPlaying, with a different transaction code.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_isBuffering, data, reply, 0);
					reply.readException();
					result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public long getCurrentPosition() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				long result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getCurrentPosition, data, reply, 0);
					reply.readException();
					// Matches the writeLong in the stub's getCurrentPosition case.
					result = reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public long getDuration() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				long result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getDuration, data, reply, 0);
					reply.readException();
					// Read as a long after the exception header.
					result = reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public int getBufferProgress() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getBufferProgress, data, reply, 0);
					reply.readException();
					// An int read straight from the reply.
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
					// The argument follows the token, in the order the stub reads it.
					data.writeLong(size);
					// The code selects the stub's case. Sending another method's constant would
					// run that method on this data.
					this.mRemote.transact(TRANSACTION_setBufferSize, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void seekTo(long msec) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(msec);
					this.mRemote.transact(TRANSACTION_seekTo, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setAudioTrack(int track) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The track number travels as one int.
					data.writeInt(track);
					this.mRemote.transact(TRANSACTION_setAudioTrack, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setVolume(float leftVolume, float rightVolume) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Left first, then right; the stub reads two floats in the same order.
					data.writeFloat(leftVolume);
					data.writeFloat(rightVolume);
					this.mRemote.transact(TRANSACTION_setVolume, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setWakeMode(int mode) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(mode);
					this.mRemote.transact(TRANSACTION_setWakeMode, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setDataSource(ChannelFile item) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Writes 1 followed by the channel's fields, or just 0 for null, so the stub
					// knows whether to call ChannelFile.CREATOR.
					if (item != null) {
						data.writeInt(1);
						item.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					this.mRemote.transact(TRANSACTION_setDataSource, data, reply, 0);
					// Raises any exception the service recorded while it handled the channel.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void addPlayStateListener(String key, IPlayStateListener listener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(key);
					// A null listener is sent as a null binder. Otherwise its binder crosses over,
					// so the service can call back into this process.
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					this.mRemote.transact(TRANSACTION_addPlayStateListener, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void removePlayStateListener(String key) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Only the key is sent.
					data.writeString(key);
					this.mRemote.transact(TRANSACTION_removePlayStateListener, data, reply, 0);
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
					// Returned as a long read straight from the reply.
					result = reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public void registerMediaButton() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// No arguments: the request holds only the token.
					this.mRemote.transact(TRANSACTION_registerMediaButton, data, reply, 0);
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
			public void next() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_next, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void prev() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_prev, data, reply, 0);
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
					// writeTypedList writes the list size and then each entry's fields. A null
					// list is written as -1.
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
					// index, mode, progress: the stub reads two ints and then a long, so this
					// order is fixed.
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
					// Builds a new list from the reply. Each entry is a fresh RadioEntry, not an
					// object the service holds.
					result = reply.createTypedArrayList(RadioEntry.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public int getCurrentIndex() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getCurrentIndex, data, reply, 0);
					reply.readException();
					// The index as the service reports it, read as an int.
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public void setCurrentIndex(int index) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The index travels as one int.
					data.writeInt(index);
					this.mRemote.transact(TRANSACTION_setCurrentIndex, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setPlayMode(int mode) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(mode);
					this.mRemote.transact(TRANSACTION_setPlayMode, data, reply, 0);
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
					// An int read straight from the reply.
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public void setProgress(long progress) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The progress travels as one long.
					data.writeLong(progress);
					this.mRemote.transact(TRANSACTION_setProgress, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public long getProgress() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				long result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getProgress, data, reply, 0);
					reply.readException();
					// Read as a long after the header.
					result = reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean isPlayerReady() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_isPlayerReady, data, reply, 0);
					reply.readException();
					// Any non-zero int counts as true.
					result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public void setPlayerReady(boolean ready) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// true is sent as 1 and false as 0.
					data.writeInt(ready ? 1 : 0);
					this.mRemote.transact(TRANSACTION_setPlayerReady, data, reply, 0);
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
					// The index first, then the 0/1 null flag and the entry's fields, as the stub
					// reads them.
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
			public void showNotification() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_showNotification, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void startAlarmRing() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// No arguments: the request holds only the token.
					this.mRemote.transact(TRANSACTION_startAlarmRing, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void stopAlarmRing() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_stopAlarmRing, data, reply, 0);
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
					// The same 1/0 null flag as setDataSource, followed by the record's fields.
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
			public void setMobileDataWarning(boolean needWarning) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The boolean is sent as 1 or 0.
					data.writeInt(needWarning ? 1 : 0);
					this.mRemote.transact(TRANSACTION_setMobileDataWarning, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isMobileDataWarning() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_isMobileDataWarning, data, reply, 0);
					reply.readException();
					// Any non-zero int counts as true.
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
					// A 0 flag means the service had no record and yields null. Otherwise
					// ChannelRecordFile.CREATOR rebuilds the record from the rest of the reply.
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
					// The same typed-list encoding as setPlaylist.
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
					// Rebuilt with RecordIntelliEntity.CREATOR; a -1 length written for a null
					// list comes back as null.
					result = reply.createTypedArrayList(RecordIntelliEntity.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean hasPlayStateListener(String key) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The key is the only argument.
					data.writeString(key);
					this.mRemote.transact(TRANSACTION_hasPlayStateListener, data, reply, 0);
					reply.readException();
					// Any non-zero int counts as true.
					result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public void setRecordOffset(int seconds) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The offset travels as one int.
					data.writeInt(seconds);
					this.mRemote.transact(TRANSACTION_setRecordOffset, data, reply, 0);
					// Surfaces an exception recorded by the service, as every method here does.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

		}

		/**
		 * FIRST_CALL_TRANSACTION is 1, so play is code 1 and setRecordOffset is code 46. Stub and
		 * Proxy both use these constants, so inserting a method in the middle shifts every later
		 * code, and both sides must then be rebuilt together.
		 */
		static final int TRANSACTION_play = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_pause = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_release = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_reset = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_isPlaying = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_isBuffering = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_getCurrentPosition = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_getDuration = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_getBufferProgress = (IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_setBufferSize = (IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_seekTo = (IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_setAudioTrack = (IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_setVolume = (IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_setWakeMode = (IBinder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_setDataSource = (IBinder.FIRST_CALL_TRANSACTION + 15);
		static final int TRANSACTION_addPlayStateListener = (IBinder.FIRST_CALL_TRANSACTION + 16);
		static final int TRANSACTION_removePlayStateListener = (IBinder.FIRST_CALL_TRANSACTION + 17);
		static final int TRANSACTION_getCurrentChannelId = (IBinder.FIRST_CALL_TRANSACTION + 18);
		static final int TRANSACTION_registerMediaButton = (IBinder.FIRST_CALL_TRANSACTION + 19);
		static final int TRANSACTION_unregisterMediaButton = (IBinder.FIRST_CALL_TRANSACTION + 20);
		static final int TRANSACTION_next = (IBinder.FIRST_CALL_TRANSACTION + 21);
		static final int TRANSACTION_prev = (IBinder.FIRST_CALL_TRANSACTION + 22);
		static final int TRANSACTION_setPlaylist = (IBinder.FIRST_CALL_TRANSACTION + 23);
		static final int TRANSACTION_setRange = (IBinder.FIRST_CALL_TRANSACTION + 24);
		static final int TRANSACTION_getPlaylist = (IBinder.FIRST_CALL_TRANSACTION + 25);
		static final int TRANSACTION_getCurrentIndex = (IBinder.FIRST_CALL_TRANSACTION + 26);
		static final int TRANSACTION_setCurrentIndex = (IBinder.FIRST_CALL_TRANSACTION + 27);
		static final int TRANSACTION_setPlayMode = (IBinder.FIRST_CALL_TRANSACTION + 28);
		static final int TRANSACTION_getPlayMode = (IBinder.FIRST_CALL_TRANSACTION + 29);
		static final int TRANSACTION_setProgress = (IBinder.FIRST_CALL_TRANSACTION + 30);
		static final int TRANSACTION_getProgress = (IBinder.FIRST_CALL_TRANSACTION + 31);
		static final int TRANSACTION_isPlayerReady = (IBinder.FIRST_CALL_TRANSACTION + 32);
		static final int TRANSACTION_setPlayerReady = (IBinder.FIRST_CALL_TRANSACTION + 33);
		static final int TRANSACTION_setEntryAt = (IBinder.FIRST_CALL_TRANSACTION + 34);
		static final int TRANSACTION_showNotification = (IBinder.FIRST_CALL_TRANSACTION + 35);
		static final int TRANSACTION_startAlarmRing = (IBinder.FIRST_CALL_TRANSACTION + 36);
		static final int TRANSACTION_stopAlarmRing = (IBinder.FIRST_CALL_TRANSACTION + 37);
		static final int TRANSACTION_setRecordFile = (IBinder.FIRST_CALL_TRANSACTION + 38);
		static final int TRANSACTION_setMobileDataWarning = (IBinder.FIRST_CALL_TRANSACTION + 39);
		static final int TRANSACTION_isMobileDataWarning = (IBinder.FIRST_CALL_TRANSACTION + 40);
		static final int TRANSACTION_getRecordFile = (IBinder.FIRST_CALL_TRANSACTION + 41);
		static final int TRANSACTION_setIntelliEntries = (IBinder.FIRST_CALL_TRANSACTION + 42);
		static final int TRANSACTION_getIntelliEntries = (IBinder.FIRST_CALL_TRANSACTION + 43);
		static final int TRANSACTION_hasPlayStateListener = (IBinder.FIRST_CALL_TRANSACTION + 44);
		/**
		 * The highest code in use. Appending the next method at offset 46 would keep all existing
		 * codes unchanged.
		 */
		static final int TRANSACTION_setRecordOffset = (IBinder.FIRST_CALL_TRANSACTION + 45);
	}
}
