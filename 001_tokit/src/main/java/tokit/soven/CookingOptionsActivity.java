/*
 * Shows one oven cooking function, lets the user edit its temperature and duration, and sends it
 * to a chosen oven to start now, start at a booked time, or be stored on the device. The function
 * comes in the launching intent and is drawn at once, then fetched again from ProductService by id
 * and drawn again; each draw rebuilds the shared profile from the function's cook script. A tap
 * opens a device popup whose mode is kept in selectType, and a device click leads to setStart, the
 * booking popup or DeviceRecipePopup. After a start succeeds, a broadcast receiver opens
 * CookingActivity once that device reports it is running.
 */
package tokit.soven;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.core.Constants;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.BaseCookDevice;
import com.fenlalia.core.iot.method.SOvenCookerDevice;
import com.fenlalia.core.iot.profile.SOvenCookProfile;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.SOvenCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.utils.Utils;
import com.fenlalia.core.widget.TitleBar;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.ConfirmPopup;
import com.fenlalia.core.widget.popup.PreTimePopup;
import com.fenlalia.core.widget.popup.SelectDevicePopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;
import tokit.net.bean.DeviceFunctionCheck;
import tokit.net.bean.FunctionStep;
import tokit.net.bean.OvenFunctionTips;
import tokit.soven.utils.GlideUtils;

/**
 * One onClick handler serves the title bar and the function layout; the tapped view's id picks the
 * action.
 */
