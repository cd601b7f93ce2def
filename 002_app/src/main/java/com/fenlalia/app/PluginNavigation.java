/*
 * Builds intents that open screens either in host test activities or inside the installed plugin
 * package. The test helpers start host activities directly. Every other static helper fills a
 * Bundle with IDs, joins a fixed action prefix to a suffix, and passes both to openPluginAction.
 * openPluginAction stops with a toast when the plugin is missing and otherwise starts the plugin
 * through RePlugin.
 */
package com.fenlalia.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.replugin.RePlugin;
import com.fenlalia.app.test.IHCookTestActivity;
import com.fenlalia.app.test.KCookTestActivity;
import com.fenlalia.app.test.OvenProTestActivity;
import com.fenlalia.app.test.SKCookTestActivity;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.core.widget.ToastUtils;

/**
 * 插件导航类
 *
 * @className PluginNavigation
 */
public class PluginNavigation {

    //配置设备动作类型前缀
    public static final String ACTION_TYPE_DEVICE = "com.fenlalia.app.device.";

    //配置设备状态动作类型前缀
    public static final String ACTION_TYPE_DEVICE_STATUS = "com.fenlalia.app.device.status.";

    //配置功能动作类型
    public static final String ACTION_TYPE_FUNCTION = "com.fenlalia.app.function.";

    //配置添加功能动作类型
    public static final String ACTION_TYPE_FUNCTION_ADD = "com.fenlalia.app.function.add.";

    //配置菜谱动作类型
    public static final String ACTION_RECIPE_TYPE_RECIPE = "com.fenlalia.app.recipe.";

    /**
     * Starts a host test activity directly, with no plugin check, passing the device ID and model
     * under "did" and "model". The next three helpers repeat this and differ only in the target
     * activity.
     */
    public static void opIHCookTest( Context mContext, String model,
                                       String deviceId) {
        Bundle bundle=new Bundle();

        bundle.putString("did",deviceId);
        bundle.putString("model",model);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(mContext,IHCookTestActivity.class);
        mContext.startActivity(intent);
    }
    public static void opKCookerTest( Context mContext, String model,
                                       String deviceId) {
        Bundle bundle=new Bundle();

        bundle.putString("did",deviceId);
        bundle.putString("model",model);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(mContext,KCookTestActivity.class);
        mContext.startActivity(intent);
    }

    public static void opSKCookerTest( Context mContext, String model,
                                      String deviceId) {
        Bundle bundle=new Bundle();

        bundle.putString("did",deviceId);
        bundle.putString("model",model);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(mContext,SKCookTestActivity.class);
        mContext.startActivity(intent);
    }

    public static void opOvenProCookerTest( Context mContext, String model,
                                       String deviceId) {
        Bundle bundle=new Bundle();

        bundle.putString("did",deviceId);
        bundle.putString("model",model);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(mContext,OvenProTestActivity.class);
        mContext.startActivity(intent);
    }


    /**
     * 启动设备插件
     *
     * @param activity 上下文对象
     * @param model    型号
     * @param deviceId 设备ID
     */
    public static void openDevice(Context activity, String model,
                                  String deviceId) {
        Bundle bundle=new Bundle();

        bundle.putString("did",deviceId);
        bundle.putString("model",model);
        // The model goes into the Bundle and also becomes the action suffix. For example, model
        // "abc" gives the action "com.fenlalia.app.device.abc".
        openPluginAction(activity, ACTION_TYPE_DEVICE + model, bundle);

    }

    public static void openStatusDevice(Context activity, String model,
                                  String deviceId) {
        Bundle bundle=new Bundle();
        bundle.putString("did",deviceId);
        bundle.putString("mode",model);
        // This helper uses the status prefix, so model "abc" gives
        // "com.fenlalia.app.device.status.abc".
        openPluginAction(activity, ACTION_TYPE_DEVICE_STATUS
                + model, bundle);


    }

