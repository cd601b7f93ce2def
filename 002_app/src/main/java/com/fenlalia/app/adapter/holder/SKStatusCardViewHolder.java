/*
 * Drives one list card for a cooking device, choosing a cooking, reserved or keep-warm look from
 * the device manager's current status each time setDeviceStatus binds it. The cooking look runs a
 * CountDownTimer and the keep-warm look runs a CookingTimer subclass, and both write into tv_time.
 * Each view method stops the timer it does not use, so a row shows one clock. A running timer is
 * kept across rebinds unless the reported time drifts 10 s or more, so status refreshes do not
 * restart the display. For recipe cooking, a server lookup of the recipe's non-cook step count is
 * cached per recipe id and offsets the step number shown.
 */
package com.fenlalia.app.adapter.holder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.CountDownTimer;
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
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.SKCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.widget.CookingTimer;

public class SKStatusCardViewHolder extends BaseViewHolder {

    private TextView tv_time;
    private LinearLayout ll_time;
    private ObjectAnimator pauseAnimation;

    /**
     * Non-cook step count from the last successful lookup, 0 until one arrives. recipeId is the id
     * last requested and starts at -1, so the first recipe bind always asks.
     */
    private int recipeIndex = 0;
    private long recipeId = -1;
    private int cookingStep = 0;


