// Stand-in for the app's backend server: the community (works, likes, comments, people, activities' works) and the
// homepage-service topics and explore page.
package com.fenlalia.server;

import static com.fenlalia.server.ContentApi.page;
import static com.fenlalia.server.ContentApi.pick;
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
import java.util.List;

/**
 * Works ("opus" rows) are 2100 under review, 2200 approved, 2300 refused; a new work starts under
 * review and only approved ones are shown to others. Likes are "opusAdmires" rows (opusId, userId),
 * comments "comments" rows (businessId, commentType "0" recipe / "1" work, parentId, delFlag).
 */
final class CommunityApi {
    private static final String RECIPE_SERVICE = "recipe-service/api/";
    private static final String HOMEPAGE_SERVICE = "homepage-service/api/";
    private static final String APPROVED = "2200";
    private static final String UNDER_REVIEW = "2100";

    private final Store s;

    private CommunityApi(Store s) {
        this.s = s;
    }

    static void register(Router r, Store store) {
        final CommunityApi a = new CommunityApi(store);
        // homepage-service
        r.get(HOMEPAGE_SERVICE + "homepage/exploreMore", a::exploreMore);
        r.get(HOMEPAGE_SERVICE + "specialTopic/list", q -> a.topics(page(a.visibleTopics(), q, 10)));
        r.get(HOMEPAGE_SERVICE + "specialTopic/{id}/info", a::topic);
        // recipe-service: activities and people
        r.get(RECIPE_SERVICE + "activity/detail", a::activityDetail);
        r.get(RECIPE_SERVICE + "figures/opus/details", a::personDetail);
        r.get(RECIPE_SERVICE + "figures/opus/indexLeftSlide", q -> a.works(page(a.shownWorksOf(q.intParam("kolUserId", -1)), q, 5), q));
        r.get(RECIPE_SERVICE + "figures/opus/listDown", a::kolListDown);
        // recipe-service: works
        r.get(RECIPE_SERVICE + "opus/detail", a::opusDetail);
        r.post(RECIPE_SERVICE + "opus/add", a::addOpus);
        r.post(RECIPE_SERVICE + "opus/delete", a::deleteOpus);
        r.post(RECIPE_SERVICE + "opus/update/admirecount", a::admire);
        r.post(RECIPE_SERVICE + "opus/update/sharecount", a::share);
        r.get(RECIPE_SERVICE + "opus/countcomment", q -> String.valueOf(a.commentCount(a.work(q.intParam("id", -1)))));
        r.get(RECIPE_SERVICE + "opus/user/admireList", a::myLikes);
        r.get(RECIPE_SERVICE + "opus/opusadmire/list", a::likesOfMine);
        // recipe-service: comments
        r.get(RECIPE_SERVICE + "comment/list", a::comments);
        r.post(RECIPE_SERVICE + "comment/add", a::addComment);
        r.post(RECIPE_SERVICE + "comment/delete", a::deleteComment);
        r.post(RECIPE_SERVICE + "comment/report", a::reportComment);
    }

    // ---- works ----------------------------------------------------------------------------------

    private static boolean deleted(JsonObject o) {
        return "1".equals(str(o, "delFlag"));
    }

    private static boolean shown(JsonObject w) {
        return APPROVED.equals(str(w, "auditState")) && !deleted(w);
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

    /** A work that exists and is not deleted, else 400 "作品不存在或已被删除". */
    private JsonObject work(long id) throws ApiException {
        JsonObject w = s.byId("opus", id);
        if (w == null || deleted(w)) throw new ApiException(400, "作品不存在或已被删除");
        return w;
    }

    private List<JsonObject> shownWorksOf(long userId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject w : newestFirst(s.where("opus", "userId", userId))) if (shown(w)) l.add(w);
        return l;
    }

    private boolean isKol(long userId) {
        return s.first("kols", "userId", userId) != null;
    }

    private boolean liked(JsonObject w, JsonObject user) {
        return liked(s, w, user);
    }

