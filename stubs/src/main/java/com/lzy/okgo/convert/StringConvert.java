// Stand-in for the OkGo HTTP library (com.lzy.okgo), written from this project's callers.
package com.lzy.okgo.convert;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** The body as a string, decoded with the charset of its Content-Type (UTF-8 by default). */
public class StringConvert implements Converter<String> {
    @Override
    public String convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
