/*
 * Defines the host's device service as a binder interface. The Proxy turns each method into a
 * transaction with a fixed code, and Stub.onTransact decodes it and calls the subclass
 * implementation. Three methods return data in the reply itself: getDevices as a typed list, and
 * getDevice and getCookStatus as a presence flag followed by the object. The rest return nothing
 * and carry any callback as a strong binder, which the host turns back into a handler with that
 * handler's own asInterface. Every call is synchronous, and exceptions the host records are
 * rethrown to the caller by readException.
 */
package com.fenlalia.core.api;

/**
 * Device binder served by the host (binder pool code 1). Calls with a handler answer through
 * that callback binder; sendGetDevices and setGetProp answer with a broadcast of the given action.
 */
public interface IDeviceManager extends android.os.IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IDeviceManager {
        /**
         * Must be the same string on both sides, since enforceInterface checks the token the Proxy
         * writes.
         */
        private static final java.lang.String DESCRIPTOR = "com.fenlalia.core.api.IDeviceManager";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets asInterface return this object directly to
            // same-process callers, bypassing parcels.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.fenlalia.core.api.IDeviceManager interface,
         * generating a proxy if needed.
         */
        public static IDeviceManager asInterface(android.os.IBinder obj) {
            // A null binder gives a null manager rather than a Proxy.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface succeeds only for a local object attached under this descriptor;
            // a binder from another process returns null here.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDeviceManager))) {
                return ((IDeviceManager) iin);
            }
            // Remote binder: every method call on the returned Proxy becomes a transaction on obj.
            return new IDeviceManager.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Descriptor queries are answered before any token check because they carry no
                // token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getDevices: {
                    // Every case starts with enforceInterface, so a parcel written for a different
                    // interface throws instead of being decoded with the wrong argument layout.
                    data.enforceInterface(DESCRIPTOR);
                    // The list is produced before the no-exception marker is written, so an
                    // exception thrown by getDevices leaves no partial list in the reply.
                    java.util.List<com.fenlalia.core.iot.device.CDevice> _result = this.getDevices();
                    reply.writeNoException();
                    // A null list is written as a null marker and reaches the caller as null, not
                    // as an empty list.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    com.fenlalia.core.iot.device.CDevice _result = this.getDevice(_arg0);
                    reply.writeNoException();
                    // Nullable results use a presence flag: 1 followed by the object, or 0 alone.
                    // The Proxy reads this flag before it touches CREATOR.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells CDevice's writeToParcel that it is
                        // writing a return value, not an argument.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getDeviceList: {
                    data.enforceInterface(DESCRIPTOR);
                    com.fenlalia.core.api.IDeviceHandler _arg0;
                    // A caller that passed no handler sends a null binder, so getDeviceList
                    // receives a null handler in that case.
                    _arg0 = com.fenlalia.core.api.IDeviceHandler.Stub.asInterface(data.readStrongBinder());
                    this.getDeviceList(_arg0);
                    // The reply goes back as soon as getDeviceList returns. Results reach the
                    // caller later, as separate transactions on the handler's binder.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendGetDevices: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // action is the broadcast action string the host uses to answer; it may be
                    // null.
                    _arg0 = data.readString();
                    this.sendGetDevices(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_openToCloud: {
                    data.enforceInterface(DESCRIPTOR);
                    // openToCloud takes no arguments, so only the token is checked before the
                    // call.
                    this.openToCloud();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_editDeviceName: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Arguments are read in declaration order: did, then name, then the handler
                    // binder. This matches the writes in the Proxy's editDeviceName.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    com.fenlalia.core.api.ICompletionHandler _arg2;
                    // Decoded with ICompletionHandler's asInterface, so a handler from the same
                    // process comes back as the original object and a remote one as its Proxy.
                    _arg2 = com.fenlalia.core.api.ICompletionHandler.Stub.asInterface(data.readStrongBinder());
                    this.editDeviceName(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unBindDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    com.fenlalia.core.api.ICompletionHandler _arg1;
                    // unBindDevice takes the same callback type as editDeviceName and
                    // updateDeviceFirmware, so all three report only success or failure.
                    _arg1 = com.fenlalia.core.api.ICompletionHandler.Stub.asInterface(data.readStrongBinder());
                    this.unBindDevice(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDeviceFirmware: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    com.fenlalia.core.api.IFirmwareHandler _arg1;
                    // The firmware query gets its own handler type, decoded with
                    // IFirmwareHandler.Stub.asInterface; a null binder becomes null here too.
                    _arg1 = com.fenlalia.core.api.IFirmwareHandler.Stub.asInterface(data.readStrongBinder());
                    this.getDeviceFirmware(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateDeviceFirmware: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    com.fenlalia.core.api.ICompletionHandler _arg1;
                    // Uses the plain success-or-failure handler; progress is requested separately
                    // through getDeviceFirmwareProgress.
                    _arg1 = com.fenlalia.core.api.ICompletionHandler.Stub.asInterface(data.readStrongBinder());
                    this.updateDeviceFirmware(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDeviceFirmwareProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    com.fenlalia.core.api.IProgressHandler _arg1;
                    // Decoded with IProgressHandler.Stub.asInterface; a caller that sent no
                    // handler yields null.
                    _arg1 = com.fenlalia.core.api.IProgressHandler.Stub.asInterface(data.readStrongBinder());
                    this.getDeviceFirmwareProgress(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendMethod: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Three strings precede the binder, in the order did, method, params; any of
                    // them may be null.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    com.fenlalia.core.api.ISendMethodHandler _arg3;
                    // Decoded with ISendMethodHandler.Stub.asInterface, so the result goes back
                    // through that interface's callbacks.
                    _arg3 = com.fenlalia.core.api.ISendMethodHandler.Stub.asInterface(data.readStrongBinder());
                    this.sendMethod(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setGetProp: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    // No handler is passed, so the host answers through a broadcast of the given
                    // action rather than a callback.
                    this.setGetProp(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCookStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    // Same nullable pattern as getDevice: a null CookStatus is sent as a lone 0
                    // flag.
                    com.fenlalia.core.iot.status.CookStatus _result = this.getCookStatus(_arg0);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // The presence flag of 1 is written just before the object, which is what
                        // lets the Proxy's CREATOR call read from the right position.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.fenlalia.core.api.IDeviceManager {
            /**
             * Holds the host's binder. Every method here sends a transaction on it, and asBinder
             * returns it unchanged.
             */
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
            public java.util.List<com.fenlalia.core.iot.device.CDevice> getDevices() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                // Declared outside the try so that it can be returned after the finally block has
                // recycled both parcels.
                java.util.List<com.fenlalia.core.iot.device.CDevice> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call blocking: this thread waits for the host's getDevices
                    // to finish.
                    mRemote.transact(Stub.TRANSACTION_getDevices, _data, _reply, 0);
                    _reply.readException();
                    // The list is read only after readException, because a failed call leaves an
                    // exception in the reply instead of the list.
                    _result = _reply.createTypedArrayList(com.fenlalia.core.iot.device.CDevice.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public com.fenlalia.core.iot.device.CDevice getDevice(java.lang.String did) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                com.fenlalia.core.iot.device.CDevice _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token and read first by onTransact, so did must stay the
                    // only argument in this slot.
                    _data.writeString(did);
                    mRemote.transact(Stub.TRANSACTION_getDevice, _data, _reply, 0);
                    _reply.readException();
                    // Example: the host returned null, so the reply holds the marker and then 0;
                    // this branch yields null without calling CREATOR.
                    if ((0 != _reply.readInt())) {
                        _result = com.fenlalia.core.iot.device.CDevice.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // The parcels are recycled only after the CDevice has been fully read from
                    // _reply.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void getDeviceList(com.fenlalia.core.api.IDeviceHandler handler) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null handler is sent as a null binder rather than failing, and the host
                    // receives null.
                    _data.writeStrongBinder((((handler != null)) ? (handler.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_getDeviceList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendGetDevices(java.lang.String action) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(action);
                    // Returns once the host has accepted the request; the device data arrives as a
                    // broadcast, not in this reply.
                    mRemote.transact(Stub.TRANSACTION_sendGetDevices, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void openToCloud() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the token, and the reply carries nothing but the
                    // exception marker.
                    mRemote.transact(Stub.TRANSACTION_openToCloud, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void editDeviceName(java.lang.String did, java.lang.String name, com.fenlalia.core.api.ICompletionHandler handler) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // did, name, then the handler binder; onTransact reads these three in exactly
                    // this sequence.
                    _data.writeString(did);
                    _data.writeString(name);
                    // Sending the handler's binder rather than the object lets the host call back
                    // into this process.
                    _data.writeStrongBinder((((handler != null)) ? (handler.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_editDeviceName, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unBindDevice(java.lang.String did, com.fenlalia.core.api.ICompletionHandler handler) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(did);
                    // A null handler still writes a null binder, which keeps the parcel layout the
                    // host reads the same either way.
                    _data.writeStrongBinder((((handler != null)) ? (handler.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_unBindDevice, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getDeviceFirmware(java.lang.String did, com.fenlalia.core.api.IFirmwareHandler handler) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(did);
                    // Same did-then-binder layout as unBindDevice, but the host decodes the binder
                    // as an IFirmwareHandler.
                    _data.writeStrongBinder((((handler != null)) ? (handler.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_getDeviceFirmware, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateDeviceFirmware(java.lang.String did, com.fenlalia.core.api.ICompletionHandler handler) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(did);
                    // Passes an ICompletionHandler, so the host reports only whether the update
                    // succeeded.
                    _data.writeStrongBinder((((handler != null)) ? (handler.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_updateDeviceFirmware, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getDeviceFirmwareProgress(java.lang.String did, com.fenlalia.core.api.IProgressHandler handler) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(did);
                    // The progress callback binder, decoded on the host as an IProgressHandler.
                    _data.writeStrongBinder((((handler != null)) ? (handler.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_getDeviceFirmwareProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendMethod(java.lang.String did, java.lang.String method, java.lang.String params, com.fenlalia.core.api.ISendMethodHandler handler) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(did);
                    _data.writeString(method);
                    // params travels as a single string after method; onTransact expects all three
                    // strings before the binder.
                    _data.writeString(params);
                    _data.writeStrongBinder((((handler != null)) ? (handler.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_sendMethod, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setGetProp(java.lang.String did, java.lang.String action) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(did);
                    _data.writeString(action);
                    // Blocks until the host's setGetProp returns; the property values come back
                    // later by broadcast.
                    mRemote.transact(Stub.TRANSACTION_setGetProp, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public com.fenlalia.core.iot.status.CookStatus getCookStatus(java.lang.String did) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                com.fenlalia.core.iot.status.CookStatus _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(did);
                    mRemote.transact(Stub.TRANSACTION_getCookStatus, _data, _reply, 0);
                    _reply.readException();
                    // 0 means the host had no CookStatus to return, so the result is null without
                    // reading further.
                    if ((0 != _reply.readInt())) {
                        _result = com.fenlalia.core.iot.status.CookStatus.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // Returned only after the reply has been read and both parcels recycled.
                return _result;
            }
        }

        /**
         * Both processes must agree on these codes, so moving or renumbering methods breaks calls
         * between them.
         */
        static final int TRANSACTION_getDevices = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getDeviceList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_sendGetDevices = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_openToCloud = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_editDeviceName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_unBindDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getDeviceFirmware = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_updateDeviceFirmware = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getDeviceFirmwareProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_sendMethod = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_setGetProp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        /**
         * With FIRST_CALL_TRANSACTION equal to 1, getDevices is code 1 and getCookStatus code 13.
         * A method appended after it would take 14 without shifting the existing codes.
         */
        static final int TRANSACTION_getCookStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    }

    /**
     * Answered in the reply itself; the caller may get null when the host returns null.
     */
    public java.util.List<com.fenlalia.core.iot.device.CDevice> getDevices() throws android.os.RemoteException;

    /**
     * A null device on the host arrives here as null through the 0 presence flag.
     */
    public com.fenlalia.core.iot.device.CDevice getDevice(java.lang.String did) throws android.os.RemoteException;

    /**
     * Returns without a result; the device list arrives later through the handler's onSucceed or
     * onFailed.
     */
    public void getDeviceList(com.fenlalia.core.api.IDeviceHandler handler) throws android.os.RemoteException;

    public void sendGetDevices(java.lang.String action) throws android.os.RemoteException;

    /**
     * Carries no arguments and returns nothing; only an exception recorded on the host reaches the
     * caller.
     */
    public void openToCloud() throws android.os.RemoteException;

    public void editDeviceName(java.lang.String did, java.lang.String name, com.fenlalia.core.api.ICompletionHandler handler) throws android.os.RemoteException;

    public void unBindDevice(java.lang.String did, com.fenlalia.core.api.ICompletionHandler handler) throws android.os.RemoteException;

    public void getDeviceFirmware(java.lang.String did, com.fenlalia.core.api.IFirmwareHandler handler) throws android.os.RemoteException;

    public void updateDeviceFirmware(java.lang.String did, com.fenlalia.core.api.ICompletionHandler handler) throws android.os.RemoteException;

    public void getDeviceFirmwareProgress(java.lang.String did, com.fenlalia.core.api.IProgressHandler handler) throws android.os.RemoteException;

    public void sendMethod(java.lang.String did, java.lang.String method, java.lang.String params, com.fenlalia.core.api.ISendMethodHandler handler) throws android.os.RemoteException;

    public void setGetProp(java.lang.String did, java.lang.String action) throws android.os.RemoteException;

    /**
     * Same presence-flag return as getDevice, so callers must handle null.
     */
    public com.fenlalia.core.iot.status.CookStatus getCookStatus(java.lang.String did) throws android.os.RemoteException;
}
