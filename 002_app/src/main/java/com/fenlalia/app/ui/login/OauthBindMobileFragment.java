/*
 * Confirms a phone number by SMS code so that a third-party account can be bound to it. The number
 * and the IAccount arrive as the "mobile" and "account" arguments, and a code is requested as soon
 * as the view is created. A successful send disables the send button and starts a 60-second
 * countdown that re-enables it. The code field enables next once it is non-empty, and next sends
 * number, code and account to bindOauthAccount, whose success ends the login flow through
 * ActivityManager.loginEnd.
 */
package com.fenlalia.app.ui.login;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.manager.ActivityManager;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.manager.accont.IAccount;
import com.fenlalia.core.base.BaseFragment;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.utils.KeyboardUtils;
import com.fenlalia.core.widget.ToastUtils;

/**
 * 第三方绑定手机号
 */
public class OauthBindMobileFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Failure codes from the bind call that get their own toasts; any other failure code shows
     * nothing.
     */
    private static final int TYPE_SMS_ERROR = 10019;
    private static final int TYPE_SMS_OUT_TIME = 10020;
    private TextView tv_label_mobile;
    private TextView tv_btn_send;
    private String mobile;
    private EditText ed_code;
    private TextView tv_btn_next;
    private View v_line;
    private Point point;
    private IAccount account;

    /**
     * Decides by the sign of the reported height: a positive height takes the keyboard-shown
     * layout, and zero or less takes the hidden one.
     */
    private KeyboardUtils.OnSoftInputChangedListener onSoftInputChangedListener = new KeyboardUtils.OnSoftInputChangedListener() {
        @Override
        public void onSoftInputChanged(int height) {
            if (height > 0) {
                setShowKeyBoard(height);
            } else {
                setHideKeyBoard(height);
            }
        }
    };


    /**
     * Runs 60 000 ms and ticks every 1 000 ms. onTick shows whole seconds by integer division; for
     * example, 42 500 ms remaining shows the resend text followed by 42s.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(1000 * 60, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tv_btn_send.setText(getResources().getString(R.string.resent_sms) + millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            tv_btn_send.setEnabled(true);
            tv_btn_send.setText(R.string.resent_sms);
        }
    };
    /**
     * Both branches return early once the fragment is detached, because the toast and the
     * countdown's onTick need an attached fragment for context and resources.
     */
    private HttpCallback<String> smsCodeCallback = new HttpCallback<String>() {
        @Override
        public void onSuccess(String s) {
            if (!isAdded()) return;
            tv_btn_send.setEnabled(false);
            countDownTimer.start();
        }

        @Override
        public void onFailure(int code, String message) {
            if (!isAdded()) return;
            ToastUtils.showToast(getContext(), getResources().getString(R.string.toast_4));
        }
    };
    private TokitUserManager.UserCallback userCallback = new TokitUserManager.UserCallback() {
        @Override
        public void onSuccess(Object o) {
            ActivityManager.getInstance().loginEnd();
        }

        @Override
        public void onFailure(int code, String msg) {
            if (code == TYPE_SMS_OUT_TIME) {
                ToastUtils.showToast(getContext(), getResources().getString(R.string.sms_out_time));
            } else if (code == TYPE_SMS_ERROR) {
                ToastUtils.showToast(getContext(), getResources().getString(R.string.sms_error));
            }
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty code enables next. Length and format are not checked here, so only
            // bindOauthAccount judges the code.
            if (s.length() > 0) {
                v_line.setBackgroundColor(Color.WHITE);
                tv_btn_next.setEnabled(true);
            } else {
                v_line.setBackgroundColor(Color.parseColor("#60ffffff"));
                tv_btn_next.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_oauth_bind_mobile, container, false);
        // getArguments must be non-null here. The mobile value feeds the label, the SMS request
        // and the bind call.
        mobile = getArguments().getString("mobile");
        account = getArguments().getParcelable("account");
        tv_label_mobile = (TextView) rootView.findViewById(R.id.tv_label_mobile);
        tv_btn_send = (TextView) rootView.findViewById(R.id.tv_btn_send);
        ed_code = (EditText) rootView.findViewById(R.id.ed_code);
        tv_btn_next = (TextView) rootView.findViewById(R.id.tv_btn_next);
        v_line = rootView.findViewById(R.id.v_line);
        tv_btn_next.setOnClickListener(this);
        tv_btn_send.setOnClickListener(this);
        ImageView iv_back = (ImageView) rootView.findViewById(R.id.iv_back);
        iv_back.setImageResource(R.mipmap.ic_nav_back_light);
        iv_back.setOnClickListener(this);
        TextView tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.login_label_14));
        tv_title.setTextColor(Color.WHITE);
        tv_label_mobile.setText(getString(R.string.login_label_15, mobile));
        ed_code.addTextChangedListener(textWatcher);
        // Requests the first code at once, so the countdown can start without a tap.
        sendSmsCode();
        // The animation methods reuse this display size to place the next button relative to the
        // bottom of the screen.
        point = DisplayUtils.getDisplaySize(getActivity());
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.height = point.y;
        params.width = point.x;
        rootView.setLayoutParams(params);
        return rootView;
    }

    /**
     * Sends whatever is in the code field at the moment of the click, along with the number and
     * account taken from the arguments.
     */
    private void postUser() {
        String smsCode = ed_code.getText().toString();
        TokitUserManager.getInstance().bindOauthAccount(mobile, smsCode, account,
                userCallback);
    }

    /**
     * Serves both the first request and the resend button. The send button is disabled only after
     * the server reports success.
     */
    private void sendSmsCode() {
        TokitUserManager.getInstance().getSMS(mobile, smsCodeCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_btn_next:
                postUser();
                break;
            case R.id.tv_btn_send:
                sendSmsCode();
                break;
        }
    }

    /**
     * Finishes the activity and calls logOutXm on the manager; returning true marks the press as
     * handled.
     */
    @Override
    public boolean onBackPressed() {
        getActivity().finish();
        TokitUserManager.getInstance().logOutXm();
        return true;
    }

    private void setHideKeyBoard(int height) {
        // Places the button 60dp above the bottom of the display. For example, a display height of
        // 1920, a 120px button and 60dp = 180px at 3x density give Y = 1920 - 300 = 1620. The
        // height argument is not used.
        int marginY = point.y - (tv_btn_next.getHeight() + DisplayUtils.dip2px(getActivity(), 60));
        ObjectAnimator animator = ObjectAnimator.ofFloat(tv_btn_next, View.Y, marginY);
        animator.setDuration(350);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    private void setShowKeyBoard(int height) {
        // Lifts the button above the keyboard with a 20dp margin counted twice. For example,
        // display 1920, button 120px, 20dp = 60px and keyboard 800px give Y = 1920 - (120 + 120 +
        // 800) = 880.
        int marginY = point.y - (tv_btn_next.getHeight() + DisplayUtils.dip2px(getActivity(), 20) * 2 + height);
        ObjectAnimator animator = ObjectAnimator.ofFloat(tv_btn_next, View.Y, marginY);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(350);
        animator.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the keyboard on the code field each time the fragment resumes, including when it
        // comes back into view.
        KeyboardUtils.showSoftInput(ed_code);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The countdown stops when the fragment is no longer visible. cancel does not call
        // onFinish, so it is called here to re-enable the send button.
        countDownTimer.cancel();
        countDownTimer.onFinish();
    }
}
