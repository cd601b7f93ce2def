// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.api.bluetooth;

/** How a Bluetooth device is bound to the account. */
public enum BindStyle {
    STRONG
}
