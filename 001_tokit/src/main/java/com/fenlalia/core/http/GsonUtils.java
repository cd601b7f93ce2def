package com.fenlalia.core.http;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One shared Gson for turning beans into JSON and back.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * For generic types, e.g. a TypeToken's type or an HttpCallback, which is itself the
     * ParameterizedType HttpResult&lt;T&gt;.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
