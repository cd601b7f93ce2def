/*
 * Runs a firmware update for the device whose id arrives as the "did" extra, and shows its outcome
 * on one screen. setUpdateFirmware starts the update through CiotManager and switches the views to
 * the in-progress state. A successful start, and every onResume, puts message 1 on the handler,
 * which polls getUpdateProgress once a second. The polled value moves the progress ring and then
 * shows the success or failure state. onStop and setFinish clear the handler to stop polling, and
 * the retry button reruns setUpdateFirmware.
 */
package com.fenlalia.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.base.BaseActivity;
import com.fenlalia.app.manager.CiotManager;
import com.fenlalia.core.widget.CustomCircleProgressBar;

/**
 * 固件升级
 */
public class FirmwareUpdateActivity extends BaseActivity implements View.OnClickListener {

    private CustomCircleProgressBar circleProgressBar;
    private ImageView iv_result;
    private TextView tv_status;
    private TextView tv_progress;
    private TextView tv_tag;
    private TextView tv_btn_confirm;

    /**
     * Device id from the launching intent; it is passed unchanged to both the update call and the
     * progress call, and is null if the extra is absent.
     */
    private String did;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);
        did = getIntent().getStringExtra("did");
        circleProgressBar = findViewById(R.id.progress_bar);
        iv_result = findViewById(R.id.iv_result);
        tv_status = findViewById(R.id.tv_status);
        tv_progress = findViewById(R.id.tv_progress);
        tv_tag = findViewById(R.id.tv_tag);
        tv_btn_confirm = findViewById(R.id.tv_btn_confirm);
        setUpdateFirmware();
    }

    private void setUpdateFirmware() {
        // Resets every view to the in-progress state, so this method also serves as the retry path
        // after setUpdateFirmwareFailed has shown the button row.
        findViewById(R.id.ll_btn).setVisibility(View.GONE);
        iv_result.setVisibility(View.GONE);
        tv_btn_confirm.setVisibility(View.GONE);
        tv_status.setText("固件升级中");
        tv_tag.setVisibility(View.VISIBLE);
        circleProgressBar.setVisibility(View.VISIBLE);
        tv_progress.setVisibility(View.VISIBLE);
        tv_progress.setText("0%");
        CiotManager.getInstance().updateFirmware(did, new CiotManager.CompletionHandler() {
            @Override
            public void onSucceed() {
                // Starts the poll loop; handleMessage reschedules itself, so this one message
                // keeps polling going.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailed(int code, String reason) {
                // Posting moves the view changes onto the handler's thread, which is the main
                // thread where the activity fields are created.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setUpdateFirmwareFailed();
                    }
                });
            }
        });
    }

    private void setUpdateFirmwareSucceed() {
        iv_result.setVisibility(View.VISIBLE);
        tv_btn_confirm.setVisibility(View.VISIBLE);
        iv_result.setImageResource(R.drawable.ic_device_search_succeed);
        circleProgressBar.setVisibility(View.GONE);
        tv_progress.setVisibility(View.GONE);
        tv_tag.setVisibility(View.GONE);
        tv_status.setText("升级成功");
    }

    private void setUpdateFirmwareFailed() {
        tv_btn_confirm.setVisibility(View.GONE);
        circleProgressBar.setVisibility(View.GONE);
        tv_progress.setVisibility(View.GONE);
        tv_tag.setVisibility(View.GONE);
        iv_result.setVisibility(View.VISIBLE);
        iv_result.setImageResource(R.drawable.ic_device_search_fail);
        tv_status.setText("升级失败");
        findViewById(R.id.ll_btn).setVisibility(View.VISIBLE);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getUpdateProgress();
            // Dropping any pending message 1 before scheduling the next one keeps a single polling
            // chain, even when onResume and onSucceed both send message 1.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    };

    private void getUpdateProgress() {
        CiotManager.getInstance().getFirmwareProgress(did, new CiotManager.CommonHandler<Integer>() {
            @Override
            public void onSucceed(final Integer result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A negative value means failure; otherwise the value is a percentage,
                        // e.g. 42 sets the ring to 42 and the text to "42%", and exactly 100
                        // switches to the success state.
                        if (result < 0) {
                            setUpdateFirmwareFailed();
                        } else {
                            circleProgressBar.setProgress(result);
                            tv_progress.setText(result.toString() + "%");
                            if (result == 100) {
                                setUpdateFirmwareSucceed();
                            }
                        }
                    }
                });
            }

            // A failed poll changes nothing on screen; the loop keeps running and the next tick
            // asks again.
            @Override
            public void onFailed(int error, String reason) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                setFinish();
                break;

            case R.id.tv_btn_cancel:
                setFinish();
                break;

            case R.id.tv_btn_confirm:
                setFinish();
                break;

            case R.id.tv_btn_retry:
                setUpdateFirmware();
                break;

        }
    }

    private void setFinish() {
        // Clearing the handler before finish keeps the once-a-second poll from reaching a closing
        // activity.
        handler.removeMessages(1);
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts polling whenever the screen returns, because onStop removed all pending
        // messages.
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeMessages(1);
        handler.removeCallbacksAndMessages(null);

    }

}
