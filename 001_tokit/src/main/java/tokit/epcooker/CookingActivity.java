/*
 * Drives the screen that mirrors one pressure cooker's live cooking state, for the device id
 * passed as the "did" extra. On resume, and on each GET_DEVICE_PROP_ACTION broadcast for that id,
 * syncDeviceStatus copies times, flags and stage names from the device's EPCookStatus into fields.
 * It then picks a refresh* path that sets the prompt popup, the animations and one show*View
 * layout. Between broadcasts a Handler ticks once per second, counting the copied timers up or
 * down and rewriting only the clock text and any open lock or cover prompt. The stop and
 * halfway-feed buttons open a shared ConfirmPopup whose confirm action sends a device command and
 * asks for fresh properties. The receiver, the ticker and the animations start in onResume and are
 * torn down in onPause.
 */
package tokit.epcooker;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.EPCookerDevice;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.EPCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.EPSPUtils;
import com.fenlalia.core.utils.Utils;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.popup.CloseLockPopup;
import com.fenlalia.core.widget.popup.ConfirmPopup;

import tokit.epcooker.widget.popup.UnLockTimeoutPopupWindow;
import tokit.epcooker.widget.view.BezierView;
import tokit.epcooker.widget.view.CircleView;
import tokit.epcooker.widget.view.DownView;
import tokit.net.api.ProductService;
import tokit.net.bean.DeviceInfo;

/**
 * 烹饪页面
 */
public class CookingActivity extends BaseActivity {
    private static final String TAG = CookingActivity.class.getSimpleName();

    private ImageView ivBack;
    private CircleView vFirstCircle;
    private CircleView vSecondCircle;
    private CircleView vThirdCircle;
    private DownView vDown;
    private BezierView vBezier;
    private TextView tvCookName;
    private TextView tvLocation;
    private LinearLayout llTaste;
    private ImageView ivTaste;
    private TextView tvTaste;
    private View vTopLine;
    private View vCenterLine;
    private View vBottomLine;
    private View vTopPoint;
    private View vBottomPoint;
    private TextView tvCurrentStatus;
    private TextView tvNextStatus;
    private LinearLayout llMessage;
    private ImageView ivLock;
    private TextView tvMessage;
    private TextView tvScheduleMessage;
    private TextView tvTime;
    private LinearLayout llPress;
    private TextView tvPress;
    private LinearLayout llTip;
    private ImageView ivTip;
    private TextView tvTip;
    private TextView tvHalfwayFeed;
    private TextView tvStop;
    private RelativeLayout rlBase;

    /**
     * Holds per-device show-once flags for the lock and cover prompts, keyed by mDid. It is
     * assigned at the end of onCreate, which is still before onResume first calls
     * syncDeviceStatus, the first method that reads it.
     */
    private EPSPUtils spUtils;
    /**
     * One ConfirmPopup serves all four confirmation dialogs. Each show* method therefore sets the
     * title, message visibility, confirm text and click handler afresh, or it would inherit them
     * from the previous dialog.
     */
    private ConfirmPopup confirmPopup;
    /**
     * Shared by all four lock and cover prompts, so only one of them can be on screen at a time.
     * While it is showing, the ticker rewrites its countdown text every second.
     */
    private CloseLockPopup closeLockPopup;
    /**
     * Raised when the device reports cover-unlock standby. Its acknowledge button closes the
     * screen, and while it is showing, dispatchTouchEvent discards all touches on this screen.
     */
    private UnLockTimeoutPopupWindow unLockTimeoutPopupWindow;

    /**
     * Kept so that startAnim can skip rebuilding while the animation runs and
     * stopRoundCollisionAnimation can cancel it.
     */
    private ValueAnimator valueAnimator;

    /**
     * Display names for the taste levels, indexed directly by the raw mTaste value.
     */
    private String[] mTasteList;
    /**
     * Device id from the launching intent. Every device lookup, command, preference key and
     * broadcast match uses it.
     */
    private String mDid;
    private String mCookName;
    /**
     * Filled asynchronously by updateDeviceLocation. It stays null, which hides tvLocation, until
     * a lookup succeeds, and it appears only when the next layout refresh runs.
     */
    private String mLocation;
    /**
     * Latest status snapshot, replaced on each sync. It is null before the first sync, which is
     * why the click listener and the ticker check it before use.
     */
    private EPCookStatus mEPCookStatus;

    /**
     * Times in seconds, reloaded from the status on every sync. Between syncs the ticker counts
     * mKeepWarmTime and mKGSZTime up, counts the hold-press, halfway-feed, non-press and tip times
     * down to 0, and leaves the two schedule values untouched.
     */
    private long mDeviceScheduleFinishCookingTime;
    private long mDeviceCookingTime;
    private long mKeepWarmTime;
    private long mKGSZTime;
    private long mHoldPressTime;
    private long mTimingHalfwayFeedSurplusTime;
    private long mNonPressCookingTime;
    private long mCookingTipTime;

    /**
     * Stage labels from getCurrentName and getNextName. A null label hides the matching status
     * text.
     */
    private String mCurrentName;
    private String mNextName;

    /**
     * Pressure value, written verbatim into tvPress by the layouts that show pressure. The ticker
     * does not change it; only a sync does.
     */
    private long mPress;
    /**
     * Raw taste level. It indexes mTasteList for the text and is bucketed by getTasteType to
     * choose the icon.
     */
    private int mTaste;

    /**
     * Capabilities and lid states copied on each sync. The layouts and prompt methods branch on
     * these fields rather than querying mEPCookStatus again.
     */
    private boolean isDeviceCurrentCookingSupportHalfwayFeed;
    private boolean isDeviceCurrentSupportHalfwayFeed;
    private boolean isDeviceTimingHalfwayFeedEnabled;
    private boolean isDeviceCoverOpen;
    private boolean isDeviceCoverLock;
    private boolean isDeviceAutoKeepWarmEnabled;
    /**
     * When either of these is set, every layout that would otherwise show the taste hides it.
     */
    private boolean isHotRiceFunction;
    private boolean isReheatingFunction;

