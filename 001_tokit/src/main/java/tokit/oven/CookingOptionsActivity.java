/*
 * Shows one oven cooking function, fetched by the id extra, as a list of step cards. The user can
 * either start the function on an oven or add it to an oven's stored menu. onCreate fetches the
 * function, whose cook script replaces the default profile, and separately asks the server which
 * oven devices already hold it. Starting sends the profile as hex data and then waits: the send
 * handler asks for a property refresh, and a broadcast received while the screen is resumed opens
 * CookingActivity once that same device reports running. The shared did field ties the start
 * request to that broadcast, and selectType tells the reused device popup which mode it is
 * serving.
 */
package tokit.oven;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.core.Constants;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.OvenCookerDevice;
import com.fenlalia.core.iot.profile.OvenCookProfile;
import com.fenlalia.core.iot.status.OvenCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.Utils;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.SelectDevicePopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tokit.net.api.PostDataService;
import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;
import tokit.net.bean.DeviceFunctionCheck;
import tokit.net.bean.OvenFunctionStep;
import tokit.oven.adapter.CookingOptionsAdapter;

/**
 * 烹饪选项
 */
public class CookingOptionsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the iv_edit view with a save icon. It stays invisible until the function loads, and
     * becomes visible only when no did extra was given.
     */
    private ImageView iv_add;
    private TextView tv_name;
    private RecyclerView dataView;
    private LoadingDialog loadingDialog;
    /**
     * Device id passed in the launching intent. When it is set, the add button stays hidden and
     * the start-mode device list is given this id.
     */
    private String newDid;
    /**
     * Function returned by the server. It is null until loaded, and both device-selection modes do
     * nothing until it is set.
     */
    private DeviceFunction info;
    private SelectDevicePopup selectDevicePopup;
    private CookingOptionsAdapter adapter = new CookingOptionsAdapter();
    /**
     * Default profile used before the function loads. setFunctionInfo replaces it with the
     * server's cook script, and startCook and the step editor both change whichever profile is
     * current.
     */
    private OvenCookProfile profile = OvenCookProfile.fromData("04010000000000e00100100000000000000105000000000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b40000000000000000000000000000");
    private String funId = "";
    /**
     * Current popup mode. The popup callbacks compare it with SELECT_START or SELECT_ADD each time
     * they run, so one popup instance can serve both modes.
     */
    private int selectType = 1;
    private int SELECT_START = 1;
    private int SELECT_ADD = 2;
    /**
     * Device a start command was sent to; empty when no start is pending. openCooking reacts only
     * to broadcasts for this id. Clearing it on success or failure stops later broadcasts from
     * reopening the cooking screen.
     */
    private String did = "";
    private OvenCookerDevice.CommonHandler handler = new OvenCookerDevice.CommonHandler() {
        @Override
        public void onSucceed(String result) {
            // The start command was accepted. Asking for the device properties leads to the status
            // broadcast that openCooking waits for, and the loading dialog stays up until then.
            TokitManager.getDeviceManager().setGetProp(did);
        }

        @Override
        public void onFailed(int code, String msg) {
            loadingDialog.dismiss();
            ToastUtils.showToast(getContext(), "开始失败");
            did = "";
        }
    };
    /**
     * Server answer on which oven devices already contain this function. It is fetched once and
     * then patched locally by setDeviceAdd after a successful add.
     */
    private DeviceFunctionCheck deviceFunctionCheck;
    /**
     * Registered only between onResume and onPause, so status broadcasts that arrive while the
     * screen is hidden are not handled.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openCooking(intent);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oven_activity_cooking_options);
        funId = getIntent().getStringExtra("id");
        newDid = getIntent().getStringExtra("did");
        tv_name = findViewById(R.id.tv_name);
        iv_add = findViewById(R.id.iv_edit);
        dataView = findViewById(R.id.data_view);
        loadingDialog = new LoadingDialog(getContext());
        iv_add.setVisibility(View.INVISIBLE);
        iv_add.setImageResource(R.mipmap.ic_nav_save);
        iv_add.setOnClickListener(this);
        dataView.setLayoutManager(new LinearLayoutManager(getContext()));
        dataView.setAdapter(adapter);
        // Every row gets 21dp side margins. The first row also gets 20dp top and bottom, and the
        // last row gets 90dp more at the bottom. With a single row both rules apply, giving 20dp
        // top and 110dp bottom.
        dataView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = Utils.dipToPx(getContext(), 21);
                outRect.right = Utils.dipToPx(getContext(), 21);
                int index = parent.getChildAdapterPosition(view);
                if (index == 0) {
                    outRect.bottom = Utils.dipToPx(getContext(), 20);
                    outRect.top = Utils.dipToPx(getContext(), 20);
                }
                int lastIndex = adapter.getItemCount() - 1;
                if (index == lastIndex) {
                    outRect.bottom += Utils.dipToPx(getContext(), 90);
                }

            }
        });
        // Tapping a step card opens the step editor with request code 1024. The result is always
        // written into phase 0 of the profile in onActivityResult.
        adapter.setOnClickCookCard(new CookingOptionsAdapter.OnClickCookCard() {
            @Override
            public void onClick(View v, OvenFunctionStep step) {
                Intent intent = new Intent();
                intent.setClass(getContext(), EditCustomActivity.class);
                intent.putExtra("TAG", "func");
                intent.putExtra("index", 0);
                intent.putExtra("data", step);
                startActivityForResult(intent, 1024);
            }
        });

        // The two requests run independently; the add check does not wait for the function info.
        getFunctionInfo();
        getCheckAdd();
    }

    /**
     * A null result leaves the default profile and the hidden add button in place.
     */
    private void setFunctionInfo(DeviceFunction info) {
        if (info != null) {
            this.info = info;
            // The profile is rebuilt from the server's cook script, so any edits made to the
            // previous profile are discarded.
            profile = OvenCookProfile.fromData(info.cookScript);
            adapter.setNewData(info.imageTips);
            adapter.setProfile(profile);
            adapter.setInfo(info);
            tv_name.setText(String.valueOf(info.functionName));
            if (TextUtils.isEmpty(newDid)) {
                iv_add.setVisibility(View.VISIBLE);
            }
        }
    }

    private void getFunctionInfo() {
        loadingDialog.show();
        ProductService.queryFunction(funId, new HttpCallback<DeviceFunction>() {
            @Override
            public void onSuccess(DeviceFunction result) {
                setFunctionInfo(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(getContext(), TextUtils.isEmpty(msg) ? "加载失败" : msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Returns only devices whose model is in the oven model list. It returns an empty list when
     * the device manager is not available.
     */
    private List<CDevice> getDevice() {
        List<CDevice> newList;
        if (TokitManager.getDeviceManager() == null) {
            newList = new ArrayList<>();
        } else {
            List<CDevice> devices = TokitManager.getDeviceManager().getDevices();
            newList = new ArrayList<>();
            for (CDevice device : devices) {
                if (CookUtils.isInGroupModels(device.getModel(), Arrays.asList(Constants.OVEN_MODELS)))
                    newList.add(device);
            }
        }
        return newList;
    }

    /**
     * Queries only when no answer is cached and at least one oven exists. A failed query is
     * ignored, which leaves isDeviceAdd false for every device.
     */
    private void getCheckAdd() {
        if (deviceFunctionCheck == null) {
            List<CDevice> devices = getDevice();
            if (devices != null && devices.size() != 0) {
                ProductService.queryFuncAddDevice(funId, "2", devices, new HttpCallback<DeviceFunctionCheck>() {
                    @Override
                    public void onSuccess(DeviceFunctionCheck result) {
                        deviceFunctionCheck = result;
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                });
            }
        }
    }

    /**
     * Returns the isExist flag of the first entry whose did matches. It returns false when no
     * answer is cached or the device is not listed.
     */
    private boolean isDeviceAdd(String did) {
        if (deviceFunctionCheck != null && deviceFunctionCheck.devices != null && deviceFunctionCheck.devices.size() > 0) {
            for (DeviceFunctionCheck.Device device : deviceFunctionCheck.devices) {
                if (did.equals(device.did)) {
                    return device.isExist;
                }
            }
        }
        return false;
    }

    /**
     * Marks a device as holding the function in the cached answer, so the popup shows it as added
     * without another server query. Devices not in the list are left unchanged.
     */
    private void setDeviceAdd(String did) {
        if (deviceFunctionCheck != null && deviceFunctionCheck.devices != null && deviceFunctionCheck.devices.size() > 0) {
            for (DeviceFunctionCheck.Device device : deviceFunctionCheck.devices) {
                if (did.equals(device.did)) {
                    device.isExist = true;
                    return;
                }
            }
        }
    }

    /**
     * Builds the device popup on first use and reuses it afterwards, setting the title and device
     * list again each time.
     */
    private void showSelectDevice(int type) {
        if (info != null) {
            selectType = type;
            String title = "选择电烤箱";
            if (selectType == SELECT_ADD)
                title = "选择添加到的设备";
            if (selectDevicePopup != null) {
                selectDevicePopup.setTitle(title);
                // In start mode with a did extra, the popup is given newDid along with the list;
                // add mode always gets the plain list.
                if (!TextUtils.isEmpty(newDid) && selectType != SELECT_ADD)
                    selectDevicePopup.setDevicesDid(getDevice(), newDid);
                else
                    selectDevicePopup.setDevices(getDevice());
                selectDevicePopup.showAndStart();
            } else {
                selectDevicePopup = new SelectDevicePopup(this)
                        .setModels(Arrays.asList(Constants.OVEN_MODELS))
                        .setDevices(getDevice())
                        .setOnBindDeviceInfoView(new SelectDevicePopup.OnBindDeviceInfoView() {
                            @Override
                            public void onBindView(BaseViewHolder holder, CDevice device) {
                                String add = "";
                                if (selectType == SELECT_ADD)
                                    if (isDeviceAdd(device.getDid()))
                                        add = "-已添加到设备";
                                // Each row starts dimmed at 0.4 alpha and is raised to full
                                // opacity only when it can be chosen. In add mode the device must
                                // not hold the function yet and must not be running; in start mode
                                // it must be on standby.
                                String state = "离线中";
                                holder.itemView.setAlpha(0.4f);
                                OvenCookStatus status = TokitManager
                                        .getDeviceManager()
                                        .getCookStatus(device.getDid())
                                        .toOvenCookStatus();
                                if (!status.isOnline())
                                    state = "离线中";
                                else if (status.isRunning())
                                    state = "烹饪中";
                                else if (status.isStandby())
                                    state = "待机中";
                                else if (status.isShutdown())
                                    state = "休眠中";
                                holder.setText(R.id.tv_state, state + add);
                                if (selectType == SELECT_ADD && !isDeviceAdd(device.getDid()) && !status.isRunning())
                                    holder.itemView.setAlpha(1f);
                                if (selectType == SELECT_START && status.isStandby())
                                    holder.itemView.setAlpha(1f);
                            }
                        }).setOnClickDevice(new SelectDevicePopup.OnClickDeviceListener() {
                            @Override
                            public void onClick(View view, CDevice device) {
                                OvenCookStatus status = TokitManager
                                        .getDeviceManager()
                                        .getCookStatus(device.getDid())
                                        .toOvenCookStatus();
                                // Checks run in order. In start mode an offline or sleeping device
                                // is rejected, then a running device is rejected in either mode.
                                // An online start-mode device that is neither running nor on
                                // standby falls through with no action.
                                if (selectType == SELECT_START && (!status.isOnline() || status.isShutdown()))
                                    ToastUtils.showToast(getContext(), "设备未连接，无法进行操作");
                                else if (status.isRunning()) {
                                    ToastUtils.showToast(getContext(), "设备运行中，无法进行操作");
                                } else {
                                    if (isDeviceAdd(device.getDid()) && selectType == SELECT_ADD) {
                                        ToastUtils.showToast(getContext(), "已添加到设备");
                                    } else if (selectType == SELECT_START && status.isStandby()) {
                                        if (status.isDoorOpen())
                                            ToastUtils.showToast(getContext(), "请关闭箱门");
                                        else
                                            startCook(device);
                                    } else if (selectType == SELECT_ADD) {
                                        showAddFunc(device);
                                    }
                                }
                            }
                        });
                if (!TextUtils.isEmpty(newDid) && selectType != SELECT_ADD)
                    selectDevicePopup.setDevicesDid(getDevice(), newDid);
                else
                    selectDevicePopup.setDevices(getDevice());
                selectDevicePopup.setTitle(title);
                selectDevicePopup.showAndStart();
            }
        }
    }

    private void showAddFunc(CDevice device) {
        // Type "2" is set on the shared function object before it is handed to the menu popup.
        info.type = "2";
        new DeviceRecipePopup(this)
                .setDevice(device)
                .setFunction(info)
                .setOnAddListener(new DeviceRecipePopup.OnAddListener() {
                    @Override
                    public void notify(boolean add) {
                        // Only a successful save marks the device as added in the cached check.
                        if (add)
                            setDeviceAdd(device.getDid());
                    }
                })
                .show();
    }

    private void startCook(CDevice device) {
        // The device id is stored first so the later status broadcast can be matched to this
        // request.
        did = device.getDid();
        // Sequence 10 and the function id are written into the profile before it is encoded, so
        // both the hex data sent to the device and the reported statistics carry them.
        profile.setSequence(10);
        profile.setId(info.id);
        profile.setFuncType();
        loadingDialog.show();
        OvenCookerDevice.setStart(device.getDid(),
                info.functionName,
                profile.toHexData(),
                handler);

        // The start statistics are posted right after the command is sent, without waiting for the
        // device's reply.
        String tId = TokitManager.getUserManager().getUserId();
        PostDataService.pushStartCookData("4", device.getModel(), device.getDid(), tId,
                profile.getDuration(),
                String.valueOf(profile.getId()),
                false
        );
    }

    /**
     * Ignores broadcasts for other devices. For the pending device it waits until the status shows
     * running, then opens CookingActivity with the same hex profile, clears did and hides the
     * loading dialog.
     */
    private void openCooking(Intent data) {
        String did = data.getStringExtra("did");
        if (did.equals(this.did)) {
            OvenCookStatus status = TokitManager.getDeviceManager().getCookStatus(did).toOvenCookStatus();
            if (status.isRunning()) {
                Intent intent = new Intent();
                intent.putExtra("did", did);
                intent.putExtra("data", profile.toHexData());
                intent.setClass(getContext(), CookingActivity.class);
                startActivity(intent);
                this.did = "";
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_btn_start) {
            showSelectDevice(SELECT_START);
        } else if (id == R.id.iv_edit) {
            showSelectDevice(SELECT_ADD);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("GET_DEVICE_PROP_ACTION");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only OK results from the step editor; a missing step leaves the profile
        // unchanged.
        if (requestCode == 1024 && resultCode == RESULT_OK) {
            OvenFunctionStep step = data.getParcelableExtra("data");
            if (step != null) {
                // The edited step always replaces phase 0 with door type 0. String modes go
                // through strToInt, and the profile is passed to the adapter again so the cards
                // redraw.
                int index = 0;
                int warmMode = CookUtils.strToInt(step.warmMode);
                int windMode = CookUtils.strToInt(step.windMode);
                int doorType = 0;
                int duration = step.duration;
                int topTemp = step.topTubeTemp;
                int bottomTemp = step.bottomTubeTemp;
                int fanTemp = step.windTemp;
                profile.setPhaseInfo(index, warmMode, windMode, doorType, duration, topTemp, bottomTemp, fanTemp);
                adapter.setProfile(profile);
            }
        }
    }
}
