/*
 * Shows a recipe's steps as horizontally snapping pages and lets the user drive a small oven from
 * them. onCreate registers a broadcast receiver, inflates the root view and runs initView, which
 * reads the recipe and device id from the arguments and feeds the steps to the adapter. Adapter
 * buttons report int command codes, which setDeviceOrder turns into a popup, a device picker, a
 * share screen or a direct SOvenCookerDevice call. Each successful device call asks the device
 * manager to re-read properties, and the resulting broadcast comes back through the receiver to
 * refresh the adapter's cook status and the host activity's cooking flag.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalia.core.Constants;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.BaseCookDevice;
import com.fenlalia.core.iot.method.SOvenCookerDevice;
import com.fenlalia.core.iot.profile.SOvenCookProfile;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.SOvenCookStatus;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.utils.TextUtils;
import com.fenlalia.core.widget.LinearSelector;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.ConfirmPopup;
import com.fenlalia.core.widget.popup.SelectDevicePopup;

import java.util.Arrays;
import java.util.List;

import tokit.net.bean.RecipeDetailInfo;
import tokit.recipe.adapter.SOvenCookerStepAdapter;
import tokit.recipe.base.BaseRecipeFragment;

public class SOvenStepFragment extends BaseRecipeFragment {

    private RecipeDetailInfo mRecipeDetail;
    /**
     * Target device id: starts from the "did" argument and is replaced by the picked device in
     * setStart. The receiver filters broadcasts by it, and every command method sends to it.
     */
    private String did;
    /**
     * Created with the fragment, so the receiver can push status into it as soon as it is
     * registered in onCreate.
     */
    private SOvenCookerStepAdapter adapter = new SOvenCookerStepAdapter();
    private RecyclerView dataView;
    private LinearLayoutManager layoutManager;
    private PagerSnapHelper pagerSnapHelper;
    private View rootView;
    private LinearSelector ls_select;
    // Default profile, used when the recipe has no cook script of its own
    private SOvenCookProfile profile = SOvenCookProfile.fromData("04020100000001c1001e04000000000000000000000000000000000000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e600000000000000000000006677");
    /**
     * String state codes, kept apart from the int command codes below.
     */
    public static final String TYPE_PREPARE = "0";
    public static final String TYPE_COOKING = "2";
    public static final String TYPE_OPEN_DOOR = "3";
    public static final String TYPE_FINISH = "4";

    /**
     * Command codes delivered by the adapter's onOrderValue. setDeviceOrder maps each one to a
     * single handler.
     */
    public static final int TYPE_STOP = 1;
    public static final int TYPE_START = 2;
    public static final int TYPE_SKIP_DOWN_TEMP = 3;
    public static final int TYPE_CONTINUE = 4;
    public static final int TYPE_SKIP_OPEN_DOOR = 5;
    public static final int TYPE_SHARE_RECIPE = 6;

    private SelectDevicePopup selectDevicePopup;
    private LoadingDialog loadingDialog;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "GET_DEVICE_PROP_ACTION":
                    String did = intent.getStringExtra("did");
                    if (did.equals(SOvenStepFragment.this.did)) {
                        // Status is read from the device manager's cache; the broadcast itself
                        // carries only the device id.
                        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did);
                        SOvenCookStatus sovenCookStatus = cookStatus.toSOvenCookStatus();
                        // Progress reaches the adapter only when the oven is idle or is running
                        // this recipe. For example, if the oven reports menu id 7 while this
                        // recipe's id is 12, the adapter keeps its old status, so another recipe's
                        // cook never shows on these steps.
                        if (!sovenCookStatus.isRunning() || (sovenCookStatus.isRunning() && mRecipeDetail!=null && sovenCookStatus.getMenuId() == mRecipeDetail.id) ) {
                            adapter.setCookStatus(sovenCookStatus);
                        }
                        // Unlike the adapter update above, this flag turns true for any running
                        // cook on the device, whatever recipe it belongs to.
                        boolean isCooking = sovenCookStatus != null && sovenCookStatus.isRunning();
                        Activity activity = getActivity();
                        if (activity instanceof RecipeActivity) {
                            ((RecipeActivity) activity).isCooking = isCooking;

                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("GET_DEVICE_ACTION");
        filter.addAction("GET_DEVICE_PROP_ACTION");
        // Registered against the fragment's context; onDestroy unregisters it, so the pair spans
        // the whole fragment lifetime.
        getContext().registerReceiver(receiver, filter);
        // Inflated here with no parent so initView can find its child views before onCreateView is
        // called. onCreateView then returns this same view, so it is built once per fragment
        // instance.
        rootView = getLayoutInflater().inflate(R.layout.recipe_fragment_step, null, false);
        initView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView;
    }


    /**
     * Requires arguments holding "recipe_detail", because mRecipeDetail.steps is read below
     * without a null check.
     */
    private void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mRecipeDetail = bundle.getParcelable("recipe_detail");
            did = bundle.getString("did");
        }
        loadingDialog = new LoadingDialog(getContext());
        dataView = rootView.findViewById(R.id.rv_gif_recipe);
        ls_select = rootView.findViewById(R.id.ls_select);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pagerSnapHelper = new PagerSnapHelper();
        dataView.setLayoutManager(layoutManager);
        dataView.setAdapter(adapter);
        pagerSnapHelper.attachToRecyclerView(dataView);
        adapter.setList(mRecipeDetail.steps);
        // The indicator is sized after the list is set, so it gets one slot per step the adapter
        // holds.
        ls_select.setSize(adapter.getItemCount());
        dataView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, and again when a drag starts, the snapped page is looked
                // up so the indicator and the adapter's selected step follow the visible page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    View snapView = pagerSnapHelper.findSnapView(layoutManager);
                    int position = dataView.getChildAdapterPosition(snapView);
                    ls_select.setCurSize(position);
                    adapter.setSelectStep(position);
                }
            }
        });

        // Gives the base class the list, the video view id and the same snap helper used here.
        initRecipeFragment(dataView, R.id.vdeio_play_view, pagerSnapHelper);
        adapter.setOnOrderListener(new SOvenCookerStepAdapter.OnOrderListener() {
            @Override
            public void onOrderValue(int type) {
                setDeviceOrder(type);
            }

            @Override
            public void onScrollToPosition(int position) {
                // Moves to the requested page only when the adapter allows the next step;
                // otherwise a toast tells the user.
                if (adapter.isNextStep()) {
                    dataView.smoothScrollToPosition(position);
                } else {
                    ToastUtils.showToast(getActivity(), R.string.epc_step_finish_already_go_to_next_step);
                }
            }
        });
    }


    /**
     * Stop and skip-cool go through a confirmation popup, start goes through the device picker,
     * skip-door and continue send at once, and share opens another app. Codes not listed here do
     * nothing.
     */
    private void setDeviceOrder(int state) {
        switch (state) {
            case TYPE_SKIP_OPEN_DOOR:
                setDeviceOpenDoor();
                break;
            case TYPE_START:
                showSelectDevice();
                break;
            case TYPE_STOP:
                showCancelCooking();
                break;
            case TYPE_SKIP_DOWN_TEMP:
                showDownTemp();
                break;
            case TYPE_CONTINUE:
                setDeviceContinue();
                break;
            case TYPE_SHARE_RECIPE:
                openAppShare();
                break;
        }

    }

    /**
     * Passes the recipe id, name and description to an explicit share activity in another package.
     * Nothing happens when no recipe was loaded.
     */
    private void openAppShare(){
        if(mRecipeDetail!=null){
            Intent intent = new Intent();
            intent.putExtra("id",mRecipeDetail.id);
            intent.putExtra("title",mRecipeDetail.name);
            intent.putExtra("describe",mRecipeDetail.description);
            intent.setComponent(new ComponentName("com.fenlalia.app","com.fenlalia.app.ui.ShareActivity"));
            startActivity(intent);
        }
    }


    /**
     * The end command is sent only from the confirm button; closing the popup any other way leaves
     * the cook running.
     */
    private void showCancelCooking() {
        new ConfirmPopup(getActivity()).setTitle(getResources().getString(R.string.recipe_stop_cooking_confirm))
                .setConfirmTitle(getResources().getString(R.string.recipe_stop)).setConfirmOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDeviceEnd();
            }
        }).show();
    }

    /**
     * Here the cancel button is the one that sends skip-cool. The confirm button gets only a title
     * and no click listener in this code.
     */
    private void showDownTemp() {
        new ConfirmPopup(getActivity()).setTitle(getResources().getString(R.string.recipe_temp_high_to_down_temp))
                .setCancelTitle(getResources().getString(R.string.recipe_skip_start))
                .setConfirmTitle(getResources().getString(R.string.recipe_know))
                .setCancelOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setDeviceSkipDownTemp();
                    }
                }).show();
    }

    /**
     * The command methods follow one pattern: show the loading dialog, send the command, and
     * dismiss the dialog in both callbacks. On success, setGetProp(did) triggers a property
     * refresh that reaches the receiver and updates the steps. Failures are silent apart from
     * closing the dialog.
     */
    private void setDeviceOpenDoor() {
        loadingDialog.show();
        SOvenCookerDevice.setSkipOpenDoor(did, true, new BaseCookDevice.CommonHandler() {
            @Override
            public void onSucceed(Object o) {
                loadingDialog.dismiss();
                TokitManager.getDeviceManager().setGetProp(did);
            }

            @Override
            public void onFailed(int code, String msg) {
                loadingDialog.dismiss();
            }
        });
    }

    private void setDeviceContinue() {
        loadingDialog.show();
        SOvenCookerDevice.setContinueCooking(did, true, new BaseCookDevice.CommonHandler() {
            @Override
            public void onSucceed(Object o) {
                loadingDialog.dismiss();
                TokitManager.getDeviceManager().setGetProp(did);
            }

            @Override
            public void onFailed(int code, String msg) {
                loadingDialog.dismiss();
            }
        });
    }

    private void setDeviceSkipDownTemp() {
        loadingDialog.show();
        SOvenCookerDevice.setSkipCool(did, true, new BaseCookDevice.CommonHandler() {
            @Override
            public void onSucceed(Object o) {
                loadingDialog.dismiss();
                TokitManager.getDeviceManager().setGetProp(did);
            }

            @Override
            public void onFailed(int code, String msg) {
                loadingDialog.dismiss();

            }
        });
    }

    /**
     * Same pattern as the other commands, but with a String-typed handler.
     */
    private void setDeviceEnd() {

        loadingDialog.show();
        SOvenCookerDevice.setEnd(did, new BaseCookDevice.CommonHandler<String>() {
            @Override
            public void onSucceed(String o) {
                loadingDialog.dismiss();
                TokitManager.getDeviceManager().setGetProp(did);
            }

            @Override
            public void onFailed(int code, String msg) {
                loadingDialog.dismiss();

            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // getContext() can return null once the fragment is detached. The resulting
        // NullPointerException is caught, so destruction continues.
        try {
            getContext().unregisterReceiver(receiver);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The popup is built on the first call and kept. Later calls only reset its title and device
     * list before showing it again.
     */
    private void showSelectDevice() {

        String titleStr = "选择小烤箱";

        List<CDevice> devices = TokitManager.getDeviceManager().getDevices();
        if (selectDevicePopup != null) {
            selectDevicePopup.setTitle(titleStr);
            selectDevicePopup.setDevices(devices);
            selectDevicePopup.showAndStart();

        } else {

            // The picker is limited to the models in Constants.S_OVEN_MODELS. Offline, running and
            // sleeping ovens are dimmed to half opacity; a standby oven is shown at full opacity.
            selectDevicePopup = new SelectDevicePopup(getActivity()).setTitle(titleStr).setModels(Arrays.asList(Constants.S_OVEN_MODELS)).setOnBindDeviceInfoView(new SelectDevicePopup.OnBindDeviceInfoView() {
                @Override
                public void onBindView(BaseViewHolder holder, CDevice device) {
                    holder.setText(R.id.tv_name, DisplayUtils.setTextViewLine(device.getName(), 12));
                    CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(device.getDid());
                    SOvenCookStatus sOvenCookStatus = cookStatus.toSOvenCookStatus();

                    if (!sOvenCookStatus.isOnline()) {
                        holder.setText(R.id.tv_state, R.string.recipe_device_status_offline);
                        holder.itemView.setAlpha(0.5f);
                    } else if (sOvenCookStatus.isRunning()) {
                        holder.setText(R.id.tv_state, R.string.recipe_cooking);
                        holder.itemView.setAlpha(0.5f);
                    } else if (sOvenCookStatus.isSleep()) {
                        holder.setText(R.id.tv_state, R.string.recipe_device_status_sleep);
                        holder.itemView.setAlpha(0.5f);
                    } else if (sOvenCookStatus.isStandBy()) {
                        holder.setText(R.id.tv_state, R.string.recipe_device_status_standby);
                        holder.itemView.setAlpha(1.0f);
                    }


                }
            }).setOnClickDevice(new SelectDevicePopup.OnClickDeviceListener() {
                @Override
                public void onClick(View view, CDevice device) {
                    // Only an online, awake and idle oven reaches setStart. Running, offline and
                    // sleeping ovens get a toast and nothing is sent.
                    if (device != null) {
                        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(device.getDid());
                        SOvenCookStatus sOvenCookStatus = cookStatus.toSOvenCookStatus();
                        if (sOvenCookStatus.isOnline() && !sOvenCookStatus.isSleep()) {
                            if (sOvenCookStatus.isRunning()) {
                                ToastUtils.showToast(getContext(), R.string.recipe_Device_offline);
                                return;
                            } else {
                                setStart(device);
                            }
                        } else {
                            ToastUtils.showToast(getContext(), R.string.recipe_Device_offline);
                            return;
                        }

                    }
                }
            });
            selectDevicePopup.setDevices(devices);
            selectDevicePopup.showAndStart();
        }


    }

    /**
     * Re-checks the cached status even though the picker checked it, so the start also stands on
     * its own.
     */
    private void setStart(CDevice device) {
        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(device.getDid());
        SOvenCookStatus sOvenCookStatus = cookStatus.toSOvenCookStatus();
        if (!sOvenCookStatus.isOnline()) {
            ToastUtils.showToast(getContext(), R.string.recipe_Device_offline);
            return;
        } else {
            if (sOvenCookStatus.isRunning()) {
                ToastUtils.showToast(getContext(), R.string.recipe_Device_offline);
                return;
            } else {

                // A script carried by the recipe replaces the default profile; an empty or missing
                // script keeps the current one.
                if(!TextUtils.isEmpty(mRecipeDetail.cookscript)){
                    profile = SOvenCookProfile.fromData(mRecipeDetail.cookscript);
                }
                // These settings are written into the profile before it is encoded, so they go out
                // in the hex payload sent with the start command.
                profile.setRecipeId(mRecipeDetail.id);
                profile.setMenuIndex(9);
                profile.setRecipeType();
                // did switches to the picked device before the command is sent. Later commands and
                // the receiver then follow that device, even if the start fails.
                did = device.getDid();
                loadingDialog.show();
                SOvenCookerDevice.setStart(device.getDid(),mRecipeDetail.name, profile.toHexData(), new BaseCookDevice.CommonHandler<String>() {
                    @Override
                    public void onSucceed(String o) {
                        loadingDialog.dismiss();
                        TokitManager.getDeviceManager().setGetProp(did);
                    }

                    @Override
                    public void onFailed(int i, String s) {
                        loadingDialog.dismiss();
                        // Start is the only command whose failure shows a toast.
                        ToastUtils.showToast(getContext(),R.string.recipe_device_start_error);
                    }
                });
            }
        }
    }

}
