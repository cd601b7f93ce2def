// Stand-in for the cook-data service the plug-in posts each cook start to (tokit.net.api.PostDataService,
// at the setting fenlalia.cookdata.host): POST api/cookerdc/upload/realuid.
package com.fenlalia.server;

import static com.fenlalia.server.Store.num;
import static com.fenlalia.server.Store.str;

import com.fenlalia.server.Router.ApiException;
import com.fenlalia.server.Router.Request;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The upload as tokit.net.util.CryptUtil / EncodeUtil make it: header "signature" is Base64
 * (URL-safe, no padding) of HMAC-SHA256, keyed with the app key, over "POST&amp;url&amp;appId&amp;nonce";
 * form field "data" is Base64 of a 16-byte IV and the AES/CBC/PKCS5 cipher text of "data=" and the
 * record's JSON, keyed with the first 16 bytes of SHA-256(appKey + nonce). Records are kept in
 * "cookRecords". What was cooked is the recipeid as the device knows it: an official function of
 * the device's group (by defaultFunctionId when it has one), else a custom function of that group,
 * else a recipe of it (the record does not say which kind, so an id several kinds share names the
 * first). A record naming one adds a row to the device's "deviceCookHistories" and, with its user
 * (tid, the app's user id), to the user's "cookHistories"; the record's duration is in minutes.
 */
final class CookDataApi {
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_KEY = "YOUR_APP_KEY";

    private final Store s;

    private CookDataApi(Store s) {
        this.s = s;
    }

    static void register(Router r, Store store) {
        r.post("api/cookerdc/upload/realuid", new CookDataApi(store)::upload);
    }

    private Object upload(Request q) throws ApiException {
        String nonce = q.headers.get("nonce");
        String url = "http://" + q.headers.get("host") + "/" + q.path;
        if (nonce == null || !sign("POST&" + url + "&" + APP_ID + "&" + nonce).equals(q.headers.get("signature")))
            throw new ApiException(401, "签名错误");
        JsonObject record;
        try {
            String text = decrypt(q.need("data"), nonce);
            if (!text.startsWith("data=")) throw new ApiException(400, "数据格式错误");
            record = new JsonParser().parse(text.substring(5)).getAsJsonObject();
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new ApiException(400, "数据解密失败");
        }
        s.insert("cookRecords", record);
        history(record);
        return "上传成功";
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(APP_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String data, String nonce) throws GeneralSecurityException {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest((APP_KEY + nonce).getBytes(StandardCharsets.UTF_8)), 16);
        byte[] in = Base64.getDecoder().decode(data);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    /** The history rows of a record that names its device's product and what was cooked. */
    private void history(JsonObject rec) {
        JsonObject product = s.first("products", "proModel", str(rec, "model"));
        if (product == null) return;
        String group = str(product, "proType");
        long id = num(rec, "recipeid");
        JsonObject cooked = null;
        String type = null, name = null, cover = null;
        for (JsonObject f : s.where("officialFunctions", "proGroupType", group))
            if (cooked == null && (num(f, "defaultFunctionId") > 0 ? num(f, "defaultFunctionId") : num(f, "id")) == id) {
                cooked = f;
                type = "1";
                name = str(f, "functionName");
                cover = str(f, "icon");
            }
        for (JsonObject f : s.where("customFunctions", "proGroupType", group))
            if (cooked == null && num(f, "id") == id) {
                cooked = f;
                type = "2";
                name = str(f, "name");
            }
        for (JsonObject f : s.where("recipes", "proGroupType", group))
            if (cooked == null && num(f, "id") == id) {
                cooked = f;
                type = "0";
                name = str(f, "name");
                cover = str(f, "coverImg");
            }
        if (cooked == null) return;
        JsonObject d = new JsonObject();
        d.addProperty("deviceNo", str(rec, "did"));
        d.addProperty("model", str(rec, "model"));
        d.addProperty("cookName", name);
        d.addProperty("proName", str(product, "proName"));
        d.addProperty("recipeCover", cover);
        s.insert("deviceCookHistories", d);
        JsonObject user = s.byId("users", num(rec, "tid"));
        if (user == null) return;
        JsonObject h = new JsonObject();
        h.addProperty("userId", num(user, "id"));
        h.addProperty("businessId", num(cooked, "id"));
        h.addProperty("cookName", name);
        h.addProperty("cookType", type);
        h.addProperty("duration", num(rec, "duration") * 60);
        h.addProperty("proId", num(product, "id"));
        h.addProperty("proName", str(product, "proName"));
        h.addProperty("recipeCover", cover);
        h.addProperty("auditState", 2200);
        h.addProperty("delFlag", "0");
        s.insert("cookHistories", h);
    }
}
