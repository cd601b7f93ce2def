/*
 * Sends commands for one cooker model through TokitManager's device manager. Each command builds a
 * positional JSONArray and passes it to sendMethod, which relays the result to CommonHandler on
 * the main-thread executor. Menu and start commands come in two forms: one sends only the step
 * data, and the other puts the hex-encoded name first and the step data second. End and reset send
 * the FORM constant followed by "1". A RemoteException from the remote call is reported as
 * onFailed(-999).
 */
package com.fenlalia.core.iot.method;

import android.os.RemoteException;

import com.fenlalia.core.api.ISendMethodHandler;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.iot.profile.NameProfile;
import com.fenlalia.core.utils.AppExecutors;

import java.util.List;

import org.json.JSONArray;

public class SKCookerDevice {
    /**
     * This constant is the first element of the end and reset commands.
     */
    private static final String FORM = "010107";

    public static void sendMethod(String did, String method, JSONArray params, final CommonHandler<String> handler) {
        try {
            TokitManager.getDeviceManager().sendMethod(did, method, params, new ISendMethodHandler.Stub() {
                @Override
                public void onSucceed(final String result) throws RemoteException {
                    // Results can arrive on a binder thread, so they are re-posted to the main
                    // executor before the handler runs.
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
     * 设置菜单
     */
    public static void setMenu(String did, String cookData, CommonHandler<String> commonHandler) {
        // The step data alone occupies index 0, so the device receives no name element.
        JSONArray params = new JSONArray();
        params.put(cookData);
        sendMethod(did, "set_menu", params, commonHandler);
    }

    public static void setMenu(String did, String name, String cookData, CommonHandler<String> commonHandler) {
        JSONArray params = new JSONArray();
        // The name is converted by NameProfile.toHexName before sending and must come before the
        // step data.
        params.put(NameProfile.toHexName(name));
        params.put(cookData);
        sendMethod(did, "set_menu", params, commonHandler);
    }

    public static void setStart(String did, String cookData, CommonHandler<String> commonHandler) {
        JSONArray params = new JSONArray();
        params.put(cookData);
        sendMethod(did, "set_start", params, commonHandler);
    }

    public static void setStart(String did, String name, String cookData, CommonHandler<String> commonHandler) {
        // Same layout as the two-element setMenu, but sent as set_start.
        JSONArray params = new JSONArray();
        params.put(NameProfile.toHexName(name));
        params.put(cookData);
        sendMethod(did, "set_start", params, commonHandler);
    }

    /**
     * 结束烹饪
     */
    public static void setEnd(String did, CommonHandler<String> commonHandler) {
        JSONArray params = new JSONArray();
        params.put(FORM);
        params.put("1");
        sendMethod(did, "cancel_cooking", params, commonHandler);
    }

    /**
     * 恢复出厂设置
     */
    public static void setFactoryReset(String did, CommonHandler<String> commonHandler) {
        JSONArray params = new JSONArray();
        params.put(FORM);
        params.put("1");
        sendMethod(did, "set_factory_reset", params, commonHandler);
    }

    /**
     * 请求步骤cook数据，一般不需要应用
     */
    public static void getStepCookData(String did, final CommonHandler<String> commonHandler) {
        JSONArray params = new JSONArray();
        sendMethod(did, "get_step_cookdata", params, commonHandler);
    }

    /**
     * 请求交互设置
     *
     * @param did           设备id
     * @param bell          声音设置
     * @param cook_over     疏热时间
     * @param commonHandler 执行结果
     */
    public static void setInteraction(String did, boolean bell, int cook_over, final CommonHandler<String> commonHandler) {
        // Elements are read by position as misc, bell, cook_over and light_show. Here misc is
        // fixed at "00", light_show is fixed at "0f", and bell is "01" or "00". cook_over is
        // lowercase hex of at least two digits, so 15 gives "0f" and 256 gives "100".
        JSONArray params = new JSONArray();
        //misc
        params.put("00");
        //bell
        params.put(bell ? "01" : "00");
        //cook_over
        params.put(String.format("%02x", cook_over));
        //light_show
        params.put("0f");
        sendMethod(did, "set_interaction", params, commonHandler);
    }

    /**
     * 获取温度历史
     */
    public static void getTempHistory(String did, final CommonHandler<String> commonHandler) {
        JSONArray params = new JSONArray();
        // This history request names the "t_history" key as its single element, unlike an
        // argument-free request.
        params.put("t_history");
        sendMethod(did, "get_temp_history", params, commonHandler);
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
        // Names are sent in list order. An empty list yields an empty array, and a null list
        // throws NullPointerException before anything is sent.
        for (String name : names) {
            params.put(name);
        }
        sendMethod(did, "get_prop", params, handler);
    }

    /**
     * sendMethod only ever passes String results to onSucceed.
     */
    public interface CommonHandler<T> {
        void onSucceed(T result);

        void onFailed(int code, String msg);
    }
}
