/*
 * Four queries with no arguments that fetch user data from the host over binder. A Proxy call
 * sends only the interface token and waits for a reply that holds an exception header followed by
 * one string. The Stub checks the token, calls the matching getter, then writes the no-exception
 * header and the result in that order. asInterface returns the local object for a binder in this
 * process and a Proxy for a remote one. Both sides depend on the shared DESCRIPTOR and the
 * transaction codes.
 */
package com.fenlalia.core.api;

/**
 * User binder served by the host (binder pool code 0): token, user info as JSON, user id and
 * the service host the plug-in should use.
 */
public interface IUserManager extends android.os.IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IUserManager {
        /**
         * Must be the same string on both sides, since enforceInterface checks the token the Proxy
         * writes.
         */
        private static final java.lang.String DESCRIPTOR = "com.fenlalia.core.api.IUserManager";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets asInterface return this object to callers in the
            // same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.fenlalia.core.api.IUserManager interface,
         * generating a proxy if needed.
         */
        public static IUserManager asInterface(android.os.IBinder obj) {
            // A null binder gives null, so callers must check for it before calling any getter.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local interface under this descriptor that is not an IUserManager falls through to
            // a Proxy.
            if (((iin != null) && (iin instanceof IUserManager))) {
                return ((IUserManager) iin);
            }
            return new IUserManager.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Replies to the interface-name query with the descriptor string.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getAccessToken: {
                    // Throws SecurityException if the caller's token is not DESCRIPTOR, before the
                    // getter runs.
                    data.enforceInterface(DESCRIPTOR);
                    // The getter runs before anything is written to the reply, so its result
                    // follows the header that the Proxy reads first.
                    java.lang.String _result = this.getAccessToken();
                    reply.writeNoException();
                    // Written after writeNoException because the Proxy calls readException before
                    // readString.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getUserInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    // User info crosses as a single string, and this layer does not parse the
                    // JSON.
                    java.lang.String _result = this.getUserInfo();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getUserId: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _result = this.getUserId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getServiceHost: {
                    data.enforceInterface(DESCRIPTOR);
                    // The host's value is passed through as text; this layer does not interpret
                    // it.
                    java.lang.String _result = this.getServiceHost();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            // Codes other than the four getters and the interface query go to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Caller-side view of the host's user binder. Each getter is a two-way transact that waits
         * for the host.
         */
        private static class Proxy implements com.fenlalia.core.api.IUserManager {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the remote binder, not the Proxy.
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public java.lang.String getAccessToken() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                // Declared outside try so the value read inside can be returned after finally has
                // recycled both parcels.
                java.lang.String _result;
                try {
                    // The request body is only the token, because the getter takes no arguments.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAccessToken, _data, _reply, 0);
                    // Rethrows an exception the host recorded; when one is thrown, no string is
                    // read.
                    _reply.readException();
                    // Can be null if the host wrote null.
                    _result = _reply.readString();
                } finally {
                    // Recycled in finally so the pooled parcels are returned even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                // Returned only after the reply parcel is recycled, which works because the string
                // was already copied out by readString.
                return _result;
            }

            @Override
            public java.lang.String getUserInfo() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUserInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getUserId() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUserId, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getServiceHost() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getServiceHost, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Both processes must agree on these codes, so moving or renumbering methods breaks calls
         * between them.
         */
        static final int TRANSACTION_getAccessToken = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * The codes follow declaration order from FIRST_CALL_TRANSACTION: getAccessToken +0,
         * getUserInfo +1, getUserId +2, getServiceHost +3.
         */
        static final int TRANSACTION_getUserInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getUserId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getServiceHost = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    }

    /**
     * Each getter is a blocking cross-process call, so calling it from the main thread waits on
     * the host.
     */
    public java.lang.String getAccessToken() throws android.os.RemoteException;

    /**
     * Returns user info as JSON text; callers parse it themselves.
     */
    public java.lang.String getUserInfo() throws android.os.RemoteException;

    public java.lang.String getUserId() throws android.os.RemoteException;

    public java.lang.String getServiceHost() throws android.os.RemoteException;
}
