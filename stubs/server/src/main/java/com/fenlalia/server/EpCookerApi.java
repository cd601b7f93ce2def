// Stand-in for the app's backend server: the pressure cooker's product-service endpoints (device function slots,
// official and custom functions, the custom cook picker, device info) and the function cards shown on works.
package com.fenlalia.server;

import static com.fenlalia.server.Store.arr;
import static com.fenlalia.server.Store.num;
import static com.fenlalia.server.Store.str;
import static com.fenlalia.server.Store.time;

import com.fenlalia.server.Router.ApiException;
import com.fenlalia.server.Router.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Tables: officialFunctions and customFunctions (shared with the kitchen pages), deviceFunctions
 * (the function list saved per device and product group; without one a device shows the group's
 * default functions, those with a defaultFunctionId), devices, cookHistories, and the custom cook
 * picker's epMaterials / epPractices / epTextures. The pressure cooker's cook scripts are made
 * here from a function's few parameters (see {@link #script}).
 */
final class EpCookerApi {
    private static final String P = "product-service/api/";
    private static final String EP = "5";

    private final Store s;

    private EpCookerApi(Store s) {
        this.s = s;
    }

    static void register(Router r, Store store) {
        final EpCookerApi a = new EpCookerApi(store);
        r.get(P + "customer/function/pressure/regredient/list", q -> arr(store.table("epMaterials")));
        r.get(P + "customer/function/pressure/practice/list",
                q -> arr(store.where("epPractices", "ingredientId", q.need("ingredientId"))));
        r.get(P + "customer/function/pressure/texture/list", a::textures);
        r.get(P + "practice/detail", a::practiceDetail);
        r.get(P + "official/function/detail", a::officialDetail);
        r.get(P + "official/function/list", q -> a.defaults(q.need("proGroupType")));
        r.get(P + "device/query", q -> a.deviceFunctions(q.need("deviceNo"), q.need("proGroupType")));
        r.post(P + "device/addAndSort", a::saveDeviceFunctions);
        r.get(P + "device/reset", q -> {
            store.table("deviceFunctions").remove(a.saved(q.need("deviceNo"), q.need("proGroupType")));
            return "重置成功";
        });
        r.post(P + "device/addFunctionCheck", a::functionCheck);
        r.get(P + "device/info", q -> a.deviceInfo(a.device(q.need("deviceNo"), q.param("model"))));
        r.post(P + "device/rename", a::renameDevice);
        r.get(P + "customer/function/detail", q -> a.custom(a.customRow(q.need("customFunctionId")), 0));
        r.post(P + "customer/function/add", a::addCustom);
        r.post(P + "customer/function/update", a::updateCustom);
        r.post(P + "customer/function/delete", a::deleteCustom);
        r.get("history-service/api/history/device", a::deviceHistory);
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
        o.addProperty("cookScript", script(practice, (int) num(texture, "taste"), 0, 0,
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

    // ---- official functions and the device's function slots ------------------------------------

    /** An official function as DeviceFunction / OfficialFunctionDetail; a pressure cooker one gets its cook script. */
    private JsonObject official(JsonObject row, int sequence) {
        JsonObject o = row.deepCopy();
        o.addProperty("type", "2");
        if (EP.equals(str(row, "proGroupType"))) {
            long deviceId = num(row, "defaultFunctionId");
            // the device knows its built-in functions (1..8) by that number, others by the server id
            long id = deviceId >= 1 && deviceId <= 8 ? deviceId : num(row, "id");
            int hold = hold(row);
            o.addProperty("cookScript", script(row, 1, id, sequence, new int[]{hold + 6, hold, hold - 4},
                    bool(row, "keepWarm", true)));
            o.add("textureList", arr(s.table("epTextures")));
        }
        if (sequence > 0) o.addProperty("sequence", sequence);
        return o;
    }

    private Object officialDetail(Request q) throws ApiException {
        JsonObject row = s.byId("officialFunctions", id(q.need("id")));
        if (row == null) throw new ApiException(404, "功能不存在");
        return official(row, 0);
    }

    /** The group's default functions, in the order of their defaultFunctionId. */
    private JsonArray defaults(String proGroupType) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : s.where("officialFunctions", "proGroupType", proGroupType))
            if (num(f, "defaultFunctionId") > 0) rows.add(f);
        Collections.sort(rows, Comparator.comparingLong(f -> num(f, "defaultFunctionId")));
        JsonArray out = new JsonArray();
        for (JsonObject f : rows) out.add(official(f, out.size() + 1));
        return out;
    }

    private JsonObject saved(String deviceNo, String proGroupType) {
        for (JsonObject d : s.where("deviceFunctions", "deviceNo", deviceNo))
            if (proGroupType.equals(str(d, "proGroupType"))) return d;
        return null;
    }

    /** The device's functions in slot order: the saved list, or the defaults; deleted functions drop out. */
    private JsonArray deviceFunctions(String deviceNo, String proGroupType) {
        JsonObject saved = saved(deviceNo, proGroupType);
        if (saved == null) return defaults(proGroupType);
        JsonArray out = new JsonArray();
        for (JsonElement e : saved.getAsJsonArray("list")) {
            JsonObject item = e.getAsJsonObject();
            boolean isOfficial = "2".equals(str(item, "type"));
            JsonObject row = s.byId(isOfficial ? "officialFunctions" : "customFunctions", num(item, "id"));
            if (row == null) continue;
            out.add(isOfficial ? official(row, out.size() + 1) : custom(row, out.size() + 1));
        }
        return out;
    }

    /** Keeps the list as ids and types, ordered by the sequence the app gave each. */
    private Object saveDeviceFunctions(Request q) throws ApiException {
        String deviceNo = q.need("deviceNo");
        String proGroupType = q.need("proGroupType");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : q.array("list")) {
            JsonObject f = e.getAsJsonObject();
            if (num(f, "id") <= 0 || str(f, "type") == null) throw new ApiException(400, "参数格式错误: list");
            JsonObject item = new JsonObject();
            item.addProperty("id", num(f, "id"));
            item.addProperty("type", str(f, "type"));
            item.addProperty("sequence", num(f, "sequence"));
            items.add(item);
        }
        Collections.sort(items, Comparator.comparingLong(i -> num(i, "sequence")));
        JsonObject row = saved(deviceNo, proGroupType);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("deviceNo", deviceNo);
            row.addProperty("proGroupType", proGroupType);
            s.insert("deviceFunctions", row);
        }
        row.addProperty("deviceModel", q.param("deviceModel"));
        row.add("list", arr(items));
        return "保存成功";
    }

    /** Whether each device already shows the function (businessId of the type "2" official / "1" custom). */
    private Object functionCheck(Request q) throws ApiException {
        String businessId = q.need("businessId");
        String type = q.need("type");
        JsonObject fn = s.byId("2".equals(type) ? "officialFunctions" : "customFunctions", id(businessId));
        if (fn == null) throw new ApiException(404, "功能不存在");
        String group = str(fn, "proGroupType");
        JsonArray devices = new JsonArray();
        for (JsonElement e : q.array("deviceList")) {
            JsonObject d = e.getAsJsonObject();
            boolean exist = false;
            for (JsonElement f : deviceFunctions(str(d, "deviceNo"), group))
                exist |= businessId.equals(str(f.getAsJsonObject(), "id")) && type.equals(str(f.getAsJsonObject(), "type"));
            JsonObject o = new JsonObject();
            o.addProperty("deviceNo", str(d, "deviceNo"));
            o.addProperty("model", str(d, "model"));
            o.addProperty("isExist", exist);
            devices.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("businessId", businessId);
        o.add("deviceList", devices);
        return o;
    }

    // ---- device info ----------------------------------------------------------------------------

    private JsonObject device(String deviceNo, String model) {
        JsonObject d = s.first("devices", "deviceNo", deviceNo);
        if (d == null) {
            d = new JsonObject();
            d.addProperty("deviceNo", deviceNo);
            d.addProperty("model", model);
            s.insert("devices", d);
        }
        return d;
    }

    /** DeviceInfo; the elevation is the city's, from the cityElevations table (0 when unknown). */
    private JsonObject deviceInfo(JsonObject d) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", str(d, "userId"));
        o.addProperty("model", str(d, "model"));
        o.addProperty("deviceNo", str(d, "deviceNo"));
        o.addProperty("city", str(d, "city"));
        JsonObject city = str(d, "city") == null ? null : s.first("cityElevations", "city", str(d, "city"));
        o.addProperty("elevation", city == null ? 0 : city.get("elevation").getAsFloat());
        o.addProperty("cameraSwitch", bool(d, "cameraSwitch", false));
        o.addProperty("watermarkSwitch", bool(d, "watermarkSwitch", false));
        return o;
    }

    private Object renameDevice(Request q) throws ApiException {
        JsonObject d = device(q.need("deviceNo"), q.param("model"));
        for (String f : new String[]{"city", "cameraSwitch", "watermarkSwitch"}) {
            String v = q.param(f);
            if (v == null) continue;
            if ("city".equals(f)) d.addProperty(f, v.trim());
            else d.addProperty(f, Boolean.parseBoolean(v));
        }
        d.addProperty("updateTime", Store.now());
        return deviceInfo(d);
    }

    // ---- custom functions -------------------------------------------------------------------------

    private JsonObject customRow(String id) throws ApiException {
        JsonObject row = s.byId("customFunctions", id(id));
        if (row == null) throw new ApiException(404, "该功能已删除");
        return row;
    }

    /**
     * A custom function as DeviceFunction / CustomerFunction: always with its step list (empty for a
     * pressure cooker one, which instead carries customFunctionPressureVo and the cook script).
     */
    private JsonObject custom(JsonObject row, int sequence) {
        JsonObject o = row.deepCopy();
        if (!o.has("customFunctionInfos")) o.add("customFunctionInfos", new JsonArray());
        JsonObject vo = row.has("customFunctionPressureVo") ? row.getAsJsonObject("customFunctionPressureVo") : null;
        if (vo != null) {
            JsonObject practice = s.byId("epPractices", num(vo, "practiceId"));
            JsonObject texture = s.byId("epTextures", num(vo, "textureId"));
            JsonObject material = s.byId("epMaterials", num(vo, "ingredientId"));
            String script = script(practice, (int) num(texture, "taste"), num(row, "id"), sequence,
                    (int) num(vo, "holdPressureDuration"), bool(vo, "autoKeepWarm", true));
            JsonObject v = vo.deepCopy();
            v.addProperty("cfId", num(row, "id"));
            v.addProperty("name", str(row, "name"));
            v.addProperty("cookScript", script);
            v.addProperty("ingredientName", str(material, "name"));
            v.addProperty("ingredientIcon", str(material, "icon"));
            v.addProperty("practiceName", str(practice, "name"));
            v.addProperty("practiceIcon", str(practice, "icon"));
            v.addProperty("textureName", str(texture, "name"));
            v.addProperty("textureIcon", str(texture, "icon"));
            o.add("customFunctionPressureVo", v);
            o.addProperty("cookScript", script);
        }
        if (sequence > 0) o.addProperty("sequence", sequence);
        return o;
    }

    /** Copies the fields the app sends for any kind of custom function onto the row. */
    private void fill(JsonObject row, Request q) throws ApiException {
        String name = q.need("name");
        row.addProperty("name", name);
        row.addProperty("type", q.need("type"));
        String group = q.need("proGroupType");
        row.addProperty("proGroupType", group);
        JsonObject g = s.first("productGroups", "proGroupType", group);
        if (g != null) {
            row.addProperty("proGroupId", num(g, "id"));
            row.addProperty("proGroupName", str(g, "proGroupName"));
        }
        JsonObject body = q.body.getAsJsonObject();
        for (String f : new String[]{"customFunctionInfos", "customFunctionOvenInfoList"})
            if (body.has(f) && body.get(f).isJsonArray()) row.add(f, body.get(f).deepCopy());
        if (body.has("customFunctionPressureVo") && body.get("customFunctionPressureVo").isJsonObject()) {
            JsonObject in = body.getAsJsonObject("customFunctionPressureVo");
            JsonObject practice = practice(String.valueOf(num(in, "ingredientId")), String.valueOf(num(in, "practiceId")));
            texture(practice, String.valueOf(num(in, "textureId")));
            JsonObject vo = new JsonObject();
            for (String f : new String[]{"ingredientId", "practiceId", "textureId", "holdPressureDuration"})
                vo.addProperty(f, num(in, f));
            vo.addProperty("autoKeepWarm", bool(in, "autoKeepWarm", true));
            row.add("customFunctionPressureVo", vo);
        }
    }

    private Object addCustom(Request q) throws ApiException {
        JsonObject user = s.needUser(q.token());
        JsonObject row = new JsonObject();
        row.addProperty("userId", num(user, "id"));
        fill(row, q);
        s.insert("customFunctions", row);
        return custom(row, 0);
    }

    private JsonObject ownCustom(Request q, String idParam) throws ApiException {
        JsonObject user = s.needUser(q.token());
        JsonObject row = customRow(q.need(idParam));
        if (num(row, "userId") != num(user, "id")) throw new ApiException(403, "无权修改该功能");
        return row;
    }

    private Object updateCustom(Request q) throws ApiException {
        JsonObject row = ownCustom(q, "id");
        fill(row, q);
        row.addProperty("updateTime", Store.now());
        s.touch();
        return custom(row, 0);
    }

    /** Deletes the function and takes it off every device list that showed it. */
    private Object deleteCustom(Request q) throws ApiException {
        JsonObject row = ownCustom(q, "customFunctionId");
        s.table("customFunctions").remove(row);
        for (JsonObject d : s.table("deviceFunctions")) {
            Iterator<JsonElement> it = d.getAsJsonArray("list").iterator();
            while (it.hasNext()) {
                JsonObject item = it.next().getAsJsonObject();
                if ("1".equals(str(item, "type")) && num(item, "id") == num(row, "id")) it.remove();
            }
        }
        s.touch();
        return "删除成功";
    }

    // ---- history and work cards ----------------------------------------------------------------------

    /** CookerHistory items of one device, newest first, page limit of size offset. */
    private Object deviceHistory(Request q) throws ApiException {
        List<JsonObject> rows = new ArrayList<>(s.where("cookHistories", "deviceNo", q.need("deviceNo")));
        Collections.sort(rows, (x, y) -> Long.compare(time(str(y, "createTime")), time(str(x, "createTime"))));
        return arr(ContentApi.page(rows, q, 20));
    }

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
            o.addProperty("recipeStepCount", recipe.has("steps") ? recipe.getAsJsonArray("steps").size() : 0);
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

    /** Hold-press minutes of an official function: "hold", else its duration less 10 minutes of heating. */
    private static int hold(JsonObject row) {
        if (row.has("hold")) return (int) num(row, "hold");
        return (int) Math.max(5, num(row, "duration") - 10);
    }

    static String script(JsonObject fn, int taste, long id, int sequence, int hold, boolean keepWarm) {
        return script(fn, taste, id, sequence, new int[]{hold, hold, hold}, keepWarm);
    }

    /**
     * The device's cook program (176 bytes as hex, CRC-16 at the end) for a function: fn gives
     * heat (minutes of cooking besides the hold press), pressure (false = cooks without
     * pressure), feed (halfway feed possible); taste is the one chosen (0 soft, 1 medium, 2 hard)
     * and holds the hold-press minutes of each taste (soft, medium, hard), kept within 5..90.
     */
    static String script(JsonObject fn, int taste, long id, int sequence, int[] holds, boolean keepWarm) {
        byte[] b = new byte[176];
        b[0] = 0x02;
        b[1] = 0x01;
        b[2] = (byte) sequence;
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
