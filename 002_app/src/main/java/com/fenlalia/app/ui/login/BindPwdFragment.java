/*
 * Final step of binding a third-party account by registering a new number. It reads the number and
 * account from its arguments, requests an SMS code as soon as its view is built, and collects the
 * code, a password and agreement to the terms. A 60-second countdown locks the resend button after
 * each successful send. updateFinishButton only dims or brightens the finish button and styles the
 * underlines. The real gate is the validation chain in onClick, which on success calls
 * authorizeRegister with the number, code, password and account.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.manager.ActivityManager;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.manager.accont.IAccount;
import com.fenlalia.app.ui.WebViewActivity;
import com.fenlalia.app.utils.Constants;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.base.BaseFragment;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.utils.KeyboardUtils;
import com.fenlalia.core.widget.ToastUtils;

public class BindPwdFragment extends BaseFragment implements View.OnClickListener {

    static final String TAG = "BindPwdFragment";

    private TextView tv_btn_finish, tv_label_mobile, tv_btn_send, tv_link,tv_pwd_hint;

    private EditText ed_code, ed_pwd;

    private CheckBox cb_user;

    private String mobile;
    private IAccount account;

    private Point point;
    private View v_pwd_line, v_code_line;
    /**
     * Counts 60 seconds in 1-second ticks. Each tick keeps the send button disabled and appends
     * the whole seconds left, e.g. 59400 ms shows 59s. onFinish re-enables the button and restores
     * the plain label.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tv_btn_send.setEnabled(false);
            tv_btn_send.setText(getResources().getString(R.string.resent_sms) + millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            tv_btn_send.setEnabled(true);
            tv_btn_send.setText(R.string.resent_sms);
        }
    };

    /**
     * Same keyboard routing as the mobile step: a positive height lifts the finish button above
     * the keyboard, otherwise it returns toward the bottom.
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

    private TokitUserManager.UserCallback userCallback = new TokitUserManager.UserCallback() {
        @Override
        public void onSuccess(Object result) {

            ToastUtils.showToast(getContext(),"绑定完成");
            ActivityManager.getInstance().loginEnd();//登录结束
        }

        @Override
        public void onFailure(int code, String message) {
            // Failure shows the server's message as it is.
            ToastUtils.showToast(getContext(),message);
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields share this watcher, so an edit in either re-runs the whole button,
            // underline and hint check.
            updateFinishButton();
        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bind_pwd, container, false);

        // Both are forwarded by BindMobileFragment and used for the SMS request, the mobile label
        // and the final registration call.
        mobile = getArguments().getString("mobile");
        account = getArguments().getParcelable("account");


        tv_btn_finish = (TextView) root.findViewById(R.id.tv_btn_finish);
        ed_code = (EditText) root.findViewById(R.id.ed_code);
        ed_pwd = (EditText) root.findViewById(R.id.ed_pwd);
        tv_label_mobile = (TextView) root.findViewById(R.id.tv_label_mobile);
        tv_btn_send = (TextView) root.findViewById(R.id.tv_btn_send);
        cb_user = (CheckBox) root.findViewById(R.id.cb_user);
        tv_link = (TextView) root.findViewById(R.id.tv_link);

        v_pwd_line = root.findViewById(R.id.v_pwd_line);
        v_code_line = root.findViewById(R.id.v_code_line);
        tv_pwd_hint = (TextView) root.findViewById(R.id.tv_pwd_hint);



        ImageView iv_back = (ImageView) root.findViewById(R.id.iv_back);

        TextView tv_title = (TextView) root.findViewById(R.id.tv_title);
        iv_back.setImageResource(R.mipmap.ic_nav_back_light);
        iv_back.setOnClickListener(this);

        tv_title.setText(getString(R.string.login_label_6));
        tv_title.setTextColor(Color.WHITE);

        tv_btn_finish.setOnClickListener(this);
        // Starts dimmed because every field is empty. The button stays clickable, and onClick
        // reports what is missing.
        tv_btn_finish.setAlpha(0.4f);
        tv_btn_send.setOnClickListener(this);

        // Ticking or unticking the agreement re-runs the same check as typing.
        cb_user.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateFinishButton();
            }
        });

        tv_label_mobile.setText(String.format(getString(R.string.login_label_7), mobile));
        setTextViewLink();


        // Entering this screen sends a code without any tap.
        sendSmsCode();

        // The display size fixes the root's size and serves as the screen bottom for the button
        // animations.
        point = DisplayUtils.getDisplaySize(getActivity());

        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        layoutParams.height = point.y;
        layoutParams.width =point.x;
        root.setLayoutParams(layoutParams);
        return root;
    }

    /**
     * Full brightness needs a non-empty code, a trimmed password of at least 6 characters and the
     * box checked. For example, code "1", password "abcdef" and checked gives alpha 1. The hint
     * hides from 6 characters, and each underline turns white once its field has text.
     */
    private void updateFinishButton() {
        String code = ed_code.getText().toString();
        String pwd = ed_pwd.getText().toString().trim();
        boolean checked = cb_user.isChecked();

        if (code.length()>0&&pwd.length()>=6&&checked){
            tv_btn_finish.setAlpha(1f);
        }else {
            tv_btn_finish.setAlpha(0.4f);
        }

        if (code.length()>0){
            v_code_line.setBackgroundColor(Color.WHITE);
        }else {
            v_code_line.setBackgroundColor(Color.parseColor("#60ffffff"));
        }

        if (pwd.length()>0){
            v_pwd_line.setBackgroundColor(Color.WHITE);
        }else {
            v_pwd_line.setBackgroundColor(Color.parseColor("#60ffffff"));
        }

        if (pwd.length()>=6){
            tv_pwd_hint.setVisibility(View.INVISIBLE);
        }else {
            tv_pwd_hint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the terms line from login_label_8 with every '*' and '-' removed. The first span runs
     * from the first '*' to one before the last '*'. The second runs from two before the first '-'
     * to the end of the stripped text. Both positions are found in the unstripped string.
     */
    private void setTextViewLink() {
        SpannableString spanText;
        String hint = getString(R.string.login_label_8);

        String replace = hint.replace("*", "").replace("-", "");
        spanText = new SpannableString(replace);

        int index = hint.indexOf('*');
        int index2 = hint.lastIndexOf('*');


        spanText.setSpan(new Clickable(), index, index2 - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int index3 = hint.indexOf('-');
        spanText.setSpan(new Clickable2(), index3 - 2, replace.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_link.setText(spanText);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the spans would only
        // draw.
        tv_link.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void sendSmsCode() {

        TokitUserManager.getInstance()
                .getSMS(mobile, new HttpCallback<String>() {
                    @Override
                    public void onSuccess(String object) {
                        // Callbacks can arrive after the fragment is detached, when getString()
                        // throws, so both results return early then.
                        if (!isAdded()) return;
                        ToastUtils.showToast(getContext(), getString(R.string.toast_3));
                        // The countdown starts only on success. A failure leaves the send button
                        // enabled and shows the server's message.
                        countDownTimer.start();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (!isAdded()) return;
                        ToastUtils.showToast(getContext(), msg);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_finish:
                String pwd = ed_pwd.getText().toString();

                String smsCode = ed_code.getText().toString();

                // Checks run in order, and the first failure shows its toast and stops. The order
                // is: code shorter than 6, password under 6 or over 20 characters,
                // Utils.pwdValidate rejecting it, then the agreement unchecked. For example, a
                // 5-digit code reports the code error even when the password is empty.
                if (smsCode.length() < 6) {
                    ToastUtils.showToast(getContext(), R.string.sms_cord_low);
                    return;
                }

                if (pwd.length() < 6) {
                    ToastUtils.showToast(getContext(), R.string.pwd_cord_low);
                    return;
                }

                if (pwd.length()>20){
                    ToastUtils.showToast(getContext(), R.string.pwd_up_to_20);
                    return;
                }

                if (!Utils.pwdValidate(pwd)) {
                    ToastUtils.showToast(getContext(), R.string.pwd_matches);
                    return;
                }

                if (!cb_user.isChecked()) {
                    ToastUtils.showToast(getContext(), "请同意用户协议和隐私政策");
                    return;
                }

                //开始注册绑定
                TokitUserManager.getInstance()
                        .authorizeRegister(mobile, smsCode, pwd, account, userCallback);

                break;
            case R.id.tv_btn_send:
                //发送验证码
                sendSmsCode();
                break;
            case R.id.iv_back:
                // Delegates to the host activity's back handling instead of finishing the activity
                // directly.
                getActivity().onBackPressed();
                break;
        }

    }


    /**
     * With the keyboard hidden, the finish button goes 60dp above the screen bottom, e.g. 1920 -
     * (120 + 180) = 1620 at 3px per dp.
     */
    private void setHideKeyBoard() {
        float y = point.y - (tv_btn_finish.getHeight() + DisplayUtils.dip2px(getContext(), 60));
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(tv_btn_finish, View.Y, y);
        ofFloat.setDuration(250);
        ofFloat.setInterpolator(new AccelerateDecelerateInterpolator());
        ofFloat.start();
    }

    /**
     * With the keyboard shown, it sits 40dp above it: for an 800px keyboard, 1920 - (120 + 800 +
     * 120) = 880.
     */
    private void setShowKeyBoard(int height) {
        float y = point.y - (tv_btn_finish.getHeight() + height + DisplayUtils.dip2px(getContext(), 20) * 2);
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(tv_btn_finish, View.Y, y);
        ofFloat.setDuration(250);
        ofFloat.setInterpolator(new AccelerateDecelerateInterpolator());
        ofFloat.start();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onStop, so a stop-and-resume cycle never registers the
        // watcher twice on either field.
        ed_code.addTextChangedListener(textWatcher);
        ed_pwd.addTextChangedListener(textWatcher);

    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel() does not call onFinish, so it is called by hand to re-enable the send button
        // and reset its text.
        countDownTimer.cancel();
        countDownTimer.onFinish();
        ed_code.removeTextChangedListener(textWatcher);
        ed_pwd.removeTextChangedListener(textWatcher);

    }

    /**
     * Span over the terms part of the line; a tap opens the terms page titled with setting_terms,
     * and the span draws underlined and white.
     */
    class Clickable extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            startWebActivity("https://static.example/subject/832bf9c406b1407c9f22f620c64ae5f2.html", R.string.setting_terms);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            ds.setColor(Color.WHITE);
        }
    }


    /**
     * Same as Clickable, for the privacy page and its title.
     */
    class Clickable2 extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            startWebActivity("https://static.example/subject/36ebf36adb764307bd20e42cef825040.html", R.string.setting_privacy);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            ds.setColor(Color.WHITE);
        }
    }

    /**
     * Passes the page address, and a title resolved from the string resource, under
     * Constants.TOKIT_URL and Constants.TOKIT_URL_TITLE.
     */
    private void startWebActivity(String uri, int subHeadline) {
        Intent intent = new Intent();
        intent.putExtra(Constants.TOKIT_URL, uri);
        intent.putExtra(Constants.TOKIT_URL_TITLE, getResources().getString(subHeadline));
        intent.setClass(getContext(), WebViewActivity.class);
        startActivity(intent);
    }

}
