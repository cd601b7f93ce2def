// Stand-in for the app's backend server: the functions of the cookers (official and custom), the function slots shown on each device, device info and a device's cooking history.
package com.fenlalia.server;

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
import java.util.List;

/**
 * Functions are the rows of "officialFunctions" (type "2" to the app) and "customFunctions" (the
 * user's own, type "0" fire steps or "1" a temperature step). A device shows up to 8 of them:
 * "deviceFunctions" keeps the list a user saved for a device and product group; a device never
 * saved shows the group's official functions. Induction hob functions (group "0") carry the
 * cook program the device runs (cookScript, 160 bytes in hex), composed here from the function:
 * one fire step for an official function ("ihOfficialPrograms" gives its fire level and limits),
 * the steps for a custom one ("ihCustomFunctionSteps" gives the seeded custom function's steps).
 */
final class CookerApi {
    private static final String PRODUCT_SERVICE = "product-service/api/";
    static final String IH_GROUP = "0";
    static final int SLOTS = 8;

    private final Store s;

    private CookerApi(Store s) {
        this.s = s;
    }

    static void register(Router r, Store store) {
        final CookerApi a = new CookerApi(store);
        a.seed();
        r.get(PRODUCT_SERVICE + "device/query", a::deviceFunctions);
        r.get(PRODUCT_SERVICE + "official/function/list", q -> a.reply(a.officials(q.need("proGroupType"))));
        r.get(PRODUCT_SERVICE + "official/function/detail", q -> a.official(q.need("id")));
        r.get(PRODUCT_SERVICE + "customer/function/detail", q -> a.reply(a.custom(q.need("customFunctionId"))));
        r.post(PRODUCT_SERVICE + "customer/function/add", q -> a.saveCustom(q, null));
        r.post(PRODUCT_SERVICE + "customer/function/update", q -> a.saveCustom(q, q.need("id")));
        r.post(PRODUCT_SERVICE + "customer/function/delete", a::deleteCustom);
        r.post(PRODUCT_SERVICE + "device/addFunctionCheck", a::check);
        r.post(PRODUCT_SERVICE + "device/addAndSort", a::addAndSort);
        r.get(PRODUCT_SERVICE + "device/reset", a::reset);
        r.get(PRODUCT_SERVICE + "device/info", a::info);
        r.post(PRODUCT_SERVICE + "device/rename", a::rename);
        r.get("history-service/api/history/device", a::history);
    }

    /** Puts the hob programs and the seeded custom steps on the function rows. */
    private void seed() {
        for (JsonObject p : s.table("ihOfficialPrograms")) {
            JsonObject f = s.byId("officialFunctions", num(p, "functionId"));
            if (f == null) continue;
            for (String k : new String[]{"allowEdit", "functionTips", "minDuration", "maxDuration"})
                if (p.has(k)) f.add(k, p.get(k).deepCopy());
            f.addProperty("cookScript", IhProgram.official(num(f, "id"), (int) num(f, "duration"), (int) num(p, "fire"),
                    "true".equals(str(p, "canOrder")), (int) num(p, "minDuration"), (int) num(p, "maxDuration")));
        }
        for (JsonObject st : s.table("ihCustomFunctionSteps")) {
            JsonObject f = s.byId("customFunctions", num(st, "customFunctionId"));
            if (f == null) continue;
            f.add("customFunctionInfos", st.get("customFunctionInfos").deepCopy());
            f.addProperty("cookScript", IhProgram.custom(num(f, "id"), str(f, "type"), f.getAsJsonArray("customFunctionInfos")));
        }
    }

    // ---- functions ------------------------------------------------------------------------------

    private List<JsonObject> officials(String group) {
        return s.where("officialFunctions", "proGroupType", group);
    }

    /** The app's DeviceFunction for an official row. */
    private static JsonObject officialReply(JsonObject f) {
        JsonObject o = f.deepCopy();
        o.addProperty("type", "2");
        if (!o.has("allowEdit")) o.addProperty("allowEdit", false);
        return o;
    }

