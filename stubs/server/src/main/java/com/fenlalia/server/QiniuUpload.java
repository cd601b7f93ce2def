// Stand-in for the app's backend server: the upload token (homepage-service) and the Qiniu storage the app uploads to.
package com.fenlalia.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hands out Qiniu upload tokens ("accessKey:sign:policy", the policy naming the bucket and a
 * deadline, the sign an HMAC-SHA1 of the policy) and takes the SDK's form uploads: a multipart
 * POST to the server's root with fields token, key, crc32 and file. A file is kept under its key
 * and served at &lt;server&gt;/&lt;key&gt;; "&lt;key&gt;?vframe/..." (a picture of a video) answers with a
 * generated picture.
 */
final class QiniuUpload {
    static final String ACCESS_KEY = "fenlalia-local-ak";
    static final String BUCKET = "fenlalia";
    private static final String SECRET_KEY = "fenlalia-local-sk";
    private static final long TOKEN_TTL_S = 3600;

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();

    static QiniuUpload register(Router r, final Store store) {
        final QiniuUpload up = new QiniuUpload();
        r.get("homepage-service/api/homepage/getUploadToken", q -> {
            store.needUser(q.token());
            return up.token(System.currentTimeMillis() / 1000 + TOKEN_TTL_S);
        });
        return up;
    }

    String token(long deadline) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", BUCKET);
        policy.addProperty("deadline", deadline);
        String encoded = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + b64(hmac(encoded)) + ":" + encoded;
    }

    /** Answers a form upload or a stored file; false when the request is neither. */
    boolean handle(HttpExchange ex, String path, String method) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(method) && path.isEmpty() && type != null && type.startsWith("multipart/form-data")) {
            upload(ex, type);
            return true;
        }
        if (("GET".equals(method) || "HEAD".equals(method)) && files.containsKey(path)) {
            String query = ex.getRequestURI().getRawQuery();
            if (query != null && query.startsWith("vframe/")) {
                send(ex, 200, "image/png", StubServer.png(64, 64, 0x50E3C2), null);
            } else {
                send(ex, 200, types.get(path), files.get(path), null);
            }
            return true;
        }
        return false;
    }

    private void upload(HttpExchange ex, String contentType) throws IOException {
        String reqId = Long.toHexString(System.nanoTime());
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> partTypes = new HashMap<>();
        try {
            parts = multipart(read(ex.getRequestBody()), contentType, partTypes);
            String error = store(parts, partTypes.get("file"));
            if (error != null) {
                reply(ex, 401, reqId, "{\"error\":\"" + error + "\"}");
                return;
            }
        } catch (IllegalArgumentException e) {
            reply(ex, 400, reqId, "{\"error\":\"" + e.getMessage() + "\"}");
            return;
        }
        JsonObject o = new JsonObject();
        String key = text(parts.get("key"));
        o.addProperty("key", key);
        o.addProperty("hash", hash(files.get(key)));
        reply(ex, 200, reqId, o.toString());
    }

    /** Checks the token and the checksum and keeps the file; the error text, or null when stored. */
    private String store(Map<String, byte[]> parts, String fileType) {
        String token = text(parts.get("token"));
        String key = text(parts.get("key"));
        byte[] file = parts.get("file");
        if (token == null || key == null || key.isEmpty() || file == null) throw new IllegalArgumentException("token, key and file are required");
        String[] t = token.split(":");
        if (t.length != 3 || !ACCESS_KEY.equals(t[0]) || !b64(hmac(t[2])).equals(t[1])) return "bad token";
        JsonObject policy;
        try {
            policy = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return "bad token";
        }
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) return "expired token";
        if (!BUCKET.equals(policy.get("scope").getAsString().split(":")[0])) return "bad token";
        String crc = text(parts.get("crc32"));
        if (crc != null) {
            CRC32 c = new CRC32();
            c.update(file);
            if (Long.parseLong(crc) != c.getValue()) throw new IllegalArgumentException("crc32 mismatch");
        }
        files.put(key, file);
        types.put(key, fileType != null ? fileType : "application/octet-stream");
        return null;
    }

    private static Map<String, byte[]> multipart(byte[] body, String contentType, Map<String, String> partTypes) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) throw new IllegalArgumentException("no boundary");
        String boundary = contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) throw new IllegalArgumentException("broken multipart body");
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            String name = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    int n = line.indexOf("name=\"");
                    if (n >= 0) name = line.substring(n + 6, line.indexOf('"', n + 6));
                } else if (lower.startsWith("content-type:") && name != null) {
                    partTypes.put(name, line.substring(13).trim());
                }
            }
            int end = next - 2; // the CRLF before the delimiter
            if (name != null) parts.put(name, Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, end)));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String text(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8).trim();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String reqId, String json) throws IOException {
        send(ex, status, "application/json", json.getBytes(StandardCharsets.UTF_8), reqId);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes, String reqId) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (reqId != null) ex.getResponseHeaders().set("X-Reqid", reqId);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hash(byte[] file) {
        try {
            return b64(MessageDigest.getInstance("SHA-1").digest(file));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }
}
