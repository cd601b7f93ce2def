/*
 * Thin layer over OkGo for the app's HTTP calls. init builds the client and, in debug builds,
 * rebuilds it with a body-level logging interceptor. The post and get helpers prefix the service
 * host to a relative URL and tag each request with that URL so cancel(url) can stop it. They also
 * add a "token" header from shared preferences and a "signature" header computed from the method
 * and relative URL. The post variants send a JSON body, converting maps to a JSONObject.
 */
package com.fenlalia.app.utils;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.PostRequest;
import com.fenlalia.core.config.AppConfig;
import com.fenlalia.core.utils.SigUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class NetWork {

    /**
     * Must run before any request or getToken, which reads shared preferences through the context
     * given to OkGo here.
     */
    public static void init(Application application) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkGo.getInstance().init(application).setOkHttpClient(builder.build());
        setDebugHttpLog();
    }

    // TOKEN获取
    public static String getToken() {
        // Returns an empty string when no account is saved; the header is still sent with that
        // empty value.
        return OkGo.getInstance().getContext().getSharedPreferences(SPUtils.APP_SP_NAME, Context.MODE_PRIVATE).getString("account", "");
    }

    // 日志拦截器
    public static void setDebugHttpLog() {
        // Rebuilds the current client with the interceptor added, so it must run after a client
        // has been set, as init does.
        if (AppConfig.DEBUG) {
            OkHttpClient.Builder builder = OkGo.getInstance()
                    .getOkHttpClient()
                    .newBuilder();
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("Tokit");
            loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
            loggingInterceptor.setColorLevel(Level.INFO);
            builder.addInterceptor(loggingInterceptor);
            OkGo.getInstance().setOkHttpClient(builder.build());
        }
    }

    public static void cancelTag() {
        OkGo.getInstance().cancelAll();
    }

    // 根据tag取消
    public static void cancel(String tag) {
        OkGo.getInstance().cancelTag(tag);
    }

    /**
     * Takes the full URL as given, with no host prefix and no token or signature headers; the URL
     * also serves as the cancel tag.
     */
    public static void getFile(String url, AbsCallback callback) {
        OkGo.get(url).tag(url).execute(callback);
    }

    /**
     * Sends the map as form parameters rather than a JSON body.
     */
    public static void paramsPost(String url, Map<String, String> params, AbsCallback callback) {
        HttpHeaders headers = new HttpHeaders();
        post(url, headers).params(params).execute(callback);
    }

    /**
     * 自动加入signature签名
     */
    public static void paramsPost(String url, Map<String, String> params, String jsonMini, AbsCallback callback) {
        HttpHeaders headers = new HttpHeaders();
        // Sends the JSON string as the body and adds the map as parameters on the same request.
        post(url, headers).upJson(jsonMini).params(params).execute(callback);
    }


    public static void post(String url, String jsonMini, AbsCallback callback) {
        post(url, null, jsonMini, callback);
    }

    public static void post(String url, Map<String, ?> map, AbsCallback callback) {
        post(url, null, map, callback);
    }

    /**
     * 自动加入signature签名
     */
    public static void post(String url, AbsCallback callback) {
        Map<String, String> params = new HashMap<>();
        post(url, null, params, callback);
    }

    private static void post(String url, HttpHeaders headers, String json, AbsCallback callback) {
        post(url, headers).upJson(json).execute(callback);
    }

    /**
     * A null map becomes an empty one, so the body is then "{}".
     */
    private static void post(String url, HttpHeaders headers, Map<String, ?> params, AbsCallback callback) {
        if (null == headers) headers = new HttpHeaders();
        if (null == params) params = new HashMap<>();
        JSONObject jsonObject = new JSONObject(params);
        post(url, headers).upJson(jsonObject).execute(callback);
    }

    /**
     * 自动加入signature签名
     */
    private static PostRequest post(String url, HttpHeaders headers) {
        if (null == headers) headers = new HttpHeaders();
        headers.put("token", getToken());
        headers.put("signature", SigUtils.toSignature("com.chunmi.tokit",
                "POST", url));
        return OkGo.post(AppConfig.getServiceHost() + url)
                .headers(headers).tag(url);
    }

    public static void get(String url, Map<String, String> params, AbsCallback callback) {
        get(url, null, params, callback);
    }

    /**
     * 自动加入signature签名
     */
    private static void get(String url, HttpHeaders headers, Map<String, String> params, AbsCallback callback) {
        // Same headers as the post path, signed with "GET"; params go into the query string.
        if (null == headers) headers = new HttpHeaders();
        headers.put("token", getToken());
        headers.put("signature", SigUtils.toSignature("com.chunmi.tokit", "GET", url));
        OkGo.get(AppConfig.getServiceHost() + url).tag(url)
                .params(params)
                .headers(headers)
                .execute(callback);
    }

}
