// Stand-in for the app's backend server: the oven camera's album and live view (product-service oven/album and live/video).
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
import java.util.Iterator;
import java.util.List;

/**
 * Table "ovenAlbums": one row per photo (type "0") or video (type "1") an oven's camera took, with
 * deviceNo, deviceModel, coverImg, videoUrl, duration (s), size (MB) and createTime. Table
 * "ovenLives" (not seeded): one row per device whose live stream was asked for, with the
 * recording state. A screenshot adds a photo; ending a recording adds a video of the recorded length.
 */
final class OvenApi {
    private static final double PHOTO_MB = 0.4;
    private static final double VIDEO_MB_PER_MINUTE = 6;

    private final Store s;

    private OvenApi(Store s) {
        this.s = s;
    }

    static void register(Router r, Store store) {
        final OvenApi a = new OvenApi(store);
        a.seed();
        r.post("product-service/api/oven/album/list", a::albums);
        r.get("product-service/api/oven/album/list/single", a::album);
        r.post("product-service/api/oven/album/delete", a::delete);
        r.post("product-service/live/video/device", a::live);
        r.post("product-service/live/video/screenshot", a::screenshot);
        r.post("product-service/live/video/rec", a::record);
    }

    /**
     * Gives the seeded oven (group "2") and small-oven (group "4") functions what the plug-in reads:
     * the steps ("ovenOfficialPrograms" / "ovenCustomFunctionSteps"), the tips and the program the
     * device runs (cookScript); the ovens' cook records ("ovenCookHistories") join the devices' ones.
     */
    private void seed() {
        for (JsonObject p : s.table("ovenOfficialPrograms")) {
            JsonObject f = s.byId("officialFunctions", num(p, "functionId"));
            if (f == null) continue;
            for (String k : new String[]{"functionTips", "officialFunctionOvenInfos", "officialFunctionTipsIcons", "temperature"})
                if (p.has(k)) f.add(k, p.get(k).deepCopy());
            program(f);
        }
        for (JsonObject st : s.table("ovenCustomFunctionSteps")) {
            JsonObject f = s.byId("customFunctions", num(st, "customFunctionId"));
            if (f == null) continue;
            for (String k : new String[]{"customFunctionOvenInfoList", "customFunctionInfos"})
                if (st.has(k)) f.add(k, st.get(k).deepCopy());
            program(f);
        }
        for (JsonObject h : s.table("ovenCookHistories")) s.insert("deviceCookHistories", h.deepCopy());
    }

    /**
     * Puts the device program on an oven or small-oven function row (official or custom) from its
     * steps; rows of other groups are left alone.
     */
    static void program(JsonObject f) {
        String group = str(f, "proGroupType");
        boolean official = f.has("functionName");
        long id = num(f, "id");
        if ("2".equals(group)) {
            JsonArray steps = f.has("officialFunctionOvenInfos") ? f.getAsJsonArray("officialFunctionOvenInfos")
                    : f.has("customFunctionOvenInfoList") ? f.getAsJsonArray("customFunctionOvenInfoList") : new JsonArray();
            f.addProperty("cookScript", OvenProgram.oven(id, official ? 1 : steps.size() > 1 ? 3 : 2, steps));
        } else if ("4".equals(group)) {
            JsonArray steps = f.has("customFunctionInfos") ? f.getAsJsonArray("customFunctionInfos") : new JsonArray();
            f.addProperty("cookScript", official
                    ? OvenProgram.smallOven(id, (int) num(f, "temperature"), (int) num(f, "duration") * 60)
                    : OvenProgram.smallOvenSteps(id, steps));
        }
    }

    /** Body [{deviceNo, deviceModel}]: one album summary per device, in the order asked. */
    private Object albums(Request q) throws ApiException {
        s.needUser(q.token());
        JsonArray out = new JsonArray();
        for (JsonElement e : q.array(null)) {
            if (!e.isJsonObject()) throw new ApiException(400, "参数格式错误: body");
            JsonObject d = e.getAsJsonObject();
            out.add(summary(str(d, "deviceNo"), str(d, "deviceModel"), q, 50));
        }
        return out;
    }

    private Object album(Request q) throws ApiException {
        s.needUser(q.token());
        return summary(q.need("deviceNo"), q.need("model"), q, 40);
    }

    /** spaceUsage (MB), countPics and page {@code limit} of size {@code offset}, newest first. */
    private JsonObject summary(String deviceNo, String model, Request q, int size) throws ApiException {
        List<JsonObject> rows = rows(deviceNo);
        double used = 0;
        for (JsonObject row : rows) used += row.get("size").getAsDouble();
        JsonObject o = new JsonObject();
        o.addProperty("deviceNo", deviceNo);
        o.addProperty("deviceModel", model);
        o.addProperty("spaceUsage", Math.round(used * 100) / 100.0);
        o.addProperty("countPics", rows.size());
        o.add("ovenAlbumList", Store.arr(ContentApi.page(rows, q, size)));
        return o;
    }

