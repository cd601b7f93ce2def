// Stand-in for the app's backend server: system-service (messages, notification switches, receiving address,
// FAQ, feedback), address-service regions, the search endpoints and the comment inbox.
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
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Read marks and prize confirmations are kept on the message and comment rows as lists of user
 * ids ("readBy", "confirmedBy"); each user has at most one receiving address.
 */
final class SystemApi {
    private static final String[] FLAGS = {"cookFinishMsg", "choiceMsg", "activityMsg"};
    private static final String[] LEVEL_KEYS = {"province", "city", "district"};

    private final Store s;

    private SystemApi(Store s) {
        this.s = s;
    }

    static void register(Router r, Store store) {
        final SystemApi a = new SystemApi(store);
        String sys = "system-service/api/system/";
        r.get(sys + "sysMsg", a::sysMessages);
        r.get(sys + "sysMsgRead", q -> {
            JsonObject m = a.sysMessage(q, "sysId");
            mark(m, "readBy", store.needUser(q.token()));
            return "已读";
        });
        r.get(sys + "sysMsgDatail", q -> a.sysDetail(a.sysMessage(q, "sysId"), store.needUser(q.token())));
        r.post(sys + "updateSysMsg", a::confirmPrize);
        r.get(sys + "information/Information", q -> a.information(store.needUser(q.token())));
        r.post(sys + "information/update", a::updateInformation);
        r.get("system-service/api/receive/address/get/address", q -> a.address(store.needUser(q.token())));
        r.post("system-service/api/receive/address/add", a::saveAddress);
        r.get("address-service/api/address/listByLevel", a::regions);
        r.get("system-service/api/faq/list", q -> a.faqs());
        r.post("system-service/api/feedback/add", a::feedback);
        r.get("recipe-service/api/esRecipe/search", a::searchRecipes);
        r.get("homepage-service/api/esSpecialTopic/specialTopic/search", a::searchTopics);
        r.get("recipe-service/api/comment/user", a::commentInbox);
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static boolean marked(JsonObject row, String key, JsonObject user) {
        if (user == null || !row.has(key)) return false;
        for (JsonElement e : row.getAsJsonArray(key)) if (e.getAsLong() == num(user, "id")) return true;
        return false;
    }

    private static void mark(JsonObject row, String key, JsonObject user) {
        if (marked(row, key, user)) return;
        if (!row.has(key)) row.add(key, new JsonArray());
        row.getAsJsonArray(key).add(new JsonPrimitive(num(user, "id")));
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows, final String timeKey) {
        List<JsonObject> l = new ArrayList<>(rows);
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                int c = Long.compare(time(str(y, timeKey)), time(str(x, timeKey)));
                return c != 0 ? c : Long.compare(num(y, "id"), num(x, "id"));
            }
        });
        return l;
    }

    private static boolean contains(JsonObject row, String keyword, String... fields) {
        for (String f : fields) {
            String v = str(row, f);
            if (v != null && v.toLowerCase().contains(keyword.toLowerCase())) return true;
        }
        return false;
    }

    private static JsonObject copy(JsonObject row, String... drop) {
        JsonObject o = row.deepCopy();
        for (String d : drop) o.remove(d);
        return o;
    }

    // ---- system messages ----------------------------------------------------------------------

    /**
     * The red points of the message centre ("0" = something unread): sysMsgRed while one of the
     * user's system messages is unopened, commentRed while the comment inbox holds unread ones,
     * msgRed when either does (ContentApi also sets it for unseen likes).
     */
    static void unread(Store s, JsonObject user, JsonObject o) {
        if (user == null) return;
        SystemApi a = new SystemApi(s);
        boolean sys = false, comment = false;
        for (JsonObject m : s.table("sysMessages"))
            sys |= a.forUser(m, user) && !marked(m, "readBy", user);
        for (JsonObject c : a.inbox(user)) comment |= !marked(c, "readBy", user);
        o.addProperty("sysMsgRed", sys ? "0" : "1");
        o.addProperty("commentRed", comment ? "0" : "1");
        o.addProperty("msgRed", sys || comment ? "0" : "1");
    }

    private boolean forUser(JsonObject m, JsonObject user) {
        return num(m, "userId") == 0 || num(m, "userId") == num(user, "id");
    }

    /** The message named by the parameter, when it is for everyone (userId 0) or for the caller. */
    private JsonObject sysMessage(Request q, String param) throws ApiException {
        JsonObject user = s.needUser(q.token());
        JsonObject m = s.byId("sysMessages", q.intParam(param, -1));
        if (m == null || !forUser(m, user))
            throw new ApiException(404, "消息不存在");
        return m;
    }

    private JsonObject sysItem(JsonObject m, JsonObject user) {
        JsonObject o = copy(m, "readBy", "confirmedBy", "userId");
        o.addProperty("read", marked(m, "readBy", user) ? "1" : "0");
        return o;
    }

    private Object sysMessages(Request q) throws ApiException {
        JsonObject user = s.needUser(q.token());
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject m : newestFirst(s.table("sysMessages"), "createTime")) if (forUser(m, user)) mine.add(m);
        JsonArray out = new JsonArray();
        for (JsonObject m : ContentApi.page(mine, q, 20)) out.add(sysItem(m, user));
        return out;
    }

    /** A message with, for a prize, whether the caller has an address, which one, and the confirm state. */
    private JsonObject sysDetail(JsonObject m, JsonObject user) {
        JsonObject o = sysItem(m, user);
        if ("1".equals(str(m, "prizeType"))) {
            JsonObject address = s.first("addresses", "userId", num(user, "id"));
            o.addProperty("hasAddress", address == null ? "0" : "1");
            if (address != null) o.add("receiveAddress", copy(address, "userId"));
            o.addProperty("confirm", marked(m, "confirmedBy", user) ? "1" : "0");
        }
        return o;
    }

    private Object confirmPrize(Request q) throws ApiException {
        JsonObject user = s.needUser(q.token());
        JsonObject m = sysMessage(q, "id");
        if (!"1".equals(str(m, "prizeType"))) throw new ApiException(400, "该消息不是获奖通知");
        if (System.currentTimeMillis() > time(str(m, "endTime"))) throw new ApiException(400, "已超过领奖期限");
        if (s.first("addresses", "userId", num(user, "id")) == null) throw new ApiException(400, "请先填写收货地址");
        mark(m, "confirmedBy", user);
        mark(m, "readBy", user);
        return "确认成功";
    }

    // ---- notification switches ----------------------------------------------------------------

    private JsonObject flags(JsonObject user) {
        if (!user.has("information")) user.add("information", new JsonObject());
        JsonObject f = user.getAsJsonObject("information");
        for (String k : FLAGS) if (!f.has(k)) f.addProperty(k, "1");
        return f;
    }

    private Object information(JsonObject user) {
        JsonObject o = flags(user).deepCopy();
        o.addProperty("id", num(user, "id"));
        o.addProperty("userId", num(user, "id"));
        return o;
    }

    private Object updateInformation(Request q) throws ApiException {
        JsonObject user = s.needUser(q.token());
        JsonObject f = flags(user);
        boolean any = false;
        for (String k : FLAGS) {
            String v = q.param(k);
            if (v == null) continue;
            if (!v.matches("[01]")) throw new ApiException(400, "参数格式错误: " + k);
            f.addProperty(k, v);
            any = true;
        }
        if (!any) throw new ApiException(400, "没有要修改的设置");
        return information(user);
    }

    // ---- receiving address and regions --------------------------------------------------------

    private Object address(JsonObject user) {
        JsonObject a = s.first("addresses", "userId", num(user, "id"));
        return a == null ? null : copy(a, "userId");
    }

    /** Adds the caller's address, or replaces it when there is one. */
    private Object saveAddress(Request q) throws ApiException {
        JsonObject user = s.needUser(q.token());
        String name = q.need("recipientsName");
        String mobile = UserApi.mobile(q.param("mobile"));
        String area = q.need("sendArea");
        String detail = q.need("detailedAddress");
        JsonObject a = s.first("addresses", "userId", num(user, "id"));
        if (a == null) {
            a = new JsonObject();
            a.addProperty("userId", num(user, "id"));
            s.insert("addresses", a);
        }
        a.addProperty("recipientsName", name);
        a.addProperty("mobile", mobile);
        a.addProperty("sendArea", area);
        a.addProperty("detailedAddress", detail);
        a.addProperty("updateTime", Store.now());
        return "保存成功";
    }

    /** Level 0: the provinces; 1: the cities of province "name"; 2: the districts of city "name". */
    private Object regions(Request q) throws ApiException {
        int level = q.intParam("level", 0);
        if (level < 0 || level > 2) throw new ApiException(400, "参数格式错误: level");
        String parent = level == 0 ? null : q.need("name");
        JsonArray out = new JsonArray();
        for (JsonObject r : s.where("regions", "level", level)) {
            if (parent != null && !parent.equals(str(r, "parent"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty(LEVEL_KEYS[level] + "Id", num(r, "id"));
            o.addProperty(LEVEL_KEYS[level] + "Name", str(r, "name"));
            out.add(o);
        }
        if (parent != null && out.size() == 0 && s.first("regions", "name", parent) == null)
            throw new ApiException(404, "未知的地区: " + parent);
        return out;
    }

    // ---- FAQ and feedback -----------------------------------------------------------------------

    /** FAQDeviceInfo items: each product group that has questions, with them. */
    private Object faqs() {
        JsonArray out = new JsonArray();
        for (JsonObject g : s.table("productGroups")) {
            List<JsonObject> list = s.where("faqs", "proGroupType", str(g, "proGroupType"));
            if (list.isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("proGroupName", str(g, "proGroupName"));
            o.addProperty("proGroupType", str(g, "proGroupType"));
            JsonArray faqs = new JsonArray();
            for (JsonObject f : list) faqs.add(copy(f, "proGroupType"));
            o.add("faqList", faqs);
            out.add(o);
        }
        return out;
    }

    private Object feedback(Request q) throws ApiException {
        JsonObject user = s.userByToken(q.token());
        String text = q.need("description");
        JsonObject f = new JsonObject();
        f.addProperty("userId", user == null ? 0 : num(user, "id"));
        f.addProperty("description", text);
        JsonArray pictures = new JsonArray();
        if (q.body != null && q.body.isJsonObject() && q.body.getAsJsonObject().has("pictures")) {
            for (JsonElement p : q.array("pictures")) {
                if (!p.isJsonObject() || str(p.getAsJsonObject(), "picUrl") == null)
                    throw new ApiException(400, "参数格式错误: pictures");
                pictures.add(p.deepCopy());
            }
        }
        f.add("pictures", pictures);
        for (String k : new String[]{"systemVersion", "tokitVersion", "phoneModel", "productId"}) f.addProperty(k, q.param(k));
        s.insert("feedbacks", f);
        return "提交成功";
    }

    // ---- search -------------------------------------------------------------------------------

    /** Approved recipes whose name, description or device name holds the word, or of the named product's kind; most viewed first. */
    private Object searchRecipes(Request q) throws ApiException {
        String keyword = q.need("keyword");
        String type = q.param("proGroupType");
        JsonObject product = s.first("products", "proName", keyword);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject r : s.table("recipes")) {
            if ("1".equals(str(r, "delFlag")) || num(r, "auditState") != 2200) continue;
            if (type != null && !type.isEmpty() && !type.equals(str(r, "proGroupType"))) continue;
            if (contains(r, keyword, "name", "description", "proName")
                    || (product != null && str(product, "proType").equals(str(r, "proGroupType")))) hits.add(r);
        }
        Collections.sort(hits, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return Long.compare(num(y, "skimCount"), num(x, "skimCount"));
            }
        });
        JsonArray out = new JsonArray();
        for (JsonObject r : ContentApi.page(hits, q, 10)) {
            JsonObject o = new JsonObject();
            for (String f : new String[]{"id", "name", "proName", "description", "coverImg", "auditState", "delFlag", "skimCount"})
                if (r.has(f)) o.add(f, r.get(f).deepCopy());
            out.add(o);
        }
        return out;
    }

    private Object searchTopics(Request q) throws ApiException {
        String keyword = q.need("keyword");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject t : newestFirst(s.table("specialTopics"), "createTime"))
            if (!"1".equals(str(t, "delFlag")) && contains(t, keyword, "title", "description")) hits.add(t);
        return arr(ContentApi.page(hits, q, 20));
    }

    // ---- comment inbox ------------------------------------------------------------------------

    /**
     * Comments by others on the caller's works, or replies to the caller's comments, newest first
     * (commentType "0" = on a recipe, "1" = on a work). Fetching marks them read.
     */
    private List<JsonObject> inbox(JsonObject user) {
        long me = num(user, "id");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject c : newestFirst(s.table("comments"), "commentTime")) {
            if (num(c, "userId") == me || "1".equals(str(c, "delFlag"))) continue;
            JsonObject parent = num(c, "parentId") == 0 ? null : s.byId("comments", num(c, "parentId"));
            JsonObject work = "1".equals(str(c, "commentType")) ? s.byId("opus", num(c, "businessId")) : null;
            if ((parent != null && num(parent, "userId") == me) || (work != null && num(work, "userId") == me)) mine.add(c);
        }
        return mine;
    }

    private Object commentInbox(Request q) throws ApiException {
        JsonObject user = s.needUser(q.token());
        JsonArray out = new JsonArray();
        for (JsonObject c : ContentApi.page(inbox(user), q, 10)) {
            JsonObject o = copy(c, "readBy");
            o.addProperty("read", marked(c, "readBy", user) ? "1" : "0");
            mark(c, "readBy", user);
            JsonObject author = s.byId("users", num(c, "userId"));
            o.addProperty("nickName", str(author, "nickName"));
            o.addProperty("userIcon", str(author, "iconUrl"));
            JsonObject target = s.byId("1".equals(str(c, "commentType")) ? "opus" : "recipes", num(c, "businessId"));
            o.addProperty("coverImg", str(target, "coverImg"));
            o.addProperty("businessDelFlag", target == null ? "1" : String.valueOf(str(target, "delFlag")));
            o.addProperty("businessAuditState", str(target, "auditState"));
            out.add(o);
        }
        return out;
    }
}