    /** Whether the user (null: a guest) likes the work. */
    static boolean liked(Store s, JsonObject w, JsonObject user) {
        if (user == null) return false;
        for (JsonObject a : s.where("opusAdmires", "opusId", num(w, "id")))
            if (num(a, "userId") == num(user, "id")) return true;
        return false;
    }

    private int commentCount(JsonObject w) {
        return commentCount(s, w);
    }

    /** The work's comments that are not deleted. */
    static int commentCount(Store s, JsonObject w) {
        int n = 0;
        for (JsonObject c : s.where("comments", "businessId", num(w, "id")))
            if ("1".equals(str(c, "commentType")) && !deleted(c)) n++;
        return n;
    }

    /** An OpusInfo as the viewer sees it: author, activity, product group, counts and the viewer's like. */
    private JsonObject opusInfo(JsonObject w, JsonObject viewer) {
        JsonObject o = w.deepCopy();
        JsonObject author = s.byId("users", num(w, "userId"));
        o.addProperty("opusId", num(w, "id"));
        o.addProperty("nickName", str(author, "nickName"));
        o.addProperty("userImg", str(author, "iconUrl"));
        JsonObject act = s.byId("activities", num(w, "activityId"));
        if (act != null) o.addProperty("activityName", str(act, "name"));
        JsonObject group = s.first("productGroups", "proGroupType", str(w, "proGroupType"));
        if (group != null) o.addProperty("proGroupName", str(group, "proGroupName"));
        if (!o.has("functionType")) o.addProperty("functionType", num(w, "businessId") > 0 ? str(w, "type") : "-1");
        o.addProperty("commentCount", commentCount(w));
        o.addProperty("isAdmire", liked(w, viewer));
        return o;
    }

    private JsonArray works(List<JsonObject> rows, Request q) {
        JsonObject viewer = s.userByToken(q.token());
        JsonArray out = new JsonArray();
        for (JsonObject w : rows) out.add(opusInfo(w, viewer));
        return out;
    }

    private Object opusDetail(Request q) throws ApiException {
        JsonObject w = work(q.intParam("opusId", -1));
        JsonObject viewer = s.userByToken(q.token());
        if (!shown(w) && (viewer == null || num(viewer, "id") != num(w, "userId")))
            throw new ApiException(400, "作品不存在或已被删除");
        return opusInfo(w, viewer);
    }

    /**
     * A new work of the caller, under review. Its name and what it was cooked with come from the
     * linked cooking record (historyId) when there is one, else from the activity.
     */
    private Object addOpus(Request q) throws ApiException {
        JsonObject user = s.needUser(q.token());
        String video = q.need("videoUrl");
        JsonObject w = new JsonObject();
        w.addProperty("userId", num(user, "id"));
        w.addProperty("description", q.param("description") == null ? "" : q.param("description"));
        w.addProperty("coverImg", q.need("coverImg"));
        w.addProperty("videoUrl", video);
        w.addProperty("coverWidth", String.valueOf(q.intParam("coverWidth", 0)));
        w.addProperty("coverHeight", String.valueOf(q.intParam("coverHeight", 0)));
        int activityId = q.intParam("activityId", -1);
        JsonObject act = s.byId("activities", activityId);
        if (activityId > 0 && act == null) throw new ApiException(400, "活动不存在");
        if (act != null) {
            if (time(str(act, "endTime")) < System.currentTimeMillis()) throw new ApiException(400, "活动已结束");
            w.addProperty("activityId", activityId);
            w.addProperty("opusName", str(act, "name"));
        }
        int historyId = q.intParam("historyId", -1);
        if (historyId >= 0) {
            JsonObject h = s.byId("cookHistories", historyId);
            if (h == null || num(h, "userId") != num(user, "id")) throw new ApiException(400, "烹饪记录不存在");
            w.addProperty("opusName", str(h, "cookName"));
            w.addProperty("type", str(h, "cookType"));
            w.addProperty("businessId", num(h, "businessId"));
            w.addProperty("businessName", str(h, "cookName"));
            JsonObject product = s.byId("products", num(h, "proId"));
            if (product != null) w.addProperty("proGroupType", str(product, "proType"));
        }
        if (!w.has("opusName")) w.addProperty("opusName", "我的作品");
        w.addProperty("auditState", UNDER_REVIEW);
        w.addProperty("admireCount", 0);
        w.addProperty("shareCount", 0);
        w.addProperty("delFlag", "0");
        s.insert("opus", w);
        return "发布成功，等待审核";
    }

