// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.api.bluetooth;

/** The product a Bluetooth search looks for. */
public class BluetoothDeviceConfig {
    public int productId;
    public String model;
    public BindStyle bindStyle;
}
