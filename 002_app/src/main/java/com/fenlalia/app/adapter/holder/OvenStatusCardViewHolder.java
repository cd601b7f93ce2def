/*
 * Shows one oven's live state on a list card. setStatus fills the shared fields, works out the
 * recipe step number, starts or pauses the pulse animation and stops the countdown when the oven
 * is not cooking. It then hands off to at most one state method, chosen by the first matching
 * flag. Each state method sets the status text, background, button label and a fixed h:m:s time.
 * Only the cooking state runs a CookingTimer, which rewrites the time label every second. The
 * timer, animator, requested recipe id and fetched step count live on the holder, so a recycled
 * card carries them into its next bind.
 */
package com.fenlalia.app.adapter.holder;

import android.animation.ObjectAnimator;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.RecipeIndex;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.status.OvenCookStatus;
import com.fenlalia.core.utils.DisplayUtils;

public class OvenStatusCardViewHolder extends BaseViewHolder {

    /**
     * Number of non-cook steps fetched for recipeId, added to the device phase when numbering
     * recipe steps. It stays 0 until a fetch succeeds and keeps its last value when the recipe
     * changes.
     */
    private int recipeIndex = 0;
    /**
     * Recipe whose step index was last requested. -1 means none, so the next recipe bind requests
     * again.
     */
    private long recipeId = -1;

    private int cookingStep = 0;