    public SKStatusCardViewHolder(View itemView) {
        super(itemView);
        ll_time = getView(R.id.ll_time);
        tv_time = getView(R.id.tv_time);
        pauseAnimation = ObjectAnimator.ofFloat(ll_time, View.ALPHA, 1.0f, 0.4f);
        pauseAnimation.setDuration(2500);
        pauseAnimation.setRepeatCount(ValueAnimator.INFINITE);
        pauseAnimation.setInterpolator(new CycleInterpolator(0.5f));
        pauseAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ll_time.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ll_time.setAlpha(1);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        setGone(R.id.ll_value);
        setGone(R.id.tv_step_tag);
        setGone(R.id.ll_pre);
        // A row that leaves the window (recycled, or its list closed) stops its timers; the next
        // bind starts the one its state needs.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (cookingCountDownTimer != null) {
                    cookingCountDownTimer.cancel();
                    cookingCountDownTimer = null;
                }
                if (cookingKeeWarm != null) {
                    cookingKeeWarm.cancel();
                    cookingKeeWarm = null;
                }
            }
        });
    }

    public static SKStatusCardViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycle_item_device_running, parent, false);
        return new SKStatusCardViewHolder(view);
    }

    /**
     * Requests only when the recipe id changes, so rebinding the same recipe on every refresh
     * sends no request. Both callbacks compare the id they were made for with the current one and
     * drop answers for a recipe this row no longer shows. Setting recipeId to 0 after a failure or
     * a null answer makes the next bind of the same recipe ask again.
     */
    public void getRecipeIndex(long recipeId) {
        if (this.recipeId != recipeId) {
            this.recipeId = recipeId;
            RecipeManager.getInstance().getRecipeCookStepIndex(String.valueOf(recipeId), new HttpCallback<RecipeIndex>() {
                @Override
                public void onSuccess(RecipeIndex recipeIndex) {
                    if (SKStatusCardViewHolder.this.recipeId != recipeId) {
                        return;
                    }
                    try {
                        SKStatusCardViewHolder.this.recipeIndex = recipeIndex.nonCookSteps;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        SKStatusCardViewHolder.this.recipeId = 0;
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    if (SKStatusCardViewHolder.this.recipeId != recipeId) {
                        return;
                    }
                    SKStatusCardViewHolder.this.recipeId = 0;
                }
            });
        }
    }

    public void setDeviceStatus(int position, CDevice cDevice) {
        setGone(R.id.ll_value);
        setGone(R.id.tv_step_tag);
        setGone(R.id.ll_pre);
        // The status is looked up by device id in the device manager rather than read from the
        // passed device, then converted to its SK form.
        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(cDevice.getDid());
        SKCookStatus skCookStatus = cookStatus.toSKCookStatus();
        // The first matching check wins. A status matching none leaves the card's look and any
        // running timer as they were.
        if (skCookStatus.isCooking()) {
            setCookingView(skCookStatus, cDevice);
        } else if (skCookStatus.isPre()) {
            setPreCookingView(skCookStatus, cDevice);
        } else if (skCookStatus.isKeepWarm()) {
            setAutoKeepWarm(skCookStatus, cDevice);
        }
        setText(R.id.tv_device_name, DisplayUtils.setTextViewLine(cDevice.getName(), 12));
        // Uses the count stored by an earlier lookup, and an answer to the request below shows on
        // a later bind. Example: a stored count of 3 shows step 4.
        cookingStep = recipeIndex + 1;
        if (skCookStatus.isRecipeType()) {
            getRecipeIndex(skCookStatus.getMenuId());
            TextView tv_recipe_step = getView(R.id.tv_k_cook_recipe_step);
            // Positions the label from the row's current height, so a 300 px row puts it at y 50.
            // Before layout the height is 0 and the label goes to -100.
            tv_recipe_step.setY(itemView.getHeight()/2-100);
            tv_recipe_step.setVisibility(View.VISIBLE);
            tv_recipe_step.setText(String.valueOf(cookingStep));
        }
    }

    /**
     * After any of the three view methods at most one of these is running, because each cancels
     * the one it does not use. The detach listener cancels both.
     */
    private CookingCountDownTimer cookingCountDownTimer;
    private CookingKeeWarm cookingKeeWarm;

    private void setCookingView(SKCookStatus cookStatus, CDevice cDevice) {
        // menu 4 is shown with the keep-warm card
        if (cookStatus.isManualKeepWarm()) {
            setAutoKeepWarm(cookStatus, cDevice);
        } else {
            setVisible(R.id.ll_time);
            setGone(R.id.ll_pre);
            itemView.setBackgroundResource(R.drawable.device_status_card_run_bg);
            setText(R.id.tv_btn_action, "终止");
            setText(R.id.tv_status_name, cookStatus.getMenuName() + " | 烹饪中");
            // Both timers write tv_time, so the keep-warm one is stopped before cooking takes
            // over.
            if (cookingKeeWarm != null) {
                cookingKeeWarm.cancel();
                cookingKeeWarm = null;
            }
            // Keeps the running countdown unless the report moved 10 s or more from it. Example:
            // counting at 300 s, a report of 305 keeps it, while 290 (a difference of 10) cancels
            // it and the block below starts a new one from 290.
            if (cookingCountDownTimer != null && cookingCountDownTimer.isNewTime(cookStatus.getCookCountDownTimer())) {
                cookingCountDownTimer.cancel();
                cookingCountDownTimer = null;
            }
            if (cookingCountDownTimer == null) {
                cookingCountDownTimer = new CookingCountDownTimer(cookStatus.getCookCountDownTimer(), tv_time, cookStatus.getStatusCode());
                cookingCountDownTimer.start();
            }
            LogUtil.d("SKStatusCardViewHolder:" + cookStatus.toString());
        }

    }

    /**
     * A reservation has no clock, so both timers are stopped and the time row is swapped for the
     * reservation start and end text.
     */
    private void setPreCookingView(SKCookStatus cookStatus, CDevice cDevice) {
        itemView.setBackgroundResource(R.drawable.device_status_card_pre_bg);
        setVisible(R.id.ll_pre);
        setGone(R.id.ll_time);
        setText(R.id.tv_btn_action, "取消");
        setText(R.id.tv_status_name, cookStatus.getMenuName() + " | 预约中");
        setText(R.id.tv_pre_start, CookUtils.getStartPreTimeStr(getContext(), cookStatus.getPreTime(), cookStatus.getCookTime()));
        setText(R.id.tv_pre_end, CookUtils.getEndPreTimeStr(getContext(), cookStatus.getPreTime()));
        if (cookingCountDownTimer != null) {
            cookingCountDownTimer.cancel();
            cookingCountDownTimer = null;
        }
        if (cookingKeeWarm != null) {
            cookingKeeWarm.cancel();
            cookingKeeWarm = null;
        }
    }

    private void setAutoKeepWarm(SKCookStatus cookStatus, CDevice cDevice) {
        itemView.setBackgroundResource(R.drawable.device_status_card_auto_keep_warm_bg);
        setText(R.id.tv_btn_action, "取消");
        setVisible(R.id.ll_time);
        setGone(R.id.ll_pre);
        // Manual keep-warm arrives here from setCookingView while still cooking, so the title
        // keeps the cooking label. Only a status that is not cooking gets the other label.
        if (cookStatus.isCooking()) {
            setText(R.id.tv_status_name, cookStatus.getMenuName() + " | 烹饪中");
        } else {
            setText(R.id.tv_status_name, cookStatus.getMenuName() + " | 保温中");
        }
        if (cookingCountDownTimer != null) {
            cookingCountDownTimer.cancel();
            cookingCountDownTimer = null;
        }
        if (cookingKeeWarm != null && cookingKeeWarm.isNewTime(cookStatus.getKeepWarmTime())) {
            cookingKeeWarm.cancel();
            cookingKeeWarm = null;
        }
        if (cookingKeeWarm == null) {
            cookingKeeWarm = new CookingKeeWarm();
            cookingKeeWarm.start(cookStatus.getKeepWarmTime());
        }
    }

    /**
     * Counts down from the reported seconds in 1 s ticks, writing hh:mm:ss to the given view and
     * recording the last second shown for the drift check.
     */
    class CookingCountDownTimer extends CountDownTimer {

        private TextView textView;
        private int statusCode = 2;
        private long currSecond = 0;

        public CookingCountDownTimer(long second, TextView textView, int statusCode) {
            super(second * 1000, 1000);
            this.textView = textView;
            this.statusCode = statusCode;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long second = millisUntilFinished / 1000;
            // Example: 3725 s gives h 1, m 62 - 60 = 2, s 5, shown as 01:02:05.
            int h = (int) (second / 60 / 60);
            int m = (int) (second / 60 - h * 60);
            int s = (int) (second % 60);
            // Stays 0 until the first tick, so before then any report of 10 s or more counts as
            // new.
            currSecond = second;

            textView.setVisibility(View.VISIBLE);
            textView.setText(String.format("%02d:%02d:%02d", h, m, s));
        }

        // true when the reported remaining time drifted 10 s or more from the running countdown
        public boolean isNewTime(long second) {
            return (Math.abs(second - currSecond)) >= 10;
        }

        @Override
        public void onFinish() {
            // Clears the outer reference so the next cooking bind creates a fresh timer instead of
            // keeping a finished one.
            cookingCountDownTimer = null;
        }
    }

    /**
     * Keep-warm clock built on CookingTimer. start is given the reported keep-warm time, and each
     * onTick receives a second count that is shown in tv_time as hh:mm:ss. isNewTime compares a
     * report with the second field inherited from CookingTimer.
     */
    class CookingKeeWarm extends CookingTimer {
        @Override
        public void onTick(long second) {
            int h = (int) (second / 60 / 60);
            int m = (int) (second / 60 - h * 60);
            int s = (int) (second % 60);
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(String.format("%02d:%02d:%02d", h, m, s));
        }

        public boolean isNewTime(long second) {
            return Math.abs(second - this.second) >= 10;
        }
    }
}
