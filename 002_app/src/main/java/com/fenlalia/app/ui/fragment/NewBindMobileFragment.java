/*
 * Collects the new mobile number, checks its format locally with Utils.isMobile, then asks
 * TokitUserManager.checkRegister whether it may be used. A true result hands the trimmed number to
 * NewBindMobileCodeFragment and slides to it. A false result or a failed check shows a toast and
 * stays here. The keyboard opens once the field is laid out and is hidden when leaving or
 * stopping. A watcher, added in onResume and removed in onStop, shades the underline and enables
 * the button.
 */
package com.fenlalia.app.ui.fragment;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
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
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.base.BaseFragment;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.utils.KeyboardUtils;
import com.fenlalia.core.widget.ToastUtils;

/**
 * 描 述：绑定新手机号
 *
 * First step of changing the mobile: collects the new number and checks it before moving on to
 * the code screen.
 */

public class NewBindMobileFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "NewBindMobileFragment";

    TextView tv_btn_next;
    private EditText ed_code;
    private Point point;
    private View v_line;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_bind_mobile, container, false);

        tv_btn_next = (TextView) rootView.findViewById(R.id.tv_btn_next);
        tv_btn_next.setOnClickListener(this);

        v_line = rootView.findViewById(R.id.v_line);

        ed_code = (EditText) rootView.findViewById(R.id.ed_code);
        point = DisplayUtils.getDisplaySize(getActivity());
        // Posting defers showSoftInput until after the current layout pass, once the field is
        // attached to a window and can take focus.
        ed_code.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(ed_code);

            }
        });

        return rootView;
    }

    private void showBindMobileCode() {
        // The keyboard is hidden before the transaction so it does not stay open over the code
        // screen.
        KeyboardUtils.hideSoftInput(ed_code);
        NewBindMobileCodeFragment newBindMobileCodeFragment = new NewBindMobileCodeFragment();
        // The number is set before commit, so it is already in place when the next fragment's
        // onCreateView prints it and sends the code.
        newBindMobileCodeFragment.setMobile(ed_code.getText().toString().trim());
        // Enter uses slide_right_in and slide_left_out, and back uses slide_left_in and
        // slide_right_out. addToBackStack lets back return to this screen.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out)
                .replace(R.id.contentPanel, newBindMobileCodeFragment, NewBindMobileCodeFragment.TAG)
                .addToBackStack(NewBindMobileCodeFragment.TAG)
                .hide(this).commit();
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
                - (tv_btn_next.getHeight()
                + DisplayUtils.dip2px(getContext(), 60)
                + DisplayUtils.dip2px(getContext(), 66));

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(tv_btn_next, View.Y, y);
        animator2.setDuration(250);
        animator2.setInterpolator(new AccelerateDecelerateInterpolator());
        animator2.start();
    }

    // 显示键盘
    private void setShowKeyBoard(int height) {
        float y = point.y
                - (tv_btn_next.getHeight()
                + height
                + DisplayUtils.dip2px(getContext(), 20) * 2
                + DisplayUtils.dip2px(getContext(), 66));

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(tv_btn_next, View.Y, y);
        animator2.setDuration(250);
        animator2.setInterpolator(new AccelerateDecelerateInterpolator());
        animator2.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_next:
                String phone = ed_code.getText().toString().trim();
                // The local format check runs first, so a badly formed number never reaches the
                // server.
                if (!Utils.isMobile(phone)) {
                    ToastUtils.showToast(getContext(), getResources().getString(R.string.toast_6));
                    return;
                }
                TokitUserManager.getInstance().checkRegister(phone, new TokitUserManager.UserCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        // Only a true result moves on. False means the number is already
                        // registered, which is a different message from a failed check below.
                        if (result) {
                            showBindMobileCode();
                        } else {
                            ToastUtils.showToast(getContext(), R.string.phone_already_regist);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A network or server failure gets its own toast, so the user can tell it
                        // apart from a number that is already in use.
                        ToastUtils.showToast(getContext(), R.string.phone_check_error);
                    }
                });

                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        ed_code.addTextChangedListener(watcher);

    }

    @Override
    public void onStop() {
        super.onStop();
        ed_code.removeTextChangedListener(watcher);
        // Hides the keyboard when this screen stops, including when the user leaves it by back
        // navigation.
        KeyboardUtils.hideSoftInput(ed_code);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                v_line.setBackgroundColor(Color.parseColor("#1c1f1c"));
            } else {
                v_line.setBackgroundColor(Color.parseColor("#601c1f1c"));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button is enabled after any edit, even one that clears the field; this watcher
            // never disables it again.
            tv_btn_next.setEnabled(true);

        }
    };
}
