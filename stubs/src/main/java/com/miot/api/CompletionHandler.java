// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.api;

/** Callback of a call without a value; delivered on the main thread. */
public interface CompletionHandler {
    void onSucceed();

    void onFailed(int errorCode, String message);
}
