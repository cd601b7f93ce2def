/*
 * Wraps a WeChat login for the app. The constructor creates and registers an IWXAPI client. login
 * and bindAccount both go through authorize, which parks the caller's callback in TokitUserManager
 * under the "wechat" account type and sends an OAuth request. The answer comes back later through
 * onActivityResult, which takes that stored callback and uses GetWXInfoTask to turn the returned
 * code into profile data kept in info. Only info is written to a parcel, so an instance rebuilt
 * from a parcel has a null wxApi and cannot start a new authorization.
 */
package com.fenlalia.app.manager.accont;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.ILog;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.manager.task.GetWXInfoTask;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.core.config.AppConfig;
import com.fenlalia.core.config.SdkConfig;
import com.fenlalia.core.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WXAccount implements IAccount, Parcelable {
    private IWXAPI wxApi;
    /**
     * Holds the profile built by GetWXInfoTask, with the keys unionId and nickName; it starts as
     * an empty object, so the getters return "" before any login.
     */
    private JSONObject info = new JSONObject();

    public WXAccount(Application app) {
        wxApi = WXAPIFactory.createWXAPI(app, SdkConfig.getWxAppId(), AppConfig.DEBUG);
        wxApi.registerApp(SdkConfig.getWxAppId());
        // In debug builds the SDK's own log output goes through LogUtil. Verbose is mapped to info
        // and warn is mapped to debug, and tag and message are joined with no separator.
        if (AppConfig.DEBUG) {
            wxApi.setLogImpl(new ILog() {
                @Override
                public void v(String s, String s1) {
                    LogUtil.i(s + s1);
                }

                @Override
                public void d(String s, String s1) {
                    LogUtil.d(s + s1);
                }

                @Override
                public void i(String s, String s1) {
                    LogUtil.i(s + s1);
                }

                @Override
                public void w(String s, String s1) {
                    LogUtil.d(s + s1);
                }

                @Override
                public void e(String s, String s1) {
                    LogUtil.e(s + s1);
                }
            });
        }

    }


    /**
     * Rebuilds only info from the string that writeToParcel wrote. If that JSON does not parse,
     * info keeps its empty default, and wxApi is never set on this path.
     */
    protected WXAccount(Parcel in) {
        try {
            info = new JSONObject(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(info.toString());
    }

    public static final Creator<WXAccount> CREATOR = new Creator<WXAccount>() {
        @Override
        public WXAccount createFromParcel(Parcel in) {
            return new WXAccount(in);
        }

        @Override
        public WXAccount[] newArray(int size) {
            return new WXAccount[size];
        }
    };

    /**
     * If the WeChat app is missing, this shows a toast saying the client is not installed and
     * returns without calling the callback, so the caller gets neither success nor failure.
     */
    private void authorize(Activity activity, final TokitUserManager.UserCallback<JSONObject> callback) {
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showToast(activity, "微信客户端未安装！");
            return;
        }
        // The callback must be stored before sendReq, because onActivityResult looks it up by
        // account type when the answer arrives.
        TokitUserManager.getInstance().putUserCallback(getAccountType(), callback);
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks for profile access, which the userinfo request in
        // GetWXInfoTask relies on.
        req.scope = "snsapi_userinfo";
        req.state = getAccountType();
        wxApi.sendReq(req);
    }

    /**
     * Runs GetWXInfoTask in the background and handles its result on the UI thread. A null result
     * means one of its requests or its parsing threw, and the callback then gets failure code -1
     * with the message "authorization failed".
     */
    private void getUserInfo(final String code, final TokitUserManager.UserCallback<JSONObject> callback) {
        new GetWXInfoTask(code) {
            @Override
            protected void onPostExecute(JSONObject result) {
                if (result != null) {
                    // info is replaced before the callback runs, so getUserID and getNickName
                    // already return the new values when TokitUserManager reads them.
                    info = result;
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(-1, "授权失败");
                }
            }
        }.execute();
    }

    public void login(Activity activity, final TokitUserManager.UserCallback handler) {
        authorize(activity, new TokitUserManager.UserCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The JSON result is not passed on; TokitUserManager gets the account itself and
                // reads the IDs from info.
                TokitUserManager.getInstance().checkAuthorize(WXAccount.this, handler);
            }

            @Override
            public void onFailure(int code, String msg) {
                handler.onFailure(code, msg);
            }
        });
    }

    public void bindAccount(Activity activity, final TokitUserManager.UserCallback callback) {
        authorize(activity, new TokitUserManager.UserCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // "2" is the bind type passed for WeChat; XMAccount passes "3" for its own account
                // type.
                TokitUserManager.getInstance().bindTokenAccount(WXAccount.this, "2", callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    @Override
    public String getAccountType() {
        return "wechat";
    }

    @Override
    public String getUserID() {
        // optString returns "" when the key is absent, for example after a failed exchange where
        // GetWXInfoTask stored an empty unionid.
        return info == null ? "" : info.optString("unionId");
    }

    @Override
    public String getNickName() {
        return info == null ? "" : info.optString("nickName");
    }

    @Override
    public String getRefreshToken() {
        return "";
    }

    @Override
    public String getNickNameType() {
        return "wechatNickName";
    }

    public String getAvatarUrl() {
        return null;
    }

    public String getAccessToken() {
        return null;
    }

    public boolean isLogin() {
        return false;
    }

    /**
     * requestCode is ignored. If no callback is pending for "wechat", the result is dropped
     * silently.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final TokitUserManager.UserCallback callback = TokitUserManager.getInstance().getUserCallback(getAccountType());
        if (null != callback) {
            // The stored callback is cleared before it is used, so a repeated result for the same
            // request finds nothing and does nothing.
            TokitUserManager.getInstance().putUserCallback(getAccountType(), null);
            if (resultCode == Activity.RESULT_OK) {
                // The authorization code comes from the "code" extra of the result Intent.
                getUserInfo(data.getStringExtra("code"), callback);
            } else {
                callback.onFailure(-1, "授权失败");
            }
        }
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }
}
