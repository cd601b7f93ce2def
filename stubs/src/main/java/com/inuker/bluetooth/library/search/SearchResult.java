// Stand-in for the BluetoothKit library (com.inuker.bluetooth.library), written from this project's callers.
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;

/** One device a search found, with its signal strength and advertisement bytes. */
public class SearchResult {
    public final BluetoothDevice device;
    public final int rssi;
    public final byte[] scanRecord;

    public SearchResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public String getName() {
        try {
            String name = device != null ? device.getName() : null;
            return name != null ? name : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getAddress() {
        return device != null ? device.getAddress() : "";
    }

    @Override
    public String toString() {
        return "SearchResult{name=" + getName() + ", address=" + getAddress() + ", rssi=" + rssi + "}";
    }
}
