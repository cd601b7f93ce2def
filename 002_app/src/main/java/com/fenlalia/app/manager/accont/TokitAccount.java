/*
 * Manages the app's own server account and its third-party bindings. Each network method calls a
 * user-service endpoint through NetWork and relays the HttpCallback result to a
 * TokitUserManager.UserCallback. Most successes store the returned UserInfo in userInfo and call
 * saveAccount, which persists the token and id through SPUtils. Login state comes from the stored
 * token rather than from userInfo, so isLogin and getUserID keep working after the process
 * restarts, while getNickName and getAvatarUrl need a userInfo loaded by login, registration,
 * binding or getUserInfo. Third-party accounts contribute their type, id and nickname as request
 * parameters.
 */
package com.fenlalia.app.manager.accont;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.fenlalia.app.bean.UserInfo;
import com.fenlalia.app.manager.CiotManager;
import com.fenlalia.app.manager.DBManager;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.ui.login.BindLoginActivity;
import com.fenlalia.app.ui.login.LoginActivity;
import com.fenlalia.app.utils.NetWork;
import com.fenlalia.app.utils.Constants;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.http.HttpCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * @模块 Account
 */
public class TokitAccount implements IAccount, Parcelable {
    /**
     * The Application is used for SPUtils storage and to start BindLoginActivity from outside an
     * activity.
     */
    public TokitAccount(Application app) {
        this.app = app;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written and the Parcel constructor reads nothing, so a rebuilt instance starts
     * with null app and null userInfo.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<TokitAccount> CREATOR = new Creator<TokitAccount>() {
        @Override
        public TokitAccount createFromParcel(Parcel in) {
            return new TokitAccount(in);
        }

        @Override
        public TokitAccount[] newArray(int size) {
            return new TokitAccount[size];
        }
    };

    protected TokitAccount(Parcel in) {
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Set by successful login, register, binding, password reset, unbind and getUserInfo, and set
     * to null by clearAccount.
     */
    private UserInfo userInfo;
    private Application app;

    /**
     * @登录账号
     */
    public void login(final Context context, final TokitUserManager.UserCallback handler) {
        // The handler is stored in TokitUserManager under "loginUserCallback", and only that key
        // travels in the Intent extra "callbackKey".
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        TokitUserManager.getInstance().putUserCallback("loginUserCallback", handler);
        intent.putExtra("callbackKey", "loginUserCallback");
        context.startActivity(intent);
    }

    /**
     * @登出账号
     */
    public void logout(Context context, final TokitUserManager.UserCallback handler) {
        // Local state is cleared only after the server answers.
        NetWork.post("user-service/api/user/logout", new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                clearAccount();
                handler.onSuccess(o);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure that carries code 200 still counts as a completed logout, so local
                // state is cleared and the handler receives an empty-string success.
                if (code == 200) {
                    clearAccount();
                    handler.onSuccess("");
                } else {
                    handler.onFailure(code, msg);
                }
            }
        });
    }

