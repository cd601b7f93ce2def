/*
 * Delivers a device-list result, or an error code and message, from one process to another through
 * a binder. Stub.asInterface yields either the local handler object or a Proxy. The Proxy writes
 * the interface token and arguments into a Parcel and makes a synchronous transact call.
 * Stub.onTransact checks that token, reads the arguments back in the same order, and calls the
 * subclass's onSucceed or onFailed. The device list is rebuilt on the receiving side element by
 * element with CDevice.CREATOR, so both processes must agree on the CDevice parcel layout.
 */
package com.fenlalia.core.api;

/**
 * Callback of IDeviceManager.getDeviceList. The device list crosses the binder as a typed list.
 */
public interface IDeviceHandler extends android.os.IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IDeviceHandler {
        /**
         * Must be the same string on both sides, since enforceInterface checks the token the Proxy
         * writes.
         */
        private static final java.lang.String DESCRIPTOR = "com.fenlalia.core.api.IDeviceHandler";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Attaching under DESCRIPTOR is what makes queryLocalInterface find this object for
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.fenlalia.core.api.IDeviceHandler interface,
         * generating a proxy if needed.
         */
        public static IDeviceHandler asInterface(android.os.IBinder obj) {
            // No binder means no handler: the result is null, not a Proxy.
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder is a local object registered under this descriptor; a
            // remote binder yields null and falls through to the Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDeviceHandler))) {
                return ((IDeviceHandler) iin);
            }
            // Any binder that is not a local IDeviceHandler gets wrapped, so each later call
            // becomes a transaction.
            return new IDeviceHandler.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Descriptor queries carry no interface token, so they are answered before any
                    // enforceInterface check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSucceed: {
                    // Throws if the leading token differs from DESCRIPTOR, which keeps
                    // transactions for other interfaces that share code 1 or 2 from being decoded
                    // here.
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<com.fenlalia.core.iot.device.CDevice> _arg0;
                    // Each element is rebuilt through CDevice.CREATOR. A list the Proxy wrote as
                    // null arrives as null, an empty list arrives as an empty ArrayList, and null
                    // elements stay null at their positions.
                    _arg0 = data.createTypedArrayList(com.fenlalia.core.iot.device.CDevice.CREATOR);
                    this.onSucceed(_arg0);
                    // The no-exception marker lets the Proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // Int code first, then msg, the same order in which onFailed in the Proxy
                    // writes them.
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.onFailed(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed here are handled by Binder's default onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.fenlalia.core.api.IDeviceHandler {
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
            public void onSucceed(java.util.List<com.fenlalia.core.iot.device.CDevice> devices) throws android.os.RemoteException {
                // Obtained parcels are returned to the pool in the finally block whether or not
                // transact succeeds.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the element count and then each CDevice through its own
                    // writeToParcel, which is the layout createTypedArrayList expects on the other
                    // side.
                    _data.writeTypedList(devices);
                    // Synchronous call: it returns only after the receiver's onSucceed has
                    // finished.
                    mRemote.transact(Stub.TRANSACTION_onSucceed, _data, _reply, 0);
                    // Rethrows any exception the receiving side recorded in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFailed(int code, java.lang.String msg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    // msg may be null; writeString and readString both carry null through.
                    _data.writeString(msg);
                    mRemote.transact(Stub.TRANSACTION_onFailed, _data, _reply, 0);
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
        static final int TRANSACTION_onSucceed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * onSucceed is code 1 and onFailed code 2, the same numbers ICompletionHandler uses; the
         * differing descriptors and the token check keep the two interfaces apart.
         */
        static final int TRANSACTION_onFailed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    /**
     * devices may be null or empty, and each shape reaches the receiver unchanged.
     */
    public void onSucceed(java.util.List<com.fenlalia.core.iot.device.CDevice> devices) throws android.os.RemoteException;

    public void onFailed(int code, java.lang.String msg) throws android.os.RemoteException;
}
