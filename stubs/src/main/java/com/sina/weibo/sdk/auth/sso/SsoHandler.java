// Stand-in for the Sina Weibo SDK: Weibo sign-in is not rebuilt, so authorize answers "cancelled".
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {
    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        Log.d("SsoHandler", "authorize: Weibo sign-in not available, cancelled");
        if (listener != null) listener.cancel();
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
