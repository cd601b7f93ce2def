/*
 * Shows a recipe's steps as horizontally paged cards and lets the user pick an electric pressure
 * cooker, choose to start now or at a scheduled time, and send the recipe's cook script to it. The
 * step adapter reports taps and device-state events through a listener, and the fragment answers
 * with device-selection, options, confirm and lid-lock popups. While the fragment is resumed, a
 * broadcast receiver feeds status updates for the device in mDid into the adapter, or leaves the
 * screen when that device is offline or idle. A handler ticks once a second so the adapter can
 * refresh its countdowns. mCookProfile is rebuilt from the recipe's cook script each time the
 * options popup opens, edited by the schedule or start choice, then serialized by startCooking.
 */
package tokit.recipe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalia.core.Constants;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.EPCookerDevice;
import com.fenlalia.core.iot.profile.EPCookProfile;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.EPCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.EPSPUtils;
import com.fenlalia.core.widget.LinearSelector;
import com.fenlalia.core.widget.popup.CloseLockPopup;
import com.fenlalia.core.widget.popup.ConfirmPopup;
import com.fenlalia.core.widget.popup.PreTimePopup;
import com.fenlalia.core.widget.popup.SelectDevicePopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import tokit.net.api.PostDataService;
import tokit.net.bean.RecipeDetailInfo;
import tokit.recipe.adapter.EPCookerStepAdapter;
import tokit.recipe.base.BaseRecipeFragment;
import tokit.recipe.widget.popup.EPRecipeCookOptionsPopup;
import tokit.recipe.widget.popup.EPUnLockTimeoutPopupWindow;

/**
 * Expects arguments holding a parcelable "recipe_detail" and a "did" string; the recipe is used
 * without null checks from onCreateView onward.
 */
public class EPCookerStepFragment extends BaseRecipeFragment {

    private static final String TAG = "EPCookerStepFragment";

    private RecyclerView rvGifRecipe;
    /**
     * One snap helper serves three uses: page snapping, finding the settled page in the scroll
     * listener, and the base class setup in initRecipeFragment.
     */
    private PagerSnapHelper pagerSnapHelper;
    /**
     * Page indicator whose size is the step count and whose current index follows the visible
     * page.
     */
    private LinearSelector lsSelect;

    private RecipeDetailInfo mRecipeDetail;
    /**
     * Rebuilt from the recipe's cook script in showCookingSettingPopup, so schedule settings from
     * an earlier attempt never carry over.
     */
    private EPCookProfile mCookProfile;
    /**
     * Starts as the "did" argument and is replaced by the chosen device's id after a successful
     * start. It keys the lock-popup preference, filters broadcasts and is the target of
     * stopCooking.
     */
    private String         mDid;

    /**
     * Holds a per-device flag that decides whether a lid-lock popup may be shown.
     */
    private EPSPUtils spUtils;

    private SelectDevicePopup           selectDevicePopup;
    private PreTimePopup                preTimePopup;
    private EPRecipeCookOptionsPopup    recipeCookOptionsPopup;
    /**
     * confirmPopup is shared by the schedule-too-short, cancel-schedule, stop-cooking and
     * cancel-keep-warm prompts, so each caller sets its own title and click listener before
     * showing it.
     */
    private ConfirmPopup                confirmPopup;
    private CloseLockPopup              closeLockPopup;
    private EPUnLockTimeoutPopupWindow  unLockTimeoutPopupWindow;

    private EPCookerStepAdapter cookerStepAdapter;

    /**
     * One builder is reused for every countdown text and is cleared before each rebuild.
     */
    private SpannableStringBuilder spannableStringBuilder;
    /**
     * A single span instance is reused, so each setSpan call moves the highlight rather than
     * adding a second one.
     */
    private ForegroundColorSpan    foregroundColorSpan;

