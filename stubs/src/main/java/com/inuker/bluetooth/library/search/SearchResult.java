// Stand-in for the BluetoothKit library (com.inuker.bluetooth.library), written from this project's callers.
package com.inuker.bluetooth.library.search;

/** One device a search found: its advertised name, its address and its signal strength. */
public class SearchResult {
    private final String name;
    private final String address;
    public final int rssi;

    public SearchResult(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    public String getName() {
        return name != null ? name : "";
    }

    public String getAddress() {
        return address != null ? address : "";
    }

    @Override
    public String toString() {
        return "SearchResult{name=" + getName() + ", address=" + getAddress() + ", rssi=" + rssi + "}";
    }
}
