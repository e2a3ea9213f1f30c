/*
 * Defines a binder contract through which clients drive a music playback service that may live in
 * another process: starting, seeking, pausing and skipping tracks, editing the playlist, reporting
 * buffered and total sizes, and exchanging listener and preference objects. Callers get an
 * implementation from Stub.asInterface. It hands back the in-process object directly, or wraps a
 * remote binder in Proxy. Each Proxy method writes the DESCRIPTOR token and its arguments into a
 * Parcel, sends them under a TRANSACTION_ code and reads the reply. Stub.onTransact reads the same
 * fields in the same order, calls the concrete subclass of Stub, and writes the result back.
 */
package com.zaltatro.fm.internalplayer.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.zaltatro.fm.preference.provider.IPreference;
import com.zaltatro.fm.vitamio.player.IPlayStateListener;

/**
 * Every method declares RemoteException because a call through Proxy is a binder transaction that
 * can fail, for example when the service process has died. An object returned by asInterface in
 * the same process is called directly, with no parceling at all.
 */
public interface IInternalPlaybackService extends IInterface {
	/**
	 * On the wire, info goes as a presence int followed by the Song body when non-null, then
	 * isStart as 1 or 0. Through Proxy the service works on a Song rebuilt from the parcel, so
	 * nothing it changes on that object is written back to the caller's instance.
	 */
	public void playMusic(Song info, boolean isStart) throws RemoteException;

	/**
	 * seek is sent as a plain int after the optional Song. Neither side of the transport checks
	 * its range, so what counts as valid rests entirely with the implementing service.
	 */
	public void seekAndplayMusic(Song info, int seek) throws RemoteException;

	public void startCache() throws RemoteException;

	public void pauseMusicAndDownload() throws RemoteException;

	/**
	 * Sizes cross as 64-bit longs, so a value such as 3,000,000,000 bytes, which is above
	 * Integer.MAX_VALUE, arrives unchanged.
	 */
	public void setBufferSize(long bufferSize) throws RemoteException;

	public void setTotalSize(long totalSize) throws RemoteException;

	public void play() throws RemoteException;

	public void prev() throws RemoteException;

	public void next() throws RemoteException;

	public void pause() throws RemoteException;

	public void stop() throws RemoteException;

	public void clear() throws RemoteException;

	public void reorderClear() throws RemoteException;

	public void notifyPlayError() throws RemoteException;

	/**
	 * Each of these boolean queries comes back as a single int in the reply after the no-exception
	 * header, and any nonzero value is read as true.
	 */
	public boolean isPlaying() throws RemoteException;

	public boolean isPauseing() throws RemoteException;

	public boolean isBuffering() throws RemoteException;

	/**
	 * isNext is carried as the int 1 or 0; any nonzero int read on the service side becomes true.
	 */
	public void setIsNext(boolean isNext) throws RemoteException;

	/**
	 * msec crosses as a 32-bit int, which caps a seek target at 2,147,483,647 ms, about 24.8 days.
	 * The boolean result is rebuilt from the reply int.
	 */
	public boolean seek(int msec) throws RemoteException;

	/**
	 * path goes with writeString, which can also carry null, and position follows as an int. Both
	 * ends must keep that order.
	 */
	public boolean startPlayer(String path, int position)
			throws RemoteException;

	/**
	 * Like playMusic, a null Song is legal here and is sent as a lone 0 flag with no body.
	 */
	public void startNetPlayer(Song info) throws RemoteException;

	/**
	 * Both size getters return longs written with writeLong and read with readLong. Changing
	 * either side to int would desynchronise the reply.
	 */
	public long getTotalSize() throws RemoteException;

	public long getBufferedSize() throws RemoteException;

	/**
	 * Either Song getter may return null. The reply then holds only a 0 flag, and Proxy hands null
	 * back to the caller.
	 */
	public Song getPlayerSong() throws RemoteException;

	/**
	 * position is forwarded untouched. The transport does no bounds check, so an out-of-range
	 * index is handled, or not, by the implementation alone.
	 */
	public Song getSong(int position) throws RemoteException;

	/**
	 * getDuration travels as a long while getCurrentPosition travels as an int. The Stub's
	 * writeLong/writeInt and the Proxy's readLong/readInt are paired to match these declared
	 * types.
	 */
	public long getDuration() throws RemoteException;

	public int getCurrentPosition() throws RemoteException;

	public boolean isDataSourcePrepared() throws RemoteException;

	/**
	 * Wire order is isNext flag, presence flag plus optional Song, then delId. Proxy.deleteSong
	 * and the deleteSong case in onTransact both follow this order exactly.
	 */
	public void deleteSong(boolean isNext, Song nextfetch, int delId)
			throws RemoteException;

	public boolean isNetSong() throws RemoteException;

	public int getState() throws RemoteException;

	/**
	 * what is sent with writeString, so null is carried through rather than rejected.
	 */
	public void notifyChanged(String what) throws RemoteException;

	public void notifyNetPlayError() throws RemoteException;

	/**
	 * The Playlist is returned by value through Playlist.CREATOR, so a remote caller edits a copy.
	 * Changes reach the service only through calls such as removeSong or savePlaylist.
	 */
	public Playlist getPlaylist() throws RemoteException;

