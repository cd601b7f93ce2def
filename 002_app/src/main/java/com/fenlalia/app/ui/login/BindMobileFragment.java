/*
 * First step of binding a third-party account to a phone number. The next button enables once the
 * typed number passes Utils.isMobile, and tapping it asks TokitUserManager whether that number can
 * be bound for this account's type. The answer picks what follows: success opens
 * OauthBindMobileFragment, code 10017 opens BindPwdFragment to register, and other codes show a
 * toast. Both next fragments receive the typed number and the same account parcel. They replace
 * this one in contentPanel with a back-stack entry. Back, from the nav icon or the system, logs
 * out and finishes the host activity.
 */
package com.fenlalia.app.ui.login;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.manager.accont.IAccount;
import com.fenlalia.app.manager.accont.QQAccount;
import com.fenlalia.app.manager.accont.SinaWBAccount;
import com.fenlalia.app.manager.accont.WXAccount;
import com.fenlalia.app.manager.accont.XMAccount;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.base.BaseFragment;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.utils.KeyboardUtils;
import com.fenlalia.core.widget.ToastUtils;

public class BindMobileFragment extends BaseFragment implements View.OnClickListener {

    static final String TAG = "BindMobileFragment";

    private EditText ed_mobile;
    private TextView tv_btn_next;
    private View v_line;
    private Point point;

    private String mobile;

    private IAccount account;
    /**
     * Routes soft-keyboard height changes: a positive height lifts the next button above the
     * keyboard, and zero or less returns it toward the bottom.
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

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Re-evaluated on every edit, so the button is disabled again as soon as the text
            // stops being a valid number.
            if (Utils.isMobile(s.toString())){
                tv_btn_next.setEnabled(true);
            }else {
                tv_btn_next.setEnabled(false);
            }

            // The underline turns white once anything is typed and goes back to its idle colour
            // when the field is emptied.
            if (s.length()>0){
                v_line.setBackgroundColor(Color.WHITE);
            }else {
                v_line.setBackgroundColor(Color.parseColor("#60ffffff"));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bind_mobile, container, false);
        // Kept for getThirdType and for forwarding to whichever step comes next.
        account=getArguments().getParcelable("account");

        ed_mobile = (EditText) root.findViewById(R.id.ed_mobile);
        tv_btn_next = (TextView) root.findViewById(R.id.tv_btn_next);
        v_line = root.findViewById(R.id.v_line);
        ed_mobile.addTextChangedListener(textWatcher);

        ImageView iv_back = (ImageView) root.findViewById(R.id.iv_back);
        iv_back.setImageResource(R.mipmap.ic_nav_back_light);

        TextView tv_title = (TextView) root.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.login_label_3));
        tv_title.setTextColor(Color.WHITE);
        tv_btn_next.setOnClickListener(this);

        iv_back.setOnClickListener(this);

        root.findViewById(R.id.iv_back).setOnClickListener(this);

        // The root is forced to the full display size, and the same point serves as the screen
        // bottom in the keyboard animations.
        point = DisplayUtils.getDisplaySize(getActivity());
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        layoutParams.height = point.y;
        layoutParams.width =point.x;
        root.setLayoutParams(layoutParams);
        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                // Leaving from the nav icon logs the third-party session out and closes the host
                // activity, exactly as onBackPressed does.
                TokitUserManager.getInstance().logOutXm();

                getActivity().finish();
                break;
            case R.id.tv_btn_next:
                mobile = ed_mobile.getText().toString();
                // The server's answer arrives in userCallback, which chooses the next screen.
                TokitUserManager.getInstance().checkOauthRegister(mobile, getThirdType(), userCallback);

                break;
        }
    }

    /**
     * Maps the account's concrete class to the type code sent to the server: QQAccount 0,
     * SinaWBAccount 1, WXAccount 2, XMAccount 3. Any other class, or a null account, gives -1.
     */
    private String getThirdType() {
        String thirdType="-1";
        if (account instanceof QQAccount){
            thirdType = "0";
        }else if (account instanceof WXAccount){
            thirdType = "2";
        }else if (account instanceof XMAccount){
            thirdType = "3";
        }else if (account instanceof SinaWBAccount){
            thirdType = "1";
        }
        return thirdType;
    }

    @Override
    public boolean onBackPressed() {
        TokitUserManager.getInstance().logOutXm();

        getActivity().finish();
        return true;
    }

    /**
     * Hides the keyboard, then replaces this fragment with BindPwdFragment, passing the typed
     * number and the account. The back-stack entry lets back return here, and the four animations
     * cover enter, exit, pop-enter and pop-exit.
     */
    private void openBindRegister(){

        KeyboardUtils.hideSoftInput(getActivity());

        BaseFragment baseFragment = new BindPwdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mobile",mobile);
        bundle.putParcelable("account",account);

        baseFragment.setArguments(bundle);

        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_right_in,
                        R.anim.slide_left_out,
                        R.anim.slide_left_in,
                        R.anim.slide_right_out)
                .replace(R.id.contentPanel, baseFragment, BindPwdFragment.TAG)
                .addToBackStack(BindPwdFragment.TAG)
                .commit();

    }

    /**
     * Same transaction as openBindRegister, but it targets OauthBindMobileFragment under the tag
     * "oauth" and leaves the keyboard as it is.
     */
    private void openBindAccount() {
        BaseFragment baseFragment = new OauthBindMobileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mobile",mobile);
        bundle.putParcelable("account",account);

        baseFragment.setArguments(bundle);

        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_right_in,
                        R.anim.slide_left_out,
                        R.anim.slide_left_in,
                        R.anim.slide_right_out)
                .replace(R.id.contentPanel, baseFragment, "oauth")
                .addToBackStack("oauth")
                .commit();
    }

    private TokitUserManager.UserCallback userCallback=new TokitUserManager.UserCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean isRegister) {
            openBindAccount();
        }

        @Override
        public void onFailure(int code, String message) {
            if(code==10066){
                //手机已被绑定
                ToastUtils.showToast(getContext(),getString(R.string.account_phone_bind));
            }else if(code==10017){//手机号未注册  去注册
                openBindRegister();
            }else {
                // Any other code shows the generic toast, not the server's message.
                ToastUtils.showToast(getContext(),getString(R.string.toast_2));
            }
        }
    };

    private void setHideKeyBoard(int height) {
        // Target top for the button with the keyboard hidden is 60dp above the screen bottom.
        // Example at 3px per dp with point.y 1920 and a 120px button: 1920 - (120 + 180) = 1620.
        int y = point.y - (tv_btn_next.getHeight() + DisplayUtils.dip2px(getActivity(), 60));

        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(tv_btn_next, View.Y, y);
        ofFloat.setDuration(350);
        ofFloat.setInterpolator(new AccelerateDecelerateInterpolator());
        ofFloat.start();
    }

    private void setShowKeyBoard(int height) {
        // With the keyboard up, the button sits 40dp above it. Example for an 800px keyboard: 1920
        // - (120 + 60*2 + 800) = 880.
        int y = point.y - (tv_btn_next.getHeight() + DisplayUtils.dip2px(getActivity(), 20) * 2 + height);

        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(tv_btn_next, View.Y, y);
        ofFloat.setInterpolator(new AccelerateDecelerateInterpolator());
        ofFloat.setDuration(350);
        ofFloat.start();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStop() {
        super.onStop();
    }
}
