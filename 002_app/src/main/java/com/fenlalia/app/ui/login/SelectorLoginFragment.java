/*
 * Login screen for a mobile number passed in the arguments, where the user signs in with either a
 * password (type 1) or an SMS code (type 2). The two tabs call selectLogin, which reconfigures the
 * single input field and clears it. The text watcher then dims or brightens the finish button. The
 * finish button runs login(), which checks the length and hands the number, code and password to
 * TokitUserManager; userCallback ends the login flow on success. Sending an SMS code starts a
 * 60-second countdown on the send button, and onStop resets it.
 */
package com.fenlalia.app.ui.login;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.manager.ActivityManager;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.core.base.BaseFragment;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.utils.KeyboardUtils;
import com.fenlalia.core.widget.ToastUtils;

public class SelectorLoginFragment extends BaseFragment implements View.OnClickListener {
    static final String TAG = "SelectorLoginFragment";

    private LinearLayout l_btn_pwd;
    private LinearLayout l_btn_sms;

    private TextView tv_btn_send;
    private TextView tv_btn_finish;
    private TextView tv_btn_newpwd;
    private EditText ed_value;
    private View v_line;
    private ImageView iv_back;

    /**
     * Login mode: 1 means password, any other value means SMS code. It starts at 1, so login()
     * treats the input as a password until a tab is tapped, and userCallback reads it when the
     * reply arrives.
     */
    private int type = 1;
    private String mobile;
    /**
     * Replaced in onCreateView by the input type the layout gives the field, so that switching
     * back to password mode restores that type after SMS mode forced a numeric keyboard.
     */
    private int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

    private Point point;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The caller must supply arguments with a "mobile" entry, as setNewPwd does when it hands
        // the same number on to ResetPwdFragment.
        mobile = getArguments().getString("mobile");

        View view = inflater.inflate(R.layout.fragment_select_login, container, false);
        tv_btn_finish = (TextView) view.findViewById(R.id.tv_btn_finish);
        tv_btn_newpwd = (TextView) view.findViewById(R.id.tv_btn_newpwd);
        tv_btn_send = (TextView) view.findViewById(R.id.tv_btn_send);
        l_btn_pwd = (LinearLayout) view.findViewById(R.id.l_btn_pwd);
        l_btn_sms = (LinearLayout) view.findViewById(R.id.l_btn_sms);
        ed_value = (EditText) view.findViewById(R.id.ed_value);
        v_line = view.findViewById(R.id.v_line);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        iv_back.setImageResource(R.mipmap.ic_nav_back_light);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setTextColor(Color.WHITE);
        tv_btn_finish.setOnClickListener(this);
        tv_btn_newpwd.setOnClickListener(this);
        tv_btn_send.setOnClickListener(this);
        l_btn_pwd.setOnClickListener(this);
        l_btn_sms.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        // The finish button starts dimmed but stays clickable; dimming is only a visual hint, and
        // login() does the real length check.
        tv_btn_finish.setAlpha(0.4f);
        tv_title.setText(getString(R.string.login_label_12, mobile));
        ed_value.addTextChangedListener(textWatcher);

        inputType = ed_value.getInputType();

        // The display size sizes the root view here, and it is also the base that both keyboard
        // animations measure the button's target Y from.
        point = DisplayUtils.getDisplaySize(getActivity());

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = point.y;
        params.width = point.x;
        view.setLayoutParams(params);

