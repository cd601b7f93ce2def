/*
 * Renders one running-device card: each bind reads the device's cook status and shows one of three
 * views (cooking, scheduled, keep-warm), each with its own labels, background and time area. The
 * cooking countdown and the keep-warm counter live in fields shared by the bind path, the detach
 * listener and the countdown's own finish callback. Only one of the two timers writes tv_time at a
 * time. A bind keeps a running timer unless the device's time differs from it by 10 seconds or
 * more. For recipe cooking the card fetches the recipe's step data per recipe id and adds it to
 * the device's cover index to number the current step.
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
import com.fenlalia.core.iot.status.KCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.widget.CookingTimer;

public class KStatusCardViewHolder extends BaseViewHolder {

    private ObjectAnimator pauseAnimation;
    /**
     * 分开定时器 自动保温时只有保温倒计时 预约中只有预约组件 开始烹饪转菜谱或者自动保温时倒计时开始
     * 烹饪定时器
     */
    private CookingCountDownTimer cookingCountDownTimer;
    /**
     * 保温定时器
     */
    private CookingKeeWarm cookingKeeWarm;

    private LinearLayout ll_time;
    private TextView tv_time;

    private int cookingStep = 0;
    private int recipeIndex = 0;
    private long recipeId = -1;
    private boolean isRice = false;

    public KStatusCardViewHolder(View itemView) {
        super(itemView);
        ll_time = getView(R.id.ll_time);
        tv_time = getView(R.id.tv_time);
        // The 0.5-cycle interpolator traces one half sine per 2500 ms loop, so alpha goes 1 → 0.4
        // → 1 and repeats without end.
        pauseAnimation = ObjectAnimator.ofFloat(ll_time, View.ALPHA, 1, 0.4f);
        pauseAnimation.setDuration(2500);
        pauseAnimation.setRepeatCount(ValueAnimator.INFINITE);
        pauseAnimation.setInterpolator(new CycleInterpolator(0.5f));
        pauseAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Puts full opacity back so a stopped pulse never leaves the row dimmed.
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
        // Every bind hides these three again, so a recycled row never keeps a section from its
        // previous state.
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
                // Both timers are nulled as well as cancelled, because the bind code creates a new
                // timer only when its field is null.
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

    public static KStatusCardViewHolder create(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_device_running, parent, false);
        return new KStatusCardViewHolder(view);
    }

    public void getRecipeIndex(long recipeId) {
        // recipeId is set before the request, so repeated binds for the same recipe send only one
        // request, even while it is still in flight.
        if (this.recipeId != recipeId) {
            this.recipeId = recipeId;
            RecipeManager.getInstance().getRecipeCookStepIndex(String.valueOf(recipeId), new HttpCallback<RecipeIndex>() {
                @Override
                public void onSuccess(RecipeIndex result) {
                    // If the row was rebound to another recipe before this reply arrived, the
                    // reply is dropped.
                    if (KStatusCardViewHolder.this.recipeId != recipeId) {
                        return;
                    }
                    try {
                        // isRice is true only when the type string equals "1000"; it is passed to
                        // getCoverIndex on later binds.
                        recipeIndex = result.nonCookSteps;
                        isRice = "1000".equals(result.cookerRecipeType);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        // Setting the id to 0 makes the next bind fetch again, unless the menu id
                        // itself is 0.
                        KStatusCardViewHolder.this.recipeId = 0;
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    if (KStatusCardViewHolder.this.recipeId != recipeId) {
                        return;
                    }
                    KStatusCardViewHolder.this.recipeId = 0;
                }
            });
        }
    }

    public void setDeviceStatus(int pos, CDevice data) {
        setGone(R.id.ll_value);
        setGone(R.id.tv_step_tag);
        setGone(R.id.ll_pre);
        setGone(R.id.tv_k_cook_recipe_step);
        // The card's state comes from the device manager's cached status for this device id, not
        // from the CDevice passed in.
        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(data.getDid());
        KCookStatus status = cookStatus.toKCookStatus();
        // This uses recipeIndex and isRice from an earlier fetch, because getRecipeIndex runs
        // later in this method. On the first bind of a new recipe, the previous values (or 0 and
        // false) apply. With recipeIndex 2 and cover index 1, cookingStep is 3 and the tag shows
        // 4.
        cookingStep = recipeIndex + status.getCoverIndex(isRice);
        // Cooking wins over scheduled and keep-warm. If none match, no view branch runs and both
        // timers are left as they were.
        if (status.isCooking()) {
            setCookingView(status, data);
        } else if (status.isPre()) {
            setPreCookingView(status, data);
        } else if (status.isKeepWarm()) {
            setAutoKeepWarm(status, data);
        }
        setText(R.id.tv_device_name, DisplayUtils.setTextViewLine(data.getName(), 12));
        if (status.isRecipeType()) {
            //获取当前菜谱对应的步骤
            getRecipeIndex(status.getMenuId());
            TextView recipeStep = getView(R.id.tv_k_cook_recipe_step);
            //步骤标签放在卡片垂直中线上方
            recipeStep.setY(itemView.getHeight() / 2 - 100);
            recipeStep.setVisibility(View.VISIBLE);
            recipeStep.setText(String.valueOf(cookingStep + 1));
        }
    }

    private void setCookingView(KCookStatus status, CDevice data) {
        setGone(R.id.ll_pre);
        setVisible(R.id.ll_time);

        // Manual keep-warm during cooking uses the keep-warm layout; isCooking stays true there,
        // so the label still reads cooking.
        if (status.isManualKeepWarm()) {
            setAutoKeepWarm(status, data);
        } else {
            itemView.setBackgroundResource(R.drawable.device_status_card_run_bg);
            setText(R.id.tv_btn_action, "终止");
            setText(R.id.tv_status_name, status.getMenuName() + " | 烹饪中");
            // The keep-warm counter is stopped so only the cooking countdown writes tv_time.
            if (cookingKeeWarm != null) {
                cookingKeeWarm.cancel();
                cookingKeeWarm = null;
            }
            // Small drift between status pushes keeps the running countdown. Showing 600 s, a
            // report of 605 keeps it, while a report of 590 (difference exactly 10) restarts it at
            // 590.
            if (cookingCountDownTimer != null && cookingCountDownTimer.isNewTime(status.getCookCountDownTimer())) {
                cookingCountDownTimer.cancel();
                cookingCountDownTimer = null;
            }
            if (cookingCountDownTimer == null) {
                cookingCountDownTimer = new CookingCountDownTimer(status.getCookCountDownTimer(), tv_time, status.did);
                cookingCountDownTimer.start();
            }
            LogUtil.d("KStatusCardViewHolder:" + status.toString());
        }
    }

    /**
     * 设置预约的界面
     */
    private void setPreCookingView(KCookStatus status, CDevice data) {
        itemView.setBackgroundResource(R.drawable.device_status_card_pre_bg);
        setVisible(R.id.ll_pre);

        // The time area is hidden here, and the cooking countdown is stopped just below. The
        // keep-warm counter is not touched by this method.
        setGone(R.id.ll_time);

        setText(R.id.tv_btn_action, "取消");
        setText(R.id.tv_status_name, status.getMenuName() + " | 预约中");
        setText(R.id.tv_pre_start, CookUtils.getStartPreTimeStr(getContext(), status.getPreTime(), status.getCookTime()));
        setText(R.id.tv_pre_end, CookUtils.getEndPreTimeStr(getContext(), status.getPreTime()));
        if (cookingCountDownTimer != null) {
            cookingCountDownTimer.cancel();
            cookingCountDownTimer = null;
        }
    }

    /**
     * 自动保温
     */
    private void setAutoKeepWarm(KCookStatus status, CDevice data) {
        itemView.setBackgroundResource(R.drawable.device_status_card_auto_keep_warm_bg);
        setText(R.id.tv_btn_action, "取消");
        setGone(R.id.ll_pre);
        setVisible(R.id.ll_time);
        if (status.isCooking()) {
            setText(R.id.tv_status_name, status.getMenuName() + " | 烹饪中");
        } else {
            setText(R.id.tv_status_name, status.getMenuName() + " | 保温中");
        }
        if (cookingCountDownTimer != null) {
            cookingCountDownTimer.cancel();
            cookingCountDownTimer = null;
        }
        // Same 10-second rule as the cooking countdown, compared against the second field that
        // CookingKeeWarm inherits from CookingTimer.
        if (cookingKeeWarm != null && cookingKeeWarm.isNewTime(status.getKeepWarmTime())) {
            cookingKeeWarm.cancel();
            cookingKeeWarm = null;
        }
        if (cookingKeeWarm == null) {
            cookingKeeWarm = new CookingKeeWarm(tv_time);
            cookingKeeWarm.start(status.getKeepWarmTime());
        }
    }

    /**
     * 自动保温计时器
     */
    class CookingKeeWarm extends CookingTimer {

        private TextView textView;

        public CookingKeeWarm(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void onTick(long second) {
            // Whole seconds split into fields: 3725 gives h 1, m 2, s 5, shown as "01:02:05".
            int h = (int) ((second / 60) / 60);
            int m = (int) ((second / 60) - (h * 60));
            int s = (int) (second % 60);
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.format("%02d:%02d:%02d", h, m, s));
        }

        /**
         * 保温 10秒
         */
        public boolean isNewTime(long time) {
            // Uses the inherited second field, so the comparison reflects whatever CookingTimer
            // last stored there.
            return Math.abs(time - second) >= 10;
        }
    }

    /**
     * 烹饪计时器
     */
    class CookingCountDownTimer extends CountDownTimer {
        private TextView textView;
        private String did = "";
        private long currSecond = 0;

        public CookingCountDownTimer(long second, TextView textView, String did) {
            // The superclass works in milliseconds, so the second count is scaled by 1000 and one
            // tick is requested per second.
            super(second * 1000, 1000);
            this.textView = textView;
            this.did = did;
        }

        @Override
        public void onTick(long second) {
            // Remaining milliseconds are truncated to whole seconds, so 5999 ms shows as 00:00:05.
            second = second / 1000;
            int h = (int) ((second / 60) / 60);
            int m = (int) ((second / 60) - (h * 60));
            int s = (int) (second % 60);
            // The last shown value is kept for isNewTime, since the superclass exposes no
            // remaining time. It stays 0 until the first tick.
            currSecond = second;
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.format("%02d:%02d:%02d", h, m, s));
        }

        /**
         * 烹饪 10秒
         */
        public boolean isNewTime(long time) {
            return Math.abs(time - currSecond) >= 10;
        }

        @Override
        public void onFinish() {
            // The holder's field is cleared so the next bind in cooking state builds a fresh
            // countdown. The device id is then handed to the device manager's setGetProp.
            cookingCountDownTimer = null;
            TokitManager.getDeviceManager().setGetProp(did);
        }
    }
}