    /**
     * @登录账号
     */
    public void login(String mobile, String smsCode, String password,
                      final TokitUserManager.UserCallback callback) {
        // loginType depends on which credential is non-empty. A password alone gives "" and an SMS
        // code alone gives "1". When both are given, the SMS branch runs second, so "1" wins while
        // the hashed password is still sent.
        Map<String, String> params = new ArrayMap<>();
        params.put("mobile", mobile);
        if (password != null && !"".equals(password)) {
            params.put("password", Utils.md5Encrypt(password));
            params.put("loginType", "");
        }
        if (smsCode != null && !"".equals(smsCode)) {
            params.put("smsCode", smsCode);
            params.put("loginType", "1");
        }
        NetWork.post("user-service/api/user/login", params, new HttpCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // The callback runs before saveAccount, so code inside onSuccess still sees the
                // previously stored token.
                TokitAccount.this.userInfo = userInfo;
                callback.onSuccess(userInfo);
                saveAccount();
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * @模块 getUserInfo
     */
    public void getUserInfo(final TokitUserManager.UserCallback<UserInfo> userCallback) {
        // A null body counts as failure -999 and resets the piwik user id to "-1". On success the
        // callback runs first; then CiotManager user info is set from the token fields when
        // accessToken is non-empty, and cleared otherwise.
        NetWork.get("user-service/api/user/info", null, new HttpCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (userInfo == null) {
                    TokitManager.getPiwikManager().setUserId("-1");
                    userCallback.onFailure(-999, "获取失败");
                } else {
                    TokitAccount.this.userInfo = userInfo;
                    TokitManager.getPiwikManager().setUserId(String.valueOf(userInfo.getId()));
                    userCallback.onSuccess(userInfo);

                    if (!TextUtils.isEmpty(userInfo.accessToken)) {
                        String accessToken = userInfo.accessToken;
                        Long expiresIn = userInfo.expiresIn;
                        String macKey = userInfo.macKey;
                        String macAlgorithm = userInfo.macAlgorithm;
                        String xiaomiId = userInfo.xiaomiId;
                        CiotManager.getInstance().setMiotUserInfo(accessToken, expiresIn, macKey, macAlgorithm, xiaomiId);
                    } else {
                        CiotManager.getInstance().clearMiotUserInfo();
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                userCallback.onFailure(code, msg);
            }
        });
    }

    /**
     * @模块 saveAccount
     */
    public void saveAccount() {
        // Requires a non-null userInfo, and stores its token and numeric id through SPUtils.
        SPUtils.getInstance(app).putAccountToken(userInfo.getToken());
        SPUtils.getInstance().putId(userInfo.getId());
    }

    /**
     * @模块 clearAccount
     */
    public void clearAccount() {
        // Only the token is blanked, not the stored id. getUserID ignores the stored id once the
        // token is empty, because it checks isLogin.
        TokitManager.getPiwikManager().setUserId("-1");
        SPUtils.getInstance(app).putAccountToken("");
        DBManager.getInstance().deleteCacheData(Constants.FIND_CACHE_NAME);
        userInfo = null;
    }

    /**
     * @模块 register
     */
    public void register(String mobile, String smsCode, String password, IAccount account, final TokitUserManager.UserCallback callback) {
        // An empty password or SMS code is left out. A third-party account adds one entry keyed by
        // its type, for example "qq" mapped to its openId.
        Map<String, String> params = new ArrayMap<>();
        params.put("mobile", mobile);
        if (password != null && !"".equals(password)) {
            params.put("password", Utils.md5Encrypt(password));
        }
        if (smsCode != null && !"".equals(smsCode)) {
            params.put("smsCode", smsCode);
        }
        if (account != null) {
            params.put(account.getAccountType(), account.getUserID());
        }

        NetWork.post("user-service/api/user/register", params, new HttpCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                TokitAccount.this.userInfo = userInfo;
                callback.onSuccess(userInfo);
                saveAccount();
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * @模块 accountBind
     */
    public void accountBind(final IAccount account, final TokitUserManager.UserCallback handler) {
        Map<String, String> params = new ArrayMap<>();
        // The keys come from the account itself, so a QQAccount sends "qq" with its openId and
        // "qqNickName" with its nickname.
        params.put(account.getAccountType(), account.getUserID());
        params.put(account.getNickNameType(), account.getNickName());
        NetWork.post("user-service/api/user/thirdlogin", params, new HttpCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // A null user means the third-party identity has no linked account yet.
                // BindLoginActivity is then started from the Application with
                // FLAG_ACTIVITY_NEW_TASK and receives the account as a Parcelable, and the handler
                // is not called on this path.
                if (userInfo == null) {
                    Intent intent = new Intent();
                    intent.setClass(app, BindLoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("account", account);
                    app.startActivity(intent);
                } else {
                    TokitAccount.this.userInfo = userInfo;
                    handler.onSuccess(userInfo);
                    saveAccount();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                handler.onFailure(code, msg);
            }
        });
    }

    /**
     * @模块 updatePwd
     */
    public void updatePwd(String mobile, String smsCode, String password,
                          final TokitUserManager.UserCallback userCallback) {
        Map<String, String> params = new ArrayMap<>();
        params.put("mobile", mobile);
        // Unlike login, all three values are sent unconditionally.
        params.put("password", Utils.md5Encrypt(password));
        params.put("smsCode", smsCode);

        NetWork.post("user-service/api/user/forgetpass", params, new HttpCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                TokitAccount.this.userInfo = userInfo;
                userCallback.onSuccess(userInfo);
                saveAccount();
            }

            @Override
            public void onFailure(int code, String msg) {
                userCallback.onFailure(code, msg);
            }
        });
    }

    /**
     * @模块 updateInfo
     */
    public void updateInfo(Map<String, String> params, final TokitUserManager.UserCallback userCallback) {
        // The returned UserInfo is passed on but not stored in userInfo.
        NetWork.post("user-service/api/user/profile/update", params, new HttpCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                userCallback.onSuccess(userInfo);
            }

            @Override
            public void onFailure(int code, String msg) {
                userCallback.onFailure(code, msg);
            }
        });
    }

