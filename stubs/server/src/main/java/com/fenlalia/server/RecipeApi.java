// Stand-in for the app's backend server: the recipe service's recipe pages, step indexes and favourites, the works posted for a recipe, and the history service's cook records of a user.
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
 * A recipe is its row in "recipes" (what lists show) joined with its row in "recipeDetails"
 * (author, tips, video, ingredients, steps and the device program). The induction hob's program
 * is composed here from the recipe's cooking steps (fire and time of each, see CookerApi.IhProgram);
 * the other kinds carry theirs in the seed, and every program gets the recipe's id in bytes 3..6,
 * which the device shows back as its menu id. Favourites are rows of "recipeCollects".
 */
final class RecipeApi {
    private static final String RECIPE_SERVICE = "recipe-service/api/";
    private static final String APPROVED = "2200";
    /** The stepType of a cooking step, per recipe kind (proType); the steps before it prepare. */
    private static final String[] COOK_STEP = {"1", "1", "2", "1", "2", "5103"};

    private final Store s;

    private RecipeApi(Store s) {
        this.s = s;
    }

    static void register(Router r, Store store) {
        final RecipeApi a = new RecipeApi(store);
        a.seed();
        r.get(RECIPE_SERVICE + "recipe/{id}/detail", a::detail);
        r.get(RECIPE_SERVICE + "recipe/notCookSteps", q -> a.nonCookSteps(a.details(q.need("recipeId"))));
        r.get(RECIPE_SERVICE + "recipe/notCookSteps/recipeType", a::stepIndex);
        r.post(RECIPE_SERVICE + "recipe/collect/update/collect", a::collect);
        r.post(RECIPE_SERVICE + "recipe/collect/add", q -> a.setCollect(q, q.need("recipeId"), true));
        r.post(RECIPE_SERVICE + "recipe/collect/cancel", q -> a.setCollect(q, q.need("recipeId"), false));
        r.get(RECIPE_SERVICE + "recipe/collect/mineCollection", a::favourites);
        r.get(RECIPE_SERVICE + "opus/search", a::worksOfRecipe);
        r.get("history-service/api/history/user", a::history);
    }

    /** Recipes of their own in "recipeDetails" join "recipes"; every recipe gets its program, and its row its video. */
    private void seed() {
        for (JsonObject d : s.table("recipeDetails")) {
            long id = num(d, "recipeId");
            if (d.has("name") && s.byId("recipes", id) == null) {
                JsonObject row = new JsonObject();
                row.addProperty("id", id);
                for (String k : new String[]{"name", "description", "coverImg", "isVideo", "proGroupType", "proName",
                        "skimCount", "auditState", "delFlag"})
                    if (d.has(k)) row.add(k, d.get(k).deepCopy());
                s.table("recipes").add(row);
            }
            JsonObject row = s.byId("recipes", id);
            if (row != null && d.has("videoUrl")) {
                row.addProperty("videoUrl", str(d, "videoUrl"));
                row.addProperty("isVideo", !str(d, "videoUrl").isEmpty());
            }
            int kind = kind(d);
            if (CookerApi.IH_GROUP.equals(str(d, "proType"))) {
                JsonArray fire = new JsonArray();
                for (JsonElement e : d.getAsJsonArray("steps")) {
                    JsonObject step = e.getAsJsonObject();
                    // an operate step ("3") cooks too, but the hob stops before it (flag 0x40) until the cook continues
                    boolean operate = "3".equals(str(step, "stepType"));
                    if (!COOK_STEP[kind].equals(str(step, "stepType")) && !operate) continue;
                    JsonObject f = new JsonObject();
                    f.addProperty("definedValue", num(step, "fire"));
                    f.addProperty("duration", Math.max(1, (num(step, "stepDuration") + 59) / 60));
                    if (operate) f.addProperty("flags", 0x40);
                    fire.add(f);
                }
                d.addProperty("cookscript", CookerApi.IhProgram.custom(id, "0", fire));
            } else if (d.has("cookscript")) {
                d.addProperty("cookscript", withId(str(d, "cookscript"), id));
            }
        }
    }

