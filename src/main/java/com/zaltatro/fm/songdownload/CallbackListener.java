/*
 * Carries one call, registerDialogListener, across a Binder boundary so that one process can hand
 * another a DialogClickListener. The receiving side subclasses Stub, whose onTransact unpacks the
 * incoming parcel and calls the real method. A caller wraps the remote IBinder with asInterface
 * and calls through Proxy, which packs the listener's binder into a parcel and sends a blocking
 * transaction. Both sides must agree on DESCRIPTOR and on the transaction code, because the
 * interface token written by Proxy is checked by Stub before the argument is read.
 */
package com.zaltatro.fm.songdownload;

import android.os.IInterface;
import android.os.RemoteException;

public  interface CallbackListener extends IInterface {

    /***
     * 注册dialog的回调
     * @param listener
     */
    public void registerDialogListener(DialogClickListener listener) throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements com.zaltatro.fm.songdownload.CallbackListener {
        /**
         * Interface token for this contract; attachInterface, queryLocalInterface,
         * writeInterfaceToken and enforceInterface all compare against it, so changing it on one
         * side only makes every call fail the token check.
         */
        private static final java.lang.String DESCRIPTOR = "com.zaltatro.fm.songdownload.ICallbackListener";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registering the descriptor lets queryLocalInterface return this object itself to
            // callers in the same process, so their calls go straight to the implementation
            // without parcels.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into a CallbackListener interface,
         * generating a proxy if needed.
         */
        public static com.zaltatro.fm.songdownload.CallbackListener asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // Non-null only when obj is a Stub living in this process; a binder from another
            // process yields null and is wrapped in a Proxy below.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.zaltatro.fm.songdownload.CallbackListener))) {
                return ((com.zaltatro.fm.songdownload.CallbackListener)iin);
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
                    // Answers the framework's descriptor query; no token check is done for this
                    // code.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerDialogListener:
                {
                    // Throws SecurityException if the caller's token differs from DESCRIPTOR,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    com.zaltatro.fm.songdownload.DialogClickListener _arg0;
                    // The listener arrives as a raw binder and is turned back into a
                    // DialogClickListener; a null binder becomes a null listener, so the
                    // implementation must accept null.
                    _arg0 = com.zaltatro.fm.songdownload.DialogClickListener.Stub.asInterface(data.readStrongBinder());
                    this.registerDialogListener(_arg0);
                    // Writes the success marker that Proxy's readException expects; if
                    // registerDialogListener throws, this line is not reached.
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        private static class Proxy implements com.zaltatro.fm.songdownload.CallbackListener {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            /***
             * 注册dialog的回调
             * @param listener
             */
            @Override public void registerDialogListener(com.zaltatro.fm.songdownload.DialogClickListener listener) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, which asInterface on the receiving
                    // side turns back into null.
                    _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
                    // Flags 0 make this a two-way call: the thread blocks until the remote
                    // onTransact has returned.
                    mRemote.transact(Stub.TRANSACTION_registerDialogListener, _data, _reply, 0);
                    // Rethrows on this side an exception that the remote side wrote into the
                    // reply.
                    _reply.readException();
                }
                finally {
                    // Both parcels come from a shared pool and go back in finally, even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        /**
         * First code in the user range; as the only method, it needs no offset beyond zero.
         */
        static final int TRANSACTION_registerDialogListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }
}
