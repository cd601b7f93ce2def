/*
 * Wraps the cooking-device endpoints of the product and recipe services. Each request method packs
 * its arguments into a parameter map or JSON text and passes it, with a relative path, to
 * NetWork.get, post or paramsPost. The class keeps no state beyond its lazily created single
 * instance, so calls can come in any order. Results arrive only through the supplied callbacks.
 * Devices are identified by the CDevice did and model, but the model key varies by endpoint:
 * "model" in some requests and "deviceModel" in others.
 */
package com.fenlalia.app.manager;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.fenlalia.app.bean.CookerIndex;
import com.fenlalia.app.bean.CustomFunction;
import com.fenlalia.app.bean.DeviceOvenAlbum;
import com.fenlalia.app.bean.FunctionItem;
import com.fenlalia.app.bean.LivePlayInfo;
import com.fenlalia.app.bean.OvenAlbum;
import com.fenlalia.app.bean.ProductInfo;
import com.fenlalia.app.utils.NetWork;
import com.fenlalia.core.http.GsonUtils;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CookRoomManager {
    /**
     * Shared instance, created on the first getInstance call and kept for the life of the process.
     */
    private static CookRoomManager cookRoomManager;

    private CookRoomManager() {
    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static CookRoomManager getInstance() {
        if (cookRoomManager == null) {
            cookRoomManager = new CookRoomManager();
        }
        return cookRoomManager;
    }

    public void getDeviceList(HttpCallback httpCallback) {
        NetWork.get("product-service/product/rpc/list", null, httpCallback);
    }

    public void getDeviceTypeIndex(String type, HttpCallback<CookerIndex> httpCallback) {
        String s = "product-service/api/kitchen/index";

        Map<String, String> params = new HashMap<>();
        // The type string goes unchanged into proGroupType; DBManager.getProductList falls back to
        // group type "0" when no products are stored.
        params.put("proGroupType", type);
        NetWork.get(s, params, httpCallback);
    }

    public void getUserCustomFunctions(HttpCallback<List<CustomFunction>> httpCallback) {
        NetWork.get("product-service/api/customer/function/list", null, httpCallback);
    }

    public void regDevice(CDevice device) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceNo", device.getDid());
        params.put("model", device.getModel());
        params.put("userId", device.getUserId());
        // This StringCallback's onSuccess is empty, so the server reply is dropped and the caller
        // receives neither result nor error.
        NetWork.post("product-service/api/device/register", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> data) {
            }
        });
    }

    public void getCustomFunction(int customFunctionId, HttpCallback httpCallback) {
        String s = "product-service/api/customer/function/detail";
        Map<String, String> params = new HashMap<>();
        // The map holds only strings, so the int id is converted by concatenation, e.g. 7 becomes
        // "7".
        params.put("customFunctionId", customFunctionId + "");
        NetWork.get(s, params, httpCallback);
    }

    public void getOfficialFunction(int functionType, int businessId, HttpCallback httpCallback) {
        String s = "recipe-service/api/opus/get/opus/card";
        Map<String, String> params = new HashMap<>();
        params.put("functionType", functionType + "");
        params.put("businessId", businessId + "");
        NetWork.get(s, params, httpCallback);
    }

    public void getDeviceMenu(String did,String model, HttpCallback<List<FunctionItem>> httpCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceModel", model);
        params.put("deviceNo", did);
        // proGroupType is fixed to "0" rather than taken from an argument, so this query always
        // names that group.
        params.put("proGroupType", "0");
        NetWork.get("product-service/api/device/query", params, httpCallback);
    }

    /**
     * Fetches albums for several devices at once: paging values go in params and the device list
     * goes as a JSON array.
     */
    public void getDeviceAlbum(List<CDevice> d, int limit, HttpCallback<List<DeviceOvenAlbum>> httpCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("limit", String.valueOf(limit));
        // offset is a fixed 50 regardless of the caller; only limit comes from the argument.
        params.put("offset", String.valueOf(50));
        List<Map<String, String>> maps = new ArrayList<>();
        // Each device becomes one object holding deviceNo and deviceModel, so two devices give a
        // two-element array and an empty list gives "[]".
        for(CDevice device:d){
            Map<String, String> jsonMap=new HashMap<>();
            jsonMap.put("deviceNo", device.getDid());
            jsonMap.put("deviceModel", device.getModel());
            maps.add(jsonMap);
        }
        String path = "product-service/api/oven/album/list";
        NetWork.paramsPost(path, params, GsonUtils.toJson(maps), httpCallback);
    }

    /**
     * Single-device form: a GET with the device in the query string, using the key "model" instead
     * of "deviceModel", and a fixed offset of 40.
     */
    public void getDeviceAlbum(CDevice d, int limit, HttpCallback<DeviceOvenAlbum> httpCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("limit", String.valueOf(limit));
        params.put("offset", String.valueOf(40));
        params.put("deviceNo", d.getDid());
        params.put("model", d.getModel());
        NetWork.get("product-service/api/oven/album/list/single", params, httpCallback);
    }

    /**
     * Deletes album entries by posting only their ids, as a JSON array of integers.
     */
    public void postDeviceAlbumDel(List<OvenAlbum> list, HttpCallback httpCallback) {
        // Starts as "[]", so if collecting ids throws, for example on a null list, the request
        // still goes out with an empty array.
        String json = "[]";
        try {
            List<Integer> ids = new ArrayList<>();
            for (OvenAlbum a : list) {
                ids.add(a.id);
            }
            json = GsonUtils.toJson(ids);

        } catch (Exception e) {
            e.printStackTrace();
        }
        NetWork.post("product-service/api/oven/album/delete", json, httpCallback);
    }

    public void postLiveScreenshot(String did, String model, HttpCallback httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceNo", did);
        params.put("model", model);
        NetWork.post("product-service/live/video/screenshot", params, httpCallback);
    }

    public void setLiveRecStart(String did, String model, HttpCallback httpCallback) {
        Map<String, Object> params = new HashMap<>();
        // The Object-valued map lets the boolean travel as a boolean; setLiveRecStart sends true
        // and setLiveRecEnd sends false to the same path.
        params.put("startOrEnd", true);
        params.put("deviceNo", did);
        params.put("model", model);
        NetWork.post("product-service/live/video/rec", params, httpCallback);
    }

    public void setLiveRecEnd(String did, String model, HttpCallback httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("startOrEnd", false);
        params.put("deviceNo", did);
        params.put("model", model);
        NetWork.post("product-service/live/video/rec", params, httpCallback);
    }

    /**
     * Sent as a POST with the device pair in the body; the reply is typed as LivePlayInfo through
     * the callback.
     */
    public void getLiveData(String did, String model, HttpCallback<LivePlayInfo> httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceNo", did);
        params.put("model", model);
        NetWork.post("product-service/live/video/device", params, httpCallback);
    }

    public void getProductAll(HttpCallback<List<ProductInfo>> httpCallback) {
        NetWork.get("product-service/api/product/all", null, httpCallback);
    }

}
