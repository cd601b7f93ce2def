// Stand-in for the OkGo HTTP library (com.lzy.okgo), written from this project's callers.
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.BaseRequest;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Callback of an asynchronous request. onStart runs on the calling thread before the request is
 * sent, convertResponse on OkHttp's background thread, and onSuccess or onError, then onFinish, on
 * the Android main thread.
 */
public abstract class AbsCallback<T> implements Converter<T> {

    public void onStart(BaseRequest<T, ?> request) {
    }

    public abstract void onSuccess(Response<T> response);

    /** Logs the exception; subclasses that override it may call super. */
    public void onError(Response<T> response) {
        Logger.getLogger("OkGo").log(Level.WARNING, "request failed", response.getException());
    }

    public void onFinish() {
    }
}
