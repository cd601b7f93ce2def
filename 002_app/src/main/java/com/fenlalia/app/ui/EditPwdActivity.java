/*
 * Lets the user set a new password. A text watcher dims or brightens the finish button and toggles
 * a hint as the entry crosses six characters. The finish click checks length and pattern again
 * before sending the value through TokitUserManager.updatePwd. A successful update shows a toast
 * and closes the screen, while a failure only shows a toast and leaves the entry for another try.
 * The watcher is attached in onResume and detached in onStop, and two animation helpers move the
 * finish button relative to the soft keyboard using the display size captured in onCreate.
 */
package com.fenlalia.app.ui;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.BuglyTinkerApplicarion;
import com.fenlalia.app.R;
import com.fenlalia.app.bean.UserInfo;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.utils.KeyboardUtils;
import com.fenlalia.core.widget.ToastUtils;

public class EditPwdActivity extends BaseActivity {
    private TextView tv_title,tv_pwd_finish,tv_pwd_hint;
    private EditText ed_pwd;
    private Point point;
    private View v_line;
    private ImageView iv_back;
    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks run in order and stop at the first failure: fewer than 6 characters, then
            // more than 20, then Utils.pwdValidate. A 5-character entry only gets the too-short
            // toast, so the dimmed button still takes clicks but never submits.
            String str=ed_pwd.getText().toString();
            if(str.length()<6){
                ToastUtils.showToast(getContext(),R.string.pwd_cord_low);
            }else if(str.length()>20){
                ToastUtils.showToast(getContext(),R.string.pwd_up_to_20);
            }else if(!Utils.pwdValidate(str)){
                ToastUtils.showToast(getContext(),R.string.pwd_matches);
            }else{
                // The field is read again here rather than reusing str, and both hold the same
                // text at this point. The toasts use the application context rather than this
                // activity, which calls finish() on success.
                TokitUserManager.getInstance().updatePwd(ed_pwd.getText().toString(), new TokitUserManager.UserCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo result) {
                        ToastUtils.showToast(BuglyTinkerApplicarion.context,getResources().getString(R.string.pwd_update_success));
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.showToast(BuglyTinkerApplicarion.context,getResources().getString(R.string.pwd_update_error));
                    }
                });
            }

        }
    };
    private OnTouchAlphaClickListener onTouchAlphaClickListener=new OnTouchAlphaClickListener(){
        @Override
        public void onClick(View v) {
            // Only the back arrow is wired to this listener, so the switch has a single case.
            switch (v.getId()){
                case R.id.iv_back:
                    onBackPressed();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pwd);
        initView();
        initData();
        // The display size is read after the views are set up, and the keyboard helpers below
        // depend on point being set before they run.
        point= DisplayUtils.getDisplaySize(this);
    }

    private void initView() {
        iv_back= (ImageView) this.findViewById(R.id.iv_back);
        tv_title= (TextView) this.findViewById(R.id.tv_title);
        ed_pwd= (EditText) this.findViewById(R.id.ed_pwd);
        tv_pwd_finish= (TextView) this.findViewById(R.id.tv_pwd_finish);
        iv_back.setOnTouchListener(onTouchAlphaClickListener);
        tv_pwd_finish.setOnClickListener(onClickListener);
        // Starts dimmed at 0.4 to match the watcher's state for an empty field.
        tv_pwd_finish.setAlpha(0.4f);
        tv_pwd_hint= (TextView) this.findViewById(R.id.tv_pwd_hint);
        v_line= this.findViewById(R.id.v_line);
    }

    private void initData() {
        tv_title.setText(R.string.account_pwd);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaching here and removing in onStop means text callbacks only arrive while the screen
        // is in the foreground.
        ed_pwd.addTextChangedListener(watcher);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ed_pwd.removeTextChangedListener(watcher);
    }

    private TextWatcher watcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Six is the same lower bound the click handler enforces, so full opacity signals an
            // entry long enough to pass that first check.
            if(s.length()>=6){
                tv_pwd_finish.setAlpha(1f);
                tv_pwd_hint.setVisibility(View.INVISIBLE);
            }else{
                tv_pwd_hint.setVisibility(View.VISIBLE);
                tv_pwd_finish.setAlpha(0.4f);
            }
            // The underline turns solid once any text exists. The empty-field color string puts an
            // alpha byte ahead of the same RGB, so the line draws fainter.
            if(s.length()>0){
                v_line.setBackgroundColor(Color.parseColor("#1c1f1c"));
            }else{
                v_line.setBackgroundColor(Color.parseColor("#601c1f1c"));
            }


        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void setHideKeyBoard() {
        // Parks the button 60dp above the bottom of the display. On a 1920-pixel-tall display at
        // density 3 that gives 1920 - 180 = 1740.
        float y = point.y - DisplayUtils.dip2px(getContext(), 60f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(tv_pwd_finish, View.Y, y);
        animator2.setDuration(250);
        animator2.setInterpolator(new AccelerateDecelerateInterpolator());
        animator2.start();

    }

    private void setShowKeyBoard(int keyBoardHeight) {
        // Places the button's top 20dp above the keyboard. With point.y 1920, a keyboard of 800, a
        // 120-pixel button and 20dp as 60 pixels, y = 1920 - 800 - 120 - 60 = 940.
        float y = point.y - keyBoardHeight-tv_pwd_finish.getHeight() - DisplayUtils.dip2px(getContext(), 20f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(tv_pwd_finish, View.Y, y);
        animator2.setDuration(250);
        animator2.setInterpolator(new AccelerateDecelerateInterpolator());
        animator2.start();

    }
    private KeyboardUtils.OnSoftInputChangedListener onSoftInputChangedListener = new KeyboardUtils.OnSoftInputChangedListener() {
        @Override
        public void onSoftInputChanged(int height) {
            // A positive height means the keyboard is up, and that height decides where the button
            // goes. Zero or less sends the button back toward the bottom.
            if (height > 0) {
                setShowKeyBoard(height);
            } else {
                setHideKeyBoard();
            }
        }
    };
}