    /** The app's DeviceFunction for a custom row (name also as functionName, as the host reads it). */
    private static JsonObject customReply(JsonObject f) {
        JsonObject o = f.deepCopy();
        o.addProperty("functionName", str(f, "name"));
        o.addProperty("allowEdit", false);
        if (!o.has("customFunctionInfos")) o.add("customFunctionInfos", new JsonArray());
        return o;
    }

    private JsonArray reply(List<JsonObject> officialRows) {
        JsonArray out = new JsonArray();
        for (JsonObject f : officialRows) out.add(officialReply(f));
        return out;
    }

    private JsonObject reply(JsonObject custom) {
        return customReply(custom);
    }

    private Object official(String id) throws ApiException {
        JsonObject f = s.byId("officialFunctions", number(id));
        if (f == null) throw new ApiException(404, "功能不存在");
        return officialReply(f);
    }

    private JsonObject custom(String id) throws ApiException {
        JsonObject f = s.byId("customFunctions", number(id));
        if (f == null) throw new ApiException(404, "功能不存在");
        return f;
    }

    /** A new or changed custom function of the caller; hob functions get their program. */
    private Object saveCustom(Request q, String id) throws ApiException {
        JsonObject user = s.needUser(q.token());
        String name = q.need("name");
        String type = q.need("type");
        String group = q.need("proGroupType");
        JsonObject f;
        if (id == null) {
            f = new JsonObject();
        } else {
            f = custom(id);
            if (num(f, "userId") != num(user, "id")) throw new ApiException(403, "无权修改该功能");
        }
        JsonObject body = q.body != null && q.body.isJsonObject() ? q.body.getAsJsonObject() : new JsonObject();
        for (String k : new String[]{"customFunctionInfos", "customFunctionOvenInfoList", "customFunctionPressureVo"})
            if (body.has(k)) f.add(k, body.get(k).deepCopy());
        if (IH_GROUP.equals(group)) IhProgram.checkSteps(type, f.getAsJsonArray("customFunctionInfos"));
        f.addProperty("name", name);
        f.addProperty("type", type);
        f.addProperty("proGroupType", group);
        f.addProperty("userId", num(user, "id"));
        JsonObject g = s.first("productGroups", "proGroupType", group);
        if (g != null) f.addProperty("proGroupName", str(g, "proGroupName"));
        if (id == null) s.insert("customFunctions", f);
        else s.touch();
        if (IH_GROUP.equals(group))
            f.addProperty("cookScript", IhProgram.custom(num(f, "id"), type, f.getAsJsonArray("customFunctionInfos")));
        if (EpCookerApi.GROUP.equals(group)) EpCookerApi.program(s, f);
        OvenApi.program(f); // the ovens' programs (groups "2" and "4")
        return customReply(f);
    }

