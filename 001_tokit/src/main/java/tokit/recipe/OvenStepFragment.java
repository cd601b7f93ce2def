/*
 * Shows a recipe's steps as a horizontally paging list and drives a connected oven through that
 * recipe. The arguments supply the recipe and an optional device id, and the recipe's cook script
 * replaces the default profile. The adapter tracks the selected step, which follows the snapped
 * page and the page indicator. Button taps from the adapter go through onClick to device commands
 * (start, pause, recover, next segment, end), and every command reports to one shared handler that
 * hides the loading dialog and requests fresh device properties. Status broadcasts for the current
 * device arrive only between onResume and onPause, and they update the adapter's status, which
 * decides what the pause button does.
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
import com.fenlalia.core.iot.method.OvenCookerDevice;
import com.fenlalia.core.iot.profile.OvenCookProfile;
import com.fenlalia.core.iot.status.OvenCookStatus;
import com.fenlalia.core.widget.LinearSelector;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.ConfirmPopup;
import com.fenlalia.core.widget.popup.SelectDevicePopup;

import java.util.Arrays;
import java.util.List;

import tokit.net.api.PostDataService;
import tokit.net.bean.RecipeDetailInfo;
import tokit.recipe.adapter.OvenCookerStepAdapter;
import tokit.recipe.base.BaseRecipeFragment;

public class OvenStepFragment extends BaseRecipeFragment implements View.OnClickListener {
    /**
     * Shared by the scroll listener, the next-step callback, click routing and the status
     * receiver; it holds both the selected step index and the latest oven status.
     */
    private OvenCookerStepAdapter adapter = new OvenCookerStepAdapter();
    private RecyclerView dataView;
    private LinearLayoutManager layoutManager;
    private PagerSnapHelper pagerSnapHelper;

    private View rootView;

    private RecipeDetailInfo mRecipeDetail;
    /**
     * Device id every command targets and broadcasts are filtered against; set from the arguments,
     * or overwritten when cooking starts on a device picked in the popup.
     */
    private String did;

    /**
     * Default profile parsed from a fixed payload; initView replaces it with the recipe's cook
     * script whenever arguments are present.
     */
    private OvenCookProfile profile = OvenCookProfile
            .fromData("04010000000000e00100100000000000000105000000000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b40000000000000000000000000000");
    private LoadingDialog loadingDialog;
    private SelectDevicePopup selectDevicePopup;
    private LinearSelector ls_select;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated here with no parent so initView can wire it before onCreateView,
        // which only hands back this same view.
        rootView = getLayoutInflater().inflate(R.layout.recipe_fragment_step, null, false);
        loadingDialog = new LoadingDialog(getActivity());
        initView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The container is ignored; the view was already built in onCreate.
        return rootView;
    }

    private void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mRecipeDetail = bundle.getParcelable("recipe_detail");
            did = bundle.getString("did");
            // This parsed cook script is what startCook later serializes and sends to the oven.
            profile = OvenCookProfile.fromData(mRecipeDetail.cookscript);
        }

        dataView = rootView.findViewById(R.id.rv_gif_recipe);
        ls_select = rootView.findViewById(R.id.ls_select);
        layoutManager = new LinearLayoutManager(getContext());
        // A horizontal layout combined with the PagerSnapHelper below makes each recipe step one
        // full page.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pagerSnapHelper = new PagerSnapHelper();
        dataView.setLayoutManager(layoutManager);
        dataView.setAdapter(adapter);

        pagerSnapHelper.attachToRecyclerView(dataView);
        // Steps are loaded before the indicator is sized, because its size is read from the
        // adapter's item count.
        adapter.setNewData(mRecipeDetail.steps);

        //set selector size
        ls_select.setSize(adapter.getItemCount());
        //设置中间的view的变化
        dataView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle and dragging states update the selection, so nothing runs during
                // the settling animation between pages.
                if (newState == RecyclerView.SCROLL_STATE_IDLE ||
                        newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    //静止时 和 拖动时才显示
                    //获取当前 RecyclerView 的 LayoutManager
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    //获取 snap 到 View(也就是当前中间的 view)
                    View snapView = pagerSnapHelper.findSnapView(layoutManager);
                    //获取当前索引
                    int index = dataView.getChildAdapterPosition(snapView);
                    // The snapped child's adapter position drives both indicator and adapter, e.g.
                    // resting on the third page gives index 2 for each.
                    ls_select.setCurSize(index);
                    adapter.setSelectStep(index);
                    TokitManager.getDeviceManager().setGetProp(did);// 请求更新状态
                }
            }
        });

        // The base fragment receives the same list, the snap helper and the id of the video view.
        initRecipeFragment(dataView, R.id.vdeio_play_view, pagerSnapHelper);

        // Status broadcasts rebind items often, so change animations would replay on every update.
        RecyclerView.ItemAnimator animator = dataView.getItemAnimator();
        if(animator instanceof SimpleItemAnimator){
            //取消刷新动画
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // Buttons inside step items call this fragment's onClick.
        adapter.setBtnClick(this);
        adapter.setOnNextStep(new OvenCookerStepAdapter.OnNextStep() {
            @Override
            public void onNext(int index) {
                // Only the step directly after the selected one is accepted, and only within
                // range: with 4 items and step 1 selected, onNext(2) scrolls to page 2, while
                // onNext(3) or onNext(4) is ignored.
                if(index == adapter.getSelectStep() + 1 &&
                        index >= 0 && index < adapter.getItemCount()){
                    dataView.smoothScrollToPosition(index);
                    adapter.setSelectStep(index);
                }
            }
        });

        // 有设备ID时，初始化步骤位置
        if(!"".equals(did) && did != null){
            // The adapter chooses the starting page from the device id, and the indicator is set
            // to match.
            int index = adapter.initScrollToPosition(dataView,did);
            ls_select.setCurSize(index);
        }

    }


    /**
     * Returns early when the host RecipeActivity's startLogin returns true. The popup is built
     * once and reused, so later calls only retitle and reshow it, and its device list is the one
     * read at first creation.
     */
    private void showSelectDevice() {
        Activity activity = getActivity();
        if (activity instanceof RecipeActivity && ((RecipeActivity) activity).startLogin()) {
            return;
        }
        String title = "选择电烤箱";
        if (selectDevicePopup != null) {
            selectDevicePopup.setTitle(title);
            selectDevicePopup.showAndStart();
        } else {
            List<CDevice> devices = TokitManager.getDeviceManager().getDevices();
            selectDevicePopup = new SelectDevicePopup(getActivity())
                    .setModels(Arrays.asList(Constants.OVEN_MODELS))
                    .setDevices(devices)
                    .setOnBindDeviceInfoView(new SelectDevicePopup.OnBindDeviceInfoView() {
                        @Override
                        public void onBindView(BaseViewHolder holder, CDevice device) {
                            // Each row starts as offline and dimmed; only a standby oven is shown
                            // at full opacity, matching the click handler, where only standby
                            // starts cooking.
                            String stateStr = "离线中";
                            holder.itemView.setAlpha(0.4f);
                            OvenCookStatus status = TokitManager.getDeviceManager()
                                    .getCookStatus(device.getDid()).toOvenCookStatus();
                            if (!status.isOnline()) {
                                stateStr = "离线中";
                            } else {
                                if (status.isRunning()) {
                                    stateStr = "烹饪中";
                                } else if (status.isStandby()) {
                                    stateStr = "待机中";
                                } else if (status.isShutdown()) {
                                    stateStr = "休眠中";
                                }
                            }

                            holder.setText(R.id.tv_state, stateStr);
                            if (status.isStandby()) {
                                holder.itemView.setAlpha(1f);
                            }
                        }
                    })
                    .setOnClickDevice(new SelectDevicePopup.OnClickDeviceListener() {
                        @Override
                        public void onClick(View view, CDevice device) {
                            OvenCookStatus status = TokitManager.getDeviceManager()
                                    .getCookStatus(device.getDid()).toOvenCookStatus();
                            // Standby starts cooking, running shows a busy toast, and any other
                            // state, offline or shutdown, shows a not-connected toast.
                            if (status.isStandby()) {
                                startCook(device);
                            } else if (status.isRunning()) {
                                ToastUtils.showToast(getContext(), "设备运行中，无法操作");
                            } else {
                                ToastUtils.showToast(getContext(), "设备未连接，无法操作");
                            }
                        }
                    });

            selectDevicePopup.setTitle(title);
            selectDevicePopup.showAndStart();
        }
    }

    /**
     * Remembers the chosen device id so later commands and broadcast filtering target it, then
     * configures the profile before serializing it to hex for the start command.
     */
    private void startCook(CDevice device) {
        loadingDialog.show();
        did = device.getDid();
        // The profile is changed in place, so a second start reuses the same object with these
        // values set again.
        profile.setSequence(10);
        profile.setId(mRecipeDetail.id);// 设置ID
        profile.setMoreRecipeType();

        OvenCookerDevice.setStart(device.getDid(), mRecipeDetail.name,
                profile.toHexData(), handler);

        // The user id goes into the start-cooking push record along with the model, device id,
        // profile duration and profile id.
        String tId = TokitManager.getUserManager().getUserId();
        // 推送
        PostDataService.pushStartCookData("4", device.getModel(),
                device.getDid(), tId, profile.getDuration(),
                String.valueOf(profile.getId()), false);
    }

    /**
     * The loading dialog opens only after confirmation, and the shared handler closes it on
     * success or failure.
     */
    private void showEndCooking() {
        new ConfirmPopup(getActivity())
                .setTitle("确认终止烹饪吗？")
                .setConfirmTitle("终止烹饪")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.show();
                        OvenCookerDevice.setEnd(did, handler);
                    }
                }).show(getActivity());
    }

    /**
     * Used both by the next buttons and by the pause button when the oven waits for a refill.
     */
    private void showNextStep() {
        new ConfirmPopup(getActivity())
                .setConfirmTitle("进入下一段")
                .setTitle("结束本段并进入下一段烹饪吗？")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.show();
                        OvenCookerDevice.setNextStep(did, handler);
                    }
                }).show();
    }

    private void openAppShare() {
        //有菜谱详情时启动分享
        if (mRecipeDetail != null) {
            // An explicit component opens the share screen in the com.fenlalia.app package, passing
            // recipe id, name and description.
            Intent intent = new Intent();
            intent.putExtra("id", mRecipeDetail.id);
            intent.putExtra("title", mRecipeDetail.name);
            intent.putExtra("describe", mRecipeDetail.description);
            intent.setComponent(new ComponentName("com.fenlalia.app",
                    "com.fenlalia.app.ui.ShareActivity"));
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Several view ids share one action, so each branch checks every id that should trigger
        // it.
        int id = v.getId();
        if (id == R.id.tv_btn_start) {
            showSelectDevice();
        } else if (id == R.id.tv_btn_pause || id == R.id.tv_btn_pause_2) {
            // The pause button toggles by status: paused, preheat finished, preheat paused or
            // close-continue sends recover; unpack-refill asks to move to the next segment; any
            // other state sends pause. A paused oven therefore resumes on tap.
            if (adapter.getStatus().isPause() || adapter.getStatus().isPreheatFinish()
                    || adapter.getStatus().isPreheatPause() || adapter.getStatus().isCloseContinue()) {
                loadingDialog.show();
                OvenCookerDevice.setRecoverCooking(did, handler);
            } else if (adapter.getStatus().isUnpackRefill()) {
                showNextStep();
            } else {
                loadingDialog.show();
                OvenCookerDevice.setPause(did, handler);
            }
        } else if (id == R.id.tv_btn_next || id == R.id.tv_btn_next_4) {
            showNextStep();
        } else if (id == R.id.tv_btn_stop_2 || id == R.id.tv_btn_stop_3
                || id == R.id.tv_btn_stop_4 || id == R.id.tv_btn_stop) {
            showEndCooking();
        } else if (id == R.id.tv_btn_finish) {
            openAppShare();
        }
    }

    /**
     * Shared by start, pause, recover, next-segment and end commands; success closes the dialog
     * and asks the device manager for fresh properties for the current device.
     */
    private OvenCookerDevice.CommonHandler handler = new OvenCookerDevice.CommonHandler() {
        @Override
        public void onSucceed(String data) {
            loadingDialog.dismiss();
            TokitManager.getDeviceManager().setGetProp(did);// 请求更新状态
        }

        @Override
        public void onFailed(int code, String message) {
            loadingDialog.dismiss();
            // Every failed command shows the same generic toast.
            ToastUtils.showToast(getContext(), "操作失败");
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other devices are ignored; only the current device id updates the
            // adapter.
            String did = intent.getStringExtra("did");
            if (did.equals(OvenStepFragment.this.did)) {
                // The status is read from the device manager's cache for that id, not from the
                // intent's extras.
                OvenCookStatus status = TokitManager.getDeviceManager()
                        .getCookStatus(did).toOvenCookStatus();
                adapter.setStatus(status);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("GET_DEVICE_PROP_ACTION");
        // Registered here and unregistered in onPause, so status updates reach the list only while
        // the fragment is resumed, and each register must be paired with one unregister.
        getContext().registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(receiver);
    }
}
