/*
 * Test screen that shares or unbinds one device through the CiotManager singleton, using and
 * displaying the device id from the launching intent. Both actions report through one handler that
 * shows a toast with the result or the error code and message.
 */
package com.fenlalia.app.test;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.base.BaseActivity;
import com.fenlalia.app.manager.CiotManager;
import com.fenlalia.core.widget.ToastUtils;

public class MiIotTestActivity extends BaseActivity implements View.OnClickListener {

    private String did = "";
    private EditText ed_user_id;
    private TextView tv_did;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_iot_test);
        // Unlike the cooker screen there is no fallback here, so the extra is used exactly as the
        // intent supplies it.
        did = getIntent().getStringExtra("did");
        ed_user_id = (EditText) findViewById(R.id.ed_user_id);
        tv_did = (TextView) findViewById(R.id.tv_did);
        tv_did.setText(did);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sharp:
                // The target user id is sent exactly as typed, including empty text.
                CiotManager.getInstance().shareDevice(did, ed_user_id.getText().toString(), handler);
                break;
            case R.id.btn_del_device:
                CiotManager.getInstance().unBindDevice(did, handler);
                break;
        }
    }

    CiotManager.CompletionHandler handler = new CiotManager.CompletionHandler() {
        @Override
        public void onSucceed() {
            ToastUtils.showToast(getContext(), "分享成功");
        }

        @Override
        public void onFailed(int code, String msg) {
            ToastUtils.showToast(getContext(), "失败: " + code + " " + msg);
        }
    };
}
