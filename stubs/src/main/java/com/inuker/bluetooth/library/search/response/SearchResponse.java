// Stand-in for the BluetoothKit library (com.inuker.bluetooth.library), written from this project's callers.
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

/** The course of a Bluetooth search: started, each device found, then stopped or canceled. */
public interface SearchResponse {
    void onSearchStarted();

    void onDeviceFounded(SearchResult device);

    void onSearchStopped();

    void onSearchCanceled();
}
