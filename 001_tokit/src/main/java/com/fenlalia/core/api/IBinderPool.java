/*
 * Binder IPC interface with a single call, `queryBinder(int)`, that returns another `IBinder` for
 * a numeric code. `Stub` is the receiving side: `onTransact` reads the interface token and the
 * int, calls the local implementation, then writes the status and the binder. `Proxy` is the
 * calling side and writes the same fields in the same order. The two sides work only when they
 * agree on the descriptor and the transaction code.
 */
package com.fenlalia.core.api;

public interface IBinderPool extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IBinderPool {
        /**
         * Written by the proxy as the interface token and checked by `enforceInterface`; it must
         * be identical in both processes.
         */
        private static final java.lang.String DESCRIPTOR = "com.fenlalia.core.api.IBinderPool";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.fenlalia.core.api.IBinderPool interface,
         * generating a proxy if needed.
         */
        public static IBinderPool asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Within the same process this returns the stub itself, so calls skip parceling.
            // Across processes it wraps the binder in a `Proxy`.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IBinderPool))) {
                return ((IBinderPool) iin);
            }
            return new IBinderPool.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the interface-descriptor query with the descriptor string.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_queryBinder: {
                    // Reads must match the proxy's writes: first the token, then the int code.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    android.os.IBinder _result = this.queryBinder(_arg0);
                    // The status goes before the binder, so the proxy's `readException` followed
                    // by `readStrongBinder` line up.
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    return true;
                }
            }
            // Codes not handled here fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.fenlalia.core.api.IBinderPool {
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
            public android.os.IBinder queryBinder(int binderCode) throws android.os.RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, even when
                // `transact` throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.os.IBinder _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(binderCode);
                    // Flags 0 makes this a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_queryBinder, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Both `Stub` and `Proxy` identify `queryBinder` by this code.
         */
        static final int TRANSACTION_queryBinder = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public android.os.IBinder queryBinder(int binderCode) throws android.os.RemoteException;
}
