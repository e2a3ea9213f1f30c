/*
 * Carries download-service calls across processes over Binder. A caller gets a DownloadService
 * from Stub.asInterface. Outside the service's process this is a Proxy, which writes the interface
 * token and the arguments into a Parcel, sends them under a positional transaction code, and reads
 * back the exception header and any int result. On the service side, Stub.onTransact checks the
 * token, reads the arguments in the same order, and calls the abstract method a subclass
 * implements. It then writes the exception header, followed by an int for the three queries.
 * Listeners and callbacks travel as binders and are turned back into their own interfaces'
 * objects.
 */
package com.zaltatro.fm.songdownload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.fm.internalplayer.player.Song;

import java.util.List;

/**
 * Binder interface of the song download service (SongDownloadService; SongDownloadManager does
 * the work). Downloads are named by their song URL. Stub is the receiving side and Proxy the
 * calling side.
 */
public interface DownloadService extends IInterface {

	public void addDownload(Song song) throws RemoteException;

	public void addDownloads(List<Song> songs) throws RemoteException;

	public void pauseDownload(String url) throws RemoteException;

	public void stopDownload(String url) throws RemoteException;

	public void restartDownload(String url) throws RemoteException;

	public void deleteDownload(String url) throws RemoteException;

	public void markPaused(String url) throws RemoteException;

	public void unregisterListener(String key) throws RemoteException;

	public void deleteDownloadAndFile(String url) throws RemoteException;

	public void registerListener(String key, DownloadStateListener listener) throws RemoteException;

	public void registerCallback(CallbackListener callback) throws RemoteException;

	public void pauseAll() throws RemoteException;

	public void resumeAll() throws RemoteException;

	public void stopAll() throws RemoteException;

	public void cancelAll() throws RemoteException;

	public void retryFailed() throws RemoteException;

	public void startAll() throws RemoteException;

	public boolean isDownloading() throws RemoteException;

	public boolean isNetworkUsable() throws RemoteException;

	public void setNetworkUsable(boolean usable) throws RemoteException;

	public int getActiveCount() throws RemoteException;

	public static abstract class Stub extends Binder implements DownloadService {

		/**
		 * Each Proxy call writes this as the interface token and enforceInterface checks it;
		 * asInterface also looks up a local object by it, so both sides must use the same string.
		 */
		private static final String DESCRIPTOR = "com.zaltatro.fm.songdownload.DownloadService";