    private List<JsonObject> rows(String deviceNo) {
        List<JsonObject> rows = s.where("ovenAlbums", "deviceNo", deviceNo);
        Collections.sort(rows, (x, y) -> {
            int c = Long.compare(time(str(y, "createTime")), time(str(x, "createTime")));
            return c != 0 ? c : Long.compare(num(y, "id"), num(x, "id"));
        });
        return rows;
    }

    /** Body [ids]: removes those photos and videos; an id that is not there fails the whole call. */
    private Object delete(Request q) throws ApiException {
        s.needUser(q.token());
        JsonArray ids = q.array(null);
        if (ids.size() == 0) throw new ApiException(400, "请选择要删除的内容");
        List<JsonObject> gone = new ArrayList<>();
        for (JsonElement id : ids) {
            JsonObject row = s.byId("ovenAlbums", id.getAsLong());
            if (row == null) throw new ApiException(404, "内容不存在或已删除");
            gone.add(row);
        }
        for (Iterator<JsonObject> it = s.table("ovenAlbums").iterator(); it.hasNext(); )
            if (gone.contains(it.next())) it.remove();
        s.touch();
        return "删除成功";
    }

    // ---- live view --------------------------------------------------------------------------

    private JsonObject stream(Request q) throws ApiException {
        String deviceNo = q.need("deviceNo");
        JsonObject live = s.first("ovenLives", "deviceNo", deviceNo);
        if (live == null) {
            live = new JsonObject();
            live.addProperty("deviceNo", deviceNo);
            live.addProperty("model", q.need("model"));
            live.addProperty("isRec", false);
            live.addProperty("recStart", 0L);
            live.addProperty("startAt", System.currentTimeMillis() / 1000);
            s.insert("ovenLives", live);
        }
        return live;
    }

    /** LivePlayInfo: the stream's play URLs, whether it records and for how long (s). */
    private Object live(Request q) throws ApiException {
        s.needUser(q.token());
        JsonObject live = stream(q);
        String deviceNo = str(live, "deviceNo");
        boolean rec = live.get("isRec").getAsBoolean();
        JsonObject o = new JsonObject();
        o.addProperty("isLiving", true);
        o.addProperty("isRec", rec);
        o.addProperty("rtmpPlayUrl", "rtmp://127.0.0.1/live/" + deviceNo);
        o.addProperty("hlsPlayUrl", "http://127.0.0.1/live/" + deviceNo + ".m3u8");
        o.addProperty("recDuration", rec ? recorded(live) : 0);
        o.addProperty("startAt", num(live, "startAt"));
        return o;
    }

    private static int recorded(JsonObject live) {
        return (int) Math.max(0, (System.currentTimeMillis() - num(live, "recStart")) / 1000);
    }

    private Object screenshot(Request q) throws ApiException {
        s.needUser(q.token());
        JsonObject live = stream(q);
        add(live, "0", 0, PHOTO_MB);
        return "截图成功";
    }

    /** startOrEnd true starts recording, false ends it and files the video. */
    private Object record(Request q) throws ApiException {
        s.needUser(q.token());
        JsonObject live = stream(q);
        boolean start = Boolean.parseBoolean(q.need("startOrEnd"));
        boolean rec = live.get("isRec").getAsBoolean();
        if (start == rec) throw new ApiException(400, start ? "正在录像中" : "当前没有在录像");
        live.addProperty("isRec", start);
        if (start) {
            live.addProperty("recStart", System.currentTimeMillis());
            return "开始录像";
        }
        int seconds = Math.max(1, recorded(live));
        add(live, "1", seconds, Math.max(0.1, VIDEO_MB_PER_MINUTE * seconds / 60));
        return "录像已保存";
    }

    private void add(JsonObject live, String type, int seconds, double mb) {
        JsonObject row = new JsonObject();
        row.addProperty("deviceNo", str(live, "deviceNo"));
        row.addProperty("deviceModel", str(live, "model"));
        row.addProperty("type", type);
        row.addProperty("duration", seconds);
        row.addProperty("size", Math.round(mb * 100) / 100.0);
        row = s.insert("ovenAlbums", row);
        long id = num(row, "id");
        row.addProperty("coverImg", "images/oven_album_" + id + ".png");
        row.addProperty("videoUrl", "1".equals(type) ? "videos/oven_album_" + id + ".mp4" : "");
    }