    /**
     * Reads the recipe and device id before any view exists, so onCreateView can rely on
     * mRecipeDetail; a missing arguments bundle would throw here.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle    = getArguments();
        mRecipeDetail = bundle.getParcelable("recipe_detail");
        mDid          = bundle.getString("did");

        spUtils        = EPSPUtils.getInstance(getContext());
        cookerStepAdapter = new EPCookerStepAdapter(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.recipe_fragment_step, null);
        // Reports a screen view tagged with the recipe id and name.
        upScreen("/食谱详情步骤/" + mRecipeDetail.id + "." + mRecipeDetail.name + "页",
                 "食谱详情步骤页", "");
        rvGifRecipe = (RecyclerView) view.findViewById(R.id.rv_gif_recipe);
        lsSelect    = (LinearSelector) view.findViewById(R.id.ls_select);

        // A horizontal layout plus PagerSnapHelper makes each step a full-width page that snaps
        // into place.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(rvGifRecipe);
        rvGifRecipe.setLayoutManager(layoutManager);

        cookerStepAdapter.setOnEPCookerStepAdapterListener(cookerStepAdapterListener);
        rvGifRecipe.setAdapter(cookerStepAdapter);
        // Turning off change animations makes item change notifications redraw in place instead of
        // cross-fading.
        RecyclerView.ItemAnimator itemAnimator = rvGifRecipe.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // Once scrolling settles, the snapped view's adapter position becomes the indicator index
        // and the adapter's displayed page number.
        rvGifRecipe.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager =
                            (LinearLayoutManager) recyclerView.getLayoutManager();
                    View v = pagerSnapHelper.findSnapView(layoutManager);
                    int pos = rvGifRecipe.getChildAdapterPosition(v);
                    lsSelect.setCurSize(pos);
                    cookerStepAdapter.setCurrentDisplayPageNumber(pos);
                }
            }
        });

        // The highlight colour used for the countdown part of lid-lock messages.
        spannableStringBuilder = new SpannableStringBuilder();
        foregroundColorSpan    = new ForegroundColorSpan(getResources().getColor(R.color.color_ff4a1a));

        // Passes the list, a video view id and the snap helper to the base fragment's setup.
        initRecipeFragment(rvGifRecipe, R.id.vdeio_play_view, pagerSnapHelper);
        initPopupWindow();
        // Runs last because it sizes lsSelect, which must already be found above.
        syncData();
        return view;
    }

    /**
     * Popups are created once per view and reused; the device popup only accepts the models in
     * Constants.EP_MODELS.
     */
    private void initPopupWindow() {
        selectDevicePopup = new SelectDevicePopup(getActivity());
        selectDevicePopup.setModels(Arrays.asList(Constants.EP_MODELS));

        recipeCookOptionsPopup = new EPRecipeCookOptionsPopup(getActivity());
        preTimePopup        = new PreTimePopup(getActivity());
        confirmPopup        = new ConfirmPopup(getActivity());
        closeLockPopup      = new CloseLockPopup(getActivity());
        unLockTimeoutPopupWindow = new EPUnLockTimeoutPopupWindow(getActivity());
        unLockTimeoutPopupWindow.setOnEPUnLockTimeoutPopupWindowListener(onEPUnLockTimeoutPopupWindowListener);
    }

    /**
     * Called from onResume and paired with the unregister in onPause, so updates arrive only while
     * the fragment is resumed.
     */
    private void initBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GET_DEVICE_ACTION");
        intentFilter.addAction("GET_DEVICE_PROP_ACTION");
        getContext().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * The adapter gets its own profile parsed from the cook script, separate from mCookProfile;
     * the indicator is sized to the adapter's item count after the data is set.
     */
    private void syncData() {
        EPCookProfile cookProfile = EPCookProfile.fromData(mRecipeDetail.cookscript);
        cookerStepAdapter.setNewData(mRecipeDetail.steps, cookProfile);
        lsSelect.setSize(cookerStepAdapter.getItemCount());
    }

