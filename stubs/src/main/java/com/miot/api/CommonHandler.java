// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.api;

/** Callback of a call that returns a value; delivered on the main thread. */
public interface CommonHandler<T> {
    void onSucceed(T result);

    void onFailed(int errorCode, String message);
}
