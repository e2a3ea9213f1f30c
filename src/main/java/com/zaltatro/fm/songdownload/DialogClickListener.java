/*
 * Sends an argument-less click notification across a Binder boundary. The receiving side
 * subclasses Stub and implements onClick; the sending side turns the remote IBinder into a Proxy
 * with asInterface and calls onClick, which sends an empty transaction and blocks until the
 * receiver's onClick has run. Objects of this type travel as the binder argument of
 * CallbackListener.registerDialogListener, which is how another process obtains one to call back.
 */
package com.zaltatro.fm.songdownload;

import android.os.IInterface;
import android.os.RemoteException;

public interface DialogClickListener extends IInterface{
    /****
     * 处理dialog 点击事件
     */
    public void onClick() throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements com.zaltatro.fm.songdownload.DialogClickListener
    {
        /**
         * Token checked on every call; it differs from CallbackListener's, so each binder accepts
         * only calls for its own interface even though both interfaces use the same transaction
         * code.
         */
        private static final java.lang.String DESCRIPTOR = "com.zaltatro.fm.songdownload.IDialogClickListener";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into a DialogClickListener interface,
         * generating a proxy if needed.
         */
        public static com.zaltatro.fm.songdownload.DialogClickListener asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // Non-null only in the process that created the Stub; elsewhere the binder is wrapped
            // in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.zaltatro.fm.songdownload.DialogClickListener))) {
                return ((com.zaltatro.fm.songdownload.DialogClickListener)iin);
            }
            return new Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onClick:
                {
                    // No arguments follow the token, so after the check the call goes straight to
                    // onClick on the thread that received the transaction.
                    data.enforceInterface(DESCRIPTOR);
                    this.onClick();
                    // Marks success for the caller's readException; if onClick throws, this is
                    // skipped.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
        private static class Proxy implements com.zaltatro.fm.songdownload.DialogClickListener {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            /****
             * 处理dialog 点击事件
             */
            @Override public void onClick() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Blocking two-way call; an exception thrown by the remote onClick comes back
                    // through readException below.
                    mRemote.transact(Stub.TRANSACTION_onClick, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    // Returns both parcels to the pool whether or not transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        /**
         * Same numeric value as CallbackListener's only code; the two are told apart by the binder
         * they are sent to and its token, not by the number.
         */
        static final int TRANSACTION_onClick = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }
}
