/*
 * Fills one device status card in a list from that device's current cook status. It chooses the
 * labels, the icon, the value, the background and the time display for each status code.
 * setDeviceStatus is the entry point: it resets which views are shown, fills the step tag and the
 * value, then passes control to setRunningView, setPreView, setPauseView or setWeightView
 * depending on the status code. These all share the cookingCountDownTimer field and the pulsing
 * pauseAnimation on ll_time. The inner countdown writes hh:mm:ss into tv_time each second, and
 * when it finishes it clears the holder's field and calls setGetProp for its did.
 */
package com.fenlalia.app.adapter.holder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.RecipeIndex;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.core.api.DeviceManager;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.IHCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.DisplayUtils;

public class IHStatusCardViewHolder extends BaseViewHolder {

    /**
     * 计时器
     */
    private CookingCountDownTimer cookingCountDownTimer;

    /**
     * 设备did
     */
    private String did = "";

    /**
     * Container of the time display; it is the target of pauseAnimation and of the direct alpha
     * changes made by the status views.
     */
    private LinearLayout ll_time;

    /**
     * 计时
     */
    private TextView tv_time;

    /**
     * 脉冲动画
     */
    private ObjectAnimator pauseAnimation;

    /**
     * Offset added to the recipe step number. It stays -1 until the first fetch answers, then
     * holds nonCookSteps, or 0 when the result is null or the request fails.
     */
    private int recipe_cook_index = -1;

    /**
     * 菜谱Id，当菜谱变换时，需要更新index
     */
    private int recipe_id = -1;

    /**
     * Inflates with attachToRoot false, so the list adds the view itself rather than the inflater.
     */
    public static IHStatusCardViewHolder create(ViewGroup parent, @LayoutRes int layoutId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new IHStatusCardViewHolder(view);
    }

