package com.fenlalia.app.widget.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.utils.KeyboardUtils;
import com.fenlalia.core.widget.ToastUtils;

/**
 * Gets the barcode of a rice bag for the caller: it finishes with RESULT_OK and the code in the
 * String extra "data", or with RESULT_CANCELED when the user goes back.
 * <p>
 * No barcode decoder is part of this build, so the code is typed in from the digits printed under
 * the bars.
 */
public class QrCodeActivity extends BaseActivity implements View.OnClickListener {

    private static final String RESULT_KEY = "data";

    private EditText ed_bar_code;
    private TextView tv_confirm;

    public static void openBarCode(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, QrCodeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        TextView tv_title = getView(R.id.tv_title);
        tv_title.setText("扫描条形码");
        getView(R.id.iv_back).setOnClickListener(this);
        ed_bar_code = getView(R.id.ed_bar_code);
        tv_confirm = getView(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
        tv_confirm.setAlpha(0.4f);
        ed_bar_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_confirm.setAlpha(s.toString().trim().length() > 0 ? 1f : 0.4f);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ed_bar_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_confirm:
                submit();
                break;
        }
    }

    private void submit() {
        String code = ed_bar_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(this, "请输入条形码");
            return;
        }
        KeyboardUtils.hideSoftInput(this);
        Intent intent = new Intent();
        intent.putExtra(RESULT_KEY, code);
        setResult(RESULT_OK, intent);
        finish();
    }
}
