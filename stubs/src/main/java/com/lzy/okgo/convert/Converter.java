// Stand-in for the OkGo HTTP library (com.lzy.okgo), written from this project's callers.
package com.lzy.okgo.convert;

/** Turns an OkHttp response into the body type T; runs on a background thread. */
public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;
}
