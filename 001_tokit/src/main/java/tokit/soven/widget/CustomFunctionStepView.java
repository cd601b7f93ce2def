package tokit.soven.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalia.core.iot.status.SOvenCookStatus;
import com.fenlalia.core.utils.Utils;

import tokit.net.bean.FunctionStep;
import tokit.soven.R;
import tokit.soven.listener.OnItemClickListener;

/**
 * Shows one step of a multi-step cooking program. The parent sets the view's tag to the 1-based
 * step number and gives it its step data. Each call to updateStateUI compares the device's current
 * phase code with that step number. A step that is already past is dimmed and marked completed.
 * The current step shows the live status and a running countdown. A step that has not started yet
 * is dimmed and shows its full planned time. Only one countdown timer exists at a time, and when
 * it finishes it reports to the listener with an empty string.
 */
public class CustomFunctionStepView extends LinearLayout {
    private View inflate;
    private SOvenCookStatus sOvenCookStatus;
    private FunctionStep function;//动作步骤

    private TextView functionStep;//第i步
    private TextView temp;//动作温度
    private TextView duration;//动作剩余时间
    private RelativeLayout rlCookValue;//参数界面
    private LinearLayout llCookTips;//提示开关门
    private TextView stateTips;//提示开关门
    private TextView state; //已完成 烹饪中
    private OnItemClickListener onItemClickListener;
    private CookDownTimer cookDownTimer;
    /**
     * Keeps the adjust time from the last status that started a timer, so that a change on the
     * device restarts the countdown.
     */
    private int ajustTime;

    public CustomFunctionStepView(Context context) {
        this(context, null);
    }

