// Stand-in for the app's backend server: product-, system-, homepage- and recipe-service content endpoints.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

final class ContentApi {
    private static final String OPUS_APPROVED = "2200";

    private final Store s;

    private ContentApi(Store s) {
        this.s = s;
    }

    static void register(Router r, Store store) {
        final ContentApi a = new ContentApi(store);
        // product-service
        r.get("product-service/api/kitchen/index", a::kitchenIndex);
        r.get("product-service/api/product/all", q -> pick(store.table("productGroups"),
                "id", "proGroupName", "proGroupType", "createTime", "updateTime", "icon"));
        r.get("product-service/product/rpc/list", q -> pick(store.table("products"),
                "id", "proName", "proModel", "proIcon", "proType", "proDes", "proGroupId"));
        r.post("product-service/api/device/register", a::registerDevice);
        // system-service
        r.get("system-service/api/version/software", a::version);
        r.get("system-service/api/system/redPoint", a::redPoint);
        r.get("system-service/api/hotsearch/list", q -> pick(store.table("hotWords"), "id", "name", "createTime"));
        // homepage-service
        r.get("homepage-service/api/homepage/index", a::homepage);
        r.post("homepage-service/api/homepage/anotherBatch", a::anotherBatch);
        // recipe-service (community)
        r.get("recipe-service/api/activity/index", q -> {
            store.markSeen(store.userByToken(q.token()), "activity");
            return a.activities(a.sortedActivities().subList(0, Math.min(3, store.table("activities").size())), store.userByToken(q.token()));
        });
        r.get("recipe-service/api/activity/list", q -> {
            store.markSeen(store.userByToken(q.token()), "activity");
            return a.activities(page(a.sortedActivities(), q, 10), store.userByToken(q.token()));
        });
        r.get("recipe-service/api/opus/acquire", a::myOpus);
        r.get("recipe-service/api/figures/opus/index", a::kols);
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Page {@code limit} (1-based) of size {@code offset}, as the app sends them. */
    static <T> List<T> page(List<T> all, Request q, int defSize) throws ApiException {
        int page = Math.max(1, q.intParam("limit", 1));
        int size = Math.min(100, Math.max(1, q.intParam("offset", defSize)));
        long from = (long) (page - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    /** Copies of the rows with only the named fields. */
    static JsonArray pick(List<JsonObject> rows, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject o = new JsonObject();
            for (String f : fields) if (row.has(f)) o.add(f, row.get(f).deepCopy());
            out.add(o);
        }
        return out;
    }

    private static boolean deleted(JsonObject o) {
        return "1".equals(str(o, "delFlag"));
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> l = new ArrayList<>(rows);
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                int c = Long.compare(time(str(y, "createTime")), time(str(x, "createTime")));
                return c != 0 ? c : Long.compare(num(y, "id"), num(x, "id"));
            }
        });
        return l;
    }

    // ---- product-service ----------------------------------------------------------------------

    private Object kitchenIndex(Request q) throws ApiException {
        String type = q.need("proGroupType");
        JsonObject group = s.first("productGroups", "proGroupType", type);
        if (group == null) throw new ApiException(400, "未知的产品类型: " + type);
        JsonObject user = s.userByToken(q.token());
        JsonObject o = new JsonObject();
        o.add("banners", arr(s.where("banners", "proGroupType", type)));
        o.add("officialFunctions", arr(s.where("officialFunctions", "proGroupType", type)));
        List<JsonObject> custom = new ArrayList<>();
        if (user != null)
            for (JsonObject f : s.where("customFunctions", "proGroupType", type))
                if (num(f, "userId") == num(user, "id")) custom.add(f);
        o.add("customFunctionList", arr(custom));
        List<JsonObject> rices = new ArrayList<>();
        if ("true".equals(str(group, "rice")))
            for (JsonObject rice : s.table("rices"))
                if (num(rice, "userId") == 0 || (user != null && num(rice, "userId") == num(user, "id"))) rices.add(rice);
        o.add("rices", arr(rices));
        o.addProperty("ovenCoverImg", str(group, "ovenCoverImg"));
        return o;
    }

    private Object registerDevice(Request q) throws ApiException {
        String deviceNo = q.need("deviceNo");
        String model = q.need("model");
        JsonObject d = s.first("devices", "deviceNo", deviceNo);
        if (d == null) {
            d = new JsonObject();
            d.addProperty("deviceNo", deviceNo);
            s.insert("devices", d);
        }
        d.addProperty("model", model);
        d.addProperty("userId", q.param("userId")); // the owner's MIoT user id
        JsonObject user = s.userByToken(q.token());
        if (user != null) d.addProperty("ownerId", num(user, "id"));
        d.addProperty("updateTime", Store.now());
        return "注册成功";
    }

    // ---- system-service -----------------------------------------------------------------------

    private Object version(Request q) throws ApiException {
        String type = q.param("type") == null ? "1" : q.param("type");
        JsonObject best = null;
        for (JsonObject v : s.where("versions", "type", type))
            if (best == null || num(v, "version") > num(best, "version")) best = v;
        if (best == null) throw new ApiException(404, "暂无版本信息");
        JsonObject o = new JsonObject();
        o.addProperty("version", String.valueOf(num(best, "version")));
        o.addProperty("releaseNotes", str(best, "releaseNotes"));
        o.addProperty("downloadUrl", str(best, "downloadUrl"));
        return o;
    }

    /** "0" = something new since the user last fetched that list, "1" = nothing new. */
    private Object redPoint(Request q) {
        JsonObject user = s.userByToken(q.token());
        long activity = 0, kol = 0, admire = 0;
        for (JsonObject a : s.table("activities")) activity = Math.max(activity, time(str(a, "createTime")));
        for (JsonObject a : s.table("opusAdmires")) {
            JsonObject w = s.byId("opus", num(a, "opusId"));
            if (w != null && num(w, "userId") == num(user, "id") && num(a, "userId") != num(user, "id"))
                admire = Math.max(admire, time(str(a, "createTime")));
        }
        for (JsonObject k : s.table("kols"))
            for (JsonObject o : s.where("opus", "userId", num(k, "userId")))
                if (OPUS_APPROVED.equals(str(o, "auditState"))) kol = Math.max(kol, time(str(o, "createTime")));
        String activityRed = red(user, "activity", activity), kolRed = red(user, "kol", kol);
        JsonObject o = new JsonObject();
        o.addProperty("activityRed", activityRed);
        o.addProperty("activityUpdateTime", activity == 0 ? null : Store.format(activity));
        o.addProperty("kolRed", kolRed);
        o.addProperty("kolUpdateTime", kol == 0 ? null : Store.format(kol));
        o.addProperty("photoRed", "0".equals(activityRed) || "0".equals(kolRed) ? "0" : "1");
        o.addProperty("photoUpdateTime", Math.max(activity, kol) == 0 ? null : Store.format(Math.max(activity, kol)));
        // Likes of the user's works by others since the user last looked; messages and comments: SystemApi.
        for (String k : new String[]{"sysMsg", "comment", "msg"}) o.addProperty(k + "Red", "1");
        String admireRed = red(user, "admire", admire);
        o.addProperty("admireRed", admireRed);
        SystemApi.unread(s, user, o);
        if ("0".equals(admireRed)) o.addProperty("msgRed", "0");
        return o;
    }

    private String red(JsonObject user, String kind, long updated) {
        return user != null && updated > s.seenAt(user, kind) ? "0" : "1";
    }

    // ---- homepage-service ---------------------------------------------------------------------

    /** The discover feed: the seed's items, filled from the recipes, activities and the caller's history. */
    private Object homepage(Request q) {
        JsonObject user = s.userByToken(q.token());
        JsonArray list = new JsonArray();
        for (JsonObject item : s.table("discover")) {
            if (deleted(item) || "0".equals(str(item, "onlineFlag"))) continue;
            JsonObject d = item.deepCopy();
            if (!d.has("coverType")) d.addProperty("coverType", "0");
            String type = str(d, "pageType");
            if ("0".equals(type)) {
                JsonObject recipe = s.byId("recipes", num(d, "bussinessId"));
                if (recipe == null || deleted(recipe)) continue;
                fill(d, "title", str(recipe, "name"));
                fill(d, "description", str(recipe, "description"));
                fill(d, "coverImg", str(recipe, "coverImg"));
                boolean video = "true".equals(str(recipe, "isVideo")) && str(recipe, "videoUrl") != null;
                if (video) {
                    d.addProperty("coverType", "1");
                    d.addProperty("videoUrl", str(recipe, "videoUrl"));
                }
                d.addProperty("count", num(recipe, "skimCount"));
            } else if ("1".equals(type)) {
                JsonArray recipes = new JsonArray();
                for (JsonObject rec : tagged(num(d, "bussinessId"))) {
                    if (recipes.size() == 3) break;
                    recipes.add(pageRecipe(rec));
                }
                d.add("recipeList", recipes);
            } else if ("3".equals(type)) {
                if (user == null) continue;
                history(d, user);
            } else if ("6".equals(type)) {
                JsonObject act = s.byId("activities", num(d, "bussinessId"));
                if (act == null) continue;
                for (String f : new String[]{"description", "coverImg", "startTime", "endTime"}) fill(d, f, str(act, f));
                fill(d, "title", str(act, "name"));
            }
            list.add(d);
        }
        JsonObject o = new JsonObject();
        // The app keeps its cached feed unless this time is later, so a new login counts as a change.
        o.addProperty("lastUpdateTime", Store.format(Math.max(s.contentUpdated, s.seenAt(user, "login"))));
        o.add("homePageList", list);
        return o;
    }

    private static void fill(JsonObject d, String key, String value) {
        if (str(d, key) == null && value != null) d.addProperty(key, value);
    }

    private List<JsonObject> tagged(long tagId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : s.where("recipes", "tagId", tagId)) if (!deleted(r)) l.add(r);
        return l;
    }

    private static JsonObject pageRecipe(JsonObject r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", num(r, "id"));
        o.addProperty("name", str(r, "name"));
        o.addProperty("coverImg", str(r, "coverImg"));
        o.addProperty("videoUrl", str(r, "videoUrl"));
        o.addProperty("isVideo", "true".equals(str(r, "isVideo")));
        return o;
    }

    /** The weekly cooking card: the user's cook count and minutes in the week it names, and the share of users they beat. */
    private void history(JsonObject d, JsonObject user) {
        long now = System.currentTimeMillis(), from = time(new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(new Date(now - 6L * 24 * 3600 * 1000)));
        int count = 0, seconds = 0;
        for (JsonObject h : cooksSince(user, from)) {
            count++;
            seconds += num(h, "duration");
        }
        int others = 0, fewer = 0;
        for (JsonObject u : s.table("users")) {
            if (u == user) continue;
            others++;
            if (cooksSince(u, from).size() < count) fewer++;
        }
        d.addProperty("nickName", str(user, "nickName"));
        d.addProperty("coverImg", str(user, "iconUrl"));
        d.addProperty("count", count);
        d.addProperty("cookDuration", seconds / 60);
        d.addProperty("moreThanUserPercent", (others == 0 ? 100 : fewer * 100 / others) + "%");
        SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd");
        d.addProperty("historyDate", f.format(new Date(now - 6L * 24 * 3600 * 1000)) + "-" + f.format(new Date(now)));
    }

    private List<JsonObject> cooksSince(JsonObject user, long from) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject h : s.where("cookHistories", "userId", num(user, "id"))) if (time(str(h, "createTime")) >= from) l.add(h);
        return l;
    }

    /** The next recipes of the tag after the ones shown, wrapping round, as many as were shown. */
    private Object anotherBatch(Request q) throws ApiException {
        JsonArray shown = q.array("recipeIds");
        List<JsonObject> tagged = tagged(q.intParam("tagId", -1));
        JsonArray out = new JsonArray();
        if (tagged.isEmpty()) return out;
        int last = -1;
        for (JsonElement id : shown)
            for (int i = 0; i < tagged.size(); i++) if (num(tagged.get(i), "id") == id.getAsLong()) last = Math.max(last, i);
        int n = Math.min(tagged.size(), shown.size() == 0 ? 3 : shown.size());
        for (int i = 1; i <= n; i++) out.add(pageRecipe(tagged.get((last + i) % tagged.size())));
        return out;
    }

    // ---- recipe-service: community ------------------------------------------------------------

    private List<JsonObject> sortedActivities() {
        List<JsonObject> l = new ArrayList<>(s.table("activities"));
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return Long.compare(time(str(y, "startTime")), time(str(x, "startTime")));
            }
        });
        return l;
    }

    /** ActionInfo items, each with up to 6 approved works entered for it. */
    private JsonArray activities(List<JsonObject> acts, JsonObject viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject a : acts) {
            JsonObject o = a.deepCopy();
            if (!o.has("activityCustomContent")) o.add("activityCustomContent", new JsonArray());
            JsonArray works = new JsonArray();
            for (JsonObject w : newestFirst(s.where("opus", "activityId", num(a, "id")))) {
                if (works.size() == 6) break;
                if (OPUS_APPROVED.equals(str(w, "auditState")) && !deleted(w)) works.add(opus(w, viewer));
            }
            o.add("opusList", works);
            out.add(o);
        }
        return out;
    }

    /** An OpusInfo: the stored work plus its author's name and picture and its activity's name. */
    private JsonObject opus(JsonObject w, JsonObject viewer) {
        JsonObject o = w.deepCopy();
        JsonObject author = s.byId("users", num(w, "userId"));
        o.addProperty("opusId", num(w, "id"));
        o.addProperty("nickName", str(author, "nickName"));
        o.addProperty("userImg", str(author, "iconUrl"));
        JsonObject act = s.byId("activities", num(w, "activityId"));
        if (act != null) o.addProperty("activityName", str(act, "name"));
        JsonObject group = s.first("productGroups", "proGroupType", str(w, "proGroupType"));
        if (group != null) o.addProperty("proGroupName", str(group, "proGroupName"));
        o.addProperty("commentCount", CommunityApi.commentCount(s, w));
        o.addProperty("isAdmire", CommunityApi.liked(s, w, viewer));
        return o;
    }

    private Object myOpus(Request q) throws ApiException {
        JsonObject user = s.needUser(q.token());
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject w : newestFirst(s.where("opus", "userId", num(user, "id")))) if (!deleted(w)) mine.add(w);
        JsonArray out = new JsonArray();
        for (JsonObject w : page(mine, q, 10)) out.add(opus(w, user));
        return out;
    }

    /** KolPersonInfo items: the featured people with their latest 10 approved works. */
    private Object kols(Request q) throws ApiException {
        JsonObject viewer = s.userByToken(q.token());
        s.markSeen(viewer, "kol");
        JsonArray out = new JsonArray();
        for (JsonObject k : page(s.table("kols"), q, 5)) {
            JsonObject user = s.byId("users", num(k, "userId"));
            if (user == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("userId", num(k, "userId"));
            o.addProperty("nickName", str(user, "nickName"));
            o.addProperty("userImg", str(user, "iconUrl"));
            for (String f : new String[]{"introduce", "kolBackground", "kolBackgroundColor"}) o.addProperty(f, str(k, f));
            JsonArray works = new JsonArray();
            for (JsonObject w : newestFirst(s.where("opus", "userId", num(k, "userId")))) {
                if (works.size() == 10) break;
                if (OPUS_APPROVED.equals(str(w, "auditState")) && !deleted(w)) works.add(opus(w, viewer));
            }
            o.add("opusList", works);
            out.add(o);
        }
        return out;
    }
}
