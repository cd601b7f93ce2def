// Stand-in for the Sina Weibo SDK: there is no Weibo app, so nothing is shared and the result is "cancelled".
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Log.d("WbShareHandler", "shareMessage: Weibo not available");
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (callback != null) callback.onWbShareCancel();
    }
}
