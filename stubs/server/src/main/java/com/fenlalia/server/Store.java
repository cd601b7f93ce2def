// Stand-in for the app's backend server: its in-memory data (tables seeded from seed.json, sessions, SMS codes).
package com.fenlalia.server;

import com.fenlalia.server.Router.ApiException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables are lists of JSON objects shaped like the app's beans, with an int "id" and a few
 * filter keys (userId, proGroupType, ...). Callers hold the store's lock (StubServer does).
 */
public final class Store {
    static final long SMS_TTL_MS = 5 * 60 * 1000L;

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    /** token -> user id */
    private final Map<String, Integer> sessions = new HashMap<>();
    /** mobile -> {code, expiry} */
    private final Map<String, String[]> smsCodes = new HashMap<>();
    /** user id -> (kind -> last time the user fetched that kind of content, ms) */
    private final Map<Integer, Map<String, Long>> seen = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** When the content last changed (seed load or a write): the discover feed's lastUpdateTime. */
    long contentUpdated = System.currentTimeMillis();

    /** Loads the tables from the seed file on the class path. */
    public static Store seeded() {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json missing from the class path");
            return new Store(new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Store(JsonObject seed) {
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
            tables.put(e.getKey(), rows);
        }
    }

    // ---- tables -------------------------------------------------------------------------

    public List<JsonObject> table(String name) {
        List<JsonObject> t = tables.get(name);
        if (t == null) tables.put(name, t = new ArrayList<>());
        return t;
    }

    public JsonObject byId(String table, long id) {
        for (JsonObject o : table(table)) if (num(o, "id") == id) return o;
        return null;
    }

    /** Rows whose key equals value (compared as text, so 1 and "1" match). */
    public List<JsonObject> where(String table, String key, Object value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : table(table)) if (String.valueOf(value).equals(str(o, key))) out.add(o);
        return out;
    }

    public JsonObject first(String table, String key, Object value) {
        List<JsonObject> l = where(table, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Adds a row with the next free id and a createTime, and returns it. */
    public JsonObject insert(String table, JsonObject row) {
        long max = 0;
        for (JsonObject o : table(table)) max = Math.max(max, num(o, "id"));
        row.addProperty("id", max + 1);
        if (!row.has("createTime")) row.addProperty("createTime", now());
        table(table).add(row);
        touch();
        return row;
    }

    public void touch() {
        contentUpdated = Math.max(System.currentTimeMillis(), contentUpdated + 1000);
    }

    // ---- users and sessions ---------------------------------------------------------------

    public JsonObject userByToken(String token) {
        Integer id = token == null || token.isEmpty() ? null : sessions.get(token);
        return id == null ? null : byId("users", id);
    }

    /** The token's user, or 401. */
    public JsonObject needUser(String token) throws ApiException {
        JsonObject u = userByToken(token);
        if (u == null) throw new ApiException(401, "登录已失效，请重新登录");
        return u;
    }

    public String newToken(JsonObject user) {
        String token = hex(16);
        sessions.put(token, (int) num(user, "id"));
        return token;
    }

    public void dropToken(String token) {
        sessions.remove(token);
    }

    public void dropTokensOf(JsonObject user) {
        Iterator<Map.Entry<String, Integer>> it = sessions.entrySet().iterator();
        while (it.hasNext()) if (it.next().getValue() == num(user, "id")) it.remove();
    }

    public String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    // ---- SMS codes ------------------------------------------------------------------------

    /** Makes a random 6-digit code for the number, valid for 5 minutes, and prints it. */
    public String sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + SMS_TTL_MS)});
        System.out.println("SMS code for " + mobile + ": " + code);
        return code;
    }

    /** The code sent to the number and not used yet, or null. */
    public String smsCode(String mobile) {
        String[] sent = smsCodes.get(mobile);
        return sent == null ? null : sent[0];
    }

    /** Checks a code; a right code is used up. 10019 = wrong code, 10020 = expired. */
    public void useSms(String mobile, String code) throws ApiException {
        String[] sent = smsCodes.get(mobile);
        if (sent == null || code == null || !sent[0].equals(code.trim())) throw new ApiException(10019, "验证码错误");
        smsCodes.remove(mobile);
        if (System.currentTimeMillis() > Long.parseLong(sent[1])) throw new ApiException(10020, "验证码已过期，请重新获取");
    }

    // ---- what a user has seen (red points) --------------------------------------------------

    public void markSeen(JsonObject user, String kind) {
        if (user == null) return;
        Map<String, Long> m = seen.get((int) num(user, "id"));
        if (m == null) seen.put((int) num(user, "id"), m = new HashMap<>());
        m.put(kind, System.currentTimeMillis());
    }

    public long seenAt(JsonObject user, String kind) {
        Map<String, Long> m = user == null ? null : seen.get((int) num(user, "id"));
        Long t = m == null ? null : m.get(kind);
        return t == null ? 0 : t;
    }

    // ---- small JSON helpers -----------------------------------------------------------------

    public static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsLong();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static JsonArray arr(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(o.deepCopy());
        return a;
    }

    public static String now() {
        return format(System.currentTimeMillis());
    }

    public static String format(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    /** "yyyy-MM-dd HH:mm:ss" to ms; 0 when missing or unreadable. */
    public static long time(String s) {
        if (s == null) return 0;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
