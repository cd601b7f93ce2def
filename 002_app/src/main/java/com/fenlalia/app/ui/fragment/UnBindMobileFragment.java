/*
 * Verifies that the user still controls the current phone number before a new one is bound.
 * Creating the view requests an SMS code for the number passed through setMobile, and a successful
 * send starts a 60-second resend countdown. Pressing next with at least six characters posts the
 * number and code to the checkOldMobile endpoint, and success swaps this screen for
 * NewBindMobileFragment. setMobile must run before the view is created, because the prompt text
 * and the first SMS request both read that number.
 */
package com.fenlalia.app.ui.fragment;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.utils.NetWork;
import com.fenlalia.core.base.BaseFragment;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.utils.KeyboardUtils;
import com.fenlalia.core.widget.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *     desc   : 原手机号解绑fragment
 * </pre>
 */
public class UnBindMobileFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "UnBindMobileFragment";

    /**
     * Server failure codes that checkMobile's onFailure matches; any other code shows no message.
     */
    private static final int TYPE_SMS_ERROR = 10019;//短信验证码错误
    private static final int TYPE_SMS_OUT_TIME = 10020; //短信验证码过期

    //定义进入bindmobilefragment 需要传过来的手机号
    private String mobile;

    private TextView tv_validate_cur_mobile;
    private TextView tv_btn_send;
    private View v_line;
    private EditText ed_code;
    private Point point;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    //重发短信的倒计时为60秒
    CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds: with 42,300 ms left the label reads the resend
            // text followed by "42s".
            tv_btn_send.setText(getResources().getString(R.string.resent_sms) + millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Re-enables resend once the countdown ends; onStop also calls this directly.
            tv_btn_send.setEnabled(true);
            tv_btn_send.setText(R.string.resent_sms);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_un_bind_mobile, container, false);
        tv_btn_next = (TextView) viewRoot.findViewById(R.id.tv_btn_next);
        tv_btn_next.setOnClickListener(this);
        // The faded alpha is only a visual cue, since checkMobile enforces the length itself.
        tv_btn_next.setAlpha(0.4f);
        tv_validate_cur_mobile = (TextView) viewRoot.findViewById(R.id.tv_validate_cur_mobile);
        // The stored mobile fills the format placeholder of the validate_cur_mobile string.
        tv_validate_cur_mobile.setText(String.format(getResources().getString(R.string.validate_cur_mobile), mobile));
        tv_btn_send = (TextView) viewRoot.findViewById(R.id.tv_btn_send);
        v_line = viewRoot.findViewById(R.id.v_line);
        tv_btn_send.setOnClickListener(this);
        ed_code = (EditText) viewRoot.findViewById(R.id.ed_code);
        // The screen size is cached here for the button-position maths in the keyboard animations.
        point = DisplayUtils.getDisplaySize(getActivity());
        ViewGroup.LayoutParams layoutParams = viewRoot.getLayoutParams();
        // A code is requested automatically every time the view is created, not only on button
        // press.
        sendSMS();
        return viewRoot;
    }

    private KeyboardUtils.OnSoftInputChangedListener onSoftInputChangedListener = new KeyboardUtils.OnSoftInputChangedListener() {
        @Override
        public void onSoftInputChanged(int height) {
            // A positive height means the soft keyboard is showing; zero or less means it is
            // hidden.
            if (height > 0) {
                setShowKeyBoard(height);
            } else {
                setHideKeyBoard();
            }
        }
    };

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Only emptiness is checked, so three digits already show full opacity even though
            // checkMobile still rejects them.
            if (charSequence.length() > 0) {
                tv_btn_next.setAlpha(1f);
                v_line.setBackgroundColor(Color.parseColor("#1c1f1c"));
            } else {
                // Same colour with a 0x60 alpha prefix, so the underline fades while the field is
                // empty.
                v_line.setBackgroundColor(Color.parseColor("#601c1f1c"));
                tv_btn_next.setAlpha(0.4f);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    TextView tv_btn_next;

    //跳转到绑定手机号的界面
    private void showBindMobile() {
        BaseFragment fragment = new NewBindMobileFragment();
        // Together, addToBackStack and hide(this) let back navigation undo the replace using the
        // reverse slide animations.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out)
                .replace(R.id.contentPanel, fragment, "NewBindMobileFragment")
                .addToBackStack("NewBindMobileFragment")
                .hide(this)
                .commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_next:
                checkMobile();
                break;
            case R.id.tv_btn_send:
                sendSMS();
                break;
        }
    }

    private void checkMobile() {
        // A trimmed length under six is rejected locally without a request; for example, "12345 "
        // trims to five characters.
        if (ed_code.getText().toString().trim().length() < 6) {
            ToastUtils.showToast(getContext(), R.string.sms_cord_low);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("smsCode", ed_code.getText().toString().trim());
            NetWork.post("user-service/api/user/profile/checkOldMobile", params, new HttpCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    showBindMobile();
                }

                @Override
                public void onFailure(int code, String msg) {
                    // Only the expired and wrong-code failures produce a message.
                    if (code == TYPE_SMS_OUT_TIME) {
                        ToastUtils.showToast(getContext(), getResources().getString(R.string.sms_out_time));
                    } else if (code == TYPE_SMS_ERROR) {
                        ToastUtils.showToast(getContext(), getResources().getString(R.string.sms_error));
                    }
                }
            });
        }
    }

    private void sendSMS() {
        TokitUserManager.getInstance().getSMS(mobile, new HttpCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The button is disabled only after the server accepts the send, so a failed
                // request leaves it enabled for a retry.
                tv_btn_send.setEnabled(false);
                countDownTimer.start();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(getContext(), getResources().getString(R.string.toast_4));
            }
        });
    }


    /**
     * 设置隐藏键盘
     */
    private void setHideKeyBoard() {
        // The resting Y is the screen height minus the button height and two fixed offsets of 60
        // dp and 66 dp.
        float dt = point.y - (tv_btn_next.getHeight() + DisplayUtils.dip2px(getContext(), 60) + DisplayUtils.dip2px(getContext(), 66));
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(tv_btn_next, View.Y, dt);
        animator2.setDuration(250);
        animator2.setInterpolator(new AccelerateDecelerateInterpolator());
        animator2.start();
    }

    /**
     * 设置显示键盘
     */
    private void setShowKeyBoard(int height) {
        // 20 dp of margin above and below, giving 40 dp in total.
        float margin = DisplayUtils.dip2px(getContext(), 20) * 2;
        //屏幕高度减去键盘高度、按钮高度和外边距，得到按钮的位置
        float dt = point.y - (tv_btn_next.getHeight() + height + margin + DisplayUtils.dip2px(getContext(), 66));
        // Example at density 3: a 1920 px screen, 120 px button, 800 px keyboard, 120 px margin
        // and 198 px (66 dp) give 1920 − 1238 = 682 px, which keeps the button just above the
        // keyboard.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(tv_btn_next, View.Y, dt);
        animator1.setDuration(250);
        animator1.setInterpolator(new AccelerateDecelerateInterpolator());
        animator1.start();
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the whole activity rather than popping the fragment stack; returning true
        // marks the event as handled.
        getActivity().finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added here and removed in onStop, so the watcher is registered only while the screen is
        // visible.
        ed_code.addTextChangedListener(watcher);

    }

    @Override
    public void onStop() {
        super.onStop();
        ed_code.removeTextChangedListener(watcher);
        // cancel stops further ticks, and the manual onFinish call then restores the label and
        // re-enables resend for when the screen returns.
        countDownTimer.cancel();
        countDownTimer.onFinish();
    }
}
