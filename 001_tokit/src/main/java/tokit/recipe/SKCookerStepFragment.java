/*
 * Shows a recipe's steps as a horizontally paging list and lets the user send the recipe's cook
 * script to a cooker. onCreateView reads the recipe, device id and recipe id from the arguments,
 * builds the snapping list and routes the adapter's buttons to onClickListener. A start passes
 * through a login check, the device picker and the options popup, then goes either to startCook or
 * to the schedule popup and setStartPre; ending a cook, a schedule or keep-warm all send the same
 * end command. Every device command reports to commonHandler. The receiver, registered in onResume
 * and removed in onPause, refreshes the steps when property broadcasts arrive for the tracked did.
 */
package tokit.recipe;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalia.core.Constants;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.SKCookerDevice;
import com.fenlalia.core.iot.profile.SKCookProfile;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.SKCookStatus;
import com.fenlalia.core.widget.LinearSelector;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.ConfirmPopup;
import com.fenlalia.core.widget.popup.PreTimePopup;
import com.fenlalia.core.widget.popup.SelectDevicePopup;

import java.util.Arrays;
import java.util.Calendar;

import tokit.net.api.PostDataService;
import tokit.net.bean.RecipeDetailInfo;
import tokit.recipe.adapter.SKCookerStepAdapter;
import tokit.recipe.base.BaseRecipeFragment;
import tokit.recipe.widget.popup.SKRecipeCookOptionsPopup;

