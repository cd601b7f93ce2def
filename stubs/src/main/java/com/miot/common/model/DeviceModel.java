// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.model;

/** A device model the app registers (model id plus the asset that would describe it). */
public class DeviceModel {
    private final String model;
    private final String url;

    DeviceModel(String model, String url) {
        this.model = model;
        this.url = url;
    }

    @Override
    public String toString() {
        return model + " (" + url + ")";
    }
}