    /**
     * 启动插件菜谱页面
     *
     * @param activity
     * @param model
     * @param id
     */
    public static void openRecipe(Context activity, String model,
                                  String id,String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        // Integer.valueOf throws NumberFormatException for a null or non-numeric id, and it does
        // so before the plugin check runs. For id "42", the Bundle holds both the string "42" and
        // the int 42.
        bundle.putInt("recipe_id", Integer.valueOf(id));
        bundle.putString("did",deviceId);
        openPluginAction(activity, ACTION_RECIPE_TYPE_RECIPE
                + model, bundle);
    }
    public static void startRecipeActity(Context mContext,
                                  int id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", "" + id);
        bundle.putInt("recipe_id", id);
        // The suffix is always 1, so the action is always "com.fenlalia.app.recipe.1". The id is
        // stored as both a string and an int, the same two keys openRecipe sends.
        openPluginAction(mContext, ACTION_RECIPE_TYPE_RECIPE
                + 1, bundle);


    }

    public static void openAddFunction(Context activity, String mode) {
        // The Bundle is empty, so only the suffix selects the screen. The two helpers below are
        // this call with the fixed suffixes "soven" and "oven".
        openPluginAction(activity, ACTION_TYPE_FUNCTION_ADD
                + mode, new Bundle());
    }
    public static void openAddSOvenFunc(Context activity) {
        openPluginAction(activity, ACTION_TYPE_FUNCTION_ADD
                + "soven", new Bundle());
    }

    public static void openAddOvenFunc(Context activity) {
        openPluginAction(activity, ACTION_TYPE_FUNCTION_ADD
                + "oven", new Bundle());
    }

    public static void openFunction(Context activity,String type,String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        LogUtil.d("功能 type:" + type);
        // Only the id travels in the Bundle. Because the add prefix extends this one, a type such
        // as "add.oven" yields the same action as openAddOvenFunc.
        openPluginAction(activity, ACTION_TYPE_FUNCTION
                + type, bundle);
    }


    //定制自己设备EP自定义烹饪页面
    public static void openEPCustomerCook(Context mContext) {
        // The suffix is fixed, giving
        // "com.fenlalia.app.device.tokit.pre_cooker.tkih1.customer.cook".
        openPluginAction(mContext, ACTION_TYPE_DEVICE + "tokit.pre_cooker.tkih1" + ".customer.cook", new Bundle());
    }

    //定制自己设备EP预热页面
    public static void openEPPreCooking(Context mContext, String did, boolean isOfficialFunction) {
        Bundle bundle = new Bundle();
        // The device ID goes under "id" here rather than "did", alongside the isOfficialFunction
        // flag.
        bundle.putString("id", did);
        bundle.putBoolean("isOfficialFunction", isOfficialFunction);
        openPluginAction(mContext, ACTION_TYPE_DEVICE + "tokit.pre_cooker.tkih1" + ".pre.cooking", bundle);
    }


    public static void openPluginAction(Context activity, String action,
                                        Bundle bundle) {

        // 获取已经安装的插件
        RePlugin.getPluginInfoList();
        if (!RePlugin.isPluginInstalled("com.fenlalia.plugin")) {
            ToastUtils.showToast(activity, "插件未安装");
            return;
        }
        // The component names only the plugin package with an empty class name, so the action
        // string picks the target inside the plugin.
        ComponentName componentName = new ComponentName("com.fenlalia.plugin", "");
        Intent mIntent = new Intent();
        mIntent.setComponent(componentName);
        mIntent.setAction(action);
        // NEW_TASK lets callers pass a non-Activity Context, such as the Application passed in by
        // the notification handler.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtras(bundle);
        RePlugin.startActivity(activity, mIntent);
    }

    /**
     * This is an instance method, unlike the helpers above. It targets an explicit class in any
     * named plugin and returns RePlugin's start result, or false when the plugin is missing.
     */
    public boolean openPluginActivity(Context mContext, String pName,
                                      String className, Bundle bundle) {
        boolean startResult = false;
        if (!RePlugin.isPluginInstalled(pName)) {
            ToastUtils.showToast(mContext, "插件未安装");
        } else {
            ComponentName componet = new ComponentName(pName, className);
            Intent intent = new Intent();
            intent.setComponent(componet);
            intent.putExtras(bundle);
            startResult = RePlugin.startActivity(mContext, intent);
        }
        return startResult;
    }

}
