/*
 * Wraps commands for one cooker model as device methods sent through TokitManager's device
 * manager. Each command builds a positional JSONArray and passes it to sendMethod, which re-posts
 * the callback results to the main-thread executor before they reach the CommonHandler. Several
 * commands share the FORM string as their first argument, and menu deletion appends a zero-padded
 * index to it. Names are hex-encoded by NameProfile.toHexName before sending, and numeric settings
 * are sent as hex or decimal strings.
 */
package com.fenlalia.core.iot.method;

import android.os.RemoteException;

import com.fenlalia.core.api.ISendMethodHandler;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.iot.profile.NameProfile;
import com.fenlalia.core.utils.AppExecutors;

import java.util.List;

import org.json.JSONArray;

public class KCookerDevice {
    /**
     * This constant is the first argument of the end and reset commands and the prefix of the item
     * ids used to delete menu entries.
     */
    private static final String FORM = "010107";

    public static void sendMethod(String did, String method, JSONArray params, final CommonHandler<String> handler) {
        try {
            // A RemoteException from this remote call is the failure that is mapped to
            // onFailed(-999) below; any other result arrives through the stub's callbacks.
            TokitManager.getDeviceManager().sendMethod(did, method, params, new ISendMethodHandler.Stub() {
                @Override
                public void onSucceed(final String result) throws RemoteException {
                    // Callbacks may run on a binder thread, so they move to the main executor
                    // before touching the handler.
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
        } catch (RemoteException e) {
            e.printStackTrace();
            handler.onFailed(-999, "is exception");
        }
    }

    /**
     * 设置k cooker menu
     *
     * @param did           设备id
     * @param name          菜名
     * @param cookData      步骤数据
     * @param delay         是否延迟(0否;1是)
     * @param commonHandler 执行结果
     */
    public static void setMenu(String did, String name, String cookData, boolean delay, CommonHandler<String>
            commonHandler) {
        JSONArray params = new JSONArray();
        params.put(NameProfile.toHexName(name));
        params.put(cookData);
        // The delay flag goes last, as "1" or "0", after the hex name and the step data.
        params.put(delay ? "1" : "0");
        sendMethod(did, "set_menu", params, commonHandler);
    }

    /**
     * 删除k cooker menu
     *
     * @param did     设备id
     * @param index   索引号
     * @param delay   是否延迟(0否;1是)
     * @param handler 执行结果
     */
    public static void setDelMenu(String did, int index, boolean delay, CommonHandler<String> handler) {
        JSONArray params = new JSONArray();
        // The index is zero-padded to at least two decimal digits and appended to FORM. Index 3
        // gives "01010703", while 123 gives "010107123" because %02d never truncates.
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
     * Same as the four-argument setStart, but it appends cook_stype as a third element after the
     * step data.
     */
    public static void setStart(String did, String name, String cookingData, String cook_stype, CommonHandler handler) {
        JSONArray params = new JSONArray();
        params.put(NameProfile.toHexName(name));
        params.put(cookingData);
        params.put(cook_stype);
        sendMethod(did, "set_start", params, handler);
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
        sendMethod(did, "get_step_cookdata", params, handler);
    }

    /**
     * 请求交互设置
     *
     * @param did       设备id
     * @param bell      声音设置
     * @param cook_over 疏热时间
     * @param handler   执行结果
     */
    public static void setInteraction(String did, boolean bell, int cook_over, final CommonHandler<String> handler) {
        // The four elements are read by position as misc, bell, cook_over and light_show. Here
        // misc and light_show are always "00" and bell is "01" or "00". cook_over is lowercase hex
        // of at least two digits, so 30 gives "1e" and 300 gives "12c".
        JSONArray params = new JSONArray();
        //misc
        params.put("00");
        //bell
        params.put(bell ? "01" : "00");
        //cook_over
        params.put(String.format("%02x", cook_over));
        //light_show
        params.put("00");
        sendMethod(did, "set_interaction", params, handler);
    }

    /**
     * 获取温度历史
     */
    public static void getTempHistory(String did, final CommonHandler<String> handler) {
        // The temperature history request carries no arguments.
        sendMethod(did, "get_temp_history", new JSONArray(), handler);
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
        // Names are copied in list order. An empty list sends an empty array, and a null list
        // throws NullPointerException before anything is sent.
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