    private Object deleteOpus(Request q) throws ApiException {
        JsonObject user = s.needUser(q.token());
        JsonObject w = work(q.intParam("id", -1));
        if (num(w, "userId") != num(user, "id")) throw new ApiException(403, "只能删除自己的作品");
        w.addProperty("delFlag", "1");
        s.touch();
        return true;
    }

    /** Sets the caller's like to isAdmire and answers the state now stored. */
    private Object admire(Request q) throws ApiException {
        JsonObject user = s.needUser(q.token());
        JsonObject w = work(q.intParam("id", -1));
        boolean want = Boolean.parseBoolean(q.need("isAdmire"));
        boolean has = liked(w, user);
        if (want && !has) {
            JsonObject a = new JsonObject();
            a.addProperty("opusId", num(w, "id"));
            a.addProperty("userId", num(user, "id"));
            s.insert("opusAdmires", a);
            w.addProperty("admireCount", num(w, "admireCount") + 1);
        } else if (!want && has) {
            for (JsonObject a : s.where("opusAdmires", "opusId", num(w, "id")))
                if (num(a, "userId") == num(user, "id")) s.table("opusAdmires").remove(a);
            w.addProperty("admireCount", Math.max(0, num(w, "admireCount") - 1));
        }
        return want;
    }

    private Object share(Request q) throws ApiException {
        JsonObject w = work(q.intParam("id", -1));
        w.addProperty("shareCount", num(w, "shareCount") + 1);
        return num(w, "shareCount");
    }

    /** The works the caller liked, latest like first. */
    private Object myLikes(Request q) throws ApiException {
        JsonObject user = s.needUser(q.token());
        List<JsonObject> works = new ArrayList<>();
        for (JsonObject a : newestFirst(s.where("opusAdmires", "userId", num(user, "id")))) {
            JsonObject w = s.byId("opus", num(a, "opusId"));
            if (w != null && shown(w)) works.add(w);
        }
        return works(page(works, q, 10), q);
    }

    /** Likes others gave the caller's works, latest first: the liker's name and picture on the work. */
    private Object likesOfMine(Request q) throws ApiException {
        JsonObject user = s.needUser(q.token());
        s.markSeen(user, "admire");
        List<JsonObject> likes = new ArrayList<>();
        for (JsonObject a : newestFirst(s.table("opusAdmires"))) {
            JsonObject w = s.byId("opus", num(a, "opusId"));
            if (w != null && num(w, "userId") == num(user, "id") && num(a, "userId") != num(user, "id")) likes.add(a);
        }
        JsonArray out = new JsonArray();
        for (JsonObject a : page(likes, q, 10)) {
            JsonObject w = s.byId("opus", num(a, "opusId"));
            JsonObject o = opusInfo(w, user);
            JsonObject liker = s.byId("users", num(a, "userId"));
            o.addProperty("id", num(a, "id"));
            o.addProperty("nickName", str(liker, "nickName"));
            o.addProperty("userImg", str(liker, "iconUrl"));
            o.addProperty("createTime", str(a, "createTime"));
            o.addProperty("businessAuditState", str(w, "auditState"));
            out.add(o);
        }
        return out;
    }

    // ---- activities and people ------------------------------------------------------------------

