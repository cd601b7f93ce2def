/*
 * Analytics calls sent over binder to the host. setUserId, screen, event and search pass their
 * string arguments through a Proxy, and binderComplete passes one string holding queued records.
 * On the host, the Stub reads the strings back in the order they were written and calls the
 * matching method. None of these calls return a value, but each still waits for the reply so that
 * remote exceptions surface at the caller. asInterface returns the local object when the binder
 * belongs to this process and a Proxy otherwise.
 */
package com.fenlalia.core.api;

/**
 * Analytics binder served by the host (binder pool code 2). binderComplete carries, as a JSON
 * array, the records PiwikManager queued while it was detached.
 */
public interface IPiwikManager extends android.os.IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IPiwikManager {
        /**
         * Must be the same string on both sides, since enforceInterface checks the token the Proxy
         * writes.
         */
        private static final java.lang.String DESCRIPTOR = "com.fenlalia.core.api.IPiwikManager";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR is what lets asInterface find this object locally
            // instead of wrapping it in a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.fenlalia.core.api.IPiwikManager interface,
         * generating a proxy if needed.
         */
        public static IPiwikManager asInterface(android.os.IBinder obj) {
            // A null binder gives null, not a Proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local interface registered under this descriptor that is not an IPiwikManager
            // falls through to a Proxy.
            if (((iin != null) && (iin instanceof IPiwikManager))) {
                return ((IPiwikManager) iin);
            }
            return new IPiwikManager.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Replies to a query for the interface name with the descriptor alone.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setUserId: {
                    // Throws SecurityException if the token written first is not this DESCRIPTOR,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // readString returns null when the caller wrote null, so setUserId can receive
                    // null.
                    _arg0 = data.readString();
                    this.setUserId(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_binderComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // The JSON array arrives as one plain string. Nothing here parses or checks
                    // it, so malformed text reaches binderComplete unchanged.
                    _arg0 = data.readString();
                    this.binderComplete(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_screen: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Reads go screen, title, data, mirroring the Proxy. All three are strings, so
                    // a swapped read would still run but shift the fields.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    this.screen(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_event: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Four strings are read as category, action, name, value. Their order is the
                    // only thing tying each value to its parameter.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    java.lang.String _arg3;
                    _arg3 = data.readString();
                    this.event(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_search: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // keyword is read before category, as written by the Proxy.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.search(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above are passed to Binder's own onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Caller-side view of the host's analytics binder. Each method marshals its strings and
         * waits in a two-way transact.
         */
        private static class Proxy implements com.fenlalia.core.api.IPiwikManager {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the remote binder it wraps, not the Proxy.
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setUserId(java.lang.String userId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The token must come first, because the Stub's enforceInterface reads it
                    // before the userId.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(userId);
                    // Flags 0 means the caller blocks until the host's setUserId has run.
                    mRemote.transact(Stub.TRANSACTION_setUserId, _data, _reply, 0);
                    // An exception the host recorded in the reply is rethrown here.
                    _reply.readException();
                } finally {
                    // Recycled in finally so that pooled parcels go back even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void binderComplete(java.lang.String jsonArray) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The whole queued list travels inside this one string, so one call carries
                    // all of it in a single parcel.
                    _data.writeString(jsonArray);
                    mRemote.transact(Stub.TRANSACTION_binderComplete, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void screen(java.lang.String screen, java.lang.String title, java.lang.String data) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The write order screen, title, data must match the Stub's three reads in
                    // TRANSACTION_screen.
                    _data.writeString(screen);
                    _data.writeString(title);
                    _data.writeString(data);
                    mRemote.transact(Stub.TRANSACTION_screen, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void event(java.lang.String category, java.lang.String action, java.lang.String name, java.lang.String value) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written in the order category, action, name, value, matching
                    // TRANSACTION_event.
                    _data.writeString(category);
                    _data.writeString(action);
                    _data.writeString(name);
                    _data.writeString(value);
                    mRemote.transact(Stub.TRANSACTION_event, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void search(java.lang.String keyword, java.lang.String category) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // keyword first, then category, matching TRANSACTION_search.
                    _data.writeString(keyword);
                    _data.writeString(category);
                    mRemote.transact(Stub.TRANSACTION_search, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Both processes must agree on these codes, so moving or renumbering methods breaks calls
         * between them.
         */
        static final int TRANSACTION_setUserId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * The codes count up from FIRST_CALL_TRANSACTION in declaration order: setUserId +0,
         * binderComplete +1, screen +2, event +3, search +4.
         */
        static final int TRANSACTION_binderComplete = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_screen = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_event = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_search = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    }

    public void setUserId(java.lang.String userId) throws android.os.RemoteException;

    /**
     * jsonArray is the text form of a JSON array; its contents are passed through untouched.
     */
    public void binderComplete(java.lang.String jsonArray) throws android.os.RemoteException;

    public void screen(java.lang.String screen, java.lang.String title, java.lang.String data) throws android.os.RemoteException;

    /**
     * value is a string like the other three arguments, so any number must be converted to text by
     * the caller.
     */
    public void event(java.lang.String category, java.lang.String action, java.lang.String name, java.lang.String value) throws android.os.RemoteException;

    public void search(java.lang.String keyword, java.lang.String category) throws android.os.RemoteException;
}
