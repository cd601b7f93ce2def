package com.fenlalia.core.config;

/**
 * Run-time switches and the server addresses.
 * <p>
 * The hosts come from the Java system properties {@code fenlalia.service.host} and
 * {@code fenlalia.image.host}, so a run or a test can point the app at its own server. Callers
 * append paths without a leading slash, so both hosts always end with "/".
 */
public class AppConfig {

    public static boolean DEBUG = false;

    /**
     * 0 production, 1 pre-release, 2 test; the test screen writes it.
     */
    public static int ENV_TYPE = 0;

    private static final String DEFAULT_HOST = "http://127.0.0.1:8080/";

    /**
     * Base URL of the HTTP backend, e.g. "http://127.0.0.1:8080/".
     */
    public static String getServiceHost() {
        return withSlash(System.getProperty("fenlalia.service.host", DEFAULT_HOST));
    }

    /**
     * Prefix of uploaded files: the upload key is appended to it.
     */
    public static String getImageHost() {
        return withSlash(System.getProperty("fenlalia.image.host", DEFAULT_HOST));
    }

    /**
     * Tracker endpoint of the analytics server, on the backend host.
     */
    public static String getPiwikApiUrl() {
        return getServiceHost() + "piwik.php";
    }

    public static int getPiwikSiteId() {
        return 1;
    }

    private static String withSlash(String host) {
        return host.endsWith("/") ? host : host + "/";
    }
}
