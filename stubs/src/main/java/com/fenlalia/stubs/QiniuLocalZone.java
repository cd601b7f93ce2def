// Not a stand-in: points the served Qiniu SDK (7.3.15) at the backend stand-in, for the test support and the launcher.
package com.fenlalia.stubs;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.ZoneInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.Map;

/**
 * The app uploads with {@code new UploadManager()}, whose zone is the static AutoZone.autoZone: it
 * asks Qiniu's uc server for the upload host of the token's (access key, bucket) and keeps the
 * answer in its zone cache. Filling that cache for the stand-in's (access key, bucket) with the
 * stand-in's address makes the SDK send its form uploads there, and ask nobody else.
 */
public final class QiniuLocalZone {

    private QiniuLocalZone() {
    }

    /**
     * Uploads with tokens of (accessKey, bucket) go to the server at baseUrl ("http://host:port/").
     * Call it where the app runs (inside the Robolectric sandbox).
     */
    @SuppressWarnings("unchecked")
    public static void pointAt(String accessKey, String bucket, String baseUrl) {
        URI uri = URI.create(baseUrl);
        String host = uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
        try {
            JSONObject up = new JSONObject();
            for (String kind : new String[]{"acc", "src", "old_acc", "old_src"}) {
                up.put(kind, new JSONObject().put("main", new JSONArray().put(host)));
            }
            ZoneInfo zone = ZoneInfo.buildFromJson(new JSONObject().put("ttl", 86400).put("up", up));
            Constructor<?> index = Class.forName(AutoZone.class.getName() + "$ZoneIndex")
                    .getDeclaredConstructor(String.class, String.class);
            index.setAccessible(true);
            Field zones = AutoZone.class.getDeclaredField("zones");
            zones.setAccessible(true);
            ((Map<Object, ZoneInfo>) zones.get(AutoZone.autoZone)).put(index.newInstance(accessKey, bucket), zone);
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot set the Qiniu upload host", e);
        }
    }
}
