/*
 * Shares the device named by the "did" extra with another account. The id typed into ed_mobile is
 * looked up through CiotManager, and each result is handled on the UI thread. A found user opens
 * DeviceAddShareUserActivity with request code 1024. When that screen returns RESULT_OK this one
 * finishes as well.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miot.common.people.UserInfo;
import com.fenlalia.app.R;
import com.fenlalia.app.base.BaseActivity;
import com.fenlalia.app.manager.CiotManager;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;

public class DeviceAddShareActivity extends BaseActivity implements View.OnClickListener {

    private LoadingDialog loadingDialog;
    private EditText ed_mobile;
    private String did;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_share);
        did = getIntent().getStringExtra("did");
        // The device may be missing; the title then keeps its layout text.
        CDevice device = CiotManager.getInstance().getDevice(did);
        TextView tv_title = findViewById(R.id.tv_title);
        ed_mobile = findViewById(R.id.ed_mobile);
        if (device != null) {
            tv_title.setText(DisplayUtils.setTextViewLine(device.getName(), 12));
        }
        this.loadingDialog = new LoadingDialog(this);
        upScreen("/添加共享页", "添加共享", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen only after the share screen opened with 1024 reports success.
        if (1024 == requestCode && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_btn_action:
                upEvent("添加共享页", "共享", "添加共享", "");
                // The raw field text is used as is; the same text is passed on as "id" in
                // openUserInfo.
                queryUserInfo(ed_mobile.getText().toString());
                break;
        }
    }

    private void openUserInfo(UserInfo userInfo) {
        Intent intent = new Intent();
        intent.putExtra("did", did);
        intent.putExtra("id", ed_mobile.getText().toString());
        // The looked-up UserInfo travels to the next screen under "data", alongside the device id
        // and the typed id.
        intent.putExtra("data", userInfo);
        intent.setClass(getContext(), DeviceAddShareUserActivity.class);
        startActivityForResult(intent, 1024);
    }

    private void queryUserInfo(String id) {
        this.loadingDialog.show();
        CiotManager.getInstance().queryXmUserInfo(id, new CiotManager.CommonHandler<UserInfo>() {
            @Override
            public void onSucceed(final UserInfo userInfo) {
                // Both callbacks switch to the UI thread with runOnUiThread before they touch the
                // dialog or show a toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // An empty MiId or a nickname of "-1" counts as "user not found", so no
                        // share screen opens.
                        if ("".equals(userInfo.getMiId()) || "-1".equals(userInfo.getNickName())) {
                            ToastUtils.showToast(getContext(), "无法找到此用户");
                        } else {
                            openUserInfo(userInfo);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog is dismissed on failure too, so it never stays on
                        // screen after a failed lookup.
                        loadingDialog.dismiss();
                        ToastUtils.showToast(getContext(), "获取失败");
                    }
                });
            }
        });
    }

}