    /** ActionInfo with one page of its approved works, newest first. */
    private Object activityDetail(Request q) throws ApiException {
        JsonObject act = s.byId("activities", q.intParam("activityId", -1));
        if (act == null) throw new ApiException(400, "活动不存在");
        JsonObject o = act.deepCopy();
        if (!o.has("activityCustomContent")) o.add("activityCustomContent", new JsonArray());
        List<JsonObject> entered = new ArrayList<>();
        for (JsonObject w : newestFirst(s.where("opus", "activityId", num(act, "id")))) if (shown(w)) entered.add(w);
        o.add("opusList", works(page(entered, q, 10), q));
        return o;
    }

    /** KolPersonInfo with one page of the person's approved works. */
    private Object personDetail(Request q) throws ApiException {
        int userId = q.intParam("kolUserId", -1);
        JsonObject k = s.first("kols", "userId", userId);
        JsonObject user = s.byId("users", userId);
        if (k == null || user == null) throw new ApiException(400, "达人不存在");
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty("nickName", str(user, "nickName"));
        o.addProperty("userImg", str(user, "iconUrl"));
        for (String f : new String[]{"introduce", "kolBackground", "kolBackgroundColor"}) o.addProperty(f, str(k, f));
        o.add("opusList", works(page(shownWorksOf(userId), q, 5), q));
        return o;
    }

