/*
 * Drives a paged list of recipe steps for an electric pressure cooker, choosing for each page
 * which widgets to show and what text they carry from the step's type, the cook profile and the
 * latest device status. A host pushes a status snapshot into syncDeviceStatus, which copies its
 * values into fields, may move the pager through the listener, shows or dismisses popups through
 * the listener, and asks every item to rebind with a payload. Between snapshots the host calls
 * syncTimePerSecond, which counts the copied timers locally and writes them to the running page's
 * time view. Each bind runs initView, which points the shared widget fields at the bound holder's
 * views, and then updateView, which picks one show method. Pages map to device steps by position:
 * the running page is the number of ready steps minus one plus the device's step count.
 */
package tokit.recipe.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.profile.EPCookProfile;
import com.fenlalia.core.iot.status.EPCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.widget.ToastUtils;

import java.util.List;

import tokit.net.bean.RecipeStep;
import tokit.recipe.R;
import tokit.recipe.widget.VideoPlayView;

/**
 * Binding, status syncing and ticking all read and write the same fields, so these methods are
 * meant to be called from one thread, the one that drives the adapter.
 */
public class EPCookerStepAdapter extends BaseAdapter<RecipeStep> {
    private static final String TAG = "EPCookerStepAdapter";
    // 通用
    private static final int READY_STEP = 0x13ED; // 准备步骤类型
    /**
     * Step types are stored as strings on RecipeStep and parsed with Integer.valueOf, which reads
     * decimal, so these hex constants match the strings "5101", "5103", "5104" and "5105"
     * respectively.
     */
    private static final int COOKING_STEP = 0x13EF; // 烹饪步骤类型
    private static final int HALFWAY_STEP = 0x13F0; // 半路投料步骤类型
    private static final int FINISH_STEP = 0x13F1; // 完成步骤类型

    /**
     * May stay null; every call through it is guarded, so events with no listener set are silently
     * dropped.
     */
    private OnEPCookerStepAdapterListener mListener; // 监听器
    /**
     * Null until the first non-null status arrives; while null, cooking and feed pages show their
     * idle states and the start button asks the listener to select a device.
     */
    private EPCookStatus mCookStatus; // 设备状态
    /**
     * Supplies the planned durations, in minutes, shown on idle cooking pages; a null profile
     * hides the time rows on those pages.
     */
    private EPCookProfile mCookProfile; // 工作配置
    private Context mContext;
    /**
     * The page the user is viewing, updated both by setCurrentDisplayPageNumber and by the
     * automatic moves in syncDeviceStatus; ticks and auto-advance compare it with the running page
     * so they only act on what is on screen.
     */
    private int mCurrentDisplayPageNumber; // 当前页面位置
    /**
     * True until the first non-null status is handled; that first sync jumps straight to the
     * running or finish page instead of requiring the user to sit one page behind it.
     */
    private boolean isFirstSync = true;
    /**
     * Set at the start of every updateView and read by all show methods, so it always refers to
     * the step most recently bound, not to any particular page.
     */
    private RecipeStep mRecipeStep; // 当前绑定的步骤

    // 控件
    private TextView tvState;
    /**
     * These widget fields are reassigned by initView on every bind, so between binds they refer to
     * the views of whichever holder was bound last, and each show method writes into that holder.
     */
    private TextView tvSchedule;
    private RelativeLayout rlTimeAndPress;
    private TextView tvTime;
    private LinearLayout llPress;
    private TextView tvPress;
    private TextView tvPressUnit;
    private TextView tvIntroduction; // 介绍
    private RelativeLayout rlFunction;
    private TextView tvStartCook;
    private TextView tvTip;
    /**
     * Holds the time view of the page whose position equals the running page, so syncTimePerSecond
     * can write the countdown there even after another holder was bound last; it is cleared when
     * that same view gets rebound to a different step.
     */
    private TextView tvRunningTime; // 正在运行步骤的时间控件

    /**
     * Raw pressure value from the device, shown as a plain integer on the pressure-raising and
     * pressure-relief views.
     */
    private int mPress;
    /**
     * Passed, cast to int, together with the schedule finish time to CookUtils to build the
     * schedule start text.
     */
    private long mDeviceCookingTime;
    private long mDeviceScheduleFinishCookingTime; // 预约完成倒计时
    /**
     * The keep-warm counter counts up by one on each tick; the hold-press, non-pressure and tip
     * timers below count down by one and stop at zero.
     */
    private long mKeepWarmTime; // 保温时间
    private long mHoldPressTime; // 保压时间
    private long mNonPressCookingTime; // 免压烹饪时间
    /**
     * Countdown shared by the lid, feed and schedule prompts; besides being displayed, a value of
     * zero or less makes the popup helpers dismiss instead of show.
     */
    private long mCookingTipTime; // 提示时间
    /**
     * Device step count from the latest status; it feeds getCurrentRunningPageNumber everywhere
     * the running page is needed.
     */
    private int mCookingStepCount; // 设备状态步骤
    /**
     * Baseline for detecting a step change between syncs; updated after each change is handled so
     * the same change triggers only one move or toast.
     */
    private int mLastCookingStepCount; // 上一次设备状态步骤
    private boolean isDeviceCoverLock; // 是否锁上锅盖
    private boolean isDeviceCoverOpen; // 是否开盖状态
    /**
     * Derived as the negation of the device's timing-halfway-feed flag; when true, cooking and
     * feed pages that lie after the running page show the skipped state instead of waiting.
     */
    private boolean isSkipHalfwayFeedStep; // 是否跳过半路投料烹饪步骤
    /**
     * Latched true the first time a finished status is handled so the finish move or toast happens
     * only once; nothing in this adapter sets it back to false.
     */
    private boolean isCookingFinish; // 烹饪完成

    public EPCookerStepAdapter(Context context) {
        // Kept for string lookups and toasts in every show method and in syncDeviceStatus.
        this.mContext = context;
    }

