/*
 * Wraps the recipe service's collection, comment, activity, opus and figures endpoints. Each
 * method maps its arguments to query or body parameters and hands them to NetWork.get or
 * NetWork.post with a relative path. Besides the lazily created single instance, the class keeps
 * one shared piece of state: a soft-referenced list of OpusInfo that callers store with setList
 * and read back with getList. The garbage collector may clear that list under memory pressure, so
 * a reader can find it empty even after a setList. Paged endpoints send the caller's page value as
 * limit and a fixed page size as offset, usually 10.
 */
package com.fenlalia.app.manager;

import com.fenlalia.app.bean.OpusInfo;
import com.fenlalia.app.bean.RecipeIndex;
import com.fenlalia.app.utils.NetWork;
import com.fenlalia.core.http.HttpCallback;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecipeManager {
    private static RecipeManager recipeManager;
    /**
     * Held softly so the JVM may reclaim the list when memory runs low; it stays null until the
     * first getList or setList.
     */
    private SoftReference<List<OpusInfo>> softReference;

    private RecipeManager() {

    }

    public static RecipeManager getInstance() {
        if (recipeManager == null) {
            recipeManager = new RecipeManager();
        }
        return recipeManager;
    }

    public void getRecipeCollect(int page, HttpCallback httpCallback) {
        String s = "recipe-service/api/recipe/collect/mineCollection";
        Map<String, String> params = new HashMap<>();
        params.put("limit", page + "");
        params.put("offset", "10");
        NetWork.get(s, params, httpCallback);
    }

    public void getCommentMessage(int page, HttpCallback httpCallback) {
        String s = "recipe-service/api/comment/user";
        Map<String, String> params = new HashMap<>();
        params.put("limit", "" + page);
        params.put("offset", "10");
        NetWork.get(s, params, httpCallback);
    }

    /**
     * A commentId of -1 means no commentId key is sent, and a null commentType is replaced by "0".
     */
    public void getRecipeComment(int page, int id, int commentId, String commentType, HttpCallback httpCallback) {
        String s = "recipe-service/api/comment/list";
        Map<String, String> params = new HashMap<>();
        params.put("limit", "" + page);
        params.put("offset", "10");
        params.put("businessId", "" + id);
        // Any value other than -1, including 0, is sent; for example, 42 becomes "42".
        if (commentId != -1) {
            params.put("commentId", "" + commentId);
        }

        params.put("commentType", commentType == null ? "0" : commentType);//评论类型（0：菜谱评论，1：制作过程评论）空值默认为0
        NetWork.get(s, params, httpCallback);
    }


    /**
     * The body map holds objects, so businessId and parentId are sent as numbers while commentType
     * is sent as a string.
     */
    public void addRecipeComment(int id, String contents, int parentId, String commentType, HttpCallback httpCallback) {
        String s = "recipe-service/api/comment/add";
        Map<String, Object> params = new HashMap<>();
        params.put("businessId", id);//菜谱id
        params.put("commentType", commentType == null ? "0" : commentType);//评论类型（0：菜谱评论，1：制作过程评论）空值默认为0
        params.put("contents", contents);//评论内容
        // Only the exact value -1 drops the key; 0 or any other id is sent as parentId.
        if (parentId != -1) {
            params.put("parentId", parentId);//父评论id，-1 表示没有
        }
        NetWork.post(s, params, httpCallback);
    }

    public void getActionIndex(HttpCallback httpCallback) {
        NetWork.get("recipe-service/api/activity/index", null, httpCallback);
    }

    public void getActionDetail(int actionId, int page, HttpCallback httpCallback) {
        String s = "recipe-service/api/activity/detail";
        Map<String, String> params = new HashMap<>();
        params.put("limit", "" + page);
        params.put("offset", "10");
        params.put("activityId", "" + actionId);
        NetWork.get(s, params, httpCallback);
    }


    public void getActionList(int page, HttpCallback httpCallback) {
        String s = "recipe-service/api/activity/list";
        Map<String, String> params = new HashMap<>();
        params.put("limit", "" + page);
        params.put("offset", "10");
        NetWork.get(s, params, httpCallback);
    }

    public void getMyOpus(int page, HttpCallback httpCallback) {
        String s = "recipe-service/api/opus/acquire";
        Map<String, String> params = new HashMap<>();
        params.put("limit", "" + page);
        params.put("offset", "10");
        NetWork.get(s, params, httpCallback);
    }

    public void deleteComment(int id, HttpCallback httpCallback) {
        String s = "recipe-service/api/comment/delete";
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + id);
        NetWork.post(s, params, httpCallback);
    }

    public void reportComment(int id, HttpCallback httpCallback) {
        String s = "recipe-service/api/comment/report";
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + id);
        NetWork.post(s, params, httpCallback);
    }

    public void deleteOpus(int id, HttpCallback httpCallback) {
        String s = "recipe-service/api/opus/delete";
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + id);
        NetWork.post(s, params, httpCallback);
    }

    public void admireOpus(int id, Boolean admire, HttpCallback httpCallback) {
        String s = "recipe-service/api/opus/update/admirecount";
        Map<String, Object> params = new HashMap<>();
        // id is sent as a string, while isAdmire stays a Boolean object in the body.
        params.put("id", "" + id);
        params.put("isAdmire", admire);
        NetWork.post(s, params, httpCallback);
    }

    /**
     * The raw map is posted unchanged, so its keys and value types are entirely up to the caller.
     */
    public void addOpus(Map map, HttpCallback httpCallback) {
        NetWork.post("recipe-service/api/opus/add", map, httpCallback);
    }


    public void getPerson(int page, HttpCallback httpCallback) {
        String s = "recipe-service/api/figures/opus/index";
        Map<String, String> params = new HashMap<>();
        params.put("limit", "" + page);
        // The figures list and its detail use a page size of 5 rather than 10.
        params.put("offset", "5");
        NetWork.get(s, params, httpCallback);
    }

    public void getPersonDetail(int id, int page, HttpCallback httpCallback) {
        String s = "recipe-service/api/figures/opus/details";
        Map<String, String> params = new HashMap<>();
        params.put("limit", "" + page);
        params.put("offset", "5");
        params.put("kolUserId", "" + id);
        NetWork.get(s, params, httpCallback);
    }

    /**
     * Unlike the other paged calls, the page size comes from the caller's offset argument.
     */
    public void getPersonOpus(int id, int page, int offset, HttpCallback httpCallback) {
        String s = "recipe-service/api/figures/opus/indexLeftSlide";
        Map<String, String> params = new HashMap<>();
        params.put("limit", "" + page);
        params.put("offset", offset + "");
        params.put("kolUserId", "" + id);
        NetWork.get(s, params, httpCallback);
    }

    public void getMyGoodOpus(int page, HttpCallback httpCallback) {
        String s = "recipe-service/api/opus/user/admireList";
        Map<String, String> params = new HashMap<>();
        params.put("limit", "" + page);
        params.put("offset", "10");
        NetWork.get(s, params, httpCallback);
    }

    public void getGoodMyOpus(int page, HttpCallback httpCallback) {
        String s = "recipe-service/api/opus/opusadmire/list";
        Map<String, String> params = new HashMap<>();
        params.put("limit", "" + page);
        params.put("offset", "10");
        NetWork.get(s, params, httpCallback);
    }

    public void getOpusDetailById(int id, HttpCallback httpCallback) {
        String s = "recipe-service/api/opus/detail";
        Map<String, String> params = new HashMap<>();
        params.put("opusId", "" + id);
        NetWork.get(s, params, httpCallback);
    }

    public void getCommentCount(int id, HttpCallback httpCallback) {
        String s = "recipe-service/api/opus/countcomment";
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + id);
        NetWork.get(s, params, httpCallback);
    }

    public void getRecipeOpusList(String id, int page, HttpCallback<List<OpusInfo>> httpCallback) {
        String s = "recipe-service/api/opus/search";
        Map<String, String> params = new HashMap<>();
        params.put("limit", "" + page);
        params.put("offset", "10");
        // id is already a string here and goes into businessId unchanged.
        params.put("businessId", id);
        NetWork.get(s, params, httpCallback);
    }

    /**
     * getRecipeCookStepIndex sends the same recipeId to a sibling path and is typed to return a
     * RecipeIndex instead of an Integer.
     */
    @Deprecated
    public void getRecipeNonCookSteps(String id, HttpCallback<Integer> httpCallback) {
        String s = "recipe-service/api/recipe/notCookSteps";
        Map<String, String> params = new HashMap<>();
        params.put("recipeId", id);
        NetWork.get(s, params, httpCallback);
    }

    public void getRecipeCookStepIndex(String id, HttpCallback<RecipeIndex> httpCallback) {
        String s = "recipe-service/api/recipe/notCookSteps/recipeType";
        Map<String, String> params = new HashMap<>();
        params.put("recipeId", id);
        NetWork.get(s, params, httpCallback);
    }

    public void recipeCollectState(int isCollect, int recipeId, HttpCallback httpCallback) {
        String s = "recipe-service/api/recipe/collect/update/collect";
        Map<String, String> params = new HashMap<>();
        // isCollect is sent as given, e.g. 1 becomes "1"; its range is not checked here.
        params.put("isCollect", "" + isCollect);
        params.put("id", "" + recipeId);
        NetWork.post(s, params, httpCallback);
    }

    public void shareCount(int opusId, HttpCallback httpCallback) {
        String s = "recipe-service/api/opus/update/sharecount";
        Map<String, Object> params = new HashMap<>();
        // The Object-valued map sends the opus id as a number rather than a string.
        params.put("id", opusId);
        NetWork.post(s, params, httpCallback);

    }

    public void kolMainOpusList(int page, int opusId, HttpCallback httpCallback) {
        String s = "recipe-service/api/figures/opus/listDown";
        Map<String, String> params = new HashMap<>();
        params.put("opusId", "" + opusId);
        params.put("limit", "" + page);
        params.put("offset", "10");
        NetWork.get(s, params, httpCallback);
    }

    /**
     * Returns the cached list; if none was set or the collector cleared it, a new empty list is
     * cached in its place, so the result is never null.
     */
    public List<OpusInfo> getList() {
        List<OpusInfo> list = softReference == null ? null : softReference.get();
        if (list == null) {
            // The new list is both returned and held softly, so items the caller adds to it stay
            // visible to later getList calls until it is reclaimed.
            list = new ArrayList<OpusInfo>();
            softReference = new SoftReference<List<OpusInfo>>(list);
        }
        return list;
    }


    /**
     * Stores a copy, so later changes to the caller's list do not reach the cache; a null argument
     * makes addAll throw NullPointerException.
     */
    public void setList(List<OpusInfo> list) {
        List<OpusInfo> copy = new ArrayList<>();
        copy.addAll(list);
        // Only this soft reference points at the copy, so unless a getList caller keeps the
        // result, it may be reclaimed before the next read.
        softReference = new SoftReference<List<OpusInfo>>(copy);

    }
}
