package com.fenlalia.core.http;

/**
 * Reply envelope of the backend: {"code":200,"message":"…","result":&lt;T&gt;}. Any code other
 * than 200 is a failure.
 */
public class HttpResult<T> {

    private int code;
    private String message;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
