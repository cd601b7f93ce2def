/*
 * Thin recipe-service calls: fetch a recipe's detail by putting its id in the URL path, and add,
 * cancel or update its favourite state with small POST bodies. Each reply reaches the caller only
 * through the given callback.
 */
package tokit.net.api;

import com.fenlalia.core.http.HttpCallback;

import java.util.HashMap;
import java.util.Map;

import tokit.net.NetWork;
import tokit.net.bean.RecipeDetailInfo;

public class RecipeService {
    public static void queryRecipeDetail(String id, HttpCallback<RecipeDetailInfo> httpCallback) {
        // The id is formatted into the path, so id "7" requests
        // recipe-service/api/recipe/7/detail; no query map is sent.
        final String uri = String.format("recipe-service/api/recipe/%s/detail", id);
        NetWork.get(uri, null, httpCallback);
    }

    //添加收藏
    public static void addCollectRecipe(String id, HttpCallback httpCallback){
        // Add and cancel send the same body and differ only in the endpoint path.
        Map<String, Object> param = new HashMap<>();
        param.put("recipeId", id);
        NetWork.post("recipe-service/api/recipe/collect/add", param, httpCallback);
    }
    //取消收藏
    public static void cancelCollectRecipe(String id, HttpCallback httpCallback){
        Map<String, Object> param = new HashMap<>();
        param.put("recipeId", id);
        NetWork.post("recipe-service/api/recipe/collect/cancel", param, httpCallback);

    }
    //查询是否被收藏
    public static void queryCollectRecipeState(Boolean isCollect,String id, HttpCallback<Boolean> httpCallback){
        Map<String, Object> param = new HashMap<>();
        // Unlike add and cancel, this call sends the recipe id under the key id. isCollect is put
        // as a Boolean object, which may be null.
        param.put("isCollect", isCollect);
        param.put("id", id);
        NetWork.post("recipe-service/api/recipe/collect/update/collect", param, httpCallback);
    }
}
