/*
 * Drives the password-reset screen for a phone number taken from the fragment arguments. An SMS
 * code is requested when the view is created, and the user then enters it with a new password
 * before submitting through TokitUserManager.updatePwd. The shared text watcher is attached in
 * onResume and detached in onStop, so onCreateView calls updateFinishButton itself to set the
 * initial state. A CountDownTimer started by a successful SMS response locks resending for a
 * minute, and onStop resets it.
 */
package com.fenlalia.app.ui.login;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.manager.ActivityManager;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.base.BaseFragment;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.utils.KeyboardUtils;
import com.fenlalia.core.widget.ToastUtils;

public class ResetPwdFragment extends BaseFragment implements View.OnClickListener {
    static final String TAG = "ResetPwdFragment";

    private TextView tv_label_mobile;

    private TextView tv_btn_finish;

    private TextView tv_btn_send;

    private EditText ed_pwd;

    private EditText ed_code;

    private ImageView iv_back;

    private String mobile;

    private TextView tv_pwd_hint;

    private View v_code_line;

    private View v_pwd_line;

    private LinearLayout ll_edit_code;

    /**
     * Animatable top margin used for both ll_edit_code and tv_btn_finish. The casts require each
     * target's parent to be a LinearLayout, and values are truncated to whole pixels.
     */
    final Property property = new Property<View, Float>(Float.class, "topMargin") {

        @Override
        public void set(View object, Float value) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) object
                    .getLayoutParams();
            params.topMargin = value.intValue();
            object.setLayoutParams(params);
        }

        @Override
        public Float get(View object) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) object
                    .getLayoutParams();
            return (float) params.topMargin;
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_pwd, container, false);
        Bundle bundle = getArguments();
        // The arguments must be present and hold the number under "mobile".
        mobile = bundle.getString("mobile");
        ed_code = view.findViewById(R.id.ed_code);
        ed_pwd = view.findViewById(R.id.ed_pwd);
        v_code_line = view.findViewById(R.id.v_code_line);
        v_pwd_line = view.findViewById(R.id.v_pwd_line);
        ll_edit_code = view.findViewById(R.id.ll_edit_code);
        tv_btn_finish = view.findViewById(R.id.tv_btn_finish);
        tv_btn_send = view.findViewById(R.id.tv_btn_send);
        tv_label_mobile = view.findViewById(R.id.tv_label_mobile);
        iv_back = view.findViewById(R.id.iv_back);
        tv_pwd_hint = view.findViewById(R.id.tv_pwd_hint);
        iv_back.setImageResource(R.mipmap.ic_nav_back_light);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setText(getString(R.string.login_label_11));

        tv_label_mobile.setText(String.format(getString(R.string.login_label_7), mobile));

        tv_btn_finish.setOnClickListener(this);
        tv_btn_send.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        // Needed because the watcher is not attached until onResume; with both fields empty, this
        // dims the button to 0.4.
        updateFinishButton();

        Point point = DisplayUtils.getDisplaySize(getActivity());
        // Relies on inflate having been given the container so that layout params exist; the root
        // is then sized to the full display.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = point.y;
        params.width = point.x;
        view.setLayoutParams(params);

        ed_code.clearFocus();
        getSmsCode();
        return view;
    }

    /**
     * A positive height means the keyboard is shown. The height itself is ignored, because both
     * layouts use fixed dp margins.
     */
    private KeyboardUtils.OnSoftInputChangedListener softInputChangedListener = new KeyboardUtils.OnSoftInputChangedListener() {
        @Override
        public void onSoftInputChanged(int height) {
            if (height > 0) {
                setShowKeyBoard();
            } else {
                setHideKeyBoard();
            }
        }
    };


    /**
     * Changes opacity only. The button is fully opaque when the code and the password each have at
     * least 6 characters, matching onClick's first two minimums; onClick also checks the
     * 20-character maximum and pwdValidate.
     */
    private void updateFinishButton() {
        String code = ed_code.getText().toString();
        String pwd = ed_pwd.getText().toString();
        if (code.length() >= 6 && (pwd.length() >= 6)) {
            tv_btn_finish.setAlpha(1f);
        } else {
            tv_btn_finish.setAlpha(0.4f);
        }
    }

    /**
     * 获取验证码
     */
    private void getSmsCode() {
        TokitUserManager.getInstance().getSMS(mobile, smsCodeCallback);
    }

    /**
     * The code row returns to an 81dp top margin in 100 ms and the finish button to 209dp in 200
     * ms, so the row settles first.
     */
    private void setHideKeyBoard() {

        ObjectAnimator animator0 = ObjectAnimator.ofFloat(ll_edit_code, property, DisplayUtils.dip2px(getContext(), 81));
        animator0.setDuration(100);
        animator0.start();

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(tv_btn_finish, property, DisplayUtils.dip2px(getContext(), 209));
        animator2.setDuration(200);
        animator2.start();

    }


    /**
     * Pulls both views up with smaller fixed margins. The fractional dp values are converted to
     * pixels before the property truncates them.
     */
    private void setShowKeyBoard() {
        ObjectAnimator animator0 = ObjectAnimator.ofFloat(ll_edit_code, property, DisplayUtils.dip2px(getContext(), 17.67f));
        animator0.setDuration(100);
        animator0.start();

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(tv_btn_finish, property, DisplayUtils.dip2px(getContext(), 41.34f));
        animator2.setDuration(200);
        animator2.start();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_btn_send:
                getSmsCode();
                break;

            case R.id.tv_btn_finish:
                // Same order as registration without the agreement check: code at least 6
                // characters, password 6 to 20, then Utils.pwdValidate. The first failure toasts
                // and returns; a 5-character code, for example, stops with sms_cord_low.
                String smsCode = ed_code.getText().toString();
                String pwd = ed_pwd.getText().toString();
                if (smsCode.length() < 6) {
                    ToastUtils.showToast(getContext(), R.string.sms_cord_low);
                    return;
                }
                if (pwd.length() < 6) {
                    ToastUtils.showToast(getContext(), R.string.pwd_cord_low);
                    return;
                } else if (pwd.length() > 20) {
                    ToastUtils.showToast(getContext(), R.string.pwd_up_to_20);
                    return;
                } else {
                    if (!Utils.pwdValidate(pwd)) {
                        ToastUtils.showToast(getContext(), R.string.pwd_matches);
                        return;
                    }
                }

                TokitUserManager.getInstance().updatePwd(mobile, smsCode, pwd, userCallback);
                break;
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * On success, ends the login flow through ActivityManager and shows a fixed confirmation; on
     * failure, shows the message passed to onFailure.
     */
    private TokitUserManager.UserCallback userCallback = new TokitUserManager.UserCallback() {
        @Override
        public void onSuccess(Object result) {
            ActivityManager.getInstance().loginEnd();
            ToastUtils.showToast(getContext(), "密码修改成功");
        }

        @Override
        public void onFailure(int code, String msg) {
            ToastUtils.showToast(getContext(), msg);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onStop, so edits made while the fragment is stopped do not
        // run the watcher.
        ed_code.addTextChangedListener(textWatcher);
        ed_pwd.addTextChangedListener(textWatcher);
    }

    @Override
    public void onStop() {
        super.onStop();
        countDownTimer.cancel();
        // Calling onFinish after cancel re-enables the resend button and clears the countdown
        // label at once.
        countDownTimer.onFinish();
        ed_code.removeTextChangedListener(textWatcher);
        ed_pwd.removeTextChangedListener(textWatcher);
    }

    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the resend label plus whole seconds left; for example, 42500 ms gives "42s".
            tv_btn_send.setText(getResources().getString(R.string.resent_sms) + (millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            tv_btn_send.setEnabled(true);
            tv_btn_send.setText(R.string.resent_sms);
        }
    };

    /**
     * Unlike registration, a failure shows the fixed toast_2 string rather than the returned
     * message. Both paths skip work once the fragment is detached, and only success disables
     * resending and starts the timer.
     */
    private HttpCallback smsCodeCallback = new HttpCallback<String>() {
        @Override
        public void onSuccess(String result) {
            if (!isAdded()) return;
            ToastUtils.showToast(getContext(), getString(R.string.toast_3));
            tv_btn_send.setEnabled(false);
            countDownTimer.start();
        }

        @Override
        public void onFailure(int code, String msg) {
            if (!isAdded()) return;
            ToastUtils.showToast(getContext(), getString(R.string.toast_2));
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateFinishButton();


            // Each underline is solid white once its field has any text and translucent white when
            // the field is empty. Both lines are recomputed on every edit, whichever field fired.
            if (ed_pwd.getText().length() > 0) {
                v_pwd_line.setBackgroundColor(Color.WHITE);
            } else {
                v_pwd_line.setBackgroundColor(Color.parseColor("#60ffffff"));

            }
            if (ed_code.getText().length() > 0) {
                v_code_line.setBackgroundColor(Color.WHITE);
            } else {
                v_code_line.setBackgroundColor(Color.parseColor("#60ffffff"));

            }


            // The hint stays visible until the password reaches 6 characters, the same minimum the
            // button uses.
            if (ed_pwd.getText().length() >= 6) {
                tv_pwd_hint.setVisibility(View.INVISIBLE);
            } else {
                tv_pwd_hint.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


}
