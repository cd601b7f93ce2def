/*
 * Requests a verification code for the number passed in through setMobile, runs a 60-second resend
 * countdown, and posts the typed code with that number to change the account's mobile. setMobile
 * must be called before the view is created, because onCreateView both prints the number and makes
 * the first send. A successful change finishes the host activity. On failure, only the two known
 * server codes show a toast. A text watcher, added in onResume and removed in onStop, dims the
 * finish button and the underline while the field is empty.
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

import com.fenlalia.app.BuglyTinkerApplicarion;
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
 * 描 述：输入验证码
 *
 * Shows the number entered on the previous screen, sends a code to it and submits that code to
 * change the account's mobile.
 */

public class NewBindMobileCodeFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "NewBindMobileCodeFragment";

    TextView tv_btn_finish;
    private TextView tv_new_mobile;
    private TextView tv_btn_send;
    private EditText ed_code;
    private String mobile;
    private Point point;
    /**
     * Server failure codes that checkMobile's onFailure maps to specific toasts; any other failure
     * code shows nothing.
     */
    private final static int TYPE_SMS_ERROR = 10019;
    private final static int TYPE_SMS_OUT_TIME = 10020;
    private View v_line;

    /**
     * Counts down 60 seconds in 1-second ticks and is started only after a send succeeds, so the
     * button stays disabled until onFinish.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The seconds left are found by integer division: with 42,300 ms remaining, 42300 /
            // 1000 = 42, so the label shows the resend text followed by "42s".
            tv_btn_send.setText(getResources().getString(R.string.resent_sms) + (millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            // Also reached directly from onStop, so the button is re-enabled there even if the
            // countdown never completed.
            tv_btn_send.setEnabled(true);
            tv_btn_send.setText(R.string.resent_sms);

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_bind_mobile_code, container, false);
        tv_btn_finish = (TextView) rootView.findViewById(R.id.tv_btn_finish);
        tv_btn_finish.setOnClickListener(this);
        // The dim alpha is only visual: taps still reach checkMobile, which does its own length
        // check.
        tv_btn_finish.setAlpha(0.4f);
        tv_new_mobile = (TextView) rootView.findViewById(R.id.tv_new_mobile);
        // Reads the mobile field, so it must already be set; a null value is printed by
        // String.format as "null".
        tv_new_mobile.setText(String.format(getResources().getString(R.string.login_label_7), mobile));
        tv_btn_send = (TextView) rootView.findViewById(R.id.tv_btn_send);
        tv_btn_send.setOnClickListener(this);
        ed_code = (EditText) rootView.findViewById(R.id.ed_code);
        v_line = rootView.findViewById(R.id.v_line);
        point = DisplayUtils.getDisplaySize(getActivity());
        // A code is sent each time the view is created, not only on the first visit.
        sendSMS();
        return rootView;
    }

    /**
     * Must be called before the fragment's view is created, as NewBindMobileFragment does before
     * committing its transaction.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_finish:
                checkMobile();
                break;
            case R.id.tv_btn_send:
                sendSMS();
                break;
        }

    }

    /**
     * Rejects a trimmed code shorter than 6 characters but does not cap its length: "12345" shows
     * the toast and returns, while "1234567" is sent as it is.
     */
    private void checkMobile() {
        if (ed_code.getText().toString().trim().length() < 6) {
            ToastUtils.showToast(getContext(), R.string.sms_cord_low);
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The number and code go to the server under the keys it reads, newMobile and newSmsCode.
        params.put("newMobile", mobile);
        params.put("newSmsCode", ed_code.getText().toString().trim());
        NetWork.post("user-service/api/user/profile/updatemobile", params, new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToastUtils.showToast(BuglyTinkerApplicarion.context, getResources().getString(R.string.toast_5));
                // Finishing the activity ends the whole change-number flow instead of popping back
                // to the number screen.
                getActivity().finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure code other than these two constants ends silently, with no toast.
                if (code == TYPE_SMS_OUT_TIME) {
                    ToastUtils.showToast(getContext(), getResources().getString(R.string.sms_out_time));
                } else if (code == TYPE_SMS_ERROR) {
                    ToastUtils.showToast(getContext(), getResources().getString(R.string.sms_error));
                }
            }
        });
    }


    private void sendSMS() {
        TokitUserManager.getInstance().getSMS(mobile, new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The button is disabled only when the send succeeds; after a failure it stays
                // enabled so the user can retry straight away.
                tv_btn_send.setEnabled(false);
                countDownTimer.start();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(getContext(), getResources().getString(R.string.toast_4));
            }
        });
    }


    private KeyboardUtils.OnSoftInputChangedListener onSoftInputChangedListener = new KeyboardUtils.OnSoftInputChangedListener() {
        @Override
        public void onSoftInputChanged(int height) {
            if (height > 0) {
                setShowKeyBoard(height);
            } else {
                setHideKeyBoard();
            }
        }
    };

    // 隐藏键盘
    private void setHideKeyBoard() {
        float y = point.y
                - (tv_btn_finish.getHeight()
                + DisplayUtils.dip2px(getContext(), 60)
                + DisplayUtils.dip2px(getContext(), 66));

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(tv_btn_finish, View.Y, y);
        animator2.setDuration(250);
        animator2.setInterpolator(new AccelerateDecelerateInterpolator());
        animator2.start();
    }

    // 显示键盘
    private void setShowKeyBoard(int height) {
        float y = point.y
                - (tv_btn_finish.getHeight()
                + height
                + DisplayUtils.dip2px(getContext(), 20) * 2
                + DisplayUtils.dip2px(getContext(), 66));

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(tv_btn_finish, View.Y, y);
        animator2.setDuration(250);
        animator2.setInterpolator(new AccelerateDecelerateInterpolator());
        animator2.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added here and removed in onStop, so each resume attaches the watcher once.
        ed_code.addTextChangedListener(watcher);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the ticks from writing to the label once the fragment is no longer visible, and
        // makes the send button usable again.
        countDownTimer.cancel();
        countDownTimer.onFinish();
        ed_code.removeTextChangedListener(watcher);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text lights the button and draws the underline at full strength. The
            // empty-state color has the same RGB with a 0x60 alpha prefix, so the underline fades
            // while nothing is typed.
            if (s.length() > 0) {
                tv_btn_finish.setAlpha(1f);
                v_line.setBackgroundColor(Color.parseColor("#1c1f1c"));
            } else {
                tv_btn_finish.setAlpha(0.4f);
                v_line.setBackgroundColor(Color.parseColor("#601c1f1c"));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };
}
