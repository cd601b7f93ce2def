/*
 * Wraps the product service's device, rice and cooking-function endpoints as static calls. Each
 * call builds a fresh parameter map and passes it, with the caller's callback, to NetWork.get,
 * NetWork.post or NetWork.paramsPost, so results arrive only through that callback. No state is
 * kept between calls. Several endpoints serve more than one method: three device edits all post to
 * the rename endpoint with a different field, and the custom function add and update endpoints
 * receive a step list, an oven step list or a pressure detail object under different keys.
 */
package tokit.net.api;

import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tokit.net.NetWork;
import tokit.net.bean.DeviceFunction;
import tokit.net.bean.DeviceFunctionCheck;
import tokit.net.bean.DeviceInfo;
import tokit.net.bean.FunctionStep;
import tokit.net.bean.OvenFunctionStep;
import tokit.net.bean.RiceInfo;
import tokit.net.bean.RiceProfile;
import tokit.net.bean.epc.CustomerFunction;
import tokit.net.bean.epc.CustomerFunctionDetail;
import tokit.net.bean.epc.Material;
import tokit.net.bean.epc.OfficialFunctionDetail;
import tokit.net.bean.epc.Practice;
import tokit.net.bean.epc.Taste;

public class ProductService {

    /**
     * Each device is reduced to a map holding only model and deviceNo, and these maps are
     * collected under deviceList next to businessId and type. The outer map is raw because it
     * mixes string and list values. An empty list sends an empty deviceList, and a null list
     * throws a NullPointerException in the loop.
     */
    public static void queryFuncAddDevice(String businessId,
                                          String type,
                                          List<CDevice> devices,
                                          HttpCallback<DeviceFunctionCheck> httpCallback) {
        Map param = new HashMap();
        param.put("businessId", businessId);
        param.put("type", type);
        List<Map<String, String>> deviceList = new ArrayList<>();
        // m gets a new map on every pass, so each entry in deviceList is a separate map.
        Map<String, String> m = null;
        for (CDevice cd : devices) {
            m = new HashMap<>();
            m.put("model", cd.getModel());
            m.put("deviceNo", cd.getDid());
            deviceList.add(m);
        }
        param.put("deviceList", deviceList);
        NetWork.post("product-service/api/device/addFunctionCheck", param, httpCallback);
    }

    /**
     * This endpoint names the model deviceModel, while the info endpoint below uses the key model.
     */
    public static void resetDevice(String did, String model, String proGroupType, HttpCallback httpCallback) {
        Map<String, String> param = new HashMap<>();
        param.put("deviceNo", did);
        param.put("deviceModel", model);
        param.put("proGroupType", proGroupType);
        NetWork.get("product-service/api/device/reset", param, httpCallback);
    }

    public static void queryRiceInfo(String riceId, HttpCallback<RiceInfo> httpCallback) {
        Map<String, String> param = new HashMap<>();
        // The id becomes a path segment and the query map stays empty, so riceId "12" gives
        // product-service/api/rice/details/12. A null id is formatted as the text null.
        String uri = String.format("product-service/api/rice/details/%s", riceId);
        NetWork.get(uri, param, httpCallback);
    }

    public static void queryDeviceInfo(String did, String model, HttpCallback<DeviceInfo> httpCallback) {
        Map<String, String> param = new HashMap<>();
        param.put("model", model);
        param.put("deviceNo", did);
        NetWork.get("product-service/api/device/info", param, httpCallback);
    }

    /**
     * Shares the rename endpoint with the two methods below. Each sends one changed field plus
     * model and deviceNo to identify the device.
     */
    public static void editDeviceCity(String did, String model, String city, HttpCallback<DeviceInfo> httpCallback) {
        Map param = new HashMap<>();
        param.put("city", city);
        param.put("model", model);
        param.put("deviceNo", did);
        NetWork.post("product-service/api/device/rename", param, httpCallback);
    }