    /**
     * One builder is reused for every highlighted countdown. Each use clears it first, which also
     * drops the previous span, then appends the text and applies a span again.
     */
    private SpannableStringBuilder spannableStringBuilder;
    /**
     * Highlight for the countdown inside the lock and cover prompts. The next span colours the
     * halfway-feed countdown that appears in tvMessage.
     */
    private ForegroundColorSpan foregroundColorSpanForTipTime;
    private ForegroundColorSpan foregroundColorSpanForTimingHalfwayFeedTime;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                // Both popups are dismissed before leaving, so none is left open as the screen
                // closes.
                confirmPopup.dismiss();
                closeLockPopup.dismiss();
                onBackPressed();
            } else if (id == R.id.tv_halfway_feed) {
                showHalfwayFeedPopWindow();
            } else if (id == R.id.tv_stop) {
                // Stop does nothing before the first sync. The confirmation follows the same state
                // split as the layouts: a schedule offers to cancel the schedule, keep-warm from
                // the keep-warm function or the keep-warm cooking stage offers to cancel
                // keep-warm, and anything else offers to stop cooking.
                if (mEPCookStatus != null) {
                    if (mEPCookStatus.isSchedule()) {
                        showCancelSchedulePopWindow();
                    } else {
                        // This matches the states whose layouts label the stop button as cancel
                        // keep-warm. All three confirmations end in the same stopCooking command.
                        if (mEPCookStatus.isKeepWarm() && (mEPCookStatus.isKeepWarmFunction() || mEPCookStatus.isCookingStageKeepWarm())) {
                            showCancelKeepWarmPopWindow();
                        } else {
                            showStopCookingPopWindow();
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epc_activity_cooking);
        // Order matters here. Views and popups must exist before initData runs, and spUtils is set
        // last but still before onResume, where syncDeviceStatus first reads it.
        initView();
        initPopWindow();
        initData();
        spUtils = EPSPUtils.getInstance(getContext());
    }

    private void initView() {
        rlBase = findViewById(R.id.rl_base);
        ivBack = findViewById(R.id.iv_back);
        vFirstCircle = findViewById(R.id.v_first_circle);
        vSecondCircle = findViewById(R.id.v_second_circle);
        vThirdCircle = findViewById(R.id.v_third_circle);
        vDown = findViewById(R.id.v_down);
        vBezier = findViewById(R.id.v_bezier);
        tvCookName = findViewById(R.id.tv_cook_name);
        tvLocation = findViewById(R.id.tv_location);
        llTaste = findViewById(R.id.ll_taste);
        ivTaste = findViewById(R.id.iv_taste);
        tvTaste = findViewById(R.id.tv_taste);
        vTopLine = findViewById(R.id.v_top_line);
        vCenterLine = findViewById(R.id.v_center_line);
        vBottomLine = findViewById(R.id.v_bottom_line);
        vTopPoint = findViewById(R.id.v_top_point);
        vBottomPoint = findViewById(R.id.v_bottom_point);
        tvCurrentStatus = findViewById(R.id.tv_current_status);
        tvNextStatus = findViewById(R.id.tv_next_status);
        llMessage = findViewById(R.id.ll_message);
        ivLock = findViewById(R.id.iv_lock);
        tvMessage = findViewById(R.id.tv_message);
        tvScheduleMessage = findViewById(R.id.tv_schedule_message);
        tvTime = findViewById(R.id.tv_time);
        llPress = findViewById(R.id.ll_press);
        tvPress = findViewById(R.id.tv_press);
        llTip = findViewById(R.id.ll_tip);
        ivTip = findViewById(R.id.iv_tip);
        tvTip = findViewById(R.id.tv_tip);
        tvHalfwayFeed = findViewById(R.id.tv_halfway_feed);
        tvStop = findViewById(R.id.tv_stop);

        // All three background circles share a faint colour and a 300dp radius. Only the first two
        // are moved by the collision animation.
        vFirstCircle.setColor(R.color.white_03, R.color.white_03);
        vFirstCircle.setRadius(Utils.dipToPx(getApplicationContext(), 300));

        vSecondCircle.setColor(R.color.white_03, R.color.white_03);
        vSecondCircle.setRadius(Utils.dipToPx(this, 300));

        vThirdCircle.setColor(R.color.white_03, R.color.white_03);
        vThirdCircle.setRadius(Utils.dipToPx(this, 300));

        // The builder and spans are created once, so every tick of the per-second ticker reuses
        // the same objects.
        spannableStringBuilder = new SpannableStringBuilder();
        foregroundColorSpanForTipTime = new ForegroundColorSpan(getResources().getColor(R.color.epc_color_ff4a1a));
        foregroundColorSpanForTimingHalfwayFeedTime = new ForegroundColorSpan(getResources().getColor(R.color.epc_color_ffffff));

        // Only back, halfway feed and stop are clickable, and the shared listener dispatches on
        // the view id.
        ivBack.setOnClickListener(onClickListener);
        tvHalfwayFeed.setOnClickListener(onClickListener);
        tvStop.setOnClickListener(onClickListener);
    }

    private void initPopWindow() {
        confirmPopup = new ConfirmPopup(this);
        closeLockPopup = new CloseLockPopup(this);
        unLockTimeoutPopupWindow = new UnLockTimeoutPopupWindow(this);
        // The unlock-timeout popup reports its acknowledge click back through this listener, which
        // closes the screen.
        unLockTimeoutPopupWindow.setOnUnLockTimeoutPopupWindowListener(onUnLockTimeoutPopupWindowListener);
    }

    private void initData() {
        mDid = getIntent().getStringExtra("did");
        // The taste names come from the core library's resources rather than this module's R
        // class.
        mTasteList = getResources().getStringArray(com.fenlalia.core.R.array.epc_taste_list);
        // Starts the location lookup early. The answer arrives later and is picked up by whichever
        // layout refresh runs next.
        updateDeviceLocation();
    }

    private void initBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("GET_DEVICE_ACTION");
        filter.addAction("GET_DEVICE_PROP_ACTION");
        // Paired with the unregister call in onPause. Only GET_DEVICE_PROP_ACTION is acted on by
        // the receiver; GET_DEVICE_ACTION broadcasts reach it but fall through to its default
        // branch.
        getContext().registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * 网络获取设备所在的地理位置
     */
    private void updateDeviceLocation() {
        // The device's model is sent with its id in the info query.
        final CDevice device = TokitManager.getDeviceManager().getDevice(mDid);
        ProductService.queryDeviceInfo(mDid, device.getModel(), new HttpCallback<DeviceInfo>() {
            @Override
            public void onSuccess(DeviceInfo result) {
                if (result != null) {
                    String city = result.city;
                    float elevation = result.elevation;
                    // A label is built only when the city is non-empty and the elevation is
                    // positive. For example, a city "X" at elevation 1500 fills the
                    // epc_not_confirm_location format with "X" and "1500.0". Otherwise mLocation
                    // keeps whatever value it already had.
                    if (!TextUtils.isEmpty(result.city) && result.elevation > 0) {
                        mLocation = String.format(getString(R.string.epc_not_confirm_location), city, String.valueOf(elevation));
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * 开启碰撞动画
     */
    private void startAnim() {
        // Skips rebuilding while a previous animator is still running, so repeated refreshes in a
        // colliding state keep one continuous animation instead of restarting it.
        if (valueAnimator == null || !valueAnimator.isRunning()) {
            // Centres use each circle's measured width for both axes, so they depend on layout
            // having run. That is why callers go through the post in startRoundCollisionAnimation.
            int leftWidth = vFirstCircle.getMeasuredWidth();
            int rightWidth = vSecondCircle.getMeasuredWidth();
            final float leftCircleCenterX = vFirstCircle.getX() + leftWidth / 2;
            final float leftCircleCenterY = vFirstCircle.getY() + leftWidth / 2;
            final float rightCircleCenterX = vSecondCircle.getX() + rightWidth / 2;
            final float rightCircleCenterY = vSecondCircle.getY() + rightWidth / 2;
            // These are the distances between the two centres, and each circle moves at most one
            // twentieth of them toward the other. For example, centres 200px apart horizontally
            // and 100px vertically move the first circle up to +10px in x and -5px in y, and the
            // second circle by the mirror amounts.
            final float width = Math.abs(rightCircleCenterX - leftCircleCenterX);
            final float height = Math.abs(rightCircleCenterY - leftCircleCenterY);
            valueAnimator = ValueAnimator.ofFloat(0f, 1f);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value runs from 0 to 1 and back, so the offsets scale linearly
                    // between rest and the maximum shift.
                    float value = (float) animation.getAnimatedValue();
                    vFirstCircle.setTranslationX(width / 20 * value);
                    vFirstCircle.setTranslationY(-(height / 20 * value));
                    vSecondCircle.setTranslationX(-(width / 20 * value));
                    vSecondCircle.setTranslationY((height / 20 * value));
                }
            });

            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Reached when the animator is cancelled, since Android calls onAnimationEnd
                    // after onAnimationCancel. This puts both circles back at rest. With infinite
                    // repeat the animation never ends on its own.
                    vFirstCircle.setTranslationX(0);
                    vFirstCircle.setTranslationY(0);
                    vSecondCircle.setTranslationX(0);
                    vSecondCircle.setTranslationY(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // Runs linearly from 0 to 1 over one second, then reverses, and repeats forever,
            // giving a two-second back-and-forth cycle.
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setDuration(1000);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            valueAnimator.start();
        }
    }

    private void startRoundCollisionAnimation() {
        // Posting defers startAnim until after the pending layout pass, so the measured sizes and
        // positions it reads are already set.
        vFirstCircle.post(new Runnable() {
            @Override
            public void run() {
                startAnim();
            }
        });
    }

    private void stopRoundCollisionAnimation() {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            // Cancelling triggers the end listener above, which resets the circles' translations
            // to zero.
            valueAnimator.cancel();
        }
    }

    private void startRoundDownAnimation() {
        // The view is made visible at once, but the start itself is posted so that the view has
        // been laid out when start runs. The isRunning guard avoids restarting an animation that
        // is already going.
        if (vDown != null && !vDown.isRunning()) {
            vDown.post(new Runnable() {
                @Override
                public void run() {
                    vDown.start(getContext());
                }
            });
            vDown.setVisibility(View.VISIBLE);
        }
    }

    private void stopRoundDownAnimation() {
        // Only a running view is stopped and hidden. An idle view keeps whatever visibility it
        // already has.
        if (vDown != null && vDown.isRunning()) {
            vDown.stop();
            vDown.setVisibility(View.GONE);
        }
    }

    private void startRoundUpAnimation() {
        // Same pattern as the downward animation: show immediately, post the start, and skip if
        // already running.
        if (vBezier != null && !vBezier.isRunning()) {
            vBezier.post(new Runnable() {
                @Override
                public void run() {
                    vBezier.start(getContext());
                }
            });
            vBezier.setVisibility(View.VISIBLE);
        }
    }

    private void stopRoundUpAnimation() {
        if (vBezier != null && vBezier.isRunning()) {
            // Stopping also hides the curve, so the layouts that use the collision animation show
            // no leftover rising effect.
            vBezier.stop();
            vBezier.setVisibility(View.GONE);
        }
    }

    private void syncDeviceStatus() {
        // Rebuilds all screen state from the device manager's current status: fields first, then
        // labels and flags, then one refresh path. Because it also reloads every counter the
        // ticker has been changing, each sync corrects any drift in the displayed times.
        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(mDid);
        mEPCookStatus = cookStatus.toEPCookStatus();
        mCookName = mEPCookStatus.getMenuName();
        mDeviceCookingTime = mEPCookStatus.getDeviceCookingTime();
        mDeviceScheduleFinishCookingTime = mEPCookStatus.getDeviceScheduleFinishCookingTime();
        mKeepWarmTime = mEPCookStatus.getDeviceKeepWarmTime();
        mKGSZTime = mEPCookStatus.getDeviceKGSZTime();
        mHoldPressTime = mEPCookStatus.getDeviceHoldPressTime();
        mTimingHalfwayFeedSurplusTime = mEPCookStatus.getDeviceTimingHalfwayFeedSurplusTime();
        mNonPressCookingTime = mEPCookStatus.getNonPressCookingTime();
        mCookingTipTime = mEPCookStatus.getDeviceCookingTipTime();
        mPress = mEPCookStatus.getDevicePress();
        mTaste = mEPCookStatus.getTaste();
        // The name helpers read mEPCookStatus, so they must run after it is replaced above.
        mCurrentName = getCurrentName();
        mNextName = getNextName();

        isDeviceCurrentCookingSupportHalfwayFeed = mEPCookStatus.isDeviceCurrentCookingSupportHalfwayFeed();
        isDeviceCurrentSupportHalfwayFeed = mEPCookStatus.isDeviceCurrentSupportHalfwayFeed();
        isDeviceCoverLock = mEPCookStatus.isDeviceCoverLock();
        isDeviceCoverOpen = mEPCookStatus.isDeviceCoverOpen();
        isDeviceTimingHalfwayFeedEnabled = mEPCookStatus.isDeviceTimingHalfwayFeedEnabled();
        isDeviceAutoKeepWarmEnabled = mEPCookStatus.isDeviceAutoKeepWarmEnabled();
        isHotRiceFunction = mEPCookStatus.isHotRiceFunction();
        isReheatingFunction = mEPCookStatus.isReheatingFunction();
        // Offline, or standby without pressure relief, means nothing is running, so the screen
        // closes. The cancelled toast appears only in the standby case. Standby while pressure is
        // still being relieved falls through to the relief layout instead.
        if (mEPCookStatus.isOffline() || (mEPCookStatus.isStandBy() && !mEPCookStatus.isPressureRelief())) {
            if (mEPCookStatus.isStandBy() && !mEPCookStatus.isPressureRelief()) {
                ToastUtils.showToast(this, getString(R.string.epc_cook_already_cancel));
            }
            onBackPressed();
            // Returning here skips the refresh paths, which would otherwise touch views of a
            // closing screen.
            return;
        }
        // Branch order sets priority. A schedule wins first. Next come keep-warm from the
        // keep-warm function, the KGSZ function and pressure relief, in that order. Then come the
        // ordinary cooking stages. A finished cook closes the screen, and cover-unlock standby
        // raises the timeout popup. Any other state leaves the current layout as it is.
        if (mEPCookStatus.isSchedule()) {
            refreshScheduleView();
        } else {
            // The outer test groups the three whole-function states, and the inner chain repeats
            // it to choose among them in the same priority.
            if ((mEPCookStatus.isKeepWarm() && mEPCookStatus.isKeepWarmFunction()) || mEPCookStatus.isKGSZFunction() || mEPCookStatus.isPressureRelief()) {
                if (mEPCookStatus.isKeepWarm() && mEPCookStatus.isKeepWarmFunction()) {
                    refreshRecipeKeepWarmView();
                } else if (mEPCookStatus.isKGSZFunction()) {
                    refreshCookingKGSZView();
                } else if (mEPCookStatus.isPressureRelief()) {
                    refreshStopCookingDownPressView();
                }
            } else if (mEPCookStatus.isCooking() || mEPCookStatus.isKeepWarm()) {
                // Both cooking and the keep-warm state route here. refreshCookingStageView then
                // decides by the detailed stage.
                refreshCookingStageView();
            } else if (mEPCookStatus.isCookingFinish()) {
                onBackPressed();
            } else if (mEPCookStatus.isCoverUnlockStandby()) {
                // This path changes no layout or animation; only the blocking popup appears.
                showUnLockTimeOutPopWindow();
            }
        }
    }

    /**
     * 预约视图
     */
    private void refreshScheduleView() {
        // Schedule state. The lock prompt may appear, all three animations stop, and the static
        // blue layout is shown.
        showCloseLockContinueSchedulePopWindow();
        stopRoundUpAnimation();
        stopRoundDownAnimation();
        stopRoundCollisionAnimation();
        showScheduleView();
    }

    /**
     * 保温功能视图
     */
    private void refreshRecipeKeepWarmView() {
        // Keep-warm function. The close-lock prompt is checked, and only the collision animation
        // runs.
        showCloseLockContinueCookingPopWindow();
        stopRoundUpAnimation();
        stopRoundDownAnimation();
        startRoundCollisionAnimation();
        showRecipeKeepWarmView();
    }

    /**
     * 取消烹饪后泄压视图
     */
    private void refreshStopCookingDownPressView() {
        // No prompt method is called in this state, so any prompt already open stays as it is;
        // only the animations and layout change.
        stopRoundUpAnimation();
        stopRoundDownAnimation();
        startRoundCollisionAnimation();
        showStopCookingDownPressView();
    }

    /**
     * 开盖烹饪页面
     */
    private void refreshCookingKGSZView() {
        // Uses the cover prompt, which triggers while the cover is closed rather than while it is
        // unlocked.
        showKGSZOpenCoverContinueCookingPopWindow();
        stopRoundUpAnimation();
        stopRoundDownAnimation();
        startRoundCollisionAnimation();
        showKGSZView();
    }

    /**
     * 判断当前的状态
     */
    private void refreshCookingStageView() {
        // Each stage picks a prompt check, an animation and a layout. Up-warm and wait-lock run
        // the rising animation, and every later stage runs the collision animation. Up-warm,
        // wait-lock, keep-warm and non-press stages check the close-lock prompt, and the two
        // feed-waiting stages check the open-lock prompt. The press stages, relief with the cover
        // open, and wait-continue check no prompt, which leaves any open prompt untouched.
        if (mEPCookStatus.isCookingStageUpWarm()) {
            showCloseLockContinueCookingPopWindow();
            startRoundUpAnimation();
            stopRoundDownAnimation();
            stopRoundCollisionAnimation();
            showUpWarmView();
        } else if (mEPCookStatus.isCookingStageWaitLock()) {
            showCloseLockContinueCookingPopWindow();
            startRoundUpAnimation();
            stopRoundDownAnimation();
            stopRoundCollisionAnimation();
            showWaitLockView();
        } else if (mEPCookStatus.isCookingStageUpPress()) {
            stopRoundUpAnimation();
            stopRoundDownAnimation();
            startRoundCollisionAnimation();
            showUpPressView();
        } else if (mEPCookStatus.isCookingStageHoldPress()) {
            stopRoundUpAnimation();
            stopRoundDownAnimation();
            startRoundCollisionAnimation();
            showHoldPressView();
        } else if (mEPCookStatus.isCookingStageDownPress()) {
            stopRoundUpAnimation();
            stopRoundDownAnimation();
            startRoundCollisionAnimation();
            showDownPressView();
        } else if (mEPCookStatus.isCookingStageKeepWarm()) {
            showCloseLockContinueCookingPopWindow();
            stopRoundUpAnimation();
            stopRoundDownAnimation();
            startRoundCollisionAnimation();
            showKeepWarmView();
        } else if (mEPCookStatus.isCookingStageFinish()) {
            // A finished stage closes the screen, the same as a finished cook in syncDeviceStatus.
            onBackPressed();
        } else if (mEPCookStatus.isCookingStageDownPressOpenCover()) {
            stopRoundUpAnimation();
            stopRoundDownAnimation();
            startRoundCollisionAnimation();
            showDownPressOpenCoverView();
        } else if (mEPCookStatus.isCookingStageWaitOpenCover()) {
            showOpenCoverFeedPopWindow();
            stopRoundUpAnimation();
            stopRoundDownAnimation();
            startRoundCollisionAnimation();
            showWaitOpenCoverView();
        } else if (mEPCookStatus.isCookingStageOpenCoverFeed()) {
            showOpenCoverFeedPopWindow();
            stopRoundUpAnimation();
            stopRoundDownAnimation();
            startRoundCollisionAnimation();
            showOpenCoverFeedView();
        } else if (mEPCookStatus.isCookingStageWaitContinue()) {
            stopRoundUpAnimation();
            stopRoundDownAnimation();
            startRoundCollisionAnimation();
            showWaitContinueView();
        } else if (mEPCookStatus.isCookingStageNonPressCooking()) {
            showCloseLockContinueCookingPopWindow();
            stopRoundUpAnimation();
            stopRoundDownAnimation();
            startRoundCollisionAnimation();
            showNonPressCookingView();
        }
    }

    /**
     * 上加热视图
     */
    private void showUpWarmView() {
        // Yellow layout showing both stage labels and no clock, message or pressure.
        rlBase.setBackgroundResource(R.drawable.epc_cooking_yellow_bg);
        vFirstCircle.setVisibility(View.VISIBLE);
        vSecondCircle.setVisibility(View.VISIBLE);
        vThirdCircle.setVisibility(View.VISIBLE);
        vTopLine.setVisibility(View.VISIBLE);
        vCenterLine.setVisibility(View.VISIBLE);
        vBottomLine.setVisibility(View.VISIBLE);
        vTopPoint.setVisibility(View.VISIBLE);
        vBottomPoint.setVisibility(View.VISIBLE);
        // Name and location text is written only when non-null. A null value hides the view,
        // leaving its old text behind it.
        if (mCookName != null) {
            tvCookName.setText(mCookName);
        }
        if (mLocation != null) {
            tvLocation.setText(mLocation);
        }
        tvCookName.setVisibility(mCookName != null ? View.VISIBLE : View.GONE);
        tvLocation.setVisibility(mLocation != null ? View.VISIBLE : View.GONE);
        // Taste is hidden for the hot-rice and reheating functions and for an unmapped level.
        // Otherwise the icon follows getTasteType and the text indexes mTasteList by the raw
        // level; for example, mTaste 5 gives the medium icon and mTasteList[5]. The same block
        // repeats in most layouts below.
        int tasteType = getTasteType();
        if (isHotRiceFunction || isReheatingFunction || tasteType == -1) {
            ivTaste.setVisibility(View.INVISIBLE);
            tvTaste.setVisibility(View.INVISIBLE);
        } else {
            if (tasteType == 2) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_hard_light);
            } else if (tasteType == 1) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_medium_light);
            } else if (tasteType == 0) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_soft_light);
            }
            tvTaste.setText(mTasteList[mTaste]);
            ivTaste.setVisibility(View.VISIBLE);
            tvTaste.setVisibility(View.VISIBLE);
        }
        if (mCurrentName != null) {
            tvCurrentStatus.setText(mCurrentName);
        }
        if (mNextName != null) {
            tvNextStatus.setText(mNextName);
        }
        // INVISIBLE rather than GONE keeps each label's space, so the stage row does not shift
        // when a name is missing.
        tvCurrentStatus.setVisibility(mCurrentName != null ? View.VISIBLE : View.INVISIBLE);
        tvNextStatus.setVisibility(mNextName != null ? View.VISIBLE : View.INVISIBLE);
        llMessage.setVisibility(View.GONE);
        tvScheduleMessage.setVisibility(View.GONE);
        tvTime.setVisibility(View.GONE);
        llPress.setVisibility(View.GONE);
        llTip.setVisibility(View.GONE);
        // Halfway feed is offered only when both the current cook and the device support it. The
        // same test appears in the up-press and hold-press layouts.
        tvHalfwayFeed.setVisibility(isDeviceCurrentCookingSupportHalfwayFeed && isDeviceCurrentSupportHalfwayFeed ? View.VISIBLE : View.GONE);
        tvStop.setText(getString(R.string.epc_stop_cooking));
        tvStop.setVisibility(View.VISIBLE);
    }

    /**
     * 上加热，等待锁盖视图
     */
    private void showWaitLockView() {
        // Same header as up-warm, plus the lock icon, a close-and-lock message and a countdown of
        // the tip time. Halfway feed is hidden.
        rlBase.setBackgroundResource(R.drawable.epc_cooking_yellow_bg);
        vFirstCircle.setVisibility(View.VISIBLE);
        vSecondCircle.setVisibility(View.VISIBLE);
        vThirdCircle.setVisibility(View.VISIBLE);
        vTopLine.setVisibility(View.VISIBLE);
        vCenterLine.setVisibility(View.VISIBLE);
        vBottomLine.setVisibility(View.VISIBLE);
        vTopPoint.setVisibility(View.VISIBLE);
        vBottomPoint.setVisibility(View.VISIBLE);
        if (mCookName != null) {
            tvCookName.setText(mCookName);
        }
        if (mLocation != null) {
            tvLocation.setText(mLocation);
        }
        tvCookName.setVisibility(mCookName != null ? View.VISIBLE : View.GONE);
        tvLocation.setVisibility(mLocation != null ? View.VISIBLE : View.GONE);
        int tasteType = getTasteType();
        if (isHotRiceFunction || isReheatingFunction || tasteType == -1) {
            ivTaste.setVisibility(View.INVISIBLE);
            tvTaste.setVisibility(View.INVISIBLE);
        } else {
            if (tasteType == 2) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_hard_light);
            } else if (tasteType == 1) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_medium_light);
            } else if (tasteType == 0) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_soft_light);
            }
            tvTaste.setText(mTasteList[mTaste]);
            ivTaste.setVisibility(View.VISIBLE);
            tvTaste.setVisibility(View.VISIBLE);
        }
        if (mCurrentName != null) {
            tvCurrentStatus.setText(mCurrentName);
        }
        if (mNextName != null) {
            tvNextStatus.setText(mNextName);
        }
        tvCurrentStatus.setVisibility(mCurrentName != null ? View.VISIBLE : View.INVISIBLE);
        tvNextStatus.setVisibility(mNextName != null ? View.VISIBLE : View.INVISIBLE);
        llMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(getString(R.string.epc_please_close_cover_and_lock_continue_cook));
        ivLock.setVisibility(View.VISIBLE);
        tvMessage.setVisibility(View.VISIBLE);
        tvScheduleMessage.setVisibility(View.GONE);
        // The ticker's wait-lock branch keeps this countdown moving every second.
        tvTime.setText(secondToHourMinuteSecond(mCookingTipTime));
        tvTime.setVisibility(View.VISIBLE);
        llPress.setVisibility(View.GONE);
        llTip.setVisibility(View.GONE);
        tvHalfwayFeed.setVisibility(View.GONE);
        tvStop.setText(getString(R.string.epc_stop_cooking));
        tvStop.setVisibility(View.VISIBLE);
    }

    /**
     * 加压视图
     */
    private void showUpPressView() {
        // Red layout that shows the live pressure value in place of a clock.
        rlBase.setBackgroundResource(R.drawable.epc_cooking_red_bg);
        vFirstCircle.setVisibility(View.VISIBLE);
        vSecondCircle.setVisibility(View.VISIBLE);
        vThirdCircle.setVisibility(View.VISIBLE);
        vTopLine.setVisibility(View.VISIBLE);
        vCenterLine.setVisibility(View.VISIBLE);
        vBottomLine.setVisibility(View.VISIBLE);
        vTopPoint.setVisibility(View.VISIBLE);
        vBottomPoint.setVisibility(View.VISIBLE);
        if (mCookName != null) {
            tvCookName.setText(mCookName);
        }
        if (mLocation != null) {
            tvLocation.setText(mLocation);
        }
        tvCookName.setVisibility(mCookName != null ? View.VISIBLE : View.GONE);
        tvLocation.setVisibility(mLocation != null ? View.VISIBLE : View.GONE);
        int tasteType = getTasteType();
        if (isHotRiceFunction || isReheatingFunction || tasteType == -1) {
            ivTaste.setVisibility(View.INVISIBLE);
            tvTaste.setVisibility(View.INVISIBLE);
        } else {
            if (tasteType == 2) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_hard_light);
            } else if (tasteType == 1) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_medium_light);
            } else if (tasteType == 0) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_soft_light);
            }
            tvTaste.setText(mTasteList[mTaste]);
            ivTaste.setVisibility(View.VISIBLE);
            tvTaste.setVisibility(View.VISIBLE);
        }
        if (mCurrentName != null) {
            tvCurrentStatus.setText(mCurrentName);
        }
        if (mNextName != null) {
            tvNextStatus.setText(mNextName);
        }
        tvCurrentStatus.setVisibility(mCurrentName != null ? View.VISIBLE : View.INVISIBLE);
        tvNextStatus.setVisibility(mNextName != null ? View.VISIBLE : View.INVISIBLE);
        llMessage.setVisibility(View.GONE);
        tvScheduleMessage.setVisibility(View.GONE);
        tvTime.setVisibility(View.GONE);
        llPress.setVisibility(View.VISIBLE);
        // Pressure is written as a plain number; for example, mPress 40 shows "40".
        tvPress.setText(String.valueOf(mPress));
        llTip.setVisibility(View.GONE);
        tvHalfwayFeed.setVisibility(isDeviceCurrentCookingSupportHalfwayFeed && isDeviceCurrentSupportHalfwayFeed ? View.VISIBLE : View.GONE);
        tvStop.setText(getString(R.string.epc_stop_cooking));
        tvStop.setVisibility(View.VISIBLE);
    }

    /**
     * 保压视图
     */
    private void showHoldPressView() {
        // Orange layout whose clock counts mHoldPressTime down.
        rlBase.setBackgroundResource(R.drawable.epc_cooking_orange_bg);
        vFirstCircle.setVisibility(View.VISIBLE);
        vSecondCircle.setVisibility(View.VISIBLE);
        vThirdCircle.setVisibility(View.VISIBLE);
        vTopLine.setVisibility(View.VISIBLE);
        vCenterLine.setVisibility(View.VISIBLE);
        vBottomLine.setVisibility(View.VISIBLE);
        vTopPoint.setVisibility(View.VISIBLE);
        vBottomPoint.setVisibility(View.VISIBLE);
        if (mCookName != null) {
            tvCookName.setText(mCookName);
        }
        if (mLocation != null) {
            tvLocation.setText(mLocation);
        }
        tvCookName.setVisibility(mCookName != null ? View.VISIBLE : View.GONE);
        tvLocation.setVisibility(mLocation != null ? View.VISIBLE : View.GONE);
        int tasteType = getTasteType();
        if (isHotRiceFunction || isReheatingFunction || tasteType == -1) {
            ivTaste.setVisibility(View.INVISIBLE);
            tvTaste.setVisibility(View.INVISIBLE);
        } else {
            if (tasteType == 2) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_hard_light);
            } else if (tasteType == 1) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_medium_light);
            } else if (tasteType == 0) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_soft_light);
            }
            tvTaste.setText(mTasteList[mTaste]);
            ivTaste.setVisibility(View.VISIBLE);
            tvTaste.setVisibility(View.VISIBLE);
        }
        if (mCurrentName != null) {
            tvCurrentStatus.setText(mCurrentName);
        }
        if (mNextName != null) {
            tvNextStatus.setText(mNextName);
        }
        tvCurrentStatus.setVisibility(mCurrentName != null ? View.VISIBLE : View.INVISIBLE);
        tvNextStatus.setVisibility(mNextName != null ? View.VISIBLE : View.INVISIBLE);
        // When timed halfway feed is enabled, the message row also shows the time left before the
        // device relieves pressure for feeding.
        llMessage.setVisibility(isDeviceTimingHalfwayFeedEnabled ? View.VISIBLE : View.GONE);
        if (isDeviceTimingHalfwayFeedEnabled) {
            // The message is built around a minute:second string, and that substring is
            // highlighted. For example, 90 seconds gives "01:30". Its first occurrence in the
            // formatted text, found with indexOf, receives the span.
            String timeDisplay = secondToMinuteSecond(mTimingHalfwayFeedSurplusTime);
            String text = String.format(getString(R.string.epc_auto_down_press_ready_feed_after_a_few_time), timeDisplay);
            int index = text.indexOf(timeDisplay);
            spannableStringBuilder.clear();
            spannableStringBuilder.append(text);
            spannableStringBuilder.setSpan(foregroundColorSpanForTimingHalfwayFeedTime, index, index + timeDisplay.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvMessage.setText(spannableStringBuilder);
        }
        ivLock.setVisibility(View.GONE);
        tvMessage.setVisibility(isDeviceTimingHalfwayFeedEnabled ? View.VISIBLE : View.GONE);
        tvScheduleMessage.setVisibility(View.GONE);
        // The ticker's hold-press branch rewrites both this clock and the halfway-feed countdown.
        tvTime.setText(secondToHourMinuteSecond(mHoldPressTime));
        tvTime.setVisibility(View.VISIBLE);
        llPress.setVisibility(View.GONE);
        llTip.setVisibility(View.GONE);
        tvHalfwayFeed.setVisibility(isDeviceCurrentCookingSupportHalfwayFeed && isDeviceCurrentSupportHalfwayFeed ? View.VISIBLE : View.GONE);
        tvStop.setText(getString(R.string.epc_stop_cooking));
        tvStop.setVisibility(View.VISIBLE);
    }

    /**
     * 泄压视图
     */
    private void showDownPressView() {
        // Red layout showing pressure, with no clock and no halfway-feed button.
        rlBase.setBackgroundResource(R.drawable.epc_cooking_red_bg);
        vFirstCircle.setVisibility(View.VISIBLE);
        vSecondCircle.setVisibility(View.VISIBLE);
        vThirdCircle.setVisibility(View.VISIBLE);
        vTopLine.setVisibility(View.VISIBLE);
        vCenterLine.setVisibility(View.VISIBLE);
        vBottomLine.setVisibility(View.VISIBLE);
        vTopPoint.setVisibility(View.VISIBLE);
        vBottomPoint.setVisibility(View.VISIBLE);
        if (mCookName != null) {
            tvCookName.setText(mCookName);
        }
        if (mLocation != null) {
            tvLocation.setText(mLocation);
        }
        tvCookName.setVisibility(mCookName != null ? View.VISIBLE : View.GONE);
        tvLocation.setVisibility(mLocation != null ? View.VISIBLE : View.GONE);
        int tasteType = getTasteType();
        if (isHotRiceFunction || isReheatingFunction || tasteType == -1) {
            ivTaste.setVisibility(View.INVISIBLE);
            tvTaste.setVisibility(View.INVISIBLE);
        } else {
            if (tasteType == 2) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_hard_light);
            } else if (tasteType == 1) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_medium_light);
            } else if (tasteType == 0) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_soft_light);
            }
            tvTaste.setText(mTasteList[mTaste]);
            ivTaste.setVisibility(View.VISIBLE);
            tvTaste.setVisibility(View.VISIBLE);
        }
        if (mCurrentName != null) {
            tvCurrentStatus.setText(mCurrentName);
        }
        if (mNextName != null) {
            tvNextStatus.setText(mNextName);
        }
        tvCurrentStatus.setVisibility(mCurrentName != null ? View.VISIBLE : View.INVISIBLE);
        tvNextStatus.setVisibility(mNextName != null ? View.VISIBLE : View.INVISIBLE);
        llMessage.setVisibility(View.GONE);
        tvScheduleMessage.setVisibility(View.GONE);
        tvTime.setVisibility(View.GONE);
        llPress.setVisibility(View.VISIBLE);
        tvPress.setText(String.valueOf(mPress));
        llTip.setVisibility(View.GONE);
        tvHalfwayFeed.setVisibility(View.GONE);
        tvStop.setText(getString(R.string.epc_stop_cooking));
        tvStop.setVisibility(View.VISIBLE);
    }

    /**
     * 保温视图
     */
    private void showKeepWarmView() {
        // Keep-warm stage. Only the top line and point stay visible, the next-stage label is
        // hidden, and the stop button reads cancel keep-warm.
        rlBase.setBackgroundResource(R.drawable.epc_cooking_orange_bg);
        vFirstCircle.setVisibility(View.VISIBLE);
        vSecondCircle.setVisibility(View.VISIBLE);
        vThirdCircle.setVisibility(View.VISIBLE);
        vTopLine.setVisibility(View.VISIBLE);
        vCenterLine.setVisibility(View.INVISIBLE);
        vBottomLine.setVisibility(View.INVISIBLE);
        vTopPoint.setVisibility(View.VISIBLE);
        vBottomPoint.setVisibility(View.INVISIBLE);
        if (mCookName != null) {
            tvCookName.setText(mCookName);
        }
        if (mLocation != null) {
            tvLocation.setText(mLocation);
        }
        tvCookName.setVisibility(mCookName != null ? View.VISIBLE : View.GONE);
        tvLocation.setVisibility(mLocation != null ? View.VISIBLE : View.GONE);
        int tasteType = getTasteType();
        if (isHotRiceFunction || isReheatingFunction || tasteType == -1) {
            ivTaste.setVisibility(View.INVISIBLE);
            tvTaste.setVisibility(View.INVISIBLE);
        } else {
            if (tasteType == 2) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_hard_light);
            } else if (tasteType == 1) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_medium_light);
            } else if (tasteType == 0) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_soft_light);
            }
            tvTaste.setText(mTasteList[mTaste]);
            ivTaste.setVisibility(View.VISIBLE);
            tvTaste.setVisibility(View.VISIBLE);
        }
        if (mCurrentName != null) {
            tvCurrentStatus.setText(mCurrentName);
        }
        tvCurrentStatus.setVisibility(mCurrentName != null ? View.VISIBLE : View.INVISIBLE);
        tvNextStatus.setVisibility(View.INVISIBLE);
        llMessage.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        if (!isDeviceCoverLock) {
            tvMessage.setText(getString(R.string.epc_please_close_cover_and_lock_continue_cook));
        }
        ivLock.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        tvMessage.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        tvScheduleMessage.setVisibility(View.GONE);
        // The clock source follows the lid. While unlocked it counts the tip time down; while
        // locked it counts the keep-warm time up. The ticker uses the same split.
        if (!isDeviceCoverLock) {
            tvTime.setText(secondToHourMinuteSecond(mCookingTipTime));
        } else {
            tvTime.setText(secondToHourMinuteSecond(mKeepWarmTime));
        }
        tvTime.setVisibility(View.VISIBLE);
        llPress.setVisibility(View.GONE);
        llTip.setVisibility(View.GONE);
        tvHalfwayFeed.setVisibility(View.GONE);
        tvStop.setText(getString(R.string.epc_cancel_keep_warm));
        tvStop.setVisibility(View.VISIBLE);
    }

    /**
     * 泄压，开盖，等待出饭
     */
    private void showDownPressOpenCoverView() {
        // Red layout showing pressure and a message to wait for relief to finish before unlocking
        // to feed.
        rlBase.setBackgroundResource(R.drawable.epc_cooking_red_bg);
        vFirstCircle.setVisibility(View.VISIBLE);
        vSecondCircle.setVisibility(View.VISIBLE);
        vThirdCircle.setVisibility(View.VISIBLE);
        vTopLine.setVisibility(View.VISIBLE);
        vCenterLine.setVisibility(View.VISIBLE);
        vBottomLine.setVisibility(View.VISIBLE);
        vTopPoint.setVisibility(View.VISIBLE);
        vBottomPoint.setVisibility(View.VISIBLE);
        if (mCookName != null) {
            tvCookName.setText(mCookName);
        }
        if (mLocation != null) {
            tvLocation.setText(mLocation);
        }
        tvCookName.setVisibility(mCookName != null ? View.VISIBLE : View.GONE);
        tvLocation.setVisibility(mLocation != null ? View.VISIBLE : View.GONE);
        int tasteType = getTasteType();
        if (isHotRiceFunction || isReheatingFunction || tasteType == -1) {
            ivTaste.setVisibility(View.INVISIBLE);
            tvTaste.setVisibility(View.INVISIBLE);
        } else {
            if (tasteType == 2) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_hard_light);
            } else if (tasteType == 1) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_medium_light);
            } else if (tasteType == 0) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_soft_light);
            }
            tvTaste.setText(mTasteList[mTaste]);
            ivTaste.setVisibility(View.VISIBLE);
            tvTaste.setVisibility(View.VISIBLE);
        }
        if (mCurrentName != null) {
            tvCurrentStatus.setText(mCurrentName);
        }
        if (mNextName != null) {
            tvNextStatus.setText(mNextName);
        }
        tvCurrentStatus.setVisibility(mCurrentName != null ? View.VISIBLE : View.INVISIBLE);
        tvNextStatus.setVisibility(mNextName != null ? View.VISIBLE : View.INVISIBLE);
        llMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(getString(R.string.epc_can_unlock_feed_after_down_press_finish));
        ivLock.setVisibility(View.GONE);
        tvMessage.setVisibility(View.VISIBLE);
        tvScheduleMessage.setVisibility(View.GONE);
        tvTime.setVisibility(View.GONE);
        llPress.setVisibility(View.VISIBLE);
        tvPress.setText(String.valueOf(mPress));
        llTip.setVisibility(View.GONE);
        tvHalfwayFeed.setVisibility(View.GONE);
        tvStop.setText(getString(R.string.epc_stop_cooking));
        tvStop.setVisibility(View.VISIBLE);
    }

    /**
     * 等待开盖出饭
     */
    private void showWaitOpenCoverView() {
        // Orange layout asking the user to unlock and feed, with the tip countdown and the lock
        // icon hidden.
        rlBase.setBackgroundResource(R.drawable.epc_cooking_orange_bg);
        vFirstCircle.setVisibility(View.VISIBLE);
        vSecondCircle.setVisibility(View.VISIBLE);
        vThirdCircle.setVisibility(View.VISIBLE);
        vTopLine.setVisibility(View.VISIBLE);
        vCenterLine.setVisibility(View.VISIBLE);
        vBottomLine.setVisibility(View.VISIBLE);
        vTopPoint.setVisibility(View.VISIBLE);
        vBottomPoint.setVisibility(View.VISIBLE);
        if (mCookName != null) {
            tvCookName.setText(mCookName);
        }
        if (mLocation != null) {
            tvLocation.setText(mLocation);
        }
        tvCookName.setVisibility(mCookName != null ? View.VISIBLE : View.GONE);
        tvLocation.setVisibility(mLocation != null ? View.VISIBLE : View.GONE);
        int tasteType = getTasteType();
        if (isHotRiceFunction || isReheatingFunction || tasteType == -1) {
            ivTaste.setVisibility(View.INVISIBLE);
            tvTaste.setVisibility(View.INVISIBLE);
        } else {
            if (tasteType == 2) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_hard_light);
            } else if (tasteType == 1) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_medium_light);
            } else if (tasteType == 0) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_soft_light);
            }
            tvTaste.setText(mTasteList[mTaste]);
            ivTaste.setVisibility(View.VISIBLE);
            tvTaste.setVisibility(View.VISIBLE);
        }
        if (mCurrentName != null) {
            tvCurrentStatus.setText(mCurrentName);
        }
        if (mNextName != null) {
            tvNextStatus.setText(mNextName);
        }
        tvCurrentStatus.setVisibility(mCurrentName != null ? View.VISIBLE : View.INVISIBLE);
        tvNextStatus.setVisibility(mNextName != null ? View.VISIBLE : View.INVISIBLE);
        llMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(getString(R.string.epc_please_unlock_feed));
        ivLock.setVisibility(View.GONE);
        tvMessage.setVisibility(View.VISIBLE);
        tvScheduleMessage.setVisibility(View.GONE);
        tvTime.setText(secondToHourMinuteSecond(mCookingTipTime));
        tvTime.setVisibility(View.VISIBLE);
        llPress.setVisibility(View.GONE);
        llTip.setVisibility(View.GONE);
        tvHalfwayFeed.setVisibility(View.GONE);
        tvStop.setText(getString(R.string.epc_stop_cooking));
        tvStop.setVisibility(View.VISIBLE);
    }

    /**
     * 开盖，等待锁盖
     */
    private void showOpenCoverFeedView() {
        // Asks the user to lock after feeding, showing the lock icon and the tip countdown.
        rlBase.setBackgroundResource(R.drawable.epc_cooking_orange_bg);
        vFirstCircle.setVisibility(View.VISIBLE);
        vSecondCircle.setVisibility(View.VISIBLE);
        vThirdCircle.setVisibility(View.VISIBLE);
        vTopLine.setVisibility(View.VISIBLE);
        vCenterLine.setVisibility(View.VISIBLE);
        vBottomLine.setVisibility(View.VISIBLE);
        vTopPoint.setVisibility(View.VISIBLE);
        vBottomPoint.setVisibility(View.VISIBLE);
        if (mCookName != null) {
            tvCookName.setText(mCookName);
        }
        if (mLocation != null) {
            tvLocation.setText(mLocation);
        }
        tvCookName.setVisibility(mCookName != null ? View.VISIBLE : View.GONE);
        tvLocation.setVisibility(mLocation != null ? View.VISIBLE : View.GONE);
        int tasteType = getTasteType();
        if (isHotRiceFunction || isReheatingFunction || tasteType == -1) {
            ivTaste.setVisibility(View.INVISIBLE);
            tvTaste.setVisibility(View.INVISIBLE);
        } else {
            if (tasteType == 2) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_hard_light);
            } else if (tasteType == 1) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_medium_light);
            } else if (tasteType == 0) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_soft_light);
            }
            tvTaste.setText(mTasteList[mTaste]);
            ivTaste.setVisibility(View.VISIBLE);
            tvTaste.setVisibility(View.VISIBLE);
        }
        if (mCurrentName != null) {
            tvCurrentStatus.setText(mCurrentName);
        }
        if (mNextName != null) {
            tvNextStatus.setText(mNextName);
        }
        tvCurrentStatus.setVisibility(mCurrentName != null ? View.VISIBLE : View.INVISIBLE);
        tvNextStatus.setVisibility(mNextName != null ? View.VISIBLE : View.INVISIBLE);
        llMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(getString(R.string.epc_please_lock_after_finish_feed));
        ivLock.setVisibility(View.VISIBLE);
        tvMessage.setVisibility(View.VISIBLE);
        tvScheduleMessage.setVisibility(View.GONE);
        tvTime.setText(secondToHourMinuteSecond(mCookingTipTime));
        tvTime.setVisibility(View.VISIBLE);
        llPress.setVisibility(View.GONE);
        llTip.setVisibility(View.GONE);
        tvHalfwayFeed.setVisibility(View.GONE);
        tvStop.setText(getString(R.string.epc_stop_cooking));
        tvStop.setVisibility(View.VISIBLE);
    }

    /**
     * 等待继续，已出饭
     */
    private void showWaitContinueView() {
        // Feeding is done. The message says cooking resumes automatically, and the tip countdown
        // continues.
        rlBase.setBackgroundResource(R.drawable.epc_cooking_orange_bg);
        vFirstCircle.setVisibility(View.VISIBLE);
        vSecondCircle.setVisibility(View.VISIBLE);
        vThirdCircle.setVisibility(View.VISIBLE);
        vTopLine.setVisibility(View.VISIBLE);
        vCenterLine.setVisibility(View.VISIBLE);
        vBottomLine.setVisibility(View.VISIBLE);
        vTopPoint.setVisibility(View.VISIBLE);
        vBottomPoint.setVisibility(View.VISIBLE);
        if (mCookName != null) {
            tvCookName.setText(mCookName);
        }
        if (mLocation != null) {
            tvLocation.setText(mLocation);
        }
        tvCookName.setVisibility(mCookName != null ? View.VISIBLE : View.GONE);
        tvLocation.setVisibility(mLocation != null ? View.VISIBLE : View.GONE);
        int tasteType = getTasteType();
        if (isHotRiceFunction || isReheatingFunction || tasteType == -1) {
            ivTaste.setVisibility(View.INVISIBLE);
            tvTaste.setVisibility(View.INVISIBLE);
        } else {
            if (tasteType == 2) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_hard_light);
            } else if (tasteType == 1) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_medium_light);
            } else if (tasteType == 0) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_soft_light);
            }
            tvTaste.setText(mTasteList[mTaste]);
            ivTaste.setVisibility(View.VISIBLE);
            tvTaste.setVisibility(View.VISIBLE);
        }
        if (mCurrentName != null) {
            tvCurrentStatus.setText(mCurrentName);
        }
        if (mNextName != null) {
            tvNextStatus.setText(mNextName);
        }
        tvCurrentStatus.setVisibility(mCurrentName != null ? View.VISIBLE : View.INVISIBLE);
        tvNextStatus.setVisibility(mNextName != null ? View.VISIBLE : View.INVISIBLE);
        llMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(getString(R.string.epc_already_feed_will_auto_continue_cook));
        ivLock.setVisibility(View.GONE);
        tvMessage.setVisibility(View.VISIBLE);
        tvScheduleMessage.setVisibility(View.GONE);
        tvTime.setText(secondToHourMinuteSecond(mCookingTipTime));
        tvTime.setVisibility(View.VISIBLE);
        llPress.setVisibility(View.GONE);
        llTip.setVisibility(View.GONE);
        tvHalfwayFeed.setVisibility(View.GONE);
        tvStop.setText(getString(R.string.epc_stop_cooking));
        tvStop.setVisibility(View.VISIBLE);
    }

    /**
     * 烹饪视图
     */
    private void showNonPressCookingView() {
        // Red layout for non-press cooking. Its lid split matches keep-warm: unlocked shows the
        // lock message and tip countdown, and locked shows mNonPressCookingTime counting down.
        rlBase.setBackgroundResource(R.drawable.epc_cooking_red_bg);
        vFirstCircle.setVisibility(View.VISIBLE);
        vSecondCircle.setVisibility(View.VISIBLE);
        vThirdCircle.setVisibility(View.VISIBLE);
        vTopLine.setVisibility(View.VISIBLE);
        vCenterLine.setVisibility(View.VISIBLE);
        vBottomLine.setVisibility(View.VISIBLE);
        vTopPoint.setVisibility(View.VISIBLE);
        vBottomPoint.setVisibility(View.VISIBLE);
        if (mCookName != null) {
            tvCookName.setText(mCookName);
        }
        if (mLocation != null) {
            tvLocation.setText(mLocation);
        }
        tvCookName.setVisibility(mCookName != null ? View.VISIBLE : View.GONE);
        tvLocation.setVisibility(mLocation != null ? View.VISIBLE : View.GONE);
        int tasteType = getTasteType();
        if (isHotRiceFunction || isReheatingFunction || tasteType == -1) {
            ivTaste.setVisibility(View.INVISIBLE);
            tvTaste.setVisibility(View.INVISIBLE);
        } else {
            if (tasteType == 2) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_hard_light);
            } else if (tasteType == 1) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_medium_light);
            } else if (tasteType == 0) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_soft_light);
            }
            tvTaste.setText(mTasteList[mTaste]);
            ivTaste.setVisibility(View.VISIBLE);
            tvTaste.setVisibility(View.VISIBLE);
        }
        if (mCurrentName != null) {
            tvCurrentStatus.setText(mCurrentName);
        }
        if (mNextName != null) {
            tvNextStatus.setText(mNextName);
        }
        tvCurrentStatus.setVisibility(mCurrentName != null ? View.VISIBLE : View.INVISIBLE);
        tvNextStatus.setVisibility(mNextName != null ? View.VISIBLE : View.INVISIBLE);
        llMessage.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        if (!isDeviceCoverLock) {
            tvMessage.setText(getString(R.string.epc_please_close_cover_and_lock_continue_cook));
        }
        ivLock.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        tvMessage.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        tvScheduleMessage.setVisibility(View.GONE);
        if (!isDeviceCoverLock) {
            tvTime.setText(secondToHourMinuteSecond(mCookingTipTime));
        } else {
            tvTime.setText(secondToHourMinuteSecond(mNonPressCookingTime));
        }
        tvTime.setVisibility(View.VISIBLE);
        llPress.setVisibility(View.GONE);
        llTip.setVisibility(View.GONE);
        tvHalfwayFeed.setVisibility(View.GONE);
        tvStop.setText(getString(R.string.epc_stop_cooking));
        tvStop.setVisibility(View.VISIBLE);
    }

    /**
     * 是否锁盖，显示不同的文字信息
     */
    private void showScheduleView() {
        // Blue layout with the circles gone and the stage decoration hidden.
        rlBase.setBackgroundResource(R.drawable.epc_cooking_blue_bg);
        vFirstCircle.setVisibility(View.GONE);
        vSecondCircle.setVisibility(View.GONE);
        vThirdCircle.setVisibility(View.GONE);
        vTopLine.setVisibility(View.INVISIBLE);
        vCenterLine.setVisibility(View.INVISIBLE);
        vBottomLine.setVisibility(View.INVISIBLE);
        vTopPoint.setVisibility(View.INVISIBLE);
        vBottomPoint.setVisibility(View.INVISIBLE);
        if (mCookName != null) {
            tvCookName.setText(mCookName);
        }
        if (mLocation != null) {
            tvLocation.setText(mLocation);
        }
        tvCookName.setVisibility(mCookName != null ? View.VISIBLE : View.GONE);
        tvLocation.setVisibility(mLocation != null ? View.VISIBLE : View.GONE);
        int tasteType = getTasteType();
        if (isHotRiceFunction || isReheatingFunction || tasteType == -1) {
            ivTaste.setVisibility(View.INVISIBLE);
            tvTaste.setVisibility(View.INVISIBLE);
        } else {
            if (tasteType == 2) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_hard_light);
            } else if (tasteType == 1) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_medium_light);
            } else if (tasteType == 0) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_soft_light);
            }
            tvTaste.setText(mTasteList[mTaste]);
            ivTaste.setVisibility(View.VISIBLE);
            tvTaste.setVisibility(View.VISIBLE);
        }
        if (mCurrentName != null) {
            tvCurrentStatus.setText(mCurrentName);
        }
        tvCurrentStatus.setVisibility(mCurrentName != null ? View.VISIBLE : View.INVISIBLE);
        tvNextStatus.setVisibility(View.INVISIBLE);
        // When locked, tvScheduleMessage shows the start and end times on two lines and tvTime is
        // hidden. When unlocked, the lock message and tip countdown show instead.
        llMessage.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        if (!isDeviceCoverLock) {
            tvMessage.setText(getString(R.string.epc_please_close_cover_and_lock_continue_schedule));
        }
        ivLock.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        tvMessage.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        // Both times are built by CookUtils from the stored second values narrowed to int, and the
        // start time also takes the cooking duration. Both are computed even when the lid state
        // means they are not displayed.
        String startScheduleTime = CookUtils.getStartPreTimeStr(getContext(), (int) mDeviceScheduleFinishCookingTime, (int) mDeviceCookingTime);
        String endScheduleTime = CookUtils.getEndPreTimeStr(getContext(), (int) mDeviceScheduleFinishCookingTime);
        if (isDeviceCoverLock) {
            tvScheduleMessage.setText(startScheduleTime + "\n" + endScheduleTime);
        }
        tvScheduleMessage.setVisibility(isDeviceCoverLock ? View.VISIBLE : View.GONE);
        if (!isDeviceCoverLock) {
            tvTime.setText(secondToHourMinuteSecond(mCookingTipTime));
        }
        tvTime.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        llPress.setVisibility(View.GONE);
        llTip.setVisibility(View.GONE);
        tvHalfwayFeed.setVisibility(View.GONE);
        // The stop button reads cancel schedule here, and the click listener routes it to the
        // cancel-schedule confirmation.
        tvStop.setText(getString(R.string.epc_cancel_schedule));
        tvStop.setVisibility(View.VISIBLE);
    }

    /**
     * 烹饪，开盖烹饪
     */
    private void showKGSZView() {
        // Red layout with no decoration and no taste. It waits for the cover to be open rather
        // than locked.
        rlBase.setBackgroundResource(R.drawable.epc_cooking_red_bg);
        vFirstCircle.setVisibility(View.VISIBLE);
        vSecondCircle.setVisibility(View.VISIBLE);
        vThirdCircle.setVisibility(View.VISIBLE);
        vTopLine.setVisibility(View.INVISIBLE);
        vCenterLine.setVisibility(View.INVISIBLE);
        vBottomLine.setVisibility(View.INVISIBLE);
        vTopPoint.setVisibility(View.INVISIBLE);
        vBottomPoint.setVisibility(View.INVISIBLE);
        if (mCookName != null) {
            tvCookName.setText(mCookName);
        }
        if (mLocation != null) {
            tvLocation.setText(mLocation);
        }
        tvCookName.setVisibility(mCookName != null ? View.VISIBLE : View.GONE);
        tvLocation.setVisibility(mLocation != null ? View.VISIBLE : View.GONE);
        ivTaste.setVisibility(View.INVISIBLE);
        tvTaste.setVisibility(View.INVISIBLE);
        if (mCurrentName != null) {
            tvCurrentStatus.setText(mCurrentName);
        }
        tvCurrentStatus.setVisibility(mCurrentName != null ? View.VISIBLE : View.INVISIBLE);
        tvNextStatus.setVisibility(View.INVISIBLE);
        // With the cover closed, it shows the open-cover message and the tip countdown. With the
        // cover open, it shows mKGSZTime counting up.
        llMessage.setVisibility(isDeviceCoverOpen ? View.GONE : View.VISIBLE);
        if (!isDeviceCoverOpen) {
            tvMessage.setText(getString(R.string.epc_please_open_cover_continue_cook));
        }
        ivLock.setVisibility(isDeviceCoverOpen ? View.GONE : View.VISIBLE);
        tvMessage.setVisibility(isDeviceCoverOpen ? View.GONE : View.VISIBLE);
        tvScheduleMessage.setVisibility(View.GONE);
        if (isDeviceCoverOpen) {
            tvTime.setText(secondToHourMinuteSecond(mKGSZTime));
        } else {
            tvTime.setText(secondToHourMinuteSecond(mCookingTipTime));
        }
        tvTime.setVisibility(View.VISIBLE);
        llPress.setVisibility(View.GONE);
        // A tip line is always shown, explaining that the cover must stay open during this
        // function.
        llTip.setVisibility(View.VISIBLE);
        tvTip.setText(getString(R.string.epc_current_function_need_keep_open_cover_cook));
        ivTip.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.VISIBLE);
        tvHalfwayFeed.setVisibility(View.GONE);
        tvStop.setText(getString(R.string.epc_stop_cooking));
        tvStop.setVisibility(View.VISIBLE);
    }

    /**
     * 保温功能视图
     */
    private void showRecipeKeepWarmView() {
        // Like the keep-warm stage layout but red, with no stage decoration and no taste. The
        // clock is still split by the lid lock.
        rlBase.setBackgroundResource(R.drawable.epc_cooking_red_bg);
        vFirstCircle.setVisibility(View.VISIBLE);
        vSecondCircle.setVisibility(View.VISIBLE);
        vThirdCircle.setVisibility(View.VISIBLE);
        vTopLine.setVisibility(View.INVISIBLE);
        vCenterLine.setVisibility(View.INVISIBLE);
        vBottomLine.setVisibility(View.INVISIBLE);
        vTopPoint.setVisibility(View.INVISIBLE);
        vBottomPoint.setVisibility(View.INVISIBLE);
        if (mCookName != null) {
            tvCookName.setText(mCookName);
        }
        if (mLocation != null) {
            tvLocation.setText(mLocation);
        }
        tvCookName.setVisibility(mCookName != null ? View.VISIBLE : View.GONE);
        tvLocation.setVisibility(mLocation != null ? View.VISIBLE : View.GONE);
        ivTaste.setVisibility(View.INVISIBLE);
        tvTaste.setVisibility(View.INVISIBLE);
        if (mCurrentName != null) {
            tvCurrentStatus.setText(mCurrentName);
        }
        tvCurrentStatus.setVisibility(mCurrentName != null ? View.VISIBLE : View.INVISIBLE);
        tvNextStatus.setVisibility(View.INVISIBLE);
        llMessage.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        if (!isDeviceCoverLock) {
            tvMessage.setText(getString(R.string.epc_please_close_cover_and_lock_continue_cook));
        }
        ivLock.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        tvMessage.setVisibility(isDeviceCoverLock ? View.GONE : View.VISIBLE);
        tvScheduleMessage.setVisibility(View.GONE);
        if (!isDeviceCoverLock) {
            tvTime.setText(secondToHourMinuteSecond(mCookingTipTime));
        } else {
            tvTime.setText(secondToHourMinuteSecond(mKeepWarmTime));
        }
        tvTime.setVisibility(View.VISIBLE);
        llPress.setVisibility(View.GONE);
        llTip.setVisibility(View.GONE);
        tvHalfwayFeed.setVisibility(View.GONE);
        tvStop.setText(getString(R.string.epc_cancel_keep_warm));
        tvStop.setVisibility(View.VISIBLE);
    }

    /**
     * 烹饪，停止烹饪，泄压
     */
    private void showStopCookingDownPressView() {
        // Shown while pressure is relieved after a cancel, with the pressure value and a wait
        // message.
        rlBase.setBackgroundResource(R.drawable.epc_cooking_red_bg);
        vFirstCircle.setVisibility(View.VISIBLE);
        vSecondCircle.setVisibility(View.VISIBLE);
        vThirdCircle.setVisibility(View.VISIBLE);
        vTopLine.setVisibility(View.VISIBLE);
        vCenterLine.setVisibility(View.INVISIBLE);
        vBottomLine.setVisibility(View.INVISIBLE);
        vTopPoint.setVisibility(View.VISIBLE);
        vBottomPoint.setVisibility(View.INVISIBLE);
        if (mCookName != null) {
            tvCookName.setText(mCookName);
        }
        if (mLocation != null) {
            tvLocation.setText(mLocation);
        }
        tvCookName.setVisibility(mCookName != null ? View.VISIBLE : View.GONE);
        tvLocation.setVisibility(mLocation != null ? View.VISIBLE : View.GONE);
        int tasteType = getTasteType();
        if (isHotRiceFunction || isReheatingFunction || tasteType == -1) {
            ivTaste.setVisibility(View.INVISIBLE);
            tvTaste.setVisibility(View.INVISIBLE);
        } else {
            if (tasteType == 2) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_hard_light);
            } else if (tasteType == 1) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_medium_light);
            } else if (tasteType == 0) {
                ivTaste.setImageResource(R.drawable.epc_ic_taste_soft_light);
            }
            tvTaste.setText(mTasteList[mTaste]);
            ivTaste.setVisibility(View.VISIBLE);
            tvTaste.setVisibility(View.VISIBLE);
        }
        if (mCurrentName != null) {
            tvCurrentStatus.setText(mCurrentName);
        }
        tvCurrentStatus.setVisibility(mCurrentName != null ? View.VISIBLE : View.INVISIBLE);
        tvNextStatus.setVisibility(View.INVISIBLE);
        llMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(getString(R.string.epc_cook_cancel_please_wait_down_press_finish));
        ivLock.setVisibility(View.GONE);
        tvMessage.setVisibility(View.VISIBLE);
        tvScheduleMessage.setVisibility(View.GONE);
        tvTime.setVisibility(View.GONE);
        llPress.setVisibility(View.VISIBLE);
        tvPress.setText(String.valueOf(mPress));
        llTip.setVisibility(View.GONE);
        tvHalfwayFeed.setVisibility(View.GONE);
        // The stop button is hidden, since this state is entered after the cook is already
        // cancelled.
        tvStop.setVisibility(View.GONE);
    }

    /**
     * 获取当前状态名称: 仅显示
     */
    private String getCurrentName() {
        // Checks run from whole-function states, through press-cooking stages, to non-press
        // stages, and the first match wins. The keep-warm and KGSZ functions show a generic
        // cooking label whatever their stage. Anything unmatched returns null, which hides
        // tvCurrentStatus.
        String currentName = null;
        if (mEPCookStatus.isSchedule()) {
            currentName = getString(R.string.epc_device_status_schedule);
        } else if (mEPCookStatus.isKeepWarmFunction()) {
            currentName = getString(R.string.epc_device_status_cooking);
        } else if (mEPCookStatus.isKGSZFunction()) {
            currentName = getString(R.string.epc_device_status_cooking);
        } else if (mEPCookStatus.isPressureRelief()) {
            currentName = getString(R.string.epc_down_press);
        } else if (mEPCookStatus.isPressCooking()) {
            if (mEPCookStatus.isCookingStageUpWarm()) {
                // Wait-lock shares the up-warm label, and the three feed-related stages share the
                // feed label.
                currentName = getString(R.string.epc_up_warm);
            } else if (mEPCookStatus.isCookingStageWaitLock()) {
                currentName = getString(R.string.epc_up_warm);
            } else if (mEPCookStatus.isCookingStageUpPress()) {
                currentName = getString(R.string.epc_up_press);
            } else if (mEPCookStatus.isCookingStageHoldPress()) {
                currentName = getString(R.string.epc_hold_press);
            } else if (mEPCookStatus.isCookingStageDownPress()) {
                currentName = getString(R.string.epc_down_press);
            } else if (mEPCookStatus.isCookingStageKeepWarm()) {
                currentName = getString(R.string.epc_keep_warm);
            } else if (mEPCookStatus.isCookingStageFinish()) {
                currentName = getString(R.string.epc_finish);
            } else if (mEPCookStatus.isCookingStageDownPressOpenCover()) {
                currentName = getString(R.string.epc_down_press);
            } else if (mEPCookStatus.isCookingStageWaitOpenCover()) {
                currentName = getString(R.string.epc_feed);
            } else if (mEPCookStatus.isCookingStageOpenCoverFeed()) {
                currentName = getString(R.string.epc_feed);
            } else if (mEPCookStatus.isCookingStageWaitContinue()) {
                currentName = getString(R.string.epc_feed);
            }
        } else if (mEPCookStatus.isCookingStageUpWarm()) {
            // Outside press cooking, only up-warm, wait-lock, keep-warm, finish and non-press
            // cooking are named.
            currentName = getString(R.string.epc_up_warm);
        } else if (mEPCookStatus.isCookingStageWaitLock()) {
            currentName = getString(R.string.epc_up_warm);
        } else if (mEPCookStatus.isCookingStageKeepWarm()) {
            currentName = getString(R.string.epc_keep_warm);
        } else if (mEPCookStatus.isCookingStageFinish()) {
            currentName = getString(R.string.epc_finish);
        } else if (mEPCookStatus.isCookingStageNonPressCooking()) {
            currentName = getString(R.string.epc_cooking);
        }
        return currentName;
    }

    /**
     * 获取下一状态，仅显示
     */
    private String getNextName() {
        // Predicts the following stage for display only. In press cooking the sequence is up-warm
        // or wait-lock, then up press, then hold, then down press. The open-cover and feed stages
        // lead back to up-warm. Outside press cooking, warm-up leads to cooking. Other states
        // return null.
        String nextName = null;
        if (mEPCookStatus.isPressCooking()) {
            if (mEPCookStatus.isCookingStageUpWarm()) {
                nextName = getString(R.string.epc_up_press);
            } else if (mEPCookStatus.isCookingStageWaitLock()) {
                nextName = getString(R.string.epc_up_press);
            } else if (mEPCookStatus.isCookingStageUpPress()) {
                nextName = getString(R.string.epc_hold_press);
            } else if (mEPCookStatus.isCookingStageHoldPress()) {
                nextName = getString(R.string.epc_down_press);
            } else if (mEPCookStatus.isCookingStageDownPress()) {
                // After down press, timed halfway feed takes priority over auto keep-warm. For
                // example, with both enabled the label is feed; with neither, it is finish.
                if (isDeviceTimingHalfwayFeedEnabled) {
                    nextName = getString(R.string.epc_feed);
                } else if (isDeviceAutoKeepWarmEnabled) {
                    nextName = getString(R.string.epc_keep_warm);
                } else {
                    nextName = getString(R.string.epc_finish);
                }
            } else if (mEPCookStatus.isCookingStageDownPressOpenCover()) {
                nextName = getString(R.string.epc_feed);
            } else if (mEPCookStatus.isCookingStageWaitOpenCover()) {
                nextName = getString(R.string.epc_up_warm);
            } else if (mEPCookStatus.isCookingStageOpenCoverFeed()) {
                nextName = getString(R.string.epc_up_warm);
            } else if (mEPCookStatus.isCookingStageWaitContinue()) {
                nextName = getString(R.string.epc_up_warm);
            }
        } else if (mEPCookStatus.isCookingStageUpWarm()) {
            nextName = getString(R.string.epc_cooking);
        } else if (mEPCookStatus.isCookingStageWaitLock()) {
            nextName = getString(R.string.epc_cooking);
        } else if (mEPCookStatus.isCookingStageNonPressCooking()) {
            // Non-press cooking ends in keep-warm only when auto keep-warm is enabled, otherwise
            // in finish.
            if (isDeviceAutoKeepWarmEnabled) {
                nextName = getString(R.string.epc_keep_warm);
            } else {
                nextName = getString(R.string.epc_finish);
            }
        }
        return nextName;
    }

    /**
     * @return 0 软, 1 适中, 2 硬, -1 无
     */
    private int getTasteType() {
        // Buckets the raw levels. Levels 0–4 map to 0 (soft icon), 5 maps to 1 (medium), and 6–12
        // map to 2 (hard). Anything else, including negative values, stays -1 and hides the taste
        // display. For example, mTaste 8 gives 2.
        int tasteType = -1;
        switch (mTaste) {
            case 0:
                tasteType = 0;
                break;
            case 1:
                tasteType = 0;
                break;
            case 2:
                tasteType = 0;
                break;
            case 3:
                tasteType = 0;
                break;
            case 4:
                tasteType = 0;
                break;
            case 5:
                tasteType = 1;
                break;
            case 6:
                tasteType = 2;
                break;
            case 7:
                tasteType = 2;
                break;
            case 8:
                tasteType = 2;
                break;
            case 9:
                tasteType = 2;
                break;
            case 10:
                tasteType = 2;
                break;
            case 11:
                tasteType = 2;
                break;
            case 12:
                tasteType = 2;
                break;
            default:
                break;
        }
        return tasteType;
    }

    /**
     * 开锁出饭
     */
    private void showOpenCoverFeedPopWindow() {
        // Prompts only while the lid is still locked and tip time remains. The per-device lock
        // flag makes the prompt appear once per episode: showing it clears the flag, and any sync
        // where the condition no longer holds sets it back. The prompt is also suppressed when
        // isCanShowPopupWindow is false or a prompt is already open.
        if (isDeviceCoverLock && mCookingTipTime > 0) {
            boolean isShowDeviceLockPopupWindow = spUtils.isShowDeviceLockPopupWindow(mDid);
            if (isCanShowPopupWindow && isShowDeviceLockPopupWindow && !closeLockPopup.isShowing()) {
                spUtils.setShowDeviceLockPopupWindow(mDid, false);
                String timeDisplay = secondToMinuteSecond(mCookingTipTime);
                // Same highlighted countdown as the ticker's wait-open-cover branch, which keeps
                // updating it once the popup is showing.
                String text = String.format(getString(R.string.epc_please_open_lock_halfway_feed_in_a_few_time), timeDisplay);
                int index = text.indexOf(timeDisplay);
                spannableStringBuilder.clear();
                spannableStringBuilder.append(text);
                spannableStringBuilder.setSpan(foregroundColorSpanForTipTime, index, index + timeDisplay.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                closeLockPopup.setTime(spannableStringBuilder);
                // Passes false, as the cover prompt does, while both close-lock prompts pass true.
                closeLockPopup.setOpen(false);
                closeLockPopup.show();
            }
        } else {
            // Re-arms the prompt for the next time the condition holds and closes any prompt still
            // showing. That includes one opened by another prompt method, since all of them share
            // closeLockPopup.
            spUtils.setShowDeviceLockPopupWindow(mDid, true);
            closeLockPopup.dismiss();
        }
    }

    /**
     * 锁盖继续预约
     */
    private void showCloseLockContinueSchedulePopWindow() {
        // Same show-once pattern, but it triggers while the lid is not locked and uses the
        // schedule wording.
        if (!isDeviceCoverLock && mCookingTipTime > 0) {
            boolean isShowDeviceLockPopupWindow = spUtils.isShowDeviceLockPopupWindow(mDid);
            if (isCanShowPopupWindow && isShowDeviceLockPopupWindow && !closeLockPopup.isShowing()) {
                spUtils.setShowDeviceLockPopupWindow(mDid, false);
                String timeDisplay = secondToMinuteSecond(mCookingTipTime);
                String text = String.format(getString(R.string.epc_please_close_cover_and_lock_continue_schedule_in_a_few_time), timeDisplay);
                int index = text.indexOf(timeDisplay);
                spannableStringBuilder.clear();
                spannableStringBuilder.append(text);
                spannableStringBuilder.setSpan(foregroundColorSpanForTipTime, index, index + timeDisplay.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                closeLockPopup.setTime(spannableStringBuilder);
                closeLockPopup.setOpen(true);
                closeLockPopup.show();
            }
        } else {
            spUtils.setShowDeviceLockPopupWindow(mDid, true);
            closeLockPopup.dismiss();
        }
    }

    /**
     * 锁盖继续烹饪
     */
    private void showCloseLockContinueCookingPopWindow() {
        // Same pattern for cooking states. It shares both the lock flag and the popup with the
        // schedule and open-lock prompts, so showing any of them clears the flag for all three.
        if (!isDeviceCoverLock && mCookingTipTime > 0) {
            boolean isShowDeviceLockPopupWindow = spUtils.isShowDeviceLockPopupWindow(mDid);
            if (isCanShowPopupWindow && isShowDeviceLockPopupWindow && !closeLockPopup.isShowing()) {
                spUtils.setShowDeviceLockPopupWindow(mDid, false);
                String timeDisplay = secondToMinuteSecond(mCookingTipTime);
                String text = String.format(getString(R.string.epc_please_close_cover_and_lock_continue_cook_in_a_few_time), timeDisplay);
                int index = text.indexOf(timeDisplay);
                spannableStringBuilder.clear();
                spannableStringBuilder.append(text);
                spannableStringBuilder.setSpan(foregroundColorSpanForTipTime, index, index + timeDisplay.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                closeLockPopup.setTime(spannableStringBuilder);
                closeLockPopup.setOpen(true);
                closeLockPopup.show();
            }
        } else {
            spUtils.setShowDeviceLockPopupWindow(mDid, true);
            closeLockPopup.dismiss();
        }
    }

    /**
     * 开盖烹饪 开盖继续烹饪
     */
    private void showKGSZOpenCoverContinueCookingPopWindow() {
        // Uses its own cover flag and triggers while the cover is closed. It still shares
        // closeLockPopup, so another prompt that is already open blocks it.
        if (!isDeviceCoverOpen && mCookingTipTime > 0) {
            boolean isShowDeviceCoverPopupWindow = spUtils.isShowDeviceCoverPopupWindow(mDid);
            if (isCanShowPopupWindow && isShowDeviceCoverPopupWindow && !closeLockPopup.isShowing()) {
                spUtils.setShowDeviceCoverPopupWindow(mDid, false);
                String timeDisplay = secondToMinuteSecond(mCookingTipTime);
                String text = String.format(getString(R.string.epc_please_open_cover_continue_cook_in_a_few_time), timeDisplay);
                int index = text.indexOf(timeDisplay);
                spannableStringBuilder.clear();
                spannableStringBuilder.append(text);
                spannableStringBuilder.setSpan(foregroundColorSpanForTipTime, index, index + timeDisplay.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                closeLockPopup.setTime(spannableStringBuilder);
                closeLockPopup.setOpen(false);
                closeLockPopup.show();
            }
        } else {
            spUtils.setShowDeviceCoverPopupWindow(mDid, true);
            closeLockPopup.dismiss();
        }
    }

    /**
     * 解锁超时
     */
    private void showUnLockTimeOutPopWindow() {
        // No show-once flag is used; the only guards are isCanShowPopupWindow and whether it is
        // already showing.
        if (isCanShowPopupWindow && !unLockTimeoutPopupWindow.isShowing()) {
            unLockTimeoutPopupWindow.show();
        }
    }

    /**
     * 取消定时
     */
    private void showCancelSchedulePopWindow() {
        // The message is hidden because the reused popup may still be showing the halfway-feed
        // message.
        confirmPopup.setTitle(getString(R.string.epc_cancel_schedule_confirm)).setMessageVisible(View.GONE)
                .setConfirmTitle(getString(R.string.epc_affirm)).setConfirmOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopCooking();
            }
        }).show();
    }

    /**
     * 停止烹饪
     */
    private void showStopCookingPopWindow() {
        confirmPopup.setTitle(getString(R.string.epc_stop_cooking_confirm)).setMessageVisible(View.GONE)
                .setConfirmTitle(getString(R.string.epc_stop_cooking)).setConfirmOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopCooking();
            }
        }).show();
    }

    /**
     * 取消保温
     */
    private void showCancelKeepWarmPopWindow() {
        confirmPopup.setTitle(getString(R.string.epc_cancel_keep_warm_confirm)).setMessageVisible(View.GONE)
                .setConfirmTitle(getString(R.string.epc_affirm)).setConfirmOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopCooking();
            }
        }).show();
    }

    /**
     * 中途出饭
     */
    private void showHalfwayFeedPopWindow() {
        // The only confirmation that shows a message. It must make the message visible, since the
        // other dialogs hide it.
        confirmPopup.setTitle(getString(R.string.epc_halfway_feed_confirm))
                .setMessage(getString(R.string.epc_device_start_down_press_ready_feed_please_check_device_area)).setMessageVisible(View.VISIBLE)
                .setConfirmTitle(getString(R.string.epc_affirm)).setConfirmOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startHalfwayFeed();
            }
        }).show();
    }

    private void stopCooking() {
        // Sends the stop command. On success it calls setGetProp for this device so that fresh
        // status can arrive through the property broadcast. The failure callback is empty, so the
        // screen stays unchanged until the next sync.
        EPCookerDevice.stopCooking(mDid, new EPCookerDevice.CommonHandler() {
            @Override
            public void onSucceed(Object data) {
                TokitManager.getDeviceManager().setGetProp(mDid);
            }

            @Override
            public void onFailed(int code, String message) {

            }
        });
    }

    private void startHalfwayFeed() {
        // Same flow as stopCooking, but sending the halfway-feed command.
        EPCookerDevice.startHalfwayFeed(mDid, new EPCookerDevice.CommonHandler() {
            @Override
            public void onSucceed(Object data) {
                TokitManager.getDeviceManager().setGetProp(mDid);
            }

            @Override
            public void onFailed(int code, String message) {

            }
        });
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "GET_DEVICE_PROP_ACTION": {
                    String did = intent.getStringExtra("did");
                    // Only property updates for this screen's device trigger a resync. A missing
                    // "did" extra compares unequal and is ignored.
                    if (mDid.equals(did)) {
                        syncDeviceStatus();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Splits seconds into zero-padded hours, minutes and seconds. For example, 3725 gives 1 hour,
     * (3725 − 3600) / 60 = 2 minutes and 5 seconds, so "01:02:05". Hours are not capped, so 360000
     * seconds gives "100:00:00".
     */
    private String secondToHourMinuteSecond(long second) {
        long localHour = second / 3600;
        long localMinute = (second - (localHour * 3600)) / 60;
        long localSecond = second - (localHour * 3600) - (localMinute * 60);
        return String.format("%02d:%02d:%02d", localHour, localMinute, localSecond);
    }

    /**
     * Minutes are not folded into hours. For example, 3725 gives "62:05" and 125 gives "02:05".
     */
    private String secondToMinuteSecond(long second) {
        long localMinute = second / 60;
        long localSecond = second - (localMinute * 60);
        return String.format("%02d:%02d", localMinute, localSecond);
    }

    /**
     * 每秒刷新倒计时
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops any other queued tick with the same code, so only one 1-second chain runs even
            // if a tick was queued twice.
            removeMessages(msg.what);
            if (mEPCookStatus != null) {
                // Each counter is read before it changes, so the value shown this tick is the old
                // one. Elapsed counters go up, and countdowns stop at 0. For example,
                // mCookingTipTime 2 shows 2, then 1, then 0, and then stays at 0.
                long keepWarmTime = mKeepWarmTime++;
                long kgszTime = mKGSZTime++;
                long nonPressCookingTime = 0;
                if (mNonPressCookingTime > 0)
                    nonPressCookingTime = mNonPressCookingTime--;
                long holdPressTime = 0;
                if (mHoldPressTime > 0)
                    holdPressTime = mHoldPressTime--;
                long timingHalfwayFeedSurplusTime = 0;
                if (mTimingHalfwayFeedSurplusTime > 0)
                    timingHalfwayFeedSurplusTime = mTimingHalfwayFeedSurplusTime--;
                long cookingTipTime = 0;
                if (mCookingTipTime > 0)
                    cookingTipTime = mCookingTipTime--;

                // Mirrors the state split in syncDeviceStatus, but only rewrites tvTime, tvMessage
                // and an open prompt's countdown. Layouts change only on the next sync.
                if (mEPCookStatus.isSchedule()) {
                    // While the lid is locked, the schedule layout hides tvTime, so nothing needs
                    // updating here.
                    if (!isDeviceCoverLock) {
                        if (closeLockPopup.isShowing()) {
                            String timeDisplay = secondToMinuteSecond(cookingTipTime);
                            String text = String.format(getString(R.string.epc_please_close_cover_and_lock_continue_schedule_in_a_few_time), timeDisplay);
                            int index = text.indexOf(timeDisplay);
                            spannableStringBuilder.clear();
                            spannableStringBuilder.append(text);
                            spannableStringBuilder.setSpan(foregroundColorSpanForTipTime, index, index + timeDisplay.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            closeLockPopup.setTime(spannableStringBuilder);
                        }
                        tvTime.setText(secondToHourMinuteSecond(cookingTipTime));
                    }
                } else if ((mEPCookStatus.isKeepWarm() && mEPCookStatus.isKeepWarmFunction()) || mEPCookStatus.isKGSZFunction()) {
                    if (mEPCookStatus.isKeepWarm() && mEPCookStatus.isKeepWarmFunction()) {
                        if (!isDeviceCoverLock) {
                            if (closeLockPopup.isShowing()) {
                                String timeDisplay = secondToMinuteSecond(cookingTipTime);
                                String text = String.format(getString(R.string.epc_please_close_cover_and_lock_continue_cook_in_a_few_time), timeDisplay);
                                int index = text.indexOf(timeDisplay);
                                spannableStringBuilder.clear();
                                spannableStringBuilder.append(text);
                                spannableStringBuilder.setSpan(foregroundColorSpanForTipTime, index, index + timeDisplay.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                closeLockPopup.setTime(spannableStringBuilder);
                            }
                            tvTime.setText(secondToHourMinuteSecond(cookingTipTime));
                        } else {
                            tvTime.setText(secondToHourMinuteSecond(keepWarmTime));
                        }
                    } else if (mEPCookStatus.isKGSZFunction()) {
                        // The KGSZ countdown runs while the cover is closed; once it is open, the
                        // elapsed KGSZ time is shown instead.
                        if (!isDeviceCoverOpen) {
                            if (closeLockPopup.isShowing()) {
                                String timeDisplay = secondToMinuteSecond(cookingTipTime);
                                String text = String.format(getString(R.string.epc_please_open_cover_continue_cook_in_a_few_time), timeDisplay);
                                int index = text.indexOf(timeDisplay);
                                spannableStringBuilder.clear();
                                spannableStringBuilder.append(text);
                                spannableStringBuilder.setSpan(foregroundColorSpanForTipTime, index, index + timeDisplay.length(),
                                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                closeLockPopup.setTime(spannableStringBuilder);
                            }
                            tvTime.setText(secondToHourMinuteSecond(cookingTipTime));
                        } else {
                            tvTime.setText(secondToHourMinuteSecond(kgszTime));
                        }
                    }
                } else if (mEPCookStatus.isCooking() || mEPCookStatus.isKeepWarm()) {
                    if (mEPCookStatus.isCookingStageWaitLock()) {
                        if (closeLockPopup.isShowing()) {
                            String timeDisplay = secondToMinuteSecond(cookingTipTime);
                            String text = String.format(getString(R.string.epc_please_close_cover_and_lock_continue_cook_in_a_few_time), timeDisplay);
                            int index = text.indexOf(timeDisplay);
                            spannableStringBuilder.clear();
                            spannableStringBuilder.append(text);
                            spannableStringBuilder.setSpan(foregroundColorSpanForTipTime, index, index + timeDisplay.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            closeLockPopup.setTime(spannableStringBuilder);
                        }
                        tvTime.setText(secondToHourMinuteSecond(cookingTipTime));
                    } else if (mEPCookStatus.isCookingStageHoldPress()) {
                        // Keeps the auto-feed countdown in tvMessage in step with the hold-press
                        // clock.
                        if (isDeviceTimingHalfwayFeedEnabled) {
                            String timeDisplay = secondToMinuteSecond(timingHalfwayFeedSurplusTime);
                            String text = String.format(getString(R.string.epc_auto_down_press_ready_feed_after_a_few_time), timeDisplay);
                            int index = text.indexOf(timeDisplay);
                            spannableStringBuilder.clear();
                            spannableStringBuilder.append(text);
                            spannableStringBuilder.setSpan(foregroundColorSpanForTimingHalfwayFeedTime, index, index + timeDisplay.length(),
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            tvMessage.setText(spannableStringBuilder);
                        }
                        tvTime.setText(secondToHourMinuteSecond(holdPressTime));
                    } else if (mEPCookStatus.isCookingStageWaitOpenCover()) {
                        // The open-lock prompt text is refreshed only while the lid is locked,
                        // matching when showOpenCoverFeedPopWindow shows it.
                        if (isDeviceCoverLock) {
                            if (closeLockPopup.isShowing()) {
                                String timeDisplay = secondToMinuteSecond(cookingTipTime);
                                String text = String.format(getString(R.string.epc_please_open_lock_halfway_feed_in_a_few_time), timeDisplay);
                                int index = text.indexOf(timeDisplay);
                                spannableStringBuilder.clear();
                                spannableStringBuilder.append(text);
                                spannableStringBuilder.setSpan(foregroundColorSpanForTipTime, index, index + timeDisplay.length(),
                                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                closeLockPopup.setTime(spannableStringBuilder);
                            }
                        }
                        tvTime.setText(secondToHourMinuteSecond(cookingTipTime));
                    } else if (mEPCookStatus.isCookingStageOpenCoverFeed()) {
                        // The open-cover-feed and wait-continue stages only advance the tip
                        // countdown, and no prompt text is rewritten for them.
                        tvTime.setText(secondToHourMinuteSecond(cookingTipTime));
                    } else if (mEPCookStatus.isCookingStageWaitContinue()) {
                        tvTime.setText(secondToHourMinuteSecond(cookingTipTime));
                    } else if (mEPCookStatus.isCookingStageKeepWarm()) {
                        if (!isDeviceCoverLock) {
                            if (closeLockPopup.isShowing()) {
                                String timeDisplay = secondToMinuteSecond(cookingTipTime);
                                String text = String.format(getString(R.string.epc_please_close_cover_and_lock_continue_cook_in_a_few_time), timeDisplay);
                                int index = text.indexOf(timeDisplay);
                                spannableStringBuilder.clear();
                                spannableStringBuilder.append(text);
                                spannableStringBuilder.setSpan(foregroundColorSpanForTipTime, index, index + timeDisplay.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                closeLockPopup.setTime(spannableStringBuilder);
                            }
                            tvTime.setText(secondToHourMinuteSecond(cookingTipTime));
                        } else {
                            tvTime.setText(secondToHourMinuteSecond(keepWarmTime));
                        }
                    } else if (mEPCookStatus.isCookingStageNonPressCooking()) {
                        if (!isDeviceCoverLock) {
                            if (closeLockPopup.isShowing()) {
                                String timeDisplay = secondToMinuteSecond(cookingTipTime);
                                String text = String.format(getString(R.string.epc_please_close_cover_and_lock_continue_cook_in_a_few_time), timeDisplay);
                                int index = text.indexOf(timeDisplay);
                                spannableStringBuilder.clear();
                                spannableStringBuilder.append(text);
                                spannableStringBuilder.setSpan(foregroundColorSpanForTipTime, index, index + timeDisplay.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                closeLockPopup.setTime(spannableStringBuilder);
                            }
                            tvTime.setText(secondToHourMinuteSecond(cookingTipTime));
                        } else {
                            // Locked non-press cooking shows its own remaining time, which counts
                            // down to 0.
                            tvTime.setText(secondToHourMinuteSecond(nonPressCookingTime));
                        }
                    }
                }
            }
            // Queues the next tick one second later, even before the first sync has set
            // mEPCookStatus. onPause removes the chain.
            sendEmptyMessageDelayed(1, 1000);
        }
    };

    private UnLockTimeoutPopupWindow.OnUnLockTimeoutPopupWindowListener onUnLockTimeoutPopupWindowListener = new UnLockTimeoutPopupWindow.OnUnLockTimeoutPopupWindowListener() {
        @Override
        public void onKnowClick(UnLockTimeoutPopupWindow popupWindow) {
            // Acknowledging the unlock timeout closes the screen.
            onBackPressed();
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false while the timeout popup is up discards touches on this screen, so
        // nothing behind the popup can be pressed.
        if (unLockTimeoutPopupWindow.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration, the status sync and the ticker start together here and are undone in
        // onPause. The sync runs before the first tick is delivered, so the counters are already
        // loaded.
        initBroadcastReceiver();
        syncDeviceStatus();
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBroadcastReceiver);
        // Removing all messages ends the tick chain. Stopping the animations keeps them from
        // running while the screen is not in front.
        handler.removeCallbacksAndMessages(null);
        stopRoundUpAnimation();
        stopRoundDownAnimation();
        stopRoundCollisionAnimation();
    }
}
