/*
 * Sends a named method with JSON parameters to a device through the service returned by
 * TokitManager.getDeviceManager() and reports the outcome to a CommonHandler on the main-thread
 * executor. Both an unbound service and a RemoteException become onFailed calls with code -999, so
 * the caller always hears back through the handler.
 */
package com.fenlalia.core.iot.method;

import android.os.RemoteException;

import com.fenlalia.core.api.ISendMethodHandler;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.utils.AppExecutors;

import org.json.JSONArray;

public class BaseCookDevice {
    public static void sendMethod(String did, String method, JSONArray params, final CommonHandler<String>
            handler) {
        try {
            // While the service is not bound, the failure is delivered synchronously on the
            // caller's thread rather than through the main-thread executor.
            if (TokitManager.getDeviceManager() == null) {
                handler.onFailed(-999, "服务未绑定");
            } else {
                TokitManager.getDeviceManager().sendMethod(did, method, params, new ISendMethodHandler.Stub() {
                    @Override
                    public void onSucceed(final String result) throws RemoteException {
                        // The stub's callbacks can arrive on a binder thread, so each result is
                        // posted to the main executor before the handler sees it.
                        AppExecutors.getInstance().mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                handler.onSucceed(result);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) throws RemoteException {
                        AppExecutors.getInstance().mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFailed(code, msg);
                            }
                        });
                    }
                });
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            handler.onFailed(-999, "is exception");
        }
    }

    public interface CommonHandler<T> {
        void onSucceed(T result);

        void onFailed(int code, String msg);
    }
}
