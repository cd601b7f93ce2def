// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.device;

import java.util.ArrayList;
import java.util.List;

/** The device description behind an AbstractDevice: its services. */
public class Device {
    /** Whose device it is, seen from the logged-in account. */
    public enum Ownership {
        MINE, OTHERS, NOONES
    }

    private final List<Service> services;

    public Device(List<Service> services) {
        this.services = services == null ? new ArrayList<Service>() : services;
    }

    public List<Service> getServices() {
        return services;
    }
}
