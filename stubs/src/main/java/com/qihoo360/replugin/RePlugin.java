// Stand-in for the RePlugin SDK: the plug-in is built into this app.
package com.qihoo360.replugin;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.replugin.model.PluginInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class RePlugin {
    private static final String TAG = "RePlugin";
    /** The one plug-in, compiled into the host. */
    static final String BUILT_IN = "com.fenlalia.plugin";
    private static final String PLUGIN_APP_CLASS = "com.fenlalia.plugin.App";
    private static Application sHost;
    private static Application sPluginApp;

    public static class App {
        public static void attachBaseContext(Application app, RePluginConfig config) {
            sHost = app; // kept only so preload can hand it to the plug-in's Application
        }

        public static void onCreate() {
        }
    }

    public static void enableDebugger(Context context, boolean debug) {
    }

    /**
     * The path is never read and no plug-in file is loaded, unlike RePlugin, which installs the
     * file at the path; the built-in plug-in's info comes back instead.
     */
    public static PluginInfo install(String path) {
        return new PluginInfo(BUILT_IN);
    }

    /**
     * Always false here, whereas RePlugin removes an installed plug-in.
     */
    public static boolean uninstall(String name) {
        return false;
    }

    public static List<PluginInfo> getPluginInfoList() {
        List<PluginInfo> list = new ArrayList<>();
        list.add(new PluginInfo(BUILT_IN));
        return list;
    }

    public static boolean isPluginInstalled(String name) {
        return BUILT_IN.equals(name);
    }

    /** Creates the plug-in's Application once, with the host application as its base context. */
    public static synchronized boolean preload(String name) {
        if (!BUILT_IN.equals(name)) return false;
        if (sPluginApp != null) return true;
        if (sHost == null) {
            Log.w(TAG, "preload before RePlugin.App.attachBaseContext: no host context");
            return false;
        }
        try {
            Application app = (Application) Class.forName(PLUGIN_APP_CLASS).getDeclaredConstructor().newInstance();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(app, sHost);
            app.onCreate();
            sPluginApp = app;
            return true;
        } catch (Exception e) {
            Log.e(TAG, "preload " + name + " failed", e);
            return false;
        }
    }

    public static Intent createIntent(String pluginName, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pluginName, className));
        return intent;
    }

    /**
     * A plug-in component with a class name becomes that class in the host; one with an empty
     * class name is resolved by the intent's action among the host's activities.
     */
    public static boolean startActivity(Context context, Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn != null && !TextUtils.isEmpty(cn.getClassName())) {
            intent.setComponent(new ComponentName(context.getPackageName(), cn.getClassName()));
        } else {
            intent.setComponent(null);
            intent.setPackage(context.getPackageName());
        }
        ResolveInfo ri = context.getPackageManager().resolveActivity(intent, 0);
        if (ri == null || ri.activityInfo == null) {
            Log.w(TAG, "no activity for " + intent);
            return false;
        }
        intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "cannot start " + intent, e);
            return false;
        }
    }
}
