// Stand-in for the OkGo HTTP library (com.lzy.okgo), written from this project's callers.
package com.lzy.okgo.adapter;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.BaseRequest;

/** A request with its converter, run synchronously on the calling thread. */
public final class Call<T> {
    private final BaseRequest<T, ?> request;
    private final Converter<T> converter;

    public Call(BaseRequest<T, ?> request, Converter<T> converter) {
        this.request = request;
        this.converter = converter;
    }

    /** Never throws: a failed call or conversion comes back with getException() set. */
    public Response<T> execute() {
        okhttp3.Response raw = null;
        try {
            raw = request.execute();
            return Response.success(converter.convertResponse(raw), raw);
        } catch (Throwable e) {
            return Response.error(e, raw);
        } finally {
            if (raw != null) {
                raw.close();
            }
        }
    }
}
