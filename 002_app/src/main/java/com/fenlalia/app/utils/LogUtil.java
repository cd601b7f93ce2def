/*
 * Logging wrapper that writes to Android's Log only when AppConfig.DEBUG is set. Each message is
 * tagged with the calling class's simple name, method and line number, prefixed with "Tokit.".
 */
package com.fenlalia.app.utils;

import android.text.TextUtils;
import android.util.Log;

import com.fenlalia.core.config.AppConfig;

public class LogUtil {
    private static final String TAG = "Tokit.";

    private static String generateTag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String tag = "%1$s.%2$s(L:%3$s)";
        String callerClazzName = caller.getClassName();
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        tag = String.format(tag, callerClazzName, caller.getMethodName(), caller.getLineNumber());
        if (!TextUtils.isEmpty(TAG)) {
            tag = TAG + ":" + tag;
        }
        return tag;
    }

    public static void d(String msg) {
        // The tag, with its stack walk, is built only inside the DEBUG check, so release builds
        // skip that cost.
        if (AppConfig.DEBUG)
            Log.d(generateTag(), msg);
    }

    public static void e(String msg) {
        if (AppConfig.DEBUG)
            Log.e(generateTag(), msg);
    }

    public static void e(String msg, Throwable throwable) {
        if (AppConfig.DEBUG)
            Log.e(generateTag(), msg, throwable);
    }

    public static void i(String msg) {
        if (AppConfig.DEBUG)
            Log.i(generateTag(), msg);
    }

}
