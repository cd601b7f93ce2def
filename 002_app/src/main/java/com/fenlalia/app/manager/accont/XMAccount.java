/*
 * Wraps a Xiaomi account login. authorize starts a Xiaomi OAuth flow, using
 * XMWebAuthorizedActivity as the authorize screen, and hands the resulting future to
 * GetXMInfoTask. That task turns the code into tokens and profile fields, which are stored in
 * info. login and bindAccount differ only in which TokitUserManager call they make on success.
 * Unlike WXAccount, the result arrives through the task and not through onActivityResult, which is
 * empty. Only info survives parceling.
 */
package com.fenlalia.app.manager.accont;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.miot.api.MiotManager;
import com.fenlalia.app.manager.CiotManager;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.manager.task.GetXMInfoTask;
import com.fenlalia.app.ui.XMWebAuthorizedActivity;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.core.config.SdkConfig;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import org.json.JSONException;
import org.json.JSONObject;

public class XMAccount implements IAccount, Parcelable {
    private JSONObject info = new JSONObject();

    /**
     * The Application argument is not used; all state lives in info.
     */
    public XMAccount(Application app) {

    }


    protected XMAccount(Parcel in) {
        try {
            info = new JSONObject(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the exact manufacturer string, so the check is case-sensitive.
     */
    public static boolean isXiaoMi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    public JSONObject getInfo() {
        return info;
    }

    /**
     * Any exception thrown while building the OAuth request or starting the task is reported to
     * the callback as failure -1.
     */
    private void authorize(Activity activity, final TokitUserManager.UserCallback<JSONObject> callback) {
        try {
            XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize().setAppId(SdkConfig.getXmAppId())
                    .setRedirectUrl(SdkConfig.getXmRedirectUri())
                    .setKeepCookies(true)
                    .setScope(null)
                    .setNoMiui(true)
                    .setCustomizedAuthorizeActivityClass(XMWebAuthorizedActivity.class)
                    .startGetOAuthCode(activity);

            // The "" argument only satisfies execute; GetXMInfoTask ignores its parameters. Any
            // result that is not a JSONObject, including null, becomes failure -1.
            new GetXMInfoTask(future, activity) {
                @Override
                protected void onPostExecute(Object o) {
                    if (o instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) o;
                        // info is set before the callback, so the getters used by bindTokenAccount
                        // and checkAuthorize return the new profile.
                        info = jsonObject;
                        LogUtil.d("XMAccount:" + jsonObject.toString());
                        callback.onSuccess(jsonObject);
                    } else {
                        callback.onFailure(-1, "授权失败");
                    }
                }
            }.execute("");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(-1, "授权失败");
        }
    }

    public void bindAccount(Activity activity, final TokitUserManager.UserCallback callback) {
        authorize(activity, new TokitUserManager.UserCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // "3" is the bind type passed for Xiaomi; WXAccount passes "2".
                TokitUserManager.getInstance().bindTokenAccount(XMAccount.this, "3", callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    public void login(Activity activity, final TokitUserManager.UserCallback handler) {
        authorize(activity, new TokitUserManager.UserCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                TokitUserManager.getInstance().checkAuthorize(XMAccount.this, handler);
            }

            @Override
            public void onFailure(int code, String msg) {
                handler.onFailure(code, msg);
            }
        });
    }

    /**
     * Only the Miot user data held by CiotManager is cleared; info keeps the last profile.
     */
    public void logOut() {
        CiotManager.getInstance().clearMiotUserInfo();
    }

    @Override
    public String getAccountType() {
        return "xiaomiun";
    }

    @Override
    public String getUserID() {
        // Returns the value that GetXMInfoTask copied from the profile's unionId field and stored
        // under openId.
        return info.optString("openId");
    }

    public String getXmUserId() {
        return info.optString("userId");
    }

    @Override
    public String getNickName() {
        return info.optString("nickName");
    }

    @Override
    public String getRefreshToken() {
        // The refresh token is stored under the snake_case key refresh_token, unlike the other
        // camelCase keys.
        return info.optString("refresh_token", "");
    }

    @Override
    public String getNickNameType() {
        return "xiaomiunNickName";
    }

    public String getAccessToken() {
        return info.optString("accessToken");
    }

    public boolean isLogin() {
        // The null check keeps this from failing when the Miot people manager is not available
        // yet.
        return MiotManager.getPeopleManager() != null && MiotManager.getPeopleManager().isLogin();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
     
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(info.toString());
    }

    public static final Creator<XMAccount> CREATOR = new Creator<XMAccount>() {
        @Override
        public XMAccount createFromParcel(Parcel in) {
            return new XMAccount(in);
        }

        @Override
        public XMAccount[] newArray(int size) {
            return new XMAccount[size];
        }
    };
}