    /** Deletes the caller's custom function and takes it off every device list. */
    private Object deleteCustom(Request q) throws ApiException {
        JsonObject user = s.needUser(q.token());
        JsonObject f = custom(q.need("customFunctionId"));
        if (num(f, "userId") != num(user, "id")) throw new ApiException(403, "无权删除该功能");
        s.table("customFunctions").remove(f);
        for (JsonObject d : s.table("deviceFunctions")) {
            JsonArray kept = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("list")) {
                JsonObject slot = e.getAsJsonObject();
                if (!(isCustom(str(slot, "type")) && num(slot, "id") == num(f, "id"))) kept.add(slot);
            }
            d.add("list", kept);
        }
        s.touch();
        return "删除成功";
    }

    private static boolean isCustom(String type) {
        return !"2".equals(type);
    }

    // ---- what a device shows ------------------------------------------------------------------------

    private JsonObject saved(String deviceNo, String group) {
        for (JsonObject d : s.table("deviceFunctions"))
            if (deviceNo.equals(str(d, "deviceNo")) && group.equals(str(d, "proGroupType"))) return d;
        return null;
    }

    /** The functions a device shows in a group, numbered 1..n; functions deleted since are left out. */
    private JsonArray shown(String deviceNo, String group) {
        JsonObject d = saved(deviceNo, group);
        JsonArray out = new JsonArray();
        if (d == null) {
            for (JsonObject f : officials(group)) {
                // the small cooker shows its five keys' own functions (defaultFunctionId); a favourite takes the fifth
                if ("3".equals(group) && !f.has("defaultFunctionId")) continue;
                if (out.size() < SLOTS) out.add(officialReply(f));
            }
        } else {
            for (JsonElement e : d.getAsJsonArray("list")) {
                JsonObject slot = e.getAsJsonObject();
                boolean custom = isCustom(str(slot, "type"));
                JsonObject f = s.byId(custom ? "customFunctions" : "officialFunctions", num(slot, "id"));
                if (f != null) out.add(custom ? customReply(f) : officialReply(f));
            }
        }
        for (int i = 0; i < out.size(); i++) out.get(i).getAsJsonObject().addProperty("sequence", i + 1);
        return out;
    }

    private Object deviceFunctions(Request q) throws ApiException {
        return shown(q.need("deviceNo"), q.need("proGroupType"));
    }

    /** Saves the list in the order of its sequence numbers: at most 8 existing functions. */
    private Object addAndSort(Request q) throws ApiException {
        s.needUser(q.token());
        String deviceNo = q.need("deviceNo");
        String group = q.need("proGroupType");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : q.array("list")) items.add(e.getAsJsonObject());
        if (items.isEmpty()) throw new ApiException(400, "至少保留一个功能");
        if (items.size() > SLOTS) throw new ApiException(400, "设备最多显示" + SLOTS + "个功能");
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return Long.compare(num(x, "sequence"), num(y, "sequence"));
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject it : items) {
            String type = str(it, "type") == null ? "2" : str(it, "type");
            boolean custom = isCustom(type);
            JsonObject f = s.byId(custom ? "customFunctions" : "officialFunctions", num(it, "id"));
            if (f == null) throw new ApiException(404, "功能不存在: " + num(it, "id"));
            JsonObject slot = new JsonObject();
            slot.addProperty("type", custom ? str(f, "type") : "2");
            slot.addProperty("id", num(f, "id"));
            list.add(slot);
        }
        JsonObject d = saved(deviceNo, group);
        if (d == null) {
            d = new JsonObject();
            d.addProperty("deviceNo", deviceNo);
            d.addProperty("proGroupType", group);
            s.insert("deviceFunctions", d);
        }
        d.addProperty("deviceModel", q.param("deviceModel"));
        d.add("list", list);
        s.touch();
        return "保存成功";
    }

    /** Back to the group's official functions. */
    private Object reset(Request q) throws ApiException {
        s.needUser(q.token());
        JsonObject d = saved(q.need("deviceNo"), q.need("proGroupType"));
        if (d != null) s.table("deviceFunctions").remove(d);
        s.touch();
        return "重置成功";
    }

    /** For each device, whether it shows the function (type "2" official, else custom). */
    private Object check(Request q) throws ApiException {
        long id = number(q.need("businessId"));
        boolean custom = !"2".equals(q.need("type"));
        JsonObject f = s.byId(custom ? "customFunctions" : "officialFunctions", id);
        JsonArray out = new JsonArray();
        for (JsonElement e : q.array("deviceList")) {
            JsonObject dev = e.getAsJsonObject();
            boolean exist = false;
            if (f != null && str(dev, "deviceNo") != null)
                for (JsonElement shownOne : shown(str(dev, "deviceNo"), str(f, "proGroupType"))) {
                    JsonObject g = shownOne.getAsJsonObject();
                    exist |= num(g, "id") == id && isCustom(str(g, "type")) == custom;
                }
            JsonObject o = new JsonObject();
            o.addProperty("deviceNo", str(dev, "deviceNo"));
            o.addProperty("model", str(dev, "model"));
            o.addProperty("isExist", exist);
            out.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("businessId", id);
        o.add("deviceList", out);
        return o;
    }

    // ---- device info and history ------------------------------------------------------------------

    /** The device row the host registered, or a new one. */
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

    private static JsonObject infoReply(JsonObject d) {
        JsonObject o = new JsonObject();
        o.addProperty("deviceNo", str(d, "deviceNo"));
        o.addProperty("model", str(d, "model"));
        o.addProperty("userId", str(d, "userId"));
        o.addProperty("city", str(d, "city"));
        o.addProperty("elevation", d.has("elevation") ? d.get("elevation").getAsFloat() : 0f);
        o.addProperty("cameraSwitch", "true".equals(str(d, "cameraSwitch")));
        o.addProperty("watermarkSwitch", "true".equals(str(d, "watermarkSwitch")));
        return o;
    }

    private Object info(Request q) throws ApiException {
        String deviceNo = q.need("deviceNo");
        JsonObject d = s.first("devices", "deviceNo", deviceNo);
        if (d != null) return infoReply(d);
        JsonObject o = new JsonObject();
        o.addProperty("deviceNo", deviceNo);
        o.addProperty("model", q.param("model"));
        return infoReply(o);
    }

    /** Changes the fields sent: city, cameraSwitch, watermarkSwitch. */
    private Object rename(Request q) throws ApiException {
        s.needUser(q.token());
        JsonObject d = device(q.need("deviceNo"), q.need("model"));
        boolean changed = false;
        for (String k : new String[]{"city", "cameraSwitch", "watermarkSwitch"}) {
            String v = q.param(k);
            if (v == null) continue;
            if ("city".equals(k) && v.trim().isEmpty()) throw new ApiException(400, "城市不能为空");
            d.addProperty(k, v.trim());
            changed = true;
        }
        if (!changed) throw new ApiException(400, "没有要修改的内容");
        d.addProperty("updateTime", Store.now());
        s.touch();
        return infoReply(d);
    }

    /** The device's cook records, newest first, page "limit" of "offset" records. */
    private Object history(Request q) throws ApiException {
        List<JsonObject> rows = new ArrayList<>(s.where("deviceCookHistories", "deviceNo", q.need("deviceNo")));
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return Long.compare(time(str(y, "createTime")), time(str(x, "createTime")));
            }
        });
        JsonArray out = new JsonArray();
        for (JsonObject h : ContentApi.page(rows, q, 20)) out.add(h.deepCopy());
        return out;
    }

    private static long number(String v) throws ApiException {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(400, "参数格式错误: " + v);
        }
    }

    /**
     * The induction hob's cook program: 160 bytes, [2] menu slot, [3..6] function id, [7] flags
     * (0x80 keep in menu, 0x40 can be reserved), [8],[9] hours and minutes, [10..13] longest and
     * shortest time, [18] kind (0 function, 1 one fire step, 2 several, 3 temperature), steps of 8
     * bytes from [28] ([29] 0x80 + hours, [30] minutes, [33] fire), CRC-16 in the last two.
     */
    static final class IhProgram {
        private static final String BASE = "030a0900000000800200040000000000000000000000000000000000008000dcb9001414";

        private IhProgram() {
        }

        private static byte[] base() {
            StringBuilder sb = new StringBuilder(BASE);
            for (int i = 1; i < 16; i++) sb.append("008000dcb9001414");
            byte[] b = new byte[160];
            for (int i = 0; i < 148; i++) b[i] = (byte) Integer.parseInt(sb.substring(2 * i, 2 * i + 2), 16);
            b[1] = 0x10;
            b[19] = 2;
            return b;
        }

        static String official(long id, int minutes, int fire, boolean canOrder, int min, int max) {
            byte[] b = base();
            id(b, id);
            if (canOrder) b[7] |= 0x40;
            b[8] = (byte) (minutes / 60);
            b[9] = (byte) (minutes % 60);
            b[10] = (byte) (max / 60);
            b[11] = (byte) (max % 60);
            b[12] = (byte) (min / 60);
            b[13] = (byte) (min % 60);
            b[33] = (byte) fire;
            return hex(b);
        }

        /** Type "0": the fire steps in order (with their step flags, if any); type "1": the temperature step. */
        static String custom(long id, String type, JsonArray steps) {
            byte[] b = base();
            id(b, id);
            int total = 0;
            for (int i = 0; steps != null && i < steps.size(); i++) {
                JsonObject st = steps.get(i).getAsJsonObject();
                int value = (int) num(st, "definedValue");
                int minutes = (int) num(st, "duration");
                if ("1".equals(type)) {
                    temperature(b, value, minutes);
                    total = minutes;
                    break;
                }
                int o = 28 + 8 * i;
                b[o] = (byte) num(st, "flags");
                b[o + 1] = (byte) (0x80 + minutes / 60);
                b[o + 2] = (byte) (minutes % 60);
                b[o + 5] = (byte) value;
                b[18] = (byte) (i == 0 ? 1 : 2);
                total += minutes;
            }
            b[8] = (byte) (total / 60);
            b[9] = (byte) (total % 60);
            return hex(b);
        }

        /** Heats to the temperature, then holds it (90% below 100 degrees) for the time. */
        private static void temperature(byte[] b, int temp, int minutes) {
            b[28] = 0x18;
            b[29] = (byte) 0x80;
            b[30] = 0x2d;
            b[31] = (byte) temp;
            b[32] = (byte) (temp + 20);
            b[33] = 0x46;
            b[36] = 0x08;
            b[37] = (byte) (0x80 + minutes / 60);
            b[38] = (byte) (minutes % 60);
            b[40] = (byte) (temp < 100 ? temp * 9 / 10 : temp);
            b[41] = (byte) (temp < 100 ? 10 : 45);
            b[18] = 3;
        }

        /** 1..3 fire steps of fire 1-99, or one step of 40-80 or 110-190 degrees; 1 to 240 minutes each. */
        static void checkSteps(String type, JsonArray steps) throws ApiException {
            if (!"0".equals(type) && !"1".equals(type)) throw new ApiException(400, "功能类型错误: " + type);
            int n = steps == null ? 0 : steps.size();
            if (n == 0) throw new ApiException(400, "请至少添加一个步骤");
            if (n > ("0".equals(type) ? 3 : 1)) throw new ApiException(400, "步骤数量超出限制");
            for (JsonElement e : steps) {
                JsonObject st = e.getAsJsonObject();
                long v = num(st, "definedValue");
                long m = num(st, "duration");
                boolean ok = "0".equals(type) ? v >= 1 && v <= 99 : (v >= 40 && v <= 80) || (v >= 110 && v <= 190);
                if (!ok) throw new ApiException(400, ("0".equals(type) ? "火力" : "温度") + "超出范围: " + v);
                if (m < 1 || m > 240) throw new ApiException(400, "时长超出范围: " + m);
            }
        }

        private static void id(byte[] b, long id) {
            b[3] = (byte) (id >> 24);
            b[4] = (byte) (id >> 16);
            b[5] = (byte) (id >> 8);
            b[6] = (byte) id;
        }

        private static String hex(byte[] b) {
            int crc = 0;
            for (int i = 0; i < b.length - 2; i++) {
                crc ^= (b[i] & 0xFF) << 8;
                for (int k = 0; k < 8; k++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            b[b.length - 2] = (byte) (crc >> 8);
            b[b.length - 1] = (byte) crc;
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(String.format("%02x", x & 0xFF));
            return sb.toString();
        }
    }
}