		/** Transaction codes are positional; both sides must keep this order. */
		static final int TRANSACTION_addDownload = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_addDownloads = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_pauseDownload = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_stopDownload = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_restartDownload = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_deleteDownload = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_markPaused = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_unregisterListener = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_deleteDownloadAndFile = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_pauseAll = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_resumeAll = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_stopAll = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_cancelAll = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_retryFailed = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_startAll = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_isDownloading = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_isNetworkUsable = IBinder.FIRST_CALL_TRANSACTION + 18;
		static final int TRANSACTION_setNetworkUsable = IBinder.FIRST_CALL_TRANSACTION + 19;
		/**
		 * onTransact takes addDownload and getActiveCount as the bounds of its range check, so a
		 * code added after this one would fall outside that range and go to Binder's default
		 * handling.
		 */
		static final int TRANSACTION_getActiveCount = IBinder.FIRST_CALL_TRANSACTION + 20;

		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface
			// returns it directly in the same process and no parceling takes place.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null for a null binder; the service itself within its process, else a Proxy.
		 */
		public static DownloadService asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof DownloadService)
				return (DownloadService) iin;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// INTERFACE_TRANSACTION asks for the descriptor and comes without an interface token,
			// so it is answered before enforceInterface.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside this interface's range, such as Binder's own transactions, go to the
			// default handling.
			if (code < TRANSACTION_addDownload || code > TRANSACTION_getActiveCount) {
				return super.onTransact(code, data, reply, flags);
			}
			// Throws SecurityException when the parcel's token is not DESCRIPTOR, before any
			// argument is read.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_addDownload:
				// A song comes after an int flag, 0 standing for null.
				addDownload(data.readInt() != 0 ? Song.CREATOR.createFromParcel(data) : null);
				break;
			case TRANSACTION_addDownloads:
				// Reads the layout writeTypedList produces; a null list on the calling side
				// arrives here as null.
				addDownloads(data.createTypedArrayList(Song.CREATOR));
				break;
			case TRANSACTION_pauseDownload:
				pauseDownload(data.readString());
				break;
			case TRANSACTION_stopDownload:
				stopDownload(data.readString());
				break;
			case TRANSACTION_restartDownload:
				restartDownload(data.readString());
				break;
			case TRANSACTION_deleteDownload:
				deleteDownload(data.readString());
				break;
			case TRANSACTION_markPaused:
				markPaused(data.readString());
				break;
			case TRANSACTION_unregisterListener:
				unregisterListener(data.readString());
				break;
			case TRANSACTION_deleteDownloadAndFile:
				deleteDownloadAndFile(data.readString());
				break;
			case TRANSACTION_registerListener: {
				// The key is read first because Proxy writes it before the binder; swapping the
				// two reads would misparse the parcel.
				String key = data.readString();
				// The binder becomes the listener object itself when it lives in this process,
				// otherwise a DownloadStateListener proxy; a null binder gives null.
				registerListener(key, DownloadStateListener.Stub.asInterface(data.readStrongBinder()));
				break;
			}
			case TRANSACTION_registerCallback:
				registerCallback(CallbackListener.Stub.asInterface(data.readStrongBinder()));
				break;
			case TRANSACTION_pauseAll:
				pauseAll();
				break;
			case TRANSACTION_resumeAll:
				resumeAll();
				break;
			case TRANSACTION_stopAll:
				stopAll();
				break;
			case TRANSACTION_cancelAll:
				cancelAll();
				break;
			case TRANSACTION_retryFailed:
				retryFailed();
				break;
			case TRANSACTION_startAll:
				startAll();
				break;
			// Queries write the exception header and then the value, and return here instead of
			// reaching the shared tail; a boolean travels as int 1 or 0.
			case TRANSACTION_isDownloading: {
				boolean result = isDownloading();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_isNetworkUsable: {
				boolean result = isNetworkUsable();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setNetworkUsable:
				// Any non-zero int counts as true, matching the 1 or 0 that Proxy writes.
				setNetworkUsable(data.readInt() != 0);
				break;
			case TRANSACTION_getActiveCount: {
				int result = getActiveCount();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			}
			// Void calls reply with only the exception header, which Proxy's transact reads before
			// looking for a result.
			reply.writeNoException();
			return true;
		}

		/**
		 * Each method builds a fresh Parcel with obtain and hands it to transact, which also
		 * recycles it.
		 */
		private static class Proxy implements DownloadService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Sends the call and returns the int that follows the reply's exception header, or 0
			 * for a call without result.
			 */
			private int transact(int code, Parcel _data) throws RemoteException {
				Parcel _reply = Parcel.obtain();
				try {
					// Flags 0 make the call block until the service has replied.
					mRemote.transact(code, _data, _reply, 0);
					// Rethrows, on this thread, an exception the service wrote into the reply.
					_reply.readException();
					// A void call's reply holds only the exception header, so no data is left and
					// 0 comes back; for getActiveCount the int after the header is the count.
					return _reply.dataAvail() > 0 ? _reply.readInt() : 0;
				} finally {
					// Both parcels go back to the pool even when transact throws, so a caller must
					// not touch _data after this call.
					_reply.recycle();
					_data.recycle();
				}
			}

			private Parcel obtain() {
				Parcel _data = Parcel.obtain();
				// The token must come first, because Stub.onTransact checks it with
				// enforceInterface before reading any argument.
				_data.writeInterfaceToken(DESCRIPTOR);
				return _data;
			}

			private void callWithString(int code, String value) throws RemoteException {
				Parcel _data = obtain();
				_data.writeString(value);
				transact(code, _data);
			}

			@Override
			public void addDownload(Song song) throws RemoteException {
				Parcel _data = obtain();
				// Sends flag 1 followed by the song's own fields, or flag 0 alone; Stub reads the
				// flag to choose between createFromParcel and null.
				if (song != null) {
					_data.writeInt(1);
					song.writeToParcel(_data, 0);
				} else {
					_data.writeInt(0);
				}
				transact(TRANSACTION_addDownload, _data);
			}

			@Override
			public void addDownloads(List<Song> songs) throws RemoteException {
				Parcel _data = obtain();
				// writeTypedList writes the size, -1 for a null list, and then each element, the
				// layout createTypedArrayList reads on the other side.
				_data.writeTypedList(songs);
				transact(TRANSACTION_addDownloads, _data);
			}

			@Override
			public void pauseDownload(String url) throws RemoteException {
				callWithString(TRANSACTION_pauseDownload, url);
			}

			@Override
			public void stopDownload(String url) throws RemoteException {
				callWithString(TRANSACTION_stopDownload, url);
			}

			@Override
			public void restartDownload(String url) throws RemoteException {
				callWithString(TRANSACTION_restartDownload, url);
			}

			@Override
			public void deleteDownload(String url) throws RemoteException {
				callWithString(TRANSACTION_deleteDownload, url);
			}

			@Override
			public void markPaused(String url) throws RemoteException {
				callWithString(TRANSACTION_markPaused, url);
			}

			@Override
			public void unregisterListener(String key) throws RemoteException {
				callWithString(TRANSACTION_unregisterListener, key);
			}

			@Override
			public void deleteDownloadAndFile(String url) throws RemoteException {
				callWithString(TRANSACTION_deleteDownloadAndFile, url);
			}

			@Override
			public void registerListener(String key, DownloadStateListener listener) throws RemoteException {
				Parcel _data = obtain();
				_data.writeString(key);
				// A null listener is sent as a null binder, which Stub turns back into null.
				_data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				transact(TRANSACTION_registerListener, _data);
			}

			@Override
			public void registerCallback(CallbackListener callback) throws RemoteException {
				Parcel _data = obtain();
				_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
				transact(TRANSACTION_registerCallback, _data);
			}

			@Override
			public void pauseAll() throws RemoteException {
				// Calls without arguments send only the interface token.
				transact(TRANSACTION_pauseAll, obtain());
			}

			@Override
			public void resumeAll() throws RemoteException {
				transact(TRANSACTION_resumeAll, obtain());
			}

			@Override
			public void stopAll() throws RemoteException {
				transact(TRANSACTION_stopAll, obtain());
			}

			@Override
			public void cancelAll() throws RemoteException {
				transact(TRANSACTION_cancelAll, obtain());
			}

			@Override
			public void retryFailed() throws RemoteException {
				transact(TRANSACTION_retryFailed, obtain());
			}

			@Override
			public void startAll() throws RemoteException {
				transact(TRANSACTION_startAll, obtain());
			}

			@Override
			public boolean isDownloading() throws RemoteException {
				// Any non-zero reply counts as true; Stub writes 1 or 0.
				return transact(TRANSACTION_isDownloading, obtain()) != 0;
			}

			@Override
			public boolean isNetworkUsable() throws RemoteException {
				return transact(TRANSACTION_isNetworkUsable, obtain()) != 0;
			}

			@Override
			public void setNetworkUsable(boolean usable) throws RemoteException {
				Parcel _data = obtain();
				_data.writeInt(usable ? 1 : 0);
				transact(TRANSACTION_setNetworkUsable, _data);
			}

			@Override
			public int getActiveCount() throws RemoteException {
				return transact(TRANSACTION_getActiveCount, obtain());
			}
		}
	}
}
