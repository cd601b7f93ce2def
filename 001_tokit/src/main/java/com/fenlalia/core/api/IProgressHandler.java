/*
 * Binder IPC callback interface with one method, `onProgress(int)`, which delivers an integer
 * progress value and returns nothing. `Stub` is extended by the receiver: `onTransact` checks the
 * token, reads the int and calls `onProgress`. `Proxy` is used by the sender and writes the token
 * and the int. Both sides depend on matching descriptor and transaction code values.
 */
package com.fenlalia.core.api;

public interface IProgressHandler extends android.os.IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IProgressHandler {
        /**
         * The interface token the proxy writes and `onTransact` enforces; both processes must use
         * the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.fenlalia.core.api.IProgressHandler";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering itself as the local interface lets `asInterface` return this object
            // directly within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.fenlalia.core.api.IProgressHandler interface,
         * generating a proxy if needed.
         */
        public static IProgressHandler asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Same-process callers get the stub itself; remote binders are wrapped in a `Proxy`.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IProgressHandler))) {
                return ((IProgressHandler) iin);
            }
            return new IProgressHandler.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onProgress: {
                    // The order here, token then int, mirrors the proxy's writes.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onProgress(_arg0);
                    // Success is written only after `onProgress` returns; if it throws, the status
                    // is not written here.
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IProgressHandler {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onProgress(int progress) throws android.os.RemoteException {
                // Parcels are taken from the pool and recycled in finally regardless of failure.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(progress);
                    // Flags 0 is a two-way call, so the sender blocks until the receiver's
                    // `onProgress` has run.
                    mRemote.transact(Stub.TRANSACTION_onProgress, _data, _reply, 0);
                    // Rethrows on the caller's side any exception status that the receiver wrote
                    // into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The transaction code shared by `Stub` and `Proxy` for `onProgress`.
         */
        static final int TRANSACTION_onProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void onProgress(int progress) throws android.os.RemoteException;
}