public class SKCookerStepFragment extends BaseRecipeFragment {
    private LinearLayoutManager layoutManager;
    private PagerSnapHelper pagerSnapHelper;
    private RecyclerView rv_gif_recipe;
    private LinearSelector ls_select;
    private SKCookerStepAdapter adapter;
    private RecipeDetailInfo mRecipeDetail;
    /**
     * Device id this screen follows. It comes from the arguments and is replaced by startCook; the
     * end commands use it, and incoming property broadcasts are matched against it.
     */
    private String did;
    private int recipe_id;
    private PreTimePopup preTimePopup;
    SKRecipeCookOptionsPopup skRecipeCookOptionsPopup;
    /**
     * Last device picked in the device popup. The options and schedule popups are built once and
     * reused, so their listeners read this field to act on the latest pick.
     */
    private CDevice selectedDevice;
    private LoadingDialog loadingDialog;
    /**
     * Default program parsed from a fixed script. It is replaced in onCreateView whenever recipe
     * details arrive, so it only stands when no arguments were passed.
     */
    private SKCookProfile profile = SKCookProfile.fromData("02010100000002e100280000000000800101050614000000002091827d7800000091824678200000918246781c1e0091ff7d7820ffff91827d78000500ffff7d78ffffff91827d78000d00ff827d78ff000082827d7800000091827d7800ffff91826678ff0169570163781401127d00780a04029b5a0163781801167d00780a0603005a016e7b1c01147e007a0a06ffff5a016e7b1c001687007d0a062005000000000000000000000000000000ef20");

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.recipe_fragment_step, container, false);
        Bundle arguments = getArguments();
        loadingDialog = new LoadingDialog(getContext());
        if (arguments != null) {
            mRecipeDetail = arguments.getParcelable("recipe_detail");
            did = arguments.getString("did");
            recipe_id = arguments.getInt("recipe_id");
        }
        upScreen("/食谱详情步骤/" + recipe_id + "." + mRecipeDetail.name + "页", "食谱详情步骤页", "");
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pagerSnapHelper = new PagerSnapHelper();
        adapter = new SKCookerStepAdapter();
        rv_gif_recipe = inflate.findViewById(R.id.rv_gif_recipe);
        ls_select = inflate.findViewById(R.id.ls_select);
        rv_gif_recipe.setLayoutManager(layoutManager);
        rv_gif_recipe.setAdapter(adapter);
        pagerSnapHelper.attachToRecyclerView(rv_gif_recipe);
        // A recipe's own script replaces the default profile. The adapter receives the duration
        // scaled by 60, so a 40-minute script passes 2400.
        if (mRecipeDetail != null) {
            adapter.setNewData(mRecipeDetail.steps);
            profile = SKCookProfile.fromData(mRecipeDetail.cookscript);
            adapter.setDuration(profile.getDuration() * 60);
        }
        // The page indicator gets one slot per step, or zero when no recipe was given.
        ls_select.setSize(adapter.getItemCount());
        rv_gif_recipe.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // On idle or drag, the snapped child's adapter position drives both the indicator
                // and the adapter's selected step, so they stay in line with the visible page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    View targView = pagerSnapHelper.findSnapView(layoutManager);
                    int position = rv_gif_recipe.getChildAdapterPosition(targView);
                    ls_select.setCurSize(position);
                    adapter.setSelectStep(position);
                }
            }
        });
        initRecipeFragment(rv_gif_recipe, R.id.vdeio_play_view, pagerSnapHelper);
        // With change animations off, a rebound step (for example after setSelectStep or
        // updateStep) redraws in place instead of cross-fading.
        RecyclerView.ItemAnimator itemAnimator = rv_gif_recipe.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        adapter.setOnClickListener(onClickListener);
        adapter.setNextListener(new SKCookerStepAdapter.NextListener() {
            @Override
            public void onNext(int position) {
                rv_gif_recipe.smoothScrollToPosition(position);
            }
        });
        // A device id longer than two characters means a cooker is already attached, so the list
        // jumps to the step the adapter reports as current and the indicator follows.
        if (did != null && did.length() > 2) {
            int i = adapter.nextCookingStep(rv_gif_recipe);
            ls_select.setCurSize(i);
        }
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GET_DEVICE_ACTION");
        intentFilter.addAction("GET_DEVICE_PROP_ACTION");
        // Both actions are registered, but the receiver below acts only on GET_DEVICE_PROP_ACTION.
        // Registration is paired with the unregister in onPause.
        getContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            getContext().unregisterReceiver(receiver);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches the adapter's step buttons by view id. Ids that match no branch do
            // nothing.
            int id = view.getId();
            if (id == R.id.tv_btn_start) {
                // The device picker opens only when startLogin returns false.
                if (!((RecipeActivity) getActivity()).startLogin()) {
                    showSelectDevice();
                }
            } else if (id == R.id.tv_btn_stop) {
                showEndCooking();
            } else if (id == R.id.tv_btn_stop_pre) {
                showEndPre();
            } else if (id == R.id.tv_btn_cancel_keep_war) {
                showEndKeeWar();
            } else if (id == R.id.tv_btn_finish) {
                // Sharing runs only while the finish button is fully opaque, so a dimmed button
                // ignores taps.
                if (view.getAlpha() == 1.0f) {
                    openAppShare();
                }
            }
        }
    };

    private void showSelectDevice() {
        // Lists the device manager's devices with the S_K_MODELS list. Each row shows the live
        // cook status and is dimmed to 0.4 when cooking, scheduled or offline.
        new SelectDevicePopup(getActivity())
                .setModels(Arrays.asList(Constants.S_K_MODELS))
                .setDevices(TokitManager.getDeviceManager().getDevices())
                .setOnBindDeviceInfoView(new SelectDevicePopup.OnBindDeviceInfoView() {
                    @Override
                    public void onBindView(BaseViewHolder helper, CDevice device) {
                        helper.setText(R.id.tv_name, device.getName());
                        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(device.getDid());
                        SKCookStatus skCookStatus = cookStatus.toSKCookStatus();
                        if (skCookStatus.isCooking()) {
                            helper.setText(R.id.tv_state, "烹饪中");
                            helper.itemView.setAlpha(0.4f);
                        } else if (skCookStatus.isPre()) {
                            helper.setText(R.id.tv_state, "预约中");
                            helper.itemView.setAlpha(0.4f);
                        } else if (!skCookStatus.isOnline()) {
                            helper.setText(R.id.tv_state, "离线中");
                            helper.itemView.setAlpha(0.4f);
                        } else {
                            helper.setText(R.id.tv_state, "待机中");
                            helper.itemView.setAlpha(1.0f);
                        }
                    }
                })
                .setOnClickDevice(new SelectDevicePopup.OnClickDeviceListener() {
                    @Override
                    public void onClick(View anchorView, CDevice item) {
                        // A tap on an offline or running device only shows a toast. Any other
                        // device moves on to the cook options.
                        if (item != null) {
                            CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(item.getDid());
                            SKCookStatus skCookStatus = cookStatus.toSKCookStatus();
                            if (!skCookStatus.isOnline()) {
                                ToastUtils.showToast(getContext(), "设备离线");
                            } else if (skCookStatus.isRunning()) {
                                ToastUtils.showToast(getContext(), "设备烹饪中");
                            } else {
                                showOptions(item);
                            }
                        }
                    }
                }).showAndStart();
    }

    private void showOptions(CDevice cDevice) {
        // The device is stored before the reuse check, so an existing popup starts or schedules on
        // the newly picked device, not the first one.
        selectedDevice = cDevice;
        if (skRecipeCookOptionsPopup != null) {
            skRecipeCookOptionsPopup.show();
            return;
        }
        // Built on the first call with the current profile and shown again on later calls. Either
        // button dismisses it after handing off.
        skRecipeCookOptionsPopup = new SKRecipeCookOptionsPopup(getActivity())
                .setProfile(profile)
                .setPreClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPre(selectedDevice);
                        skRecipeCookOptionsPopup.dismiss();
                    }
                }).setStartClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCook(selectedDevice);
                        skRecipeCookOptionsPopup.dismiss();
                    }
                });
        skRecipeCookOptionsPopup.show();
    }

    private void showPre(CDevice cDevice) {
        if (preTimePopup == null) {
            preTimePopup = new PreTimePopup(getActivity())
                    .setConfirmOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the hour and minute chosen in the popup and checks them
                            // against the current time and the script duration.
                            setStartPre(selectedDevice, preTimePopup.getHourValue(), preTimePopup.getMinuteValue());
                        }
                    });
        }
        // Refreshed on every opening with the recipe id and the script duration in minutes, even
        // when the popup is reused.
        preTimePopup.setFunId(String.valueOf(mRecipeDetail.id), profile.getDuration());
        preTimePopup.show();
    }

    private void setStartPre(CDevice mDevice, int c_hour, int c_minute) {
        Calendar calendar = Calendar.getInstance();
        int cd_hour = calendar.get(Calendar.HOUR_OF_DAY);
        int cd_minute = calendar.get(Calendar.MINUTE);
        int duration = profile.getDuration();
        // Both times are minutes since midnight, so 18:00 gives 1080.
        int curT = cd_hour * 60 + cd_minute;
        int finT = c_hour * 60 + c_minute;
        if (finT < curT) {
            finT += 24 * 60;
        }
        // A target that falls between now and now plus the cook time is too short. With now at
        // 18:00 (1080), a 40-minute script and a target of 18:30 (1110), 1120 >= 1110 and the
        // prompt opens. With a target of 19:00 (1140) the cook is scheduled. A target earlier than
        // the current time is taken as the next day.
        if (curT + duration >= finT) {
            showTimeOut(mDevice);

        } else {
            // The schedule receives the target clock time in minutes since midnight, so 19:00
            // gives 1140. The profile's duration is not subtracted.
            profile.setScheduleDuration(c_hour * 60 + c_minute);
            profile.setScheduleEnabled(true);
            startCook(mDevice);
        }
    }

    private void showTimeOut(CDevice device) {
        new ConfirmPopup(getActivity())
                .setTitle("设置预约时间过短，建议立即开始")
                .setConfirmTitle("立即开始")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the schedule flag so the script goes out as an immediate start.
                        profile.setScheduleEnabled(false);
                        startCook(device);
                    }
                }).show();
    }

    private void showEndCooking() {
        new ConfirmPopup(getActivity())
                .setTitle("确认终止烹饪吗")
                .setConfirmTitle("终止烹饪")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadingDialog.show();
                        // Ending a cook, cancelling a schedule and cancelling keep-warm all send
                        // the same end command to the tracked did. The dialog is closed by
                        // commonHandler.
                        SKCookerDevice.setEnd(did, commonHandler);
                    }
                }).show();
    }

    private void showEndPre() {
        new ConfirmPopup(getActivity())
                .setTitle("确认取消预约吗？")
                .setConfirmTitle("确认")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadingDialog.show();
                        SKCookerDevice.setEnd(did, commonHandler);
                    }
                }).show();
    }

    private void showEndKeeWar() {
        new ConfirmPopup(getActivity())
                .setTitle("确认取消保温吗？")
                .setConfirmTitle("确认")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadingDialog.show();
                        SKCookerDevice.setEnd(did, commonHandler);
                    }
                }).show();
    }

    /**
     * Success and failure are handled alike. Both close the loading dialog and call setGetProp for
     * the tracked did, so the step state is re-read whatever the device answered.
     */
    SKCookerDevice.CommonHandler commonHandler = new SKCookerDevice.CommonHandler() {
        @Override
        public void onSucceed(Object data) {
            loadingDialog.dismiss();
            TokitManager.getDeviceManager().setGetProp(did);
        }

        @Override
        public void onFailed(int errCode, String errMsg) {
            loadingDialog.dismiss();
            TokitManager.getDeviceManager().setGetProp(did);
        }
    };

    /**
     * 打开分享页
     */
    private void openAppShare() {
        // Without recipe details nothing opens. Otherwise the id, name and description go to a
        // share activity addressed by an explicit component in another package.
        if (mRecipeDetail != null) {
            Intent intent = new Intent();
            intent.putExtra("id", mRecipeDetail.id);
            intent.putExtra("title", mRecipeDetail.name);
            intent.putExtra("describe", mRecipeDetail.description);
            intent.setComponent(new ComponentName("com.fenlalia.app", "com.fenlalia.app.ui.ShareActivity"));
            startActivity(intent);
        }
    }


    private void startCook(CDevice cDevice) {
        // The analytics event and the loading dialog come before the command. The dialog is closed
        // only by commonHandler.
        upEvent("食谱详情步骤页", "跳转", "食谱详情步骤页-跳转-开始烹饪." + recipe_id + "." + mRecipeDetail.name, "");
        loadingDialog.show();
        profile.setSequence(9);//设置为第九个数据序列号
        profile.setId(mRecipeDetail.id);
        // From here on the fragment follows the device that just received the script, so its
        // property broadcasts update this screen and the end buttons target it.
        did = cDevice.getDid();
        profile.setRecipeType();
        // The profile is encoded to hex only after the sequence, id and recipe type are set, so
        // the sent script carries them.
        SKCookerDevice.setStart(cDevice.getDid(), mRecipeDetail.name, profile.toHexData(), commonHandler);
        String tId = TokitManager.getUserManager().getUserId();
        // The statistics push reads the schedule flag before the next line clears it. That order
        // keeps the reported flag true for a scheduled start.
        PostDataService.pushStartCookData("1", cDevice.getModel(), cDevice.getDid(), tId, profile.getDuration(), String.valueOf(profile.getId()), profile.isScheduleEnabled());
        // Resetting the flag means the next start is immediate unless setStartPre enables
        // scheduling again.
        profile.setScheduleEnabled(false);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "GET_DEVICE_PROP_ACTION":
                    // The local did hides the field, so the check below names the fragment's field
                    // explicitly.
                    String did = intent.getStringExtra("did");
                    if (did.equals(SKCookerStepFragment.this.did)) {
                        // updateStep refreshes the step view for this device and returns its
                        // status. When it returns null, the activity's flag is set to not cooking.
                        SKCookStatus skCookStatus = adapter.updateStep(did);
                        boolean isCooking = false;
                        if (skCookStatus != null) {
                            isCooking = skCookStatus.isRunning();
                        }
                        Activity activity = getActivity();
                        // Only a RecipeActivity host gets the running state. Any other host is
                        // left unchanged.
                        if (activity instanceof RecipeActivity) {
                            ((RecipeActivity) activity).isCooking = isCooking;
                        }
                    }
                    break;
            }
        }
    };
}
