// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.api;

import com.miot.common.abstractdevice.AbstractDevice;
import com.miot.common.exception.MiotException;

/** Puts a scanned device on the cloud for the signed-in account (it then lists as unowned until claimed). */
public class DeviceConnector {
    DeviceConnector() {
    }

    public void connectToCloud(AbstractDevice device, CompletionHandler handler) throws MiotException {
        SimCloud.get().connect(SimCloud.check(device, handler), handler);
    }
}
