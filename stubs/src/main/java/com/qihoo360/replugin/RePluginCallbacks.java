// Stand-in for the RePlugin SDK: the plug-in is built into this app, so no callback is made.
package com.qihoo360.replugin;

import android.content.Context;

public class RePluginCallbacks {
    protected final Context mContext;

    public RePluginCallbacks(Context context) {
        mContext = context;
    }
}