    /**
     * Looks up the time views once and builds the pulse animation that the pause and weigh states
     * start and the other states cancel.
     */
    public IHStatusCardViewHolder(View itemView) {
        super(itemView);

        ll_time = (LinearLayout) getView(R.id.ll_time);
        tv_time = (TextView) getView(R.id.tv_time);
        pauseAnimation = ObjectAnimator.ofFloat(ll_time, View.ALPHA, 1f, 0.4f);
        pauseAnimation.setDuration(2500);
        pauseAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        // CycleInterpolator(0.5) traces half a sine wave, so each 2500 ms run takes alpha from 1
        // down to 0.4 and back to 1, repeating forever.
        pauseAnimation.setInterpolator(new CycleInterpolator(0.5f));
        pauseAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Alpha is restored to full on end and on cancel, so a card that stops pulsing is
                // never left half-faded.
                ll_time.setAlpha(1.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ll_time.setAlpha(1.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 获得烹饪进行的步骤
     *
     * @param id 食谱id
     */
    private void getRecipeCookIndex(int id) {
        // A request is made only when the menu id changes, so repeated binds for the same recipe
        // reuse the stored index.
        if (recipe_id != id) {
            recipe_id = id;
            RecipeManager.getInstance().getRecipeCookStepIndex(String.valueOf(recipe_id), new HttpCallback<RecipeIndex>() {
                @Override
                public void onSuccess(RecipeIndex result) {
                    // A later bind may have switched recipe_id before this reply arrived, so a
                    // reply for an older id is dropped.
                    if (recipe_id != id) {
                        return;
                    }
                    // A null result throws here and falls back to an offset of 0.
                    try {
                        recipe_cook_index = result.nonCookSteps;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        recipe_cook_index = 0;
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    if (recipe_id != id) {
                        return;
                    }
                    // Setting recipe_id to 0 lets a later bind with any nonzero menu id request
                    // the index again.
                    recipe_cook_index = 0;
                    recipe_id = 0;
                }
            });
        }
    }

    /**
     * Does nothing when the device manager is null. cDevice and the returned cook status are
     * dereferenced without checks.
     */
    public void setDeviceStatus(int pos, CDevice cDevice) {
        DeviceManager deviceManager = TokitManager.getDeviceManager();
        if (deviceManager != null) {
            did = cDevice.getDid();
            CookStatus cookStatus = deviceManager.getCookStatus(did);
            IHCookStatus ihCookStatus = cookStatus.toIHCookStatus();
            LogUtil.d("DeviceStatusCard:" + ihCookStatus.toString());

            setText(R.id.tv_device_name, DisplayUtils.setTextViewLine(cDevice.getName(), 12));

            // Holders are reused, so each bind first restores the default visibility; the branches
            // and status views below then change it again.
            setGone(R.id.tv_step_tag);
            setVisible(R.id.ll_time);
            setGone(R.id.ll_pre);
            setVisible(R.id.ll_value);

            // 多段烹饪
            if (ihCookStatus.isMoreFire()) {
                setVisible(R.id.tv_step_tag);
                setText(R.id.tv_step_tag, String.format("第%d段", ihCookStatus.getPhase()));
            }

            // 多段食谱
            else if (ihCookStatus.isMoreRecipe()) {
                setVisible(R.id.tv_step_tag);
                // Example: phase 2 and weightPhase 1 give 2; with a fetched offset of 3 the tag
                // reads step 5. While the index is still -1 no offset is added.
                int cookStep = ihCookStatus.getPhase() + ihCookStatus.getWeightPhase() - 1;
                if (recipe_cook_index >= 0) {
                    cookStep += recipe_cook_index;
                }
                setText(R.id.tv_step_tag, String.format("第%d步", cookStep));
                setGone(R.id.ll_value);
                // The fetch runs after the tag is set, so a new offset only appears on a later
                // bind.
                getRecipeCookIndex(ihCookStatus.getMenuId());
            }

            if (ihCookStatus.isTempType()) {
                setImageRes(R.id.iv_icon, R.mipmap.ic_ih_temp);
                if (ihCookStatus.isHeatingUp()) {
                    setText(R.id.tv_value, "" + ihCookStatus.getTraTempValue());
                } else {
                    setText(R.id.tv_value,
                            "" + ihCookStatus.getTempValue());
                }
            } else {
                setImageRes(R.id.iv_icon, R.mipmap.ic_ih_fire);
                setText(R.id.tv_value, "" + ihCookStatus.getFireValue());
            }

            // Each status code picks one view builder. The running, pre and default paths cancel
            // the pulse; the pause codes start it.
            switch (ihCookStatus.getStatusCode()) {
                case 2:
                case 9:
                case 10:
                    pauseAnimation.cancel();
                    setRunningView(ihCookStatus);
                    break;
                case 4:
                    setPreView(ihCookStatus);
                    pauseAnimation.cancel();
                    break;
                case 8:
                case 12:
                case 18:
                    setPauseView(ihCookStatus);
                    // The pulse is started only when it is not already running, so repeated binds
                    // don't restart it from full alpha.
                    if (!pauseAnimation.isRunning()) {
                        pauseAnimation.start();
                    }
                    break;
                case 13:
                case 14:
                    // The weigh view decides on the pulse and the timer itself.
                    setWeightView(ihCookStatus);
                    break;
                // Code 16 stops the timer and the pulse, then returns before the time text below
                // is touched.
                case 16:
                    if (cookingCountDownTimer != null) {
                        cookingCountDownTimer.cancel();
                        cookingCountDownTimer = null;
                    }
                    pauseAnimation.cancel();
                    return;
                default:
                    if (cookingCountDownTimer != null) {
                        cookingCountDownTimer.cancel();
                        cookingCountDownTimer = null;
                    }
                    pauseAnimation.cancel();
                    break;
            }

            // tv_time is filled here only while it is empty. Otherwise the timer or a status view
            // owns its text, and text from an earlier bind stays.
            String timeStr = tv_time.getText().toString();

            long cookingTime;
            if (ihCookStatus.isMoreFire() || ihCookStatus.isMoreRecipe() || ihCookStatus.isOneFire()) {
                cookingTime = ihCookStatus.getPhaseTime();
            } else {
                cookingTime = ihCookStatus.getCookCountDownTimer();
            }

            if (timeStr.length() <= 0) {
                // Example: 3725 s gives h=1, m=62-60=2 and s=5, shown as "01:02:05".
                int h = (int) (cookingTime / 60 / 60);
                int m = (int) (cookingTime / 60 - h * 60);
                int s = (int) (cookingTime % 60);
                String time = String.format("%02d:%02d:%02d", h, m, s);

                tv_time.setText(time);
            }
        }
    }

    /**
     * 设置预约界面
     */
    private void setPreView(IHCookStatus ihCookStatus) {
        Context context = itemView.getContext();

        setGone(R.id.tv_step_tag);

        setText(R.id.tv_btn_action, "取消");
        // The menu name and the state word are joined with " | ", the same as in the other status
        // labels.
        setText(R.id.tv_status_name, ihCookStatus.getMenuName() + " | 预约中");

        itemView.setBackgroundResource(R.drawable.device_status_card_pre_bg);

        setGone(R.id.ll_time);
        setVisible(R.id.ll_pre);

        // The start and end texts come from CookUtils, built from the pre time plus the cook time.
        setText(R.id.tv_pre_start, CookUtils.getStartPreTimeStr(context, ihCookStatus.getPreTime(), ihCookStatus.getCookTime()));
        setText(R.id.tv_pre_end, CookUtils.getEndPreTimeStr(context, ihCookStatus.getPreTime()));

        // The timer is stopped so no countdown overwrites this state; ll_time is hidden anyway.
        if (cookingCountDownTimer != null) {
            cookingCountDownTimer.cancel();
            cookingCountDownTimer = null;
        }
    }

    /**
     * 设置烹饪进行中的界面
     *
     * @param ihCookStatus
     */
    private void setRunningView(IHCookStatus ihCookStatus) {
        // The checks below run in order and each may overwrite the status label. With both
        // fire-out and lock timer set, the lock timer text wins.
        setText(R.id.tv_btn_action, "终止");
        itemView.setBackgroundResource(R.drawable.device_status_card_run_bg);
        setText(R.id.tv_status_name, ihCookStatus.getMenuName() + " | 烹饪中");
        getView(R.id.ll_time).setAlpha(1);

        // While heating up, no countdown runs. The time shows the full cook time in minutes as
        // hh:mm:00 at 0.4 alpha, e.g. 95 gives "01:35:00".
        if (ihCookStatus.isHeatingUp()) {
            setText(R.id.tv_status_name, ihCookStatus.getMenuName() + " | 升温中");
            getView(R.id.ll_time).setAlpha(0.4f);
            if (cookingCountDownTimer != null) {
                cookingCountDownTimer.cancel();
                cookingCountDownTimer = null;
            }

            int cookMinutes = ihCookStatus.getCookTime();
            int hour = cookMinutes / 60;
            int minute = cookMinutes % 60;
            String time = String.format("%02d:%02d:%02d", hour, minute, 0);

            tv_time.setText(time);
        }

        if (ihCookStatus.isManualFire()) {
            setText(R.id.tv_status_name, "烹饪中");
        }

        if (ihCookStatus.isFireOut()) {
            setText(R.id.tv_status_name, ihCookStatus.getMenuName() + " | 焖火中");
            itemView.setBackgroundResource(R.drawable.device_status_card_pause_bg);
        }

        if (ihCookStatus.isLockTimer()) {
            setText(R.id.tv_btn_action, "取消");
            setText(R.id.tv_status_name, "定时中");
            if (ihCookStatus.getFireValue() == 0) {
                setGone(R.id.ll_value);
            }
        }

        // Multi-stage cooking counts phase time, unless timed cooking overrides it; lock timer or
        // timed cooking counts the timing timer; all other cases count the overall countdown.
        long cookingTime;
        if (ihCookStatus.isMoreFire() || ihCookStatus.isMoreRecipe()) {
            cookingTime = ihCookStatus.getPhaseTime();
            if (ihCookStatus.isTimeCook()) {
                cookingTime = ihCookStatus.getTimingTimer();
            }
        } else if (ihCookStatus.isLockTimer() || ihCookStatus.isTimeCook()) {
            cookingTime = ihCookStatus.getTimingTimer();
        } else {
            cookingTime = ihCookStatus.getCookCountDownTimer();
        }

        LogUtil.d("DeviceStatusCard: cookingTime" + cookingTime);

        // A countdown starts only when none exists and the device is not heating up.
        if (cookingCountDownTimer == null && !ihCookStatus.isHeatingUp()) {
            cookingCountDownTimer = new CookingCountDownTimer(cookingTime, tv_time, ihCookStatus.did);
            cookingCountDownTimer.start();
        }

        // An existing countdown is replaced when the reported time differs from its last shown
        // second by 6 or more, so small reporting jitter doesn't restart it.
        if (!ihCookStatus.isHeatingUp() && cookingCountDownTimer != null && cookingCountDownTimer.isNewTime(cookingTime)) {
            cookingCountDownTimer.cancel();
            cookingCountDownTimer = new CookingCountDownTimer(cookingTime, tv_time, ihCookStatus.did);
            cookingCountDownTimer.start();
        }
    }

    /**
     * 设置暂停时的视图
     */
    private void setPauseView(IHCookStatus ihCookStatus) {
        // A paused card shows a fixed time taken from the status, and its timer is cancelled at
        // the end so the display doesn't keep counting.
        setText(R.id.tv_btn_action, "继续");
        setText(R.id.tv_status_name, ihCookStatus.getMenuName() + " | 暂停中");
        itemView.setBackgroundResource(R.drawable.device_status_card_pause_bg);

        if (ihCookStatus.isManualFire()) {
            setText(R.id.tv_status_name, "暂停中");
            setText(R.id.tv_value, "" + ihCookStatus.getFireValue());
        }

        if (ihCookStatus.isHeatingUp()) {
            int cookMinutes = ihCookStatus.getCookTime();
            int hour = cookMinutes / 60;
            int minute = cookMinutes % 60;
            String time = String.format("%02d:%02d:%02d", hour, minute, 0);

            tv_time.setText(time);
        } else {

            long time = ihCookStatus.getCookCountDownTimer();
            // Multi-stage cooking shows the phase time instead of the overall countdown.
            if (ihCookStatus.isMoreRecipe() || ihCookStatus.isMoreFire()) {
                time = ihCookStatus.getPhaseTime();
            }

            int h = (int) (time / 60 / 60);
            int m = (int) (time / 60 - h * 60);
            int s = (int) (time % 60);
            String stime = String.format("%02d:%02d:%02d", h, m, s);

            tv_time.setText(stime);
        }

        if (cookingCountDownTimer != null) {
            cookingCountDownTimer.cancel();
            cookingCountDownTimer = null;
        }
    }


    /**
     * 设置称重的视图
     */
    private void setWeightView(IHCookStatus ihCookStatus) {
        // Only this model string gets the weighing labels; every other model gets the
        // ingredient-adding labels.
        if (ihCookStatus != null && "tokit.oven.tk32pro1".equals(ihCookStatus.model)) {
            setText(R.id.tv_btn_action, "完成称重");
            setText(R.id.tv_status_name, ihCookStatus.getMenuName() + " | 称重中");
        } else {
            setText(R.id.tv_btn_action, "完成加料");
            setText(R.id.tv_status_name, ihCookStatus.getMenuName() + " | 加料中");
        }
        itemView.setBackgroundResource(R.drawable.device_status_card_weigh_bg);

        // A multi-recipe weigh step keeps the time steady at full alpha; other weigh states pulse.
        if (ihCookStatus.isMoreRecipe()) {
            getView(R.id.ll_time).setAlpha(1f);
            pauseAnimation.cancel();
        } else {
            if (!pauseAnimation.isRunning()) {
                pauseAnimation.start();
            }
        }

        if (ihCookStatus.isManualFire()) {
            setText(R.id.tv_status_name, "称重中");
            setText(R.id.tv_value, "" + ihCookStatus.getFireValue());
        }

        if (ihCookStatus.isHeatingUp()) {
            int cookMinutes = ihCookStatus.getCookTime();
            int hour = cookMinutes / 60;
            int minute = cookMinutes % 60;
            String time = String.format("%02d:%02d:%02d", hour, minute, 0);

            tv_time.setText(time);
        }

        // 当时间跳跃时，重新生成计时器
        if (cookingCountDownTimer != null && (!ihCookStatus.isMoreRecipe() || cookingCountDownTimer.isNewTime(ihCookStatus.getPauseTime()))) {
            cookingCountDownTimer.cancel();
            cookingCountDownTimer = null;
        }

        if (ihCookStatus.isMoreRecipe() && cookingCountDownTimer == null) {
            cookingCountDownTimer = new CookingCountDownTimer(ihCookStatus.getPauseTime(), tv_time, ihCookStatus.did);
            cookingCountDownTimer.start();
        }
    }

    /**
     * 打印计时器
     */
    class CookingCountDownTimer extends CountDownTimer {

        /**
         * currSecond is the last second shown by onTick, and 0 before the first tick.
         */
        private TextView textView;
        private long currSecond = 0;
        private String did = "";

        public CookingCountDownTimer(long second, TextView textView, String did) {
            // Seconds are turned into milliseconds, with one tick per second.
            super(second * 1000, 1000);
            this.textView = textView;
            this.did = did;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 59999 ms shows 59 seconds as "00:00:59".
            long second = millisUntilFinished / 1000;
            int h = (int) (second / 60 / 60);
            int m = (int) (second / 60 - h * 60);
            int s = (int) (second % 60);
            String time = String.format("%02d:%02d:%02d", h, m, s);
            currSecond = second;
            textView.setText(time);
        }

        public boolean isNewTime(long time) {
            // Example: with currSecond 120, a reported 125 (difference 5) keeps the timer, while
            // 126 (difference 6) counts as a new time.
            return (Math.abs(time - currSecond) >= 6);
        }

        @Override
        public void onFinish() {
            // Clearing the holder's field lets the next running bind create a fresh timer;
            // setGetProp is then called with the did this timer was created for.
            IHStatusCardViewHolder.this.cookingCountDownTimer = null;
            TokitManager.getDeviceManager().setGetProp(did);
        }

    }

}
