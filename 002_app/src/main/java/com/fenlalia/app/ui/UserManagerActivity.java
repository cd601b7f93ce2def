/*
 * Shows the signed-in user's account screen: the phone number plus bound Xiaomi, WeChat, Weibo and
 * QQ nicknames, with actions to edit the phone number or password, bind or unbind each account,
 * and log out. Every onResume fetches UserInfo from TokitUserManager, caches it in userInfo and
 * redraws through setUserInfo. onClick reads the cached userInfo to decide between binding and
 * unbinding. Binding goes straight to the manager and refetches on success. Unbinding and logout
 * first show a RemindMessagePopup whose submit listener makes the manager call. A successful
 * logout opens LoginActivity, turns off push and calls CloseAllManager.finishAll.
 */
package com.fenlalia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.UserInfo;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.ui.login.LoginActivity;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;
import com.fenlalia.app.widget.popupwindow.RemindMessagePopup;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.base.CloseAllManager;
import com.fenlalia.core.widget.ToastUtils;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

public class UserManagerActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_phone_number;
    private TextView tv_xiaomi;
    private TextView tv_wechat;
    private TextView tv_weibo;
    private TextView tv_qq;
    private Context context;
    /**
     * Starts as an empty UserInfo so the bind or unbind checks in onClick have an object to query
     * before the first fetch returns; it is replaced by each successful fetch or unbind.
     */
    private UserInfo userInfo = new UserInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manager);

        initView();
        initData();

    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
        tv_xiaomi = (TextView) findViewById(R.id.tv_xiaomi);
        tv_wechat = (TextView) findViewById(R.id.tv_wechat);
        tv_weibo = (TextView) findViewById(R.id.tv_weibo);
        tv_qq = (TextView) findViewById(R.id.tv_qq);

        // Only the back arrow uses the touch-alpha listener; its onClick handles just the iv_back
        // id.
        iv_back.setOnTouchListener(onTouchAlphaClickListener);
    }

    private void initData() {
        context = this;
        tv_title.setText(R.string.account);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so a change made in a screen started from here shows when
        // this activity comes back to the front.
        getUserInfo();
    }

    private void getUserInfo() {
        TokitUserManager.getInstance().getUserInfo(new TokitUserManager.UserCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // The cache is updated before the views, so later clicks read the same data that
                // is displayed.
                UserManagerActivity.this.userInfo = userInfo;
                setUserInfo(userInfo);
            }

            @Override
            public void onFailure(int error, String message) {
                ToastUtils.showToast(getContext(), "获取用户信息失败");
            }
        });
    }

    /**
     * An empty or null nickname shows the account_no text in the 40 variant of the text colour;
     * otherwise the nickname is shown in the full colour.
     */
    private void updateBindUI(String str, TextView textView) {
        LogUtil.d("Set:" + str);
        if (TextUtils.isEmpty(str)) {
            textView.setText(R.string.account_no);
            textView.setTextColor(getResources().getColor(R.color.color_1c1f1c_40));
        } else {
            textView.setText(str);
            textView.setTextColor(getResources().getColor(R.color.color_1c1f1c));
        }
    }

    /**
     * Edit actions pass an explicit target class on one shared Intent; the bind cases test the raw
     * account field, not the nickname, to choose between binding and showing the unbind popup.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_logout:
                // Logout first asks for confirmation. Only the popup's submit reaches
                // onLogoutConfirmed, which performs the logout.
                RemindMessagePopup remindMessagePopup = new RemindMessagePopup(this, RemindMessagePopup.TYPE_LOGOUT);
                remindMessagePopup.showAtLocation(findViewById(R.id.tv_logout));
                remindMessagePopup.setOnClickSubmit(onLogoutConfirmed);
                break;
            case R.id.ll_edit_mobile:
                // Passes the displayed text as the current number, so it is whatever the last
                // setUserInfo wrote, or the layout's text before the first fetch.
                intent.putExtra("mobile", tv_phone_number.getText());
                intent.setClass(getContext(), EditMobileActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_edit_pwd:
                intent.setClass(getContext(), EditPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_xiaomi:
                if (TextUtils.isEmpty(userInfo.getXiaomiun())) {
                    TokitUserManager.getInstance().bindXmAccount(this, bindAccount);
                } else {
                    // Xiaomi uses its own popup code but shares onUnbindConfirmed with the other
                    // accounts.
                    showPopupXiaomi(v, "3");
                }
                break;
            case R.id.ll_wechat:
                if (TextUtils.isEmpty(userInfo.getWechat())) {
                    TokitUserManager.getInstance().bindWxAccount(this, bindAccount);
                } else {
                    // Type codes used by this screen: "3" Xiaomi, "2" WeChat, "1" Weibo, "0" QQ.
                    showPopup(v, "2");
                }
                break;
            case R.id.ll_weibo:
                if (TextUtils.isEmpty(userInfo.getWeibo())) {
                    TokitUserManager.getInstance().bindWbAccount(this, bindAccount);
                } else {
                    showPopup(v, "1");
                }
                break;
            case R.id.ll_qq:
                if (TextUtils.isEmpty(userInfo.getQq())) {
                    TokitUserManager.getInstance().bindQqAccount(this, bindAccount);
                } else {
                    showPopup(v, "0");
                }
                break;
        }
    }

    /**
     * childType must parse as an integer, or parseInt throws NumberFormatException. onUnbindConfirmed
     * casts the popup's submit data to int and sends it as the unbind type.
     */
    private void showPopup(View v, String childType) {
        RemindMessagePopup remindMessagePopup = new RemindMessagePopup(this, RemindMessagePopup.TYPE_UNBIND);
        remindMessagePopup.setChildType(Integer.parseInt(childType));
        remindMessagePopup.setOnClickSubmit(onUnbindConfirmed);
        remindMessagePopup.showAtLocation(v);
    }

    /**
     * Same steps as showPopup but with the Xiaomi-specific popup type.
     */
    private void showPopupXiaomi(View v, String childType) {
        RemindMessagePopup remindMessagePopup = new RemindMessagePopup(this, RemindMessagePopup.TYPE_UNBIND_XIAOMI);
        remindMessagePopup.setChildType(Integer.parseInt(childType));
        remindMessagePopup.setOnClickSubmit(onUnbindConfirmed);
        remindMessagePopup.showAtLocation(v);
    }

    /**
     * type is the decimal string built in onUnbindConfirmed, for example "2" for WeChat. On
     * success the returned UserInfo replaces the cache and the rows are redrawn before the success
     * toast; a failure leaves screen and cache unchanged.
     */
    private void unbindAccount(String type) {
        TokitUserManager.getInstance().unbindOauthAccount(type, new TokitUserManager.UserCallback<UserInfo>() {
            @Override
            public void onSuccess(final UserInfo userInfo) {
                UserManagerActivity.this.userInfo = userInfo;
                setUserInfo(userInfo);
                ToastUtils.showToast(UserManagerActivity.this, getResources().getString(R.string.unbing_success));
            }

            @Override
            public void onFailure(int error, String message) {

            }
        });
    }

    /**
     * The four rows show the nickname fields, while the checks in onClick test the account fields,
     * so a row can read as unbound while its account field is set.
     */
    private void setUserInfo(UserInfo userInfo) {
        tv_phone_number.setText(userInfo.getMobile());
        updateBindUI(userInfo.getXiaomiunNickName(), tv_xiaomi);
        updateBindUI(userInfo.getWechatNickName(), tv_wechat);
        updateBindUI(userInfo.getWeiboNickName(), tv_weibo);
        updateBindUI(userInfo.getQqNickName(), tv_qq);
    }

    /**
     * Results are forwarded unchanged to the manager; the bind calls in onClick pass this activity
     * to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TokitUserManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    RemindMessagePopup.OnClickSubmit onUnbindConfirmed = new RemindMessagePopup.OnClickSubmit() {
        @Override
        public void onClick(Object data) {
            String type = (int)data + "";
            unbindAccount(type);
        }
    };

    OnTouchAlphaClickListener onTouchAlphaClickListener = new OnTouchAlphaClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
            }
        }
    };

    RemindMessagePopup.OnClickSubmit onLogoutConfirmed = new RemindMessagePopup.OnClickSubmit() {
        @Override
        public void onClick(Object data) {
            TokitUserManager.getInstance().logOut(getContext(), userCallback);
        }
    };

    /**
     * Shared by all four bind calls; a success ignores its payload and refetches the full
     * UserInfo, and a failure toasts the manager's message.
     */
    private TokitUserManager.UserCallback bindAccount = new TokitUserManager.UserCallback() {
        @Override
        public void onSuccess(Object o) {
            getUserInfo();
        }

        @Override
        public void onFailure(int error, String message) {
            ToastUtils.showToast(UserManagerActivity.this, message);
        }
    };

    /**
     * Handles the logout result. On success it toasts, starts LoginActivity, disables push, then
     * calls CloseAllManager.finishAll, in that order.
     */
    TokitUserManager.UserCallback userCallback = new TokitUserManager.UserCallback() {
        @Override
        public void onSuccess(Object o) {
            ToastUtils.showToast(getContext(), getString(R.string.setting_logout) + "");

            startActivity(new Intent(UserManagerActivity.this, LoginActivity.class));
            disablePush();
            CloseAllManager.finishAll();
        }

        @Override
        public void onFailure(int error, String message) {

        }
    };

    private void disablePush() {
        // Uses the application context for the push agent; neither callback does anything with the
        // result.
        PushAgent.getInstance(UserManagerActivity.this.getApplication()).disable(new IUmengCallback() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
    }
}
