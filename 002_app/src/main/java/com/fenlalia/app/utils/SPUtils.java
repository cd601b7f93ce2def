/*
 * Wraps one app-private SharedPreferences file as a lazily created singleton, with a typed getter
 * and setter pair for each persisted setting: the account token, user id, onboarding flags,
 * download id and a JSON-serialized push-notification state. Each put calls commit(), so it blocks
 * until the value is written to disk. Each getter supplies its own default for a key that was
 * never stored. The first getInstance call fixes the Context; later calls ignore their argument
 * and return the same instance.
 */
package com.fenlalia.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlalia.app.TokitApplication;
import com.fenlalia.app.bean.PushNotifyStateInfo;
import com.fenlalia.core.http.GsonUtils;

/**
 * Single store over the "com.fenlalia.app-sp" preferences file. Every key below is a persisted
 * contract, so renaming one loses values already saved on the device.
 */
public class SPUtils {

    public static final String APP_SP_NAME = "com.fenlalia.app-sp";
    /**
     * Created on the first getInstance call and then kept for the life of the process; whichever
     * overload runs first decides the Context.
     */
    private static SPUtils spUtils = null;
    private SharedPreferences sp;

    private SPUtils(Context context) {
        // Uses the application context so the singleton does not hold on to an Activity; mode 0 is
        // Context.MODE_PRIVATE.
        this.sp = context.getApplicationContext().getSharedPreferences(APP_SP_NAME, 0);
    }

    public static SPUtils getInstance() {
        if (null == spUtils) {
            // Relies on TokitApplication.context being set before first use; the overload that
            // takes a Context avoids that dependency.
            spUtils = new SPUtils(TokitApplication.context);
        }
        return spUtils;
    }

    public static SPUtils getInstance(Context context) {
        if (null == spUtils) {
            spUtils = new SPUtils(context);
        }
        return spUtils;
    }

    public String getAccountToken() {
        return sp.getString("account", "");
    }

    public void putId(int id) {
        sp.edit().putInt("id", id).commit();
    }

    public int getId() {
        // -1 means no id has been stored yet.
        return sp.getInt("id", -1);
    }

    public void putAccountToken(String token) {
        sp.edit().putString("account", token).commit();
    }

    public void putWIFISetting(boolean isTrue) {
        sp.edit().putBoolean("wifiSetting", isTrue).commit();
    }

    public boolean getWIFISetting() {
        return sp.getBoolean("wifiSetting", false);
    }

    public boolean getInitAddDevice() {
        // Defaults to true, so it reads true until setInitAddDevice has run once; nothing in this
        // class sets it back to true.
        return sp.getBoolean("initAddDevice", true);
    }

    public void setInitAddDevice() {
        sp.edit().putBoolean("initAddDevice", false).commit();
    }

    public int getAccountChooseRiceId() {
        return sp.getInt("rice-", -1);
    }

    public void putAccountChooseRiceId(int riceId) {
        sp.edit().putInt("rice-", riceId).commit();
    }

    public void putRed(PushNotifyStateInfo mPushNotifyStateInfo) {
        sp.edit().putString("push_state_red", GsonUtils.toJson(mPushNotifyStateInfo)).commit();
    }

    public PushNotifyStateInfo getRed() {
        // A missing key falls back to an empty JSON object, so parsing gets valid JSON rather than
        // an empty string.
        String push_state_red = sp.getString("push_state_red", "{}");
        return GsonUtils.fromJson(push_state_red, PushNotifyStateInfo.class);
    }

    public void putDeviceShareRed(boolean isShow) {
        sp.edit().putBoolean("put_device_share_red", isShow).commit();
    }

    public boolean getDeviceShareRed() {
        return sp.getBoolean("put_device_share_red", false);
    }

    public void putGuideFirst(boolean isFirst) {
        sp.edit().putBoolean("put_guide_first", isFirst).commit();
    }

    public boolean getGuideFirst() {
        return sp.getBoolean("put_guide_first", true);
    }

    public void putFirstEntryAndAddedDevice(boolean isFirstEntryAndAddedDevice) {
        sp.edit().putBoolean("isFirstEntryAndAddedDevice", isFirstEntryAndAddedDevice).commit();
    }

    public boolean getFirstEntryAndAddedDevice() {
        return sp.getBoolean("isFirstEntryAndAddedDevice", true);
    }


    public void putDownloadManagerId(long downloadId) {
        sp.edit().putLong("download_id", downloadId).commit();
    }

    public long getDownloadManagerId() {
        // -1 means no download id has been recorded.
        return sp.getLong("download_id", -1);
    }


    public void putShowDownloadTip(boolean isShow) {
        sp.edit().putBoolean("is_show_download_tip", isShow).commit();
    }

    public boolean getShowDownloadTip() {
        return sp.getBoolean("is_show_download_tip", true);
    }

    public void putAppUpdate(String version) {
        sp.edit().putString("is_app_update_version", version).commit();
    }


    public String getAppUpdate() {
        // An empty string means no version has been stored.
        return sp.getString("is_app_update_version", "");
    }
}
