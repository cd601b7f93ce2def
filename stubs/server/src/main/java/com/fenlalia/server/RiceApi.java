// Stand-in for the app's backend server: product-service rice kinds (the user's rice library) and the rice cook curves of the rice cookers.
package com.fenlalia.server;

import static com.fenlalia.server.Store.num;
import static com.fenlalia.server.Store.str;

import com.fenlalia.server.Router.ApiException;
import com.fenlalia.server.Router.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Table "rices": rows with userId 0 are everybody's library, other rows belong to the user who
 * added them; isDefault rows cannot be deleted. A user who deletes a shared row gets a
 * "riceHidden" row {userId, riceId} instead. "riceBarcodes" are the kinds a scan can find,
 * "riceScripts" the cook curves per device group (proGroupType) and cook style.
 */
final class RiceApi {
    private static final String P = "product-service/api/rice/";
    private static final String[] FIELDS = {"id", "name", "brand", "type", "pic", "isDefault"};

    private final Store s;

    private RiceApi(Store s) {
        this.s = s;
    }

    static void register(Router r, Store store) {
        final RiceApi a = new RiceApi(store);
        r.get(P + "list", q -> a.list(store.userByToken(q.token())));
        r.get(P + "details/{riceId}", a::details);
        r.post(P + "add", a::add);
        r.post(P + "delete", a::delete);
        r.get(P + "scanBarcode", a::scan);
        r.get(P + "cook/script/getByriceIdAndTaste", a::script);
    }

    /** The user's library: shared kinds not hidden by the user, then the user's own; defaults first. */
    private JsonArray list(JsonObject user) {
        List<JsonObject> rows = new ArrayList<>();
        long uid = user == null ? -1 : num(user, "id");
        for (JsonObject o : s.table("rices")) {
            if (num(o, "userId") == 0 ? !hidden(uid, num(o, "id")) : num(o, "userId") == uid) rows.add(o);
        }
        JsonArray out = new JsonArray();
        for (int pass = 0; pass < 2; pass++)
            for (JsonObject o : rows)
                if (isDefault(o) == (pass == 0)) out.add(view(o));
        return out;
    }

    private Object details(Request q) throws ApiException {
        long id;
        try {
            id = Long.parseLong(q.vars.get("riceId"));
        } catch (NumberFormatException e) {
            throw new ApiException(400, "参数格式错误: riceId");
        }
        JsonObject o = s.byId("rices", id);
        if (o == null) throw new ApiException(404, "米种不存在");
        return view(o);
    }

    private Object add(Request q) throws ApiException {
        JsonObject user = s.needUser(q.token());
        JsonObject o = new JsonObject();
        o.addProperty("userId", num(user, "id"));
        o.addProperty("name", q.need("name"));
        o.addProperty("brand", q.need("brand"));
        o.addProperty("pic", q.need("pic"));
        o.addProperty("isDefault", false);
        return view(s.insert("rices", o));
    }

    /** Body: the Rice objects to remove from the user's library. Default kinds stay. */
    private Object delete(Request q) throws ApiException {
        JsonObject user = s.needUser(q.token());
        long uid = num(user, "id");
        int removed = 0;
        for (JsonElement e : q.array(null)) {
            if (!e.isJsonObject()) throw new ApiException(400, "参数格式错误: body");
            JsonObject o = s.byId("rices", num(e.getAsJsonObject(), "id"));
            if (o == null || isDefault(o)) continue;
            if (num(o, "userId") == uid) {
                s.table("rices").remove(o);
                removed++;
            } else if (num(o, "userId") == 0 && !hidden(uid, num(o, "id"))) {
                JsonObject h = new JsonObject();
                h.addProperty("userId", uid);
                h.addProperty("riceId", num(o, "id"));
                s.table("riceHidden").add(h);
                removed++;
            }
        }
        s.touch();
        return "已删除" + removed + "个米种";
    }

    /** A known bar code puts its kind into the user's library; an unknown one answers code 100. */
    private Object scan(Request q) throws ApiException {
        JsonObject user = s.needUser(q.token());
        JsonObject known = s.first("riceBarcodes", "barCode", q.need("barCode"));
        if (known == null) throw new ApiException(100, "未找到该米种，请手动添加");
        for (JsonElement e : list(user)) {
            JsonObject o = e.getAsJsonObject();
            if (str(known, "name").equals(str(o, "name")) && str(known, "brand").equals(str(o, "brand"))) return o;
        }
        JsonObject o = new JsonObject();
        o.addProperty("userId", num(user, "id"));
        for (String f : new String[]{"name", "brand", "type", "pic"}) if (known.has(f)) o.add(f, known.get(f).deepCopy());
        o.addProperty("isDefault", false);
        return view(s.insert("rices", o));
    }

    /**
     * The cook curve for the device group and cook style ("1100" fine, "1200" quick) with the rice
     * kind written into it (bytes 17-18 of the program); taste and elelevel pick nothing more here.
     */
    private Object script(Request q) throws ApiException {
        String group = q.need("proGroupType");
        String style = q.need("cookStyle");
        long riceId = q.intParam("riceId", 0);
        q.need("taste");
        JsonObject rice = s.byId("rices", riceId);
        if (rice == null) throw new ApiException(404, "米种不存在");
        for (JsonObject o : s.where("riceScripts", "proGroupType", group)) {
            if (!style.equals(str(o, "cookStyle"))) continue;
            String content = str(o, "content");
            content = content.substring(0, 34) + String.format("%04x", riceId & 0xFFFF) + content.substring(38);
            JsonObject out = new JsonObject();
            out.addProperty("id", num(o, "id"));
            out.addProperty("riceId", riceId);
            out.addProperty("content", content);
            return out;
        }
        throw new ApiException(404, "没有该米种的烹饪曲线");
    }

    private boolean hidden(long uid, long riceId) {
        for (JsonObject h : s.where("riceHidden", "userId", uid)) if (num(h, "riceId") == riceId) return true;
        return false;
    }

    private static boolean isDefault(JsonObject o) {
        return "true".equals(str(o, "isDefault"));
    }

    private static JsonObject view(JsonObject o) {
        JsonObject v = new JsonObject();
        for (String f : FIELDS) if (o.has(f)) v.add(f, o.get(f).deepCopy());
        return v;
    }
}
