/*
 * Shows the live state of one oven, identified by the "did" intent extra, and sends its cancel,
 * skip-cooling and continue commands. While resumed, it registers for property broadcasts and asks
 * the device manager to poll. Each GET_DEVICE_PROP_ACTION for this device passes the latest
 * CookStatus to disStatus. disStatus picks one of three panels: the reservation view, the timed
 * official/manual view, or the step-based CustomFunctionView. Device commands do not redraw the
 * screen themselves; their callbacks call setGetProp, and the next broadcast redraws it. Between
 * updates a CountDownTimer ticks the visible time, and when it finishes it requests another
 * refresh.
 */
package tokit.soven;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.method.BaseCookDevice;
import com.fenlalia.core.iot.method.SOvenCookerDevice;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.SOvenCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.widget.TitleBar;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.ConfirmPopup;

import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;
import tokit.soven.listener.OnItemClickListener;
import tokit.soven.widget.CustomFunctionView;

public class CookingActivity extends BaseActivity implements View.OnClickListener {
    private TextView startPre;
    private TextView startCooking;
    private LinearLayout preView;
    private TextView functionName;
    private TextView cookStatus;
    private TextView functionDuration;
    private TextView cookTips;
    private LinearLayout llCookTips;
    private TextView functionTemp;
    private TextView preTime;
    private TextView preStatus;
    /**
     * Single running countdown, replaced only when the status code or getAjustTime value changes,
     * and cleared in onStop.
     */
    private CookDownTimer cookDownTimer;
    private RelativeLayout cookBg;
    /**
     * Device id from the intent, compared against the "did" extra of each broadcast so other
     * devices' updates are ignored.
     */
    private String did = "";
    private TitleBar titleBar;
    private LoadingDialog loadingDialog;
    /**
     * Latest status set by disStatus; onClick and sendOrder read it, so they expect at least one
     * status to have been shown.
     */
    private SOvenCookStatus sOvenCookStatus;
    /**
     * Custom function details, fetched once and kept for the life of the activity.
     */
    private DeviceFunction deviceFunction;
    private CustomFunctionView customFunctionView;
    /**
     * getAjustTime value the current timer was started with; a different value from the device
     * forces a restart in setDownTimer.
     */
    private int ajustTime;
    private LinearLayout functionView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.so_activity_cooking);
        initView();
        initData();
    }

    private void initData() {
        did = getIntent().getStringExtra("did");
        loadingDialog = new LoadingDialog(this);
    }

    private void initView() {
        startPre = findViewById(R.id.tv_start_pre);
        startCooking = findViewById(R.id.tv_start_cooking);
        customFunctionView = findViewById(R.id.function_step_view);
        functionView = findViewById(R.id.function_view);
        functionName = findViewById(R.id.tv_function_name);
        cookTips = findViewById(R.id.tv_cook_tips);
        cookStatus = findViewById(R.id.tv_cook_status);
        functionTemp = findViewById(R.id.tv_function_temp);
        functionDuration = findViewById(R.id.tv_function_duration);
        llCookTips = findViewById(R.id.ll_cook_tips);
        preView = findViewById(R.id.pre_view);
        preTime = findViewById(R.id.tv_pre_time);
        preStatus = findViewById(R.id.tv_pre_status);
        cookBg = findViewById(R.id.cook_bg);
        titleBar = findViewById(R.id.titleBar);
        titleBar.setBackTouch(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // tv_start_pre carries the skip-cooling or continue action, depending on the status.
        // tv_start_cooking asks for confirmation and then ends either the reservation or the
        // cooking, in both cases through cancelCooking.
        if (id == R.id.tv_start_pre) {
            sendOrder();
        } else if (id == R.id.tv_start_cooking) {
            if (sOvenCookStatus.isPre()) {
                showPreCooking();
            } else {
                showEndCooking();
            }
        } else if (id == R.id.iv_back) {
            onBackPressed();
        }
    }

    private void sendOrder() {
        // Only two states act on this button: cooling requested shows the skip prompt, and cooling
        // finished and ready to continue sends the continue command. Any other state does nothing.
        if (sOvenCookStatus.pleaseDownTemp()) {
            showSkipCool();
        } else if (sOvenCookStatus.downTempFinishContinue()) {
            SOvenCookerDevice.setContinueCooking(did, true, new BaseCookDevice.CommonHandler<String>() {
                @Override
                public void onSucceed(String result) {
                    // Asks for fresh properties so that the new state arrives through the receiver
                    // and redraws the screen.
                    TokitManager.getDeviceManager().setGetProp(did);
                }

                @Override
                public void onFailed(int code, String msg) {

                }
            });
        }
    }

    private void showSkipCool() {
        // The cancel button, labelled as skip and start, is the one that skips cooling; the
        // confirm button only closes the popup.
        new ConfirmPopup(this)
                .setTitle("当前箱内温度过高\n需打开箱门降温后开始烹饪")
                .setCancelTitle("跳过并开始")
                .setConfirmTitle("知道了")
                .setCancelOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipCool();
                    }
                })
                .show(this);
    }


    private void skipCool() {
        loadingDialog.show();
        SOvenCookerDevice.setSkipCool(did, true, new BaseCookDevice.CommonHandler<String>() {
            @Override
            public void onSucceed(String result) {
                loadingDialog.dismiss();
                TokitManager.getDeviceManager().setGetProp(did);
            }

            @Override
            public void onFailed(int code, String msg) {
                loadingDialog.dismiss();
            }
        });
    }

    private void showEndCooking() {
        new ConfirmPopup(this)
                .setTitle("确认终止烹饪吗？")
                .setConfirmTitle("终止烹饪")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelCooking();
                    }
                })
                .show(this);
    }

    private void showPreCooking() {
        new ConfirmPopup(this)
                .setTitle("确认取消预约吗?")
                .setConfirmTitle("确认")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelCooking();
                    }
                })
                .show(this);
    }

    private void cancelCooking() {
        loadingDialog.show();
        // setEnd is used both for ending cooking and for cancelling a reservation. Success leaves
        // the screen; failure refreshes the status so the screen keeps showing what the device
        // reports.
        SOvenCookerDevice.setEnd(did, new BaseCookDevice.CommonHandler<String>() {
            @Override
            public void onSucceed(String result) {
                loadingDialog.dismiss();
                onBackPressed();
            }

            @Override
            public void onFailed(int code, String msg) {
                loadingDialog.dismiss();
                TokitManager.getDeviceManager().setGetProp(did);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("GET_DEVICE_ACTION");
        filter.addAction("GET_DEVICE_PROP_ACTION");
        // Registered here and unregistered in onPause, so broadcasts update the screen only while
        // it is in the foreground.
        registerReceiver(receiver, filter);

        if (TokitManager.getDeviceManager() != null) {
            TokitManager.getDeviceManager().sendGetDevices();
            TokitManager.getDeviceManager().startGetProp(this);
            // Shows the manager's cached status right away instead of waiting for the first
            // broadcast.
            CookStatus status = TokitManager.getDeviceManager().getCookStatus(did);
            if (status != null) {
                disStatus(status);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Timers stop while the screen is hidden. On return, onResume redraws from the current
        // status, and because cookDownTimer is null again, setDownTimer starts a fresh countdown.
        stopDownTimer();
        if (customFunctionView.getVisibility() == View.VISIBLE) {
            customFunctionView.setStopDownTime();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // GET_DEVICE_ACTION is registered but has no case here, so only property updates
            // change the screen.
            switch (intent.getAction()) {
                case "GET_DEVICE_PROP_ACTION":
                    String id = intent.getStringExtra("did");
                    if (did.equals(id)) {
                        CookStatus status = TokitManager.getDeviceManager().getCookStatus(did);
                        disStatus(status);
                    }
                    break;
            }
        }
    };


    private void disStatus(CookStatus status) {
        sOvenCookStatus = status.toSOvenCookStatus();
        /*待机状态，返回上一页*/
        if (sOvenCookStatus.isStandBy()) {
            onBackPressed();
        } else {
            // All three panels are hidden first, so only the one matching the current state is
            // shown below.
            functionView.setVisibility(View.GONE);
            customFunctionView.setVisibility(View.GONE);
            preView.setVisibility(View.GONE);
            if (sOvenCookStatus.isPre()) {
                setPreStatus(sOvenCookStatus);
                cookBg.setBackgroundResource(R.drawable.so_status_pre_bg);
            } else {
                startCooking.setText("终止烹饪");
                // Official and manual cooking share the single timed panel; every other
                // non-reservation state is drawn as a multi-step custom function.
                if (sOvenCookStatus.isOfficialCook() || sOvenCookStatus.isManualCook()) {
                    officialCookView(sOvenCookStatus);
                    cookBg.setBackgroundResource(R.drawable.so_status_cook_bg);
                } else {
                    customCookView(sOvenCookStatus);
                }
            }
        }
    }

    private void customCookView(SOvenCookStatus sOvenCookStatus) {
        functionName.setText(sOvenCookStatus.getMenuName());
        customFunctionView.setVisibility(View.VISIBLE);
        customFunctionView.setStatus(sOvenCookStatus);
        customFunctionView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                TokitManager.getDeviceManager().setGetProp(did);
            }
        });

        setCustomStatus(sOvenCookStatus);

        // Phase code picks the background: phases 1 and 2 have their own, and any other phase uses
        // the third.
        if (sOvenCookStatus.getPhaseCode() == 1) {
            cookBg.setBackgroundResource(R.drawable.so_status_cook_bg);
        } else if (sOvenCookStatus.getPhaseCode() == 2) {
            cookBg.setBackgroundResource(R.drawable.so_status_cook_bg2);
        } else {
            cookBg.setBackgroundResource(R.drawable.so_status_cook_bg3);
        }

        getFunctionInfo(sOvenCookStatus);
    }

    private void getFunctionInfo(SOvenCookStatus sOvenCookStatus) {
        // The query runs only while nothing is cached. A failed request leaves the field null, so
        // the next status update tries again.
        if (deviceFunction == null) {
            ProductService.queryCustomFunction(String.valueOf(sOvenCookStatus.getMenuId()), new HttpCallback<DeviceFunction>() {
                @Override
                public void onSuccess(DeviceFunction result) {
                    deviceFunction = result;
                    customFunctionView.setFunctionInfo(result);
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });
        }
    }

    private void setCustomStatus(SOvenCookStatus sOvenCookStatus) {
        // The button is reset to hidden and enabled on every update, then shown only for the
        // cooling states below; an unlisted status code closes the screen.
        startPre.setVisibility(View.GONE);
        startPre.setEnabled(true);
        switch (sOvenCookStatus.getStatusCode()) {
            case SOvenCookStatus.STATUS_COOKING:
            case SOvenCookStatus.STATUS_DOWN_TEMP:
            case SOvenCookStatus.STATUS_OPEN_DOOR_UNEXPECTED:
                break;
            case SOvenCookStatus.STATUS_OPEN_DOOR_DOWN_TEMP:
                startPre.setVisibility(View.VISIBLE);
                startPre.setText("跳过降温");
                break;
            case SOvenCookStatus.STATUS_DOWN_TEMP_FINISH:
                startPre.setVisibility(View.VISIBLE);
                startPre.setText("继续");
                startPre.setEnabled(false);
                break;
            case SOvenCookStatus.STATUS_DOWN_TEMP_FINISH_CONTINUE:
                startPre.setVisibility(View.VISIBLE);
                startPre.setText("继续");
                startPre.setEnabled(true);
                break;
            default:
                finish();
                break;
        }
    }

    private void setPreStatus(SOvenCookStatus sOvenCookStatus) {
        startCooking.setText("取消预约");
        functionName.setText(sOvenCookStatus.getMenuName());
        startPre.setVisibility(View.GONE);
        preView.setVisibility(View.VISIBLE);
        preStatus.setText("预约中");
        // Builds two lines, a start line and an end line, from the reservation time; cookTime is
        // divided by 60 before being passed on.
        String preTimeText = CookUtils.getStartPreTimeStr(this, (int) sOvenCookStatus.getPreTime(), (int) (sOvenCookStatus.getCookTime() / 60));
        preTimeText = preTimeText + "\n" + CookUtils.getEndPreTimeStr(this, (int) sOvenCookStatus.getPreTime());
        preTime.setText(preTimeText);
    }

    private void officialCookView(SOvenCookStatus sOvenCookStatus) {
        if (sOvenCookStatus.isOfficialCook()) {
            functionName.setText(sOvenCookStatus.getMenuName());
        }

        functionView.setVisibility(View.VISIBLE);

        startPre.setVisibility(View.GONE);
        startPre.setEnabled(true);
        llCookTips.setVisibility(View.GONE);

        functionTemp.setText(sOvenCookStatus.getTempAim() + "");

        // phaseTime is in seconds: 3725 gives hour 1, min 2, sec 5, shown as the fixed text
        // 01:02:05 in states that do not run the countdown.
        double phaseTime = sOvenCookStatus.getPhaseTime();
        int hour = (int) (phaseTime / 60 / 60);
        int min = (int) (phaseTime % (60 * 60) / 60);
        int sec = (int) (phaseTime % 60);

        // Only STATUS_COOKING counts the phase time down in functionDuration. The two cooling
        // states stop the timer. The finished-cooling and unexpected-door states count
        // getPauseTime down in cookTips instead. An unlisted status code closes the screen.
        switch (sOvenCookStatus.getStatusCode()) {
            case SOvenCookStatus.STATUS_COOKING:
                cookStatus.setText("烹饪中");
                startCooking.setVisibility(View.VISIBLE);
                setDownTimer(sOvenCookStatus.getPhaseTime(), functionDuration, sOvenCookStatus);
                break;
            case SOvenCookStatus.STATUS_OPEN_DOOR_DOWN_TEMP:
                cookStatus.setText("请开箱门降温");
                startPre.setVisibility(View.VISIBLE);
                startPre.setText("跳过降温");
                functionDuration.setText(String.format("%02d:%02d:%02d", hour, min, sec));
                stopDownTimer();
                break;
            case SOvenCookStatus.STATUS_DOWN_TEMP:
                cookStatus.setText("开箱门降温中");
                functionDuration.setText(String.format("%02d:%02d:%02d", hour, min, sec));
                stopDownTimer();
                break;
            case SOvenCookStatus.STATUS_DOWN_TEMP_FINISH:
                cookStatus.setText("请关箱门继续");
                llCookTips.setVisibility(View.VISIBLE);
                startPre.setVisibility(View.VISIBLE);
                startPre.setText("继续");
                startPre.setEnabled(false);
                functionDuration.setText(String.format("%02d:%02d:%02d", hour, min, sec));
                setDownTimer(sOvenCookStatus.getPauseTime(), cookTips, sOvenCookStatus);
                break;
            case SOvenCookStatus.STATUS_DOWN_TEMP_FINISH_CONTINUE:
                cookStatus.setText("请确认继续烹饪");
                llCookTips.setVisibility(View.VISIBLE);
                startPre.setVisibility(View.VISIBLE);
                startPre.setText("继续");
                startPre.setEnabled(true);
                functionDuration.setText(String.format("%02d:%02d:%02d", hour, min, sec));
                setDownTimer(sOvenCookStatus.getPauseTime(), cookTips, sOvenCookStatus);
                break;
            case SOvenCookStatus.STATUS_OPEN_DOOR_UNEXPECTED:
                cookStatus.setText("请关箱门继续");
                functionDuration.setText(String.format("%02d:%02d:%02d", hour, min, sec));
                setDownTimer(sOvenCookStatus.getPauseTime(), cookTips, sOvenCookStatus);
                break;
            default:
                finish();
                break;
        }
    }

    private void setDownTimer(long timer, TextView functionDuration, SOvenCookStatus sOvenCookStatus) {
        // Repeated broadcasts with the same status code and getAjustTime value keep the running
        // timer, so the countdown is not reset on every poll; a change in either restarts it from
        // the new value.
        if (cookDownTimer != null && sOvenCookStatus.getStatusCode() == cookDownTimer.type && ajustTime == sOvenCookStatus.getAjustTime()) {
            return;
        }
        ajustTime = sOvenCookStatus.getAjustTime();
        stopDownTimer();
        // Always true after stopDownTimer, so a fresh timer starts from the given number of
        // seconds.
        if (cookDownTimer == null) {
            cookDownTimer = new CookDownTimer(timer, functionDuration, sOvenCookStatus.getStatusCode());
            cookDownTimer.start();
        }
    }

    private void stopDownTimer() {
        if (cookDownTimer != null) {
            cookDownTimer.cancel();
            cookDownTimer = null;
        }
    }

    /**
     * Counts down once per second, writing into the given view. type is the status code the timer
     * was started for; it picks the display format and is compared in setDownTimer.
     */
    class CookDownTimer extends CountDownTimer {
        public TextView textView;
        public int type;

        public CookDownTimer(long second, TextView textView, int type) {
            // timer values are in seconds, while CountDownTimer works in milliseconds.
            super(second * 1000, 1000);
            this.textView = textView;
            this.type = type;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long seconds = millisUntilFinished / 1000;
            int hour = (int) ((seconds) / 60 / 60);
            int min = (int) ((seconds % (60 * 60)) / 60);
            int sec = (int) (seconds % 60);
            String time;
            // Cooking shows hours; other states show only minutes and seconds, e.g. 120 seconds
            // reads 02:00.
            if (type == SOvenCookStatus.STATUS_COOKING) {
                time = String.format("%02d:%02d:%02d", hour, min, sec);
            } else {
                time = String.format("%02d:%02d", min, sec);
            }
            if (textView != null) {
                textView.setText(time);
            }
        }

        @Override
        public void onFinish() {
            // At zero the device is asked for fresh properties, and the resulting broadcast
            // decides what is shown next.
            TokitManager.getDeviceManager().setGetProp(did);
        }
    }
}