    /** The featured people's works that come after the given one (newest first), a page at a time. */
    private Object kolListDown(Request q) throws ApiException {
        JsonObject from = work(q.intParam("opusId", -1));
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject w : newestFirst(s.table("opus"))) if (shown(w) && isKol(num(w, "userId"))) all.add(w);
        int at = -1;
        for (int i = 0; i < all.size(); i++) if (num(all.get(i), "id") == num(from, "id")) at = i;
        return works(page(all.subList(at + 1, all.size()), q, 10), q);
    }

    // ---- comments -------------------------------------------------------------------------------

    /** A CommentMessageInfo: the comment with its writer's name and picture ("已删除" text when deleted). */
    private JsonObject comment(JsonObject c) {
        JsonObject o = c.deepCopy();
        JsonObject writer = s.byId("users", num(c, "userId"));
        o.addProperty("nickName", str(writer, "nickName"));
        o.addProperty("userIcon", str(writer, "iconUrl"));
        if (deleted(c)) o.addProperty("contents", "该评论已删除");
        return o;
    }

    private JsonObject commentRecipeInfo(JsonObject c) {
        JsonObject o = new JsonObject();
        JsonObject parent = num(c, "parentId") > 0 ? s.byId("comments", num(c, "parentId")) : null;
        o.add("fatherComment", parent == null ? null : comment(parent));
        o.add("childComment", comment(c));
        return o;
    }

    private static String commentType(Request q) {
        String t = q.param("commentType");
        return t == null || t.isEmpty() ? "0" : t;
    }

    /** The business's comments, newest first; a given commentId is put first. */
    private Object comments(Request q) throws ApiException {
        int businessId = q.intParam("businessId", -1);
        String type = commentType(q);
        int first = q.intParam("commentId", -1);
        List<JsonObject> list = new ArrayList<>();
        JsonObject top = null;
        for (JsonObject c : newestFirst(s.where("comments", "businessId", businessId))) {
            if (!type.equals(str(c, "commentType")) || (deleted(c) && !hasReplies(c))) continue;
            if (num(c, "id") == first) top = c;
            else list.add(c);
        }
        if (top != null) list.add(0, top);
        JsonArray out = new JsonArray();
        for (JsonObject c : page(list, q, 10)) out.add(commentRecipeInfo(c));
        return out;
    }

    private boolean hasReplies(JsonObject c) {
        for (JsonObject r : s.where("comments", "parentId", num(c, "id"))) if (!deleted(r)) return true;
        return false;
    }

    private Object addComment(Request q) throws ApiException {
        JsonObject user = s.needUser(q.token());
        String contents = q.need("contents");
        if (contents.length() > 100) throw new ApiException(400, "评论最多100个字");
        String type = commentType(q);
        int businessId = q.intParam("businessId", -1);
        if ("1".equals(type)) {
            if (!shown(work(businessId))) throw new ApiException(400, "作品审核中，暂不能评论");
        } else if (s.byId("recipes", businessId) == null) {
            throw new ApiException(400, "菜谱不存在");
        }
        int parentId = q.intParam("parentId", -1);
        if (parentId > 0) {
            JsonObject p = s.byId("comments", parentId);
            if (p == null || deleted(p) || num(p, "businessId") != businessId) throw new ApiException(400, "回复的评论不存在");
        }
        JsonObject c = new JsonObject();
        c.addProperty("businessId", businessId);
        c.addProperty("commentType", type);
        c.addProperty("userId", num(user, "id"));
        c.addProperty("contents", contents);
        if (parentId > 0) c.addProperty("parentId", parentId);
        c.addProperty("delFlag", "0");
        c.addProperty("commentTime", Store.now());
        s.insert("comments", c);
        return commentRecipeInfo(c);
    }

    private Object deleteComment(Request q) throws ApiException {
        JsonObject user = s.needUser(q.token());
        JsonObject c = s.byId("comments", q.intParam("id", -1));
        if (c == null || deleted(c)) throw new ApiException(400, "评论不存在");
        if (num(c, "userId") != num(user, "id")) throw new ApiException(403, "只能删除自己的评论");
        c.addProperty("delFlag", "1");
        return true;
    }

    private Object reportComment(Request q) throws ApiException {
        JsonObject user = s.needUser(q.token());
        JsonObject c = s.byId("comments", q.intParam("id", -1));
        if (c == null || deleted(c)) throw new ApiException(400, "评论不存在");
        JsonArray by = c.has("reportedBy") ? c.getAsJsonArray("reportedBy") : new JsonArray();
        for (JsonElement e : by) if (e.getAsLong() == num(user, "id")) return true;
        by.add(num(user, "id"));
        c.add("reportedBy", by);
        return true;
    }

    // ---- homepage-service: topics and the explore page -----------------------------------------

    private List<JsonObject> visibleTopics() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : newestFirst(s.table("specialTopics"))) if (!deleted(t)) l.add(t);
        return l;
    }

    private static JsonArray topics(List<JsonObject> rows) {
        return pick(rows, "id", "title", "coverImg", "description", "isVideo", "videoUrl", "firstFrame", "createTime");
    }

    /** SpecialTopicInfo with its content blocks and its recipes (RecipeInfo). */
    private Object topic(Request q) throws ApiException {
        JsonObject t = s.byId("specialTopics", q.intParam("id", -1));
        if (t == null || deleted(t)) throw new ApiException(400, "专题不存在");
        JsonObject o = t.deepCopy();
        o.remove("recipeIds");
        JsonArray blocks = new JsonArray();
        if (t.has("customFieldContentList"))
            for (JsonElement e : t.getAsJsonArray("customFieldContentList")) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                b.addProperty("specialTopicId", num(t, "id"));
                blocks.add(b);
            }
        o.add("customFieldContentList", blocks);
        List<JsonObject> recipes = new ArrayList<>();
        if (t.has("recipeIds"))
            for (JsonElement id : t.getAsJsonArray("recipeIds")) {
                JsonObject r = s.byId("recipes", id.getAsLong());
                if (r != null && !deleted(r)) recipes.add(r);
            }
        o.add("recipes", pick(recipes, "id", "name", "proName", "description", "coverImg", "auditState", "delFlag", "skimCount"));
        return o;
    }

    /** The products, the latest topics and the scenes. */
    private Object exploreMore(Request q) {
        JsonObject o = new JsonObject();
        o.add("exploreMoreProduct", pick(s.table("products"), "id", "proName", "proModel", "proIcon", "proType", "proDes", "proGroupId"));
        List<JsonObject> latest = visibleTopics();
        o.add("exploreMoreSpecialTopic", topics(latest.subList(0, Math.min(4, latest.size()))));
        o.add("exploreMoreScene", arr(s.table("scenes")));
        return o;
    }
}