	public void savePlaylist() throws RemoteException;

	public void changPlayModel() throws RemoteException;

	public void clearPlayer() throws RemoteException;

	public void stopBackProcess() throws RemoteException;

	public void setPlayALL(Song playAll) throws RemoteException;

	public void removeSong(int position) throws RemoteException;

	public void onPlayMusic(int position) throws RemoteException;

	public void getPlaylistNotify() throws RemoteException;

	/**
	 * The listener crosses as a strong binder reference rather than a parceled copy. The service
	 * therefore gets an object whose calls run back in the registering process. key is written
	 * first as a String.
	 */
	public void addPlayStateListener(String key,
			IPlayStateListener mPlayStateListener) throws RemoteException;

	public void removePlayStateListener(String key) throws RemoteException;

	/**
	 * A null Song is allowed; it is sent as a 0 flag alone.
	 */
	public void showNotifcation(Song s) throws RemoteException;

	public void notifyChangedNotifcation(Song song) throws RemoteException;

	public void setSelectedIndex(int selectedIndex) throws RemoteException;

	/**
	 * ShowInfo and PeriodicalInfo below follow the same nullable-parcelable pattern as Song: a
	 * presence int, then the body written by writeToParcel.
	 */
	public void setShowInfo(ShowInfo mInfo) throws RemoteException;

	public ShowInfo getShowInfo() throws RemoteException;

	public void setPeriodicalInfo(PeriodicalInfo mPeriodicalInfo)
			throws RemoteException;

	public PeriodicalInfo getPeriodicalInfo() throws RemoteException;

	public void setIsPreparing(boolean isPreparing) throws RemoteException;

	public void setDownloadStatus(boolean isOpen) throws RemoteException;

	public long getCurrentBufSize() throws RemoteException;

	/**
	 * IPreference objects cross as binders in both directions. getPreferenceBack hands the caller
	 * a reference to the service's object, and setPreferenceFore gives the service a reference to
	 * the caller's.
	 */
	public IPreference getPreferenceBack() throws RemoteException;

	public void setPreferenceFore(IPreference preference)
			throws RemoteException;

