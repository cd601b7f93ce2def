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
 * The rice cookers' functions: "riceCookerFunctions" are official functions of the rice cooker
 * (group "1") and the small cooker (group "3") put before the group's seeded rows, and
 * "riceCookerPrograms" give seeded official rows their program; each such function gets the cook
 * program the device runs (cookScript), composed here from a base program of its kind.
 * <p>
 * Table "rices": rows with userId 0 are everybody's library, other rows belong to the user who
 * added them; isDefault rows cannot be deleted. A user who deletes a shared row gets a
 * "riceHidden" row {userId, riceId} instead. "riceBarcodes" are the kinds a scan can find,
 * "riceScripts" the cook curves per device group (proGroupType) and cook style, and
 * "riceCookerHistories" the cook records of the simulated cookers (added to "deviceCookHistories").
 */
final class RiceApi {
    private static final String RICE_API = "product-service/api/rice/";
    private static final String[] FIELDS = {"id", "name", "brand", "type", "pic", "isDefault"};
    /**
     * Base programs: "k" the rice cooker's (133 bytes), "sk1".."sk5" the small cooker's (176 bytes:
     * fine rice, quick rice, porridge, keep warm, stew). Both: [3..6] function id, [7] flags (0x40
     * can be reserved, 0x20 can keep warm), [8],[9] hours and minutes, [10..13] longest and
     * shortest time, [14],[15] the reservation, [17],[18] the rice kind.
     */
    private static final String[][] BASES = {
            {"k", "01100100000001e101000400000000800000000000aa0000000000000000052d0a0f3c0a1e91ff820e01ff05ff78826eff10ff786e02690f0fff826eff691000ff826eff69100069ff55ff00500069030103690000085a020000af006b0401036c0000095a04000119006e0701046f00000a5a0401ffff00700801047100000c5a0401d2ea"},
            {"sk1", "02010000000001e101000000000000800101050814000000002091827d7800050091822d781c0a0091823c781c1e0091ff7d7820ffff91827d78000500ffff7d78ffffff91827d78000d00ff827d78ff000091827d7800000091827d7800ffff91826978ff015a5a016e781401107d00780a0401d75a016e781801167d00780a0402145a016e7b1a011880007a0c06ffff5a016e7b1c001a85007d0c0620050000000000000000000000000000007533"},
            {"sk2", "02010100000002e100280000000000800101050614000000002091827d7800000091824678200000918246781c1e0091ff7d7820ffff91827d78000500ffff7d78ffffff91827d78000d00ff827d78ff000082827d7800000091827d7800ffff91826678ff0169570163781401127d00780a04029b5a0163781801167d00780a0603005a016e7b1c01147e007a0a06ffff5a016e7b1c001687007d0a062005000000000000000000000000000000ef20"},
            {"sk3", "02010200000003e2011e0400002800800101050614000000002091827d7800000091827d7800000091827d78001e0091ff7d7820ffff91827d78001e0091ff7d78ffffff91827d78001e0091827d78060f0091827d7804000091827d7800000091827d780001f555025a2e1801062a0482030002eb55025a2c1801062c04820300032d55015a261801062e04820501ffff55015a261801062e048205012000000000000000000000000000000000c51e"},
            {"sk4", "02010200000004e2011e0400002800800101050614000000002091827d7800000091827d7800000091827d78001e0091ff7d7820ffff91827d78001e0091ff7d78ffffff91827d78001e0091827d78060f0091827d7804000091827d7800000091827d780001f555025a2e1801062a0482030002eb55025a2c1801062c04820300032d55015a261801062e04820501ffff55015a261801062e048205012000000000000000000000000000000000c51e"},
            {"sk5", "02010400000005e601000100000a00800102050a14000000002091827d7800000091827d7800000091827d78001e00915a7d7820000091827d7800000091826e78ff000091827d7800000091826e7810ffff91827d78ff000091827d7800000091827d780000a082007882140010871478030000eb820078821400108714780300012d8200788214001087147a0501ffff8200788214001087147d0501200000000000000000000000000000000020b5"},
    };
    /** Fields of a program that go on the function row as they are. */
    private static final String[] ROW_FIELDS = {"defaultFunctionId", "allowEdit", "functionTips", "minDuration", "maxDuration"};

