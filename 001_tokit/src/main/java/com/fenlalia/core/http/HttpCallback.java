/*
 * Turns each OkGo response body into the result field of a JSON envelope and routes the outcome to
 * two abstract callbacks, onSuccess(T) and onFailure(code, msg). convertResponse parses the body
 * twice: first untyped, to get the code and message, then typed, with this object acting as the
 * type HttpResult<T>. A code other than 200 makes it throw. The fields isError, code and msg carry
 * what convertResponse saw over to onError, so one instance should serve one request at a time.
 */
package com.fenlalia.core.http;

import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class HttpCallback<T> extends AbsCallback<T> implements ParameterizedType {
    private boolean isError = false;
    private int code;
    private String msg;

    @Override
    public T convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) return null;
        String data = body.string();
        response.close();
        isError = false;
        HttpResult result = GsonUtils.fromJson(data, HttpResult.class);
        if (result == null) {
            throw new IllegalStateException("Empty response body");
        }
        // Stays set if parsing the typed result fails, so onError can report the server's code
        isError = true;
        code = result.getCode();
        msg = result.getMessage();
        HttpResult<T> typedResult = (HttpResult) GsonUtils.fromJson(data, this);
        if (code != 200) {
            throw new IllegalStateException(typedResult.getCode() + ":" + typedResult.getMessage());
        } else {
            isError = false;
            return typedResult.getResult();
        }

    }

    @Override
    public void onSuccess(com.lzy.okgo.model.Response<T> response) {
        if (response.isSuccessful() && response.code() == 200) {
            onSuccess(response.body());
        } else {
            onFailure(response.code(), response.message());
        }

    }

    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        super.onError(response);
        // When the server code is not 200, the throw leaves isError true, so the envelope's own
        // code and message are reported. A code of 200 here means only the typed parse failed, and
        // that is passed on as a null result.
        if (isError && response.code() == 200) {
            if (code == 200) {
                onSuccess((T) null);
            } else {
                onFailure(code, msg);
            }
        } else {
            onFailure(response.code(), response.message());
        }
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(int code, String msg);

    @Override
    public Type[] getActualTypeArguments() {
        // T is read from the subclass's generic superclass, so callers must subclass with a
        // concrete type, e.g. new HttpCallback<User>(){}; a raw subclass throws here.
        Class<?> clz = getClass();
        Type type = clz.getGenericSuperclass();
        if (type instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) type;
        return parameterized.getActualTypeArguments();
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

    @Override
    public Type getRawType() {
        return HttpResult.class;
    }

}
