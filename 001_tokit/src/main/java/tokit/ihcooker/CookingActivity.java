/*
 * Shows the live state of one induction cooker, named by the "did" extra, and redraws it from the
 * device manager's cached CookStatus when the screen resumes and on each property broadcast for
 * that device. disStatus converts the status to IHCookStatus and picks a layout by status code:
 * running, reservation, pause or weighing. Any other code closes the screen. Multi-stage programs
 * show three step rows, and rows for later stages are filled from a recipe fetched by menu id.
 * Four CountDownTimer subclasses tick times locally between reports; each lives in a field that
 * the view methods create, replace or cancel, and each clears its own field when it finishes.
 * Buttons send pause, play, end and end-weight commands through IHCookerDevice, and on success ask
 * the device manager to fetch properties again.
 */
package tokit.ihcooker;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.method.IHCookerDevice;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.IHCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.widget.CustomView;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.popup.ConfirmPopup;
import com.fenlalia.core.widget.popup.CookErrorPopup;

import java.util.List;

import tokit.ihcooker.widget.popup.TempReadPopup;
import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;
import tokit.net.bean.FunctionStep;

public class CookingActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_name, tv_cooking_time, tv_state, tv_value;
    /**
     * Single-stage cooking countdown shown in tv_cooking_time. Null means none is running, and
     * setStartCookingTime relies on that to avoid starting a second one.
     */
    private CookingCountDownTimer cookingCountDownTimer;
    /**
     * Single-stage pause countdown. setStartPauseTime creates it once per pause; setStopPauseTime
     * or its own onFinish clears it.
     */
    private PauseCountDownTimer pauseCountDownTimer;
    /**
     * Pause countdown for the current multi-stage row, shared by the pause and weighing row
     * setters; only one exists at a time.
     */
    private PauseFireStepCountDownTimer pauseFireStepCountDownTimer;
    /**
     * Countdown for the current multi-stage row. Its phaseCode and currSecond let setOpenFireStep
     * decide whether a new report needs a restart.
     */
    private FireStepCountDownTimer fireStepCountDownTimer;
    /**
     * Pulses the time block while paused or weighing; built in onCreate and started or cancelled
     * by the time helpers.
     */
    private ObjectAnimator pauseAnim;
    private CookErrorPopup cookErrorPopup;
    /**
     * Device id from the launching intent. Every command and the broadcast filter in the receiver
     * use it.
     */
    private String did;
    private CustomView v_custom_line;
    private LinearLayout ll_fire_step_1, ll_fire_step_2, ll_fire_step_3;
    private RelativeLayout rl_content;
    private boolean isCooking = false;
    /**
     * Recipe for multi-stage programs. It stays null until a query succeeds, so getCookStep keeps
     * querying until then.
     */
    private DeviceFunction function;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ih_activity_cooking);
        v_custom_line = findViewById(R.id.v_line);
        tv_name = getView(R.id.tv_name);
        tv_state = getView(R.id.tv_state);
        rl_content = getView(R.id.rl_content);
        tv_value = getView(R.id.tv_value);
        tv_cooking_time = getView(R.id.tv_cooking_time);
        ll_fire_step_1 = getView(R.id.ll_fire_step_1);
        ll_fire_step_2 = getView(R.id.ll_fire_step_2);
        ll_fire_step_3 = getView(R.id.ll_fire_step_3);
        getView(R.id.tv_title).setVisibility(View.GONE);
        getView(R.id.tv_order).setVisibility(View.GONE);
        getView(R.id.tv_start).setVisibility(View.GONE);
        ImageView iv_back = getView(R.id.iv_back);
        ImageView attention = getView(R.id.iv_edit);
        attention.setImageResource(R.mipmap.ic_nav_attention_light);
        iv_back.setImageResource(R.mipmap.ic_nav_back_light);
        // Read without a default; the receiver calls did.equals, so a launch without this extra
        // would fail there.
        did = getIntent().getStringExtra("did");
        String tag = getIntent().getStringExtra("tag");
        if ("cooking".equals(tag))
            isCooking = true;
        // All three step rows start dimmed; the multi-stage setters raise the current row to full
        // opacity.
        ll_fire_step_1.setAlpha(0.4f);
        ll_fire_step_2.setAlpha(0.4f);
        ll_fire_step_3.setAlpha(0.4f);
        v_custom_line.setLineColor(getResources().getColor(R.color.white_20));
        // CycleInterpolator(0.5f) maps the fraction 0 to 1 to 0 across each run, so alpha goes 1
        // to 0.4 and back to 1 over 1500 ms, repeated forever until cancelled.
        pauseAnim = ObjectAnimator.ofFloat(getView(R.id.ll_state_fire_time), View.ALPHA, 1f, 0.4f);
        pauseAnim.setDuration(1500);
        pauseAnim.setRepeatCount(ObjectAnimator.INFINITE);
        pauseAnim.setInterpolator(new CycleInterpolator(0.5f));
    }

    /**
     * Queries the custom recipe only while function is null. disStatus calls this on every
     * multi-stage report, so a failed query is retried on the next report, and several queries can
     * be issued before the first answer arrives.
     */
    private void getCookStep(int customId) {
        if (function == null)
            ProductService.queryCustomFunction(String.valueOf(customId), new HttpCallback<DeviceFunction>() {

                @Override
                public void onSuccess(DeviceFunction result) {
                    function = result;
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });
    }

    /**
     * Maps a 1-based phase onto the step list: phase 2 reads steps.get(1). Returns null when the
     * recipe isn't loaded, has no steps, or the phase is out of range (for example 0, or 3 with
     * only two steps). setDefFireStep treats null as hide this row.
     */
    private FunctionStep getFireStep(int phase) {
        FunctionStep step = null;
        if (function != null && function.steps != null) {
            int index = phase - 1;
            List<FunctionStep> data = function.steps;
            if (index < data.size() && index >= 0) {
                step = data.get(index);
            }
        }
        return step;
    }

    /**
     * Central redraw for one report. A multi-stage report first starts the recipe query so later
     * redraws can show planned stages. Codes 2, 9 and 10 share the running view, 4 the reservation
     * view, 8 and 12 the pause view, and 13 the weighing view. Codes other than 4 use background
     * 1. Any other code closes the screen.
     */
    private void disStatus(CookStatus status) {
        IHCookStatus ihCookStatus = status.toIHCookStatus();
        Log.d("miot.CookingActivity", ihCookStatus.toString());
        if (ihCookStatus.isMoreFire()) {
            getCookStep(ihCookStatus.getMenuId());
        }

        switch (ihCookStatus.getStatusCode()) {
            case 2:
            case 9:
            case 10:
                setRunningView(ihCookStatus);
                setContentViewBg(1);
                // Checked first so that repeated running reports don't restart the line animation.
                if (!v_custom_line.isRunning())
                    v_custom_line.startAnimation();
                break;
            case 4:
                setOrderView(ihCookStatus);
                setContentViewBg(2);
                break;
            case 8:
            case 12:
                setPauseView(ihCookStatus);
                setContentViewBg(1);
                if (v_custom_line.isRunning())
                    v_custom_line.stopAnimation();
                break;
            case 13:
                setWeightView(ihCookStatus);
                setContentViewBg(1);
                break;
            default:
                // Returns rather than breaks, so the edit icon is not touched after finish().
                finish();
                return;
        }

        setTempReadView(ihCookStatus);
    }

    /**
     * Running layout: hides the pause, reservation and weight controls and shows stop and pause.
     * The alpha reset at the top undoes any dimming left by the pause pulse or by the heating
     * branch below.
     */
    private void setRunningView(IHCookStatus status) {
        getView(R.id.ll_state_fire_time).setAlpha(1f);
        getView(R.id.ll_fire_step).setVisibility(View.GONE);
        getView(R.id.ll_pause).setVisibility(View.GONE);
        getView(R.id.ll_order).setVisibility(View.GONE);
        getView(R.id.tv_continue).setVisibility(View.GONE);
        getView(R.id.tv_stop_order).setVisibility(View.GONE);
        getView(R.id.tv_end_weight).setVisibility(View.GONE);
        getView(R.id.tv_stop).setVisibility(View.VISIBLE);
        getView(R.id.tv_pause).setVisibility(View.VISIBLE);
        getView(R.id.ll_state_func).setVisibility(View.VISIBLE);

        // Manual-fire programs make the name INVISIBLE rather than GONE, so the name keeps its
        // space in the layout.
        if (status.isManualFire()) {
            tv_name.setVisibility(View.INVISIBLE);
        } else {
            tv_name.setVisibility(View.VISIBLE);
            tv_name.setText(status.getMenuName());
        }
        if (status.isMoreFire()) {
            setMoreFireRunningView(status);
        } else {
            getView(R.id.ll_state_fire_time).setVisibility(View.VISIBLE);
            getView(R.id.ll_state_fire_time).setAlpha(1f);

            TextView tv_state = getView(R.id.tv_state);
            if (status.isFireOut()) {
                tv_state.setText("熄火中");
            } else if (status.isHeatingUp()) {
                tv_state.setText("升温中");
                getView(R.id.ll_state_fire_time).setAlpha(0.4f);
                int cookMinutes = status.getCookTime();
                int hour = cookMinutes / 60;
                int minute = cookMinutes % 60;
                tv_cooking_time.setText(String.format("%02d:%02d:%02d", hour, minute, 0));
                setStopCookingTime();
            } else if (status.isLockTimer()) {
                tv_state.setText("定时中");
            } else {
                tv_state.setText("烹饪中");
            }

            // Called for every single-stage running sub-state; it starts or restarts the countdown
            // only when not heating.
            setStartCookingTime(status);

            ImageView iv_icon = getView(R.id.iv_value_icon);
            TextView tv_value_tag = getView(R.id.tv_value_tag);
            // Temperature programs show the temperature icon and value, using the rising value
            // during heating; other programs show the fire level.
            if (status.isTempType()) {
                iv_icon.setImageResource(R.mipmap.ic_ih_temp);
                tv_value_tag.setText("温度");
                tv_value.setText(String.valueOf(status.isHeatingUp() ? status.getTraTempValue() : status.getTempValue()));
            } else {
                tv_value_tag.setText("火力");
                iv_icon.setImageResource(R.mipmap.ic_ih_fire);
                tv_value.setText(String.valueOf(status.getFireValue()));
            }
            tv_state.setTextColor(getResources().getColor(R.color.white));
            tv_name.setTextColor(getResources().getColor(R.color.white));
            // Leaving pause stops the pause countdown and the pulsing animation.
            setStopPauseTime();
        }
    }

    /**
     * Rows before the current phase are marked finished, the current row gets the live countdown,
     * and later rows show planned values from the recipe. For phase 2: row 1 finished, row 2 live,
     * row 3 planned. The setCloseFireStepPause and setCloseFireWeight calls on the current row
     * clear a pause countdown left from a pause or weighing. A phase outside 1 to 3 leaves the
     * rows unchanged.
     */
    private void setMoreFireRunningView(IHCookStatus status) {
        getView(R.id.ll_fire_step).setVisibility(View.VISIBLE);
        getView(R.id.ll_state_func).setVisibility(View.GONE);
        getView(R.id.ll_state_fire_time).setVisibility(View.GONE);
        switch (status.getPhase()) {
            case 1:
                setOpenFireStep(ll_fire_step_1, status, 1);
                setCloseFireStepPause(ll_fire_step_1, status, 1);
                setCloseFireWeight(ll_fire_step_1, status, 1);
                setDefFireStep(ll_fire_step_2, status, 2);
                setDefFireStep(ll_fire_step_3, status, 3);
                break;
            case 2:
                setOpenFireStep(ll_fire_step_2, status, 2);
                setCloseFireStep(ll_fire_step_1, status, 1);
                setCloseFireStepPause(ll_fire_step_2, status, 2);
                setCloseFireWeight(ll_fire_step_2, status, 2);
                setDefFireStep(ll_fire_step_3, status, 3);
                break;
            case 3:
                setOpenFireStep(ll_fire_step_3, status, 3);
                setCloseFireStep(ll_fire_step_1, status, 1);
                setCloseFireStep(ll_fire_step_2, status, 2);
                setCloseFireStepPause(ll_fire_step_3, status, 3);
                setCloseFireWeight(ll_fire_step_3, status, 3);
                break;
        }
    }

    /**
     * Finished row: dimmed to 0.4, value block hidden, state set to the finished label. The status
     * argument is not read.
     */
    private void setCloseFireStep(LinearLayout layout, IHCookStatus status, int index) {
        layout.findViewById(R.id.ll_value).setVisibility(View.GONE);
        layout.setAlpha(0.4f);
        layout.setVisibility(View.VISIBLE);
        TextView tvState = layout.findViewById(R.id.tv_state);
        tvState.setText("已完成");
        tvState.setVisibility(View.VISIBLE);
        TextView tvStep = layout.findViewById(R.id.tv_step);
        tvStep.setText("第" + index + "段");
    }

    /**
     * Live row. The countdown length is the phase time, or the timing timer when isTimeCook. The
     * state label shows fire-out or cooking.
     */
    private void setOpenFireStep(LinearLayout layout, IHCookStatus status, int index) {
        layout.setAlpha(1f);
        layout.setVisibility(View.VISIBLE);
        layout.findViewById(R.id.ll_value).setVisibility(View.VISIBLE);
        TextView tvStep = layout.findViewById(R.id.tv_step);
        TextView tvState = layout.findViewById(R.id.tv_state);
        TextView tvValue = layout.findViewById(R.id.tv_value);
        TextView tvCooking_time = layout.findViewById(R.id.tv_cooking_time);
        if (tvStep != null) {
            tvStep.setText("第" + index + "段");
            long time = status.getPhaseTime();
            if (status.isTimeCook())
                time = status.getTimingTimer();
            // The timer is rebuilt only when none exists, the phase changed, or the report differs
            // from the local remaining seconds by 6 or more. A local 300 and a report of 297 keep
            // the timer; 290 restarts it. Before the new timer's first onTick, currSecond is still
            // 0, so a report of 6 or more in that gap also restarts it.
            if (fireStepCountDownTimer == null || fireStepCountDownTimer.phaseCode != index || fireStepCountDownTimer.isNewTime(time)) {
                if (fireStepCountDownTimer != null)
                    fireStepCountDownTimer.cancel();
                fireStepCountDownTimer = new FireStepCountDownTimer(time, tvCooking_time, index);
                fireStepCountDownTimer.start();
            }
            if (status.isFireOut()) {
                tvState.setText("熄火中");
            } else
                tvState.setText("烹饪中");

            tvState.setVisibility(View.VISIBLE);
            tvValue.setText(String.valueOf(status.getFireValue()));
        }
    }

    /**
     * Planned row: its value and time come from the recipe step, not from the device report.
     * duration is split as minutes, so 90 shows 01:30:00. With no recipe yet, or no step at this
     * index, the row is hidden; it appears on the first redraw after the recipe query succeeds.
     */
    private void setDefFireStep(LinearLayout layout, IHCookStatus status, int index) {
        layout.setAlpha(0.4f);
        TextView tvStep = layout.findViewById(R.id.tv_step);
        TextView tvState = layout.findViewById(R.id.tv_state);
        TextView tvValue = layout.findViewById(R.id.tv_value);
        TextView tvCooking_time = layout.findViewById(R.id.tv_cooking_time);
        LinearLayout ll_pause_time = layout.findViewById(R.id.ll_pause_time);
        ViewGroup ll_value = layout.findViewById(R.id.ll_value);
        tvStep.setText("第" + index + "段");
        tvState.setText("烹饪中");
        tvState.setVisibility(View.GONE);
        ll_pause_time.setVisibility(View.GONE);
        ll_value.setAlpha(1.0f);
        ll_value.setVisibility(View.VISIBLE);

        FunctionStep step = getFireStep(index);
        if (step == null) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            tvValue.setText(String.valueOf(step.value));
            tvCooking_time.setText(String.format("%02d:%02d:00", step.duration / 60, (step.duration % 60)));
        }
    }

    /**
     * Paused current row. The pause countdown is created only if none exists, so repeated pause
     * reports don't reset it. The stage countdown is cancelled and nulled so that setOpenFireStep
     * builds a fresh one when the program resumes.
     */
    private void setOpenFireStepPause(LinearLayout layout, IHCookStatus status, int index) {
        layout.setAlpha(1f);
        layout.setVisibility(View.VISIBLE);
        LinearLayout ll_pause_time = layout.findViewById(R.id.ll_pause_time);
        ViewGroup ll_value = layout.findViewById(R.id.ll_value);
        TextView tv_step = layout.findViewById(R.id.tv_step);
        TextView tv_pause_time = layout.findViewById(R.id.tv_pause_time);
        TextView tv_state = layout.findViewById(R.id.tv_state);
        TextView tv_value = layout.findViewById(R.id.tv_value);
        TextView tv_cooking_time = layout.findViewById(R.id.tv_cooking_time);
        if (tv_step != null) {
            ll_pause_time.setVisibility(View.VISIBLE);
            ll_value.setAlpha(0.4f);
            if (pauseFireStepCountDownTimer == null) {
                pauseFireStepCountDownTimer = new PauseFireStepCountDownTimer(status.getPauseTime(), tv_pause_time);
                pauseFireStepCountDownTimer.start();
            }
            if (fireStepCountDownTimer != null) {
                fireStepCountDownTimer.cancel();
                fireStepCountDownTimer = null;
            }
            tv_state.setText("暂停中");
            long phaseTime = status.getPhaseTime();
            if (status.getTimingTimer() > 0)
                phaseTime = status.getTimingTimer();
            // Uses the timing timer when it is positive, otherwise the phase time, split into
            // hours, minutes and seconds: 3725 shows 01:02:05.
            int hour = (int) (phaseTime / 60 / 60);
            int minute = (int) (phaseTime / 60 - (hour * 60));
            int s = (int) (phaseTime % 60);
            tv_cooking_time.setText(String.format("%02d:%02d:%02d", hour, minute, s));
            tv_value.setText(String.valueOf(status.getFireValue()));
        }
    }

    /**
     * Clears pause state from the current row: hides the pause time, restores the value block and
     * cancels the pause countdown. The field is nulled in every case, so the next pause starts a
     * fresh countdown.
     */
    private void setCloseFireStepPause(LinearLayout layout, IHCookStatus status, int index) {
        layout.setAlpha(1f);
        LinearLayout ll_pause_time = layout.findViewById(R.id.ll_pause_time);
        ViewGroup ll_value = layout.findViewById(R.id.ll_value);
        TextView tv_step = layout.findViewById(R.id.tv_step);
        if (tv_step != null) {
            ll_pause_time.setVisibility(View.GONE);
            ll_value.setAlpha(1f);
            if (pauseFireStepCountDownTimer != null)
                pauseFireStepCountDownTimer.cancel();
            pauseFireStepCountDownTimer = null;
        }
    }

    /**
     * Same row pattern as the running view, with the current row in its paused form.
     */
    private void setMoreFirePauseView(IHCookStatus status) {
        getView(R.id.ll_fire_step).setVisibility(View.VISIBLE);
        getView(R.id.ll_state_func).setVisibility(View.GONE);
        getView(R.id.ll_state_fire_time).setVisibility(View.GONE);
        switch (status.getPhase()) {
            case 1:
                setOpenFireStepPause(ll_fire_step_1, status, 1);
                setDefFireStep(ll_fire_step_2, status, 2);
                setDefFireStep(ll_fire_step_3, status, 3);
                break;
            case 2:
                setCloseFireStep(ll_fire_step_1, status, 1);
                setOpenFireStepPause(ll_fire_step_2, status, 2);
                setDefFireStep(ll_fire_step_3, status, 3);
                break;
            case 3:
                setCloseFireStep(ll_fire_step_1, status, 1);
                setCloseFireStep(ll_fire_step_2, status, 2);
                setOpenFireStepPause(ll_fire_step_3, status, 3);
                break;
        }
    }

    /**
     * Weighing form of the current row. Like the paused row, it starts the pause countdown once
     * and drops the stage countdown. It always formats the phase time, with no timing-timer
     * override, and leaves the value text as it was.
     */
    public void setOpenFireWeight(LinearLayout layout, IHCookStatus status, int index) {
        layout.setAlpha(1f);
        LinearLayout ll_pause_time = layout.findViewById(R.id.ll_pause_time);
        ViewGroup ll_value = layout.findViewById(R.id.ll_value);
        TextView tv_step = layout.findViewById(R.id.tv_step);
        TextView tv_pause_time = layout.findViewById(R.id.tv_pause_time);
        TextView tv_state = layout.findViewById(R.id.tv_state);
        TextView tv_cooking_time = layout.findViewById(R.id.tv_cooking_time);
        if (tv_step != null) {
            ll_pause_time.setVisibility(View.VISIBLE);
            ll_value.setAlpha(0.4f);
            ll_value.setVisibility(View.VISIBLE);
            if (pauseFireStepCountDownTimer == null) {
                pauseFireStepCountDownTimer = new PauseFireStepCountDownTimer(status.getPauseTime(), tv_pause_time);
                pauseFireStepCountDownTimer.start();
            }
            if (fireStepCountDownTimer != null) {
                fireStepCountDownTimer.cancel();
                fireStepCountDownTimer = null;
            }
            tv_state.setText("称重中");
            int hour = (int) (status.getPhaseTime() / 60 / 60);
            int minute = (int) (status.getPhaseTime() / 60 - (hour * 60));
            int s = (int) (status.getPhaseTime() % 60);
            tv_cooking_time.setText(String.format("%02d:%02d:%02d", hour, minute, s));

        }
    }

    /**
     * Same steps as setCloseFireStepPause; setMoreFireRunningView applies both to the current row
     * on each running report.
     */
    public void setCloseFireWeight(LinearLayout layout, IHCookStatus status, int index) {
        layout.setAlpha(1f);
        LinearLayout ll_pause_time = layout.findViewById(R.id.ll_pause_time);
        ViewGroup ll_value = layout.findViewById(R.id.ll_value);
        TextView tv_step = layout.findViewById(R.id.tv_step);
        if (tv_step != null) {
            ll_pause_time.setVisibility(View.GONE);
            ll_value.setAlpha(1f);
            if (pauseFireStepCountDownTimer != null)
                pauseFireStepCountDownTimer.cancel();
            pauseFireStepCountDownTimer = null;
        }
    }

    /**
     * Same row pattern as the running view, with the current row in its weighing form.
     */
    private void setMoreFireWeightView(IHCookStatus status) {
        getView(R.id.ll_fire_step).setVisibility(View.VISIBLE);
        getView(R.id.ll_state_func).setVisibility(View.GONE);
        getView(R.id.ll_state_fire_time).setVisibility(View.GONE);
        switch (status.getPhase()) {
            case 1:
                setOpenFireWeight(ll_fire_step_1, status, 1);
                setDefFireStep(ll_fire_step_2, status, 2);
                setDefFireStep(ll_fire_step_3, status, 3);
                break;
            case 2:
                setCloseFireStep(ll_fire_step_1, status, 1);
                setOpenFireWeight(ll_fire_step_2, status, 2);
                setDefFireStep(ll_fire_step_3, status, 3);
                break;
            case 3:
                setCloseFireStep(ll_fire_step_1, status, 1);
                setCloseFireStep(ll_fire_step_2, status, 2);
                setOpenFireWeight(ll_fire_step_3, status, 3);
                break;
        }
    }

    /**
     * Reservation layout for code 4. Timers are left as they are.
     */
    private void setOrderView(IHCookStatus status) {
        getView(R.id.ll_fire_step).setVisibility(View.GONE);
        getView(R.id.ll_order).setVisibility(View.VISIBLE);
        getView(R.id.tv_stop_order).setVisibility(View.VISIBLE);
        getView(R.id.ll_pause).setVisibility(View.GONE);
        getView(R.id.tv_continue).setVisibility(View.GONE);
        getView(R.id.ll_state_fire_time).setVisibility(View.GONE);
        tv_state.setText("预约中");
        tv_name.setText(status.getMenuName());
        tv_state.setTextColor(getResources().getColor(R.color.white));
        tv_name.setTextColor(getResources().getColor(R.color.white));
        // Two CookUtils strings built from the reserved time (the first also from the cook time)
        // are stacked on two lines.
        String str = CookUtils.getStartPreTimeStr(this, status.getPreTime(), status.getCookTime());
        str += "\n" + CookUtils.getEndPreTimeStr(this, status.getPreTime());
        TextView tv_order_str = getView(R.id.tv_order_str);
        tv_order_str.setText(str);
    }

    /**
     * Pause layout for codes 8 and 12: continue and stop are shown, pause and end-weighing hidden.
     */
    private void setPauseView(IHCookStatus status) {
        getView(R.id.tv_continue).setVisibility(View.VISIBLE);
        getView(R.id.tv_stop).setVisibility(View.VISIBLE);
        getView(R.id.ll_fire_step).setVisibility(View.GONE);
        getView(R.id.tv_stop_order).setVisibility(View.GONE);
        getView(R.id.ll_order).setVisibility(View.GONE);
        getView(R.id.tv_pause).setVisibility(View.GONE);
        getView(R.id.tv_end_weight).setVisibility(View.GONE);
        if (status.isManualFire()) {
            tv_name.setVisibility(View.INVISIBLE);
        } else {
            tv_name.setVisibility(View.VISIBLE);
            tv_name.setText(status.getMenuName());
        }
        if (status.isMoreFire()) {
            setMoreFirePauseView(status);
        } else {
            getView(R.id.ll_state_fire_time).setVisibility(View.VISIBLE);
            getView(R.id.ll_pause).setVisibility(View.VISIBLE);
            tv_state.setText("暂停中");
            // Error code 2 shows the no-cookware label and hides continue; any other error closes
            // the screen.
            if (status.isError() && status.getErrorCode() == 2) {
                tv_state.setText("无锅具");
                getView(R.id.tv_continue).setVisibility(View.GONE);
            } else if (status.isError()) {
                finish();
                return;
            }

            ImageView iv_icon = getView(R.id.iv_value_icon);
            TextView tv_value_tag = getView(R.id.tv_value_tag);
            if (status.isTempType()) {
                tv_value_tag.setText("温度");
                iv_icon.setImageResource(R.mipmap.ic_ih_temp);
                tv_value.setText(String.valueOf(status.isHeatingUp() ? status.getTraTempValue() : status.getTempValue()));
            } else {
                tv_value_tag.setText("火力");
                iv_icon.setImageResource(R.mipmap.ic_ih_fire);
                tv_value.setText(String.valueOf(status.getFireValue()));
            }
            if (status.isHeatingUp()) {
                int cookMinutes = status.getCookTime();
                int hour = cookMinutes / 60;
                int minute = cookMinutes % 60;
                tv_cooking_time.setText(String.format("%02d:%02d:%02d", hour, minute, 0));
            } else {
                // Remaining seconds split into hours, minutes and seconds: 4000 shows 01:06:40.
                // While heating, the programmed minutes are shown instead, as in the running view.
                int h = (int) (status.getCookCountDownTimer() / 60 / 60);
                int m = (int) ((status.getCookCountDownTimer()) / 60 - (h * 60));
                int s = (int) (status.getCookCountDownTimer() % 60);
                tv_cooking_time.setText(String.format("%02d:%02d:%02d", h, m, s));
            }
            // Starts the pause countdown and pulse only if they aren't running, then drops the
            // cooking countdown so it is rebuilt from the device's value on resume.
            setStartPauseTime(status);
            setStopCookingTime();
        }
    }

    /**
     * Weighing layout for code 13. The end-weighing button replaces pause and continue, and the
     * pause countdown and pulse are reused.
     */
    private void setWeightView(IHCookStatus status) {
        getView(R.id.tv_stop).setVisibility(View.VISIBLE);
        getView(R.id.ll_fire_step).setVisibility(View.GONE);
        getView(R.id.tv_pause).setVisibility(View.GONE);
        getView(R.id.tv_end_weight).setVisibility(View.VISIBLE);
        getView(R.id.tv_continue).setVisibility(View.GONE);
        if (status.isManualFire()) {
            tv_name.setVisibility(View.INVISIBLE);
        } else {
            tv_name.setVisibility(View.VISIBLE);
            tv_name.setText(status.getMenuName());
        }
        if (status.isMoreFire()) {
            setMoreFireWeightView(status);
        } else {
            getView(R.id.ll_pause).setVisibility(View.VISIBLE);
            getView(R.id.ll_state_fire_time).setVisibility(View.VISIBLE);
            tv_state.setText("称重中");
            getView(R.id.ll_state_fire_time).setAlpha(0.5f);

            ImageView iv_icon = getView(R.id.iv_value_icon);
            TextView tv_value_tag = getView(R.id.tv_value_tag);
            if (status.isTempType()) {
                tv_value_tag.setText("温度");
                iv_icon.setImageResource(R.mipmap.ic_ih_temp);
                tv_value.setText(String.valueOf(status.getTempValue()));
            } else {
                tv_value_tag.setText("火力");
                iv_icon.setImageResource(R.mipmap.ic_ih_fire);
                tv_value.setText(String.valueOf(status.getFireValue()));
            }
            // While heating, 45 is subtracted from getCookTime before the minutes split: 105 gives
            // 01:00:00.
            if (status.isHeatingUp()) {
                int h = (status.getCookTime() - 45) / 60;
                int m = (status.getCookTime() - 45) % 60;
                tv_cooking_time.setText(String.format("%02d:%02d:%02d", h, m, 0));
            } else {
                int h = (int) (status.getCookCountDownTimer() / 60 / 60);
                int m = (int) ((status.getCookCountDownTimer()) / 60 - (h * 60));
                int s = (int) (status.getCookCountDownTimer() % 60);
                tv_cooking_time.setText(String.format("%02d:%02d:%02d", h, m, s));
            }
            setStartPauseTime(status);
            setStopCookingTime();

        }
    }

    /**
     * Type 1 selects the running background, 2 the reservation background and 0 the waiting
     * background; any other type leaves the background alone. With no current background the new
     * one is set directly, and there is nothing to fade from.
     */
    private void setContentViewBg(int type) {

        Drawable newBg = null;
        if (type == 1) {
            newBg = getResources().getDrawable(R.drawable.ih_cooking_running_bg);
        } else if (type == 2) {
            newBg = getResources().getDrawable(R.drawable.ih_cooking_order_bg);
        } else if (type == 0) {
            newBg = getResources().getDrawable(R.drawable.ih_cooking_waiting_bg);
        }
        if (newBg != null) {
            Drawable bg = rl_content.getBackground();
            if (bg == null)
                rl_content.setBackground(newBg);
            else {
                // Cross-fades from the current background to the new one over 500 ms.
                TransitionDrawable td = new TransitionDrawable(new Drawable[]{bg, newBg});
                rl_content.setBackground(td);
                td.startTransition(500);
            }
        }
    }

    /**
     * ObjectAnimator.cancel leaves alpha wherever the pulse stopped, which is why setRunningView
     * resets the block's alpha itself.
     */
    private void setStopPauseTime() {

        if (pauseCountDownTimer != null) {
            pauseCountDownTimer.cancel();
            pauseCountDownTimer = null;
        }
        pauseAnim.cancel();
    }

    /**
     * Only the first pause report creates the countdown, so the device's pause time is read once
     * per pause.
     */
    private void setStartPauseTime(IHCookStatus status) {

        if (pauseCountDownTimer == null) {
            pauseCountDownTimer = new PauseCountDownTimer(status.getPauseTime());
            pauseCountDownTimer.start();
        }
        if (!pauseAnim.isRunning())
            pauseAnim.start();
    }

    /**
     * Single-stage cooking countdown, from getCookCountDownTimer or from the timing timer when
     * isTimeCook. Nothing starts while heating.
     */
    private void setStartCookingTime(IHCookStatus status) {
        long timeValue = status.getCookCountDownTimer();
        if (status.isTimeCook())
            timeValue = status.getTimingTimer();
        if (cookingCountDownTimer == null && !status.isHeatingUp()) {
            cookingCountDownTimer = new CookingCountDownTimer(timeValue, status.getStatusCode());
            cookingCountDownTimer.start();
        }
        // An existing timer is kept unless the status code differs from the one it was created
        // with, for example 9 after 2. In that case it restarts from the fresh value; a later
        // report with the same code leaves it running.
        if (!status.isHeatingUp() && cookingCountDownTimer != null)
            if (status.getStatusCode() != cookingCountDownTimer.status) {
                cookingCountDownTimer.cancel();
                cookingCountDownTimer = new CookingCountDownTimer(timeValue, status.getStatusCode());
                cookingCountDownTimer.start();
            }
        pauseAnim.cancel();
    }

    private void setStopCookingTime() {

        if (cookingCountDownTimer != null) {
            cookingCountDownTimer.cancel();
            cookingCountDownTimer = null;
        }
    }

    /**
     * The edit icon opens the temperature-read popup, so it is shown only for temperature
     * programs.
     */
    private void setTempReadView(IHCookStatus status) {
        if (status.isTempType()) {
            getView(R.id.iv_edit).setVisibility(View.VISIBLE);
        } else {
            getView(R.id.iv_edit).setVisibility(View.GONE);
        }
    }

    private void showTempRead() {
        new TempReadPopup(this).show(this);
    }

    /**
     * Sends the end command only after confirmation; the same endHandler serves cancelling a
     * reservation.
     */
    private void showEndCooking() {
        new ConfirmPopup(this).setTitle("确认终止烹饪吗？")
                .setConfirmTitle("终止烹饪").setConfirmOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IHCookerDevice.setEnd(did, endHandler);
            }
        }).show(this);
    }

    private void showEndPreCooking() {

        new ConfirmPopup(this).setTitle("确认取消预约吗？")
                .setConfirmTitle("确认").setConfirmOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IHCookerDevice.setEnd(did, endHandler);
            }
        }).show(this);
    }

    /**
     * Pause, continue and end-weighing go straight to the device; stop and cancel-reservation go
     * through a confirm popup first.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_back) {
            finish();
        } else if (i == R.id.tv_pause) {
            IHCookerDevice.setPause(did, commonHandler);
        } else if (i == R.id.tv_continue) {
            IHCookerDevice.setPlay(did, commonHandler);
        } else if (i == R.id.tv_stop) {
            showEndCooking();
        } else if (i == R.id.tv_stop_order) {
            showEndPreCooking();
        } else if (i == R.id.tv_end_weight) {
            IHCookerDevice.setEndWeight(did, commonHandler);
        } else if (i == R.id.iv_edit) {
            showTempRead();
        }
    }

    /**
     * No view is changed here. The layout only moves when the next status reaches disStatus. A
     * failure shows the timeout toast whatever the code.
     */
    private IHCookerDevice.CommonHandler<String> commonHandler = new IHCookerDevice.CommonHandler<String>() {
        @Override
        public void onSucceed(String result) {
            if (TokitManager.getDeviceManager() != null)
                TokitManager.getDeviceManager().setGetProp(did);
        }

        @Override
        public void onFailed(int code, String msg) {
            ToastUtils.showToast(getContext(), "操作超时");
        }
    };

    /**
     * Adds a cancelled toast to the commonHandler behaviour. Closing is left to disStatus, whose
     * default case finishes the activity for codes it doesn't handle.
     */
    private IHCookerDevice.CommonHandler<String> endHandler = new IHCookerDevice.CommonHandler<String>() {
        @Override
        public void onSucceed(String result) {
            if (TokitManager.getDeviceManager() != null)
                TokitManager.getDeviceManager().setGetProp(did);
            ToastUtils.showToast(getContext(), "烹饪已取消");
        }

        @Override
        public void onFailed(int code, String msg) {
            ToastUtils.showToast(getContext(), "操作超时");
        }
    };

    /**
     * The receiver is registered here and unregistered in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("GET_DEVICE_ACTION");
        filter.addAction("GET_DEVICE_PROP_ACTION");
        registerReceiver(receiver, filter);
    }

    /**
     * The current cached status is drawn at once, so the screen does not wait for the first
     * broadcast.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CookStatus status = TokitManager.getDeviceManager().getCookStatus(did);
        // Restarted here because onStop stops it. disStatus then stops it again if the status is a
        // pause code.
        v_custom_line.startAnimation();
        disStatus(status);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
        v_custom_line.stopAnimation();
    }

    @Override
    protected void onDestroy() {
        // Cancels all four countdowns so that none keeps writing to views after the activity is
        // gone.
        super.onDestroy();
        setStopPauseTime();
        setStopCookingTime();
        if (fireStepCountDownTimer != null)
            fireStepCountDownTimer.cancel();
        if (pauseFireStepCountDownTimer != null)
            pauseFireStepCountDownTimer.cancel();
    }

    /**
     * GET_DEVICE_ACTION is registered but does nothing. Prop broadcasts for other devices are
     * skipped by comparing the did extra. The status is then read from the device manager, not
     * from the intent.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case "GET_DEVICE_ACTION":
                    break;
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

    /**
     * Takes seconds and writes minutes and seconds into tv_pause_time each second, with no hour
     * field: 125 shows 02:05 and 3700 shows 61:40.
     */
    class PauseCountDownTimer extends CountDownTimer {

        public PauseCountDownTimer(long second) {
            super(second * 1000, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            TextView tvTime = (TextView) getView(R.id.tv_pause_time);
            tvTime.setText(String.format("%02d:%02d", (millisUntilFinished / 1000) / 60, (millisUntilFinished / 1000) % 60));
        }

        @Override
        public void onFinish() {
            pauseCountDownTimer = null;
        }

    }

    /**
     * Takes seconds and writes hh:mm:ss into the given row's time view each second. currSecond
     * keeps the remaining whole seconds for isNewTime.
     */
    class FireStepCountDownTimer extends CountDownTimer {

        private TextView textView;
        /**
         * Stage row this timer belongs to; setOpenFireStep rebuilds the timer when the phase
         * changes.
         */
        private int phaseCode = 1;
        private long currSecond = 0;

        public FireStepCountDownTimer(long second, TextView textView, int phaseCode) {
            super(second * 1000, 1000);
            this.textView = textView;
            this.phaseCode = phaseCode;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int h = (int) (millisUntilFinished / 1000 / 60 / 60);
            int m = (int) (millisUntilFinished / 1000 / 60 % 60);
            int s = (int) (millisUntilFinished / 1000 % 60);
            currSecond = millisUntilFinished / 1000;
            textView.setText(String.format("%02d:%02d:%02d", h, m, s));
        }

        // true when the reported time differs from the local countdown by 6 seconds or more
        public boolean isNewTime(long time) {
            return (Math.abs(time - this.currSecond) >= 6);
        }

        /**
         * Clears the field so that the next running report builds a new timer.
         */
        @Override
        public void onFinish() {
            fireStepCountDownTimer = null;
        }

    }

    /**
     * Takes seconds and writes minutes and seconds into the given row's pause view: 125 shows
     * 02:05.
     */
    class PauseFireStepCountDownTimer extends CountDownTimer {

        private TextView textView;

        public PauseFireStepCountDownTimer(long second, TextView textView) {
            super(second * 1000, 1000);
            this.textView = textView;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int second = (int) (millisUntilFinished / 1000);
            int h = second / 60 / 60;
            int m = second / 60 - (h * 60);
            int s = second % 60;
            textView.setText(String.format("%02d:%02d", m, s));
        }

        @Override
        public void onFinish() {
            pauseFireStepCountDownTimer = null;
        }

    }

    /**
     * status is the status code the countdown started under; setStartCookingTime compares it to
     * decide on a restart.
     */
    class CookingCountDownTimer extends CountDownTimer {

        public int status = 2;

        public CookingCountDownTimer(long second, int status) {
            super(second * 1000, 1000);
            this.status = status;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int h = (int) (millisUntilFinished / 1000 / 60 / 60);
            int m = (int) ((millisUntilFinished / 1000 / 60) - (h * 60));
            int s = (int) (millisUntilFinished / 1000 % 60);
            tv_cooking_time.setText(String.format("%02d:%02d:%02d", h, m, s));
        }

        @Override
        public void onFinish() {
            // Reaching zero closes the screen, without waiting for the device to report the end.
            cookingCountDownTimer = null;
            finish();
        }

    }

}
