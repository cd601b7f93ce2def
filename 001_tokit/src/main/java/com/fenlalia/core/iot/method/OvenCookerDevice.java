/*
 * Sends oven commands as device methods through TokitManager's device manager. Each method builds
 * a positional JSONArray for sendMethod and receives the result through CommonHandler on the
 * main-thread executor. Unlike the other cooker wrappers in this package, CommonHandler here is
 * not generic and always receives a String. Cooking control (start, pause, recover, next step,
 * end) sends empty or short arrays, while menu, recording, bell and property reads add fixed keys
 * or flags. An unbound service and a RemoteException both reach onFailed with code -999.
 */
package com.fenlalia.core.iot.method;

import android.os.RemoteException;

import com.fenlalia.core.api.ISendMethodHandler;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.iot.profile.NameProfile;
import com.fenlalia.core.utils.AppExecutors;

import org.json.JSONArray;

public class OvenCookerDevice {
    public static void sendMethod(String did, String method, JSONArray params, final CommonHandler handler) {
        try {
            // When the manager is null, the failure is delivered synchronously on the caller's
            // thread before any remote call is made.
            if (TokitManager.getDeviceManager() == null) {
                handler.onFailed(-999, "服务未绑定");
            } else {
                TokitManager.getDeviceManager().sendMethod(did, method, params, new ISendMethodHandler.Stub() {
                    @Override
                    public void onSucceed(final String result) throws RemoteException {
                        // The callback may run on a binder thread, so results are posted to the
                        // main executor before the handler sees them.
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
     * 设置设备显示或隐藏菜
     *
     * @param did      设备唯一id
     * @param name     菜名
     * @param cookData 步骤数据
     * @param isShow   是否显示
     * @param handler  执行结果
     */
    public static void setMenu(String did, String name, String cookData, boolean isShow, CommonHandler handler) {
        JSONArray params = new JSONArray();
        // The hex-converted name comes first, then the step data, then the visibility flag as "1"
        // or "0".
        params.put(NameProfile.toHexName(name));
        params.put(cookData);
        params.put(isShow ? "1" : "0");
        sendMethod(did, "set_menu", params, handler);
    }

    /**
     * 删除菜单的一个菜
     *
     * @param did     设备唯一id
     * @param index   索引
     * @param isShow  是否显示
     * @param handler 执行结果
     */
    public static void setDelMenu(String did, int index, boolean isShow, CommonHandler handler) {
        JSONArray params = new JSONArray();
        // The index is sent as unpadded decimal, so 12 becomes "12".
        params.put(String.valueOf(index));
        params.put(isShow ? "1" : "0");
        sendMethod(did, "set_delete", params, handler);
    }

    /**
     * 开始烹饪
     *
     * @param index    索引，（一般0）
     * @param did      设备唯一id
     * @param name     菜名
     * @param cookData 步骤数据
     * @param handler  执行结果
     */
    public static void setStart(int index, String did, String name, String cookData, CommonHandler handler) {
        JSONArray params = new JSONArray();
        // The slot index is lowercase hex with at least two digits: 0 gives "00", 10 gives "0a"
        // and 255 gives "ff".
        params.put(String.format("%02x", index));
        params.put(NameProfile.toHexName(name));
        params.put(cookData);
        sendMethod(did, "set_start", params, handler);
    }

    public static void setStart(String did, String name, String cookData, CommonHandler handler) {
        // The index defaults to 0, so the device receives "00" as the first element.
        setStart(0, did, name, cookData, handler);
    }

    /**
     * 终止
     *
     * @param handler 执行结果
     */
    public static void setEnd(String did, CommonHandler handler) {
        JSONArray params = new JSONArray();
        // End, pause, recover and next step all send an empty array; only the method name differs
        // between them.
        sendMethod(did, "cancel_cooking", params, handler);
    }

    /**
     * 暂停
     *
     * @param handler 执行结果
     */
    public static void setPause(String did, CommonHandler handler) {
        JSONArray params = new JSONArray();
        sendMethod(did, "pause_cooking", params, handler);
    }

    /**
     * 继续cooking
     *
     * @param handler 执行结果
     */
    public static void setRecoverCooking(String did, CommonHandler handler) {
        JSONArray params = new JSONArray();
        sendMethod(did, "recover_cooking", params, handler);
    }

    /**
     * 下一步骤
     *
     * @param handler 执行结果
     */
    public static void setNextStep(String did, CommonHandler handler) {
        JSONArray params = new JSONArray();
        sendMethod(did, "set_next_step", params, handler);
    }

    /**
     * 恢复出厂设置
     *
     * @param did     设备唯一id
     * @param handler 执行结果
     */
    public static void setFactoryReset(String did, CommonHandler handler) {
        JSONArray params = new JSONArray();
        // Reset in this class sends only "1", with no leading form string.
        params.put("1");
        sendMethod(did, "set_factory_reset", params, handler);
    }

    /**
     * 获取视频信息
     *
     * @param handler 执行结果
     */
    public static void getVideoProp(String did, CommonHandler handler) {
        JSONArray params = new JSONArray();
        // Requests the "record" property of the video information.
        params.put("record");
        sendMethod(did, "get_video_prop", params, handler);
    }

    /**
     * 设置录制开关
     *
     * @param did      设备唯一id
     * @param isRecord 录制开关
     * @param handler  执行结果
     */
    public static void setRecord(String did, boolean isRecord, CommonHandler handler) {
        JSONArray params = new JSONArray();
        // The record flag is sent as the JSON number 1 or 0, not as a string like the other flags
        // in this class.
        params.put(isRecord ? 1 : 0);
        sendMethod(did, "set_record", params, handler);
    }

    /**
     * 对接回调服务器
     *
     * @param did     设备唯一id
     * @param handler 执行结果
     */
    public static void setStartPublisher(String did, CommonHandler handler) {
        JSONArray params = new JSONArray();
        sendMethod(did, "start_publisher", params, handler);
    }

    /**
     * 获取烹饪步骤数据
     *
     * @param did     设备唯一id
     * @param handler 执行结果
     */
    public static void getStepCookData(String did, CommonHandler handler) {
        JSONArray params = new JSONArray();
        // Step cook data is fetched through get_prop with the key "get_step_cookdata", not through
        // a method of its own.
        params.put("get_step_cookdata");
        sendMethod(did, "get_prop", params, handler);
    }

    /**
     * 设置声音
     *
     * @param did     设备唯一id
     * @param bell    开关
     * @param handler 执行结果
     */
    public static void setBell(String did, boolean bell, CommonHandler handler) {
        // String.format with no format arguments returns the literal unchanged, so the single
        // element is exactly "00" or "01".
        JSONArray params = new JSONArray();
        //bell
        params.put(String.format(bell ? "00" : "01"));
        sendMethod(did, "set_interaction", params, handler);
    }

    /**
     * 获取声音
     *
     * @param did     设备唯一id
     * @param handler 执行结果
     */
    public static void getBell(String did, CommonHandler handler) {
        JSONArray params = new JSONArray();
        // Reads the bell setting through get_prop with the single key "bell".
        params.put("bell");
        sendMethod(did, "get_prop", params, handler);
    }


    /**
     * The result type is fixed to String, which matches what sendMethod passes.
     */
    public interface CommonHandler {
        void onSucceed(String result);

        void onFailed(int code, String msg);
    }
}