    /**
     * Collects every known device whose model is in EP_MODELS; when there is no device manager the
     * popup is shown with an empty list.
     */
    public void showSelectDevicePopup() {
        List<CDevice> devices = TokitManager.getDeviceManager() != null ? TokitManager.getDeviceManager().getDevices() : null;
        List<CDevice> epDeviceList = new ArrayList<>();
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                CDevice device = devices.get(i);
                if(CookUtils.isInGroupModels(device.getModel(), Constants.EP_MODELS)){
                    epDeviceList.add(device);
                }
            }
        }

        selectDevicePopup.setTitle(getString(R.string.epc_select_ep_cooker));
        selectDevicePopup.setDevices(epDeviceList)
                .setOnBindDeviceInfoView(new SelectDevicePopup.OnBindDeviceInfoView() {
                    @Override
                    public void onBindView(BaseViewHolder baseViewHolder, CDevice device) {
                        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(device.getDid());
                        EPCookStatus epCookStatus = cookStatus.toEPCookStatus();
                        View itemView = baseViewHolder.itemView;
                        TextView tvState = baseViewHolder.getView(R.id.tv_state);
                        if(epCookStatus.isOffline()){
                            tvState.setText(getString(R.string.epc_device_status_offline));
                            itemView.setAlpha(0.4f);
                            itemView.setEnabled(false);

                        }else if((epCookStatus.isStandBy()&&!epCookStatus.isPressureRelief())
                                ||epCookStatus.isCookingFinish()
                                ||epCookStatus.isCookingStageFinish()
                                ||epCookStatus.isCoverUnlockStandby()){
                            tvState.setText(getString(R.string.epc_device_status_standby));
                            itemView.setAlpha(1f);
                            itemView.setEnabled(true);
                        }else{
                            tvState.setText(getString(R.string.epc_device_status_running));
                            itemView.setAlpha(0.4f);
                            itemView.setEnabled(false);
                        }
                    }
                })
                .setOnClickDevice(new SelectDevicePopup.OnClickDeviceListener() {
                    @Override
                    public void onClick(View view, CDevice device) {
                        // Choosing an enabled device opens the start/schedule options for that
                        // device.
                        showCookingSettingPopup(device);
                    }
                }).showAndStart();
    }

    /**
     * Parsing a fresh profile here discards any schedule set during a previous attempt.
     */
    public void showCookingSettingPopup(final CDevice device) {
        mCookProfile = EPCookProfile.fromData(mRecipeDetail.cookscript);
        recipeCookOptionsPopup.setCookProfile(mCookProfile);
        recipeCookOptionsPopup.setOnEPRecipeCookOptionsPopupListener(new EPRecipeCookOptionsPopup.OnEPRecipeCookOptionsPopupListener() {
            @Override
            public void onScheduleClick() {
                preTimePopup.setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The chosen hour and minute become minutes since midnight, for example
                        // 20:00 gives 1200, so they can be compared with the current time in the
                        // same unit.
                        int scheduleDuration    = preTimePopup.getHourValue() * 60 + preTimePopup.getMinuteValue();

                        Calendar      calendar      = Calendar.getInstance();
                        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                        int currentMinute = calendar.get(Calendar.MINUTE);
                        int currentDuration  = currentHour * 60 + currentMinute;

                        // Scheduled time falls before the cook could finish: offer to start right away
                        if(scheduleDuration>=currentDuration &&
                                scheduleDuration<=mCookProfile.getTotalCookDuration()+currentDuration){
                            confirmPopup.setTitle(getString(R.string.epc_schedule_too_short_confirm));
                            confirmPopup.setConfirmTitle(getString(R.string.epc_immediately_start));
                            confirmPopup.setConfirmOnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Accepting the prompt clears the schedule before starting;
                                    // dismissing it sends nothing to the device.
                                    mCookProfile.setScheduleDuration(0);
                                    mCookProfile.setScheduleEnabled(false);
                                    startCooking(device);
                                }
                            });
                            confirmPopup.show();
                        }else{
                            // The schedule is stored as the minutes-since-midnight value computed
                            // above, and enabled, before the profile is serialized.
                            mCookProfile.setScheduleDuration(scheduleDuration);
                            mCookProfile.setScheduleEnabled(true);
                            startCooking(device);
                        }
                    }
                });
                preTimePopup.setFunId(String.valueOf(mRecipeDetail.id),0);
                preTimePopup.show();
            }

            @Override
            public void onStartClick() {
                // Starting now always clears any schedule on the profile before sending.
                mCookProfile.setScheduleDuration(0);
                mCookProfile.setScheduleEnabled(false);
                startCooking(device);
            }
        }).show();
    }

    /**
     * Sends the device id, recipe name and the profile's hex form to the cooker. Null device or
     * profile values are passed on as null.
     */
    private void startCooking(final CDevice device) {
        // Records an analytics event for the start-cooking jump, tagged with the recipe id and
        // name.
        upEvent("食谱详情步骤页","跳转","食谱详情步骤页-跳转-开始烹饪."+mRecipeDetail.id+"."+mRecipeDetail.name,"");

        final String finalDid   = device != null ? device.getDid() : null;
        final String finalModel = device != null ? device.getModel() : null;
        String       funName    = mRecipeDetail != null ? mRecipeDetail.name : null;
        // Serialized here, after the schedule fields were set, so the hex data carries the chosen
        // schedule.
        String       funScript  = mCookProfile != null ? mCookProfile.toHexData() : null;
        EPCookerDevice.startCooking(finalDid, funName, funScript, new EPCookerDevice.CommonHandler() {
            public void onSucceed(Object result) {
                // mDid switches to the started device only on success, so broadcasts, lock prefs
                // and stopCooking then follow that device. A start record with model, user, cook
                // duration, profile id and schedule flag is posted afterwards.
                mDid = finalDid;
                PostDataService.pushStartCookData("2", finalModel, mDid, TokitManager.getUserManager().getUserId(), mCookProfile.getCookDuration(),String.valueOf(mCookProfile.getId()),mCookProfile.isScheduleEnabled());
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
            }
        });
    }

    private void stopCooking() {
        // Stops whatever device mDid currently names; it is the shared action behind the
        // cancel-schedule, stop-cooking and cancel-keep-warm prompts.
        EPCookerDevice.stopCooking(mDid, new EPCookerDevice.CommonHandler() {
            @Override
            public void onSucceed(Object result) {
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * Each prompt hides the message line and resets title, button text and click listener, because
     * confirmPopup is shared.
     */
    private void showCancelSchedulePopWindow() {
        confirmPopup.setTitle(getString(R.string.epc_cancel_schedule_confirm))
                .setMessageVisible(View.GONE)
                .setConfirmTitle(getString(R.string.epc_affirm))
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stopCooking();
                    }
                }).show();
    }

    private void showStopCookingPopWindow() {
        confirmPopup.setTitle(getString(R.string.epc_stop_cooking_confirm))
                .setMessageVisible(View.GONE)
                .setConfirmTitle(getString(R.string.epc_stop_cooking))
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stopCooking();
                    }
                }).show();
    }

    private void showCancelKeepWarmPopWindow() {
        confirmPopup.setTitle(getString(R.string.epc_cancel_keep_warm_confirm))
                .setMessageVisible(View.GONE)
                .setConfirmTitle(getString(R.string.epc_affirm))
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stopCooking();
                    }
                }).show();
    }

    private EPCookerStepAdapter.OnEPCookerStepAdapterListener cookerStepAdapterListener = new EPCookerStepAdapter.OnEPCookerStepAdapterListener() {
        @Override
        public void onSelectDeviceClick() {
            showSelectDevicePopup();
        }

        @Override
        public void onStartCookClick(EPCookStatus cookStatus) {
            if(cookStatus.isSchedule()){
                showCancelSchedulePopWindow();
            }else if(cookStatus.isKeepWarm()){
                showCancelKeepWarmPopWindow();
            }else if(cookStatus.isCooking()){
                showStopCookingPopWindow();
            }else if(cookStatus.isCookingFinish()){
                // For a finished cook, opens a share screen by explicit component name, passing
                // the recipe id, name and description.
                Intent intent = new Intent();
                intent.putExtra( "id", mRecipeDetail.id );
                intent.putExtra( "title", mRecipeDetail.name );
                intent.putExtra( "describe", mRecipeDetail.description );
                intent.setComponent( new ComponentName("com.fenlalia.app","com.fenlalia.app.ui.ShareActivity"));
                startActivity( intent );
            }
        }

        @Override
        public void onShowOpenCoverFeedPopWindow(long tipTime) {
            boolean isShowDeviceLockPopupWindow = spUtils.isShowDeviceLockPopupWindow(mDid);
            if(isShowDeviceLockPopupWindow&&!closeLockPopup.isShowing()){
                spUtils.setShowDeviceLockPopupWindow(mDid, false);

                String time = secondToMinuteSecond(tipTime);
                String tips = String.format(getString(R.string.epc_please_open_lock_halfway_feed_in_a_few_time), time);
                // The highlight covers the first place the formatted time appears in the message.
                int index     = tips.indexOf(time);
                spannableStringBuilder.clear();
                spannableStringBuilder.append(tips);
                spannableStringBuilder.setSpan(foregroundColorSpan, index, index + time.length(),
                                               Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                closeLockPopup.setTime(spannableStringBuilder);
                // The open-cover prompt passes false to setOpen, while both close-and-lock prompts
                // pass true.
                closeLockPopup.setOpen(false);
                closeLockPopup.show();
            }
        }

        @Override
        public void onDismissOpenCoverFeedPopWindow() {
            // Re-arms the per-device flag so the next show event can display the popup again.
            spUtils.setShowDeviceLockPopupWindow(mDid, true);
            if (closeLockPopup.isShowing()) {
                closeLockPopup.dismiss();
            }
        }

        @Override
        public void onSyncOpenCoverFeedPopWindowTime(long tipTime) {
            if(closeLockPopup.isShowing()){
                String time = secondToMinuteSecond(tipTime);
                String tips = String.format(getString(R.string.epc_please_open_lock_halfway_feed_in_a_few_time), time);
                int index     = tips.indexOf(time);
                spannableStringBuilder.clear();
                spannableStringBuilder.append(tips);
                spannableStringBuilder.setSpan(foregroundColorSpan, index, index + time.length(),
                                               Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                closeLockPopup.setTime(spannableStringBuilder);
            }
        }

        @Override
        public void onShowCloseLockContinueSchedulePopWindow(long tipTime) {
            boolean isShowDeviceLockPopupWindow = spUtils.isShowDeviceLockPopupWindow(mDid);
            if(isShowDeviceLockPopupWindow&&!closeLockPopup.isShowing()){
                spUtils.setShowDeviceLockPopupWindow(mDid, false);

                String time = secondToMinuteSecond(tipTime);
                String tips = String.format(getString(R.string.epc_please_close_cover_and_lock_continue_schedule_in_a_few_time), time);
                int index     = tips.indexOf(time);
                spannableStringBuilder.clear();
                spannableStringBuilder.append(tips);
                spannableStringBuilder.setSpan(foregroundColorSpan, index, index + time.length(),
                                               Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                closeLockPopup.setTime(spannableStringBuilder);
                closeLockPopup.setOpen(true);
                closeLockPopup.show();
            }
        }

        @Override
        public void onDismissCloseLockContinueSchedulePopWindow() {
            // Re-arms the flag for the close-lock continue-schedule prompt and closes the popup if
            // it is open.
            spUtils.setShowDeviceLockPopupWindow(mDid, true);
            if (closeLockPopup.isShowing()) {
                closeLockPopup.dismiss();
            }
        }

        @Override
        public void onSyncCloseLockContinueSchedulePopWindowTime(long tipTime) {
            if(closeLockPopup.isShowing()){
                String time = secondToMinuteSecond(tipTime);
                String tips = String.format(getString(R.string.epc_please_close_cover_and_lock_continue_schedule_in_a_few_time), time);
                int index     = tips.indexOf(time);
                spannableStringBuilder.clear();
                spannableStringBuilder.append(tips);
                spannableStringBuilder.setSpan(foregroundColorSpan, index, index + time.length(),
                                               Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                closeLockPopup.setTime(spannableStringBuilder);
            }
        }

        @Override
        public void onShowCloseLockContinueCookingPopWindow(long tipTime) {
            boolean isShowDeviceLockPopupWindow = spUtils.isShowDeviceLockPopupWindow(mDid);
            if(isShowDeviceLockPopupWindow&&!closeLockPopup.isShowing()){
                spUtils.setShowDeviceLockPopupWindow(mDid, false);

                String time = secondToMinuteSecond(tipTime);
                String tips = String.format(getString(R.string.epc_please_close_cover_and_lock_continue_cook_in_a_few_time), time);
                int index     = tips.indexOf(time);
                spannableStringBuilder.clear();
                spannableStringBuilder.append(tips);
                spannableStringBuilder.setSpan(foregroundColorSpan, index, index + time.length(),
                                               Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                closeLockPopup.setTime(spannableStringBuilder);
                closeLockPopup.setOpen(true);
                closeLockPopup.show();
            }
        }

        @Override
        public void onDismissCloseLockContinueCookingPopWindow() {
            // Re-arms the flag for the close-lock continue-cooking prompt and closes the popup if
            // it is open.
            spUtils.setShowDeviceLockPopupWindow(mDid, true);
            if (closeLockPopup.isShowing()) {
                closeLockPopup.dismiss();
            }
        }

        @Override
        public void onSyncCloseLockContinueCookingPopWindowTime(long tipTime) {
            if(closeLockPopup.isShowing()){
                String time = secondToMinuteSecond(tipTime);
                String tips = String.format(getString(R.string.epc_please_close_cover_and_lock_continue_cook_in_a_few_time), time);
                int index     = tips.indexOf(time);
                spannableStringBuilder.clear();
                spannableStringBuilder.append(tips);
                spannableStringBuilder.setSpan(foregroundColorSpan, index, index + time.length(),
                                               Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                closeLockPopup.setTime(spannableStringBuilder);
            }
        }

        @Override
        public void onShowUnLockTimeOutPopWindow() {
            if(!unLockTimeoutPopupWindow.isShowing()){
                Activity activity = getActivity();
                if(activity instanceof RecipeActivity ){
                    ((RecipeActivity) activity).isEPUnLockTimeOutPopupWindowShowing = true;
                }
                unLockTimeoutPopupWindow.show();
            }
        }

        @Override
        public void movePage(int position) {
            rvGifRecipe.scrollToPosition(position);
            lsSelect.setCurSize(position);
        }
    };

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "GET_DEVICE_ACTION":
                    break;
                case "GET_DEVICE_PROP_ACTION":
                    String did = intent.getStringExtra("did");
                    if(!TextUtils.isEmpty(did)&&!TextUtils.isEmpty(mDid)&&did.equals(mDid)) {
                        // The activity's isCooking is true when the device is online and either
                        // not in standby or still relieving pressure.
                        EPCookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did).toEPCookStatus();
                        Activity activity = getActivity();
                        if(activity instanceof RecipeActivity ){
                            ((RecipeActivity) activity).isCooking = !cookStatus.isOffline()&&(!cookStatus.isStandBy()||cookStatus.isPressureRelief());
                        }
                        // An offline or idle cooker leaves the page through onBackPressed; any
                        // other state is pushed into the adapter.
                        if (cookStatus.isOffline()||(cookStatus.isStandBy()&&!cookStatus.isPressureRelief())) {
                            if(activity!=null){
                                activity.onBackPressed();
                            }
                        } else {
                            cookerStepAdapter.syncDeviceStatus(cookStatus);
                        }
                    }

                    break;
            }
        }
    };

    /**
     * Splits seconds into hours, minutes and seconds, e.g. 3725 becomes "01:02:05".
     */
    private String secondToHourMinuteSecond(long time) {
        long   hour       = time / 3600;
        long   minute     = (time - hour * 3600) / 60;
        long   second     = time - hour * 3600 - minute * 60;
        return String.format("%02d:%02d:%02d",hour,minute,second);
    }

    /**
     * Minutes are not capped at 59, so 3725 seconds becomes "62:05".
     */
    private String secondToMinuteSecond(long time) {
        long   minute     = time / 60;
        long   second     = time - 60 * minute;
        return String.format("%02d:%02d",minute,second);
    }

    @Override
    public void onResume() {
        super.onResume();
        initBroadcastReceiver();
        handler.sendEmptyMessage(0x01);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mBroadcastReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    private EPUnLockTimeoutPopupWindow.OnEPUnLockTimeoutPopupWindowListener onEPUnLockTimeoutPopupWindowListener = new EPUnLockTimeoutPopupWindow.OnEPUnLockTimeoutPopupWindowListener() {
        @Override
        public void onKnowClick(EPUnLockTimeoutPopupWindow popupWindow) {
            Activity activity = getActivity();
            if(activity!=null){
                if(activity instanceof RecipeActivity ){
                    ((RecipeActivity) activity).isEPUnLockTimeOutPopupWindowShowing = false;
                }
                activity.onBackPressed();
            }
        }
    };

    // Ticks once per second to refresh the adapter's countdown times
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Removing pending messages with the same what before re-posting keeps exactly one
            // tick queued, even when onResume sends one while another is pending.
            removeMessages(msg.what);
            cookerStepAdapter.syncTimePerSecond();
            // The next tick is queued 1000 ms later; only onPause's removeCallbacksAndMessages
            // breaks this loop.
            sendEmptyMessageDelayed(1,1000);
        }
    };
}