    public CustomFunctionStepView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFunctionStepView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate = inflate(context, R.layout.so_layout_custom_function_step, this);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.so_item_function_cook_bg);
        setPadding(Utils.dipToPx(context, 28), 0, 0, 0);

        //界面控件
        state = (TextView) inflate.findViewById(R.id.tv_state);
        //参与信息界面
        llCookTips = (LinearLayout) inflate.findViewById(R.id.ll_cook_tips);
        stateTips = (TextView) inflate.findViewById(R.id.tv_status_tips_duration);
        temp = (TextView) inflate.findViewById(R.id.tv_function_temp);
        duration = (TextView) inflate.findViewById(R.id.tv_function_duration);
        rlCookValue = (RelativeLayout) inflate.findViewById(R.id.rl_value);
        functionStep = (TextView) inflate.findViewById(R.id.tv_step);
    }

    //展示状态
    public void updateStateUI(SOvenCookStatus sOvenCookStatus) {
        // The tag must hold an Integer. A missing tag fails when it is unboxed, and the status
        // passed in must not be null.
        int step = (int) getTag();
        functionStep.setText(String.format("第%d段", step));
        int phaseCode = sOvenCookStatus.getPhaseCode();
        // For example, at phase 3, steps 1 and 2 count as completed, step 3 is live, and step 4
        // and later have not started.
        if (phaseCode > step) {//代表完成
            setAlpha(0.3f);
            rlCookValue.setVisibility(View.GONE);
            llCookTips.setVisibility(View.GONE);
            state.setText("已完成");
            stopDownTimer();
            setBackgroundResource(R.drawable.so_item_function_cook_bg);
        } else if (phaseCode == step) {//烹饪中
            // Only the live step drops the card background and shows at full opacity.
            setBackground(null);
            setAlpha(1.0f);
            if (function != null) {
                temp.setText(String.valueOf(function.value));
            }
            setStepStatus(sOvenCookStatus);
        } else {
            setBackgroundResource(R.drawable.so_item_function_cook_bg);
            setAlpha(0.3f);
            llCookTips.setVisibility(View.GONE);
            state.setText("");
            stopDownTimer();
            rlCookValue.setVisibility(View.VISIBLE);
            //未开始 显示该段完整时长
            if (function != null) {
                temp.setText(String.valueOf(function.value));

                // The step's minutes (as AddTempStepActivity sets them) in seconds, split into
                // hours, minutes and seconds; for example, 90 gives 01:30:00.
                int during = function.duration * 60;
                int hour = during / 60 / 60;
                int minute = during % 3600 / 60;
                int second = during % 60;
                duration.setText(String.format("%02d:%02d:%02d", hour, minute, second));

            }
        }
    }

    //修改烹饪当前时间相关
    private void setStepStatus(SOvenCookStatus status) {
        llCookTips.setVisibility(View.GONE);
        //判断状态
        double during = status.getPhaseTime();
        int hour = (int) (during / 60 / 60);
        int minute = (int) (during % 3600 / 60);
        int second = (int) (during % 60);
        switch (status.getStatusCode()) {
            case SOvenCookStatus.STATUS_COOKING://烹饪
                state.setText("烹饪中");
                // While cooking, the countdown of the phase time drives the step's main duration
                // text.
                setDownTimer(status.getPhaseTime(), duration, status);
                break;
            case SOvenCookStatus.STATUS_OPEN_DOOR_DOWN_TEMP://请开箱门降温
                state.setText("请开箱门降温");
                duration.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                stopDownTimer();
                break;
            case SOvenCookStatus.STATUS_DOWN_TEMP://开箱门降温中
                state.setText("开箱门降温中");
                duration.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                stopDownTimer();
                break;
            case SOvenCookStatus.STATUS_DOWN_TEMP_FINISH://关箱门继续
            case SOvenCookStatus.STATUS_OPEN_DOOR_UNEXPECTED://关箱门继续
                state.setText("请关箱门继续");
                duration.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                llCookTips.setVisibility(View.VISIBLE);
                // In the door states the main duration stays fixed, and a countdown of the pause
                // time runs in the tips text in mm:ss form instead.
                setDownTimer(status.getPauseTime(), stateTips, status);
                break;
            case SOvenCookStatus.STATUS_DOWN_TEMP_FINISH_CONTINUE://请确认继续烹饪
                state.setText("请确认继续烹饪");
                duration.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                llCookTips.setVisibility(View.VISIBLE);
                setDownTimer(status.getPauseTime(), stateTips, status);
                break;
            default:
                stopDownTimer();
                break;
        }
    }

    private void setDownTimer(long during, TextView duration, SOvenCookStatus status) {
        // A running timer is left alone when the status code and adjust time are unchanged, so
        // repeated status updates do not reset the countdown.
        if (cookDownTimer == null || status.getStatusCode() != cookDownTimer.type || ajustTime != status.getAjustTime()) {
            ajustTime = status.getAjustTime();
            //先停止 后重置
            stopDownTimer();
            // stopDownTimer has just cleared the field, so a new timer is always created and
            // started here.
            if (cookDownTimer == null) {
                cookDownTimer = new CookDownTimer(during, duration, status.getStatusCode());
                cookDownTimer.start();
            }
        }
    }

    /**
     * 自己模拟时间倒计时 时间为S
     */
    class CookDownTimer extends CountDownTimer {

        public TextView textView;
        public int type;

        /**
         * @param second 秒 单位（s）
         */
        public CookDownTimer(long second, TextView duration, int type) {
            // The time arrives in seconds. CountDownTimer works in milliseconds, and this timer
            // ticks once per second.
            super(second * 1000, 1000);
            this.textView = duration;
            this.type = type;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //烹饪中 时:分:秒 非烹饪中 分:秒
            long l = millisUntilFinished / 1000;
            String text;
            int hour = (int) (l / 60 / 60);
            int minute = (int) (l % 3600 / 60);
            int second = (int) (l % 60);

            if (type == SOvenCookStatus.STATUS_COOKING) {
                text = String.format("%02d:%02d:%02d", hour, minute, second);
            } else {
                text = String.format("%02d:%02d", minute, second);
            }

            if (textView != null) {
                textView.setText(text);
            }
        }

        @Override
        public void onFinish() {
            if (onItemClickListener != null) {
                // Only the no-argument onSuccess is called, so a listener that overrides only the
                // View variant is not notified.
                onItemClickListener.onSuccess("");
            }
        }
    }

    /**
     * Clearing the field after cancel is what makes setDownTimer create a fresh timer.
     */
    private void stopDownTimer() {
        if (cookDownTimer != null) {
            cookDownTimer.cancel();
            cookDownTimer = null;
        }
    }

    /**
     * Lets the parent view stop this step's countdown, for example when it stops every step at
     * once.
     */
    public void setStopDownTime() {
        stopDownTimer();
    }

    /**
     * 设置数据
     **/
    public void setFunctionStep(FunctionStep functionStep) {
        // Must be set before updateStateUI for the temperature and planned duration to appear. A
        // null step leaves those texts unchanged.
        function = functionStep;
    }

    /**
     * 设置监听器
     **/
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