    /**
     * The ovens' cook programs. Big oven: 216 bytes, [2] menu slot, [3..6] function id, [8],[9]
     * hours and minutes in all, [16] kind (1 function, 2 one step, 3 several), [17] 2, up to 15
     * phases of 12 bytes from [26] ([28] heat type from the tubes and the fan, [29] 0x80 + hours,
     * [30] minutes, [31] 0xff, [32] bottom (or hot-air) temperature, [33] top temperature). Small
     * oven: 160 bytes, [8],[9],[20] hours, minutes and seconds in all, [18] kind (0 function, 1 one
     * step, 2 several), steps of 8 bytes from [28] ([29] 3, [30] minutes, [31] seconds, [34]
     * temperature).
     */
    static final class OvenProgram {
        private OvenProgram() {
        }

        static String oven(long id, int kind, JsonArray steps) {
            byte[] b = new byte[216];
            b[0] = 0x04;
            b[1] = 0x01;
            b[7] = (byte) 0xe0;
            b[10] = 4;
            b[17] = 2;
            b[16] = (byte) kind;
            id(b, id);
            int total = 0;
            for (int i = 0; i < steps.size() && i < 15; i++) {
                JsonObject st = steps.get(i).getAsJsonObject();
                int warm = Integer.parseInt(str(st, "warmMode"));
                int wind = Integer.parseInt(str(st, "windMode"));
                int top = (int) num(st, "topTubeTemp");
                int bottom = (int) num(st, "bottomTubeTemp");
                int minutes = (int) num(st, "duration");
                int heat = heatType(warm, wind, top, bottom);
                int o = 26 + 12 * i;
                b[o + 1] = (byte) (heat == 5 || heat == 7 || heat == 8 || heat == 9 ? 2
                        : heat == 4 || heat == 10 || heat == 11 || heat == 12 ? 1 : 0);
                b[o + 2] = (byte) heat;
                b[o + 3] = (byte) (0x80 | minutes / 60);
                b[o + 4] = (byte) (minutes % 60);
                b[o + 5] = (byte) 0xff;
                b[o + 6] = (byte) (heat == 5 ? (int) num(st, "windTemp") : bottom);
                b[o + 7] = (byte) top;
                total += minutes;
            }
            b[8] = (byte) (total / 60);
            b[9] = (byte) (total % 60);
            return hex(b);
        }

        /** The heat type for the tubes (0 both, 1 top, 2 bottom, 3 none) and the fan (0 hot, 1 cold, 2 off). */
        private static int heatType(int warm, int wind, int top, int bottom) {
            int[][] codes = {{9, 12, top == bottom ? 3 : 6}, {7, 10, 2}, {8, 11, 1}, {5, 4, 0}};
            return warm >= 0 && warm < 4 && wind >= 0 && wind < 3 ? codes[warm][wind] : 0;
        }

        static String smallOven(long id, int temperature, int seconds) {
            byte[] b = smallBase(id);
            b[18] = 0;
            step(b, 0, temperature, seconds);
            total(b, seconds);
            return hex(b);
        }

        /** Custom steps: definedValue the temperature, duration in minutes (as the small oven's step screen sets it). */
        static String smallOvenSteps(long id, JsonArray steps) {
            byte[] b = smallBase(id);
            int total = 0;
            for (int i = 0; i < steps.size() && i < 15; i++) {
                JsonObject st = steps.get(i).getAsJsonObject();
                int seconds = (int) num(st, "duration") * 60;
                step(b, i, (int) num(st, "definedValue"), seconds);
                total += seconds;
            }
            b[18] = (byte) (steps.size() > 1 ? 2 : 1);
            total(b, total);
            return hex(b);
        }

        private static byte[] smallBase(long id) {
            byte[] b = new byte[160];
            b[0] = 0x04;
            b[1] = 0x02;
            b[2] = 9;
            b[7] = (byte) 0xc1;
            b[10] = 4;
            b[19] = 2;
            id(b, id);
            return b;
        }

        private static void step(byte[] b, int i, int temperature, int seconds) {
            int o = 28 + 8 * i;
            b[o + 1] = 0x03;
            b[o + 2] = (byte) (seconds / 60 & 0x7f);
            b[o + 3] = (byte) (seconds % 60);
            b[o + 6] = (byte) temperature;
        }

        private static void total(byte[] b, int seconds) {
            b[8] = (byte) (seconds / 3600);
            b[9] = (byte) (seconds / 60 % 60);
            b[20] = (byte) (seconds % 60);
        }

        private static void id(byte[] b, long id) {
            b[3] = (byte) (id >> 24);
            b[4] = (byte) (id >> 16);
            b[5] = (byte) (id >> 8);
            b[6] = (byte) id;
        }

        private static String hex(byte[] b) {
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        }
    }
}
