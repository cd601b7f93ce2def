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
        r.post("product-service/api/oven/album/list", a::albums);
        r.get("product-service/api/oven/album/list/single", a::album);
        r.post("product-service/api/oven/album/delete", a::delete);
        r.post("product-service/live/video/device", a::live);
        r.post("product-service/live/video/screenshot", a::screenshot);
        r.post("product-service/live/video/rec", a::record);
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
}
