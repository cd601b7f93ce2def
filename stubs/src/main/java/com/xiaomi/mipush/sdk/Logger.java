// Stand-in for the Xiaomi push SDK: keeps the app's logger and writes no log file.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    public static void setLogger(Context context, LoggerInterface logger) {
        if (logger != null) logger.log("MiPush logger set (stand-in, no push service)");
    }

    public static void enablePushFileLog(Context context) {
    }
}
