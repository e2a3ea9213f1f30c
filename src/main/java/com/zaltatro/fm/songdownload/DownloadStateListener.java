/*
 * Carries the download service's reports back to a listener over Binder. The service holds a
 * DownloadStateListener, which is a Proxy when the listener lives in another process. Both methods
 * share one parcel layout: interface token, a presence flag and the song, then the state int.
 * Stub.onTransact reads that layout for either code and calls onProgress or onStateChanged on the
 * subclass. Each call blocks until the listener has replied.
 */
package com.zaltatro.fm.songdownload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.fm.internalplayer.player.Song;

/**
 * Binder callback through which the download service tells listeners of a song's download. Stub
 * is the receiving side and Proxy the calling side.
 */
public interface DownloadStateListener extends IInterface {

	public void onProgress(Song song, int state) throws RemoteException;

	public void onStateChanged(Song song, int state) throws RemoteException;

	public static abstract class Stub extends Binder implements DownloadStateListener {

		private static final String DESCRIPTOR = "com.zaltatro.fm.songdownload.DownloadStateListener";

		/**
		 * Both codes share one argument layout; they differ only in which method the Stub calls.
		 */
		static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onStateChanged = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null for a null binder; the listener itself within its process, else a Proxy.
		 */
		public static DownloadStateListener asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof DownloadStateListener)
				return (DownloadStateListener) iin;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onProgress:
			case TRANSACTION_onStateChanged: {
				// Checked only for this interface's own codes; INTERFACE_TRANSACTION above carries
				// no token.
				data.enforceInterface(DESCRIPTOR);
				// A song comes after an int flag, 0 standing for null.
				Song song = data.readInt() != 0 ? Song.CREATOR.createFromParcel(data) : null;
				// The state follows the song, the order in which Proxy.call writes them.
				int state = data.readInt();
				if (code == TRANSACTION_onProgress) {
					onProgress(song, state);
				} else {
					onStateChanged(song, state);
				}
				reply.writeNoException();
				return true;
			}
			default:
				// Unknown codes fall back to Binder's default handling.
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements DownloadStateListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onProgress(Song song, int state) throws RemoteException {
				call(TRANSACTION_onProgress, song, state);
			}

			@Override
			public void onStateChanged(Song song, int state) throws RemoteException {
				call(TRANSACTION_onStateChanged, song, state);
			}

			/**
			 * Both callbacks send the same layout, so this one method writes it; the code alone
			 * tells the Stub which callback to run.
			 */
			private void call(int code, Song song, int state) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (song != null) {
						_data.writeInt(1);
						song.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeInt(state);
					// Flags 0 make this a blocking call, so the sender waits until the listener's
					// method has returned; readException then rethrows any exception the listener
					// wrote.
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Both parcels go back to the pool even when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