    private final Store s;

    private RiceApi(Store s) {
        this.s = s;
    }

    static void register(Router r, Store store) {
        final RiceApi a = new RiceApi(store);
        a.seed();
        r.get(RICE_API + "list", q -> a.list(store.userByToken(q.token())));
        r.get(RICE_API + "details/{riceId}", a::details);
        r.post(RICE_API + "add", a::add);
        r.post(RICE_API + "delete", a::delete);
        r.get(RICE_API + "scanBarcode", a::scan);
        r.get(RICE_API + "cook/script/getByriceIdAndTaste", a::script);
    }

    /** Puts the new functions before their group's seeded rows and gives every program its cookScript. */
    private void seed() {
        List<JsonObject> rows = s.table("officialFunctions");
        List<JsonObject> added = s.table("riceCookerFunctions");
        List<JsonObject> out = new ArrayList<>();
        List<String> placed = new ArrayList<>();
        for (JsonObject row : rows) {
            String group = String.valueOf(str(row, "proGroupType"));
            if (!placed.contains(group)) {
                placed.add(group);
                for (JsonObject f : added) if (group.equals(str(f, "proGroupType"))) out.add(f.deepCopy());
            }
            out.add(row);
        }
        for (JsonObject f : added) if (!placed.contains(str(f, "proGroupType"))) out.add(f.deepCopy());
        rows.clear();
        rows.addAll(out);
        for (JsonObject h : s.table("riceCookerHistories")) s.table("deviceCookHistories").add(h.deepCopy());
        for (JsonObject row : rows) {
            JsonObject program = row.has("base") ? row : null;
            for (JsonObject p : s.where("riceCookerPrograms", "functionId", num(row, "id"))) program = p;
            if (program == null) continue;
            for (String k : ROW_FIELDS) if (program.has(k)) row.add(k, program.get(k).deepCopy());
            row.addProperty("cookScript", program(program, num(row, "id"), (int) num(row, "duration")));
            for (String k : new String[]{"base", "canOrder", "keepWarm"}) row.remove(k);
        }
    }

    /** The function's program: its base with the id (the built-in id when it has one), flags and times. */
    private static String program(JsonObject p, long functionId, int minutes) {
        String base = null;
        for (String[] b : BASES) if (b[0].equals(str(p, "base"))) base = b[1];
        if (base == null) throw new IllegalStateException("unknown base program: " + str(p, "base"));
        byte[] b = new byte[base.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(base.substring(2 * i, 2 * i + 2), 16);
        long id = num(p, "defaultFunctionId") > 0 ? num(p, "defaultFunctionId") : functionId;
        for (int i = 0; i < 4; i++) b[3 + i] = (byte) (id >> (24 - 8 * i));
        b[7] = (byte) ((b[7] & 0x9F) | ("true".equals(str(p, "canOrder")) ? 0x40 : 0) | ("true".equals(str(p, "keepWarm")) ? 0x20 : 0));
        int[] times = {minutes, (int) num(p, "maxDuration"), (int) num(p, "minDuration")};
        for (int i = 0; i < 3; i++) {
            b[8 + 2 * i] = (byte) (times[i] / 60);
            b[9 + 2 * i] = (byte) (times[i] % 60);
        }
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xFF));
        return sb.toString();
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
     * The cook curve (a program of its base) for the device group and cook style ("1100" fine, "1200" quick) with the rice
     * kind written into it (bytes 17-18 of the program); the taste sets its time (the softer "4011" 5 minutes longer, the
     * firmer "4121" 5 minutes shorter than "4111"); elelevel picks nothing more here.
     */
    private Object script(Request q) throws ApiException {
        String group = q.need("proGroupType");
        String style = q.need("cookStyle");
        long riceId = q.intParam("riceId", 0);
        String taste = q.need("taste");
        JsonObject rice = s.byId("rices", riceId);
        if (rice == null) throw new ApiException(404, "米种不存在");
        for (JsonObject o : s.where("riceScripts", "proGroupType", group)) {
            if (!style.equals(str(o, "cookStyle"))) continue;
            int minutes = (int) num(o, "duration") + ("4011".equals(taste) ? 5 : "4121".equals(taste) ? -5 : 0);
            String content = program(o, 0, minutes);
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