    private static int kind(JsonObject d) {
        try {
            int k = Integer.parseInt(str(d, "proType"));
            return k >= 0 && k < COOK_STEP.length ? k : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The program with the recipe id in bytes 3..6 (big-endian). */
    private static String withId(String hex, long id) {
        if (hex == null || hex.length() < 14) return hex;
        return hex.substring(0, 6) + String.format("%08x", id) + hex.substring(14);
    }

    // ---- recipes ----------------------------------------------------------------------------------

    private static boolean deleted(JsonObject o) {
        return "1".equals(str(o, "delFlag"));
    }

    /** A recipe that can be shown: listed, not deleted, approved; else 400. */
    private JsonObject recipe(String id) throws ApiException {
        JsonObject r;
        try {
            r = s.byId("recipes", Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            r = null;
        }
        if (r == null || deleted(r)) throw new ApiException(400, "菜谱不存在或已被删除");
        if (num(r, "auditState") != Long.parseLong(APPROVED)) throw new ApiException(400, "菜谱审核中，暂不能查看");
        return r;
    }

    /** The recipe's details row, or 400 when the recipe has no page. */
    private JsonObject details(String id) throws ApiException {
        JsonObject r = recipe(id);
        JsonObject d = s.first("recipeDetails", "recipeId", num(r, "id"));
        if (d == null) throw new ApiException(400, "该菜谱暂无详情");
        return d;
    }

    private boolean collected(JsonObject user, long recipeId) {
        return collectRow(user, recipeId) != null;
    }

    private JsonObject collectRow(JsonObject user, long recipeId) {
        if (user == null) return null;
        for (JsonObject c : s.where("recipeCollects", "userId", num(user, "id")))
            if (num(c, "recipeId") == recipeId) return c;
        return null;
    }

    /** RecipeDetailInfo: the list row, the page, the viewer's favourite mark; counts a view. */
    private Object detail(Request q) throws ApiException {
        JsonObject r = recipe(q.vars.get("id"));
        JsonObject d = details(q.vars.get("id"));
        long id = num(r, "id");
        r.addProperty("skimCount", num(r, "skimCount") + 1);
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "description", "coverImg", "auditState", "skimCount", "delFlag"})
            if (r.has(k)) o.add(k, r.get(k).deepCopy());
        o.addProperty("proType", str(d, "proType"));
        o.addProperty("type", str(r, "proGroupType"));
        JsonObject author = s.byId("users", num(d, "authorId"));
        o.addProperty("userId", num(d, "authorId"));
        o.addProperty("offUserIcon", str(author, "iconUrl"));
        for (String k : new String[]{"tips", "videoUrl", "duration", "cookscript", "weighCookscript", "recipeCooker"})
            if (d.has(k)) o.add(k, d.get(k).deepCopy());
        String video = str(d, "videoUrl");
        o.addProperty("isVideo", video != null && !video.isEmpty());
        o.addProperty("firstFrame", str(r, "coverImg"));
        o.addProperty("isCollect", collected(s.userByToken(q.token()), id));
        JsonArray ingredients = new JsonArray();
        int n = 0;
        for (JsonElement e : d.getAsJsonArray("ingredients")) {
            JsonObject i = e.getAsJsonObject().deepCopy();
            i.addProperty("id", id * 100 + ++n);
            i.addProperty("recipeId", id);
            i.addProperty("delFlag", "0");
            ingredients.add(i);
        }
        o.add("ingredients", ingredients);
        JsonArray steps = new JsonArray();
        n = 0;
        for (JsonElement e : d.getAsJsonArray("steps")) {
            JsonObject st = e.getAsJsonObject().deepCopy();
            st.remove("fire");
            st.addProperty("id", id * 100 + ++n);
            st.addProperty("recipeId", id);
            st.addProperty("proGroupType", str(r, "proGroupType"));
            st.addProperty("delFlag", "0");
            String v = str(st, "videoUrl");
            st.addProperty("isVideo", v != null && !v.isEmpty());
            steps.add(st);
        }
        o.add("steps", steps);
        return o;
    }

    /** How many steps come before the recipe's first cooking step. */
    private int nonCookSteps(JsonObject d) {
        String cook = COOK_STEP[kind(d)];
        int n = 0;
        for (JsonElement e : d.getAsJsonArray("steps")) {
            JsonObject st = e.getAsJsonObject();
            if (cook.equals(str(st, "stepType")) || (st.has("isFirstCookStep") && st.get("isFirstCookStep").getAsBoolean()))
                return n;
            n++;
        }
        return 0;
    }

    /** RecipeIndex: the steps before cooking and the cooker's recipe type ("1000" = a rice recipe). */
    private Object stepIndex(Request q) throws ApiException {
        JsonObject d = details(q.need("recipeId"));
        JsonObject o = new JsonObject();
        o.addProperty("nonCookSteps", nonCookSteps(d));
        JsonObject cooker = d.has("recipeCooker") ? d.getAsJsonObject("recipeCooker") : null;
        o.addProperty("cookerRecipeType", cooker == null ? "" : str(cooker, "recipeCookerType"));
        return o;
    }

    // ---- favourites ---------------------------------------------------------------------------------

    /** {isCollect, id}: true/"1" collects, false/"0" drops the favourite; answers the new state. */
    private Object collect(Request q) throws ApiException {
        String v = q.need("isCollect");
        return setCollect(q, q.need("id"), "true".equalsIgnoreCase(v) || "1".equals(v));
    }

    private Object setCollect(Request q, String recipeId, boolean on) throws ApiException {
        JsonObject user = s.needUser(q.token());
        long id;
        try {
            id = Long.parseLong(recipeId.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(400, "参数格式错误: id");
        }
        JsonObject row = collectRow(user, id);
        if (on && row == null) {
            // A recipe that was deleted or not approved can still be dropped from the favourites.
            recipe(recipeId);
            JsonObject c = new JsonObject();
            c.addProperty("userId", num(user, "id"));
            c.addProperty("recipeId", id);
            s.insert("recipeCollects", c);
        } else if (!on && row != null) {
            s.table("recipeCollects").remove(row);
        }
        return on;
    }

    /** The caller's favourites as RecipeInfo, the last collected first; deleted recipes stay listed. */
    private Object favourites(Request q) throws ApiException {
        JsonObject user = s.needUser(q.token());
        List<JsonObject> rows = newestFirst(s.where("recipeCollects", "userId", num(user, "id")));
        List<JsonObject> recipes = new ArrayList<>();
        for (JsonObject c : rows) {
            JsonObject r = s.byId("recipes", num(c, "recipeId"));
            if (r != null) recipes.add(r);
        }
        JsonArray out = new JsonArray();
        for (JsonObject r : ContentApi.page(recipes, q, 10)) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "name", "proName", "description", "coverImg", "auditState", "delFlag", "skimCount"})
                if (r.has(k)) o.add(k, r.get(k).deepCopy());
            out.add(o);
        }
        return out;
    }

    // ---- works of a recipe --------------------------------------------------------------------------

    /** The approved works made after the recipe (type "0", businessId), newest first, with their authors. */
    private Object worksOfRecipe(Request q) throws ApiException {
        long recipeId = q.intParam("businessId", -1);
        List<JsonObject> works = new ArrayList<>();
        for (JsonObject w : newestFirst(s.where("opus", "businessId", recipeId)))
            if ("0".equals(str(w, "type")) && APPROVED.equals(str(w, "auditState")) && !deleted(w)) works.add(w);
        JsonArray out = new JsonArray();
        for (JsonObject w : ContentApi.page(works, q, 10)) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "opusName", "description", "coverImg", "coverWidth", "coverHeight", "videoUrl", "admireCount"})
                if (w.has(k)) o.add(k, w.get(k).deepCopy());
            o.addProperty("opusId", num(w, "id"));
            JsonObject author = s.byId("users", num(w, "userId"));
            o.addProperty("nickName", str(author, "nickName"));
            o.addProperty("userImg", str(author, "iconUrl"));
            out.add(o);
        }
        return out;
    }

    // ---- cook history -------------------------------------------------------------------------------

    /**
     * The caller's cook records, newest first, as CookHistoryInfo: with the user's name and icon,
     * and cookNo = the how-manieth cook of the user the record was.
     */
    private Object history(Request q) throws ApiException {
        JsonObject user = s.needUser(q.token());
        List<JsonObject> rows = newestFirst(s.where("cookHistories", "userId", num(user, "id")));
        JsonArray out = new JsonArray();
        for (JsonObject h : ContentApi.page(rows, q, 10)) {
            JsonObject o = h.deepCopy();
            o.addProperty("nickName", str(user, "nickName"));
            o.addProperty("iconUrl", str(user, "iconUrl"));
            o.addProperty("cookNo", rows.size() - rows.indexOf(h));
            out.add(o);
        }
        return out;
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
}
