// Stand-in for the app's backend server: the pressure cooker's cook programs and custom cook picker (product-service),
// and the function cards shown on works (recipe-service).
package com.fenlalia.server;

import static com.fenlalia.server.Store.arr;
import static com.fenlalia.server.Store.num;
import static com.fenlalia.server.Store.str;

import com.fenlalia.server.Router.ApiException;
import com.fenlalia.server.Router.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The pressure cooker's (product group "5") part of the cooker functions that CookerApi serves:
 * their cook scripts, made here from a few parameters of each function (see {@link #script}):
 * the official ones when the server starts, a custom one when it is saved (CookerApi calls
 * {@link #program}); and the custom cook picker's epMaterials / epPractices / epTextures.
 */
final class EpCookerApi {
    static final String GROUP = "5";
    private static final String PRODUCT_SERVICE = "product-service/api/";

    private final Store s;

    private EpCookerApi(Store s) {
        this.s = s;
    }

    static void register(Router r, Store store) {
        final EpCookerApi a = new EpCookerApi(store);
        for (JsonObject f : store.where("officialFunctions", "proGroupType", GROUP)) a.official(f);
        for (JsonObject f : store.where("customFunctions", "proGroupType", GROUP)) program(store, f);
        r.get(PRODUCT_SERVICE + "customer/function/pressure/regredient/list", q -> arr(store.table("epMaterials")));
        r.get(PRODUCT_SERVICE + "customer/function/pressure/practice/list",
                q -> arr(store.where("epPractices", "ingredientId", q.need("ingredientId"))));
        r.get(PRODUCT_SERVICE + "customer/function/pressure/texture/list", a::textures);
        r.get(PRODUCT_SERVICE + "practice/detail", a::practiceDetail);
        r.get("recipe-service/api/opus/get/opus/card", a::opusCard);
    }

    // ---- the custom cook picker ---------------------------------------------------------------

    private Object textures(Request q) throws ApiException {
        JsonObject practice = practice(q.need("ingredientId"), q.need("practiceId"));
        JsonArray out = new JsonArray();
        for (JsonElement id : practice.getAsJsonArray("textureIds")) {
            JsonObject t = s.byId("epTextures", id.getAsLong());
            if (t != null) out.add(t.deepCopy());
        }
        return out;
    }

    /** The practice with the cook script for the chosen texture (taste). */
    private Object practiceDetail(Request q) throws ApiException {
        JsonObject practice = practice(q.need("ingredientId"), q.need("practiceId"));
        JsonObject texture = texture(practice, q.need("textureId"));
        JsonObject o = practice.deepCopy();
        o.remove("textureIds");
        o.addProperty("cookScript", script(practice, (int) num(texture, "taste"), 0,
                (int) (num(practice, "hold") + num(texture, "offset")), bool(practice, "keepWarm", true)));
        return o;
    }

    private JsonObject practice(String ingredientId, String practiceId) throws ApiException {
        JsonObject p = s.byId("epPractices", id(practiceId));
        if (p == null || !ingredientId.equals(str(p, "ingredientId"))) throw new ApiException(404, "做法不存在");
        return p;
    }

    private JsonObject texture(JsonObject practice, String textureId) throws ApiException {
        for (JsonElement id : practice.getAsJsonArray("textureIds"))
            if (textureId.equals(id.getAsString())) return s.byId("epTextures", id.getAsLong());
        throw new ApiException(404, "口感不存在");
    }

    // ---- functions -----------------------------------------------------------------------------

    /**
     * An official function's cook script (the device knows its built-in functions, 1..8, by
     * defaultFunctionId, the others by the server id) and its tastes.
     */
    private void official(JsonObject f) {
        long deviceId = num(f, "defaultFunctionId");
        long id = deviceId >= 1 && deviceId <= 8 ? deviceId : num(f, "id");
        int hold = f.has("hold") ? (int) num(f, "hold") : (int) Math.max(5, num(f, "duration") - 10);
        f.addProperty("cookScript", script(f, 1, id, new int[]{hold + 6, hold, hold - 4}, bool(f, "keepWarm", true)));
        f.add("textureList", arr(s.table("epTextures")));
    }

    /**
     * A custom pressure cooker function (customFunctionPressureVo: ingredientId, practiceId,
     * textureId, holdPressureDuration, autoKeepWarm) gets its cook script, and the names and
     * icons of its material, practice and taste, as the app reads them.
     */
    static void program(Store s, JsonObject f) {
        JsonObject vo = f.has("customFunctionPressureVo") && f.get("customFunctionPressureVo").isJsonObject()
                ? f.getAsJsonObject("customFunctionPressureVo") : new JsonObject();
        JsonObject material = s.byId("epMaterials", num(vo, "ingredientId"));
        JsonObject practice = s.byId("epPractices", num(vo, "practiceId"));
        JsonObject texture = s.byId("epTextures", num(vo, "textureId"));
        String script = script(practice, (int) num(texture, "taste"), num(f, "id"),
                (int) num(vo, "holdPressureDuration"), bool(vo, "autoKeepWarm", true));
        JsonObject v = new JsonObject();
        for (String k : new String[]{"ingredientId", "practiceId", "textureId", "holdPressureDuration"}) v.addProperty(k, num(vo, k));
        v.addProperty("autoKeepWarm", bool(vo, "autoKeepWarm", true));
        v.addProperty("cfId", num(f, "id"));
        v.addProperty("name", str(f, "name"));
        v.addProperty("cookScript", script);
        v.addProperty("ingredientName", str(material, "name"));
        v.addProperty("ingredientIcon", str(material, "icon"));
        v.addProperty("practiceName", str(practice, "name"));
        v.addProperty("practiceIcon", str(practice, "icon"));
        v.addProperty("textureName", str(texture, "name"));
        v.addProperty("textureIcon", str(texture, "icon"));
        f.add("customFunctionPressureVo", v);
        f.addProperty("cookScript", script);
    }

    // ---- work cards ----------------------------------------------------------------------------------

    /** The card of the recipe (functionType 0) or official function (1) a work was cooked with. */
    private Object opusCard(Request q) throws ApiException {
        String type = q.need("functionType");
        long id = id(q.need("businessId"));
        JsonObject o = new JsonObject();
        if ("0".equals(type)) {
            JsonObject recipe = s.byId("recipes", id);
            if (recipe == null) throw new ApiException(404, "菜谱不存在");
            o.addProperty("businessName", str(recipe, "name"));
            o.addProperty("description", str(recipe, "description"));
            o.addProperty("proName", str(recipe, "proName"));
            JsonObject details = s.first("recipeDetails", "recipeId", id);
            o.addProperty("recipeStepCount", details != null ? details.getAsJsonArray("steps").size() : 0);
        } else if ("1".equals(type)) {
            JsonObject f = s.byId("officialFunctions", id);
            if (f == null) throw new ApiException(404, "功能不存在");
            JsonObject group = s.first("productGroups", "proGroupType", str(f, "proGroupType"));
            JsonObject product = group == null ? null : s.first("products", "proGroupId", num(group, "id"));
            o.addProperty("businessName", str(f, "functionName"));
            o.addProperty("description", str(f, "functionIntro"));
            o.addProperty("proName", product != null ? str(product, "proName") : str(group, "proGroupName"));
            o.addProperty("recipeStepCount", 0);
        } else {
            throw new ApiException(400, "参数格式错误: functionType");
        }
        return o;
    }

    // ---- pressure cooker cook scripts ----------------------------------------------------------------

    static String script(JsonObject fn, int taste, long id, int hold, boolean keepWarm) {
        return script(fn, taste, id, new int[]{hold, hold, hold}, keepWarm);
    }

    /**
     * The device's cook program (176 bytes as hex, CRC-16 at the end) for a function: fn gives
     * heat (minutes of cooking besides the hold press), pressure (false = cooks without
     * pressure), feed (halfway feed possible); taste is the one chosen (0 soft, 1 medium, 2 hard)
     * and holds the hold-press minutes of each taste (soft, medium, hard), kept within 5..90.
     */
    static String script(JsonObject fn, int taste, long id, int[] holds, boolean keepWarm) {
        byte[] b = new byte[176];
        b[0] = 0x02;
        b[1] = 0x01;
        b[3] = (byte) (id >> 24);
        b[4] = (byte) (id >> 16);
        b[5] = (byte) (id >> 8);
        b[6] = (byte) id;
        b[7] = 0x40 | 0x20; // schedule and auto keep-warm supported
        int heat = (int) (fn != null && fn.has("heat") ? num(fn, "heat") : 10);
        b[8] = (byte) (heat / 60);
        b[9] = (byte) (heat % 60);
        int max = Math.max(90, heat); // hold press / cook time from 5 min to 1 h 30 min (or the heat time)
        b[10] = (byte) (max / 60);
        b[11] = (byte) (max % 60);
        b[12] = 0;
        b[13] = 5;
        b[15] = (byte) (keepWarm ? 0x80 : 0);
        b[17] = 1; // epc_taste_list entries shown for soft, medium, hard
        b[18] = 5;
        b[19] = 8;
        if (fn != null && !bool(fn, "pressure", true)) b[21] = 0x55;
        if (fn != null && bool(fn, "feed", false)) {
            b[74] = (byte) 0x80;
            b[173] = 5; // earliest halfway feed: 5 minutes into the hold press
        }
        b[75] = (byte) 0xFF; // the first hold-press stage depends on the taste
        b[76] = (byte) 0xFF;
        b[150] = (byte) taste;
        for (int t = 0; t < 3; t++) b[156 + 3 * t] = (byte) Math.max(5, Math.min(90, holds[t]));
        int crc = 0;
        for (int i = 0; i < b.length - 2; i++) {
            crc ^= (b[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        b[174] = (byte) (crc >> 8);
        b[175] = (byte) crc;
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xFF));
        return sb.toString();
    }

    // ---- small helpers --------------------------------------------------------------------------------

    private static long id(String v) throws ApiException {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(400, "参数格式错误: id");
        }
    }

    private static boolean bool(JsonObject o, String key, boolean def) {
        String v = o == null ? null : str(o, key);
        return v == null ? def : "true".equals(v) || "1".equals(v);
    }
}
