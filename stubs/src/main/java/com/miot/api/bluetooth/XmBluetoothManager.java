// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.api.bluetooth;

import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.response.SearchResponse;

/** Bluetooth search of the simulated cloud: it has no Bluetooth devices, so a search starts and stops empty. */
public class XmBluetoothManager {
    private static final XmBluetoothManager INSTANCE = new XmBluetoothManager();

    private BluetoothDeviceConfig config;

    private XmBluetoothManager() {
    }

    public static XmBluetoothManager getInstance() {
        return INSTANCE;
    }

    public void setDeviceConfig(BluetoothDeviceConfig config) {
        this.config = config;
    }

    public void search(SearchRequest request, final SearchResponse response) {
        if (response == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                response.onSearchStarted();
                response.onSearchStopped();
            }
        });
    }
}
