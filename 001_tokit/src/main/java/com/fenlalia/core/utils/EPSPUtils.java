/*
 * Stores per-user cooking profiles and per-device popup flags in one private SharedPreferences
 * file, reached through a lazily created shared instance. Each setter writes through the single
 * Editor made in the constructor and commits synchronously. Getters read the same preferences;
 * popup flags default to true and profiles default to null.
 */
package com.fenlalia.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 功    能：EP特殊的需要保存的东西
 */

public class EPSPUtils {

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private static EPSPUtils spUtils;

    private static final String APP_SP_NAME = "com.fenlalia.app-ep-sp";

    private static final String IS_SHOW_DEVICE_LOCK_POPUP_WINDOW = "isShowDeviceLockPopupWindow";
    private static final String IS_SHOW_DEVICE_COVER_POPUP_WINDOW = "isShowDeviceCoverPopupWindow";



    private EPSPUtils(Context context) {
        sharedPreferences = context.getSharedPreferences(APP_SP_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Only the Context from the first call is used; later calls return the same instance whatever
     * Context they pass.
     */
    public static EPSPUtils getInstance(Context context) {
        if (spUtils == null) {
            spUtils = new EPSPUtils(context);
        }
        return spUtils;
    }

    /**
     * 将计算结果存储到本地
     *
     * @param userCookId 存储的键
     * @param cookProfile 计算配置文件
     */
    public void setCookProfile(String userCookId, String cookProfile) {
        // The user cook id is used as the key with no prefix, so it shares one key space with the
        // popup flag keys.
        editor.putString(userCookId, cookProfile).commit();
    }

    /**
     * 获取计算配置文件
     * @param userCookId 存储的键
     */
    public String getCookProfile(String userCookId) {
        return sharedPreferences.getString(userCookId, null);
    }

    /**
     * 存储是否显示设备锁弹窗
     */
    public void setShowDeviceLockPopupWindow(String did, boolean isShowDeviceLockPopupWindow) {
        // The key is the constant prefix with the device id appended, so each device keeps its own
        // flag.
        editor.putBoolean(IS_SHOW_DEVICE_LOCK_POPUP_WINDOW + did, isShowDeviceLockPopupWindow).commit();
    }

    /**
     * 获取是否显示设备锁弹窗，默认显示
     */
    public boolean isShowDeviceLockPopupWindow(String did) {
        return sharedPreferences.getBoolean(IS_SHOW_DEVICE_LOCK_POPUP_WINDOW + did, true);
    }

    /**
     * 存储是否显示设备盖弹窗
     */
    public void setShowDeviceCoverPopupWindow(String did, boolean isShowDeviceCoverPopupWindow) {
        editor.putBoolean(IS_SHOW_DEVICE_COVER_POPUP_WINDOW + did, isShowDeviceCoverPopupWindow).commit();
    }

    /**
     * 获取是否显示设备盖弹窗，默认显示
     */
    public boolean isShowDeviceCoverPopupWindow(String did) {
        return sharedPreferences.getBoolean(IS_SHOW_DEVICE_COVER_POPUP_WINDOW + did, true);
    }
}
