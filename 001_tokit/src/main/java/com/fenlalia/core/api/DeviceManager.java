/*
 * Forwards device calls to a remote `IDeviceManager` that is attached and detached at runtime.
 * Every remote-backed method first checks that a manager is attached. When none is attached, the
 * method does nothing or returns a fallback: an empty list, null, or a placeholder `CookStatus`.
 * Some methods catch `RemoteException` and print it, while others pass it to the caller. Starting
 * and stopping property polling does not use the remote manager at all; it goes through Context
 * broadcasts.
 */
package com.fenlalia.core.api;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.status.CookStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceManager {

    /**
     * Null before `attachManager` and after `unAttachManager`; every remote-backed method tests it
     * first.
     */
    private IDeviceManager iDeviceManager;

    /**
     * These action strings are passed to the remote manager, or used as broadcast Intent actions,
     * so the receiving side must use the same values.
     */
    public final static String GET_DEVICE_ACTION = "GET_DEVICE_ACTION";
    public final static String GET_DEVICE_PROP_ACTION = "GET_DEVICE_PROP_ACTION";
    public final static String START_GET_DEVICE_PROP_ACTION =
            "START_GET_DEVICE_PROP_ACTION";
    public final static String STOP_GET_DEVICE_PROP_ACTION =
            "STOP_GET_DEVICE_PROP_ACTION";

    public final static String XM_LOGOUT_ACTION = "com.fenlalia.app.user.logout";
    public final static String XM_LOGIN_ACTION = "com.fenlalia.app.user.login";

    /**
     * Replaces any earlier reference; attaching null has the same effect as detaching.
     */
    public void attachManager(IDeviceManager iDeviceManager) {

        this.iDeviceManager = iDeviceManager;

    }

    public void unAttachManager() {

        this.iDeviceManager = null;
    }


    /**
     * Asks the remote side to deliver the device list tagged with `GET_DEVICE_ACTION`; does
     * nothing when detached, and only prints a remote failure.
     */
    public void sendGetDevices() {
        if (iDeviceManager != null) {
            try {
                iDeviceManager.sendGetDevices(GET_DEVICE_ACTION);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a broadcast rather than a remote call, so it works even when no manager is attached;
     * the context must be non-null.
     */
    public void stopGetProp(Context context) {
        Intent intent = new Intent(STOP_GET_DEVICE_PROP_ACTION);
        context.sendBroadcast(intent);
    }

    public void startGetProp(Context context) {
        Intent intent = new Intent(START_GET_DEVICE_PROP_ACTION);
        context.sendBroadcast(intent);
    }

    /**
     * Starts from an empty list, so a detached manager or a failed call yields an empty list
     * instead of null.
     */
    public List<CDevice> getDevices() {
        List<CDevice> devices = new ArrayList<CDevice>();
        try {
            if (iDeviceManager != null) {
                devices = iDeviceManager.getDevices();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return devices;
    }

    /**
     * Returns null both when detached and when the remote call throws, so callers cannot tell
     * those cases apart.
     */
    public CDevice getDevice(String did) {
        if (iDeviceManager != null) {
            try {
                return iDeviceManager.getDevice(did);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Fallback status carries the `did`, the label "is bind" and null data; it is returned
     * unchanged when detached or when the remote call fails.
     */
    public CookStatus getCookStatus(String did) {
        CookStatus status = new CookStatus(did, "is bind");
        status.setData(null);

        try {
            if (iDeviceManager != null) {
                status = iDeviceManager.getCookStatus(did);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Unlike the catching methods, this one rethrows `RemoteException`; when detached it returns
     * silently, so the handler is never called.
     */
    public void getDeviceList(IDeviceHandler.Stub handler) throws RemoteException {
        if (iDeviceManager != null)
            iDeviceManager.getDeviceList(handler);
    }

    public void openToCloud() throws RemoteException {
        if (iDeviceManager != null)
            iDeviceManager.openToCloud();
    }

    public void editDeviceName(String did, String name, ICompletionHandler.Stub handler) throws RemoteException {
        if (iDeviceManager != null)
            iDeviceManager.editDeviceName(did, name, handler);
    }

    /**
     * Takes a plain `ICompletionHandler`, while the sibling methods take a `Stub`.
     */
    public void unBindDevice(String did, ICompletionHandler handler) throws RemoteException {
        if (iDeviceManager != null)
            iDeviceManager.unBindDevice(did, handler);
    }

    /**
     * Firmware lookup and update swallow remote failures; the handler is not told of them.
     */
    public void getDeviceFirmware(String did, IFirmwareHandler.Stub handler) {
        if (iDeviceManager != null) {
            try {
                iDeviceManager.getDeviceFirmware(did, handler);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateDeviceFirmware(String did, ICompletionHandler.Stub handler) {
        if (iDeviceManager != null) {
            try {
                iDeviceManager.updateDeviceFirmware(did, handler);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void getDeviceFirmwareProgress(String did, IProgressHandler.Stub handler) throws RemoteException {
        if (iDeviceManager != null)
            iDeviceManager.getDeviceFirmwareProgress(did, handler);
    }


    /**
     * Params are sent as JSON text via `toString`. `toString` is only reached when a manager is
     * attached, so null params throw only in that case. Both overloads make the same remote call.
     */
    public void sendMethod(String did, String method, JSONArray params, ISendMethodHandler.Stub handler) throws RemoteException {
        if (iDeviceManager != null)
            iDeviceManager.sendMethod(did, method, params.toString(), handler);
    }

    public void sendMethod(String did, String method, JSONObject params, ISendMethodHandler.Stub handler) throws RemoteException {
        if (iDeviceManager != null)
            iDeviceManager.sendMethod(did, method, params.toString(), handler);
    }

    /**
     * Registers the device with the remote side, tagged with `GET_DEVICE_PROP_ACTION`; failures
     * are only printed.
     */
    public void setGetProp(String did) {
        if (iDeviceManager != null) {
            try {
                iDeviceManager.setGetProp(did, GET_DEVICE_PROP_ACTION);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
