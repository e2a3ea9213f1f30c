package com.zaltatro.fm.preference.provider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One process's preference stores, reachable from the other process (main and ":player" swap
 * theirs when the playback service binds). A value written in one process is put into the same
 * store of the other through putValue.
 */
public interface IPreference extends IInterface {

	/** value is a String, Integer, Long, Boolean or Float; null removes the key. */
	void putValue(String storeName, String key, Object value) throws RemoteException;

	abstract class IPreferenceStub extends Binder implements IPreference {
		private static final String DESCRIPTOR = "com.zaltatro.fm.preference.provider.IPreference";
		static final int TRANSACTION_putValue = IBinder.FIRST_CALL_TRANSACTION;

		public IPreferenceStub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local object in its own process, a proxy in another one, null for null. */
		public static IPreference asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IPreference) {
				return (IPreference) local;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_putValue:
				data.enforceInterface(DESCRIPTOR);
				putValue(data.readString(), data.readString(), data.readValue(getClass().getClassLoader()));
				reply.writeNoException();
				return true;
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements IPreference {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void putValue(String storeName, String key, Object value) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(storeName);
					data.writeString(key);
					data.writeValue(value);
					remote.transact(TRANSACTION_putValue, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
