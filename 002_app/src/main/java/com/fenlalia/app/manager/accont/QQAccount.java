/*
 * Wraps QQ login through the Tencent SDK as a parcelable IAccount. The constructor restores a
 * still-valid saved session into the SDK and into info. authorize runs the SDK login, stores the
 * openid and token, then fetches the profile to add the nickname before it reports success. login
 * and bindAccount pass this account to TokitUserManager once authorize succeeds. The hosting
 * activity must forward onActivityResult so the SDK can deliver the login result to the listener
 * that authorize stored, and a copy rebuilt from a Parcel carries only info, with no Tencent
 * instance.
 */
package com.fenlalia.app.manager.accont;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.core.config.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @模块 QQ授权
 */
public class QQAccount implements IAccount, Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the info JSON is written, as its string form, and the Parcel constructor reads it
        // back.
        dest.writeString(this.info.toString());
    }

    public static final Creator<QQAccount> CREATOR = new Creator<QQAccount>() {
        @Override
        public QQAccount createFromParcel(Parcel in) {
            return new QQAccount(in);
        }

        @Override
        public QQAccount[] newArray(int size) {
            return new QQAccount[size];
        }
    };

    /**
     * Creates the Tencent instance for the configured app id. When a saved session is still valid,
     * it loads that session into the SDK cache and copies openid and access_token into info, so
     * getUserID works before any new login. Exceptions are only printed, which leaves info empty.
     */
    public QQAccount(Application context) {
        try {
            mTencent = Tencent.createInstance(SdkConfig.getQqAppId(), context);
            if (mTencent.checkSessionValid(SdkConfig.getQqAppId())) {
                JSONObject jsonObject = mTencent.loadSession(SdkConfig.getQqAppId());
                mTencent.initSessionCache(jsonObject);
                String openid = jsonObject.optString("openid");
                String access_token = jsonObject.optString("access_token");
                info.put("openId", openid);
                info.put("access_token", access_token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * mTencent stays null here, and if the string cannot be parsed, info keeps its empty default
     * object.
     */
    protected QQAccount(Parcel in) {
        this.mTencent = null;
        String json = in.readString();
        try {
            this.info = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Tencent mTencent;
    /**
     * Holds openId and access_token, plus nickName after a profile fetch; getUserID and
     * getNickName read from it and writeToParcel serializes it.
     */
    private JSONObject info = new JSONObject();

    /**
     * Runs in two steps: the SDK login result sets the openid and token on mTencent and in info,
     * then a UserInfo request adds nickName. callback.onSuccess receives info only after both
     * steps succeed, while a cancel or a non-JSON login result ends in onFailure(-1, "授权失败").
     */
    private void authorize(final Activity activity,
                              final TokitUserManager.UserCallback<JSONObject> callback) {
        // Kept in a field because onActivityResult must hand this same listener to
        // Tencent.onActivityResultData.
        loginIUiListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Log.d("QQLoginAdapter", "onComplete: ");
                if (o instanceof JSONObject) {
                    JSONObject data = (JSONObject) o;
                    String openid = data.optString("openid");
                    String access_token = data.optString("access_token");
                    long expiresIn = data.optLong("expires_in");
                    try {
                        mTencent.setOpenId(openid);
                        // expires_in is read as a long and passed on as its decimal string, so
                        // 3600 becomes "3600".
                        mTencent.setAccessToken(access_token, String.valueOf(expiresIn));
                        info.put("openId", openid);
                        info.put("access_token", access_token);
                        final UserInfo qUserInfo = new UserInfo(activity.getApplicationContext(), mTencent.getQQToken());
                        qUserInfo.getUserInfo(new IUiListener() {
                            @Override
                            public void onComplete(Object o) {
                                if (o instanceof JSONObject) {
                                    try {
                                        JSONObject jsonObject = (JSONObject) o;
                                        info.put("nickName", jsonObject.optString("nickname"));
                                        callback.onSuccess(info);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                            @Override
                            public void onError(UiError uiError) {
                                callback.onFailure(uiError.errorCode, uiError.errorMessage);
                            }

                            @Override
                            public void onCancel() {
                                callback.onFailure(-1, "授权失败");
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    callback.onFailure(-1, "授权失败");
                }
            }

            @Override
            public void onError(UiError uiError) {
                Log.d("QQLoginAdapter", "onError: ");
                callback.onFailure(uiError.errorCode, uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                Log.d("QQLoginAdapter", "onCancel: ");
                callback.onFailure(-1, "授权失败");
            }
        };
        mTencent.login(activity, "all", loginIUiListener);
    }

/**
     * @绑定账号
     */
    public void bindAccount(final Activity activity,
                            final TokitUserManager.UserCallback callback) {
        // Reuses authorize, then binds this account on the server as third-party type "0";
        // authorization failures pass through with their code and message unchanged.
        authorize(activity, new TokitUserManager.UserCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                TokitUserManager.getInstance().bindTokenAccount(QQAccount.this, "0", callback);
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
    public void login(final Activity activity, final TokitUserManager.UserCallback handler) {
        // After authorize succeeds, checkAuthorize receives this account, whose info by then holds
        // openId and nickName.
        authorize(activity, new TokitUserManager.UserCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                TokitUserManager.getInstance().checkAuthorize(
                        QQAccount.this, handler);
            }

            @Override
            public void onFailure(int code, String msg) {
                handler.onFailure(code, msg);
            }
        });
    }

    /**
     * @登出账号
     */
    public void logout(Activity activity, TokitUserManager.UserCallback handler) {
        // Reports "ok" on success, and any exception thrown by the SDK logout becomes
        // onFailure(-1, "Exception").
        try {
            mTencent.logout(activity);
            handler.onSuccess("ok");
        } catch (Exception e) {
            e.printStackTrace();
            handler.onFailure(-1, "Exception");
        }
    }

    @Override
    public String getAccountType() {
        return "qq";
    }

    @Override
    public String getUserID() {
        // Returns "" until an openId has been stored, for example before login or when the saved
        // session was not valid.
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
        return "qqNickName";
    }

    public String getAvatarUrl() {
        return mTencent.getQQToken().getAccessToken();
    }

    public String getAccessToken() {
        return mTencent.getQQToken().getAccessToken();
    }

    public boolean isLogin() {
        // True only when the SDK session is valid and an openid is also set.
        return mTencent.isSessionValid() && mTencent.getOpenId() != null;
    }

    /**
     * Must be called from the hosting activity's onActivityResult; any other request code is
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request codes used by the QQ SDK for login results
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginIUiListener);
        }
    }

    private IUiListener loginIUiListener;

}
