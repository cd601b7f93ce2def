// Stand-in for the BluetoothKit library (com.inuker.bluetooth.library), written from this project's callers.
package com.inuker.bluetooth.library.search;

/** What a Bluetooth search looks for: here BLE devices, for a duration (ms) repeated a number of times. */
public class SearchRequest {
    private final int duration;
    private final int times;

    private SearchRequest(int duration, int times) {
        this.duration = duration;
        this.times = times;
    }

    public int getDuration() {
        return duration;
    }

    public int getTimes() {
        return times;
    }

    public static class Builder {
        private int duration;
        private int times;

        public Builder searchBluetoothLeDevice(int duration, int times) {
            this.duration = duration;
            this.times = times;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(duration, times);
        }
    }
}
