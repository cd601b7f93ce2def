/*
 * Wraps the system, homepage, history and address service endpoints. Each method turns its
 * arguments into a string- or object-valued map, or none, and passes it with a relative path to
 * NetWork.get or NetWork.post. The class holds nothing but its lazily created single instance.
 * Paged lists send the caller's page value as limit and a fixed page size as offset, which is 10
 * or 20 depending on the endpoint. systemRead and updateMessageNoti take an OkGo StringCallback
 * instead of an HttpCallback, so their replies arrive as plain strings.
 */
package com.fenlalia.app.manager;

import com.lzy.okgo.callback.StringCallback;
import com.fenlalia.app.BuglyTinkerApplicarion;
import com.fenlalia.app.bean.DeviceInfo;
import com.fenlalia.app.utils.NetWork;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.http.HttpCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkManager {
    private static NetWorkManager instance;

    private NetWorkManager() {

    }

    public static NetWorkManager getInstance() {
        if (instance == null) {
            instance = new NetWorkManager();
        }
        return instance;
    }

    /**
     * Builds the feedback body from the text, pictures as [{"picUrl": url}, ...], OS version, app
     * version code and phone model, plus a product id when a device is given.
     */
    public void sendFeedBack(String contact, List<String> picture, DeviceInfo deviceInfo, HttpCallback httpCallback) {
        JSONArray jsonArray = new JSONArray();
        // An empty picture list yields an empty array; a JSONException on one picture skips only
        // that entry, because the put into the array is never reached.
        for (int i = 0; i < picture.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("picUrl", picture.get(i));
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Map<String, Object> para = new HashMap<>();
        para.put("description", contact);
        para.put("pictures", jsonArray);
        para.put("systemVersion", Utils.getSystemVersion());
        // The version code is read through the application context held statically by
        // BuglyTinkerApplicarion.
        para.put("tokitVersion", Utils.getVersionCode(BuglyTinkerApplicarion.context));
        para.put("phoneModel", Utils.getSystemModel());
        // Without deviceInfo, the productId key is left out entirely rather than sent as null.
        if (deviceInfo != null) {
            para.put("productId", deviceInfo.id);
        }
        NetWork.post("system-service/api/feedback/add", para, httpCallback);
    }

    public void getHotWords(HttpCallback httpCallback) {
        NetWork.get("system-service/api/hotsearch/list", null, httpCallback);
    }

    /**
     * 首页底部推荐列表栏目
     *
     * @param httpCallback
     */
    public void getMoreSearch(HttpCallback httpCallback) {
        NetWork.get("homepage-service/api/homepage/exploreMore", null, httpCallback);
    }

    public void getAllSpecialTopic(int page, HttpCallback httpCallback) {
        String s = "homepage-service/api/specialTopic/list";

        Map<String, String> params = new HashMap<>();
        // page goes into limit and a page size of 10 into offset; the keyword topic search and the
        // system message list use 20.
        params.put("limit", "" + page);
        params.put("offset", "10");
        NetWork.get(s, params, httpCallback);
    }

    public void getKeywordSpecialTopic(int page, String word, HttpCallback httpCallback) {
        String s = "homepage-service/api/esSpecialTopic/specialTopic/search";

        Map<String, String> params = new HashMap<>();
        params.put("keyword", word);
        params.put("limit", String.valueOf(page));
        params.put("offset", "20");
        NetWork.get(s, params, httpCallback);
    }

    public void getKeywordRecipe(int page, String word, String proGroupType, HttpCallback httpCallback) {
        String s = "recipe-service/api/esRecipe/search";

        Map<String, String> params = new HashMap<>();
        params.put("keyword", word);
        params.put("limit", String.valueOf(page));
        params.put("offset", "10");
        // A null proGroupType leaves the key out of the query; any other value is sent as given.
        if (proGroupType != null) {
            params.put("proGroupType", proGroupType);
        }
        NetWork.get(s, params, httpCallback);
    }

    public void getSystemMessage(int page, HttpCallback httpCallback) {
        String s = "system-service/api/system/sysMsg";
        Map<String, String> params = new HashMap<>();
        params.put("limit", "" + page);
        params.put("offset", "20");
        NetWork.get(s, params, httpCallback);
    }

    /**
     * Marks one system message with a GET and returns the raw string reply through the
     * StringCallback.
     */
    public void systemRead(int id, StringCallback httpCallback) {
        String s = "system-service/api/system/sysMsgRead";
        Map<String, String> params = new HashMap<>();
        params.put("sysId", "" + id);
        NetWork.get(s, params, httpCallback);
    }

    public void getMessageNoti(HttpCallback httpCallback) {
        NetWork.get("system-service/api/system/information/Information", null, httpCallback);
    }

    /**
     * The caller's map is posted as it is, so the caller decides which notification keys are sent.
     */
    public void updateMessageNoti(Map<String, String> param, StringCallback httpCallback) {
        NetWork.post("system-service/api/system/information/update", param, httpCallback);
    }

    public void getHistoryData(int page, HttpCallback httpCallback) {
        String s = "history-service/api/history/user";
        Map<String, String> params = new HashMap<>();
        params.put("limit", "" + page);
        params.put("offset", "10");
        NetWork.get(s, params, httpCallback);
    }

    public void getSpecialTopicDetail(int id, HttpCallback httpCallback) {
        // String.format puts the id into the path, e.g. id 12 gives
        // "homepage-service/api/specialTopic/12/info"; no query parameters are sent.
        String s = "homepage-service/api/specialTopic/%s/info";
        NetWork.get(String.format(s, id), null, httpCallback);
    }

    public void getRed(HttpCallback httpCallback) {
        NetWork.get("system-service/api/system/redPoint", null, httpCallback);
    }

    public void getToken(HttpCallback httpCallback) {
        NetWork.get("homepage-service/api/homepage/getUploadToken", null, httpCallback);
    }

    /**
     * addAddress and updateAddress send the same four fields under the same keys, differing only
     * in path.
     */
    public void addAddress(String userName, String phone, String area, String address, HttpCallback httpCallback) {
        String s = "system-service/api/receive/address/add";
        Map<String, String> params = new HashMap<>();
        params.put("recipientsName", userName);
        params.put("mobile", phone);
        params.put("sendArea", area);
        params.put("detailedAddress", address);
        NetWork.post(s, params, httpCallback);
    }

    public void getAddress(HttpCallback httpCallback) {
        NetWork.get("system-service/api/receive/address/get/address", null, httpCallback);
    }

    public void updateAddress(String userName, String phone, String area, String address, HttpCallback httpCallback) {
        String s = "system-service/api/receive/address/update/address";
        Map<String, String> params = new HashMap<>();
        params.put("recipientsName", userName);
        params.put("mobile", phone);
        params.put("sendArea", area);
        params.put("detailedAddress", address);
        NetWork.post(s, params, httpCallback);
    }

    /**
     * Level 0 sends only the level; any other level also sends dropCode under the key name.
     */
    public void addressList(int level, String dropCode, HttpCallback httpCallback) {
        String s = "address-service/api/address/listByLevel";
        Map<String, String> params = new HashMap<>();
        params.put("level", "" + level);
        if (level != 0) {
            params.put("name", dropCode);
        }
        NetWork.get(s, params, httpCallback);

    }

    public void getSysDetail(int id, HttpCallback httpCallback) {

        String s = "system-service/api/system/sysMsgDatail";
        Map<String, String> params = new HashMap<>();
        params.put("sysId", "" + id);
        NetWork.get(s, params, httpCallback);

    }

    public void sysAddressTrue(int id, HttpCallback httpCallback) {

        // Posts the id as a string to the system-message update path.
        String s = "system-service/api/system/updateSysMsg";
        Map<String, String> params = new HashMap<>();
        params.put("id", id + "");
        NetWork.post(s, params, httpCallback);

    }

    public void appUpdate(HttpCallback httpCallback) {

        String s = "system-service/api/version/software";
        Map<String, String> params = new HashMap<>();
        // type is fixed to "1" for every version check.
        params.put("type", "1");
        NetWork.get(s, params, httpCallback);

    }

    public void faqList(HttpCallback httpCallback) {

        NetWork.get("system-service/api/faq/list", null, httpCallback);

    }
}
