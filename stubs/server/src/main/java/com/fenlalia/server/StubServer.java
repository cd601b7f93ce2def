// Stand-in for the app's backend server: the HTTP front (JDK HttpServer) that the app reaches at AppConfig.getServiceHost().
package com.fenlalia.server;

import com.fenlalia.server.Router.ApiException;
import com.fenlalia.server.Router.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves the app's HTTP API on 127.0.0.1: replies are {"code":200,"message":"ok","result":...}
 * (HTTP status 200; a failure carries another code and a Chinese message). GET images/* answers
 * with a generated solid-colour PNG, GET videos/* with a tiny placeholder MP4 (its header box
 * only); seed data names its pictures "images/..." and videos "videos/...", and every such value
 * in a reply is turned into a full URL on this server.
 */
public final class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final int[] PALETTE = {0xF5A623, 0xE8684A, 0x7ED321, 0x4A90E2, 0x9B59B6, 0x50E3C2, 0xF8E71C, 0xD0021B};
    /** An MP4 "ftyp" box (brand isom) and nothing else. */
    private static final byte[] VIDEO = {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Router router = new Router();
    private final UploadApi uploads;

    private StubServer(int port, Store store) throws IOException {
        this.store = store;
        UserApi.register(router, store);
        ContentApi.register(router, store);
        SystemApi.register(router, store);
        CommunityApi.register(router, store);
        CookerApi.register(router, store);
        DeviceApi.register(router, store);
        AccountApi.register(router, store);
        RecipeApi.register(router, store);
        uploads = UploadApi.register(router, store);
        RiceApi.register(router, store);
        EpCookerApi.register(router, store);
        OvenApi.register(router, store);
        CookDataApi.register(router, store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with the seed data on the port (0 = any free port), bound to 127.0.0.1. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port, Store.seeded());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:&lt;port&gt;/", what AppConfig.getServiceHost() should return. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The SMS code last sent to the number and not used yet (what the console printed), or null. */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            return store.smsCode(mobile);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        final StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    // ---- requests -------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            String method = ex.getRequestMethod().toUpperCase();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            if (uploads.serve(ex, method, path)) return;
            if (path.startsWith("images/") && ("GET".equals(method) || "HEAD".equals(method))) {
                send(ex, "image/png", png(size(query.get("w")), size(query.get("h")), PALETTE[Math.abs(path.hashCode() % PALETTE.length)]));
                return;
            }
            if (path.startsWith("videos/") && ("GET".equals(method) || "HEAD".equals(method))) {
                send(ex, "video/mp4", VIDEO);
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
                if (!h.getValue().isEmpty()) headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            String host = headers.containsKey("host") ? headers.get("host") : "127.0.0.1:" + port();
            int code = 200;
            String message = "ok";
            JsonElement result = JsonNull.INSTANCE;
            try {
                Request r = new Request(method, path, query, headers, body(ex, headers.get("content-type")));
                synchronized (store) {
                    Object o = router.dispatch(r);
                    if (o != null) result = GSON.toJsonTree(o);
                }
            } catch (ApiException e) {
                code = e.code;
                message = e.getMessage();
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", code);
            reply.addProperty("message", message);
            reply.add("result", imageUrls(result, "http://" + host + "/"));
            send(ex, "application/json;charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 500);
            reply.addProperty("message", "服务器内部错误: " + e);
            reply.add("result", JsonNull.INSTANCE);
            send(ex, "application/json;charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(200, head ? -1 : bytes.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The body as JSON (object or array), a form body as an object of strings, or null when empty. */
    private static JsonElement body(HttpExchange ex, String contentType) throws IOException, ApiException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return null;
        boolean json = text.startsWith("{") || text.startsWith("[");
        if (!json && contentType != null && contentType.contains("x-www-form-urlencoded")) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, String> e : form(text).entrySet()) o.addProperty(e.getKey(), e.getValue());
            return o;
        }
        try {
            JsonElement e = new JsonParser().parse(text);
            if (e.isJsonObject() || e.isJsonArray()) return e;
        } catch (JsonSyntaxException ignored) {
            // answered below
        }
        throw new ApiException(400, "请求体不是有效的JSON");
    }

    private static Map<String, String> form(String raw) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** Turns every "images/..." and "videos/..." string into a URL on this server, as the caller reached it. */
    private static JsonElement imageUrls(JsonElement e, String base) {
        if (e.isJsonPrimitive() && ((JsonPrimitive) e).isString() && e.getAsString().matches("(images|videos)/.*"))
            return new JsonPrimitive(base + e.getAsString());
        if (e.isJsonObject())
            for (Map.Entry<String, JsonElement> m : ((JsonObject) e).entrySet()) m.setValue(imageUrls(m.getValue(), base));
        if (e.isJsonArray()) {
            JsonArray a = (JsonArray) e;
            for (int i = 0; i < a.size(); i++) a.set(i, imageUrls(a.get(i), base));
        }
        return e;
    }

    // ---- pictures -------------------------------------------------------------------------------

    private static int size(String v) {
        try {
            return v == null ? 64 : Math.max(1, Math.min(1024, Integer.parseInt(v)));
        } catch (NumberFormatException e) {
            return 64;
        }
    }

    /** A w x h PNG of one colour (8-bit RGB, no filtering). */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + 3 * w];
            for (int x = 0; x < w; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) z.write(row);
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(header);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
