/*
 * Supplies the byte-level helpers that CryptUtil uses: a session key derived from the app key and
 * the nonce, and lowercase hex text for a byte array.
 */
package tokit.net.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/** Key derivation and hex encoding for CryptUtil. */
public class EncodeUtil {

    /** The session's AES-128 key: the first 16 bytes of SHA-256(appKey + nonce). */
    public static byte[] getSessionSecurity2(String nonce, String appKey) throws UnsupportedEncodingException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The app key comes before the nonce; joining them the other way would change the
            // digest and so the key.
            return Arrays.copyOf(digest.digest((appKey + nonce).getBytes("UTF-8")), 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as "ff";
            // each byte gives exactly two digits.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
