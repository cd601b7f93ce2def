// Stand-in for the app's backend server: the Qiniu storage the app uploads to (upload tokens, the form upload, the stored files).
package com.fenlalia.server;

import com.fenlalia.server.Router.ApiException;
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
 * homepage-service/api/homepage/getUploadToken hands a signed-in user a Qiniu upload token
 * ("accessKey:sign:base64(policy)", policy {scope: BUCKET, deadline}). The Qiniu SDK's form upload
 * (multipart POST to "/" with token, key, file and crc32) is checked and stored like Qiniu does
 * (answer {"key", "hash"}; 401 bad token, 406 crc mismatch, 614 key taken), and a stored key is
 * served back at "/" + key, so AppConfig.getImageHost() + key reaches it. The SDK finds this
 * server as the upload host of (ACCESS_KEY, BUCKET) through com.fenlalia.stubs.QiniuLocalZone.
 */
public final class UploadApi {
    public static final String ACCESS_KEY = "fenlalia-local-ak";
    public static final String BUCKET = "fenlalia-local";
    private static final byte[] SECRET = "fenlalia-local-sk".getBytes(StandardCharsets.UTF_8);
    private static final int BLOCK = 4 * 1024 * 1024;

    /**
     * Uploads live only in this map, so they are lost when the server stops, unlike files kept in
     * Qiniu storage.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Store s;

    private UploadApi(Store s) {
        this.s = s;
    }

    static UploadApi register(Router r, Store store) {
        final UploadApi a = new UploadApi(store);
        r.get("homepage-service/api/homepage/getUploadToken", q -> {
            store.needUser(q.token());
            return a.token(System.currentTimeMillis() / 1000 + 3600);
        });
        return a;
    }

    String token(long deadline) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", BUCKET);
        policy.addProperty("deadline", deadline);
        String encoded = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    /** Answers the form upload and the stored files; false for every other request. */
    boolean serve(HttpExchange ex, String method, String path) throws IOException {
        if (("GET".equals(method) || "HEAD".equals(method)) && files.containsKey(path)) {
            reply(ex, 200, type(path), files.get(path));
            return true;
        }
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(method) || !path.isEmpty() || contentType == null || !contentType.startsWith("multipart/form-data")) {
            return false;
        }
        JsonObject answer = new JsonObject();
        int status = 200;
        try {
            answer = upload(contentType, readAll(ex.getRequestBody()));
        } catch (ApiException e) {
            status = e.code;
            answer.addProperty("error", e.getMessage());
        }
        reply(ex, status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private JsonObject upload(String contentType, byte[] body) throws ApiException {
        int b = contentType.indexOf("boundary=");
        if (b < 0) throw new ApiException(400, "no boundary");
        Map<String, byte[]> form = multipart(body, contentType.substring(b + 9).replace("\"", "").trim());
        byte[] data = form.get("file");
        if (data == null) throw new ApiException(400, "file is empty");
        checkToken(text(form.get("token")));
        String crc = text(form.get("crc32"));
        if (crc != null) {
            CRC32 c = new CRC32();
            c.update(data);
            if (!crc.trim().equals(String.valueOf(c.getValue()))) throw new ApiException(406, "crc32 not match");
        }
        String hash = etag(data);
        String key = form.containsKey("key") ? text(form.get("key")) : hash;
        synchronized (files) {
            byte[] old = files.get(key);
            // Identical content under a taken key passes here, as with Qiniu's default upload. The
            // policy's insertOnly is never read, so such an upload is not refused, as Qiniu
            // refuses it when insertOnly is set.
            if (old != null && !Arrays.equals(old, data)) throw new ApiException(614, "file exists");
            files.put(key, data);
        }
        System.out.println("Upload stored: " + key + " (" + data.length + " bytes)");
        // The answer is always the key and hash, because the policy's returnBody is never read.
        // Qiniu answers with the returnBody template when the token sets one.
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("hash", hash);
        return o;
    }

    private void checkToken(String token) throws ApiException {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !ACCESS_KEY.equals(parts[0]) || !sign(parts[2]).equals(parts[1])) {
            throw new ApiException(401, "bad token");
        }
        JsonObject policy;
        try {
            policy = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiException(401, "bad token");
        }
        if (Store.num(policy, "deadline") < System.currentTimeMillis() / 1000) throw new ApiException(401, "expired token");
        // Only the part of the scope before the first colon is checked, so a token scoped to
        // "bucket:key" is taken here for any key, while Qiniu lets such a token upload only under
        // that key.
        if (!BUCKET.equals(String.valueOf(Store.str(policy, "scope")).split(":")[0])) throw new ApiException(631, "no such bucket");
    }

    // ---- Qiniu's hashes and signatures ------------------------------------------------------

    private static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA1"));
            return b64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Qiniu's etag: SHA-1 of the file (one 4 MB block) or of the blocks' SHA-1s, with a prefix byte. */
    static String etag(byte[] data) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            if (data.length <= BLOCK) {
                return b64(concat((byte) 0x16, sha1.digest(data)));
            }
            ByteArrayOutputStream blocks = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += BLOCK) {
                blocks.write(sha1.digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + BLOCK))));
            }
            return b64(concat((byte) 0x96, sha1.digest(blocks.toByteArray())));
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte first, byte[] rest) {
        byte[] out = new byte[rest.length + 1];
        out[0] = first;
        System.arraycopy(rest, 0, out, 1, rest.length);
        return out;
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    // ---- multipart/form-data ----------------------------------------------------------------

    /** Field name -> content bytes. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) throws ApiException {
        Map<String, byte[]> form = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) throw new ApiException(400, "bad multipart body");
        while (true) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0 || headersEnd > next) throw new ApiException(400, "bad multipart body");
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                form.put(name, Arrays.copyOfRange(body, headersEnd + 4, next - 2)); // CRLF before the delimiter
            }
            pos = next;
        }
        return form;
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
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    private static String type(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("X-Reqid", s.hex(8));
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
