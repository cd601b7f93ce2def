// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.device;

/** How devices are found on the local network. */
public enum DiscoveryType {
    MIOT_WIFI
}
