/*
 * Binds one list card for an SOven device from an SOvenCookStatus. setStatus stores the status and
 * device, decides which rows show, sets the title, button text, temperature and time, and then
 * setCardView picks the background and door hint for the status code. While cooking, a
 * CountDownTimer ticks the phase time down each second and survives rebinds unless the report
 * drifts or the adjust value changes. For recipe cooking the step shown is the phase code plus the
 * recipe's non-cook step count, fetched once per recipe id. Tapping the row opens the recipe or
 * the device status page using the values stored by the last setStatus.
 */
package com.fenlalia.app.adapter.holder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.R;
import com.fenlalia.app.bean.RecipeIndex;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.status.SOvenCookStatus;
import com.fenlalia.core.utils.CookUtils;

public class SOvenStatusCardViewHolder extends BaseViewHolder {

    private TextView deviceName;
    private TextView recipeStep;
    private TextView preTime;
    private TextView functionName;
    private TextView functionStep;
    private RelativeLayout llTempTime;
    private TextView statusTips;
    private TextView functionTime;
    private TextView functionTemp;
    private ConstraintLayout const_layout;
    private TextView btnAction;
    /**
     * The recipe id last requested and its non-cook step count are both 0 at first, so a menu id
     * of 0 never triggers a lookup.
     */
    private int recipe_id;
    private int recipe_cook_index;
    private ValueAnimator pauseAnimation;
    private CookDownTimer cookDownTimer;
    private CDevice cDevice;
    private SOvenCookStatus sOvenCookStatus;
    /**
     * Adjust value seen at the last cooking bind. It is -1 until then, so the first cooking bind
     * always passes through stopDownTimer, which does nothing while no timer exists.
     */
    private int ajustTime = -1;

