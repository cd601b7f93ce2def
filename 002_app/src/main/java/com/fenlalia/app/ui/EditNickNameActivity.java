/*
 * Lets the user change their nickname. The current name, passed in the "name" extra, is shown as
 * the field's hint, and the finish button stays disabled in color_1c1f1c_40 until at least two
 * characters are typed. The finish button sends the typed text to TokitUserManager.updateNickName;
 * success shows a toast and closes the screen. A failure with CORD_ISEXIST shows a name-exists
 * popup anchored at the finish button. The close icon appears whenever the field has text and
 * clears it on tap.
 */
package com.fenlalia.app.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.widget.popupwindow.RemindMessagePopup;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.widget.ToastUtils;

/**
 * 修改昵称
 */
public class EditNickNameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Failure code from updateNickName that shows RemindMessagePopup.TYPE_NAME_ISEXIST. Any other failure code is
     * ignored silently.
     */
    private static final int CORD_ISEXIST = 10028;

    private TextView tvBtnFinish;
    private ImageView ivBtnBack,iv_close;
    private TextView tvTitle;
    private EditText edNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nick_name);
        tvBtnFinish = findViewById(R.id.tv_btn_finish);
        ivBtnBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.nick_name_edit);
        edNickName = findViewById(R.id.ed_name);
        iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        ivBtnBack.setOnClickListener(this);
        tvBtnFinish.setOnClickListener(this);
        // The start state matches the empty-field branch of watcher, because afterTextChanged only
        // runs after the first edit.
        tvBtnFinish.setVisibility(View.VISIBLE);
        tvBtnFinish.setTextColor(getResources().getColor(R.color.color_1c1f1c_40));
        tvBtnFinish.setEnabled(false);
        // watcher and userCallback are instance fields set at construction, so they already exist
        // here even though they are declared further down.
        edNickName.addTextChangedListener(watcher);
        String name=getIntent().getStringExtra("name");
        // The old name is only a hint; the field itself starts empty, so submitting requires
        // typing a new name.
        edNickName.setHint(name);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 设置确认按钮状态
            if (s!=null&&s.length()>=2) {
                tvBtnFinish.setEnabled(true);
                tvBtnFinish.setTextColor(getResources().getColor(R.color.color_ff4a1a));
            } else {
                tvBtnFinish.setTextColor(getResources().getColor(R.color.color_1c1f1c_40));
                tvBtnFinish.setEnabled(false);
            }
            // This check is independent of the two-character rule: a single character already
            // shows the clear icon.
            if(s.length()>0){
                iv_close.setVisibility(View.VISIBLE);
            }else{
                iv_close.setVisibility(View.GONE);
            }
        }
    };

    private TokitUserManager.UserCallback userCallback = new TokitUserManager.UserCallback() {
        @Override
        public void onSuccess(Object result) {
            // Success shows the edit_finish toast and closes the screen; the new name is not
            // returned as an activity result.
            ToastUtils.showToast(getContext(), getString(R.string.edit_finish));
            finish();
        }

        @Override
        public void onFailure(int code, String msg) {
            if (code == CORD_ISEXIST) {
                RemindMessagePopup remindPup = new RemindMessagePopup(EditNickNameActivity.this, RemindMessagePopup.TYPE_NAME_ISEXIST);
                remindPup.showAtLocation(tvBtnFinish);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The back icon goes through onBackPressed, so it behaves like the system back
                // key.
                onBackPressed();
                break;
            case R.id.iv_close:
                // Clearing fires watcher, which disables the finish button and hides this icon
                // again.
                edNickName.setText("");
                break;
            case R.id.tv_btn_finish: {
                // The text is sent exactly as typed, without trimming. It is at least two
                // characters long, since the button is enabled only then.
                String nickName = edNickName.getText().toString();
                //提交修改请求
                TokitUserManager.getInstance().updateNickName(nickName, userCallback);
                break;
            }
        }
    }
}
