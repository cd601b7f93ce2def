// Stand-in for the Sina Weibo SDK: there is no Weibo service, so every request reports an exception.
package com.sina.weibo.sdk.net;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {
    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        if (listener != null) listener.onWeiboException(new WeiboException("Weibo service not available: " + url));
    }
}