    public SOvenStatusCardViewHolder(View itemView) {
        super(itemView);
        recipeStep = itemView.findViewById(R.id.tv_recipe_step);
        deviceName = itemView.findViewById(R.id.tv_device_name);
        functionStep = itemView.findViewById(R.id.tv_step);
        functionName = itemView.findViewById(R.id.tv_recipe_name);
        statusTips = itemView.findViewById(R.id.tv_status_tips);
        llTempTime = itemView.findViewById(R.id.ll_temp_time);
        functionTime = itemView.findViewById(R.id.tv_time);
        functionTemp = itemView.findViewById(R.id.tv_temp);
        btnAction = itemView.findViewById(R.id.tv_btn_action);
        const_layout = itemView.findViewById(R.id.const_layout);
        preTime = itemView.findViewById(R.id.tv_pre_time);
        // Reads cDevice and sOvenCookStatus set by setStatus, so the row must be bound before it
        // is tapped.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sOvenCookStatus.isRecipeCook()){
                    PluginNavigation.openRecipe(v.getContext(),"1",String.valueOf(sOvenCookStatus.getMenuId()),cDevice.getDid());
                } else {
                    PluginNavigation.openStatusDevice(v.getContext(), cDevice.getModel(), cDevice.getDid());
                }
            }
        });
    }


    public static SOvenStatusCardViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycle_item_device_soven_running, parent, false);
        return new SOvenStatusCardViewHolder(view);
    }

    public void setStatus(SOvenCookStatus cookStatus, CDevice device) {
        cDevice = device;
        sOvenCookStatus = cookStatus;
        deviceName.setText(device.getName());
        // Rows are reset first because the holder is reused, and the branches below turn on only
        // what this status needs.
        functionStep.setVisibility(View.GONE);
        functionName.setVisibility(View.VISIBLE);
        recipeStep.setVisibility(View.GONE);
        preTime.setVisibility(View.GONE);
        // A reservation hides the step in both modes. Multi-stage cooking shows the phase code as
        // a stage number, and recipe cooking adds the non-cook step count, so phase 2 with 3
        // non-cook steps shows 5.
        if (cookStatus.isMoreCook() && !cookStatus.isPre()) {
            functionStep.setVisibility(View.VISIBLE);
            functionStep.setText(String.format("第%d段", cookStatus.getPhaseCode()));
        } else if (cookStatus.isRecipeCook() && !cookStatus.isPre()) {
            recipeStep.setVisibility(View.VISIBLE);
            // Uses the count stored so far. The lookup below redraws this text itself when its
            // answer comes.
            recipeStep.setText(String.valueOf(cookStatus.getPhaseCode() + recipe_cook_index));
            getRecipeCookIndex(cookStatus.getMenuId());
        }

        if (cookStatus.isManualCook() && !cookStatus.isCooking()) {
            functionName.setVisibility(View.GONE);
        }

        StringBuilder str = new StringBuilder();
        str.append(cookStatus.getMenuName());
        if (cookStatus.isCooking()) {
            str.append(" | 烹饪中");
        } else if (cookStatus.isPre()) {
            str.append(" | 预约中");
        }

        // Manual cooking shows only the cooking label, without the menu name.
        if (cookStatus.isManualCook() && cookStatus.isCooking()) {
            functionName.setText("烹饪中");
        } else {
            functionName.setText(str);
        }

        if (!cookStatus.isPre()) {
            // When downTempFinishContinue is true the button asks to continue; otherwise it offers
            // to stop.
            if (cookStatus.downTempFinishContinue()) {
                btnAction.setText("继续");
            } else {
                btnAction.setText("终止");
            }
            llTempTime.setVisibility(View.VISIBLE);
        } else {
            btnAction.setText(R.string.cancel);
            preTime.setVisibility(View.VISIBLE);
            llTempTime.setVisibility(View.GONE);
            // Both reservation values are cast to int, and the cook time is divided by 60 before
            // being passed.
            String strPre = CookUtils.getStartPreTimeStr(preTime.getContext(), (int) sOvenCookStatus.getPreTime(), (int) (sOvenCookStatus.getCookTime() / 60));
            strPre += "\n" + CookUtils.getEndPreTimeStr(preTime.getContext(), (int) sOvenCookStatus.getPreTime());
            preTime.setText(strPre);
        }

        // Outside cooking and reservation the card shows the target temperature and phase time as
        // fixed values. For example, a phase time of 5400 s gives 01:30:00.
        if (!cookStatus.isCooking() && !cookStatus.isPre()) {
            functionTemp.setText("" + cookStatus.getTempAim());
            double phaseTime = cookStatus.getPhaseTime();
            int hour = (int) (phaseTime / 60 / 60);
            int minute = (int) ((phaseTime % (60 * 60)) / 60);
            int second = (int) (phaseTime % 60);
            functionTime.setText(String.format("%02d:%02d:%02d", hour, minute, second));
        }
        // Only cooking keeps a timer. Any other status stops it so it no longer writes to the time
        // view.
        if (cookStatus.isCooking()) {
            functionTemp.setText("" + cookStatus.getTempAim());
            setDownTimer(cookStatus.getPhaseTime(), functionTime, cookStatus);
        } else {
            stopDownTimer();
        }
        setCardView(cookStatus);
    }

    /**
     * Looks up only when the menu id changes, and callbacks for a menu this row has moved off are
     * dropped by comparing the captured id. On success the step text is redrawn with the current
     * phase code. A null answer zeroes the count but keeps the id, so that recipe is not asked
     * again. A failure zeroes both, so the next bind retries.
     */
    private void getRecipeCookIndex(int menuId) {
        if (recipe_id != menuId) {
            recipe_id = menuId;
            RecipeManager.getInstance().getRecipeCookStepIndex(String.valueOf(recipe_id), new HttpCallback<RecipeIndex>() {
                @Override
                public void onSuccess(RecipeIndex recipeIndex) {
                    if (recipe_id != menuId) {
                        return;
                    }
                    try {
                        recipe_cook_index = recipeIndex.nonCookSteps;
                        recipeStep.setText(String.valueOf(sOvenCookStatus.getPhaseCode() + recipe_cook_index));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        recipe_cook_index = 0;
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    if (recipe_id != menuId) {
                        return;
                    }
                    recipe_cook_index = 0;
                    recipe_id = 0;
                }
            });
        }
    }


    private void setCardView(SOvenCookStatus cookStatus) {
        // The pulse keeps running while openDoorError is true. Any other status cancels it, and
        // its listener then restores full alpha.
        if (!cookStatus.openDoorError()&&pauseAnimation != null && pauseAnimation.isRunning()) {
            pauseAnimation.cancel();
        }
        // Made visible before the switch, so a status code not listed keeps the tip text and
        // background from the previous bind.
        statusTips.setVisibility(View.VISIBLE);
        switch (cookStatus.getStatusCode()) {
            case SOvenCookStatus.STATUS_PRE:
                statusTips.setVisibility(View.GONE);
                const_layout.setBackgroundResource(R.drawable.device_status_card_pre2_bg);
                break;
            case SOvenCookStatus.STATUS_OPEN_DOOR_DOWN_TEMP:
                statusTips.setText("请开箱门降温");
                const_layout.setBackgroundResource(R.drawable.device_status_card_auto_keep_warm_bg);
                break;
            case SOvenCookStatus.STATUS_COOKING:
                statusTips.setVisibility(View.GONE);
                const_layout.setBackgroundResource(R.drawable.device_status_card_run_bg);
                break;
            case SOvenCookStatus.STATUS_DOWN_TEMP:
                statusTips.setText("开箱门降温中");
                const_layout.setBackgroundResource(R.drawable.device_status_card_auto_keep_warm_bg);
                break;
            case SOvenCookStatus.STATUS_DOWN_TEMP_FINISH:
                statusTips.setText("请关箱门继续");
                const_layout.setBackgroundResource(R.drawable.device_status_card_auto_keep_warm_bg);
                break;
            case SOvenCookStatus.STATUS_DOWN_TEMP_FINISH_CONTINUE:
                statusTips.setText("请确认继续烹饪");
                const_layout.setBackgroundResource(R.drawable.device_status_card_pause_bg);
                break;
            case SOvenCookStatus.STATUS_OPEN_DOOR:
                statusTips.setText("请开箱门操作");
                const_layout.setBackgroundResource(R.drawable.device_status_card_auto_keep_warm_bg);
                break;
            case SOvenCookStatus.STATUS_CLOSE_DOOR:
                statusTips.setText("完成后请关门继续");
                const_layout.setBackgroundResource(R.drawable.device_status_card_auto_keep_warm_bg);
                break;
            case SOvenCookStatus.STATUS_OPEN_DOOR_UNEXPECTED:
                statusTips.setText("请关箱门继续");
                const_layout.setBackgroundResource(R.drawable.device_status_card_pause_bg);
                // The unexpected-open-door state is the only case that starts the pulse on the
                // time row.
                startAnim();
                break;
        }
    }

    private void startAnim() {
        // Builds a new animator only when none is running, so repeated binds in the same state
        // keep one pulse going. Half a sine cycle over 2.5 s fades alpha to 0.4 at 1.25 s and back
        // to 1.0 at 2.5 s, repeating without end.
        if (pauseAnimation == null || !pauseAnimation.isRunning()) {
            pauseAnimation = ObjectAnimator.ofFloat(llTempTime, View.ALPHA, 1.0f, 0.4f);
            pauseAnimation.setDuration(2500);
            pauseAnimation.setRepeatCount(ValueAnimator.INFINITE);
            pauseAnimation.setInterpolator(new CycleInterpolator(0.5f));
            pauseAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    llTempTime.setAlpha(1);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    llTempTime.setAlpha(1);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            pauseAnimation.start();
        }
    }


    private void setDownTimer(long second, TextView functionDuration, SOvenCookStatus cookStatus) {
        // Restarts on a drift of 6 s or more or on a changed adjust value. ajustTime must be
        // compared before it is overwritten below, or a change would never be seen.
        if (cookDownTimer != null && cookDownTimer.isNewTime(second)) {
            stopDownTimer();
        }
        if (ajustTime != cookStatus.getAjustTime()) {
            stopDownTimer();
        }
        ajustTime = cookStatus.getAjustTime();
        // Also reached on the first cooking bind and after either stop above.
        if (cookDownTimer == null) {
            cookDownTimer = new CookDownTimer(second, functionDuration, cDevice);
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
     * Counts the phase down in 1 s ticks, writes hh:mm:ss into the given view and keeps the last
     * remaining milliseconds for isNewTime. currMillis is 0 until the first tick.
     */
    class CookDownTimer extends CountDownTimer {
        public TextView textView;
        public CDevice device;
        public boolean isFinish = false;
        public long currMillis;

        public CookDownTimer(long second, TextView textView, CDevice device) {
            super(second * 1000, 1000);
            this.textView = textView;
            this.device = device;
            isFinish = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long time = millisUntilFinished / 1000;
            int h = (int) (time / 60 / 60);
            // Example: 3725 s gives h 1, m 3725 % 3600 / 60 = 2, s 5, shown as 01:02:05.
            int m = (int) ((time % (60 * 60)) / 60);
            int s = (int) (time % 60);
            String timeStr = String.format("%02d:%02d:%02d", h, m, s);
            currMillis = millisUntilFinished;
            if (textView != null) {
                textView.setText(timeStr);
            }
        }

        public boolean isNewTime(long second) {
            // Reported seconds are scaled to milliseconds first. For example, 120 s against 119
            // 400 ms differs by 600 and does not count as new.
            return (Math.abs(second * 1000 - currMillis)) >= 6 * 1000;
        }

        @Override
        public void onFinish() {
            // When the countdown ends it marks itself finished and calls setGetProp on the device
            // manager with this device's id.
            isFinish = true;
            TokitManager.getDeviceManager().setGetProp(device.getDid());

        }
    }
}