    public OvenStatusCardViewHolder(View itemView) {
        super(itemView);
        View tv_time = itemView.findViewById(R.id.tv_time);
        // Pulse for paused states. CycleInterpolator(0.5) takes the time label's alpha from 0.4
        // toward 0.1 and back over each 1.5 s cycle, repeating until paused.
        pauseAnim = ObjectAnimator.ofFloat(tv_time, View.ALPHA, 0.4f, 0.1f);
        pauseAnim.setDuration(1500);
        pauseAnim.setRepeatCount(ObjectAnimator.INFINITE);
        pauseAnim.setInterpolator(new CycleInterpolator(0.5f));
        // A card that leaves the window (recycled, or its list closed) stops its countdown; the
        // next cooking bind starts a new one.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // onFinish here drops the TextView reference. Clearing the field makes
                // setCookingView build a fresh timer.
                if (cookingTimer != null) {
                    cookingTimer.cancel();
                    cookingTimer.onFinish();
                    cookingTimer = null;
                }
            }
        });
    }

    /**
     * Requests the recipe's non-cook step count only when the id differs from the one last
     * requested. The result lands asynchronously in recipeIndex.
     */
    public void getRecipeIndex(long recipeId) {
        if (this.recipeId != recipeId) {
            // The id is stored before the response arrives, so repeat binds for the same recipe do
            // not send another request.
            this.recipeId = recipeId;
            RecipeManager.getInstance().getRecipeCookStepIndex(String.valueOf(recipeId), new HttpCallback<RecipeIndex>() {
                @Override
                public void onSuccess(RecipeIndex result) {
                    // A response for a recipe this holder has since moved past is dropped.
                    if (OvenStatusCardViewHolder.this.recipeId != recipeId) {
                        return;
                    }
                    // A null result throws here. Resetting recipeId lets the next recipe bind
                    // request again.
                    try {
                        recipeIndex = result.nonCookSteps;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        OvenStatusCardViewHolder.this.recipeId = -1;
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    if (OvenStatusCardViewHolder.this.recipeId != recipeId) {
                        return;
                    }
                    // A failure also resets the id, so the next recipe bind retries.
                    OvenStatusCardViewHolder.this.recipeId = -1;
                }
            });
        }
    }

    public static OvenStatusCardViewHolder create(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_device_oven_running, parent, false);
        return new OvenStatusCardViewHolder(view);
    }

    /**
     * Countdown for the cooking state. It stays set after a natural finish until the attach
     * listener, setStatus or setCookingView clears it.
     */
    private CookingTimer cookingTimer;
    private ObjectAnimator pauseAnim;

    public void setStatus(OvenCookStatus status, CDevice device) {
        LogUtil.d(status.toString());
        setText(R.id.tv_device_name, DisplayUtils.setTextViewLine(device.getName(),12));
        setText(R.id.tv_recipe_name, status.getMenuName());
        setText(R.id.tv_temp, String.valueOf(status.getTempCentre()));

        // Visibility is reset on every bind because a recycled card may carry views hidden by an
        // earlier state. The state methods below may hide them again.
        setVisible(R.id.tv_recipe_name);
        setVisible(R.id.tv_time);
        setVisible(R.id.group_temp);

        if (status.isManualCook()) {
            setGone(R.id.tv_recipe_name);
        }

        if (status.isMoreCook()) {
            setVisible(R.id.tv_step);
            // The phase is 0-based: phase 0 shows as segment 1.
            setText(R.id.tv_step, String.format("第%d段", status.getCookPhase() + 1));
        } else {
            setGone(R.id.tv_step);
        }

        if (status.isRecipeCook()) {
            // Example: phase 2 with recipeIndex 3 gives step 5, shown as 6. In an add-step phase
            // it gives 6, shown as 7.
            cookingStep = status.getCookPhase() + recipeIndex;
            if (status.isAddStepPhase()) {
                cookingStep = status.getCookPhase() + recipeIndex + 1;
            }
            TextView tv_recipe_step = (TextView) getView(R.id.tv_recipe_step);
            // The Y position is half the card's current height minus 60 px, using integer
            // division. A 300 px card puts the label at 90.
            tv_recipe_step.setY(itemView.getHeight() / 2 - 60);
            tv_recipe_step.setVisibility(View.VISIBLE);
            tv_recipe_step.setText(String.valueOf(cookingStep + 1));
            // The fetch runs after the number is drawn, so a newly fetched count only shows on the
            // next status update.
            getRecipeIndex(status.getMenuId());
        } else {
            setGone(R.id.tv_recipe_step);
        }

        // Leaving the cooking state discards the countdown, so a later return to cooking starts
        // from the device's new value.
        if (!status.isCooking() && cookingTimer != null) {
            cookingTimer.cancel();
            cookingTimer.onFinish();
            cookingTimer = null;
        }

        // Pausing the animator leaves alpha mid-cycle. The state methods below then set alpha
        // explicitly.
        if (status.isPause() || status.isUnpackPause()) {
            pauseAnim.start();
        } else {
            pauseAnim.pause();
        }

        // Only the first matching flag is drawn. When none match, the status text, background,
        // time and button keep the values from the card's previous bind.
        if (status.isPreheating()) {
            setPreheatingView(status);

        } else if (status.isPreheatPause()) {
            setPreheatPauseView(status);

        } else if (status.isPreheatFinish()) {
            setPreheatFinishView(status);

        } else if (status.isCooking()) {
            setCookingView(status);

        } else if (status.isPause()) {
            setPauseView(status);

        } else if (status.isUnpackPause() || status.isPreheatOpenDooor()) {
            setUnpackPause(status);

        } else if (status.isUnpackCooling()) {
            setUnpackCoolingView(status);

        } else if (status.isPreheatCooling()) {
            setPreheatCooling(status);

        } else if (status.isCoolFinish()) {
            setCoolFinish(status);

        } else if (status.isCloseContinue()) {
            setCloseContinue(status);

        } else if (status.isUnpackRefill()) {
            setUnpackRefillView(status);

        } else if (status.isClosedRefillFinish()) {
            setClosedRefillFinishView(status);

        }
    }

    private void setPreheatingView(OvenCookStatus status) {
        setText(R.id.tv_status, "预热中");
        setBackgroundResource(R.id.const_layout, R.drawable.oven_device_status_card_cooking_bg_1);
        // Seconds to h:m:s: 3725 s gives 1, 62 - 60 = 2 and 5, shown as 01:02:05. Hours do not
        // wrap, so 100 hours shows as 100:00:00. The label is fixed and dimmed, not ticking.
        long second = status.getCountDownTimer();
        int h = (int) ((second / 60) / 60);
        int m = (int) ((second / 60) - h * 60);
        int s = (int) (second % 60);
        setText(R.id.tv_time, String.format("%02d:%02d:%02d", h, m, s));
        setAlpha(R.id.tv_time, 0.4f);
        setText(R.id.tv_btn_action, "终止");

        // A recipe preheat hides the time entirely.
        if (status.isRecipeCook()) {
            setGone(R.id.tv_time);
        } else {
            setVisible(R.id.tv_time);
        }
    }

    private void setPreheatPauseView(OvenCookStatus status) {
        setText(R.id.tv_status, "预热暂停");
        setBackgroundResource(R.id.const_layout, R.drawable.oven_device_status_card_cooking_bg_2);
        long second = status.getCountDownTimer();
        int h = (int) ((second / 60) / 60);
        int m = (int) ((second / 60) - h * 60);
        int s = (int) (second % 60);
        setText(R.id.tv_time, String.format("%02d:%02d:%02d", h, m, s));
        setAlpha(R.id.tv_time, 0.4f);
        setText(R.id.tv_btn_action, "继续");

        if (status.isRecipeCook()) {
            setGone(R.id.tv_time);
        } else {
            setVisible(R.id.tv_time);
        }
    }

    private void setPreheatFinishView(OvenCookStatus status) {
        setText(R.id.tv_status, "预热完成");
        setBackgroundResource(R.id.const_layout, R.drawable.oven_device_status_card_cooking_bg_2);
        long second = status.getCountDownTimer();
        int h = (int) ((second / 60) / 60);
        int m = (int) ((second / 60) - h * 60);
        int s = (int) (second % 60);
        setText(R.id.tv_time, String.format("%02d:%02d:%02d", h, m, s));
        setAlpha(R.id.tv_time, 0.4f);
        setText(R.id.tv_btn_action, "继续");

        // A recipe cook hides the temperature here and shows a prompt to continue instead of the
        // plain finish text.
        if (status.isRecipeCook()) {
            setGone(R.id.group_temp);
            setText(R.id.tv_status, "预热完成请继续");
        } else {
            setVisible(R.id.group_temp);
        }
    }

    private void setCookingView(OvenCookStatus status) {
        setText(R.id.tv_status, "烹饪中");
        setBackgroundResource(R.id.const_layout, R.drawable.oven_device_status_card_cooking_bg_3);

        // A running timer is kept unless the device time differs by at least 10 s. If the last
        // local tick was 300, a device value of 305 keeps it and 315 restarts it.
        if (cookingTimer != null && cookingTimer.isNewTime(status.getCountDownTimer())) {
            cookingTimer.cancel();
            cookingTimer.onFinish();
            cookingTimer = null;
        }
        if (cookingTimer == null) {
            TextView textView = (TextView) getView(R.id.tv_time);
            cookingTimer = new CookingTimer(status.getCountDownTimer(), textView);
            cookingTimer.start();
        }
        // Full alpha marks the live countdown, against the 0.4 used by the fixed states.
        setAlpha(R.id.tv_time, 1.0f);
        setText(R.id.tv_btn_action, "终止");

        if (status.isRecipeCook()) {
            setGone(R.id.group_temp);
        } else {
            setVisible(R.id.group_temp);
        }
    }

    private void setPauseView(OvenCookStatus status) {
        setText(R.id.tv_status, "暂停中");
        setBackgroundResource(R.id.const_layout, R.drawable.oven_device_status_card_cooking_bg_2);
        // In this state the pulse started in setStatus keeps animating this label's alpha.
        long second = status.getCountDownTimer();
        int h = (int) ((second / 60) / 60);
        int m = (int) ((second / 60) - h * 60);
        int s = (int) (second % 60);
        setText(R.id.tv_time, String.format("%02d:%02d:%02d", h, m, s));
        setAlpha(R.id.tv_time, 0.4f);
        setText(R.id.tv_btn_action, "继续");

        if (status.isRecipeCook()) {
            setGone(R.id.group_temp);
        } else {
            setVisible(R.id.group_temp);
        }
    }

    private void setUnpackPause(OvenCookStatus status) {
        setText(R.id.tv_status, "请关箱门继续");
        setBackgroundResource(R.id.const_layout, R.drawable.oven_device_status_card_cooking_bg_2);
        long second = status.getCountDownTimer();
        int h = (int) ((second / 60) / 60);
        int m = (int) ((second / 60) - h * 60);
        int s = (int) (second % 60);
        setText(R.id.tv_time, String.format("%02d:%02d:%02d", h, m, s));
        setAlpha(R.id.tv_time, 0.4f);
        setText(R.id.tv_btn_action, "终止");

        if (status.isRecipeCook()) {
            setGone(R.id.group_temp);
        } else {
            setVisible(R.id.group_temp);
        }
    }

    private void setUnpackCoolingView(OvenCookStatus status) {
        setText(R.id.tv_status, "请开箱门降温");
        setBackgroundResource(R.id.const_layout, R.drawable.oven_device_status_card_cooking_bg_4);
        long second = status.getCountDownTimer();
        int h = (int) ((second / 60) / 60);
        int m = (int) ((second / 60) - h * 60);
        int s = (int) (second % 60);
        setText(R.id.tv_time, String.format("%02d:%02d:%02d", h, m, s));
        setAlpha(R.id.tv_time, 0.4f);
        setText(R.id.tv_btn_action, "终止");

        // The cooling states hide the time rather than the temperature for recipe cooks.
        if (status.isRecipeCook()) {
            setGone(R.id.tv_time);
        } else {
            setVisible(R.id.tv_time);
        }
    }

    private void setPreheatCooling(OvenCookStatus status) {
        setText(R.id.tv_status, "开箱门降温中");
        setBackgroundResource(R.id.const_layout, R.drawable.oven_device_status_card_cooking_bg_4);
        long second = status.getCountDownTimer();
        int h = (int) ((second / 60) / 60);
        int m = (int) ((second / 60) - h * 60);
        int s = (int) (second % 60);
        setText(R.id.tv_time, String.format("%02d:%02d:%02d", h, m, s));
        setAlpha(R.id.tv_time, 0.4f);
        setText(R.id.tv_btn_action, "终止");

        if (status.isRecipeCook()) {
            setGone(R.id.tv_time);
        } else {
            setVisible(R.id.tv_time);
        }
    }

    private void setCoolFinish(OvenCookStatus status) {
        setText(R.id.tv_status, "请关箱门继续");
        setBackgroundResource(R.id.const_layout, R.drawable.oven_device_status_card_cooking_bg_4);
        long second = status.getCountDownTimer();
        int h = (int) ((second / 60) / 60);
        int m = (int) ((second / 60) - h * 60);
        int s = (int) (second % 60);
        setText(R.id.tv_time, String.format("%02d:%02d:%02d", h, m, s));
        setAlpha(R.id.tv_time, 0.4f);
        setText(R.id.tv_btn_action, "终止");
        if (status.isRecipeCook()) {
            setGone(R.id.tv_time);
        } else {
            setVisible(R.id.tv_time);
        }
    }

    private void setCloseContinue(OvenCookStatus status) {
        setText(R.id.tv_status, "请确认继续烹饪");
        setBackgroundResource(R.id.const_layout, R.drawable.oven_device_status_card_cooking_bg_2);
        // getTimeTotal is treated as minutes: 45 becomes 2700 s and shows as 00:45:00, so seconds
        // are always 00.
        long second = status.getTimeTotal() * 60;
        int h = (int) ((second / 60) / 60);
        int m = (int) ((second / 60) - h * 60);
        int s = (int) (second % 60);
        setText(R.id.tv_time, String.format("%02d:%02d:%02d", h, m, s));
        setAlpha(R.id.tv_time, 0.4f);
        setText(R.id.tv_btn_action, "继续");

        if (status.isRecipeCook()) {
            setGone(R.id.group_temp);
            setText(R.id.tv_status, "降温完成请继续");
        } else {
            setVisible(R.id.group_temp);
        }
    }

    private void setUnpackRefillView(OvenCookStatus status) {
        setText(R.id.tv_status, "请确认继续烹饪");
        setBackgroundResource(R.id.const_layout, R.drawable.oven_device_status_card_cooking_bg_2);
        long second = status.getTimeTotal() * 60;
        int h = (int) ((second / 60) / 60);
        int m = (int) ((second / 60) - h * 60);
        int s = (int) (second % 60);
        setText(R.id.tv_time, String.format("%02d:%02d:%02d", h, m, s));
        // The refill states show the total time at full alpha, unlike the other fixed states.
        setAlpha(R.id.tv_time, 1f);
        setText(R.id.tv_btn_action, "终止");

        if (status.isRecipeCook()) {
            setGone(R.id.group_temp);
            // A recipe cook replaces the status text with an open-door prompt and hides the
            // temperature.
            setText(R.id.tv_status, "请开箱门继续");
        } else {
            setVisible(R.id.group_temp);
        }
    }

    private void setClosedRefillFinishView(OvenCookStatus status) {
        setText(R.id.tv_status, "请关箱门继续");
        setBackgroundResource(R.id.const_layout, R.drawable.oven_device_status_card_cooking_bg_2);
        long second = status.getTimeTotal() * 60;
        int h = (int) ((second / 60) / 60);
        int m = (int) ((second / 60) - h * 60);
        int s = (int) (second % 60);
        setText(R.id.tv_time, String.format("%02d:%02d:%02d", h, m, s));
        setAlpha(R.id.tv_time, 1f);
        setText(R.id.tv_btn_action, "终止");
        if (status.isRecipeCook()) {
            setGone(R.id.group_temp);
            // A recipe cook swaps in a prompt to close the door once done.
            setText(R.id.tv_status, "完成后请关门继续");
        } else {
            setVisible(R.id.group_temp);
        }
    }


    /**
     * Counts down from the device's remaining seconds, rewriting the time label once per second.
     * It keeps the last shown value for drift checks.
     */
    class CookingTimer extends CountDownTimer {

        /**
         * Last whole second shown. It is 0 until the first tick, so before then isNewTime compares
         * the device time against 0.
         */
        private long currSecond = 0;

        public CookingTimer(long second, TextView tv_time) {
            // The device gives seconds. CountDownTimer takes milliseconds, here with a one-second
            // interval.
            super(second * 1000, 1000);
            this.tv_time = tv_time;
        }

        private TextView tv_time;

        @Override
        public void onTick(long millis) {
            // Milliseconds are floored to whole seconds: 299980 ms gives 299, shown as 00:04:59.
            long second = millis / 1000;

            int h = (int) ((second / 60) / 60);
            int m = (int) ((second / 60) - h * 60);
            int s = (int) (second % 60);
            currSecond = second;
            // The label is shown again on every tick, whatever visibility an earlier bind left.
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(String.format("%02d:%02d:%02d", h, m, s));
        }

        // True when the device's remaining time has drifted 10 seconds or more from the local countdown
        public boolean isNewTime(long time){
            return Math.abs((time - currSecond)) >= 10;
        }

        @Override
        public void onFinish() {
            // After a natural finish the timer stays in cookingTimer. A new one is made only when
            // isNewTime trips, the oven leaves the cooking state or the card leaves the window.
            tv_time = null;
        }
    }

}
