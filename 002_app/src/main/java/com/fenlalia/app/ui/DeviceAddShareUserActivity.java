/*
 * Lets the user share one device, named by the "did" extra, with another account. The recipient's
 * UserInfo either arrives ready-made in the "data" extra or is fetched through queryXmUserInfo
 * using the "id" extra. Either way, the account's mi id is stored in xmUserId and the action
 * button is enabled. Tapping that button calls shareDevice with did and xmUserId. The result code
 * then decides whether the screen returns RESULT_OK and closes, shows a toast, or opens an error
 * popup.
 */
package com.fenlalia.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miot.common.people.UserInfo;
import com.fenlalia.app.R;
import com.fenlalia.app.base.BaseActivity;
import com.fenlalia.app.manager.CiotManager;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.widget.popupwindow.RemindMessagePopup;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.widget.ToastUtils;

public class DeviceAddShareUserActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_btn_action;
    private TextView tv_name;
    private TextView tv_title;
    private ImageView iv_pic;
    private String did;
    /**
     * Recipient account id passed to shareDevice. It stays empty until user info has loaded, which
     * is also the moment the action button becomes enabled.
     */
    private String xmUserId = "";
    private String strId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_share_user);
        did = getIntent().getStringExtra("did");
        strId = getIntent().getStringExtra("id");
        tv_name = findViewById(R.id.tv_name);
        tv_title = findViewById(R.id.tv_title);
        iv_pic = findViewById(R.id.iv_pic);
        tv_btn_action = findViewById(R.id.tv_btn_action);
        CDevice device = CiotManager.getInstance().getDevice(did);
        if (device != null) {
            tv_title.setText(DisplayUtils.setTextViewLine(device.getName(), 12));
        }
        // Disabled until a recipient is known, so shareDevice cannot be sent with the empty
        // xmUserId.
        tv_btn_action.setEnabled(false);
        // A UserInfo supplied by the caller skips the network lookup; without one, the account is
        // fetched by the "id" extra.
        UserInfo result = getIntent().getParcelableExtra("data");
        if (result != null) {
            setUserInfo(result);
        } else {
            queryUserInfo(strId);
        }
    }

    /**
     * Fills the recipient row from UserInfo already on hand. It is called from onCreate on the UI
     * thread, so unlike the query path it needs no runOnUiThread.
     */
    private void setUserInfo(UserInfo result) {
        xmUserId = result.getMiId();
        tv_btn_action.setEnabled(true);
        tv_name.setText(result.getNickName());
        GlideUtils.showCircle(getContext(), result.getIcon320(), iv_pic);
    }

    private void queryUserInfo(String userId) {
        CiotManager.getInstance().queryXmUserInfo(userId, new CiotManager.CommonHandler<UserInfo>() {
            @Override
            public void onSucceed(UserInfo result) {
                xmUserId = result.getMiId();
                // View updates go through runOnUiThread, which runs them at once when already on
                // the UI thread and queues them otherwise; xmUserId is assigned before that hop.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_btn_action.setEnabled(true);
                        tv_name.setText(result.getNickName());
                        GlideUtils.showCircle(getContext(), result.getIcon320(), iv_pic);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getContext(), "获取失败");
                    }
                });
            }
        });
    }

    /**
     * Sends the share request for did to xmUserId; every outcome is handled inside runOnUiThread.
     */
    private void shareDevice() {
        CiotManager.getInstance().shareDevice(did, xmUserId, new CiotManager.CompletionHandler() {
            @Override
            public void onSucceed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getContext(), "分享成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void onFailed(final int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code -12 is handled like success: the screen returns RESULT_OK, closes,
                        // and shows the already-shared toast.
                        if (code == -12) {
                            setResult(RESULT_OK);
                            finish();
                            ToastUtils.showToast(getContext(), "已分享");
                        } else if (code == -1) {
                            ToastUtils.showToast(getContext(), "不能分享给自己");
                        } else {
                            // Every other failure code opens the TYPE_SHARE_ERROR popup instead of
                            // a toast.
                            showPopup();
                        }

                    }
                });
            }
        });
    }

    private void showPopup() {
        RemindMessagePopup remindMessagePopup = new RemindMessagePopup(this, RemindMessagePopup.TYPE_SHARE_ERROR);
        remindMessagePopup.show();
    }

    @Override
    public void onClick(View view) {
        // Handles the back icon and the action button; any other id is ignored.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_btn_action:
                shareDevice();
                break;
        }
    }
}