public class CookingOptionsActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView functionName;
    private TextView startPre;
    private TextView startCooking;
    private ImageView tips1;
    private ImageView tips2;
    private TextView functionDuration;
    private TextView functionTemp;
    private TextView tipsRemind;
    private ConstraintLayout functionLayout;

    private SelectDevicePopup selectDevicePopup;
    private PreTimePopup preTimePopup;
    private CDevice orderDevice;
    private LoadingDialog loadingDialog;

    /**
     * Built from a fixed script so the profile is non-null before any function data arrives;
     * setViewInfo replaces it with the function's own cook script.
     */
    private SOvenCookProfile profile = SOvenCookProfile.fromData("04020100000001c1001e04000000000000000000000000000000000000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e600000000000000000000006677");

    private DeviceFunction deviceFunction;
    /**
     * Cached answer on which devices already hold this function; it stays null until the first
     * request succeeds, and while it is null isDeviceAdd returns false for every device.
     */
    private DeviceFunctionCheck deviceFunctionCheck;

    private String funId;

    /**
     * Device that the last start command went to; setStart sets it, the receiver compares incoming
     * broadcasts against it, and openCooking clears it.
     */
    private String did = "";
    /**
     * Current popup mode, read by the popup callbacks, which are created only once and reused, so
     * it must be set before the popup is shown.
     */
    private int selectType = 1;
    private int SELECT_TYPE_START = 1;
    private int SELECT_TYPE_PRE = 2;
    private int SELECT_TYPE_ADD = 3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.so_activity_cooking_option);
        initView();
        // initView must run first because initData draws into the views it looks up.
        initData();
    }

    private void initView() {
        titleBar = findViewById(R.id.title_bar);
        functionName = findViewById(R.id.tv_function_name);
        startPre = findViewById(R.id.tv_start_pre);
        startCooking = findViewById(R.id.tv_start_cooking);
        tips1 = findViewById(R.id.iv_tips_1);
        tips2 = findViewById(R.id.iv_tips_2);
        functionDuration = findViewById(R.id.tv_function_duration);
        functionTemp = findViewById(R.id.tv_function_temp);
        tipsRemind = findViewById(R.id.tv_tips_remind);
        functionLayout = findViewById(R.id.layout_function);

        titleBar.setOnClick(this);
        functionLayout.setOnClickListener(this);
    }

    private void initData() {
        loadingDialog = new LoadingDialog(this);

        Intent intent = getIntent();
        deviceFunction = intent.getParcelableExtra("data");
        funId = intent.getStringExtra("id");

        // Draws the intent's copy right away so the screen is filled while the request runs;
        // setViewInfo skips a null value.
        setViewInfo(deviceFunction);
        getFunInfo();
    }

    private void getFunInfo() {
        loadingDialog.show();
        // onFinish dismisses the loading dialog on both success and failure; a failure shows no
        // message.
        ProductService.queryFunction(funId, new HttpCallback<DeviceFunction>() {
            @Override
            public void onSuccess(DeviceFunction result) {
                if (result == null) {
                    ToastUtils.showToast(getContext(), "获取失败");
                } else {
                    setViewInfo(result);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    private void setViewInfo(DeviceFunction result) {
        if (result != null) {
            deviceFunction = result;
            functionName.setText(result.functionName);
            tipsRemind.setText(result.functionTips);
            // Parsing the script replaces the whole profile, including any temperature, duration
            // or booking values set on it earlier.
            profile = SOvenCookProfile.fromData(result.cookScript);
            functionTemp.setText("" + profile.getFunctionTemp());
            functionDuration.setText("" + Utils.getMinute(profile.getDuration()));

            ArrayList<OvenFunctionTips> imageTips = result.imageTips;
            // At most two image tips are shown; with only one, the second slot is passed a null
            // url.
            if (imageTips != null && imageTips.size() > 0) {
                OvenFunctionTips tips = imageTips.get(0);
                GlideUtils.showUrl(this, (tips != null ? tips.image : null), tips1);
                tips = imageTips.size() > 1 ? imageTips.get(1) : null;
                GlideUtils.showUrl(this, (tips != null ? tips.image : null), tips2);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 matches the request sent when the function layout is tapped.
        if(requestCode==101 && resultCode == RESULT_OK){
            // The editor returns the step with value as the temperature and duration in minutes.
            FunctionStep functionStep=(FunctionStep)data.getParcelableExtra("step");
            functionTemp.setText(String.valueOf(functionStep.value));
            functionDuration.setText(functionStep.getDuration());
            profile.setFunction(functionStep.value,functionStep.duration.intValue() * 60); // the step counts minutes, the profile seconds
        }
    }

    @Override
    public void onClick(View v) {
        // The back and add ids belong to the title bar, which forwards its clicks here through
        // setOnClick.
        int i = v.getId();
        if (i == R.id.iv_back) {
            onBackPressed();
        } else if (i == R.id.iv_add) {
            showSelectDevice(SELECT_TYPE_ADD);
        } else if (i == R.id.tv_start_pre) {
            showSelectDevice(SELECT_TYPE_PRE);
        } else if (i == R.id.tv_start_cooking) {
            showSelectDevice(SELECT_TYPE_START);
        }else if(i==R.id.layout_function){
            Intent intent=new Intent(getContext(), AddTempStepActivity.class);
            FunctionStep step=new FunctionStep();
            // Integer division turns the profile's seconds into whole minutes for the editor: 1830
            // s becomes 30, and the extra 30 s are dropped.
            step.duration=profile.getDuration() / 60;
            step.value=profile.getFunctionTemp();
            intent.putExtra("TAG","edit");
            intent.putExtra("step", step);
            // Request code 101 is the one onActivityResult checks before reading the edited step.
            startActivityForResult(intent,101);
        }
    }

    private void showSelectDevice(int type) {
        // The reused callbacks read this field, so the mode is saved before the popup opens or
        // refreshes.
        selectType = type;
        String titleStr = getString(R.string.so_select_device);
        if (selectType == SELECT_TYPE_ADD) {
            titleStr = getString(R.string.so_select_device_add);
        }
        List<CDevice> devices = TokitManager.getDeviceManager().getDevices();
        // The popup is built only once; later calls only change the title and device list, and its
        // callbacks follow selectType.
        if (selectDevicePopup != null) {
            selectDevicePopup.setTitle(titleStr);
            selectDevicePopup.setDevices(devices);
            selectDevicePopup.showAndStart();

            // getCheckAdd sends a request only while no result is cached; a result refreshes the
            // rows so they can show the added suffix.
            getCheckAdd(selectDevicePopup.getDevices());
        } else {

            selectDevicePopup = new SelectDevicePopup(this)
                    .setTitle(titleStr)
                    .setModels(Arrays.asList(Constants.S_OVEN_MODELS))
                    .setOnBindDeviceInfoView(new SelectDevicePopup.OnBindDeviceInfoView() {
                        @Override
                        public void onBindView(BaseViewHolder holder, CDevice device) {
                            // The device name is passed through DisplayUtils with 12 before it is
                            // shown.
                            holder.setText(R.id.tv_name, DisplayUtils.setTextViewLine(device.getName(), 12));

                            CookStatus status = TokitManager.getDeviceManager().getCookStatus(device.getDid());
                            SOvenCookStatus sOvenCookStatus = status.toSOvenCookStatus();
                            String s = "";
                            // The added suffix is used only in add mode, so start and booking rows
                            // show the bare state.
                            if (selectType == SELECT_TYPE_ADD) {
                                s = "-已添加到设备";
                            }
                            // States are tested in order (offline, running, asleep, standby), so
                            // the first match sets the text; standby rows are dimmed only when the
                            // function is already on the device in add mode.
                            if (!sOvenCookStatus.isOnline()) {
                                holder.setText(R.id.tv_state, "离线中" + (isDeviceAdd(device.getDid()) ? s : ""));
                                holder.itemView.setAlpha(0.5f);
                            } else if (sOvenCookStatus.isRunning()) {
                                holder.setText(R.id.tv_state, "烹饪中");
                                holder.itemView.setAlpha(0.5f);
                            } else if (sOvenCookStatus.isSleep()) {
                                holder.setText(R.id.tv_state, "休眠中");
                                holder.itemView.setAlpha(0.5f);
                            } else if (sOvenCookStatus.isStandBy()) {
                                boolean isAdd = isDeviceAdd(device.getDid());
                                holder.setText(R.id.tv_state, "待机中" + (isAdd ? s : ""));

                                if (isAdd && selectType == SELECT_TYPE_ADD) {
                                    holder.itemView.setAlpha(0.4f);
                                } else {
                                    holder.itemView.setAlpha(1f);
                                }
                            }
                        }
                    })
                    .setOnClickDevice(new SelectDevicePopup.OnClickDeviceListener() {
                        @Override
                        public void onClick(View view, CDevice device) {
                            if (device != null) {
                                CookStatus status = TokitManager.getDeviceManager().getCookStatus(device.getDid());
                                SOvenCookStatus sOvenCookStatus = status.toSOvenCookStatus();
                                // Offline or sleeping devices block start and booking but not add;
                                // a device that already has the function blocks add; a running
                                // device blocks every mode.
                                if (!sOvenCookStatus.isOnline() && (selectType == SELECT_TYPE_START || selectType == SELECT_TYPE_PRE)) {
                                    ToastUtils.showToast(getContext(), "设备未连接，无法操作");
                                } else if (sOvenCookStatus.isSleep() && (selectType == SELECT_TYPE_START || selectType == SELECT_TYPE_PRE)) {
                                    ToastUtils.showToast(getContext(), "设备未连接，无法操作");
                                } else if (isDeviceAdd(device.getDid()) && selectType == SELECT_TYPE_ADD) {
                                    ToastUtils.showToast(getContext(), "已添加到设备");
                                } else if (sOvenCookStatus.isRunning()) {
                                    ToastUtils.showToast(getContext(), "设备运行中，无法操作");
                                } else {
                                    if (selectType == SELECT_TYPE_START) {
                                        // An immediate start clears any order flag left on the
                                        // shared profile by an earlier booking.
                                        profile.setOrder(false);
                                        setStart(device);
                                    } else if (selectType == SELECT_TYPE_PRE) {
                                        showOrder(device);
                                    } else if (selectType == SELECT_TYPE_ADD) {
                                        showDeviceRecipe(device);
                                    }
                                }
                            }
                        }
                    });
            selectDevicePopup.setDevices(devices);
            selectDevicePopup.showAndStart();

            getCheckAdd(selectDevicePopup.getDevices());
        }
    }

    private void showDeviceRecipe(CDevice device) {
        // Nothing opens when no function data is loaded.
        if (deviceFunction != null) {
            new DeviceRecipePopup(this, deviceFunction)
                    .setOnAddListener(new DeviceRecipePopup.OnAddListener() {
                        @Override
                        public void notify(boolean add) {
                            if (add) {
                                // Marks the cached check entry so the row shows as added and a
                                // later add click gets the already-added toast without a new
                                // request.
                                setDeviceAdd(device.getDid());
                            }
                        }
                    })
                    .setDevice(device)
                    .show(this);
        }
    }

    private void showOrder(CDevice device) {
        // The confirm listener is created only once and reads this field, so a reused popup always
        // books the most recently clicked device.
        orderDevice = device;
        if (preTimePopup == null) {
            preTimePopup = new PreTimePopup(this)
                    .setConfirmOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int c_hour = preTimePopup.getHourValue();
                            int c_minute = preTimePopup.getMinuteValue();
                            setStartPre(orderDevice, c_hour, c_minute);
                        }
                    });
        }
        // Passes the function id and the profile duration in seconds each time the popup opens, so
        // later edits are included.
        preTimePopup.setFunId(funId, profile.getDuration());
        preTimePopup.show(this);
    }

    private void setStartPre(CDevice device, int c_hour, int c_minute) {
        Calendar calendar = Calendar.getInstance();
        int cd_hour = calendar.get(Calendar.HOUR_OF_DAY);
        int cd_minute = calendar.get(Calendar.MINUTE);
        int duration = profile.getDuration() / 60; // the profile counts seconds
        int curT = cd_hour * 60 + cd_minute;
        int finT = c_hour * 60 + c_minute;
        // A target earlier than now in the day is moved to the next day by adding 24 hours (1440
        // minutes).
        if (finT < curT) {
            finT += 1440;
        }
        // Times are minutes since midnight and duration is treated as minutes here. Only a target
        // between now and now + duration counts as too short: at 10:00 (600) with 30 minutes,
        // 10:20 (620) is too short and 12:00 (720) is scheduled. A target earlier than now in the
        // day is taken as the next day.
        if (curT + duration >= finT) {
            // The booking values are cleared so the profile is ready for an immediate start if the
            // user accepts the timeout popup.
            profile.setOrderCountdownTime(0);
            profile.setOrder(false);
            preTimePopup.setBgHide(false);
            showTimeOut(device);
        } else {
            // The start time is the target minus the duration, wrapped into one day: a target of
            // 00:20 with 30 minutes gives (20 - 30 + 1440) % 1440 = 1430, which is 23:50.
            int s_time = ((c_hour * 60 + c_minute) - duration + 1440) % 1440;
            int s_hour = s_time / 60;
            int s_minute = s_time % 60;
            // The order time stored is the finish target, while the countdown from CookUtils runs
            // to the computed start time.
            profile.setOrderTime(c_hour, c_minute);
            int countTime = CookUtils.getPreCountdownTime(s_hour, s_minute);
            profile.setOrderCountdownTime(countTime);
            profile.setOrder(true);

            setStart(device);
        }
    }

    private void showTimeOut(CDevice device) {
        new ConfirmPopup(this)
                .setTitle("设置预约时间过短，建议立即开始")
                .setConfirmTitle("立即开始")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setStart(device);
                    }
                })
                .show(this);
    }

    private void setStart(CDevice device) {
        CookStatus status = TokitManager.getDeviceManager().getCookStatus(device.getDid());
        SOvenCookStatus sOvenCookStatus = status.toSOvenCookStatus();
        // The status is checked again because this is also reached from the booking and timeout
        // popups, some time after the device was picked.
        if (!sOvenCookStatus.isOnline()) {
            ToastUtils.showToast(getContext(), "设备未连接，无法操作");
        } else if (sOvenCookStatus.isRunning()) {
            ToastUtils.showToast(getContext(), "设备运行中，无法操作");
        } else {
            // The recipe id, menu index 9 and function type are written into the profile before it
            // is turned into hex; deviceFunction must be non-null here.
            profile.setRecipeId(deviceFunction.id);
            profile.setMenuIndex(9);
            profile.setFunctionType();

            // Kept so the receiver can tell broadcasts for this device from those for other
            // devices.
            did = device.getDid();

            loadingDialog.show();

            SOvenCookerDevice.setStart(device.getDid(), deviceFunction.functionName, profile.toHexData(),
                    new BaseCookDevice.CommonHandler<String>() {
                        @Override
                        public void onSucceed(String result) {
                            loadingDialog.dismiss();
                            // Asks the device manager for fresh properties of this device; the
                            // receiver waits for the property broadcast that matches did.
                            TokitManager.getDeviceManager().setGetProp(did);
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            loadingDialog.dismiss();
                            ToastUtils.showToast(getContext(), "开始失败");
                        }
                    }
            );
        }
    }

    private void getCheckAdd(List<CDevice> devices) {
        if (deviceFunctionCheck == null) {
            // The device list is the popup's current list, and the result is cached in
            // deviceFunctionCheck, which is never cleared afterwards.
            ProductService.queryFuncAddDevice(funId, "2", devices, new HttpCallback<DeviceFunctionCheck>() {
                @Override
                public void onSuccess(DeviceFunctionCheck result) {
                    deviceFunctionCheck = result;
                    if (selectDevicePopup != null) {
                        selectDevicePopup.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                }
            });
        }
    }

    /**
     * 是否已添加到设备
     */
    private boolean isDeviceAdd(String did) {
        // Returns isExist of the first entry whose did matches; with no data or no matching entry
        // the answer is false.
        if (deviceFunctionCheck != null && deviceFunctionCheck.devices != null && deviceFunctionCheck.devices.size() > 0) {
            for (DeviceFunctionCheck.Device device : deviceFunctionCheck.devices) {
                if (did.equals(device.did)) {
                    return device.isExist;
                }
            }
        }
        return false;
    }

    private void setDeviceAdd(String did) {
        // Updates only an entry that is already there; an unknown did adds nothing.
        if (deviceFunctionCheck != null && deviceFunctionCheck.devices != null && deviceFunctionCheck.devices.size() > 0) {
            for (DeviceFunctionCheck.Device device : deviceFunctionCheck.devices) {
                if (did.equals(device.did)) {
                    device.isExist = true;
                    return;
                }
            }
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the property action does anything; GET_DEVICE_ACTION is registered but ends in
            // the default branch.
            switch (action) {
                case "GET_DEVICE_PROP_ACTION":

                    String id = intent.getStringExtra("did");
                    // Broadcasts for other devices are ignored, and did is set only by setStart,
                    // so nothing opens before a start has been sent.
                    if (id != null && id.equals(did)) {
                        CookStatus status = TokitManager.getDeviceManager().getCookStatus(did);
                        if (status.toSOvenCookStatus().isRunning()) {
                            openCooking(did);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("GET_DEVICE_ACTION");
        filter.addAction("GET_DEVICE_PROP_ACTION");
        // The receiver is live only between onResume and onPause, so broadcasts sent while another
        // activity, such as the step editor, is on top are not received.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    private void openCooking(String did) {
        Intent intent = new Intent();
        intent.setClass(getContext(), CookingActivity.class);
        intent.putExtra("did", did);
        intent.putExtra("tag", "cooking");
        startActivity(intent);
        // Clearing did stops a later broadcast from opening the cooking screen again, and finish
        // removes this screen so back does not return to it.
        this.did = "";
        loadingDialog.dismiss();
        finish();
    }
}
