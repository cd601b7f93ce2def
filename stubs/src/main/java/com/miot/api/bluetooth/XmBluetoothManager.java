// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.api.bluetooth;

import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.miot.api.DeviceManager;
import com.miot.api.MiotManager;
import com.miot.common.abstractdevice.AbstractDevice;
import com.miot.common.exception.MiotException;

import java.util.List;

/**
 * Bluetooth search of the simulated cloud: it finds the same simulated devices the Wi-Fi scan
 * finds, those of the configured model (all of them when no model is set), then stops.
 */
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
        final String model = config == null ? null : config.model;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                response.onSearchStarted();
                DeviceManager cloud = MiotManager.getDeviceManager();
                if (cloud == null) {
                    response.onSearchStopped();
                    return;
                }
                try {
                    cloud.startScan(new DeviceManager.DeviceHandler() {
                        @Override
                        public void onSucceed(List<AbstractDevice> devices) {
                            for (AbstractDevice d : devices) {
                                if (model == null || model.equalsIgnoreCase(d.getDeviceModel())) {
                                    // The request argument is ignored here and every result gets a
                                    // fixed signal strength of -50, unlike the Bluetooth library,
                                    // whose search follows the request's tasks and reports each
                                    // device's measured RSSI.
                                    response.onDeviceFounded(new SearchResult(d.getName(), d.getAddress(), -50));
                                }
                            }
                            response.onSearchStopped();
                        }

                        @Override
                        public void onFailed(int errorCode, String message) {
                            response.onSearchStopped();
                        }
                    });
                } catch (MiotException e) {
                    response.onSearchStopped();
                }
            }
        });
    }
}
