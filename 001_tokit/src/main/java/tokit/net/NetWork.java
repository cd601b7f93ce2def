/*
 * Static wrapper over OkGo that sets up the shared HTTP client and sends the app's API calls. Each
 * POST overload ends in one builder that prefixes the current service host, adds the user token
 * and a signature header, and tags the request with its relative path, so calling cancel with that
 * same path stops it. get repeats the same header setup. init has to run first, since
 * setDebugHttpLog reads the client it installs.
 */
package tokit.net;

import android.app.Application;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.PostRequest;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.config.AppConfig;
import com.fenlalia.core.http.GsonUtils;
import com.fenlalia.core.utils.SigUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class NetWork {
        
    public static void init(Application application) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkGo.getInstance().init(application).setOkHttpClient(builder.build());
        setDebugHttpLog();
    }

    public static String getToken() {
        // Returns an empty string when no user manager exists, so the token header is still set.
        return TokitManager.getUserManager() == null ? "" : TokitManager.getUserManager().getAccessToken();
    }

    public static String getServiceHost() {
        String url = AppConfig.getServiceHost();
        if (TokitManager.getUserManager() != null) {//设置自动更改切换
            String host = TokitManager.getUserManager().getServiceHost();
            // A host from the user manager wins only when it is non-null and non-empty; otherwise
            // the configured host is kept.
            if(host != null && !"".equals(host)) {
                url = host;
            }
        }

        return url;
    }


    public static void setDebugHttpLog(){
        if (AppConfig.DEBUG) {//Log
            // Rebuilds from the current client so its settings are kept and the logging
            // interceptor is added on top.
            OkHttpClient.Builder builder = OkGo.getInstance().getOkHttpClient().newBuilder();
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("ToKit");
            //log打印级别，决定了log显示的详细程度
            loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
            //log颜色级别，决定了log在控制台显示的颜色
            loggingInterceptor.setColorLevel(Level.INFO);
            builder.addInterceptor(loggingInterceptor);
            OkGo.getInstance().setOkHttpClient(builder.build());
        }
    }

    public static void cancelTag() {
        OkGo.getInstance().cancelAll();
    }

    public static void cancel(String host) {
        OkGo.getInstance().cancelTag(host);
    }

    public static void getFile(String host, AbsCallback callback) {
        // Tagged with the full URL, unlike the API calls, so cancel needs that same full URL to
        // stop a download.
        OkGo.get(host).tag(host).execute(callback);
    }


    public static void paramsPost(String url, Map map, AbsCallback callback) {
        HttpHeaders header = new HttpHeaders();
        // Sends the map as request parameters rather than as a JSON body, while still getting the
        // token and signature headers like the other posts.
        post(url, header).params(map).execute(callback);
    }

    //没有参数
    public static void post(String url, AbsCallback callback) {
        Map map = new HashMap();
        post(url, map, callback);
    }


    public static void post(String url, Map map, AbsCallback callback) {
        post(url, null, map, callback);
    }

    public static void post(String url, String json, AbsCallback callback) {
        post(url, null, json, callback);
    }

    private static void post(String url, HttpHeaders headers, String json, AbsCallback callback) {
        post(url, headers).upJson(json).execute(callback);
    }

    private static void post(String url, HttpHeaders headers, Map map, AbsCallback callback) {
        if (headers == null) {
            headers = new HttpHeaders();
        }

        if (map == null) {
            map = new HashMap();
        }

        // Map bodies are always sent as JSON; a null map is replaced by an empty one first.
        post(url, headers).upJson(GsonUtils.toJson(map)).execute(callback);
    }

    private static PostRequest post(String url, HttpHeaders headers) {
        headers.put("token", getToken());//业务Token,网络访问必须
        // The signature covers a fixed app identifier, the method and the relative path only, not
        // the body or the parameters.
        headers.put("signature", SigUtils.toSignature("com.chunmi.tokit", "POST", url));
        return OkGo.<String>post(getServiceHost() + url).headers(headers).tag(url);
    }


    public static void get(String url, Map<String, String> map, AbsCallback callback) {
        get(url, null, map, callback);
    }

    private static void get(String url, HttpHeaders headers, Map<String, String> map, AbsCallback callback) {
        if (headers == null) {
            headers = new HttpHeaders();
        }
        headers.put("token", getToken());//业务Token,网络访问必须
        headers.put("signature", SigUtils.toSignature("com.chunmi.tokit", "GET", url));
        // GET sends the map as query parameters and signs with GET, otherwise mirroring the POST
        // header setup.
        OkGo.<String>get(getServiceHost() + url).tag(url).params(map).headers(headers).execute(callback);
    }
}
