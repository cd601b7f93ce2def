/*
 * Binds one device's cooking status to a card in a list. updateDeviceStatus reads the device's
 * CookStatus through TokitManager, copies its fields into this holder and cancels any running
 * timers. It then hands off to one update*View method chosen by the status flags, or to none when
 * the device is finished, in standby or matches no branch. Each of those methods sets the card
 * background, the name and status texts, and which of the message, time, pressure, tip, action and
 * stage rows show. Timed states start a countdown or a CookingTimer that rewrites tvTime, and the
 * stage label adds a per-recipe step count fetched over HTTP and cached in the holder.
 */
package com.fenlalia.app.adapter.holder;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.EPCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.widget.CookingTimer;

/**
 * The holder is reused across binds, so every update*View method sets the visibility of the same
 * nine views rather than relying on layout defaults; otherwise a row shown for one state would
 * linger into the next.
 */
public class EPCStatusCardViewHolder extends BaseViewHolder {

    /**
     * Context of the parent ViewGroup, used to resolve strings, format patterns and background
     * drawables.
     */
    private Context mContext;

    private LinearLayout llDevice;
    private TextView tvDeviceName;
    private TextView tvDeviceStatus;

    private LinearLayout llMessage;
    private ImageView ivMessage;
    private TextView tvMessage;

    private LinearLayout llTime;
    private TextView tvTime;

    private LinearLayout llPress;
    private TextView tvPress;
    private TextView tvPressUnit;

    private LinearLayout llTip;
    private ImageView ivTip;
    private TextView tvTip;

    private TextView tvAction;
    private TextView tvCookStage;

    /**
     * Counts down the remaining hold-pressure or non-pressure cooking seconds into tvTime; null
     * when none runs, and its own onFinish clears it.
     */
    private CookingCountDownTimer mCookingCountDownTimer;
    /**
     * Timer shared by both keep-warm views and the KGSZ view, feeding tvTime through
     * CookingTimer's onTick.
     */
    private CookingPositiveTimer mCookingPositiveTimer;
    private CDevice mDevice;

    /**
     * Recipe whose ready-step count is cached or being fetched; stays 0 until a running recipe has
     * been seen.
     */
    private int mRecipeId;
    /**
     * Count returned by RecipeManager for mRecipeId and added to the device's step count to form
     * the stage label; it keeps the previous recipe's value until a new fetch succeeds.
     */
    private int mRecipeReadyCookStepCount;

    /**
     * True once the count for mRecipeId has loaded; a failed request clears it so that the next
     * status update retries.
     */
    private boolean isUpdateRecipeReadyCookStep;

    /**
     * Snapshot of the EPCookStatus taken on each updateDeviceStatus call; the update*View methods
     * read only these fields. The hold-pressure and non-pressure times are treated as seconds,
     * since CookingCountDownTimer multiplies them by 1000.
     */
    private String mDeviceName;
    private String mMenuName;
    private long mDeviceScheduleFinishCookingTime;
    private long mDeviceCookingTime;
    private long mKeepWarmTime;
    private long mKGSZTime;
    private long mHoldPressTime;
    private long mNonPressCookingTime;
    private long mPress;
    private int mCookingStepCount;
    private boolean isCurrentCookingRecipe;
    private boolean isDeviceCoverLock;
    private boolean isDeviceCoverOpen;

    /**
     * Views are looked up once here and reused on every later bind.
     */
    public EPCStatusCardViewHolder(Context mContext, View itemView) {
        super(itemView);
        this.mContext = mContext;
        initView();
    }

    /**
     * Inflates with attachToRoot false, so the parent's layout params apply but adding the view to
     * the parent is left to the caller.
     */
    public static EPCStatusCardViewHolder create(ViewGroup parent, @LayoutRes int layoutId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new EPCStatusCardViewHolder(parent.getContext(), view);
    }

    /**
     * Caches every child view the update methods touch, so binds need no lookups.
     */
    private void initView() {
        llDevice = getView(R.id.ll_device);
        tvDeviceName = getView(R.id.tv_device_name);
        tvDeviceStatus = getView(R.id.tv_device_status);
        llMessage = getView(R.id.ll_message);
        ivMessage = getView(R.id.iv_message);
        tvMessage = getView(R.id.tv_message);
        llTime = getView(R.id.ll_time);
        tvTime = getView(R.id.tv_time);
        llPress = getView(R.id.ll_press);
        tvPress = getView(R.id.tv_press);
        tvPressUnit = getView(R.id.tv_press_unit);
        llTip = getView(R.id.ll_tip);
        ivTip = getView(R.id.iv_tip);
        tvTip = getView(R.id.tv_tip);
        tvAction = getView(R.id.tv_action);
        tvCookStage = getView(R.id.tv_cook_stage);
    }

