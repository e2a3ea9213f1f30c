/*
 * Binder interface for play-state callbacks across processes. Stub is the receiving side:
 * onTransact reads each transaction code and calls the matching method. Proxy is the sending side:
 * it writes the interface token and any int argument into a Parcel and calls transact. Proxy sends
 * the TRANSACTION_ constants, which are FIRST_CALL_TRANSACTION (1) plus 0 to 6, and onTransact
 * switches on the literals 1 to 7, so the two lists must stay in step.
 */
package com.zaltatro.fm.vitamio.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPlayStateListener extends IInterface {

	public void onPlay() throws RemoteException;

	public void onPause() throws RemoteException;

	public void onStop() throws RemoteException;

	public void onPrepared() throws RemoteException;

	public void onComplete() throws RemoteException;

	public void onSeek(int seconds) throws RemoteException;

	public void onBufferUpdate(int percent) throws RemoteException;

	public static abstract class Stub extends Binder implements IPlayStateListener {

		/**
		 * Proxy writes this as the interface token and onTransact checks it with enforceInterface;
		 * both ends need the same string.
		 */
		private static final String DESCRIPTOR = "com.zaltatro.fm.vitamio.player.IPlayStateListener";

		public Stub() {
			// Registers this object so queryLocalInterface returns it to callers in the same
			// process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder in this process gives back the local object, and
		 * calls then skip parceling. Any other binder is wrapped in a Proxy.
		 */
		public static IPlayStateListener asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IPlayStateListener)
				return (IPlayStateListener) iin;

			return new IPlayStateListener.Stub.Proxy(obj);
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
			// The literal 1 equals TRANSACTION_OnPlay; cases 2 to 7 follow the constants below one
			// to one.
			case 1:
				data.enforceInterface(DESCRIPTOR);
				onPlay();
				reply.writeNoException();
				return true;
			case 2:
				data.enforceInterface(DESCRIPTOR);
				onPause();
				reply.writeNoException();
				return true;
			case 3:
				data.enforceInterface(DESCRIPTOR);
				onStop();
				reply.writeNoException();
				return true;
			case 4:
				data.enforceInterface(DESCRIPTOR);
				onPrepared();
				reply.writeNoException();
				return true;
			case 5:
				data.enforceInterface(DESCRIPTOR);
				onComplete();
				reply.writeNoException();
				return true;
			case 6:
				data.enforceInterface(DESCRIPTOR);
				// Reads the int that Proxy wrote right after the interface token.
				int seconds = data.readInt();
				onSeek(seconds);
				reply.writeNoException();
				return true;
			case 7:
				data.enforceInterface(DESCRIPTOR);
				int percent = data.readInt();
				onBufferUpdate(percent);
				reply.writeNoException();
				return true;
			default:
				// Codes not listed here go to Binder's own handling.
				return super.onTransact(code, data, reply, flags);
			}

		}

		/**
		 * Client-side stub that turns each call into a transaction on the remote binder.
		 */
		private static class Proxy implements IPlayStateListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onPlay() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 makes a blocking call; readException rethrows any exception the
					// remote side wrote into the reply.
					mRemote.transact(Stub.TRANSACTION_OnPlay, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onPause() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_OnPause, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onStop() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_OnStop, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			
			@Override
			public void onPrepared() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onPrepared, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			public void onComplete() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onComplete, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override
			public void onSeek(int seconds) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(seconds);
					mRemote.transact(Stub.TRANSACTION_OnSeek, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override
			public void onBufferUpdate(int percent) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(percent);
					mRemote.transact(Stub.TRANSACTION_OnBufferUpdate, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes sent by Proxy; onTransact's case labels must match these values.
		 */
		static final int TRANSACTION_OnPlay = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_OnPause = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_OnStop = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_onPrepared = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_onComplete = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_OnSeek = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_OnBufferUpdate = IBinder.FIRST_CALL_TRANSACTION + 6;
	}
}
