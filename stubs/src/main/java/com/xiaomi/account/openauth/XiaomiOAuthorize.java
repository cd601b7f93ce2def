// Stand-in for the Xiaomi account OAuth SDK: Xiaomi sign-in is not rebuilt; the request is kept, nothing is opened.
package com.xiaomi.account.openauth;

import android.app.Activity;
import android.util.Log;

public class XiaomiOAuthorize {
    private long appId;
    private String redirectUrl;

    public XiaomiOAuthorize setAppId(long appId) {
        this.appId = appId;
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public XiaomiOAuthorize setKeepCookies(boolean keepCookies) {
        return this;
    }

    public XiaomiOAuthorize setScope(int[] scope) {
        return this;
    }

    public XiaomiOAuthorize setNoMiui(boolean noMiui) {
        return this;
    }

    public XiaomiOAuthorize setCustomizedAuthorizeActivityClass(Class<? extends Activity> cls) {
        return this;
    }

    /**
     * Opens no sign-in screen and ignores scope and the other options; the returned future's
     * getResult always throws OperationCanceledException, whereas the Xiaomi SDK runs the
     * authorization.
     */
    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetOAuthCode(Activity activity) {
        Log.d("XiaomiOAuthorize", "startGetOAuthCode appId=" + appId + " redirect=" + redirectUrl
                + ": Xiaomi sign-in not available, cancelled");
        return new XiaomiOAuthFuture<>();
    }
}