    public void setOnEPCookerStepAdapterListener(OnEPCookerStepAdapterListener listener) {
        this.mListener = listener;
    }

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        // Every position inflates the same layout; viewType is not consulted, and step type only
        // decides which widgets are shown afterwards.
        return BaseViewHolder.create(parent, R.layout.recipe_item_epc_step);
    }

    @Override
    public void onBindView(BaseViewHolder holder, int position) {
        // Full bind: sets the video cover and video URL first, then binds the widgets and applies
        // the step's view state.
        RecipeStep recipeStep = getData().get(position);
        VideoPlayView videoPlayView = holder.getView(R.id.vdeio_play_view);
        videoPlayView.setPicUrl(recipeStep.coverUrl);
        videoPlayView.setVideoUrl(recipeStep.videoUrl);
        initView(holder);
        updateView(recipeStep);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Any non-empty payload, such as the page number from setCurrentDisplayPageNumber or the
        // item count from syncDeviceStatus, takes this partial path, which rebinds text and
        // visibility without calling the video setters again; an empty payload list falls back to
        // the full bind.
        if (payloads != null && payloads.size() > 0) {
            RecipeStep recipeStep = getData().get(position);
            initView(holder);
            updateView(recipeStep);
        } else {
            onBindView(holder, position);
        }
    }

    private void initView(BaseViewHolder holder) {
        // Runs on every bind because the widget fields are shared; without it the show methods
        // would write into the previously bound holder's views.
        tvState = holder.getView(R.id.tv_state);
        tvSchedule = holder.getView(R.id.tv_schedule);
        rlTimeAndPress = holder.getView(R.id.rl_time_and_press);
        tvTime = holder.getView(R.id.tv_time);
        llPress = holder.getView(R.id.ll_press);
        tvPress = holder.getView(R.id.tv_press);
        tvPressUnit = holder.getView(R.id.tv_press_unit);
        tvIntroduction = holder.getView(R.id.tv_introduction);
        rlFunction = holder.getView(R.id.rl_function);
        tvStartCook = holder.getView(R.id.tv_start_cook);
        tvTip = holder.getView(R.id.tv_tip);

        // One listener instance is shared by all holders; it reads the adapter's current status at
        // click time, not any per-page state.
        tvStartCook.setOnClickListener(onClickListener);
    }

    private void updateView(RecipeStep recipeStep) {
        mRecipeStep = recipeStep;
        // Captures this holder's time view when the bound step sits at the running page; for
        // example with two ready steps and a device step count of 1, the running page is 2, so
        // binding position 2 captures its tvTime.
        if (getRecipeStepPageNumber(mRecipeStep) == getCurrentRunningPageNumber(mCookingStepCount)) {
            tvRunningTime = tvTime;
        } else if (tvRunningTime == tvTime) {
            tvRunningTime = null;
        }
        int stepType;
        if (mRecipeStep.stepType != null) {
            // A non-numeric stepType string makes Integer.valueOf throw NumberFormatException
            // during the bind.
            stepType = Integer.valueOf(mRecipeStep.stepType);
        } else {
            // A null type maps to -1, which matches no case, so the views keep whatever state they
            // had from their previous bind.
            stepType = -1;
        }
        switch (stepType) {
            case READY_STEP:
                showReadyStepView();
                break;
            case COOKING_STEP:
                // Before any device status arrives only the first cooking step offers the start
                // button enabled; later cooking steps show the disabled waiting state.
                if (mCookStatus != null) {
                    refreshCookingStepView();
                } else {
                    if (mRecipeStep.isFirstCookStep) {
                        showPreCookingView();
                    } else {
                        showWaitCookingView();
                    }
                }
                break;
            case HALFWAY_STEP:
                if (mCookStatus != null) {
                    refreshHalfwayFeedStepView();
                } else {
                    showWaitHalfwayFeedView();
                }
                break;
            case FINISH_STEP:
                // 更新结束页面
                showCookingFinishStepView();
                break;
            default:
                break;
        }
    }

    public void setNewData(List<RecipeStep> data, EPCookProfile cookProfile) {
        // The profile is stored before super.setNewData so any rebind triggered by the new data
        // reads the matching durations.
        this.mCookProfile = cookProfile;
        super.setNewData(data);
    }

    public void setCurrentDisplayPageNumber(int currentDisplayPageNumber) {
        this.mCurrentDisplayPageNumber = currentDisplayPageNumber;
        // Passes the page number as a payload so onBindViewHolder takes the partial path for that
        // item and the video setters are not called again.
        notifyItemChanged(mCurrentDisplayPageNumber, mCurrentDisplayPageNumber);
    }

    /**
     * 同步设备状态
     */
    public void syncDeviceStatus(EPCookStatus cookStatus) {
        // A null status is ignored entirely: no fields change, no page moves, no popups and no
        // rebind.
        if (cookStatus != null) {
            this.mCookStatus = cookStatus;
            mPress = mCookStatus.getDevicePress();
            mDeviceCookingTime = mCookStatus.getDeviceCookingTime();
            mDeviceScheduleFinishCookingTime = mCookStatus.getDeviceScheduleFinishCookingTime();
            mKeepWarmTime = mCookStatus.getDeviceKeepWarmTime();
            mHoldPressTime = mCookStatus.getDeviceHoldPressTime();
            mNonPressCookingTime = mCookStatus.getNonPressCookingTime();
            mCookingTipTime = mCookStatus.getDeviceCookingTipTime();
            mCookingStepCount = mCookStatus.getDeviceCookingStepCount();
            isDeviceCoverLock = mCookStatus.isDeviceCoverLock();
            isDeviceCoverOpen = mCookStatus.isDeviceCoverOpen();
            // Skipping is the inverse of the device flag, so a device with timed halfway feeding
            // disabled marks upcoming cooking and feed pages as skipped.
            isSkipHalfwayFeedStep = !mCookStatus.isDeviceTimingHalfwayFeedEnabled();

            if (isFirstSync) {
                // 第一次同步状态时
                if (mCookStatus.isCookingFinish()) {
                    // 如果已经烹饪完成
                    mCurrentDisplayPageNumber = getFinishRecipeStepPageNumber();
                    if (mListener != null) {
                        mListener.movePage(mCurrentDisplayPageNumber);
                    }
                    isCookingFinish = true;
                } else {
                    // A step count of zero or less shows page 0; otherwise the running page, e.g.
                    // with one ready step and step count 3 the pager moves to page 0 + 3 = 3.
                    mCurrentDisplayPageNumber = mCookingStepCount > 0 ? getCurrentRunningPageNumber(mCookingStepCount) : 0;
                    if (mListener != null) {
                        mListener.movePage(mCurrentDisplayPageNumber);
                    }
                }
                isFirstSync = false;
                // Records the starting step so the next sync only reacts to an actual change.
                mLastCookingStepCount = mCookingStepCount;
            } else {
                if (mCookStatus.isCookingFinish()) {
                    if (!isCookingFinish) {
                        // Auto-advance only happens when the user sits on the page right before
                        // the finish page; e.g. with the finish page at 6, viewing page 5 moves to
                        // 6, while viewing page 3 shows a toast and leaves the page alone.
                        if (mCurrentDisplayPageNumber == getFinishRecipeStepPageNumber() - 1) {
                            mCurrentDisplayPageNumber = getFinishRecipeStepPageNumber();
                            if (mListener != null) {
                                mListener.movePage(mCurrentDisplayPageNumber);
                            }
                        } else {
                            ToastUtils.showToast(mContext, mContext.getString(R.string.epc_step_finish_already_go_to_next_step));
                        }
                        isCookingFinish = true;
                    }
                } else if (mCookingStepCount != mLastCookingStepCount) {
                    // The same one-page-behind rule applies to a step change: with two ready steps
                    // and the count going from 1 to 2, the running page becomes 3, so a user on
                    // page 2 is moved and a user elsewhere gets a toast.
                    if (mCurrentDisplayPageNumber == getCurrentRunningPageNumber(mCookingStepCount) - 1) {
                        mCurrentDisplayPageNumber = getCurrentRunningPageNumber(mCookingStepCount);
                        if (mListener != null) {
                            mListener.movePage(mCurrentDisplayPageNumber);
                        }
                    } else {
                        ToastUtils.showToast(mContext, mContext.getString(R.string.epc_step_finish_already_go_to_next_step));
                    }
                    // The baseline is updated whether the page moved or only a toast was shown, so
                    // the toast is not repeated on following syncs with the same count.
                    mLastCookingStepCount = mCookingStepCount;
                }
            }

            // Popups are updated from the freshly copied fields before the pages rebind.
            syncErrorPopupWindow();
            // The item count is passed as a payload only so the list is non-empty; every item then
            // takes the partial rebind path in onBindViewHolder.
            notifyItemRangeChanged(0, getItemCount(), getItemCount());
        }
    }

    /**
     * 同步时间
     */
    public void syncTimePerSecond() {
        // Nothing ticks before the first status; after that, ticks continue from the last copied
        // values until the next sync overwrites them.
        if (mCookStatus != null) {
            // Each timer is snapshotted before it changes and the snapshot is what gets shown: a
            // keep-warm value of 59 displays 00:00:59 and is stored as 60 for the next tick.
            final long KeepWarmTime = mKeepWarmTime;
            mKeepWarmTime += 1; // 加秒
            final long NonPressCookingTime;
            // Countdowns stop at zero: a value of 2 shows 2 then 1 then 0 on successive ticks, and
            // from then on stays at 0 without going negative.
            if (mNonPressCookingTime > 0) {
                NonPressCookingTime = mNonPressCookingTime;
                mNonPressCookingTime -= 1; // 倒数
            } else {
                NonPressCookingTime = 0;
            }
            final long HoldPressTime;
            if (mHoldPressTime > 0) {
                HoldPressTime = mHoldPressTime;
                mHoldPressTime -= 1; // 倒数
            } else {
                HoldPressTime = 0;
            }
            final long CookingTipTime;
            if (mCookingTipTime > 0) {
                CookingTipTime = mCookingTipTime;
                mCookingTipTime -= 1; // 倒数
            } else {
                CookingTipTime = 0;
            }
            // Redirects tvTime to the running page's captured view so the writes below land on
            // that page rather than on the holder bound last.
            if (tvRunningTime != null) {
                tvTime = tvRunningTime;
            }
            // These branches follow the same status and stage checks as syncErrorPopupWindow, but
            // send the ticking tip value to the listener's sync methods instead of showing or
            // dismissing popups.
            if (mCookStatus.isSchedule()) {
                // During a schedule only the unlocked-lid case ticks; with the lid locked the
                // schedule text is static and is refreshed only by syncs.
                if (!isDeviceCoverLock) {
                    if (mListener != null) {
                        mListener.onSyncCloseLockContinueSchedulePopWindowTime(CookingTipTime);
                    }
                    // 如果当前页面为预约步骤
                    if (mCurrentDisplayPageNumber == getCurrentRunningPageNumber(mCookingStepCount)) {
                        tvTime.setText(secondToHourMinuteSecond(CookingTipTime));
                    }
                }
            } else if (mCookStatus.isCooking() || mCookStatus.isKeepWarm()) {
                // The waiting-for-lock stage shows the tip countdown both in the popup and on the
                // running page.
                if (mCookStatus.isCookingStageWaitLock()) { // 锅盖等待锁上阶段
                    if (mListener != null) {
                        mListener.onSyncCloseLockContinueCookingPopWindowTime(CookingTipTime);
                    }
                    // 如果当前页面为关盖续航烹饪步骤
                    if (mCurrentDisplayPageNumber == getCurrentRunningPageNumber(mCookingStepCount)) {
                        tvTime.setText(secondToHourMinuteSecond(CookingTipTime));
                    }
                } else if (mCookStatus.isCookingStageHoldPress()) { // 保压阶段
                    // 如果当前页面为保压步骤
                    if (mCurrentDisplayPageNumber == getCurrentRunningPageNumber(mCookingStepCount)) {
                        // The hold-press stage has no popup, so only the running page shows the
                        // hold-press countdown.
                        tvTime.setText(secondToHourMinuteSecond(HoldPressTime));
                    }
                } else if (mCookStatus.isCookingStageWaitOpenCover()) { // 打开锅盖等待进料阶段
                    // The feed countdown is pushed to the popup only while the lid is locked.
                    // The page's own time view updates either way.
                    if (isDeviceCoverLock) { // 锁盖时
                        if (mListener != null) {
                            mListener.onSyncOpenCoverFeedPopWindowTime(CookingTipTime);
                        }
                    }
                    // 如果当前页面为打开锅盖等待进料步骤
                    if (mCurrentDisplayPageNumber == getCurrentRunningPageNumber(mCookingStepCount)) {
                        tvTime.setText(secondToHourMinuteSecond(CookingTipTime));
                    }
                } else if (mCookStatus.isCookingStageOpenCoverFeed()) { // 打开锅盖进料阶段
                    // 如果当前页面为打开锅盖等待进料步骤
                    if (mCurrentDisplayPageNumber == getCurrentRunningPageNumber(mCookingStepCount)) {
                        // The feed stage updates only the page text; no popup sync call is made
                        // for it here.
                        tvTime.setText(secondToHourMinuteSecond(CookingTipTime));
                    }
                } else if (mCookStatus.isCookingStageWaitContinue()) { // 打开锅盖等待继续阶段
                    // 如果当前页面为打开锅盖等待进料步骤
                    if (mCurrentDisplayPageNumber == getCurrentRunningPageNumber(mCookingStepCount)) {
                        tvTime.setText(secondToHourMinuteSecond(CookingTipTime));
                    }
                } else if (mCookStatus.isCookingStageKeepWarm()) { // 保温阶段
                    // Keep-warm with the lid unlocked shows the tip countdown in the popup and on
                    // the page; with the lid locked it shows elapsed keep-warm time counting up.
                    if (!isDeviceCoverLock) {
                        if (mListener != null) {
                            mListener.onSyncCloseLockContinueCookingPopWindowTime(CookingTipTime);
                        }
                        // 如果当前页面为保温步骤
                        if (mCurrentDisplayPageNumber == getCurrentRunningPageNumber(mCookingStepCount)) {
                            tvTime.setText(secondToHourMinuteSecond(CookingTipTime));
                        }
                    } else {
                        // 如果当前页面为保温步骤
                        if (mCurrentDisplayPageNumber == getCurrentRunningPageNumber(mCookingStepCount)) {
                            tvTime.setText(secondToHourMinuteSecond(KeepWarmTime));
                        }
                    }
                } else if (mCookStatus.isCookingStageNonPressCooking()) { // 免压烹饪阶段
                    // Non-pressure cooking mirrors keep-warm: unlocked shows the tip countdown,
                    // locked shows the remaining non-pressure cooking time. Stages not listed
                    // here, such as warming up or raising and releasing pressure, get no time
                    // update from ticks.
                    if (!isDeviceCoverLock) {
                        if (mListener != null) {
                            mListener.onSyncCloseLockContinueCookingPopWindowTime(CookingTipTime);
                        }
                        // 如果当前页面为免压烹饪步骤
                        if (mCurrentDisplayPageNumber == getCurrentRunningPageNumber(mCookingStepCount)) {
                            tvTime.setText(secondToHourMinuteSecond(CookingTipTime));
                        }
                    } else {
                        // 如果当前页面为免压烹饪步骤
                        if (mCurrentDisplayPageNumber == getCurrentRunningPageNumber(mCookingStepCount)) {
                            tvTime.setText(secondToHourMinuteSecond(NonPressCookingTime));
                        }
                    }
                }
            }
        }
    }

    // tv_start_cook 点击事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same button starts, stops, cancels or shows the result depending on the page;
            // the listener receives the current status and decides, or is asked to select a device
            // when no status has arrived yet.
            if (v.getId() == R.id.tv_start_cook) {
                if (mCookStatus != null) {
                    if (mListener != null) {
                        mListener.onStartCookClick(mCookStatus);
                    }
                } else {
                    if (mListener != null) {
                        mListener.onSelectDeviceClick();
                    }
                }
            }
        }
    };

    /**
     * 烹饪介绍步骤视图
     */
    private void showReadyStepView() {
        // Page label is the one-based position over the list size, e.g. index 0 of eight steps
        // gives "1/8"; a step not found in the list gives index -1 and so "0/8".
        tvIntroduction.setText(String.format(mContext.getString(R.string.epc_step_introduction), getRecipeStepPageNumber(mRecipeStep) + 1 + "/" + getData().size(), mRecipeStep.content));

        tvState.setVisibility(View.GONE);
        tvSchedule.setVisibility(View.GONE);
        rlTimeAndPress.setVisibility(View.GONE);
        tvTime.setVisibility(View.GONE);
        llPress.setVisibility(View.GONE);
        tvIntroduction.setVisibility(View.VISIBLE);
        rlFunction.setVisibility(View.GONE);
        tvStartCook.setVisibility(View.GONE);
        tvTip.setVisibility(View.GONE);
    }

    /**
     * 刷新烹饪步骤视图
     */
    private void refreshCookingStepView() {
        // Compares positions: if the device is past this page the step is shown as done, if it is
        // on this page the device status picks the view, and if it has not reached it yet the page
        // shows skipped or waiting.
        final int absRecipeStepNumber = getRecipeStepPageNumber(mRecipeStep);
        final int absDeviceStepNumber = getCurrentRunningPageNumber(mCookingStepCount);
        if (absDeviceStepNumber > absRecipeStepNumber) {
            showCookingStepFinishView();
        } else if (absDeviceStepNumber == absRecipeStepNumber) {
            if (mCookStatus.isSchedule()) {
                showScheduleView();
            } else if (mCookStatus.isPressureRelief()) {
                showPressureReliefView();
            } else if (mCookStatus.isCooking() || mCookStatus.isKeepWarm()) {
                refreshCookingStageView();
            } else if (mCookStatus.isCookingFinish()) {
                showCookingStepFinishView();
            }
        } else {
            // Uses the halfway-feed skip flag here as well, so a cooking page that the device has
            // not reached yet also shows as skipped when timed halfway feeding is disabled.
            if (isSkipHalfwayFeedStep) {
                showSkipCookingStepView();
            } else {
                showWaitCookingView();
            }
        }
    }

    /**
     * 显示预烹饪视图
     */
    private void showPreCookingView() {
        if (mCookProfile != null) {
            // Pressure cooking shows the planned hold-press duration, otherwise the planned cook
            // duration; both are in minutes and formatted as hours, minutes and zero seconds.
            if (mCookProfile.isPressCooking()) { // 有压烹饪
                tvState.setText(mContext.getString(R.string.epc_hold_press_duration));
                tvTime.setText(minuteToHourMinuteSecond(mCookProfile.getHoldPressDuration()));
            } else {
                tvState.setText(mContext.getString(R.string.epc_cook_duration));
                tvTime.setText(minuteToHourMinuteSecond(mCookProfile.getCookDuration()));
            }
        }
        tvIntroduction.setText(String.format(mContext.getString(R.string.epc_step_introduction), getRecipeStepPageNumber(mRecipeStep) + 1 + "/" + getData().size(), mRecipeStep.content));
        tvStartCook.setText(mContext.getString(R.string.epc_start_ep_cooker));
        // The enabled state of the label, time and button is set to true here, unlike the waiting
        // view, so only the first cooking step offers a usable start button before a device is
        // connected.
        tvState.setEnabled(true);
        tvTime.setEnabled(true);
        tvStartCook.setEnabled(true);

        // Without a profile the label and time rows are hidden, leaving only the introduction and
        // the start button.
        tvState.setVisibility(mCookProfile != null ? View.VISIBLE : View.GONE);
        tvSchedule.setVisibility(View.GONE);
        rlTimeAndPress.setVisibility(mCookProfile != null ? View.VISIBLE : View.GONE);
        tvTime.setVisibility(mCookProfile != null ? View.VISIBLE : View.GONE);
        llPress.setVisibility(View.GONE);
        tvIntroduction.setVisibility(View.VISIBLE);
        rlFunction.setVisibility(View.VISIBLE);
        tvStartCook.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.GONE);
    }

    /**
     * 显示等待烹饪视图
     */
    private void showWaitCookingView() {
        if (mCookProfile != null) {
            if (mCookProfile.isPressCooking()) { // 有压烹饪
                tvState.setText(mContext.getString(R.string.epc_hold_press_duration));
                tvTime.setText(minuteToHourMinuteSecond(mCookProfile.getHoldPressDuration()));
            } else {
                tvState.setText(mContext.getString(R.string.epc_cook_duration));
                tvTime.setText(minuteToHourMinuteSecond(mCookProfile.getCookDuration()));
            }
        }
        tvIntroduction.setText(String.format(mContext.getString(R.string.epc_step_introduction), getRecipeStepPageNumber(mRecipeStep) + 1 + "/" + getData().size(), mRecipeStep.content));
        tvStartCook.setText(mContext.getString(R.string.epc_wait_cook));
        // Same content as the pre-cook view but disabled, so the button cannot be pressed from a
        // page that is not the first cooking step.
        tvState.setEnabled(false);
        tvTime.setEnabled(false);
        tvStartCook.setEnabled(false);

        tvState.setVisibility(mCookProfile != null ? View.VISIBLE : View.GONE);
        tvSchedule.setVisibility(View.GONE);
        rlTimeAndPress.setVisibility(mCookProfile != null ? View.VISIBLE : View.GONE);
        tvTime.setVisibility(mCookProfile != null ? View.VISIBLE : View.GONE);
        llPress.setVisibility(View.GONE);
        tvIntroduction.setVisibility(View.VISIBLE);
        rlFunction.setVisibility(View.VISIBLE);
        tvStartCook.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.GONE);
    }

    /**
     * 显示跳过烹饪步骤视图
     */
    private void showSkipCookingStepView() {
        // Shows only the skipped label and the introduction; the time row and the button area are
        // hidden.
        tvState.setText(mContext.getString(R.string.epc_step_already_skip));
        tvIntroduction.setText(String.format(mContext.getString(R.string.epc_step_introduction), getRecipeStepPageNumber(mRecipeStep) + 1 + "/" + getData().size(), mRecipeStep.content));
        tvState.setEnabled(true);

        tvState.setVisibility(View.VISIBLE);
        tvSchedule.setVisibility(View.GONE);
        rlTimeAndPress.setVisibility(View.GONE);
        tvTime.setVisibility(View.GONE);
        llPress.setVisibility(View.GONE);
        tvIntroduction.setVisibility(View.VISIBLE);
        rlFunction.setVisibility(View.GONE);
        tvStartCook.setVisibility(View.GONE);
        tvTip.setVisibility(View.GONE);
    }

    /**
     * 显示烹饪步骤完成视图
     */
    private void showCookingStepFinishView() {
        // Completed cooking pages keep the introduction and a finished label, with no time or
        // actions.
        tvState.setText(mContext.getString(R.string.epc_step_finish));
        tvIntroduction.setText(String.format(mContext.getString(R.string.epc_step_introduction), getRecipeStepPageNumber(mRecipeStep) + 1 + "/" + getData().size(), mRecipeStep.content));
        tvState.setEnabled(true);

        tvState.setVisibility(View.VISIBLE);
        tvSchedule.setVisibility(View.GONE);
        rlTimeAndPress.setVisibility(View.GONE);
        tvTime.setVisibility(View.GONE);
        llPress.setVisibility(View.GONE);
        tvIntroduction.setVisibility(View.VISIBLE);
        rlFunction.setVisibility(View.GONE);
        tvStartCook.setVisibility(View.GONE);
        tvTip.setVisibility(View.GONE);
    }

    /**
     * 刷新半路投料步骤视图
     */
    private void refreshHalfwayFeedStepView() {
        final int absRecipeStepNumber = getRecipeStepPageNumber(mRecipeStep);
        // Same comparison as the cooking page: a past feed page shows done, the current one
        // follows the device stage, and a future one shows skipped or waiting.
        final int absDeviceStepNumber = getCurrentRunningPageNumber(mCookingStepCount);
        if (absDeviceStepNumber > absRecipeStepNumber) {
            showHalfwayFeedStepFinishView();
        } else if (absDeviceStepNumber == absRecipeStepNumber) {
            refreshCookingStageView();
        } else {
            if (isSkipHalfwayFeedStep) {
                showSkipHalfwayFeedStepView();
            } else {
                showWaitHalfwayFeedView();
            }
        }
    }

    /**
     * 显示等待半路投料视图
     */
    private void showWaitHalfwayFeedView() {
        // The waiting feed page always shows this fixed time text, not a value from the profile or
        // the device.
        tvTime.setText("00:15:00");
        tvIntroduction.setText(String.format(mContext.getString(R.string.epc_step_introduction), getRecipeStepPageNumber(mRecipeStep) + 1 + "/" + getData().size(), mRecipeStep.content));
        tvStartCook.setText(mContext.getString(R.string.epc_wait_halfway_feed));
        tvTime.setEnabled(false);
        tvStartCook.setEnabled(false);

        tvState.setVisibility(View.GONE);
        tvSchedule.setVisibility(View.GONE);
        rlTimeAndPress.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.VISIBLE);
        llPress.setVisibility(View.GONE);
        tvIntroduction.setVisibility(View.VISIBLE);
        rlFunction.setVisibility(View.VISIBLE);
        tvStartCook.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.GONE);
    }

    /**
     * 显示跳过半路投料步骤视图
     */
    private void showSkipHalfwayFeedStepView() {
        // Layout matches the skipped cooking page, with the label enabled and the time and button
        // areas hidden.
        tvState.setText(mContext.getString(R.string.epc_step_already_skip));
        tvIntroduction.setText(String.format(mContext.getString(R.string.epc_step_introduction), getRecipeStepPageNumber(mRecipeStep) + 1 + "/" + getData().size(), mRecipeStep.content));
        tvState.setEnabled(true);

        tvState.setVisibility(View.VISIBLE);
        tvSchedule.setVisibility(View.GONE);
        rlTimeAndPress.setVisibility(View.GONE);
        tvTime.setVisibility(View.GONE);
        llPress.setVisibility(View.GONE);
        tvIntroduction.setVisibility(View.VISIBLE);
        rlFunction.setVisibility(View.GONE);
        tvStartCook.setVisibility(View.GONE);
        tvTip.setVisibility(View.GONE);
    }

    /**
     * 显示半路投料步骤完成视图
     */
    private void showHalfwayFeedStepFinishView() {
        // Layout matches the completed cooking page, with only the finished label and the
        // introduction visible.
        tvState.setText(mContext.getString(R.string.epc_step_finish));
        tvIntroduction.setText(String.format(mContext.getString(R.string.epc_step_introduction), getRecipeStepPageNumber(mRecipeStep) + 1 + "/" + getData().size(), mRecipeStep.content));
        tvState.setEnabled(true);

        tvState.setVisibility(View.VISIBLE);
        tvSchedule.setVisibility(View.GONE);
        rlTimeAndPress.setVisibility(View.GONE);
        tvTime.setVisibility(View.GONE);
        llPress.setVisibility(View.GONE);
        tvIntroduction.setVisibility(View.VISIBLE);
        rlFunction.setVisibility(View.GONE);
        tvStartCook.setVisibility(View.GONE);
        tvTip.setVisibility(View.GONE);
    }

    /**
     * 显示烹饪完成步骤视图
     */
    private void showCookingFinishStepView() {
        tvIntroduction.setText(String.format(mContext.getString(R.string.epc_step_introduction), getRecipeStepPageNumber(mRecipeStep) + 1 + "/" + getData().size(), mRecipeStep.content));
        tvStartCook.setText(mContext.getString(R.string.epc_show_off));
        // The button stays visible on the finish page but is enabled only once a status has
        // arrived and it reports the cook as finished.
        tvStartCook.setEnabled(mCookStatus != null && mCookStatus.isCookingFinish());

        tvState.setVisibility(View.GONE);
        tvSchedule.setVisibility(View.GONE);
        rlTimeAndPress.setVisibility(View.GONE);
        tvTime.setVisibility(View.GONE);
        llPress.setVisibility(View.GONE);
        tvIntroduction.setVisibility(View.VISIBLE);
        rlFunction.setVisibility(View.VISIBLE);
        tvStartCook.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.GONE);
    }

    /**
     * 显示预约视图
     */
    private void showScheduleView() {
        // With the lid locked the page shows the schedule start and end text; unlocked, it asks to
        // close and lock the lid and shows the tip countdown instead.
        if (isDeviceCoverLock) {
            tvState.setText(mContext.getString(R.string.epc_device_status_schedule));
            // Both times are held as long but cast to int for CookUtils, so values beyond the int
            // range would wrap.
            String startScheduleTime = CookUtils.getStartPreTimeStr(mContext, (int) mDeviceScheduleFinishCookingTime, (int) mDeviceCookingTime);
            String endScheduleTime = CookUtils.getEndPreTimeStr(mContext, (int) mDeviceScheduleFinishCookingTime);
            // Start and end texts are joined with a full-width comma into one line.
            tvSchedule.setText(startScheduleTime + "，" + endScheduleTime);
        } else {
            tvState.setText(mContext.getString(R.string.epc_please_close_cover_and_lock));
            tvTime.setText(secondToHourMinuteSecond(mCookingTipTime));
        }
        tvIntroduction.setText(String.format(mContext.getString(R.string.epc_step_introduction), getRecipeStepPageNumber(mRecipeStep) + 1 + "/" + getData().size(), mRecipeStep.content));
        tvStartCook.setText(mContext.getString(R.string.epc_cancel_schedule));
        tvState.setEnabled(true);
        tvTime.setEnabled(true);
        tvStartCook.setEnabled(true);

        tvState.setVisibility(View.VISIBLE);
        tvSchedule.setVisibility(isDeviceCoverLock ? View.VISIBLE : View.GONE);
        rlTimeAndPress.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        tvTime.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        llPress.setVisibility(View.GONE);
        tvIntroduction.setVisibility(View.VISIBLE);
        rlFunction.setVisibility(View.VISIBLE);
        tvStartCook.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.GONE);
    }

    /**
     * 显示卸压视图
     */
    private void showPressureReliefView() {
        // Pressure relief shows the current pressure and a tip, and hides the button so no action
        // is offered until relief ends.
        tvState.setText(mContext.getString(R.string.epc_device_status_down_press));
        tvPress.setText(String.valueOf(mPress));
        tvIntroduction.setText(String.format(mContext.getString(R.string.epc_step_introduction), getRecipeStepPageNumber(mRecipeStep) + 1 + "/" + getData().size(), mRecipeStep.content));
        tvTip.setText(mContext.getString(R.string.epc_cook_cancel_please_wait_down_press_finish));
        tvState.setEnabled(true);

        tvState.setVisibility(View.VISIBLE);
        tvSchedule.setVisibility(View.GONE);
        rlTimeAndPress.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.GONE);
        llPress.setVisibility(View.VISIBLE);
        tvIntroduction.setVisibility(View.VISIBLE);
        rlFunction.setVisibility(View.VISIBLE);
        tvStartCook.setVisibility(View.GONE);
        tvTip.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新烹饪阶段视图
     */
    private void refreshCookingStageView() {
        // Stage checks run in this order and only the first match is shown; a stage matching none
        // of them leaves the views unchanged.
        if (mCookStatus.isCookingStageUpWarm()) { // 回温预热阶段
            showUpWarmView();
        } else if (mCookStatus.isCookingStageWaitLock()) { // 等待锁盖阶段
            showWaitLockView();
        } else if (mCookStatus.isCookingStageUpPress()) { // 上压阶段
            showUpPressView();
        } else if (mCookStatus.isCookingStageHoldPress()) { // 有压保压阶段
            showHoldPressView();
        } else if (mCookStatus.isCookingStageDownPress()) { // 卸压阶段
            showDownPressView();
        } else if (mCookStatus.isCookingStageKeepWarm()) { // 保温阶段
            showKeepWarmView();
        } else if (mCookStatus.isCookingStageFinish()) { // 烹饪完成阶段
            showCookingStepFinishView();
        } else if (mCookStatus.isCookingStageDownPressOpenCover()) { // 卸压开盖阶段
            showDownPressOpenCoverView();
        } else if (mCookStatus.isCookingStageWaitOpenCover()) { // 开盖等待进料阶段
            showWaitOpenCoverView();
        } else if (mCookStatus.isCookingStageOpenCoverFeed()) { // 打开锅盖进料阶段
            showOpenCoverFeedView();
        } else if (mCookStatus.isCookingStageWaitContinue()) { // 等待继续阶段
            showWaitContinueView();
        } else if (mCookStatus.isCookingStageNonPressCooking()) { // 免压烹饪阶段
            showNonPressCookingView();
        }
    }

    /**
     * 显示回温预热阶段视图
     */
    private void showUpWarmView() {
        // Warming up shows only the status label and the stop button, with no time or pressure
        // row.
        tvState.setText(mContext.getString(R.string.epc_device_status_up_warm));
        tvIntroduction.setText(String.format(mContext.getString(R.string.epc_step_introduction), getRecipeStepPageNumber(mRecipeStep) + 1 + "/" + getData().size(), mRecipeStep.content));
        tvStartCook.setText(mContext.getString(R.string.epc_stop_cooking));
        tvState.setEnabled(true);
        tvStartCook.setEnabled(true);

        tvState.setVisibility(View.VISIBLE);
        tvSchedule.setVisibility(View.GONE);
        rlTimeAndPress.setVisibility(View.GONE);
        tvTime.setVisibility(View.GONE);
        llPress.setVisibility(View.GONE);
        tvIntroduction.setVisibility(View.VISIBLE);
        rlFunction.setVisibility(View.VISIBLE);
        tvStartCook.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.GONE);
    }

    /**
     * 显示等待锁盖阶段视图
     */
    private void showWaitLockView() {
        tvState.setText(mContext.getString(R.string.epc_please_close_cover_and_lock));
        // The tip countdown shown here is then kept moving by syncTimePerSecond while this page is
        // the running one.
        tvTime.setText(secondToHourMinuteSecond(mCookingTipTime));
        tvIntroduction.setText(String.format(mContext.getString(R.string.epc_step_introduction), getRecipeStepPageNumber(mRecipeStep) + 1 + "/" + getData().size(), mRecipeStep.content));
        tvStartCook.setText(mContext.getString(R.string.epc_stop_cooking));
        tvState.setEnabled(true);
        tvTime.setEnabled(true);
        tvStartCook.setEnabled(true);

        tvState.setVisibility(View.VISIBLE);
        tvSchedule.setVisibility(View.GONE);
        rlTimeAndPress.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.VISIBLE);
        llPress.setVisibility(View.GONE);
        tvIntroduction.setVisibility(View.VISIBLE);
        rlFunction.setVisibility(View.VISIBLE);
        tvStartCook.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.GONE);
    }


    /**
     * 显示上压阶段视图
     */
    private void showUpPressView() {
        tvState.setText(mContext.getString(R.string.epc_device_status_up_press));
        // Raising pressure shows the pressure row instead of the time row.
        tvPress.setText(String.valueOf(mPress));
        tvIntroduction.setText(String.format(mContext.getString(R.string.epc_step_introduction), getRecipeStepPageNumber(mRecipeStep) + 1 + "/" + getData().size(), mRecipeStep.content));
        tvStartCook.setText(mContext.getString(R.string.epc_stop_cooking));
        tvState.setEnabled(true);
        tvStartCook.setEnabled(true);

        tvState.setVisibility(View.VISIBLE);
        tvSchedule.setVisibility(View.GONE);
        rlTimeAndPress.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.GONE);
        llPress.setVisibility(View.VISIBLE);
        tvIntroduction.setVisibility(View.VISIBLE);
        rlFunction.setVisibility(View.VISIBLE);
        tvStartCook.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.GONE);
    }

    /**
     * 显示有压保压阶段视图
     */
    private void showHoldPressView() {
        tvState.setText(mContext.getString(R.string.epc_device_status_hold_press));
        // Shows the copied hold-press countdown; the per-second ticks continue it from this value.
        tvTime.setText(secondToHourMinuteSecond(mHoldPressTime));
        tvIntroduction.setText(String.format(mContext.getString(R.string.epc_step_introduction), getRecipeStepPageNumber(mRecipeStep) + 1 + "/" + getData().size(), mRecipeStep.content));
        tvStartCook.setText(mContext.getString(R.string.epc_stop_cooking));
        tvState.setEnabled(true);
        tvTime.setEnabled(true);
        tvStartCook.setEnabled(true);

        tvState.setVisibility(View.VISIBLE);
        tvSchedule.setVisibility(View.GONE);
        rlTimeAndPress.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.VISIBLE);
        llPress.setVisibility(View.GONE);
        tvIntroduction.setVisibility(View.VISIBLE);
        rlFunction.setVisibility(View.VISIBLE);
        tvStartCook.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.GONE);
    }

    /**
     * 显示卸压阶段视图
     */
    private void showDownPressView() {
        tvState.setText(mContext.getString(R.string.epc_device_status_down_press));
        tvPress.setText(String.valueOf(mPress));
        tvIntroduction.setText(String.format(mContext.getString(R.string.epc_step_introduction), getRecipeStepPageNumber(mRecipeStep) + 1 + "/" + getData().size(), mRecipeStep.content));
        tvStartCook.setText(mContext.getString(R.string.epc_stop_cooking));
        tvState.setEnabled(true);
        tvStartCook.setEnabled(true);

        tvState.setVisibility(View.VISIBLE);
        tvSchedule.setVisibility(View.GONE);
        rlTimeAndPress.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.GONE);
        llPress.setVisibility(View.VISIBLE);
        tvIntroduction.setVisibility(View.VISIBLE);
        rlFunction.setVisibility(View.VISIBLE);
        tvStartCook.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.GONE);
    }

    /**
     * 显示保温阶段视图
     */
    private void showKeepWarmView() {
        // Locked lid shows elapsed keep-warm time; unlocked shows the close-lid prompt with the
        // tip countdown, matching what the ticks write for this stage.
        if (isDeviceCoverLock) {
            tvState.setText(mContext.getString(R.string.epc_device_status_keep_warm));
            tvTime.setText(secondToHourMinuteSecond(mKeepWarmTime));
        } else {
            tvState.setText(mContext.getString(R.string.epc_please_close_cover_and_lock));
            tvTime.setText(secondToHourMinuteSecond(mCookingTipTime));
        }
        tvIntroduction.setText(String.format(mContext.getString(R.string.epc_step_introduction), getRecipeStepPageNumber(mRecipeStep) + 1 + "/" + getData().size(), mRecipeStep.content));
        tvStartCook.setText(mContext.getString(R.string.epc_cancel_keep_warm));
        tvState.setEnabled(true);
        tvTime.setEnabled(true);
        tvStartCook.setEnabled(true);

        tvState.setVisibility(View.VISIBLE);
        tvSchedule.setVisibility(View.GONE);
        rlTimeAndPress.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.VISIBLE);
        llPress.setVisibility(View.GONE);
        tvIntroduction.setVisibility(View.VISIBLE);
        rlFunction.setVisibility(View.VISIBLE);
        tvStartCook.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.GONE);
    }

    /**
     * 显示卸压开盖阶段视图
     */
    private void showDownPressOpenCoverView() {
        tvState.setText(mContext.getString(R.string.epc_device_status_down_press));
        // Identical to the plain pressure-relief stage view, with the pressure value and the stop
        // button visible.
        tvPress.setText(String.valueOf(mPress));
        tvIntroduction.setText(String.format(mContext.getString(R.string.epc_step_introduction), getRecipeStepPageNumber(mRecipeStep) + 1 + "/" + getData().size(), mRecipeStep.content));
        tvStartCook.setText(mContext.getString(R.string.epc_stop_cooking));
        tvState.setEnabled(true);
        tvStartCook.setEnabled(true);

        tvState.setVisibility(View.VISIBLE);
        tvSchedule.setVisibility(View.GONE);
        rlTimeAndPress.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.GONE);
        llPress.setVisibility(View.VISIBLE);
        tvIntroduction.setVisibility(View.VISIBLE);
        rlFunction.setVisibility(View.VISIBLE);
        tvStartCook.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.GONE);
    }

    /**
     * 显示等待开盖阶段视图
     */
    private void showWaitOpenCoverView() {
        tvState.setText(mContext.getString(R.string.epc_please_open_lock_and_cover));
        // Prompts to unlock and open the lid, with the tip countdown in the time row.
        tvTime.setText(secondToHourMinuteSecond(mCookingTipTime));
        tvIntroduction.setText(String.format(mContext.getString(R.string.epc_step_introduction), getRecipeStepPageNumber(mRecipeStep) + 1 + "/" + getData().size(), mRecipeStep.content));
        tvStartCook.setText(mContext.getString(R.string.epc_stop_cooking));
        tvState.setEnabled(true);
        tvTime.setEnabled(true);
        tvStartCook.setEnabled(true);

        tvState.setVisibility(View.VISIBLE);
        tvSchedule.setVisibility(View.GONE);
        rlTimeAndPress.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.VISIBLE);
        llPress.setVisibility(View.GONE);
        tvIntroduction.setVisibility(View.VISIBLE);
        rlFunction.setVisibility(View.VISIBLE);
        tvStartCook.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.GONE);
    }

    /**
     * 显示进料等待阶段视图
     */
    private void showOpenCoverFeedView() {
        tvState.setText(mContext.getString(R.string.epc_please_finish_feed));
        // Prompts to finish adding ingredients, again with the tip countdown.
        tvTime.setText(secondToHourMinuteSecond(mCookingTipTime));
        tvIntroduction.setText(String.format(mContext.getString(R.string.epc_step_introduction), getRecipeStepPageNumber(mRecipeStep) + 1 + "/" + getData().size(), mRecipeStep.content));
        tvStartCook.setText(mContext.getString(R.string.epc_stop_cooking));
        tvState.setEnabled(true);
        tvTime.setEnabled(true);
        tvStartCook.setEnabled(true);

        tvState.setVisibility(View.VISIBLE);
        tvSchedule.setVisibility(View.GONE);
        rlTimeAndPress.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.VISIBLE);
        llPress.setVisibility(View.GONE);
        tvIntroduction.setVisibility(View.VISIBLE);
        rlFunction.setVisibility(View.VISIBLE);
        tvStartCook.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.GONE);
    }


    /**
     * 显示等待继续阶段视图
     */
    private void showWaitContinueView() {
        tvState.setText(mContext.getString(R.string.epc_already_feed));
        // Shows the fed-already label and the tip countdown until the device continues.
        tvTime.setText(secondToHourMinuteSecond(mCookingTipTime));
        tvIntroduction.setText(String.format(mContext.getString(R.string.epc_step_introduction), getRecipeStepPageNumber(mRecipeStep) + 1 + "/" + getData().size(), mRecipeStep.content));
        tvStartCook.setText(mContext.getString(R.string.epc_stop_cooking));
        tvState.setEnabled(true);
        tvTime.setEnabled(true);
        tvStartCook.setEnabled(true);

        tvState.setVisibility(View.VISIBLE);
        tvSchedule.setVisibility(View.GONE);
        rlTimeAndPress.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.VISIBLE);
        llPress.setVisibility(View.GONE);
        tvIntroduction.setVisibility(View.VISIBLE);
        rlFunction.setVisibility(View.VISIBLE);
        tvStartCook.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.GONE);
    }

    /**
     * 显示免压烹饪阶段视图
     */
    private void showNonPressCookingView() {
        // Locked lid shows the remaining non-pressure cooking time; unlocked shows the close-lid
        // prompt with the tip countdown.
        if (isDeviceCoverLock) {
            tvState.setText(mContext.getString(R.string.epc_device_status_cooking));
            tvTime.setText(secondToHourMinuteSecond(mNonPressCookingTime));
        } else {
            tvState.setText(mContext.getString(R.string.epc_please_close_cover_and_lock));
            tvTime.setText(secondToHourMinuteSecond(mCookingTipTime));
        }
        tvIntroduction.setText(String.format(mContext.getString(R.string.epc_step_introduction), getRecipeStepPageNumber(mRecipeStep) + 1 + "/" + getData().size(), mRecipeStep.content));
        tvStartCook.setText(mContext.getString(R.string.epc_stop_cooking));
        tvState.setEnabled(true);
        tvTime.setEnabled(true);
        tvStartCook.setEnabled(true);

        tvState.setVisibility(View.VISIBLE);
        tvSchedule.setVisibility(View.GONE);
        rlTimeAndPress.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.VISIBLE);
        llPress.setVisibility(View.GONE);
        tvIntroduction.setVisibility(View.VISIBLE);
        rlFunction.setVisibility(View.VISIBLE);
        tvStartCook.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.GONE);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////// Common ///////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 同步错误弹出框
     */
    private void syncErrorPopupWindow() {
        // Only shows or dismisses popups through the listener; statuses and stages not matched
        // here leave any open popup as it is, and warming up shares the close-lid cooking popup
        // with the lock, keep-warm and non-pressure stages.
        if (mCookStatus.isSchedule()) { // 预约状态
            showCloseLockContinueSchedulePopWindow();
        } else if (mCookStatus.isCooking() || mCookStatus.isKeepWarm()) { // 正在烹饪状态 || 保温状态
            if (mCookStatus.isCookingStageUpWarm()) { // 回温预热阶段
                showCloseLockContinueCookingPopWindow();
            } else if (mCookStatus.isCookingStageWaitLock()) { // 等待锁盖阶段
                showCloseLockContinueCookingPopWindow();
            } else if (mCookStatus.isCookingStageKeepWarm()) { // 保温阶段
                showCloseLockContinueCookingPopWindow();
            } else if (mCookStatus.isCookingStageWaitOpenCover()) { // 开盖等待进料阶段
                showOpenCoverFeedPopWindow();
            } else if (mCookStatus.isCookingStageOpenCoverFeed()) { // 打开锅盖进料阶段
                showOpenCoverFeedPopWindow();
            } else if (mCookStatus.isCookingStageNonPressCooking()) { // 免压烹饪阶段
                showCloseLockContinueCookingPopWindow();
            }
        } else if (mCookStatus.isCoverUnlockStandby()) { // 开盖待机状态
            // The lid-open standby case has no dismiss call in this method, so closing that popup
            // is left to the listener.
            showUnLockTimeOutPopWindow();
        }
    }

    /**
     * 显示打开锅盖弹窗
     */
    private void showOpenCoverFeedPopWindow() {
        // The feed popup shows only while the lid is still locked and time remains; e.g. locked
        // with 30 seconds left shows it, while unlocked or at 0 dismisses it.
        if (!isDeviceCoverLock || mCookingTipTime <= 0) {
            if (mListener != null) {
                mListener.onDismissOpenCoverFeedPopWindow();
            }
        } else {
            if (mListener != null) {
                mListener.onShowOpenCoverFeedPopWindow(mCookingTipTime);
            }
        }
    }

    /**
     * 显示关盖继续预约弹框
     */
    private void showCloseLockContinueSchedulePopWindow() {
        // The inverse condition of the feed popup: the close-lid prompt shows only while the lid
        // is unlocked and the tip time is above zero.
        if (isDeviceCoverLock || mCookingTipTime <= 0) {
            if (mListener != null) {
                mListener.onDismissCloseLockContinueSchedulePopWindow();
            }
        } else {
            if (mListener != null) {
                mListener.onShowCloseLockContinueSchedulePopWindow(mCookingTipTime);
            }
        }
    }

    /**
     * 显示关盖继续烹饪弹框
     */
    private void showCloseLockContinueCookingPopWindow() {
        // Same rule as the schedule prompt, applied to the cooking close-lid popup.
        if (isDeviceCoverLock || mCookingTipTime <= 0) {
            if (mListener != null) {
                mListener.onDismissCloseLockContinueCookingPopWindow();
            }
        } else {
            if (mListener != null) {
                mListener.onShowCloseLockContinueCookingPopWindow(mCookingTipTime);
            }
        }
    }

    /**
     * 显示开盖超时弹窗
     */
    private void showUnLockTimeOutPopWindow() {
        // Shown unconditionally whenever a status reports lid-open standby, on every sync that
        // does.
        if (mListener != null) {
            mListener.onShowUnLockTimeOutPopWindow();
        }
    }

    /**
     * 获取当前步骤实际页码
     */
    private int getRecipeStepPageNumber(RecipeStep recipeStep) {
        // Uses indexOf, so the position depends on RecipeStep equality: equal duplicates resolve
        // to the first match, and a step missing from the list, a null step or null data gives -1.
        int pageNumber = -1;
        List<RecipeStep> recipeStepList = getData();
        if (recipeStepList != null && recipeStep != null) {
            pageNumber = recipeStepList.indexOf(recipeStep);
        }
        return pageNumber;
    }

    /**
     * 获取当前正在运行的步骤实际页码
     */
    private int getCurrentRunningPageNumber(int cookingStepCount) {
        // Counts ready steps wherever they sit in the list; e.g. two ready steps and step count 1
        // gives 2 - 1 + 1 = 2, and step count 0 gives 1, the last ready page.
        return getReadyStepCount() - 1 + cookingStepCount;
    }

    /**
     * 获取烹饪完成步骤实际页码
     */
    private int getFinishRecipeStepPageNumber() {
        // Returns the index of the first finish step; with no finish step or null data it returns
        // 0.
        int finishRecipeStepPageNumber = 0;
        List<RecipeStep> recipeStepList = getData();
        if (recipeStepList != null) {
            for (int i = 0; i < recipeStepList.size(); i++) {
                RecipeStep localRecipeStep = recipeStepList.get(i);
                int stepType;
                if (localRecipeStep != null) {
                    if (localRecipeStep.stepType != null) {
                        // Same decimal parsing as updateView, so a non-numeric type string throws
                        // here as well.
                        stepType = Integer.valueOf(localRecipeStep.stepType);
                    } else {
                        stepType = -1;
                    }
                    if (stepType == FINISH_STEP) {
                        finishRecipeStepPageNumber = i;
                        break;
                    }
                }
            }
        }
        return finishRecipeStepPageNumber;
    }

    /**
     * 获取介绍步骤数量
     */
    private int getReadyStepCount() {
        // Null entries and null types are skipped, so they never count toward the ready steps.
        int readyStepCount = 0;
        List<RecipeStep> recipeStepList = getData();
        if (recipeStepList != null) {
            for (int i = 0; i < recipeStepList.size(); i++) {
                RecipeStep localRecipeStep = recipeStepList.get(i);
                int stepType;
                if (localRecipeStep != null) {
                    if (localRecipeStep.stepType != null) {
                        stepType = Integer.valueOf(localRecipeStep.stepType);
                    } else {
                        stepType = -1;
                    }
                    if (stepType == READY_STEP) {
                        readyStepCount += 1;
                    }
                }
            }
        }
        return readyStepCount;
    }

    /**
     * 将秒转换成时分秒
     *
     * @param second 秒
     * @return 时分秒
     */
    private String secondToHourMinuteSecond(long second) {
        // Hours are not capped at 24: 3725 seconds gives 1 hour, 2 minutes and 5 seconds,
        // formatted as "01:02:05", and 90000 gives "25:00:00".
        long localHour = second / 3600;
        long localMinute = (second - localHour * 3600) / 60;
        long localSecond = (second - localHour * 3600 - localMinute * 60);
        return String.format("%02d:%02d:%02d", localHour, localMinute, localSecond);
    }

    /**
     * 将秒转换成分秒
     *
     * @param second 秒
     * @return 分秒
     */
    private String secondToMinuteSecond(long second) {
        // Minutes are not capped at 60: 125 seconds gives "02:05", and 3725 gives "62:05".
        long localMinute = second / 60;
        long localSecond = second - 60 * localMinute;
        return String.format("%02d:%02d", localMinute, localSecond);
    }

    /**
     * 将分转换成时分秒
     *
     * @param minute 分
     * @return 时分秒
     */
    public static String minuteToHourMinuteSecond(int minute) {

        // Seconds are always zero: 135 minutes gives 2 hours and 15 minutes, formatted as
        // "02:15:00".
        int localHour = minute / 60;
        int localMinute = minute % 60;
        int localSecond = 0;
        return String.format("%02d:%02d:%02d", localHour, localMinute, localSecond);
    }

    /**
     * Callbacks the host implements to move the pager, handle the shared button, and show, dismiss
     * or update the time of each popup; show calls come from syncs, while the sync-time calls come
     * from the per-second ticks.
     */
    public interface OnEPCookerStepAdapterListener {
        /**
         * Receives a list position computed from the running or finish page.
         */
        void movePage(int pageNumber);

        void onStartCookClick(EPCookStatus epCookStatus);

        void onSelectDeviceClick();

        void onShowOpenCoverFeedPopWindow(long time);

        void onDismissOpenCoverFeedPopWindow();

        /**
         * Called each tick with the snapshotted tip time while the lid is locked in the
         * wait-for-open stage.
         */
        void onSyncOpenCoverFeedPopWindowTime(long time);

        void onShowCloseLockContinueSchedulePopWindow(long time);

        void onDismissCloseLockContinueSchedulePopWindow();

        void onSyncCloseLockContinueSchedulePopWindowTime(long time);

        void onShowCloseLockContinueCookingPopWindow(long time);

        void onDismissCloseLockContinueCookingPopWindow();

        void onSyncCloseLockContinueCookingPopWindowTime(long time);

        /**
         * This callback has no matching dismiss call anywhere in this adapter.
         */
        void onShowUnLockTimeOutPopWindow();
    }
}
