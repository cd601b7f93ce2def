/*
 * Wraps Weibo SSO login as a parcelable IAccount. The constructor builds AuthInfo from SdkConfig
 * and installs the SDK. authorize opens SSO, stores the uid in info, then requests the user
 * profile asynchronously to add nickName before it reports success. login and bindAccount hand
 * this account to TokitUserManager after authorize succeeds, and the hosting activity must forward
 * onActivityResult so the SsoHandler from the latest authorize can finish the flow.
 */
package com.fenlalia.app.manager.accont;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.core.config.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @模块 Account
 */
public class SinaWBAccount implements IAccount, Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order matters, because the Parcel constructor reads the AuthInfo first and the info
        // string second.
        dest.writeParcelable(this.mAuthInfo, flags);
        dest.writeString(info.toString());
    }

    public static final Creator<SinaWBAccount> CREATOR = new Creator<SinaWBAccount>() {
        @Override
        public SinaWBAccount createFromParcel(Parcel in) {
            return new SinaWBAccount(in);
        }

        @Override
        public SinaWBAccount[] newArray(int size) {
            return new SinaWBAccount[size];
        }
    };

    /**
     * WbSdk.install runs during construction, so the SDK is set up before authorize creates an
     * SsoHandler.
     */
    public SinaWBAccount(Application app) {
        mAuthInfo = new AuthInfo(app, SdkConfig.getWbAppKey(),
                SdkConfig.getWbRedirectUri(), null);
        WbSdk.install(app, mAuthInfo);
    }

    protected SinaWBAccount(Parcel in) {
        // Reads in the same order that writeToParcel writes. mSsoHandler stays null, so
        // onActivityResult does nothing until authorize runs again, and if the JSON fails to
        // parse, info keeps its empty default.
        this.mAuthInfo = in.readParcelable(AuthInfo.class.getClassLoader());
        try {
            info = new JSONObject(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private AuthInfo mAuthInfo;
    /**
     * Replaced on every authorize call, and onActivityResult forwards results only to the most
     * recent one.
     */
    private SsoHandler mSsoHandler;
    /**
     * Holds openId (the uid), access_token and nickName, and the id and nickname getters read from
     * it.
     */
    private JSONObject info = new JSONObject();

    /**
     * The SSO token is used to call the profile API with the app key, the token and the uid. On a
     * parsed response, nickName is taken from the "name" field and the raw profile JSON, not info,
     * goes to callback.onSuccess. Network errors map to onFailure(-1, message) and cancellation
     * maps to onFailure(-1, "授权失败").
     */
    private void authorize(final Activity activity,
                              final TokitUserManager.UserCallback<JSONObject> callback) {
        mSsoHandler = new SsoHandler(activity);
        mSsoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(final Oauth2AccessToken oauth2AccessToken) {
                try {
                    info.put("access_token", oauth2AccessToken);
                    // The uid becomes openId, which getUserID returns and bindAccount sends to the
                    // server.
                    info.put("openId", oauth2AccessToken.getUid());
                    AsyncWeiboRunner runner = new AsyncWeiboRunner(activity.getApplicationContext());
                    WeiboParameters params = new WeiboParameters(SdkConfig.getWbAppKey());
                    params.put("access_token", oauth2AccessToken.getToken());
                    params.put("uid", oauth2AccessToken.getUid());
                    runner.requestAsync("https://api.weibo.com/2/users/show.json", params, "GET",
                            new RequestListener() {
                                @Override
                                public void onComplete(String s) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        info.put("access_token", oauth2AccessToken);
                                        info.put("nickName", jsonObject.optString("name"));
                                        callback.onSuccess(jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onWeiboException(WeiboException e) {
                                    callback.onFailure(-1, e.getMessage());

                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void cancel() {
                callback.onFailure(-1, "授权失败");
            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                callback.onFailure(-1, wbConnectErrorMessage.getErrorMessage());
            }
        });
    }

    /**
     * @绑定账号
     */
    public void bindAccount(final Activity activity, final TokitUserManager.UserCallback callback) {
        authorize(activity, new TokitUserManager.UserCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // Third-party type "1" identifies this account kind to bindTokenAccount, where
                // QQAccount uses "0".
                TokitUserManager.getInstance().bindTokenAccount(SinaWBAccount.this, "1", callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * @登录账号
     */
    public void login(final Activity activity,
                      final TokitUserManager.UserCallback callback) {
        authorize(activity, new TokitUserManager.UserCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // Only the fact of success is used here, since checkAuthorize receives this
                // account rather than the profile JSON.
                TokitUserManager.getInstance().
                        checkAuthorize(SinaWBAccount.this, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    public boolean isLogin() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null before the first authorize call, so results that arrive earlier are dropped.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public String getAccountType() {
        return "weibo";
    }

    @Override
    public String getUserID() {
        // Returns "" until a successful SSO has stored the uid.
        return info == null ? "" : info.optString("openId", "");
    }

    @Override
    public String getNickName() {
        return info == null ? "" : info.optString("nickName", "");
    }

    @Override
    public String getRefreshToken() {
        return "";
    }

    @Override
    public String getNickNameType() {
        return "weiboNickName";
    }


}
