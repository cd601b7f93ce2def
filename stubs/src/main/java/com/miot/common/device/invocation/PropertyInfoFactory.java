// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.device.invocation;

import com.miot.common.device.Service;

/** Creates an empty PropertyInfo for a service. */
public final class PropertyInfoFactory {
    private PropertyInfoFactory() {
    }

    public static PropertyInfo create(Service service) {
        return new PropertyInfo(service);
    }
}