    public static void editDeviceVideo(String did, String model, boolean video, HttpCallback<DeviceInfo> httpCallback) {
        Map param = new HashMap<>();
        // The flag is put as a Boolean object, unlike the string values used elsewhere in this
        // class.
        param.put("cameraSwitch", video);
        param.put("model", model);
        param.put("deviceNo", did);
        NetWork.post("product-service/api/device/rename", param, httpCallback);
    }

    public static void editDeviceVideoIcon(String did, String model, boolean icon, HttpCallback<DeviceInfo> httpCallback) {
        Map param = new HashMap<>();
        // Same shape as editDeviceVideo, but the flag goes under watermarkSwitch instead of
        // cameraSwitch.
        param.put("watermarkSwitch", icon);
        param.put("model", model);
        param.put("deviceNo", did);
        NetWork.post("product-service/api/device/rename", param, httpCallback);
    }

    public static void queryRiceProfile(String cookStyle,
                                        String proGroupType,
                                        String riceId,
                                        String taste,
                                        String elelevel,
                                        HttpCallback<RiceProfile> httpCallback) {
        // All five filters are passed on as given; a null argument is stored as a null value
        // rather than left out.
        Map<String, String> param = new HashMap<>();
        param.put("cookStyle", cookStyle);
        param.put("proGroupType", proGroupType);
        param.put("riceId", riceId);
        param.put("taste", taste);
        param.put("elelevel", elelevel);
        NetWork.get("product-service/api/rice/cook/script/getByriceIdAndTaste", param, httpCallback);
    }

    /**
     * The type argument is sent under proGroupType, and the model under deviceModel.
     */
    public static void queryDeviceFunction(String did, String model, String type, HttpCallback<List<DeviceFunction>> httpCallback) {
        Map<String, String> param = new HashMap<>();
        param.put("deviceModel", model);
        param.put("deviceNo", did);
        param.put("proGroupType", type);
        NetWork.get("product-service/api/device/query", param, httpCallback);
    }

    /**
     * Calls the same detail endpoint as getOfficialFunctionDetail, but takes the id as a string
     * and parses the reply as DeviceFunction.
     */
    public static void queryFunction(String funId, HttpCallback<DeviceFunction> httpCallback) {
        Map<String, String> param = new HashMap<>();
        param.put("id", funId);
        NetWork.get("product-service/api/official/function/detail", param, httpCallback);
    }

    public static void queryCustomFunction(String customId, HttpCallback<DeviceFunction> httpCallback) {
        Map<String, String> param = new HashMap<>();
        param.put("customFunctionId", customId);
        NetWork.get("product-service/api/customer/function/detail", param, httpCallback);
    }

    /**
     * proGroupType is fixed to "0" here; addCustomFunction2 sends the same request with the group
     * type supplied by the caller.
     */
    public static void addCustomFunction(String name, List<FunctionStep> steps, String type, HttpCallback<DeviceFunction> httpCallback) {
        Map param = new HashMap();
        param.put("name", name);
        param.put("type", type);
        param.put("proGroupType", "0");
        param.put("customFunctionInfos", steps);
        NetWork.post("product-service/api/customer/function/add", param, httpCallback);
    }

    /**
     * Like addCustomFunction, but it adds the function id and posts to the update endpoint instead
     * of the add endpoint. proGroupType is again fixed to "0".
     */
    public static void editCustomFunction(String name, String customId, String type, List<FunctionStep> steps, HttpCallback<DeviceFunction> httpCallback) {
        Map param = new HashMap();
        param.put("name", name);
        param.put("id", customId);
        param.put("type", type);
        param.put("proGroupType", "0");
        param.put("customFunctionInfos", steps);
        NetWork.post("product-service/api/customer/function/update", param, httpCallback);
    }

    public static void addCustomFunction2(String name,
                                          List<FunctionStep> steps,
                                          String type,
                                          String groupType,
                                          HttpCallback<DeviceFunction> httpCallback) {
        Map param = new HashMap();
        param.put("name", name);
        param.put("type", type);
        param.put("proGroupType", groupType);
        param.put("customFunctionInfos", steps);
        NetWork.post("product-service/api/customer/function/add", param, httpCallback);
    }

