/*
 * Builds positional JSONArray parameter lists for one kind of cooker and sends them as device
 * methods through sendMethod. sendMethod forwards to the bound device manager and hands each
 * result back on the main-thread executor. Dish names are converted by NameProfile before being
 * placed at index 0, and step data and show flags follow in a fixed order that the device reads by
 * position. Every handler call in this class is null-guarded, so callers may pass a null handler
 * for fire-and-forget commands.
 */
package com.fenlalia.core.iot.method;

import android.os.RemoteException;

import com.fenlalia.core.api.ISendMethodHandler;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.iot.profile.NameProfile;
import com.fenlalia.core.utils.AppExecutors;

import org.json.JSONArray;

public class EPCookerDevice {
    public static void sendMethod(String did, String method, JSONArray params, final CommonHandler<String>
            handler) {
        try {
            // An unbound service fails at once with -999 on the caller's thread, and the remote
            // call is never attempted.
            if (TokitManager.getDeviceManager() == null) {
                if (handler != null) {
                    handler.onFailed(-999, "服务未绑定");
                }
            } else {
                TokitManager.getDeviceManager().sendMethod(did, method, params, new ISendMethodHandler.Stub() {
                    @Override
                    public void onSucceed(final String result) throws RemoteException {
                        // The binder callback thread may not be the main thread, so the result is
                        // re-posted to the main executor.
                        AppExecutors.getInstance().mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (handler != null) {
                                    handler.onSucceed(result);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) throws RemoteException {
                        AppExecutors.getInstance().mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (handler != null) {
                                    handler.onFailed(code, msg);
                                }
                            }
                        });
                    }
                });
            }
        } catch (RemoteException e) {
            // Only a RemoteException from the remote sendMethod is caught here. It maps to the
            // same -999 code as the unbound case, so callers can't tell the two apart by code
            // alone.
            e.printStackTrace();
            if (handler != null) {
                handler.onFailed(-999, "is exception");
            }
        }
    }

    /**
     * 开始烹饪
     *
     * @param did      设备唯一id
     * @param name     菜名
     * @param cookData 步骤数据
     * @param handler  执行结果
     */
    public static void startCooking(String did, String name, String cookData, CommonHandler handler) {
        JSONArray params = new JSONArray();
        // A null name stays a null element at position 0 instead of being formatted, which keeps
        // cookData at position 1.
        params.put(null == name ? null : NameProfile.formatAdd0(28,
                NameProfile.stringToGBKForEPName(name), false));
        params.put(cookData);
        sendMethod(did, "set_start", params, handler);
    }

    /**
     * 停止烹饪
     *
     * @param did     设备唯一id
     * @param handler 执行结果
     */
    public static void stopCooking(String did, CommonHandler handler) {
        // Stopping and halfway feeding both send an empty array, so the method name alone selects
        // the action.
        sendMethod(did, "cancel_cooking", new JSONArray(), handler);
    }

    /**
     * 开始中途加料
     *
     * @param did     设备唯一id
     * @param handler 执行结果
     */
    public static void startHalfwayFeed(String did, CommonHandler handler) {
        sendMethod(did, "set_open", new JSONArray(), handler);
    }

    /**
     * 设置设备显示或隐藏菜
     *
     * @param did           设备唯一id
     * @param name          菜名
     * @param cookData      步骤数据
     * @param isShow        是否显示
     * @param commonHandler 执行结果
     */
    public static void setDeviceShow(String did, String name, String cookData, boolean isShow, CommonHandler<String>
            commonHandler) {
        JSONArray params = new JSONArray();
        params.put(null == name ? null : NameProfile.formatAdd0(28,
                NameProfile.stringToGBKForEPName(name), false));
        params.put(cookData);
        // Visibility is sent as the string "1" or "0", not as a JSON boolean.
        params.put(isShow ? "1" : "0");
        sendMethod(did, "set_menu", params, commonHandler);
    }

    /**
     * 删除设备显示或隐藏的菜
     *
     * @param did           设备唯一id
     * @param index         索引
     * @param isShow        是否显示
     * @param commonHandler 执行结果
     */
    public static void deleteDeviceShow(String did, int index, boolean isShow, CommonHandler<String> commonHandler) {
        JSONArray params = new JSONArray();
        // The index is sent as a plain decimal string, so 5 becomes "5" with no padding.
        params.put(String.valueOf(index));
        params.put(isShow ? "1" : "0");
        sendMethod(did, "set_delete", params, commonHandler);
    }

    /**
     * 恢复出厂设置
     *
     * @param did     设备唯一id
     * @param handler 执行结果
     */
    public static void reset(String did, CommonHandler handler) {
        JSONArray params = new JSONArray();
        // The reset command carries one fixed string argument, "01".
        params.put("01");
        sendMethod(did, "set_factory_reset", params, handler);
    }

    public interface CommonHandler<T> {
        void onSucceed(T result);

        void onFailed(int code, String msg);
    }
}