	/**
	 * key is sent as a String; the boolean answer returns as 1 or 0.
	 */
	public boolean isContainsKey(String key) throws RemoteException;

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements
			IInternalPlaybackService {
		/**
		 * Every Proxy call writes this token first and every Stub case checks it with
		 * enforceInterface, which throws SecurityException on a mismatch. It is also the lookup
		 * key for queryLocalInterface, so the exact string must match on both ends.
		 */
		private static final String DESCRIPTOR = "com.zaltatro.fm.internalplayer.player.IInternalPlaybackService";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			// Registering this object under DESCRIPTOR is what lets queryLocalInterface in the
			// same process return it, so asInterface can skip Proxy and avoid parceling.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IInternalPlaybackService interface,
		 * generating a proxy if needed.
		 */
		public static IInternalPlaybackService asInterface(IBinder obj) {
			// A null binder yields null rather than a Proxy, so callers must check the result
			// before use.
			if ((obj == null)) {
				return null;
			}
			// In the service's own process this lookup finds the Stub registered in the
			// constructor. Calls then run directly on the same thread with no marshalling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IInternalPlaybackService))) {
				return ((IInternalPlaybackService) iin);
			}
			// For a binder from another process, every call goes through Proxy and is parceled.
			return new IInternalPlaybackService.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			// The Stub is itself the Binder that receives transactions, so it returns itself.
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			// Each case decodes arguments in exactly the order the matching Proxy method wrote
			// them. Codes not listed fall through to super.onTransact at the end.
			switch (code) {
			// This framework query is answered with the descriptor alone and needs no
			// enforceInterface check.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_playMusic: {
				// enforceInterface must be the first read in every case because Proxy writes the
				// token before any argument. Skipping it would leave the token unread and misalign
				// every read after it.
				data.enforceInterface(DESCRIPTOR);
				Song info;
				// The presence int comes before the Song body; 0 means the caller passed null and
				// no body follows.
				if ((0 != data.readInt())) {
					info = Song.CREATOR.createFromParcel(data);
				} else {
					info = null;
				}

				boolean isStart;
				if ((0 != data.readInt())) {
					isStart = true;
				} else {
					isStart = false;
				}
				// writeNoException is written only after the implementation returns, so Proxy's
				// readException succeeds only once the call has finished.
				this.playMusic(info, isStart);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_seekAndplayMusic: {
				data.enforceInterface(DESCRIPTOR);
				Song info;
				if ((0 != data.readInt())) {
					info = Song.CREATOR.createFromParcel(data);
				} else {
					info = null;
				}
				int seek;
				// seek is read after the Song, matching the order Proxy.seekAndplayMusic wrote
				// them.
				seek = data.readInt();
				this.seekAndplayMusic(info, seek);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_startCache: {
				data.enforceInterface(DESCRIPTOR);
				this.startCache();
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_pauseMusicAndDownload: {
				data.enforceInterface(DESCRIPTOR);
				this.pauseMusicAndDownload();
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_setBufferSize: {
				data.enforceInterface(DESCRIPTOR);
				long bufferSize;
				// readLong pairs with writeLong in Proxy.setBufferSize; reading an int here would
				// consume only half the value.
				bufferSize = data.readLong();
				this.setBufferSize(bufferSize);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setTotalSize: {
				data.enforceInterface(DESCRIPTOR);
				long totalSize;
				totalSize = data.readLong();
				this.setTotalSize(totalSize);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_play: {
				data.enforceInterface(DESCRIPTOR);
				this.play();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_prev: {
				data.enforceInterface(DESCRIPTOR);
				this.prev();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_next: {
				data.enforceInterface(DESCRIPTOR);
				this.next();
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
			case TRANSACTION_clear: {
				data.enforceInterface(DESCRIPTOR);
				this.clear();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_reorderClear: {
				data.enforceInterface(DESCRIPTOR);
				this.reorderClear();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_notifyPlayError: {
				data.enforceInterface(DESCRIPTOR);
				this.notifyPlayError();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isPlaying: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isPlaying();
				reply.writeNoException();
				// Boolean results are written as 1 or 0 after the no-exception header. Proxy reads
				// them only after readException.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_isPauseing: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isPauseing();
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_isBuffering: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isBuffering();
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_setIsNext: {
				data.enforceInterface(DESCRIPTOR);
				boolean isNext;
				// Any nonzero int becomes true, not just 1.
				if ((0 != data.readInt())) {
					isNext = true;
				} else {
					isNext = false;
				}
				this.setIsNext(isNext);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_seek: {
				data.enforceInterface(DESCRIPTOR);
				int msec;
				msec = data.readInt();
				boolean _result = this.seek(msec);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_startPlayer: {
				data.enforceInterface(DESCRIPTOR);
				String path;
				// path is read first, then position, mirroring Proxy.startPlayer.
				path = data.readString();
				int position;
				position = data.readInt();
				boolean _result = this.startPlayer(path, position);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_startNetPlayer: {
				data.enforceInterface(DESCRIPTOR);
				Song info;
				if ((0 != data.readInt())) {
					info = Song.CREATOR.createFromParcel(data);
				} else {
					info = null;
				}
				// info may be null here when the caller passed null.
				this.startNetPlayer(info);
				reply.writeNoException();
				return true;
			}
			// From here through notifyChanged the cases have no braces, so their locals share one
			// scope for the rest of the switch. _result declared here is reused by getBufferedSize
			// and getDuration. A new braceless case that declares an existing name such as
			// _result, position, isNext or key will not compile.
			case TRANSACTION_getTotalSize:
				data.enforceInterface(DESCRIPTOR);
				long _result = this.getTotalSize();
				reply.writeNoException();
				reply.writeLong(_result);
				return true;

			case TRANSACTION_getBufferedSize:
				data.enforceInterface(DESCRIPTOR);
				// Jumping straight to this case skips the initializer above, so _result must be
				// assigned before use, which Java's definite-assignment rule enforces.
				_result = this.getBufferedSize();
				reply.writeNoException();
				reply.writeLong(_result);
				return true;

			case TRANSACTION_getPlayerSong:
				data.enforceInterface(DESCRIPTOR);
				// PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value. Proxy methods
				// pass 0 when writing arguments.
				Song _song = this.getPlayerSong();
				reply.writeNoException();
				// A null Song becomes a lone 0 flag, which Proxy.getPlayerSong turns back into
				// null.
				if ((_song != null)) {
					reply.writeInt(1);
					_song.writeToParcel(reply,
							Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;

			case TRANSACTION_getSong:
				data.enforceInterface(DESCRIPTOR);
				int position;
				// This position does not clash with startPlayer's position because that one ended
				// at its case's closing brace.
				position = data.readInt();
				Song _songs = this.getSong(position);
				reply.writeNoException();
				if ((_songs != null)) {
					reply.writeInt(1);
					_songs.writeToParcel(reply,
							Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;

			case TRANSACTION_getDuration:
				data.enforceInterface(DESCRIPTOR);
				// Reuses the long _result; the reply carries a long, which Proxy.getDuration reads
				// with readLong.
				_result = this.getDuration();
				reply.writeNoException();
				reply.writeLong(_result);
				return true;

			case TRANSACTION_getCurrentPosition:
				data.enforceInterface(DESCRIPTOR);
				// _resultInt is declared here and reused by getState, which also returns an int.
				int _resultInt = this.getCurrentPosition();
				reply.writeNoException();
				reply.writeInt(_resultInt);
				return true;

			case TRANSACTION_isDataSourcePrepared:
				data.enforceInterface(DESCRIPTOR);
				// _resultBoolean is declared here and reused by isNetSong below.
				boolean _resultBoolean = this.isDataSourcePrepared();
				reply.writeNoException();
				reply.writeInt(((_resultBoolean) ? (1) : (0)));
				return true;

			case TRANSACTION_deleteSong:
				data.enforceInterface(DESCRIPTOR);
				// Reads happen in Proxy.deleteSong's write order: isNext, the Song presence flag
				// and body, then delId.
				boolean isNext;
				if ((0 != data.readInt())) {
					isNext = true;
				} else {
					isNext = false;
				}
				Song nextfetch;
				if ((0 != data.readInt())) {
					nextfetch = Song.CREATOR.createFromParcel(data);
				} else {
					nextfetch = null;
				}
				int delId = data.readInt();
				this.deleteSong(isNext, nextfetch, delId);
				reply.writeNoException();
				return true;

			case TRANSACTION_isNetSong:
				data.enforceInterface(DESCRIPTOR);
				_resultBoolean = isNetSong();
				reply.writeNoException();
				reply.writeInt(((_resultBoolean) ? (1) : (0)));
				return true;

			case TRANSACTION_getState:
				data.enforceInterface(DESCRIPTOR);
				// getState's int is reassigned into the shared _resultInt declared in
				// getCurrentPosition's case.
				_resultInt = this.getState();
				reply.writeNoException();
				reply.writeInt(_resultInt);
				return true;

			case TRANSACTION_notifyChanged:
				data.enforceInterface(DESCRIPTOR);
				String what;
				what = data.readString();
				this.notifyChanged(what);
				reply.writeNoException();
				return true;

			case TRANSACTION_notifyNetPlayError: {
				data.enforceInterface(DESCRIPTOR);
				this.notifyNetPlayError();
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_getPlaylist: {
				data.enforceInterface(DESCRIPTOR);
				// A null playlist is sent as a lone 0 flag. Otherwise Playlist writes its own body
				// after the 1 flag.
				Playlist _playlist = this.getPlaylist();
				reply.writeNoException();
				if ((_playlist != null)) {
					reply.writeInt(1);
					_playlist.writeToParcel(reply,
							Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}

			case TRANSACTION_savePlaylist: {
				data.enforceInterface(DESCRIPTOR);
				this.savePlaylist();
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_changPlayModel: {
				data.enforceInterface(DESCRIPTOR);
				this.changPlayModel();
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_clearPlayer: {
				data.enforceInterface(DESCRIPTOR);
				this.clearPlayer();
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_stopBackProcess: {
				data.enforceInterface(DESCRIPTOR);
				this.stopBackProcess();
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_setPlayALL: {
				data.enforceInterface(DESCRIPTOR);
				Song playAll;
				if ((0 != data.readInt())) {
					playAll = Song.CREATOR.createFromParcel(data);
				} else {
					playAll = null;
				}
				this.setPlayALL(playAll);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_removeSong: {
				data.enforceInterface(DESCRIPTOR);
				int _position;
				_position = data.readInt();
				this.removeSong(_position);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_onPlayMusic: {
				data.enforceInterface(DESCRIPTOR);
				int _position;
				_position = data.readInt();
				this.onPlayMusic(_position);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_getPlaylistNotify: {
				data.enforceInterface(DESCRIPTOR);
				this.getPlaylistNotify();
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_addPlayStateListener: {
				data.enforceInterface(DESCRIPTOR);
				String key = data.readString();
				// The listener arrives as a binder and is wrapped by
				// IPlayStateListener.Stub.asInterface. The service then holds a reference to the
				// caller's listener rather than a copy.
				IPlayStateListener listener = IPlayStateListener.Stub
						.asInterface(data.readStrongBinder());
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
			case TRANSACTION_showNotifcation: {
				data.enforceInterface(DESCRIPTOR);
				// Starting from null and assigning only on a nonzero flag has the same effect as
				// the if/else form used in earlier cases.
				Song s = null;
				if ((0 != data.readInt())) {
					s = Song.CREATOR.createFromParcel(data);
				}
				showNotifcation(s);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_notifyChangedNotifcation: {
				data.enforceInterface(DESCRIPTOR);
				Song song = null;
				if ((0 != data.readInt())) {
					song = Song.CREATOR.createFromParcel(data);
				}
				this.notifyChangedNotifcation(song);
				reply.writeNoException();
				return true;
			}
			// The index is passed through without validation.
			case TRANSACTION_setSelectedIndex: {
				data.enforceInterface(DESCRIPTOR);
				int selectedIndex = data.readInt();
				this.setSelectedIndex(selectedIndex);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setShowInfo: {
				data.enforceInterface(DESCRIPTOR);
				// Same nullable-parcelable read as for Song, using ShowInfo.CREATOR.
				ShowInfo mInfo = null;
				if ((0 != data.readInt())) {
					mInfo = ShowInfo.CREATOR.createFromParcel(data);
				}
				this.setShowInfo(mInfo);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_getShowInfo: {
				data.enforceInterface(DESCRIPTOR);
				// The getter's result follows the same 1/0 flag and body layout that
				// Proxy.getShowInfo expects.
				ShowInfo _showInfo = this.getShowInfo();
				reply.writeNoException();
				if ((_showInfo != null)) {
					reply.writeInt(1);
					_showInfo.writeToParcel(reply,
							Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_setPeriodicalInfo: {

				data.enforceInterface(DESCRIPTOR);
				// PeriodicalInfo uses the same layout: a presence flag, then the body read by its
				// CREATOR.
				PeriodicalInfo mPeriodicalInfo = null;
				if ((0 != data.readInt())) {
					mPeriodicalInfo = PeriodicalInfo.CREATOR
							.createFromParcel(data);
				}
				this.setPeriodicalInfo(mPeriodicalInfo);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getPeriodicalInfo: {
				data.enforceInterface(DESCRIPTOR);
				PeriodicalInfo _periodicalInfo = this.getPeriodicalInfo();
				reply.writeNoException();
				if ((_periodicalInfo != null)) {
					reply.writeInt(1);
					_periodicalInfo.writeToParcel(reply,
							Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_setIsPreparing: {
				data.enforceInterface(DESCRIPTOR);
				boolean isPreparing;
				// Booleans arrive as ints, and nonzero means true.
				if ((0 != data.readInt())) {
					isPreparing = true;
				} else {
					isPreparing = false;
				}
				this.setIsPreparing(isPreparing);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setDownloadStatus: {
				data.enforceInterface(DESCRIPTOR);
				boolean isOpen;
				if ((0 != data.readInt())) {
					isOpen = true;
				} else {
					isOpen = false;
				}
				this.setDownloadStatus(isOpen);
				reply.writeNoException();
				return true;
			}

			// A uniquely named local avoids clashing with the _result already in scope from the
			// braceless getTotalSize case.
			case TRANSACTION_getCurrentBufSize:
				data.enforceInterface(DESCRIPTOR);
				long _result_getCurrentBufSize = this.getCurrentBufSize();
				reply.writeNoException();
				reply.writeLong(_result_getCurrentBufSize);
				return true;

			case TRANSACTION_getPreferenceBack:
				data.enforceInterface(DESCRIPTOR);
				// The preference object is returned as a binder; a null result is written as a
				// null binder.
				IPreference _result_getPreferenceBack = this
						.getPreferenceBack();
				reply.writeNoException();
				reply.writeStrongBinder((_result_getPreferenceBack != null) ? _result_getPreferenceBack
						.asBinder() : null);
				return true;
			case TRANSACTION_setPreferenceFore:
				data.enforceInterface(DESCRIPTOR);
				// The caller's preference binder is wrapped by
				// IPreference.IPreferenceStub.asInterface, so the service calls back into the
				// caller's object.
				IPreference _result__setPreferenceFore = IPreference.IPreferenceStub
						.asInterface(data.readStrongBinder());
				this.setPreferenceFore(_result__setPreferenceFore);
				reply.writeNoException();
				return true;

			case TRANSACTION_isContainsKey:
				data.enforceInterface(DESCRIPTOR);
				// key here is in the switch-wide scope. It does not clash with the keys in the
				// addPlayStateListener and removePlayStateListener cases, because those are
				// confined by braces.
				String key = data.readString();
				boolean _result_isContainsKey = isContainsKey(key);
				reply.writeNoException();
				reply.writeInt(((_result_isContainsKey) ? (1) : (0)));
				return true;
			}
			// Codes this switch does not handle go to Binder's own handling, which returns false
			// for codes it does not recognise.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IInternalPlaybackService {
			/**
			 * The remote service's binder, set once in the constructor; every call is sent through
			 * it.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				// Returns the remote binder, not this Proxy, so the reference can be passed on or
				// handed back to asInterface.
				return this.mRemote;
			}

			/**
			 * Not part of IInternalPlaybackService; it returns the same token the methods write,
			 * so it agrees with the Stub's checks.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void playMusic(Song info, boolean isStart)
					throws RemoteException {
				// Parcels come from a shared pool. The finally block returns them even when
				// transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// The token must be written before any argument, because each Stub case calls
					// enforceInterface before its first read.
					data.writeInterfaceToken(DESCRIPTOR);
					// The 1/0 presence flag lets the Stub tell a null Song from a present one.
					// Omitting it would make the Stub read Song fields from the next argument.
					if (info != null) {
						data.writeInt(1);
						info.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					data.writeInt(((isStart) ? (1) : (0)));
					// Flags 0 make this a two-way call. The calling thread waits until the
					// service's playMusic returns, so slow service work stalls the caller.
					this.mRemote.transact(TRANSACTION_playMusic, data, reply, 0);
					// Rethrows an exception the service side recorded in the reply; when none was
					// recorded, it simply consumes the header.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void seekAndplayMusic(Song info, int seek)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (info != null) {
						data.writeInt(1);
						info.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// seek follows the Song, matching the Stub's read order.
					data.writeInt(seek);

					this.mRemote.transact(TRANSACTION_seekAndplayMusic, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void startCache() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_startCache, data, reply,
							0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void pauseMusicAndDownload() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_pauseMusicAndDownload,
							data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setBufferSize(long bufferSize) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// writeLong keeps the full 64-bit size and pairs with readLong in the Stub.
					data.writeLong(bufferSize);
					this.mRemote.transact(TRANSACTION_setBufferSize, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setTotalSize(long totalSize) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(totalSize);
					this.mRemote.transact(TRANSACTION_setTotalSize, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void play() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_play, data, reply, 0);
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
			public void pause() throws RemoteException {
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
			public void clear() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_clear, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void reorderClear() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_reorderClear, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void notifyPlayError() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_notifyPlayError, data,
							reply, 0);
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
				boolean _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote
							.transact(TRANSACTION_isPlaying, data, reply, 0);
					reply.readException();
					// Any nonzero reply int is true; the Stub writes 1 or 0.
					_result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				// _result is surely assigned here, because an exception before its assignment
				// leaves the method without reaching this return.
				return _result;
			}

			@Override
			public boolean isPauseing() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote
							.transact(TRANSACTION_isPauseing, data, reply, 0);
					reply.readException();
					_result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public boolean isBuffering() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote
							.transact(TRANSACTION_isBuffering, data, reply, 0);
					reply.readException();
					_result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public void setIsNext(boolean isNext) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The boolean is encoded as 1 or 0, since the reads on the other side expect
					// an int.
					data.writeInt(((isNext) ? (1) : (0)));
					this.mRemote.transact(TRANSACTION_setIsNext, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean seek(int msec) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// msec goes as an int, so the 24.8-day cap applies to the caller's value too.
					data.writeInt(msec);
					this.mRemote.transact(TRANSACTION_seek, data, reply, 0);
					reply.readException();
					_result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public boolean startPlayer(String path, int position)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// path may be null; writeString carries that through to the Stub's readString.
					data.writeString(path);
					data.writeInt(position);
					this.mRemote.transact(TRANSACTION_startPlayer, data, reply,
							0);
					reply.readException();
					_result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public void startNetPlayer(Song info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null info is sent as a lone 0 flag, which the Stub turns back into null.
					if (info != null) {
						data.writeInt(1);
						info.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					this.mRemote.transact(TRANSACTION_startNetPlayer, data,
							reply, 0);
					reply.readException();

				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public long getTotalSize() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				long _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getTotalSize, data,
							reply, 0);
					reply.readException();
					// Must stay readLong to match the Stub's writeLong for getTotalSize.
					_result = reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public long getBufferedSize() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				long _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getBufferedSize, data,
							reply, 0);
					reply.readException();
					_result = reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public Song getPlayerSong() throws RemoteException {

				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Song _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getPlayerSong, data,
							reply, 0);
					reply.readException();
					// A 0 flag means the service returned null, and no Song body follows.
					if ((0 != reply.readInt())) {
						_result = Song.CREATOR.createFromParcel(reply);
					} else {
						_result = null;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public Song getSong(int position) throws RemoteException {

				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Song _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);

					// position is written after the token, as the Stub's getSong case reads it.
					data.writeInt(position);
					this.mRemote.transact(TRANSACTION_getSong, data, reply, 0);
					reply.readException();
					if ((0 != reply.readInt())) {
						_result = Song.CREATOR.createFromParcel(reply);
					} else {
						_result = null;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public long getDuration() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				long _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getDuration, data, reply,
							0);
					reply.readException();
					// A long here pairs with the Stub's writeLong for getDuration.
					_result = reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public int getCurrentPosition() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getCurrentPosition, data,
							reply, 0);
					reply.readException();
					// An int here pairs with the Stub's writeInt for getCurrentPosition; a long
					// read would overrun the reply.
					_result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public boolean isDataSourcePrepared() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_isDataSourcePrepared,
							data, reply, 0);
					reply.readException();
					_result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public void deleteSong(boolean isNext, Song nextfetch, int delId)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Field order isNext, Song flag plus body, delId must match the Stub's
					// deleteSong case exactly.
					data.writeInt(((isNext) ? (1) : (0)));

					if (nextfetch != null) {
						data.writeInt(1);
						nextfetch.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					data.writeInt(delId);
					this.mRemote.transact(TRANSACTION_deleteSong, data, reply,
							0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}

			}

			@Override
			public boolean isNetSong() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_isNetSong, data, reply, 0);
					reply.readException();
					_result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public int getState() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getState, data, reply, 0);
					reply.readException();
					_result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public void notifyChanged(String what) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// what may be null; writeString encodes it and readString on the Stub side
					// returns it.
					data.writeString(what);
					this.mRemote.transact(TRANSACTION_notifyChanged, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void notifyNetPlayError() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_notifyNetPlayError, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public Playlist getPlaylist() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Playlist _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getPlaylist, data, reply,
							0);
					reply.readException();
					// A nonzero flag means a Playlist body follows, rebuilt through
					// Playlist.CREATOR as a fresh object.
					if ((0 != reply.readInt())) {
						_result = Playlist.CREATOR.createFromParcel(reply);
					} else {
						_result = null;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public void savePlaylist() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote
							.transact(TRANSACTION_savePlaylist, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void changPlayModel() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_changPlayModel, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void clearPlayer() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote
							.transact(TRANSACTION_clearPlayer, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void stopBackProcess() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_stopBackProcess, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setPlayALL(Song playAll) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Same presence-flag encoding as the other Song arguments.
					if (playAll != null) {
						data.writeInt(1);
						playAll.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					this.mRemote.transact(TRANSACTION_setPlayALL, data, reply,
							0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void removeSong(int position) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The index crosses unchecked; the service decides what an invalid position
					// does.
					data.writeInt(position);
					this.mRemote.transact(TRANSACTION_removeSong, data, reply,
							0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onPlayMusic(int position) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Like removeSong, only the int position is sent.
					data.writeInt(position);
					this.mRemote.transact(TRANSACTION_onPlayMusic, data, reply,
							0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void getPlaylistNotify() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getPlaylistNotify, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void addPlayStateListener(String key,
					IPlayStateListener mPlayStateListener)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(key);
					// Writes the listener's binder so the service can call back into this process;
					// null is written as a null binder.
					data.writeStrongBinder((mPlayStateListener != null) ? mPlayStateListener
							.asBinder() : null);
					this.mRemote.transact(TRANSACTION_addPlayStateListener,
							data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void removePlayStateListener(String key)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Only the key string is sent; the service side reads it with readString.
					data.writeString(key);
					this.mRemote.transact(TRANSACTION_removePlayStateListener,
							data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void showNotifcation(Song s) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null Song is legal and is sent as 0 alone.
					if (s != null) {
						data.writeInt(1);
						s.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					this.mRemote.transact(TRANSACTION_showNotifcation, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void notifyChangedNotifcation(Song song)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (song != null) {
						data.writeInt(1);
						song.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// The code and parcel use the same layout the Stub's notifyChangedNotifcation
					// case reads: a flag, then an optional Song.
					this.mRemote.transact(
							TRANSACTION_notifyChangedNotifcation, data, reply,
							0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}

			}

			@Override
			public void setSelectedIndex(int selectedIndex)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(selectedIndex);
					this.mRemote.transact(TRANSACTION_setSelectedIndex, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setShowInfo(ShowInfo mInfo) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// ShowInfo is written with flag 0 because it is an argument, not a return
					// value.
					if (mInfo != null) {
						data.writeInt(1);
						mInfo.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					this.mRemote.transact(TRANSACTION_setShowInfo, data, reply,
							0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public ShowInfo getShowInfo() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				ShowInfo _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getShowInfo, data, reply,
							0);
					reply.readException();
					// A 0 flag yields null; otherwise ShowInfo.CREATOR rebuilds a copy from the
					// reply.
					if ((0 != reply.readInt())) {
						_result = ShowInfo.CREATOR.createFromParcel(reply);
					} else {
						_result = null;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public void setPeriodicalInfo(PeriodicalInfo mPeriodicalInfo)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Same nullable encoding as setShowInfo, for PeriodicalInfo.
					if (mPeriodicalInfo != null) {
						data.writeInt(1);
						mPeriodicalInfo.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					this.mRemote.transact(TRANSACTION_setPeriodicalInfo, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}

			}

			@Override
			public PeriodicalInfo getPeriodicalInfo() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				PeriodicalInfo _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getPeriodicalInfo, data,
							reply, 0);
					reply.readException();
					// PeriodicalInfo.CREATOR rebuilds the returned object only when the flag is
					// nonzero.
					if ((0 != reply.readInt())) {
						_result = PeriodicalInfo.CREATOR
								.createFromParcel(reply);
					} else {
						_result = null;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public void setIsPreparing(boolean isPreparing)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// 1 or 0 stands for the boolean, read back as nonzero means true.
					data.writeInt(((isPreparing) ? (1) : (0)));
					this.mRemote.transact(TRANSACTION_setIsPreparing, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setDownloadStatus(boolean isOpen) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(((isOpen) ? (1) : (0)));
					this.mRemote.transact(TRANSACTION_setDownloadStatus, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public long getCurrentBufSize() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				long _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getCurrentBufSize, data,
							reply, 0);
					reply.readException();
					// readLong matches the Stub's writeLong of _result_getCurrentBufSize.
					_result = reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public IPreference getPreferenceBack() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				IPreference _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getPreferenceBack, data,
							reply, 0);
					reply.readException();
					// The reply holds a binder, not a parceled object. It is wrapped by
					// IPreference.IPreferenceStub.asInterface, so calls on the result go back to
					// the service.
					_result = IPreference.IPreferenceStub.asInterface(reply
							.readStrongBinder());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public void setPreferenceFore(IPreference preference)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null preference is sent as a null binder; otherwise its binder is passed
					// for the service to call back through.
					data.writeStrongBinder((preference != null) ? preference
							.asBinder() : null);
					this.mRemote.transact(TRANSACTION_setPreferenceFore, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isContainsKey(String key) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// key goes as a String and the reply int becomes the boolean.
					data.writeString(key);
					this.mRemote.transact(TRANSACTION_isContainsKey, data,
							reply, 0);
					reply.readException();
					_result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

		}

		/**
		 * Codes run consecutively from FIRST_CALL_TRANSACTION and identify each method on the
		 * wire. Proxy and Stub must be built with identical numbering, or a call lands on the
		 * wrong case and reads mismatched arguments.
		 */
		static final int TRANSACTION_playMusic = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_seekAndplayMusic = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_startCache = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_pauseMusicAndDownload = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_setBufferSize = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_setTotalSize = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_play = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_prev = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_next = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_pause = (IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_clear = (IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_reorderClear = (IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_notifyPlayError = (IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_isPlaying = (IBinder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_isPauseing = (IBinder.FIRST_CALL_TRANSACTION + 15);
		static final int TRANSACTION_isBuffering = (IBinder.FIRST_CALL_TRANSACTION + 16);
		static final int TRANSACTION_setIsNext = (IBinder.FIRST_CALL_TRANSACTION + 17);
		static final int TRANSACTION_seek = (IBinder.FIRST_CALL_TRANSACTION + 18);
		static final int TRANSACTION_startPlayer = (IBinder.FIRST_CALL_TRANSACTION + 19);
		static final int TRANSACTION_startNetPlayer = (IBinder.FIRST_CALL_TRANSACTION + 20);
		static final int TRANSACTION_getTotalSize = (IBinder.FIRST_CALL_TRANSACTION + 21);
		static final int TRANSACTION_getBufferedSize = (IBinder.FIRST_CALL_TRANSACTION + 22);
		static final int TRANSACTION_getPlayerSong = (IBinder.FIRST_CALL_TRANSACTION + 23);
		static final int TRANSACTION_getSong = (IBinder.FIRST_CALL_TRANSACTION + 24);
		static final int TRANSACTION_getDuration = (IBinder.FIRST_CALL_TRANSACTION + 25);
		static final int TRANSACTION_getCurrentPosition = (IBinder.FIRST_CALL_TRANSACTION + 26);
		static final int TRANSACTION_isDataSourcePrepared = (IBinder.FIRST_CALL_TRANSACTION + 27);
		static final int TRANSACTION_deleteSong = (IBinder.FIRST_CALL_TRANSACTION + 28);
		static final int TRANSACTION_isNetSong = (IBinder.FIRST_CALL_TRANSACTION + 29);
		static final int TRANSACTION_getState = (IBinder.FIRST_CALL_TRANSACTION + 30);
		static final int TRANSACTION_notifyChanged = (IBinder.FIRST_CALL_TRANSACTION + 31);
		static final int TRANSACTION_notifyNetPlayError = (IBinder.FIRST_CALL_TRANSACTION + 32);

		/**
		 * Gaps between these declarations are only blank lines; the offsets still run 33 to 56
		 * with none skipped.
		 */
		static final int TRANSACTION_getPlaylist = (IBinder.FIRST_CALL_TRANSACTION + 33);

		static final int TRANSACTION_savePlaylist = (IBinder.FIRST_CALL_TRANSACTION + 34);

		static final int TRANSACTION_changPlayModel = (IBinder.FIRST_CALL_TRANSACTION + 35);

		static final int TRANSACTION_clearPlayer = (IBinder.FIRST_CALL_TRANSACTION + 36);

		static final int TRANSACTION_stopBackProcess = (IBinder.FIRST_CALL_TRANSACTION + 37);

		static final int TRANSACTION_setPlayALL = (IBinder.FIRST_CALL_TRANSACTION + 38);

		static final int TRANSACTION_removeSong = (IBinder.FIRST_CALL_TRANSACTION + 39);
		static final int TRANSACTION_onPlayMusic = (IBinder.FIRST_CALL_TRANSACTION + 40);

		static final int TRANSACTION_getPlaylistNotify = (IBinder.FIRST_CALL_TRANSACTION + 41);

		static final int TRANSACTION_addPlayStateListener = (IBinder.FIRST_CALL_TRANSACTION + 42);

		static final int TRANSACTION_removePlayStateListener = (IBinder.FIRST_CALL_TRANSACTION + 43);

		static final int TRANSACTION_showNotifcation = (IBinder.FIRST_CALL_TRANSACTION + 44);

		static final int TRANSACTION_notifyChangedNotifcation = (IBinder.FIRST_CALL_TRANSACTION + 45);

		static final int TRANSACTION_setSelectedIndex = (IBinder.FIRST_CALL_TRANSACTION + 46);

		static final int TRANSACTION_setShowInfo = (IBinder.FIRST_CALL_TRANSACTION + 47);

		static final int TRANSACTION_getShowInfo = (IBinder.FIRST_CALL_TRANSACTION + 48);

		static final int TRANSACTION_setPeriodicalInfo = (IBinder.FIRST_CALL_TRANSACTION + 49);

		static final int TRANSACTION_getPeriodicalInfo = (IBinder.FIRST_CALL_TRANSACTION + 50);

		static final int TRANSACTION_setIsPreparing = (IBinder.FIRST_CALL_TRANSACTION + 51);

		static final int TRANSACTION_setDownloadStatus = (IBinder.FIRST_CALL_TRANSACTION + 52);

		static final int TRANSACTION_getCurrentBufSize = (IBinder.FIRST_CALL_TRANSACTION + 53);

		static final int TRANSACTION_getPreferenceBack = (IBinder.FIRST_CALL_TRANSACTION + 54);

		static final int TRANSACTION_setPreferenceFore = (IBinder.FIRST_CALL_TRANSACTION + 55);
		/**
		 * This is the highest offset, 56. A new method needs the next offset, 57, plus a matching
		 * onTransact case and Proxy method that read and write fields in the same order.
		 */
		static final int TRANSACTION_isContainsKey = (IBinder.FIRST_CALL_TRANSACTION + 56);

	}

}