    /**
     * @模块 checkRegister
     * 判断是否已经注册
     */
    public void checkRegister(String mobile, final TokitUserManager.UserCallback<Boolean> callback) {
        // The mobile number is placed in the request path, and the server's Boolean answer passes
        // straight through.
        NetWork.get(String.format("user-service/api/user/check/%s", mobile),
                null,
                new HttpCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean state) {
                        callback.onSuccess(state);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        callback.onFailure(code, msg);
                    }
                });

    }

    /**
     * @模块 checkOauthRegister
     * 判断是否绑定了第三方
     */
    public void checkOauthRegister(String mobile, String thirdType, final TokitUserManager.UserCallback<Boolean> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("thirdType", thirdType);
        NetWork.post("user-service/api/user/checkThirdBindRegister",
                map,
                new HttpCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean state) {
                        callback.onSuccess(state);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        callback.onFailure(code, msg);
                    }
                });
    }

    /**
     * @模块 bindTokenAccount
     * 绑定账号
     */
    public void bindTokenAccount(final IAccount account, String thirdType,
                                 final TokitUserManager.UserCallback<UserInfo> userCallback) {

        // isRegister is fixed to "1", and thirdType comes from the caller: "0" from QQAccount and
        // "1" from SinaWBAccount. Both of those accounts return "" as their refresh token, and an
        // XMAccount also adds xiaomiId.
        Map<String, String> params = new HashMap<>();
        params.put("isRegister", "1");
        params.put("thirdType", thirdType);
        params.put(account.getAccountType(), account.getUserID());
        params.put(account.getNickNameType(), account.getNickName());
        params.put("refreshToken", account.getRefreshToken());
        if (account instanceof XMAccount) {
            params.put("xiaomiId", ((XMAccount) account).getXmUserId());
        }
        NetWork.post("user-service/api/user/bindThirdUser", params, new HttpCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                TokitAccount.this.userInfo = userInfo;
                saveAccount();

                // After the session is saved, an XMAccount's info is also saved through
                // CiotManager before the callback runs. Any failure clears the CiotManager user
                // info, whatever the account kind.
                if (account instanceof XMAccount) {
                    CiotManager.getInstance().saveMiotUserInfo(((XMAccount) account).getInfo());
                }

                userCallback.onSuccess(userInfo);
            }

            @Override
            public void onFailure(int code, String msg) {
                CiotManager.getInstance().clearMiotUserInfo();
                userCallback.onFailure(code, msg);
            }
        });

    }

    /**
     * @模块 bindOauthAccount
     * 绑定第三方账号
     */
    public void bindOauthAccount(String mobile, String smsCode, final IAccount account,
                                 final TokitUserManager.UserCallback<UserInfo> userCallback) {
        // Links a mobile number, verified by SMS code, to the third-party identity, and on success
        // stores and saves the returned session.
        Map<String, String> params = new HashMap<>();
        params.put("isRegister", "1");
        params.put("mobile", mobile);
        params.put(account.getAccountType(), account.getUserID());
        params.put(account.getNickNameType(), account.getNickName());
        params.put("smsCode", smsCode);
        NetWork.post("user-service/api/user/bindMobileByThird", params, new HttpCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                TokitAccount.this.userInfo = userInfo;
                saveAccount();
                userCallback.onSuccess(userInfo);
            }

            @Override
            public void onFailure(int code, String msg) {
                userCallback.onFailure(code, msg);
            }
        });
    }

    /**
     * @模块 unbindOauthAccount
     * 解除绑定第三方账号
     */
    public void unbindOauthAccount(String type,
                                   final TokitUserManager.UserCallback<UserInfo> userCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("thirdType", type);
        NetWork.post("user-service/api/user/unbindThirdUser", params, new HttpCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // Stores the result without calling saveAccount, so the persisted token and id
                // stay unchanged.
                TokitAccount.this.userInfo = userInfo;
                userCallback.onSuccess(userInfo);
            }

            @Override
            public void onFailure(int code, String msg) {
                userCallback.onFailure(code, msg);
            }
        });
    }

    public boolean isLogin() {
        // Checks only that a token is stored, not whether the server still accepts it.
        return !TextUtils.isEmpty(getSessionID());
    }

    @Override
    public String getAccountType() {
        return "cmtokit";
    }

    @Override
    public String getNickNameType() {
        return "nickName";
    }

    public String getSessionID() {
        return SPUtils.getInstance(app).getAccountToken();
    }

    /**
     * Uses the loaded userInfo id first and falls back to the stored id, and both paths require a
     * stored token. For example, with a token present, userInfo null and a stored id of 42, it
     * returns "42"; with no token, or with an id of 0, it returns "".
     */
    @Override
    public String getUserID() {
        SPUtils.getInstance().getId();
        int userId = 0;
        if (isLogin() && userInfo != null) {
            userId = userInfo.getId();
        } else if (isLogin()) {
            userId = SPUtils.getInstance(app).getId();
        }
        return userId > 0 ? String.valueOf(userId) : "";
    }

    @Override
    public String getNickName() {
        // Needs userInfo to be loaded, because unlike getUserID there is no stored fallback.
        return userInfo.getNickName();
    }

    @Override
    public String getRefreshToken() {
        return "";
    }

    public String getAvatarUrl() {
        return userInfo.getIconUrl();
    }

}
