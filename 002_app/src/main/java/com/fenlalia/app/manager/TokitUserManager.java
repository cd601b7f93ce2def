/*
 * Acts as one shared facade over the user's accounts: an app account that holds login state,
 * session and profile, plus QQ, WeChat, XM and Sina Weibo accounts used for third-party login and
 * binding. init must be called with the Application before any other method, because every account
 * field stays null until then and any call would throw a NullPointerException. Nearly every method
 * hands its arguments to one account object and returns at once, with results arriving later
 * through UserCallback. The manager adds only a few steps of its own: building single-field update
 * maps, passing a changed password through Utils.md5Encrypt, and logging out the XM account on
 * logout or when type "3" is unbound.
 */
package com.fenlalia.app.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.ArrayMap;

import com.fenlalia.app.bean.UserInfo;
import com.fenlalia.app.manager.accont.IAccount;
import com.fenlalia.app.manager.accont.QQAccount;
import com.fenlalia.app.manager.accont.SinaWBAccount;
import com.fenlalia.app.manager.accont.TokitAccount;
import com.fenlalia.app.manager.accont.WXAccount;
import com.fenlalia.app.manager.accont.XMAccount;
import com.fenlalia.app.utils.NetWork;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.http.HttpCallback;

import java.util.HashMap;
import java.util.Map;

public class TokitUserManager {
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final TokitUserManager ourInstance = new TokitUserManager();
    /**
     * Callbacks parked by string key so a later step can fetch them with getUserCallback; putting
     * an existing key replaces the earlier callback.
     */
    private ArrayMap<String, UserCallback> callbackArrayMap = new ArrayMap<>();
    private QQAccount qqAccount;
    private TokitAccount tokitAccount;
    private WXAccount wxAccount;
    private XMAccount xmAccount;
    private SinaWBAccount sinaWBAccount;

    public static TokitUserManager getInstance() {
        return ourInstance;
    }

    private TokitUserManager() {

    }

    /**
     * Builds all five accounts from the Application; a second call replaces them with fresh
     * instances, and existing references from the getters keep pointing at the old ones.
     */
    public void init(Application application) {
        tokitAccount = new TokitAccount(application);
        qqAccount = new QQAccount(application);
        wxAccount = new WXAccount(application);
        xmAccount = new XMAccount(application);
        sinaWBAccount = new SinaWBAccount(application);
    }

    /**
     * Login state comes only from the app account, so a third-party login alone does not count as
     * logged in here.
     */
    public boolean isLogin() {
        return tokitAccount.isLogin();
    }

    public boolean isLoginXm() {
        return xmAccount.isLogin();
    }


    /**
     * Returns an empty string rather than null when logged out, so callers can treat "" as no
     * user.
     */
    public String getUserId() {
        if (isLogin()) {
            return tokitAccount.getUserID();
        } else {
            return "";
        }
    }

    /**
     * The app account's session ID serves as the request token, and it is "" when logged out.
     */
    public String getToken() {
        if (isLogin()) {
            return tokitAccount.getSessionID();
        } else {
            return "";
        }
    }

    /**
     * Unlike getUserId and getToken, this does not check isLogin first and returns whatever the
     * app account holds.
     */
    public UserInfo getUserInfo() {
        return tokitAccount.getUserInfo();
    }

    /**
     * 校验第三方的账号（QQ、微信、小米、微博）
     */
    public void checkAuthorize(IAccount accountInfo, UserCallback userCallback) {
        tokitAccount.accountBind(accountInfo, userCallback);
    }

    /**
     * 根据手机号和获取到第三方的账号信息注册
     */
    public void authorizeRegister(String mobilePhone, String smsCode, String password, IAccount account, UserCallback userCallback) {
        tokitAccount.register(mobilePhone, smsCode, password, account, userCallback);
    }

    public void register(String mobilePhone, String smsCode, String password, UserCallback userCallback) {
        // A null account makes this a plain phone registration with no third-party account
        // attached, unlike authorizeRegister.
        tokitAccount.register(mobilePhone, smsCode, password, null, userCallback);
    }

    public void getSMS(String cell, HttpCallback<String> userCallback) {
        // The phone number is placed straight into the path, so cell "123" requests
        // "user-service/api/sms/send/123" with no query parameters.
        String url = String.format("user-service/api/sms/send/%s", cell);
        NetWork.get(url, null, userCallback);
    }

    /**
     * 检查一下这个账号是否存在
     *
     * @param cell         手机号
     */
    public void checkRegister(String cell, UserCallback<Boolean> userCallback) {
        tokitAccount.checkRegister(cell, userCallback);
    }

    /**
     * 检查一下第三方账号是否注册
     *
     * @param oauthID      第三方账号的唯一标示
     * @param oauthType    第三方账号的类型
     */
    public void checkOauthRegister(String oauthID, String oauthType, UserCallback<Boolean> userCallback) {
        tokitAccount.checkOauthRegister(oauthID, oauthType, userCallback);
    }

    /**
     * 第三方平台手机注册
     *
     * @param iOauth       第三方账号的信息
     */
    public void bindOauthAccount(String mobilePhone, String smsCode, IAccount iOauth, UserCallback<UserInfo> userCallback) {
        tokitAccount.bindOauthAccount(mobilePhone, smsCode, iOauth, userCallback);
    }

    /**
     * 自己的账号绑定第三方账号
     *
     * @param iOauth       第三方账号的信息
     */
    public void bindTokenAccount(IAccount iOauth, String oauthType, UserCallback<UserInfo> userCallback) {
        tokitAccount.bindTokenAccount(iOauth, oauthType, userCallback);
    }

    //绑定第三方账号

    /**
     * 绑定小米账号
     */
    public void bindXmAccount(Activity activity, UserCallback userCallback) {
        xmAccount.bindAccount(activity, userCallback);
    }

