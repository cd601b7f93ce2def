// Stand-in for the Tencent QQ SDK: QQ sign-in is not rebuilt; sessions are invalid, login and share answer "cancelled".
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {
    private final QQToken token = new QQToken();
    private String openId;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean checkSessionValid(String appId) {
        return false;
    }

    public JSONObject loadSession(String appId) {
        return new JSONObject();
    }

    public void initSessionCache(JSONObject session) {
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken);
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isSessionValid() {
        return false;
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * Calls onCancel at once and opens nothing; the QQ SDK instead starts QQ sign-in and reports
     * the outcome through the listener later.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        Log.d("Tencent", "login: QQ sign-in not available, cancelled");
        if (listener != null) listener.onCancel();
    }

    public void logout(Context context) {
        openId = null;
        token.setAccessToken(null);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Log.d("Tencent", "shareToQQ: QQ not available, cancelled");
        if (listener != null) listener.onCancel();
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
