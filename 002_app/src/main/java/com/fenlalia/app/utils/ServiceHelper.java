package com.fenlalia.app.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Questions about the app's running processes.
 */
public class ServiceHelper {

    /**
     * Whether a process of this app with the given name (the main one is named after the package)
     * is running.
     */
    public static boolean isProessRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || processName == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (processName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