        return view;
    }

    /**
     * Switches the input between modes. The selected tab's label grows to the 48 size and the
     * other shrinks to 36. The hint, length filter and input type change, the text is cleared, the
     * tab underline moves, and either the send-code or the forgot-password button is shown. It
     * looks views up through getView(), so it must run while the view exists.
     */
    private void selectLogin(int type) {
        this.type = type;
        TextView textView = (TextView) getView().findViewById(R.id.tv_label_2);
        TextView textView2 = (TextView) getView().findViewById(R.id.tv_label);
        View v_sms_line = getView().findViewById(R.id.v_sms_line);
        View v_pwd_line = getView().findViewById(R.id.v_pwd_line);
        if (type == 1) {
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_48));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_36));
            ed_value.setHint(getString(R.string.login_hint_pwd));
            // 20 is the password cap, as on the register and reset screens; login() requires at
            // least 6, so a valid password is 6 to 20 characters.
            InputFilter[] filters = {new InputFilter.LengthFilter(20)};
            ed_value.setFilters(filters);
            // Clearing the text fires the text watcher with length 0, which dims the finish button
            // and fades the underline again.
            ed_value.setText("");
            ed_value.setInputType(inputType);
            v_sms_line.setVisibility(View.INVISIBLE);
            v_pwd_line.setVisibility(View.VISIBLE);
            tv_btn_send.setVisibility(View.INVISIBLE);
            tv_btn_newpwd.setVisibility(View.VISIBLE);
        } else {
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_36));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_48));
            ed_value.setHint(getString(R.string.login_hint_2));
            // With the 6-character filter below and the check in login(), a code is accepted only
            // when it is exactly 6 digits; for example, "12345" is rejected with a toast.
            ed_value.setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter[] filters = {new InputFilter.LengthFilter(6)};
            ed_value.setFilters(filters);
            ed_value.setText("");
            v_sms_line.setVisibility(View.VISIBLE);
            v_pwd_line.setVisibility(View.INVISIBLE);
            tv_btn_send.setVisibility(View.VISIBLE);
            tv_btn_newpwd.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the keyboard, then takes the field's text as the password or the code depending on
     * type, leaving the other one as an empty string. Input shorter than 6 characters shows a
     * toast and sends nothing; for example, "abc12" in password mode stops here.
     */
    private void login() {
        KeyboardUtils.hideSoftInput(getActivity());

        String code = "";
        String pwd = "";
        String value = ed_value.getText().toString();
        if (type == 1) {
            pwd = value;
            if (pwd.length() < 6) {
                ToastUtils.showToast(getContext(), "密码输入有误");
                return;
            }
        } else {
            code = value;
            if (code.length() < 6) {
                ToastUtils.showToast(getContext(), "请输入正确的验证码");
                return;
            }
        }

        TokitUserManager.getInstance().loginTokit(mobile, code, pwd, userCallback);
    }

    /**
     * Opens ResetPwdFragment in the content panel with the same mobile number, and adds it to the
     * back stack so that back returns to this screen.
     */
    private void setNewPwd() {
        KeyboardUtils.hideSoftInput(getActivity());
        BaseFragment fragment = new ResetPwdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        fragment.setArguments(bundle);

        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,               //弹入弹出的动画
                        R.anim.slide_left_in, R.anim.slide_right_out)
                .replace(R.id.contentPanel, fragment, "ResetPwdFragment")
                .hide(this)
                .addToBackStack("ResetPwdFragment").commit();
    }

    /**
     * The send button is disabled and the countdown started only after the server confirms, so
     * after a failure the button stays enabled for a retry. The isAdded checks stop a late reply
     * from touching views or the context after the fragment has been removed.
     */
    private void sendSmsCode() {
        TokitUserManager.getInstance().getSMS(mobile, new HttpCallback<String>() {
            @Override
            public void onSuccess(String jsonResult) {
                if (!isAdded()) return;
                tv_btn_send.setEnabled(false);
                countDownTimer.start();
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                if (!isAdded()) return;
                ToastUtils.showToast(getContext(), error_msg);
            }
        });
    }

    /**
     * Raises the finish button above the keyboard when the reported height is positive, and lowers
     * it to its resting place for zero or less.
     */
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

    /**
     * Resting position: screen height minus the button height minus 60 dip. For example, with
     * point.y 1920, a button 144 high and dip2px returning 180, toY = 1920 - 324 = 1596.
     */
    private void setHideKeyBoard() {
        float toY = point.y - (tv_btn_finish.getHeight() + DisplayUtils.dip2px(getContext(), 60));
        ObjectAnimator animator2 = ObjectAnimator.
                ofFloat(tv_btn_finish, View.Y, toY);
        animator2.setDuration(250);
        animator2.setInterpolator(new AccelerateDecelerateInterpolator());
        animator2.start();
    }

    /**
     * Sits the button above the keyboard with two 20-dip gaps. For example, with 1920, a button of
     * 144, a keyboard of 800 and dip2px(20) = 60, toY = 1920 - (144 + 800 + 120) = 856.
     */
    private void setShowKeyBoard(int height) {
        float toY = point.y - (tv_btn_finish.getHeight() + height + DisplayUtils.dip2px(getContext(), 20) * 2);
        ObjectAnimator animator2 = ObjectAnimator.
                ofFloat(tv_btn_finish, View.Y, toY);
        animator2.setDuration(250);
        animator2.setInterpolator(new AccelerateDecelerateInterpolator());
        animator2.start();
    }

    /**
     * Routes every click by view id; the password tab selects mode 1 and the SMS tab mode 2.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
            case R.id.tv_btn_finish:
                login();
                break;
            case R.id.tv_btn_send:
                sendSmsCode();
                break;
            case R.id.l_btn_pwd:
                selectLogin(1);
                break;
            case R.id.l_btn_sms:
                selectLogin(2);
                break;
            case R.id.tv_btn_newpwd:
                setNewPwd();
                break;
        }
    }

    /**
     * On failure, password mode shows a fixed message rather than the server's text, while SMS
     * mode shows the server's error message as is.
     */
    private TokitUserManager.UserCallback userCallback = new TokitUserManager.UserCallback() {
        @Override
        public void onSuccess(Object obj) {
            ActivityManager.getInstance().loginEnd();
        }

        @Override
        public void onFailure(int statusCode, String error_msg) {
            if (type == 1) {
                ToastUtils.showToast(getContext(), "密码或账户输入有误");
            } else {
                ToastUtils.showToast(getContext(), error_msg);
            }
        }
    };


    /**
     * Counts 60 seconds in 1-second ticks. Integer division makes the label read, for example,
     * resent_sms + "59s" when 59987 ms remain.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        public void onTick(long millisUntilFinished) {
            tv_btn_send.setText(getResources().getString(R.string.resent_sms) + millisUntilFinished / 1000 + "s");
        }

        // Also called directly from onStop, so it must stay safe to run when no countdown is
        // active.
        public void onFinish() {
            tv_btn_send.setEnabled(true);
            tv_btn_send.setText(R.string.resent_sms);
        }
    };


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any text makes the button fully opaque and the underline solid white; empty text
            // restores 0.4 alpha and the translucent white underline.
            if (s.length() >= 1) {
                tv_btn_finish.setAlpha(1);
            } else {
                tv_btn_finish.setAlpha(0.4f);
            }

            if (s.length() > 0) {
                v_line.setBackgroundColor(Color.WHITE);
            } else {
                v_line.setBackgroundColor(Color.parseColor("#60ffffff"));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Shows the keyboard on every resume, including the return from the password-reset screen.
        KeyboardUtils.showSoftInput(ed_value);
    }

    @Override
    public void onStop() {
        super.onStop();
        // CountDownTimer.cancel() does not call onFinish, so it is called here to re-enable the
        // send button and restore its label.
        countDownTimer.cancel();
        countDownTimer.onFinish();
    }
}