    public static void editCustomFunction2(String name,
                                           String customId,
                                           String type,
                                           List<FunctionStep> steps,
                                           String groupType,
                                           HttpCallback<DeviceFunction> httpCallback) {
        Map param = new HashMap();
        param.put("name", name);
        param.put("id", customId);
        param.put("type", type);
        param.put("proGroupType", groupType);
        param.put("customFunctionInfos", steps);
        NetWork.post("product-service/api/customer/function/update", param, httpCallback);
    }


    /**
     * Oven variant: type is fixed to "1" and proGroupType to "2", and the steps go under
     * customFunctionOvenInfoList instead of customFunctionInfos. Which overload the argument list
     * selects therefore decides the payload shape.
     */
    public static void addCustomFunction(String name, List<OvenFunctionStep> steps, HttpCallback<DeviceFunction> httpCallback) {
        Map param = new HashMap();
        param.put("name", name);
        param.put("type", "1");
        param.put("proGroupType", "2");
        param.put("customFunctionOvenInfoList", steps);
        NetWork.post("product-service/api/customer/function/add", param, httpCallback);
    }


    /**
     * Update counterpart of the oven add, with the same fixed type and group values plus the
     * function id.
     */
    public static void editCustomFunction(String name, String customId, List<OvenFunctionStep> steps, HttpCallback<DeviceFunction> httpCallback) {
        Map param = new HashMap();
        param.put("name", name);
        param.put("id", customId);
        param.put("type", "1");
        param.put("proGroupType", "2");
        param.put("customFunctionOvenInfoList", steps);
        NetWork.post("product-service/api/customer/function/update", param, httpCallback);
    }

    /**
     * Uses paramsPost rather than post, as deleteCustomerFunction also does for this endpoint with
     * an int id.
     */
    public static void delCustomFunction(String customId, HttpCallback httpCallback) {
        Map param = new HashMap();
        param.put("customFunctionId", customId);
        NetWork.paramsPost("product-service/api/customer/function/delete", param, httpCallback);
    }

    /**
     * The given function list is sent whole under list, together with the device and group
     * identifiers, to the addAndSort endpoint.
     */
    public static void shortDeviceFunction(String did, String model, String type, List<DeviceFunction> data, HttpCallback httpCallback) {
        Map param = new HashMap();
        param.put("deviceModel", model);
        param.put("deviceNo", did);
        param.put("proGroupType", type);
        param.put("list", data);
        NetWork.post("product-service/api/device/addAndSort", param, httpCallback);
    }

    /**
     * Same parameters as queryDeviceFunction, sent to the official function list endpoint instead
     * of the device query.
     */
    public static void queryDeviceDefFunction(String did, String model, String type, HttpCallback<List<DeviceFunction>> httpCallback) {
        Map<String, String> param = new HashMap<>();
        param.put("deviceModel", model);
        param.put("deviceNo", did);
        param.put("proGroupType", type);
        NetWork.get("product-service/api/official/function/list", param, httpCallback);
    }


    /**
     * epc相关
     *
     * 自定义模块
     */

    /**
     * 查询食材列表
     * @param httpCallback data`{Material`
     */
    public static void getMaterialList(HttpCallback<List<Material>> httpCallback){
        // No parameter map is built; null goes straight to NetWork.get.
        NetWork.get("product-service/api/customer/function/pressure/regredient/list",null,httpCallback);
    }

    /**
     * 查询做法列表
     * @param httpCallback data `{Practice`
     */
    public static void getPracticeList(int materialId,HttpCallback<List<Practice>> httpCallback){
        Map map=new HashMap<String,String>();
        // The integer id is turned into a string before it is put in the map, as in the other epc
        // calls below.
        map.put("ingredientId", String.valueOf(materialId));
        NetWork.get("product-service/api/customer/function/pressure/practice/list",map,httpCallback);
    }