    /**
     * Fetches how many ready steps the recipe has and stores that count for the stage label. The
     * call returns at once, and the views read mRecipeReadyCookStepCount synchronously, so a
     * freshly fetched count appears only on a later updateDeviceStatus.
     */
    private void getRecipeReadyCookStep(final int recipeId) {
        // Skips the request when this recipe's count is already loaded. While a request is still
        // pending the flag is false, so a repeat update sends another one.
        if (mRecipeId == recipeId && isUpdateRecipeReadyCookStep) {
            return;
        }

        // Recorded before the request so that a response for an older recipe can be recognised and
        // dropped.
        mRecipeId = recipeId;
        RecipeManager.getInstance().getRecipeNonCookSteps(String.valueOf(mRecipeId), new HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                // recipeId is the value captured when the request was sent. If mRecipeId has since
                // moved on, the result is ignored. Example: a request for 12 goes out, the device
                // switches to 15, and the reply for 12 is then discarded.
                if (result == null || recipeId != mRecipeId) {
                    return;
                }

                // The flag is set together with the count; both are read on the next bind.
                isUpdateRecipeReadyCookStep = true;
                mRecipeReadyCookStepCount = result;
            }

            @Override
            public void onFailure(int code, String msg) {
                // Clearing the flag makes the next update with the same recipe request again; the
                // stored count is left as it was.
                isUpdateRecipeReadyCookStep = false;
            }
        });
    }

    /**
     * Entry point for each bind or refresh, and the order matters. Fields are copied first because
     * every update*View method reads them. Timers are cancelled before dispatch, so the view
     * methods' null checks start a fresh timer from the device's current time rather than keeping
     * the old one running.
     */
    public void updateDeviceStatus(CDevice device) {
        mDevice = device;

        // The device is expected to have a CookStatus here, because toEPCookStatus is called on
        // the result directly.
        CookStatus status = TokitManager.getDeviceManager().getCookStatus(mDevice.getDid());
        EPCookStatus cookStatus = status.toEPCookStatus();

        mDeviceName = mDevice.getName();
        mMenuName = cookStatus.getMenuName();
        mDeviceScheduleFinishCookingTime = cookStatus.getDeviceScheduleFinishCookingTime();
        mDeviceCookingTime = cookStatus.getDeviceCookingTime();
        mKeepWarmTime = cookStatus.getDeviceKeepWarmTime();
        mKGSZTime = cookStatus.getDeviceKGSZTime();
        mHoldPressTime = cookStatus.getDeviceHoldPressTime();
        mNonPressCookingTime = cookStatus.getNonPressCookingTime();
        mPress = cookStatus.getDevicePress();
        mCookingStepCount = cookStatus.getDeviceCookingStepCount();
        isCurrentCookingRecipe = cookStatus.isCurrentCookingRecipe();
        isDeviceCoverLock = cookStatus.isDeviceCoverLock();
        isDeviceCoverOpen = cookStatus.isDeviceCoverOpen();

        // The ready-step count is requested only while a recipe is running; the menu id is
        // narrowed to int for the lookup.
        if (isCurrentCookingRecipe) {
            getRecipeReadyCookStep((int) cookStatus.getMenuId());
        }

        // Both timers are dropped on each bind, including finish and standby states where no view
        // method restarts them, so tvTime stays at its last shown value.
        if (mCookingCountDownTimer != null) {
            mCookingCountDownTimer.cancel();
            mCookingCountDownTimer = null;
        }

        if (mCookingPositiveTimer != null) {
            mCookingPositiveTimer.cancel();
            mCookingPositiveTimer = null;
        }

        // Branch order settles overlaps: a schedule comes first, stand-alone functions next, and
        // cooking stages last. Keep-warm counts as stand-alone only when isKeepWarmFunction is
        // also true; otherwise a keep-warm status falls into the cooking branch, where the stage
        // flags pick the view. The stage-finish, cooking-finish and standby cases call nothing, so
        // the card keeps the texts and visibilities of the previous bind.
        if (cookStatus.isSchedule()) {
            // 预约
            updateScheduleView();
        } else if ((cookStatus.isKeepWarm() && cookStatus.isKeepWarmFunction()) || cookStatus.isKGSZFunction()
                || cookStatus.isPressureRelief()) {
            // 独立功能
            if (cookStatus.isKeepWarm() && cookStatus.isKeepWarmFunction()) {
                // 保温
                updateKeepWarmView();
            } else if (cookStatus.isKGSZFunction()) {
                // Shares the count-up timer with keep-warm, but its rows switch on the cover being
                // open rather than locked.
                updateKGSZView();
            } else if (cookStatus.isPressureRelief()) {
                // 排气
                updatePressureReliefView();
            }
        } else if (cookStatus.isCooking() || cookStatus.isKeepWarm()) {
            // 烹饪
            if (cookStatus.isCookingStageUpWarm()) {
                // 升温
                updateCookingStageUpWarmView();
            } else if (cookStatus.isCookingStageWaitLock()) {
                // 等待锁盖
                updateCookingStageWaitLockView();
            } else if (cookStatus.isCookingStageUpPress()) {
                // 升压
                updateCookingStageUpPressView();
            } else if (cookStatus.isCookingStageHoldPress()) {
                // 保压
                updateCookingStageHoldPressView();
            } else if (cookStatus.isCookingStageDownPress()) {
                // 降压
                updateCookingStageDownPressView();
            } else if (cookStatus.isCookingStageKeepWarm()) {
                // 保温
                updateCookingStageKeepWarmView();
            } else if (cookStatus.isCookingStageFinish()) {
                // 结束
            } else if (cookStatus.isCookingStageDownPressOpenCover()) {
                // 降压
                updateCookingStageDownPressOpenCoverView();
            } else if (cookStatus.isCookingStageWaitOpenCover()) {
                // 排气-等待开盖
                updateCookingStageWaitOpenCoverView();
            } else if (cookStatus.isCookingStageOpenCoverFeed()) {
                // 排气完成-待投料
                updateCookingStageOpenCoverFeedView();
            } else if (cookStatus.isCookingStageWaitContinue()) {
                // 已投料-等待继续
                updateCookingStageWaitContinueView();
            } else if (cookStatus.isCookingStageNonPressCooking()) {
                // 非压力阶段-烹饪中
                updateCookingStageNonPressCookingView();
            }
        } else if (cookStatus.isCookingFinish()) {
            // 烹饪完成
        } else if (cookStatus.isCoverUnlockStandby()) {
            // 待机
        }
    }

    /**
     * Scheduled state: once the cover is locked, it shows the schedule's start and end times on
     * two lines; otherwise it shows a close-and-lock prompt with its icon.
     */
    private void updateScheduleView() {
        llDevice.setBackground(mContext.getResources().getDrawable(R.drawable.epc_device_status_card_schedule_bg));

        if (mDeviceName != null) {
            tvDeviceName.setText(mDeviceName);
        }

        if (mMenuName != null) {
            tvDeviceStatus.setText(String.format(mContext.getString(R.string.cook_name_schedule_status), mMenuName));
        }

        // The start time is derived from the scheduled finish time and the cooking duration, the
        // end time from the finish time alone; both longs are narrowed to int for CookUtils.
        String startScheduleTime = CookUtils.getStartPreTimeStr(getContext(), (int) mDeviceScheduleFinishCookingTime, (int) mDeviceCookingTime);
        String endScheduleTime = CookUtils.getEndPreTimeStr(getContext(), (int) mDeviceScheduleFinishCookingTime);

        if (isDeviceCoverLock) {
            tvMessage.setText(startScheduleTime + "\n" + endScheduleTime);
        } else {
            tvMessage.setText(mContext.getString(R.string.please_close_cover_and_lock_continue_schedule));
        }

        tvAction.setText(mContext.getString(R.string.cancel));
        // The stage label is the recipe's ready steps plus the device's current step; for example,
        // 2 ready steps and device step 3 give "5". It is shown only while a recipe is running.
        tvCookStage.setText(String.valueOf(mRecipeReadyCookStepCount + mCookingStepCount));

        // INVISIBLE rather than GONE keeps the header's space when the name or menu name is null,
        // and in that case the text is left as an earlier bind set it.
        tvDeviceName.setVisibility(mDeviceName != null ? View.VISIBLE : View.INVISIBLE);
        tvDeviceStatus.setVisibility(mMenuName != null ? View.VISIBLE : View.INVISIBLE);
        llMessage.setVisibility(View.VISIBLE);
        ivMessage.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        llTime.setVisibility(View.GONE);
        llPress.setVisibility(View.GONE);
        llTip.setVisibility(View.GONE);
        tvAction.setVisibility(View.VISIBLE);
        tvCookStage.setVisibility(!isCurrentCookingRecipe ? View.GONE : View.VISIBLE);
    }

    /**
     * Stand-alone keep-warm: with the cover locked the timer row shows, otherwise the lock prompt.
     * The timer is created on every bind because updateDeviceStatus has just cancelled the
     * previous one.
     */
    private void updateKeepWarmView() {
        llDevice.setBackground(mContext.getResources().getDrawable(R.drawable.epc_device_status_card_keep_warm_bg));

        if (mDeviceName != null) {
            tvDeviceName.setText(mDeviceName);
        }

        if (mMenuName != null) {
            tvDeviceStatus.setText(String.format(mContext.getString(R.string.cook_name_keep_warm_status), mMenuName));
        }

        // The timer is started with the device's reported keep-warm time, which is refreshed on
        // each bind.
        if (mCookingPositiveTimer == null) {
            mCookingPositiveTimer = new CookingPositiveTimer(tvTime);
            mCookingPositiveTimer.start(mKeepWarmTime);
        }

        tvMessage.setText(mContext.getString(R.string.please_close_cover_and_lock_continue_cook));
        tvAction.setText(mContext.getString(R.string.cancel));

        tvDeviceName.setVisibility(mDeviceName != null ? View.VISIBLE : View.INVISIBLE);
        tvDeviceStatus.setVisibility(mMenuName != null ? View.VISIBLE : View.INVISIBLE);
        // The message and time rows are mutually exclusive on the lock flag: locked shows the
        // time, unlocked shows the prompt and icon.
        llMessage.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        ivMessage.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        llTime.setVisibility(isDeviceCoverLock ? View.VISIBLE : View.GONE);
        llPress.setVisibility(View.GONE);
        llTip.setVisibility(View.GONE);
        tvAction.setVisibility(View.VISIBLE);
        tvCookStage.setVisibility(View.GONE);
    }

    /**
     * Stand-alone KGSZ function: its timer is started with mKGSZTime, and its action text reads
     * stop rather than cancel.
     */
    private void updateKGSZView() {
        llDevice.setBackground(mContext.getResources().getDrawable(R.drawable.epc_device_status_card_kgsz_bg));

        if (mDeviceName != null) {
            tvDeviceName.setText(mDeviceName);
        }

        if (mMenuName != null) {
            tvDeviceStatus.setText(String.format(mContext.getString(R.string.cook_name_kgsz_status), mMenuName));
        }

        if (mCookingPositiveTimer == null) {
            mCookingPositiveTimer = new CookingPositiveTimer(tvTime);
            mCookingPositiveTimer.start(mKGSZTime);
        }

        // The prompt asks for the cover to be opened, and the rows below switch on
        // isDeviceCoverOpen instead of the lock flag.
        tvMessage.setText(mContext.getString(R.string.please_open_cover_continue_cook));
        tvAction.setText(mContext.getString(R.string.stop));

        tvDeviceName.setVisibility(mDeviceName != null ? View.VISIBLE : View.INVISIBLE);
        tvDeviceStatus.setVisibility(mMenuName != null ? View.VISIBLE : View.INVISIBLE);
        llMessage.setVisibility(isDeviceCoverOpen ? View.GONE : View.VISIBLE);
        ivMessage.setVisibility(isDeviceCoverOpen ? View.GONE : View.VISIBLE);
        llTime.setVisibility(isDeviceCoverOpen ? View.VISIBLE : View.GONE);
        llPress.setVisibility(View.GONE);
        llTip.setVisibility(View.GONE);
        tvAction.setVisibility(View.VISIBLE);
        tvCookStage.setVisibility(View.GONE);
    }

    /**
     * Pressure-relief state: shows the current pressure and a wait tip, and hides both the action
     * and the message rows.
     */
    private void updatePressureReliefView() {
        llDevice.setBackground(mContext.getResources().getDrawable(R.drawable.epc_device_status_card_pressure_relief_bg));

        if (mDeviceName != null) {
            tvDeviceName.setText(mDeviceName);
        }

        if (mMenuName != null) {
            tvDeviceStatus.setText(String.format(mContext.getString(R.string.cook_name_pressure_relief_status), mMenuName));
        }

        // mPress is shown as a plain number, with the unit string in its own view.
        tvPress.setText(String.valueOf(mPress));
        tvPressUnit.setText(mContext.getString(R.string.press_unit));
        tvTip.setText(mContext.getString(R.string.cook_cancel_please_wait_down_press_finish));
        tvCookStage.setText(String.valueOf(mRecipeReadyCookStepCount + mCookingStepCount));

        tvDeviceName.setVisibility(mDeviceName != null ? View.VISIBLE : View.INVISIBLE);
        tvDeviceStatus.setVisibility(mMenuName != null ? View.VISIBLE : View.INVISIBLE);
        llMessage.setVisibility(View.GONE);
        ivMessage.setVisibility(View.GONE);
        llTime.setVisibility(View.GONE);
        llPress.setVisibility(View.VISIBLE);
        llTip.setVisibility(View.VISIBLE);
        tvAction.setVisibility(View.GONE);
        tvCookStage.setVisibility(!isCurrentCookingRecipe ? View.GONE : View.VISIBLE);
    }

    /**
     * Heating-up stage, also used for the wait-lock stage: the lock prompt appears only while the
     * cover is unlocked, and no time or pressure is shown.
     */
    private void updateCookingStageUpWarmView() {
        llDevice.setBackground(mContext.getResources().getDrawable(R.drawable.epc_device_status_card_cooking_stage_up_warm_bg));

        if (mDeviceName != null) {
            tvDeviceName.setText(mDeviceName);
        }

        if (mMenuName != null) {
            tvDeviceStatus.setText(String.format(mContext.getString(R.string.cook_stage_cook_name_up_warm_status), mMenuName));
        }

        tvMessage.setText(mContext.getString(R.string.please_close_cover_and_lock_continue_cook));
        tvAction.setText(mContext.getString(R.string.stop));
        tvCookStage.setText(String.valueOf(mRecipeReadyCookStepCount + mCookingStepCount));

        tvDeviceName.setVisibility(mDeviceName != null ? View.VISIBLE : View.INVISIBLE);
        tvDeviceStatus.setVisibility(mMenuName != null ? View.VISIBLE : View.INVISIBLE);
        llMessage.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        ivMessage.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        llTime.setVisibility(View.GONE);
        llPress.setVisibility(View.GONE);
        llTip.setVisibility(View.GONE);
        tvAction.setVisibility(View.VISIBLE);
        tvCookStage.setVisibility(!isCurrentCookingRecipe ? View.GONE : View.VISIBLE);
    }

    /**
     * Wait-lock uses the heating-up card unchanged, including its background and status text.
     */
    private void updateCookingStageWaitLockView() {
        updateCookingStageUpWarmView();
    }

    /**
     * Pressure-rising stage: shows the pressure reading, which changes only when
     * updateDeviceStatus is called again.
     */
    private void updateCookingStageUpPressView() {
        llDevice.setBackground(mContext.getResources().getDrawable(R.drawable.epc_device_status_card_cooking_stage_up_press_bg));

        if (mDeviceName != null) {
            tvDeviceName.setText(mDeviceName);
        }

        if (mMenuName != null) {
            tvDeviceStatus.setText(String.format(mContext.getString(R.string.cook_stage_cook_name_up_press_status), mMenuName));
        }

        tvPress.setText(String.valueOf(mPress));
        tvPressUnit.setText(mContext.getString(R.string.press_unit));
        tvAction.setText(mContext.getString(R.string.stop));
        tvCookStage.setText(String.valueOf(mRecipeReadyCookStepCount + mCookingStepCount));

        tvDeviceName.setVisibility(mDeviceName != null ? View.VISIBLE : View.INVISIBLE);
        tvDeviceStatus.setVisibility(mMenuName != null ? View.VISIBLE : View.INVISIBLE);
        llMessage.setVisibility(View.GONE);
        ivMessage.setVisibility(View.GONE);
        llTime.setVisibility(View.GONE);
        llPress.setVisibility(View.VISIBLE);
        llTip.setVisibility(View.GONE);
        tvAction.setVisibility(View.VISIBLE);
        tvCookStage.setVisibility(!isCurrentCookingRecipe ? View.GONE : View.VISIBLE);
    }

    /**
     * Hold-pressure stage, the one pressure stage with a time row, counting down the remaining
     * hold time.
     */
    private void updateCookingStageHoldPressView() {
        llDevice.setBackground(mContext.getResources().getDrawable(R.drawable.epc_device_status_card_cooking_stage_hold_press_bg));

        if (mDeviceName != null) {
            tvDeviceName.setText(mDeviceName);
        }

        if (mMenuName != null) {
            tvDeviceStatus.setText(String.format(mContext.getString(R.string.cook_stage_cook_name_hold_press_status), mMenuName));
        }

        // mHoldPressTime is taken as seconds; for example, 600 starts a countdown of 600000 ms
        // that ticks once a second.
        if (mCookingCountDownTimer == null) {
            mCookingCountDownTimer = new CookingCountDownTimer(mHoldPressTime, tvTime);
            mCookingCountDownTimer.start();
        }

        tvAction.setText(mContext.getString(R.string.stop));
        tvCookStage.setText(String.valueOf(mRecipeReadyCookStepCount + mCookingStepCount));

        tvDeviceName.setVisibility(mDeviceName != null ? View.VISIBLE : View.INVISIBLE);
        tvDeviceStatus.setVisibility(mMenuName != null ? View.VISIBLE : View.INVISIBLE);
        llMessage.setVisibility(View.GONE);
        ivMessage.setVisibility(View.GONE);
        llTime.setVisibility(View.VISIBLE);
        llPress.setVisibility(View.GONE);
        llTip.setVisibility(View.GONE);
        tvAction.setVisibility(View.VISIBLE);
        tvCookStage.setVisibility(!isCurrentCookingRecipe ? View.GONE : View.VISIBLE);
    }

    /**
     * Pressure-falling stage, also used for the down-press-with-open-cover stage: it shows only
     * the pressure reading.
     */
    private void updateCookingStageDownPressView() {
        llDevice.setBackground(mContext.getResources().getDrawable(R.drawable.epc_device_status_card_cooking_stage_down_press_bg));

        if (mDeviceName != null) {
            tvDeviceName.setText(mDeviceName);
        }

        if (mMenuName != null) {
            tvDeviceStatus.setText(String.format(mContext.getString(R.string.cook_stage_cook_name_down_press_status), mMenuName));
        }

        tvPress.setText(String.valueOf(mPress));
        tvPressUnit.setText(mContext.getString(R.string.press_unit));
        tvAction.setText(mContext.getString(R.string.stop));
        tvCookStage.setText(String.valueOf(mRecipeReadyCookStepCount + mCookingStepCount));

        tvDeviceName.setVisibility(mDeviceName != null ? View.VISIBLE : View.INVISIBLE);
        tvDeviceStatus.setVisibility(mMenuName != null ? View.VISIBLE : View.INVISIBLE);
        llMessage.setVisibility(View.GONE);
        ivMessage.setVisibility(View.GONE);
        llTime.setVisibility(View.GONE);
        llPress.setVisibility(View.VISIBLE);
        llTip.setVisibility(View.GONE);
        tvAction.setVisibility(View.VISIBLE);
        tvCookStage.setVisibility(!isCurrentCookingRecipe ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the same card as the plain down-press stage.
     */
    private void updateCookingStageDownPressOpenCoverView() {
        updateCookingStageDownPressView();
    }

    /**
     * Feed phase, waiting for the cover to be opened. The three feed views share one background
     * and status string, and differ only in message text and icon.
     */
    private void updateCookingStageWaitOpenCoverView() {
        llDevice.setBackground(mContext.getResources().getDrawable(R.drawable.epc_device_status_card_cooking_stage_feed_bg));

        if (mDeviceName != null) {
            tvDeviceName.setText(mDeviceName);
        }

        if (mMenuName != null) {
            tvDeviceStatus.setText(String.format(mContext.getString(R.string.cook_stage_cook_name_feed_status), mMenuName));
        }

        // The icon is hidden here but shown in the open-cover-feed view, so each of these views
        // must set it on every bind.
        ivMessage.setVisibility(View.GONE);
        tvMessage.setText(mContext.getString(R.string.please_unlock_feed));
        tvAction.setText(mContext.getString(R.string.stop));
        tvCookStage.setText(String.valueOf(mRecipeReadyCookStepCount + mCookingStepCount));

        tvDeviceName.setVisibility(mDeviceName != null ? View.VISIBLE : View.INVISIBLE);
        tvDeviceStatus.setVisibility(mMenuName != null ? View.VISIBLE : View.INVISIBLE);
        llMessage.setVisibility(View.VISIBLE);
        llTime.setVisibility(View.GONE);
        llPress.setVisibility(View.GONE);
        llTip.setVisibility(View.GONE);
        tvAction.setVisibility(View.VISIBLE);
        tvCookStage.setVisibility(!isCurrentCookingRecipe ? View.GONE : View.VISIBLE);
    }

    /**
     * Feed phase with the cover open: the message asks for the lid to be locked once feeding is
     * done, and the icon is shown.
     */
    private void updateCookingStageOpenCoverFeedView() {
        llDevice.setBackground(mContext.getResources().getDrawable(R.drawable.epc_device_status_card_cooking_stage_feed_bg));

        if (mDeviceName != null) {
            tvDeviceName.setText(mDeviceName);
        }

        if (mMenuName != null) {
            tvDeviceStatus.setText(String.format(mContext.getString(R.string.cook_stage_cook_name_feed_status), mMenuName));
        }

        ivMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(mContext.getString(R.string.please_lock_after_finish_feed));
        tvAction.setText(mContext.getString(R.string.stop));
        tvCookStage.setText(String.valueOf(mRecipeReadyCookStepCount + mCookingStepCount));

        tvDeviceName.setVisibility(mDeviceName != null ? View.VISIBLE : View.INVISIBLE);
        tvDeviceStatus.setVisibility(mMenuName != null ? View.VISIBLE : View.INVISIBLE);
        llMessage.setVisibility(View.VISIBLE);
        llTime.setVisibility(View.GONE);
        llPress.setVisibility(View.GONE);
        llTip.setVisibility(View.GONE);
        tvAction.setVisibility(View.VISIBLE);
        tvCookStage.setVisibility(!isCurrentCookingRecipe ? View.GONE : View.VISIBLE);
    }

    /**
     * Feed phase after feeding: the message says cooking continues by itself, the icon is hidden
     * and there is no timer.
     */
    private void updateCookingStageWaitContinueView() {
        llDevice.setBackground(mContext.getResources().getDrawable(R.drawable.epc_device_status_card_cooking_stage_feed_bg));

        if (mDeviceName != null) {
            tvDeviceName.setText(mDeviceName);
        }

        if (mMenuName != null) {
            tvDeviceStatus.setText(String.format(mContext.getString(R.string.cook_stage_cook_name_feed_status), mMenuName));
        }

        ivMessage.setVisibility(View.GONE);
        tvMessage.setText(mContext.getString(R.string.already_feed_will_auto_continue_cook));
        tvAction.setText(mContext.getString(R.string.stop));
        tvCookStage.setText(String.valueOf(mRecipeReadyCookStepCount + mCookingStepCount));

        tvDeviceName.setVisibility(mDeviceName != null ? View.VISIBLE : View.INVISIBLE);
        tvDeviceStatus.setVisibility(mMenuName != null ? View.VISIBLE : View.INVISIBLE);
        llMessage.setVisibility(View.VISIBLE);
        llTime.setVisibility(View.GONE);
        llPress.setVisibility(View.GONE);
        llTip.setVisibility(View.GONE);
        tvAction.setVisibility(View.VISIBLE);
        tvCookStage.setVisibility(!isCurrentCookingRecipe ? View.GONE : View.VISIBLE);
    }

    /**
     * Keep-warm reached as a cooking stage: the same rows as the stand-alone keep-warm view, plus
     * the stage label while a recipe runs.
     */
    private void updateCookingStageKeepWarmView() {
        llDevice.setBackground(mContext.getResources().getDrawable(R.drawable.epc_device_status_card_cooking_stage_keep_warm_bg));

        if (mDeviceName != null) {
            tvDeviceName.setText(mDeviceName);
        }

        if (mMenuName != null) {
            tvDeviceStatus.setText(String.format(mContext.getString(R.string.cook_stage_cook_name_keep_warm_status), mMenuName));
        }

        // Started with mKeepWarmTime, like the stand-alone keep-warm timer.
        if (mCookingPositiveTimer == null) {
            mCookingPositiveTimer = new CookingPositiveTimer(tvTime);
            mCookingPositiveTimer.start(mKeepWarmTime);
        }

        tvMessage.setText(mContext.getString(R.string.please_close_cover_and_lock_continue_cook));
        tvAction.setText(mContext.getString(R.string.cancel));
        tvCookStage.setText(String.valueOf(mRecipeReadyCookStepCount + mCookingStepCount));

        tvDeviceName.setVisibility(mDeviceName != null ? View.VISIBLE : View.INVISIBLE);
        tvDeviceStatus.setVisibility(mMenuName != null ? View.VISIBLE : View.INVISIBLE);
        llMessage.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        ivMessage.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        llTime.setVisibility(isDeviceCoverLock ? View.VISIBLE : View.GONE);
        llPress.setVisibility(View.GONE);
        llTip.setVisibility(View.GONE);
        tvAction.setVisibility(View.VISIBLE);
        tvCookStage.setVisibility(!isCurrentCookingRecipe ? View.GONE : View.VISIBLE);
    }

    /**
     * Non-pressure cooking stage: a countdown of mNonPressCookingTime shows while the cover is
     * locked, and the lock prompt shows otherwise.
     */
    private void updateCookingStageNonPressCookingView() {
        llDevice.setBackground(mContext.getResources().getDrawable(R.drawable.epc_device_status_card_cooking_stage_cooking_bg));

        if (mDeviceName != null) {
            tvDeviceName.setText(mDeviceName);
        }

        if (mMenuName != null) {
            tvDeviceStatus.setText(String.format(mContext.getString(R.string.cook_stage_cook_name_cooking_status), mMenuName));
        }

        // The countdown is started even when the time row is hidden because the cover is unlocked.
        if (mCookingCountDownTimer == null) {
            mCookingCountDownTimer = new CookingCountDownTimer(mNonPressCookingTime, tvTime);
            mCookingCountDownTimer.start();
        }

        tvMessage.setText(mContext.getString(R.string.please_close_cover_and_lock_continue_cook));
        tvAction.setText(mContext.getString(R.string.stop));

        tvDeviceName.setVisibility(mDeviceName != null ? View.VISIBLE : View.INVISIBLE);
        tvDeviceStatus.setVisibility(mMenuName != null ? View.VISIBLE : View.INVISIBLE);
        llMessage.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        ivMessage.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        llTime.setVisibility(isDeviceCoverLock ? View.VISIBLE : View.GONE);
        llPress.setVisibility(View.GONE);
        llTip.setVisibility(View.GONE);
        tvAction.setVisibility(View.VISIBLE);
        // Unlike the other cooking stages, this one hides the stage label.
        tvCookStage.setVisibility(View.GONE);
    }

    /**
     * Inner class so that onFinish can clear the holder's field; the constructor takes seconds and
     * ticks once a second.
     */
    class CookingCountDownTimer extends CountDownTimer {

        private TextView textView;

        public CookingCountDownTimer(long second, TextView textView) {
            // Converts seconds to the milliseconds CountDownTimer expects; the second argument is
            // the one-second tick interval.
            super(second * 1000, 1000);
            this.textView = textView;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the partial second, so 3725400 ms becomes 3725 s.
            long second = millisUntilFinished / 1000;

            // Splits the seconds into hours, minutes and seconds. For example, 3725 s gives h = 1,
            // m = 62 - 60 = 2 and s = 5, shown as "01:02:05"; more than 99 hours widens past two
            // digits.
            int h = (int) ((second / 60) / 60);
            int m = (int) ((second / 60) - h * 60);
            int s = (int) (second % 60);

            textView.setText(String.format("%02d:%02d:%02d", h, m, s));
        }

        @Override
        public void onFinish() {
            // Only clears the reference: tvTime keeps the last ticked value, and a later bind may
            // create a new timer.
            mCookingCountDownTimer = null;
        }

    }

    /**
     * Formats the second count that CookingTimer passes to onTick into tvTime; start and cancel
     * are inherited from CookingTimer.
     */
    class CookingPositiveTimer extends CookingTimer {

        private TextView textView;

        public CookingPositiveTimer(TextView textView) {
            this.textView = textView;
        }

        /**
         * Same hour, minute and second split as the countdown, but the value arrives already in
         * seconds.
         */
        @Override
        public void onTick(long second) {
            int h = (int) ((second / 60) / 60);
            int m = (int) ((second / 60) - h * 60);
            int s = (int) (second % 60);

            textView.setText(String.format("%02d:%02d:%02d", h, m, s));
        }

    }

}
