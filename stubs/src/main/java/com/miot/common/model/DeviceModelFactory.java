// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.model;

import android.content.Context;

/** Builds DeviceModel objects; the simulated cloud does not read the asset. */
public final class DeviceModelFactory {
    private DeviceModelFactory() {
    }

    public static DeviceModel createDeviceModel(Context context, String model, String url)
            throws DeviceModelException {
        if (model == null || model.isEmpty()) {
            throw new DeviceModelException("empty model");
        }
        return new DeviceModel(model, url);
    }
}