    /**
     * 查询味道列表
     * @param httpCallback data `{Taste`
     */
    public static void getTasteList(int materialId,int practiceId,HttpCallback<List<Taste>> httpCallback){
        Map map=new HashMap<String,String>();
        map.put("ingredientId", String.valueOf(materialId));
        // Both ids are sent, so the taste list is requested for one ingredient and practice pair.
        map.put("practiceId", String.valueOf(practiceId));
        NetWork.get("product-service/api/customer/function/pressure/texture/list",map,httpCallback);
    }

    /**
     * 根据id查询官方函数的详细参数
     */
    public static void getOfficialFunctionDetail(int officialFunctionId,HttpCallback<OfficialFunctionDetail> httpCallback){
        Map map=new HashMap<String,String>();
        // Same endpoint as queryFunction; here the id is an int and the reply is parsed as
        // OfficialFunctionDetail.
        map.put("id", String.valueOf(officialFunctionId));
        NetWork.get("product-service/api/official/function/detail",map,httpCallback);
    }


    /**
     * 查询用户的自定义函数详情
     * @param customerFunctionId 函数id
     */
    public static void getCustomerFunctionDetail(int customerFunctionId,HttpCallback<CustomerFunction> httpCallback){
        Map map=new HashMap<String,String>();
        // Same endpoint as queryCustomFunction, with the id given as an int and the reply parsed
        // as CustomerFunction.
        map.put("customFunctionId", String.valueOf(customerFunctionId));
        NetWork.get("product-service/api/customer/function/detail",map,httpCallback);
    }


    public static void addCustomerFunction(CustomerFunctionDetail customerFunctionDetail,String name,String proGroupType,String type,HttpCallback<CustomerFunction> httpCallback){
        Map<String, Object> params = new HashMap<String, Object>();
        // The detail object is nested whole under customFunctionPressureVo, next to the plain
        // name, group and type values.
        params.put("customFunctionPressureVo", customerFunctionDetail);
        params.put("name", name);
        params.put("proGroupType", proGroupType);
        params.put("type", type);
        NetWork.post("product-service/api/customer/function/add", params, httpCallback);
    }


    /**
     * 根据函数id删除对应的自定义函数
     */
    public static void deleteCustomerFunction(int customerFunctionId,HttpCallback httpCallback){
        Map map=new HashMap<String,String>();
        map.put("customFunctionId", String.valueOf(customerFunctionId));
        NetWork.paramsPost("product-service/api/customer/function/delete",map,httpCallback);
    }

    /**
     * 更新用户的自定义模块
     * @param httpCallback 返回的是function update之后的json数据data{CustomerFunction
     */
    public static void updateCustomerFunction(int customerFunctionId,CustomerFunctionDetail customerFunctionDetail,String name,String proGroupType,String type,HttpCallback<CustomerFunction> httpCallback){
        Map<String, Object> params = new HashMap<String, Object>();
        // The id is stored as a string, while the detail object in the same map stays an object.
        params.put("id", String.valueOf(customerFunctionId));
        params.put("customFunctionPressureVo", customerFunctionDetail);
        params.put("name", name);
        params.put("proGroupType", proGroupType);
        params.put("type", type);
        NetWork.post("product-service/api/customer/function/update", params, httpCallback);
    }

    /**
     * 根据食材id、做法id以及味道id查询自定义模块的烹饪参数
     * @param materialId 食材id
     * @param practiceId 做法id
     * @param tasteId 味道id
     * @param httpCallback 返回的数据是data{practice
     */
    public static void getCustomerCookProfile(int materialId,int practiceId,int tasteId,HttpCallback<Practice> httpCallback){
        Map map=new HashMap<String,String>();
        map.put("ingredientId", String.valueOf(materialId));
        map.put("practiceId", String.valueOf(practiceId));
        // The taste id is sent under the key textureId, the same texture naming used by the list
        // endpoint in getTasteList.
        map.put("textureId", String.valueOf(tasteId));
        NetWork.get("product-service/api/practice/detail",map,httpCallback);
    }

}
