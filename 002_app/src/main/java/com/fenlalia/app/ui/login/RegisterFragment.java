/*
 * Drives the registration screen for a phone number taken from the fragment arguments. It requests
 * an SMS code as soon as the view is created, then lets the user enter the code and a password and
 * tick the agreement box. The text watcher and the checkbox listener both feed updateFinishButton,
 * but that method only changes the button's opacity; the checks in onClick are what block
 * submission. A shared CountDownTimer locks the resend button for a minute after each successful
 * SMS request, and onStop resets it.
 */
package com.fenlalia.app.ui.login;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.manager.ActivityManager;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.ui.WebViewActivity;
import com.fenlalia.app.utils.Constants;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.base.BaseFragment;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.utils.KeyboardUtils;
import com.fenlalia.core.widget.ToastUtils;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {


    static final String TAG = "RegisterFragment";

    private TextView tv_label_mobile;

    private TextView tv_link;

    private TextView tv_btn_finish;

    private TextView tv_btn_send;

    private EditText ed_pwd;

    private EditText ed_code;

    private CheckBox cb_user;

    private ImageView iv_back;

    private String mobile;

    /**
     * Display size in pixels, captured in onCreateView. The keyboard animations compute the finish
     * button's Y from it, so they depend on onCreateView having run first.
     */
    private Point point;

    private TextView tv_pwd_hint;

    private LinearLayout ll_sms_code;

    /**
     * Animatable top margin used to slide ll_sms_code. The casts require the target's parent to be
     * a LinearLayout. Each set replaces the layout params, which triggers a relayout, and the
     * float value is truncated to whole pixels.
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

    /**
     * A positive height means the keyboard is shown and gives its height in pixels; zero or less
     * is treated as hidden.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        Bundle bundle = getArguments();
        mobile = bundle.getString("mobile");

        tv_label_mobile = view.findViewById(R.id.tv_label_mobile);
        tv_btn_finish = view.findViewById(R.id.tv_btn_finish);
        tv_btn_send = view.findViewById(R.id.tv_btn_send);

        ed_code = view.findViewById(R.id.ed_code);
        ed_pwd = view.findViewById(R.id.ed_pwd);
        cb_user = view.findViewById(R.id.cb_user);
        iv_back = view.findViewById(R.id.iv_back);
        iv_back.setImageResource(R.mipmap.ic_nav_back_light);
        tv_link = view.findViewById(R.id.tv_link);
        ll_sms_code = view.findViewById(R.id.ll_sms_code);
        tv_pwd_hint = view.findViewById(R.id.tv_pwd_hint);
        tv_label_mobile.setText(String.format(getString(R.string.login_label_7), mobile));

        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.login_label_13));

        tv_title.setTextColor(Color.WHITE);

        ed_pwd.addTextChangedListener(watcher);
        ed_code.addTextChangedListener(watcher);

        cb_user.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateFinishButton();
            }
        });

        tv_btn_finish.setOnClickListener(this);
        tv_btn_finish.setAlpha(0.4f);
        tv_btn_send.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        point = DisplayUtils.getDisplaySize(getActivity());
        // These layout params exist only because inflate was given the container. The root is
        // forced to the full display size so that the absolute Y positions computed from point.y
        // line up with the screen bottom.
        ViewGroup.LayoutParams params = view.getLayoutParams();

        params.height = point.y;
        params.width = point.x;
        view.setLayoutParams(params);

        sendSmsCode();
        setTextViewLink();
        return view;
    }

    /**
     * Full opacity needs a non-empty code, a password of at least 6 characters and the box ticked.
     * The code rule here is looser than the 6-character minimum that onClick enforces.
     */
    private void updateFinishButton() {
        String code = ed_code.getText().toString();
        String pwd = ed_pwd.getText().toString();
        boolean cb = cb_user.isChecked();
        if (code.length() > 0 && pwd.length() >= 6 && cb) {
            tv_btn_finish.setAlpha(1f);
        } else {
            tv_btn_finish.setAlpha(0.4f);
            tv_pwd_hint.setVisibility(View.VISIBLE);
        }
        // This later check alone decides the hint's visibility, overriding the VISIBLE set above.
        // For example, a 7-character password with the box unticked dims the button but hides the
        // hint.
        if (pwd.length() >= 6) {
            tv_pwd_hint.setVisibility(View.INVISIBLE);

        } else {
            tv_pwd_hint.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The code row eases back to a 60dp top margin, and the button moves so its bottom sits 60dp
     * above the display bottom. With point.y 1920, a 150px button and 60dp = 180px, Y = 1920 -
     * (150 + 180) = 1590.
     */
    private void setHideKeyBoard() {
        ObjectAnimator animator0 = ObjectAnimator.ofFloat(ll_sms_code, property, DisplayUtils.dip2px(getContext(), 60));
        animator0.setDuration(250);
        animator0.setInterpolator(new AccelerateDecelerateInterpolator());
        animator0.start();
        float y = point.y - (tv_btn_finish.getHeight() + (DisplayUtils.dip2px(getContext(), 60)));
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(tv_btn_finish, View.Y, y);
        animator2.setDuration(250);
        animator2.start();
    }

    private void setShowKeyBoard(int height) {
        ObjectAnimator animator0 = ObjectAnimator.ofFloat(ll_sms_code, property, DisplayUtils.dip2px(getContext(), 17));
        animator0.setInterpolator(new AccelerateDecelerateInterpolator());
        animator0.setDuration(250);
        animator0.start();
        // Places the button's bottom 40dp (2 × 20dp) above the keyboard top. With point.y 1920, a
        // 150px button, an 800px keyboard and 20dp = 60px, Y = 1920 - (150 + 800 + 120) = 850.
        float y = point.y - (tv_btn_finish.getHeight() + (height + DisplayUtils.dip2px(getContext(), 20) * 2));
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(tv_btn_finish, View.Y, y);
        animator2.setDuration(250);
        animator2.start();
    }

    /**
     * Span for the terms section: it opens the terms page with the terms title and is drawn
     * underlined in white.
     */
    class Clickable extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            startWebActivity("https://docs.example/subject/832bf9c406b1407c9f22f620c64ae5f2.html", R.string.setting_terms);
        }


        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            ds.setColor(Color.WHITE);
        }
    }

    class Clickable2 extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            startWebActivity("https://docs.example/subject/36ebf36adb764307bd20e42cef825040.html", R.string.setting_privacy);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            ds.setColor(Color.WHITE);
        }
    }


    /**
     * The template marks one section with '*' and a second with '-'; the markers are stripped from
     * the displayed text.
     */
    private void setTextViewLink() {
        String text = getString(R.string.login_label_8);
        String withoutStars = text.replace("*", "");
        String plainText = withoutStars.replace("-", "");

        SpannableString spanText = new SpannableString(plainText);

        int start = text.indexOf('*');
        // Indices are taken from the marked text but applied to plainText. The opening '*' index
        // equals where the section starts once that '*' is removed, and subtracting 1 accounts for
        // it at the closing '*'. For a string such as "Agree *Terms* and -Privacy-", 6 to 11
        // covers "Terms" in "Agree Terms and Privacy".
        int end = text.lastIndexOf('*') - 1;
        spanText.setSpan(new Clickable(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Subtracting 2 accounts for both removed '*' markers, so it assumes they come before the
        // '-'. In the example, 18 - 2 = 16 starts "Privacy". The span runs to the end, so the
        // second section must close the string.
        start = text.indexOf('-') - 2;
        end = plainText.length();

        spanText.setSpan(new Clickable2(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_link.setText(spanText);
        // Without LinkMovementMethod the spans would render but would not receive taps.
        tv_link.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private TokitUserManager.UserCallback userCallback = new TokitUserManager.UserCallback() {
        @Override
        public void onSuccess(Object result) {
            ActivityManager.getInstance().loginEnd();

        }

        @Override
        public void onFailure(int code, String msg) {
            ToastUtils.showToast(getContext(), msg);
        }
    };

    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Appends the whole seconds left; for example, 59000 ms remaining adds "59s" after the
            // resend label.
            tv_btn_send.setText(getResources().getString(R.string.resent_sms) + (millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            tv_btn_send.setEnabled(true);
            tv_btn_send.setText(R.string.resent_sms);
        }
    };

    /**
     * 发送验证码
     */
    private void sendSmsCode() {
        // The isAdded() checks drop responses that arrive after the fragment is detached, when
        // getString and the views are no longer usable. Only success disables resending and starts
        // the timer, so a failed request leaves the button enabled for a retry.
        TokitUserManager.getInstance().getSMS(mobile, new HttpCallback<String>() {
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
                ToastUtils.showToast(getContext(), msg);
            }
        });
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateFinishButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_finish:
                // Checks run in this order and stop at the first failure with a toast: code at
                // least 6 characters, password 6 to 20 characters, Utils.pwdValidate, then the
                // agreement box. For example, a 21-character password shows pwd_up_to_20 without
                // reaching pwdValidate.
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

                if (!cb_user.isChecked()) {
                    ToastUtils.showToast(getContext(), "请同意用户协议和隐私政策");
                    return;
                }
                KeyboardUtils.hideSoftInput(getActivity());
                TokitUserManager.getInstance().register(mobile, smsCode, pwd, userCallback);
                break;
            case R.id.tv_btn_send:

                // Goes through the same path as the first request, so the countdown restarts only
                // if this request succeeds.
                sendSmsCode();
                break;
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling alone would leave the button disabled with a stale count. Calling onFinish
        // directly re-enables it and restores the plain resend label.
        countDownTimer.cancel();
        countDownTimer.onFinish();
    }


    /**
     * Passes the URL and the resolved title string under the Constants keys. It needs an attached
     * fragment because getResources and getContext are used.
     */
    private void startWebActivity(String url, int titleRes) {
        Intent intent = new Intent();
        intent.putExtra(Constants.TOKIT_URL, url);
        intent.putExtra(Constants.TOKIT_URL_TITLE, getResources().getString(titleRes));
        intent.setClass(getContext(), WebViewActivity.class);
        startActivity(intent);
    }
}
