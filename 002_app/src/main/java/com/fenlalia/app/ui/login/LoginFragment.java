/*
 * Collects a phone number and sends the user on to the next step. Once the typed text passes
 * Utils.isMobile, the next button is enabled, and pressing it asks TokitUserManager.checkRegister
 * whether the number is registered. booleanUserCallback then swaps in RegisterFragment on true or
 * SelectorLoginFragment on false, passing the number under the "mobile" argument key. The other
 * buttons start third-party logins, whose success ends the flow through ActivityManager.loginEnd,
 * or they close the activity. The source value decides which exit control is shown, so setSource
 * has to be called before the view is created.
 */
package com.fenlalia.app.ui.login;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.manager.ActivityManager;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.base.BaseFragment;
import com.fenlalia.core.config.AppConfig;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.utils.KeyboardUtils;
import com.fenlalia.core.widget.ToastUtils;

/**
 * 手机注册登录
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    static final String TAG = "LoginFragment";
    private TextView tv_btn_next;
    private EditText ed_mobile;
    /**
     * Copied from the input when next is pressed. The callbacks read this field rather than the
     * EditText, so it is the number passed to whichever fragment follows.
     */
    private String mobile;
    private View v_line;
    private ImageView ic_close;
    /**
     * Only onCreateView reads this, comparing it with LoginActivity.TYPE_TOURIST. Null or any
     * other value hides the close icon and shows the tourist entry.
     */
    private String source;
    private TextView tv_input_tourist;


    /**
     * Handles the result of checkRegister: true opens registration and false opens the
     * login-method selector. Every failure shows the same fixed toast, whatever the code or
     * message.
     */
    private TokitUserManager.UserCallback<Boolean> booleanUserCallback = new TokitUserManager.UserCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean o) {
            if (o) {
                openRegister();
            } else {
                openCheckLogin();
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            ToastUtils.showToast(getContext(), getString(R.string.toast_2));
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        upScreen("/手机注册登录页", "手机注册登录页", "");
        tv_btn_next = (TextView) view.findViewById(R.id.tv_btn_next);
        ed_mobile = (EditText) view.findViewById(R.id.ed_mobile);
        v_line = view.findViewById(R.id.v_line);
        tv_btn_next.setOnClickListener(this);
        tv_input_tourist = (TextView) view.findViewById(R.id.tv_input_tourist);
        tv_input_tourist.setOnClickListener(this);
        ic_close = (ImageView) view.findViewById(R.id.ic_close);
        ic_close.setOnClickListener(this);
        if (LoginActivity.TYPE_TOURIST.equals(source)) {
            ic_close.setVisibility(View.VISIBLE);
            tv_input_tourist.setVisibility(View.GONE);
        } else {
            ic_close.setVisibility(View.GONE);
            tv_input_tourist.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.iv_btn_qq).setOnClickListener(this);
        view.findViewById(R.id.iv_btn_wx).setOnClickListener(this);
        view.findViewById(R.id.iv_btn_wb).setOnClickListener(this);
        // iv_btn_xm gets a listener only in debug builds, so in other builds tapping it does
        // nothing here.
        if (AppConfig.DEBUG)
            view.findViewById(R.id.iv_btn_xm).setOnClickListener(this);
        ed_mobile.addTextChangedListener(textWatcher);
        // The watcher reacts only to edits, so the button stays disabled until the first text that
        // Utils.isMobile accepts is typed.
        tv_btn_next.setEnabled(false);

        // Sizes the root view to the full display; for example, a 1080x1920 display gives width
        // 1080 and height 1920. This needs the inflated view to already have layout params, which
        // inflating against a non-null container provides.
        Point point = DisplayUtils.getDisplaySize(getActivity());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = point.y;
        params.width = point.x;
        view.setLayoutParams(params);

        return view;
    }

    /**
     * Hides the keyboard, then puts RegisterFragment into contentPanel on the back stack, so
     * pressing back returns here with the reverse slide animations.
     */
    private void openRegister() {
        KeyboardUtils.hideSoftInput(getActivity());
        BaseFragment fragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out)
                .replace(R.id.contentPanel, fragment, "RegisterFragment")
                .hide(this)
                .addToBackStack("RegisterFragment").commit();
    }

    /**
     * Runs the same transaction as openRegister but targets SelectorLoginFragment, and it leaves
     * the soft keyboard as it is.
     */
    private void openCheckLogin() {
        BaseFragment fragment = new SelectorLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out)
                .replace(R.id.contentPanel, fragment, "SelectorLoginFragment")
                .hide(this)
                .addToBackStack("SelectorLoginFragment").commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_next:
                upEvent("手机注册登录页", "注册登录", "手机注册登录页-注册登录-下一步", "");
                mobile = ed_mobile.getText().toString();
                TokitUserManager.getInstance().checkRegister(mobile, booleanUserCallback);
                break;
            case R.id.ic_close:
                getActivity().finish();
                break;
            case R.id.tv_input_tourist:
                // Skips phone login and ends the login flow straight away.
                ActivityManager.getInstance().loginEnd();
                break;
            case R.id.iv_btn_xm:
                TokitUserManager.getInstance().loginXiaoMi(getActivity(), userCallback);
                break;
            case R.id.iv_btn_wx:
                upEvent("手机注册登录页", "注册登录", "手机注册登录页-注册登录-微信", "");
                TokitUserManager.getInstance().loginWeiXin(getActivity(), userCallback);
                break;
            case R.id.iv_btn_wb:
                upEvent("手机注册登录页", "注册登录", "手机注册登录页-注册登录-微博", "");
                TokitUserManager.getInstance().loginWb(getActivity(), userCallback);
                break;
            case R.id.iv_btn_qq:
                upEvent("手机注册登录页", "注册登录", "手机注册登录页-注册登录-QQ", "");
                TokitUserManager.getInstance().loginQQ(getActivity(), userCallback);
                break;
        }
    }

    /**
     * Shared by all third-party login buttons: any success ends login, and any failure shows one
     * fixed message.
     */
    private TokitUserManager.UserCallback userCallback = new TokitUserManager.UserCallback() {
        @Override
        public void onSuccess(Object result) {
            ActivityManager.getInstance().loginEnd();
        }

        @Override
        public void onFailure(int code, String msg) {
            ToastUtils.showToast(getContext(), "授权失败");
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Utils.isMobile is checked again on every edit, so deleting a digit from a valid
            // number disables next again.
            if (Utils.isMobile(s.toString())) {
                tv_btn_next.setEnabled(true);
            } else {
                tv_btn_next.setEnabled(false);
            }
            // The underline reacts to whether anything is typed, not to validity. For example, a
            // partial number brightens the line while next stays disabled.
            if (s.length() > 0) {
                v_line.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                v_line.setBackgroundColor(Color.parseColor("#60ffffff"));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Back closes the whole hosting activity instead of popping fragments, and returning true
     * marks the press as handled.
     */
    @Override
    public boolean onBackPressed() {
        getActivity().finish();
        return true;
    }

    /**
     * Only onCreateView reads the value, so setting it after the view exists has no visible effect
     * until the view is created again.
     */
    public void setSource(String source) {
        this.source = source;
    }
}
