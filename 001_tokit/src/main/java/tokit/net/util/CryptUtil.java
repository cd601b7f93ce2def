package tokit.net.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Nonce, request signature and payload encryption of the cook-data upload (PostDataService).
 */
public class CryptUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A one-time value: the time in ms and 8 random bytes, in hex. */
    public static String generateNonce2() {
        byte[] b = new byte[8];
        RANDOM.nextBytes(b);
        return Long.toHexString(System.currentTimeMillis()) + EncodeUtil.toHex(b);
    }

    /**
     * Base64 (URL-safe, no padding) of HMAC-SHA256 over "METHOD&url&appId&nonce", keyed with the
     * app key.
     */
    public static String generateSignature2(String nonce, String method, String url, String appKey, String appId)
            throws UnsupportedEncodingException {
        String text = method + "&" + url + "&" + appId + "&" + nonce;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey.getBytes("UTF-8"), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/CBC/PKCS5 with a random IV; Base64 of the IV followed by the cipher text. */
    public static String encryptAES2(String data, byte[] key) throws UnsupportedEncodingException {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
