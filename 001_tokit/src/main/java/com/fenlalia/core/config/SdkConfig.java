package com.fenlalia.core.config;

/**
 * App ids and keys of the third-party SDKs, left empty in this build: QQ, Weibo and the Xiaomi
 * account are stand-ins that need none, and the served WeChat, Bugly and Umeng SDKs run without
 * their makers' keys.
 */
public class SdkConfig {

    public static String getWxAppId() {
        return "";
    }

    public static String getQqAppId() {
        return "";
    }

    public static long getXmAppId() {
        return 0L;
    }

    public static String getXmAppKey() {
        return "";
    }

    public static String getXmRedirectUri() {
        return "";
    }

    public static String getXmSecret() {
        return "";
    }

    public static String getWbAppKey() {
        return "";
    }

    public static String getWbRedirectUri() {
        return "";
    }

    public static String getBuglyAppId() {
        return "";
    }

    public static String getUmengAppkey() {
        return "";
    }

    public static String getUmengSecret() {
        return "";
    }
}