    /**
     * 绑定微信账号
     */
    public void bindWxAccount(Activity activity, UserCallback userCallback) {
        wxAccount.bindAccount(activity, userCallback);
    }

    /**
     * 绑定QQ账号
     */
    public void bindQqAccount(Activity activity, UserCallback userCallback) {
        qqAccount.bindAccount(activity, userCallback);
    }

    /**
     * 绑定新浪微博
     */
    public void bindWbAccount(Activity activity, UserCallback userCallback) {
        sinaWBAccount.bindAccount(activity, userCallback);
    }

    /**
     * 自己的账号解绑第三方账号
     *
     * @param type         第三方账号的类型
     */
    public void unbindOauthAccount(String type, UserCallback<UserInfo> userCallback) {
        //解绑小米账号时需要先退出小米登录
        switch (type) {
            // Only this type does extra work before unbinding.
            case "3": {
                logOutXm();
                break;
            }
            // Types "2", "1" and "0", and any value not listed, do nothing here; every non-null
            // type still reaches the unbind call below, while a null type throws from the String
            // switch.
            case "2": {
                break;
            }
            case "1": {
                break;
            }
            case "0": {
                break;
            }
        }
        tokitAccount.unbindOauthAccount(type, userCallback);
    }

    /**
     * 修改昵称
     *
     * @param nickName     昵称
     */
    public void updateNickName(String nickName, UserCallback userCallback) {
        // Each profile update sends a map holding exactly one field, so changing several fields
        // takes several calls and several requests.
        Map<String, String> params = new HashMap<>();
        params.put("nickName", nickName);
        tokitAccount.updateInfo(params, userCallback);
    }

    /**
     * 修改性别
     */
    public void updateSex(String sex, UserCallback userCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("sex", sex);
        tokitAccount.updateInfo(params, userCallback);
    }

    /**
     * 修改头像
     *
     * @param url          头像保存在服务端的url
     */
    public void updateHeadPic(String url, UserCallback userCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("iconUrl", url);
        tokitAccount.updateInfo(params, userCallback);
    }

    public void getUserInfo(UserCallback<UserInfo> userCallback) {
        tokitAccount.getUserInfo(userCallback);
    }

    /**
     * 修改密码
     */
    public void updatePwd(String pwd, UserCallback userCallback) {
        Map<String, String> params = new HashMap<>();
        // The new password goes through Utils.md5Encrypt before it is sent, whereas the reset
        // overload below passes its password on unchanged.
        params.put("password", Utils.md5Encrypt(pwd));
        tokitAccount.updateInfo(params, userCallback);
    }

    /**
     * 重置密码
     *
     * @param cell         手机号
     * @param smsCode      验证码
     * @param password     密码
     */
    public void updatePwd(String cell, String smsCode, String password, UserCallback userCallback) {
        tokitAccount.updatePwd(cell, smsCode, password, userCallback);
    }

    /**
     * tokit自己的账号登录
     */
    public void loginTokit(Activity activity, UserCallback userCallback) {
        tokitAccount.login(activity, userCallback);
    }

    /**
     * tokit自己的账号注销账号
     */
    public void logOut(Context context, UserCallback userCallback) {
        // The XM logout runs right after the app logout is started, without waiting for its
        // callback, so it happens whether or not that logout succeeds.
        tokitAccount.logout(context, userCallback);
        logOutXm();
    }

    /**
     * 退出小米账号
     */
    public void logOutXm() {
        xmAccount.logOut();
    }

    /**
     * tokit手机号登录
     *
     * @param mobilePhone  手机号
     * @param smsCode      验证码
     * @param password     密码
     * @param userCallback 登录回调
     */
    public void loginTokit(String mobilePhone, String smsCode, String password, UserCallback userCallback) {
        tokitAccount.login(mobilePhone, smsCode, password, userCallback);
    }

    /**
     * login QQ
     */
    public void loginQQ(Activity activity, UserCallback userCallback) {
        qqAccount.login(activity, userCallback);
    }

    /**
     * login WeiXin
     */
    public void loginWeiXin(Activity activity, UserCallback userCallback) {
        wxAccount.login(activity, userCallback);
    }

    /**
     * login 小米
     */
    public void loginXiaoMi(Activity activity, UserCallback userCallback) {
        xmAccount.login(activity, userCallback);
    }

    /**
     * login 微博
     */
    public void loginWb(Activity activity, UserCallback userCallback) {
        sinaWBAccount.login(activity, userCallback);
    }


    /**
     * 第三方登录成功之后该方法必须在Activity的onActivityResult的方法中回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the QQ, Weibo and WeChat accounts receive the result; the XM account is not given
        // it here.
        qqAccount.onActivityResult(requestCode, resultCode, data);
        sinaWBAccount.onActivityResult(requestCode, resultCode, data);
        wxAccount.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 获取qq旗下的account
     */
    public QQAccount getQqAccount() {
        return qqAccount;
    }

    /**
     * 获取微信旗下的account
     */
    public WXAccount getWxAccount() {
        return wxAccount;
    }

    public TokitAccount getTokitAccount() {
        return tokitAccount;
    }

    /**
     * Many methods take this as a raw type, so the type of the success value is not checked there
     * at compile time.
     */
    public interface UserCallback<T> {
        void onSuccess(T response);

        void onFailure(int code, String msg);
    }

    /**
     * 按key暂存回调
     */
    public void putUserCallback(String key, UserCallback userCallback) {
        callbackArrayMap.put(key, userCallback);
    }

    /**
     * Returns null when nothing was stored under the key, as ArrayMap.get does.
     */
    public UserCallback getUserCallback(String key) {
        return callbackArrayMap.get(key);
    }
}
