// Stand-in for the OkGo HTTP library (com.lzy.okgo), written from this project's callers.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.HttpUrl;

/**
 * Builder shared by GET and POST: tag, headers and params, then a synchronous or asynchronous
 * execute on OkGo's client. R is the concrete request type, returned by each builder method.
 */
public abstract class BaseRequest<T, R extends BaseRequest<T, R>> {
    private static Handler mainHandler;

    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Object tag;
    private Converter<T> converter;

    protected BaseRequest(String url) {
        this.url = url;
    }

    /** The OkHttp request for url, params and the body, without headers and tag. */
    protected abstract okhttp3.Request.Builder newRequestBuilder();

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    /** The tag that OkGo.cancelTag matches. */
    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public R headers(HttpHeaders headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return self();
    }

    /** A null value is sent as an empty string. */
    public R params(String key, String value) {
        params.put(key, value == null ? "" : value);
        return self();
    }

    public R params(String key, long value) {
        return params(key, String.valueOf(value));
    }

    public R params(Map<String, ?> params) {
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                Object value = entry.getValue();
                params(entry.getKey(), value == null ? null : String.valueOf(value));
            }
        }
        return self();
    }

    /** The converter used by adapt(). */
    public R converter(Converter<T> converter) {
        this.converter = converter;
        return self();
    }

    public Call<T> adapt() {
        if (converter == null) {
            throw new IllegalStateException("converter(...) must be set before adapt()");
        }
        return new Call<>(this, converter);
    }

    /** Runs the request synchronously; the caller closes the response. */
    public okhttp3.Response execute() throws IOException {
        return newCall().execute();
    }

    /** Runs the request on OkHttp's dispatcher and reports to callback as AbsCallback describes. */
    public void execute(final AbsCallback<T> callback) {
        callback.onStart(this);
        okhttp3.Call call;
        try {
            call = newCall();
        } catch (RuntimeException e) {
            // a malformed url or header value
            deliver(callback, Response.<T>error(e, null));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                deliver(callback, Response.<T>error(e, null));
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response raw) {
                Response<T> response;
                try {
                    response = Response.success(callback.convertResponse(raw), raw);
                } catch (Throwable e) {
                    response = Response.error(e, raw);
                } finally {
                    raw.close();
                }
                deliver(callback, response);
            }
        });
    }

    /** url with params appended to its query string. */
    protected HttpUrl urlWithParams() {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("invalid url: " + url);
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build();
    }

    private okhttp3.Call newCall() {
        okhttp3.Request.Builder builder = newRequestBuilder().tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue() == null ? "" : header.getValue());
        }
        return OkGo.getInstance().getOkHttpClient().newCall(builder.build());
    }

    private static <T> void deliver(final AbsCallback<T> callback, final Response<T> response) {
        synchronized (BaseRequest.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response.getException() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
