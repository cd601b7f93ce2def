/*
 * Builds a request signature: the string method&/path&app_id=appId is hashed with SHA-1 and
 * encoded as URL-safe Base64 with no line breaks.
 */
package com.fenlalia.core.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 功    能：签名
 */
public class SigUtils {
    public static byte[] SHA1(byte[] decript) {

        try {
            MessageDigest digest = MessageDigest
                    .getInstance("SHA-1");
            digest.update(decript);
            return digest.digest();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptBASE64(byte[] key) {
        // URL_SAFE encoding still adds '=' padding and line breaks, and the replace removes the
        // breaks; a 20-byte digest gives 28 characters.
        return Base64.encodeToString(key, Base64.URL_SAFE).replaceAll("\r|\n", "").trim();
    }

    public static String toSignature(String appId, String method, String path) {
        String url = method.concat("&/").concat(path).concat("&");
        String sign = url.concat("app_id=" + appId);
        return encryptBASE64(SHA1(sign.getBytes()));
    }
}
