// Stand-in for the Qiniu cloud's zone lookup (the served Qiniu Android SDK asks uc.qbox.me where a bucket's upload host is).
package com.fenlalia.stubs;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.ZoneInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Points the real SDK's default zone (AutoZone.autoZone, used by every {@code new UploadManager()})
 * at a local upload host for one (access key, bucket): the SDK finds the zone in its cache and
 * posts its form uploads to that host instead of asking the Qiniu cloud.
 */
public final class QiniuLocalZone {

    private QiniuLocalZone() {
    }

    /**
     * @param uploadHost the upload server, e.g. "http://127.0.0.1:8080/" (the SDK posts to its root)
     * @param accessKey  the access key the upload tokens carry (their first part)
     * @param bucket     the bucket the tokens' scope names
     */
    public static void install(String uploadHost, String accessKey, String bucket) {
        URI uri = URI.create(uploadHost);
        String host = uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
        List<String> domains = new ArrayList<>();
        domains.add(host);
        Map<String, Long> frozenUntil = new HashMap<>();
        frozenUntil.put(host, 0L);
        ZoneInfo zone = new ZoneInfo(Integer.MAX_VALUE, domains, frozenUntil);
        try {
            Class<?> indexClass = Class.forName("com.qiniu.android.common.AutoZone$ZoneIndex");
            Constructor<?> newIndex = indexClass.getDeclaredConstructor(String.class, String.class);
            newIndex.setAccessible(true);
            Field zones = AutoZone.class.getDeclaredField("zones");
            zones.setAccessible(true);
            synchronized (AutoZone.autoZone) {
                @SuppressWarnings("unchecked")
                Map<Object, ZoneInfo> cache = (Map<Object, ZoneInfo>) zones.get(AutoZone.autoZone);
                cache.put(newIndex.newInstance(accessKey, bucket), zone);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Qiniu SDK zone cache not found", e);
        }
    }
}
