package com.fenlalia.core.iot.method;

import android.os.RemoteException;

import com.fenlalia.core.api.ISendMethodHandler;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.iot.profile.NameProfile;
import com.fenlalia.core.utils.AppExecutors;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Method wrappers for the IH cooker. Menu deletion and most control commands carry FORM as their
 * first param.
 */
public class IHCookerDevice {
    /**
     * Used as the first param of control commands and as the prefix of menu indexes in setDelMenu.
     */
    private static final String FORM = "030107";

    public static void sendMethod(String did, String method, JSONArray params, final CommonHandler<String>
            handler) {
        try {
            if (TokitManager.getDeviceManager() == null) {
                // Reached when TokitManager has no device manager. The code is the same -999 used
                // in the RemoteException branch below. handler must be non-null on every path.
                handler.onFailed(-999, "服务未绑定");
            } else {
                TokitManager.getDeviceManager().sendMethod(did, method, params, new ISendMethodHandler.Stub() {
                    @Override
                    public void onSucceed(final String result) throws RemoteException {
                        // The stub may be called on a binder thread, so each result is posted to
                        // the main thread before it reaches handler.
                        AppExecutors.getInstance().mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                handler.onSucceed(result);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) throws RemoteException {
                        AppExecutors.getInstance().mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFailed(code, msg);
                            }
                        });
                    }
                });
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            handler.onFailed(-999, "is exception");
        }
    }

    /**
     * 设置hc cooker menu
     *
     * @param did           设备id
     * @param name          菜名
     * @param cookData      步骤数据
     * @param delay         是否延迟(0否;1是),只有主板是IH双温区蒸烤有效
     * @param commonHandler 执行结果
     */
    public static void setMenu(String did, String name, String cookData, boolean delay, CommonHandler<String>
            commonHandler) {
        JSONArray params = new JSONArray();
        params.put(NameProfile.toHexName(name));
        params.put(cookData);

        // Delay is sent as "1" or "0". The doc above says it only takes effect on IH dual-zone
        // steam-bake boards.
        params.put(delay ? "1" : "0");
        sendMethod(did, "set_menu", params, commonHandler);
    }

    /**
     * 删除hc cooker menu
     *
     * @param did     设备id
     * @param index   索引号
     * @param delay   是否延迟(0否;1是),只有主板是IH双温区蒸烤有效
     * @param handler 执行结果
     */
    public static void setDelMenu(String did, int index, boolean delay, CommonHandler<String> handler) {
        JSONArray params = new JSONArray();
        // %02d pads the index to at least two decimal digits: 3 gives "03010703" and 12 gives
        // "03010712". An index of 100 or more is not truncated, so 100 gives "030107100".
        params.put(FORM + String.format("%02d", index));
        params.put(delay ? "1" : "0");
        sendMethod(did, "set_delete", params, handler);
    }

    /**
     * 发起cooking
     *
     * @param did         设备id
     * @param name        名字
     * @param cookingData 步骤数据
     * @param handler     执行结果
     */
    public static void setStart(String did, String name, String cookingData, CommonHandler<String> handler) {
        JSONArray params = new JSONArray();
        params.put(NameProfile.toHexName(name));
        params.put(cookingData);
        sendMethod(did, "set_start", params, handler);
    }

    /**
     * 暂停cooking
     *
     * @param did     设备id
     * @param handler 执行结果
     */
    public static void setPause(String did, CommonHandler handler) {
        JSONArray params = new JSONArray();
        params.put(FORM);
        // Pause, recover, end and factory reset all send FORM followed by "1". Next step, continue
        // and end-weight send FORM alone.
        params.put("1");
        sendMethod(did, "pause_cooking", params, handler);
    }

    /**
     * 继续cooking
     *
     * @param did     设备id
     * @param handler 执行结果
     */
    public static void setPlay(String did, CommonHandler handler) {
        JSONArray params = new JSONArray();
        params.put(FORM);
        params.put("1");
        sendMethod(did, "recover_cooking", params, handler);
    }

    /**
     * cooking 下一个步骤
     *
     * @param did     设备id
     * @param handler 执行结果
     */
    public static void setNextStep(String did, CommonHandler handler) {
        JSONArray params = new JSONArray();
        params.put(FORM);
        sendMethod(did, "set_next_step", params, handler);
    }

    /**
     * 继续烹饪
     *
     * @param did     设备id
     * @param handler 执行结果
     */
    public static void setContinueCook(String did, CommonHandler handler) {
        JSONArray params = new JSONArray();
        params.put(FORM);
        sendMethod(did, "set_continue_cook", params, handler);
    }

    /**
     * 结束烹饪
     *
     * @param did     设备id
     * @param handler 执行结果
     */
    public static void setEnd(String did, CommonHandler<String> handler) {
        JSONArray params = new JSONArray();
        params.put(FORM);
        params.put("1");
        sendMethod(did, "cancel_cooking", params, handler);
    }

    /**
     * 结束称重
     *
     * @param did     设备id
     * @param handler 执行结果
     */
    public static void setEndWeight(String did, CommonHandler<String> handler) {
        JSONArray params = new JSONArray();
        params.put(FORM);
        sendMethod(did, "cancel_weight", params, handler);
    }

    /**
     * 恢复出厂设置
     *
     * @param did     设备id
     * @param handler 执行结果
     */
    public static void setFactoryReset(String did, CommonHandler<String> handler) {
        JSONArray params = new JSONArray();
        params.put(FORM);
        params.put("1");
        sendMethod(did, "set_factory_reset", params, handler);
    }

    /**
     * 请求步骤cook数据，一般不需要应用
     *
     * @param did     设备id
     * @param handler 执行结果
     */
    public static void getStepCookData(String did, final CommonHandler<String> handler) {
        JSONArray params = new JSONArray();
        // Sent with an empty params array.
        sendMethod(did, "get_step_cookdata", params, handler);
    }

    /**
     * 请求交互设置
     *
     * @param did     设备id
     * @param handler 执行结果
     */
    public static void setInteraction(String did, final CommonHandler<String> handler) {
        // Uses the same method name as setOpenMisc, but sends no params.
        JSONArray params = new JSONArray();
        sendMethod(did, "set_interaction", params, handler);
    }

    /**
     * 请求秤开关
     *
     * @param did     设备id
     * @param open    开关标识
     * @param handler 执行结果
     */
    public static void setOpenMisc(String did, boolean open, CommonHandler handler) {
        JSONArray params = new JSONArray();
        // open maps to "00" and closed maps to "01". String.format with no arguments returns the
        // literal unchanged.
        params.put(String.format(open ? "00" : "01"));
        sendMethod(did, "set_interaction", params, handler);
    }

    /**
     * 请求食材重量
     *
     * @param did      设备id
     * @param weightData 秤数据
     * @param handler  执行结果
     */
    public static void setWeight(String did, List<String> weightData, CommonHandler handler) {
        // Each list element becomes one array element, in list order.
        JSONArray params = new JSONArray(weightData);
        sendMethod(did, "set_weight_charge", params, handler);
    }

    /**
     * 请求食材重量
     *
     * @param did     设备id
     * @param data    秤数据
     * @param handler 执行结果
     */
    public static void setWeight(String did, String data, CommonHandler handler) {
        try {
            // data must be JSON array text, for example ["a","b"]. If parsing fails, nothing is
            // sent and handler.onFailed is called.
            JSONArray params = new JSONArray(data);
            sendMethod(did, "set_weight_charge", params, handler);
        } catch (JSONException e) {
            e.printStackTrace();
            handler.onFailed(-999, "is exception");
        }
    }

    /**
     * 请求语音地址
     *
     * @param did     设备id
     * @param url     资源地址
     * @param handler 执行结果
     */
    public static void setMisc(String did, String url, CommonHandler handler) {
        JSONArray params = new JSONArray();
        params.put(url);
        sendMethod(did, "http_update_audio", params, handler);
    }

    /**
     * 请求文字地址
     *
     * @param did     设备id
     * @param url     资源地址
     * @param handler 执行结果
     */
    public static void setText(String did, String url, CommonHandler handler) {
        JSONArray params = new JSONArray();
        params.put(url);
        sendMethod(did, "http_update_word", params, handler);
    }

    /**
     * 请求图片地址
     *
     * @param did     设备id
     * @param url     资源地址
     * @param handler 执行结果
     */
    public static void setImages(String did, String url, CommonHandler handler) {
        JSONArray params = new JSONArray();
        params.put(url);
        sendMethod(did, "http_update_Image", params, handler);
    }

    /**
     * 获取prop
     *
     * @param did     设备id
     * @param names   属性名字
     * @param handler 执行结果
     */
    public static void getProp(String did, List<String> names, CommonHandler handler) {
        JSONArray params = new JSONArray();
        // names must be non-null. An empty list sends get_prop with an empty params array.
        for (String name : names) {
            params.put(name);
        }
        sendMethod(did, "get_prop", params, handler);
    }

    public interface CommonHandler<T> {
        void onSucceed(T result);

        void onFailed(int code, String msg);
    }
}
