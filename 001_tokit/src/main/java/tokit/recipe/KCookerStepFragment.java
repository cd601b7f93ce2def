/*
 * Shows a recipe's steps as a horizontally paged list and drives a cooker from those steps. The
 * fragment arguments supply the recipe detail, a device id and a recipe id, and the recipe's cook
 * script is parsed into a profile. That profile is edited by both the immediate-start path and the
 * reservation path before it is sent to the device as hex data. Starting runs through chained
 * popups: pick a device, choose start or reservation, pick a time, possibly confirm a too-short
 * reservation, then startCook. A receiver registered in onCreate and removed in onDestroy
 * refreshes the steps from device property broadcasts and reports busy state to RecipeActivity.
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
import com.fenlalia.core.iot.method.KCookerDevice;
import com.fenlalia.core.iot.profile.KCookProfile;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.KCookStatus;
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
import tokit.recipe.adapter.KCookerStepAdapter;
import tokit.recipe.base.BaseRecipeFragment;
import tokit.recipe.widget.popup.KRecipeCookOptionsPopup;

public class KCookerStepFragment extends BaseRecipeFragment {


    private KCookerStepAdapter adapter;
    /**
     * Id of the tracked device. It comes from the arguments and is replaced by the device chosen
     * in startCook. It filters property broadcasts and is the target of every stop command and of
     * the handler's property refresh.
     */
    private String did;
    private PagerSnapHelper pagerSnapHelper;
    private RecipeDetailInfo mRecipeDetail;

    private RecyclerView rv_gif_recipe;
    private LinearSelector ls_select;

    private KRecipeCookOptionsPopup recipeCookOptionsPopup;
    private LinearLayoutManager layoutManager;
    /**
     * Used only to build analytics screen and event labels.
     */
    private int recipe_id;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both actions are delivered, but the receiver's switch has a branch only for
        // GET_DEVICE_PROP_ACTION, so GET_DEVICE_ACTION broadcasts change nothing.
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction("GET_DEVICE_ACTION");
        stateFilter.addAction("GET_DEVICE_PROP_ACTION");
        // Registered on the fragment's context here and unregistered in onDestroy, so the receiver
        // lives for the fragment's whole create-to-destroy span, not just while its view exists.
        getContext().registerReceiver(receiver, stateFilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "GET_DEVICE_PROP_ACTION":
                    String did = intent.getStringExtra("did");
                    // Compares against the fragment field, not the local that shadows it, so
                    // broadcasts for other devices are ignored.
                    if (did != null && did.equals(KCookerStepFragment.this.did)) {
                        // updateStep refreshes the adapter for this device and returns its status.
                        // When it returns null, the activity is told the device is not cooking.
                        KCookStatus kCookStatus = adapter.updateStep(did);
                        boolean isCooking = false;
                        if (kCookStatus != null) {
                            // Cooking, reserved and keep-warm all count as busy for the activity
                            // flag.
                            isCooking = kCookStatus.isCooking() || kCookStatus.isPre() || kCookStatus.isKeepWarm();
                        }
                        Activity activity = getActivity();
                        if (activity instanceof RecipeActivity) {
                            ((RecipeActivity) activity).isCooking = isCooking;
                        }
                    }
                    break;
            }

        }
    };

    /**
     * Fallback profile built from fixed data. onCreateView replaces it with the recipe's own cook
     * script whenever recipe detail is present.
     */
    private KCookProfile profile = KCookProfile.fromData("01100100000001e101000400000000800000000000aa0000000000000000052d0a0f3c0a1e91ff820e01ff05ff78826eff10ff786e02690f0fff826eff691000ff826eff69100069ff55ff00500069030103690000085a020000af006b0401036c0000095a04000119006e0701046f00000a5a0401ffff00700801047100000c5a0401d2ea",""); //默认
    private LoadingDialog loadingDialog;
    private SelectDevicePopup selectDevicePopup;
    private PreTimePopup preTimePopup;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.recipe_fragment_step, container, false);
        Bundle arguments = getArguments();
        loadingDialog = new LoadingDialog(getActivity());
        if (arguments != null) {
            mRecipeDetail = arguments.getParcelable("recipe_detail");
            did = arguments.getString("did");
            recipe_id = arguments.getInt("recipe_id");
        }
        // Analytics screen label made of the recipe id and name.
        upScreen("/食谱详情步骤/"+recipe_id+"."+mRecipeDetail.name+"页","食谱详情步骤页","");

        layoutManager = new LinearLayoutManager(getContext());
        // A horizontal layout plus the PagerSnapHelper attached below makes each step fill one
        // page, and flings settle on a single step.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pagerSnapHelper = new PagerSnapHelper();
        adapter = new KCookerStepAdapter();

        rv_gif_recipe = inflate.findViewById(R.id.rv_gif_recipe);
        ls_select = inflate.findViewById(R.id.ls_select);

        //设置水平，显示方向
        rv_gif_recipe.setLayoutManager(layoutManager);
        rv_gif_recipe.setAdapter(adapter);

        pagerSnapHelper.attachToRecyclerView(rv_gif_recipe);
        if (mRecipeDetail != null) {
            adapter.setNewData(mRecipeDetail.steps);
            // The profile is rebuilt from the recipe's cook script, and the recipe id is stored on
            // it so later commands and reports carry it.
            profile = KCookProfile.fromData(mRecipeDetail.cookscript,"");
            profile.setRecipeId(mRecipeDetail.id);
            // The adapter receives the profile duration multiplied by 60, for example 45 becomes
            // 2700.
            adapter.setDuration(profile.getDuration() * 60);
            if (null != mRecipeDetail.recipeCooker) {
                // Cooker type "1000" turns rice mode on, and any other type turns it off. When
                // recipeCooker is null, the adapter's flag is left as it was.
                if ("1000".equals(mRecipeDetail.recipeCooker.type)) {
                    adapter.setRice(true);
                } else {
                    adapter.setRice(false);
                }
            }

        }

        // Set after the step data is loaded, so the indicator's count matches the number of step
        // pages.
        ls_select.setSize(adapter.getItemCount());
        rv_gif_recipe.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The settling state is skipped, so the indicator and selected step change once
                // the snap ends or a new drag begins.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    View snapView = pagerSnapHelper.findSnapView(layoutManager);
                    // The adapter position of the snapped page drives both the indicator and the
                    // adapter's selected step.
                    int position = rv_gif_recipe.getChildAdapterPosition(snapView);
                    ls_select.setCurSize(position);
                    adapter.setSelectStep(position);
                }
            }
        });
        initRecipeFragment(rv_gif_recipe, R.id.vdeio_play_view, pagerSnapHelper);

        adapter.setOnClickListener(onClickListener);

        adapter.setNextListener(new KCookerStepAdapter.NextListener() {
            @Override
            public void onNext(int position) {
                // Reaching the last step goes through nextFinish. Any other position scrolls to
                // the index the adapter passed in.
                if (position == adapter.getItemCount() - 1) {
                    nextFinish();
                } else {
                    rv_gif_recipe.smoothScrollToPosition(position);
                }
            }
        });

        RecyclerView.ItemAnimator animator = rv_gif_recipe.getItemAnimator();
        // Turning change animations off lets updateStep redraws replace items in place without the
        // default change animation.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }


        // Only a device id longer than two characters counts as set. The adapter then scrolls to
        // the step it picks and returns that index for the indicator.
        if (did != null && did.length() > 2) {
            int index = adapter.nextCookingStep(rv_gif_recipe);
            ls_select.setCurSize(index);
        }

        return inflate;
    }

    /**
     * 显示 选择设备。
     */
    private void showSelectDevice() {

        selectDevicePopup = new SelectDevicePopup(getActivity())
                .setTitle("选择饭煲")
                .setModels(Arrays.asList(Constants.K_MODELS))
                .setDevices(TokitManager.getDeviceManager().getDevices())
                .setOnBindDeviceInfoView(new SelectDevicePopup.OnBindDeviceInfoView() {
                    @Override
                    public void onBindView(BaseViewHolder holder, final CDevice device) {
                        holder.setText(R.id.tv_name, device.getName());
                        // Each row's label and opacity come from the device manager's cached cook
                        // status. The checks run cooking, then reserved, then online, so only an
                        // online idle device is drawn at full opacity.
                        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(device.getDid());
                        KCookStatus status = cookStatus.toKCookStatus();
                        if (status.isCooking()) {//正在烹饪中的
                            holder.setText(R.id.tv_state, "烹饪中");
                            holder.itemView.setAlpha(0.4f);

                        } else if (status.isPre()) {
                            holder.setText(R.id.tv_state, "预约中");
                            holder.itemView.setAlpha(0.4f);
                        } else if (status.isOnline()) {
                            holder.setText(R.id.tv_state, "待机中");
                            holder.itemView.setAlpha(1f);
                        } else {
                            holder.setText(R.id.tv_state, "离线中");
                            holder.itemView.setAlpha(0.4f);
                        }

                    }
                })
                .setOnClickDevice(new SelectDevicePopup.OnClickDeviceListener() {
                    @Override
                    public void onClick(View view, CDevice device) {
                        if (device != null) {
                            CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(device.getDid());
                            KCookStatus status = cookStatus.toKCookStatus();
                            // Offline devices and busy devices (cooking or reserved) get a toast.
                            // Only an online idle device moves on to the options popup.
                            if (!status.isOnline()) {
                                ToastUtils.showToast(getContext(), "设备离线中");
                            } else if (!status.isCooking()&&!status.isPre()) {

                                selectDevicePopup.setBgHide(false);
                                showOptions(device);

                            } else {
                                ToastUtils.showToast(getContext(), "设备运行中");
                            }
                        }
                    }
                });
        selectDevicePopup.setBgHide(true);
        selectDevicePopup.showAndStart();

    }


    /**
     * Shows the current profile and offers two paths: a reservation through showPre, or an
     * immediate start with the profile unchanged.
     */
    private void showOptions(CDevice device) {
        recipeCookOptionsPopup = new KRecipeCookOptionsPopup(getActivity())
                .setProfile(profile)
                .setPreClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recipeCookOptionsPopup.setBgHide(false);
                        showPre(device);
                    }
                }).setStartClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startCook(device);
                    }
                });
        recipeCookOptionsPopup.setBgHide(true);
        recipeCookOptionsPopup.show();
    }

    /**
     * 选择预约时间
     */
    private void showPre(final CDevice device) {
        preTimePopup = new PreTimePopup(getActivity()).setConfirmOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hour and minute are read when confirm is tapped, so the popup's final
                // selection is used.
                int hour = preTimePopup.getHourValue();
                int minute = preTimePopup.getMinuteValue();
                setStartPre(device, hour, minute);
            }
        });
        // The popup receives the recipe id as text and the profile duration.
        preTimePopup.setFunId(String.valueOf(mRecipeDetail.id), profile.getDuration());
        preTimePopup.setBgHide(true);
        preTimePopup.show();
    }

    /**
     * The arguments are the chosen clock time. The duration from the profile is added in the same
     * minute units as the current time.
     */
    private void setStartPre(final CDevice device, int c_hour, int c_minute) {
        Calendar calendar = Calendar.getInstance();

        int cd_hour = calendar.get(Calendar.HOUR_OF_DAY);
        int cd_minute = calendar.get(Calendar.MINUTE);

        int duration = profile.getDuration();
        int curT = cd_hour * 60 + cd_minute;
        int finT = c_hour * 60 + c_minute;
        if (finT < curT) {
            finT += 24 * 60;
        }

        // Both times are minutes since midnight, and the duration is added to them as minutes. The
        // start is refused when the chosen time falls between now and now plus the cooking time.
        // Example: now 18:00 (1080), duration 60, target 18:45 (1125): 1140 >= 1125, so the
        // timeout popup shows. A target earlier than now, such as 07:00 (420), is
        // taken as the next day (1860) and goes on to reserve.
        if (curT + duration >= finT) {//预约时间太短
            showTimeOut(device);
        } else {
            // The reservation fields are written onto the shared profile before startCook
            // serialises it. The raw hour and minute are stored, not the next-day adjusted minute
            // count.
            profile.setCanOrder(true);
            profile.setOrderTimeHour(c_hour);
            profile.setOrderTimeMinute(c_minute);
            profile.setOrder(true);

            startCook(device);
        }


    }

    /**
     * Offers an immediate start instead of the reservation. Confirming clears the order flag on
     * the same profile, and dismissing the popup sends nothing.
     */
    private void showTimeOut(final CDevice device) {
        new ConfirmPopup(getActivity())
                .setTitle("设置预约时间过短，建议立即开始")
                .setConfirmTitle("立即开始")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        profile.setOrder(false);
                        startCook(device);
                    }
                })
                .show();

    }

    /**
     * The steps run in order: analytics event, loading dialog, then recipe type, recipe id and
     * menu index 9 are set on the profile before it is encoded and sent. The completion handler
     * dismisses the dialog.
     */
    private void startCook(CDevice device) {
        upEvent("食谱详情步骤页","跳转","食谱详情步骤页-跳转-开始烹饪."+recipe_id+"."+mRecipeDetail.name,"");
        loadingDialog.show();
        profile.setRecipeType();
        profile.setRecipeId(mRecipeDetail.id);
        // Switching the tracked id here makes later broadcasts and stop commands follow the device
        // that was just started.
        did = device.getDid();
        profile.setMenuIndex(9);
        KCookerDevice.setStart(device.getDid(),mRecipeDetail.name, profile.toHexData(), commonHandler);

        String tId = TokitManager.getUserManager().getUserId();
        // The start report reads isOrder before the next line resets it, so a reservation is
        // reported as one.
        PostDataService.pushStartCookData("1", device.getModel(), device.getDid(), tId, profile.getDuration(), String.valueOf(profile.getRecipeId()), profile.isOrder());
        // Resetting the flag keeps a later start from going out as a reservation. canOrder and the
        // stored order hour and minute stay set on the profile.
        profile.setOrder(false);
    }




    /**
     * Single listener handed to the adapter for the step page buttons, told apart by view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.tv_btn_start) {//立即开始
                // The host is cast to RecipeActivity. Device selection opens only when startLogin
                // returns false.
                if (!((RecipeActivity) getActivity()).startLogin()) {
                    showSelectDevice();
                }
            } else if (viewId == R.id.tv_btn_stop) {//终止烹饪
                showEndCooking();

            } else if (viewId == R.id.tv_btn_stop_pre) {//终止预约
                showEndPre();

            } else if (viewId == R.id.tv_btn_cancel_keep_war) {//终止保温
                showEndKeeWar();
            } else if (viewId == R.id.tv_btn_finish) {
                // Opacity serves as the enabled state, so the share screen opens only when the
                // finish button is fully opaque.
                if (view.getAlpha() == 1) {
                    openAppShare();
                }
            }

        }
    };

    /**
     * Stopping a cook, cancelling a reservation and cancelling keep-warm all send the same setEnd
     * command to the tracked device.
     */
    private void showEndCooking() {
        new ConfirmPopup(getActivity())
                .setTitle("确认终止吗？")
                .setConfirmTitle("终止烹饪")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadingDialog.show();
                        KCookerDevice.setEnd(did, commonHandler);
                    }
                })
                .show();
    }

    private void showEndPre() {
        new ConfirmPopup(getActivity())
                .setTitle("确认取消预约吗？")
                .setConfirmTitle("确认")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadingDialog.show();
                        KCookerDevice.setEnd(did, commonHandler);
                    }
                })
                .show();
    }

    private void showEndKeeWar() {
        new ConfirmPopup(getActivity())
                .setTitle("确认取消保温吗？")
                .setConfirmTitle("确认")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadingDialog.show();
                        KCookerDevice.setEnd(did, commonHandler);
                        // Unlike the other two stop paths, this one also scrolls to the last step
                        // right after sending, without waiting for the result.
                        nextFinish();
                    }
                })
                .show();
    }

    /**
     * On success or failure it asks the device manager for fresh properties of the tracked device
     * and dismisses the loading dialog. Failure also shows a toast.
     */
    KCookerDevice.CommonHandler commonHandler = new KCookerDevice.CommonHandler<String>() {
        @Override
        public void onSucceed(String s) {
            TokitManager.getDeviceManager().setGetProp(did);
            loadingDialog.dismiss();
        }

        @Override
        public void onFailed(int i, String s) {
            TokitManager.getDeviceManager().setGetProp(did);
            loadingDialog.dismiss();
            ToastUtils.showToast(getContext(), "操作失败");
        }
    };

    /**
     * Opens an explicit activity in another package, passing the recipe id, name and description
     * as extras. Nothing happens when no recipe detail was loaded.
     */
    private void openAppShare() {
        if (mRecipeDetail != null) {
            Intent intent = new Intent();
            intent.putExtra("id", mRecipeDetail.id);
            intent.putExtra("title", mRecipeDetail.name);
            intent.putExtra("describe", mRecipeDetail.description);

            intent.setComponent(new ComponentName("com.fenlalia.app", "com.fenlalia.app.ui.ShareActivity"));
            startActivity(intent);
        }
    }

    private void nextFinish() {
        // Scrolls to the last step, which is the page shown when a recipe is finished.
        rv_gif_recipe.smoothScrollToPosition(adapter.getItemCount() - 1);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a NullPointerException is caught here, and it is printed. Any other exception from
        // unregistering propagates.
        try {
            getContext().unregisterReceiver(receiver);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
