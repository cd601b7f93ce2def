/*
 * Shows one custom oven function as a list of steps and switches between an edit mode (name field,
 * save and cancel) and a view mode (title bar, start and schedule buttons). In view mode the
 * function is loaded from ProductService by funid. Saving adds or updates it, and the returned
 * DeviceFunction replaces deviceFunction, the cook profile and the step list. Starting, scheduling
 * and adding to a device all share one device-selection popup, whose action is set by selectType
 * before it is shown. After a start command, did is kept so the receiver registered between
 * onResume and onPause can open CookingActivity once that device reports it is running.
 */
package tokit.soven;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;
import tokit.net.bean.DeviceFunctionCheck;
import tokit.net.bean.FunctionStep;
import tokit.soven.adapter.CustomFunctionAdapter;
import tokit.soven.listener.OnItemClickListener;
import tokit.soven.popup.FunctionMenuPop;

/**
 * 自定义功能
 */

public class CustomFunctionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult whether the step returned by AddTempStepActivity
     * replaces an existing step or is appended as a new one.
     */
    private static final int ACTIVITY_REQUEST_CODE_UPDATE = 10000;
    private static final int ACTIVITY_REQUEST_CODE_ADD = 10001;

    private TitleBar titleBar;
    private RecyclerView rvCustomFunction;
    private RelativeLayout llEdit;
    private TextView customFunctionName;
    private EditText etCustomFunctionName;
    private LinearLayout llEtName;
    private TextView saveFunction, cancelFunction;
    private LinearLayout cookBtn;
    private TextView startCook;//开始烹饪
    private TextView startPre;//开始预约
    private CustomFunctionAdapter customFunctionAdapter;
    /**
     * Comes from the "data" extra and is replaced by each successful query or save; its id becomes
     * funid in updateEditUI.
     */
    private DeviceFunction deviceFunction;//数据
    private FunctionStep functionStep;//选中的步骤
    /**
     * The initial true is always overwritten in initData by the "isEdit" extra, which defaults to
     * false when absent.
     */
    private boolean isEdit = true;//是否处于编辑状态
    /**
     * Empty or null means the save button creates a new function; otherwise it updates the
     * function with this id.
     */
    private String funid;//功能id
    private LoadingDialog loadingDialog;
    private SelectDevicePopup selectDevicePopup;
    private PreTimePopup preTimePopup;
    /**
     * Kept in a field because the schedule popup's confirm listener is created once and must act
     * on the device chosen most recently.
     */
    private CDevice orderDevice;
    /**
     * Device that was last sent a start command; the receiver compares incoming device ids against
     * it, and openCooking resets it to an empty string.
     */
    private String did;
    /**
     * Default profile used until a query or save replaces it with the function's own cookScript.
     */
    private SOvenCookProfile profile = SOvenCookProfile.fromData("04020100000001c1001e04000000000000000000000000000000000000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e600000000000000000000006677");
    /**
     * Action of the shared device popup; its callbacks are created once, so they read this field
     * rather than a captured parameter.
     */
    private int selectType = 1;
    private int SELECT_TYPE_START = 1;
    private int SELECT_TYPE_PRE = 2;
    private int SELECT_TYPE_ADD = 3;
    /**
     * Fetched at most once per activity; while null, isDeviceAdd reports false for every device.
     */
    private DeviceFunctionCheck deviceFunctionCheck;//需要判断的数据

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.so_custom_function);
        // Views must be bound first, because initData calls updateEditUI, which changes their
        // visibility.
        initView();
        initData();
    }

    private void initView() {
        titleBar = findViewById(R.id.title_bar);
        rvCustomFunction = findViewById(R.id.rv_custom_function);
        llEdit = findViewById(R.id.ll_edit);
        customFunctionName = findViewById(R.id.tv_function_name);
        etCustomFunctionName = findViewById(R.id.et_function_name);
        llEtName = findViewById(R.id.ll_et_function_name);
        saveFunction = findViewById(R.id.tv_save);
        cancelFunction = findViewById(R.id.tv_cancel);
        cookBtn = findViewById(R.id.layout_cook_btn);
        startCook = findViewById(R.id.tv_start_cooking);
        startPre = findViewById(R.id.tv_start_pre);

        titleBar.setOnClick(this);
        saveFunction.setOnClickListener(this);
        cancelFunction.setOnClickListener(this);
        startCook.setOnClickListener(this);
        startPre.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        isEdit = intent.getBooleanExtra("isEdit", false);
        deviceFunction = intent.getParcelableExtra("data");
        functionStep = intent.getParcelableExtra("step");
        funid = intent.getStringExtra("id");
        loadingDialog = new LoadingDialog(this);
        // Called before the adapter exists; it only toggles views and fills the name field.
        updateEditUI();

        rvCustomFunction.setLayoutManager(new LinearLayoutManager(this));
        // Adds 14dp below each step card and 21dp on its left and right.
        rvCustomFunction.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = Utils.dipToPx(view.getContext(), 14);
                outRect.left = Utils.dipToPx(view.getContext(), 21);
                outRect.right = Utils.dipToPx(view.getContext(), 21);
            }
        });
        customFunctionAdapter = new CustomFunctionAdapter();
        rvCustomFunction.setAdapter(customFunctionAdapter);
        // A step passed by the caller becomes the first list item.
        if (functionStep != null) {
            customFunctionAdapter.addList(functionStep);
        }
        customFunctionAdapter.setEdit(isEdit);
        // A FunctionStep result means an existing step was tapped and opens it for editing under
        // the update code; any other result opens an empty step editor under the add code.
        customFunctionAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof FunctionStep) {
                    FunctionStep functionStep = (FunctionStep) result;
                    Intent intent = new Intent();
                    intent.setClass(getContext(), AddTempStepActivity.class);
                    intent.putExtra("step", functionStep);
                    intent.putExtra("TAG", "edit");
                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_UPDATE);
                } else {
                    Intent intent = new Intent(getContext(), AddTempStepActivity.class);
                    intent.putExtra("TAG", "edit");
                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_ADD);
                }
            }
        });

        // View mode reloads the function from the server; edit mode works only from the intent
        // data.
        if (!isEdit) {
            getFunctionInfo();
        }
    }

    /**
     * Fills the name, the step list and the profile from the server copy of the function with id
     * funid.
     */
    private void getFunctionInfo() {
        loadingDialog.show();
        ProductService.queryCustomFunction(funid, new HttpCallback<DeviceFunction>() {
            @Override
            public void onSuccess(DeviceFunction result) {
                loadingDialog.dismiss();
                deviceFunction = result;
                profile = SOvenCookProfile.fromData(result.cookScript);
                customFunctionName.setText(result.functionName);
                customFunctionAdapter.setList(result.steps);
            }

            @Override
            public void onFailure(int code, String msg) {
                loadingDialog.dismiss();
                ToastUtils.showToast(getContext(), R.string.so_no_network);
                // The screen closes on failure only when the intent gave no function to show.
                if (deviceFunction == null) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled editor leaves the list unchanged.
        if (requestCode == ACTIVITY_REQUEST_CODE_UPDATE && resultCode == RESULT_OK) {
            FunctionStep functionStep = data.getParcelableExtra("step");
            customFunctionAdapter.updateList(functionStep);
        } else if (requestCode == ACTIVITY_REQUEST_CODE_ADD && resultCode == RESULT_OK) {
            FunctionStep functionStep = data.getParcelableExtra("step");
            customFunctionAdapter.addList(functionStep);
        }
    }

    /**
     * Applies isEdit to the layout. It also refreshes funid from deviceFunction, so after the
     * first successful add, later saves go to the update path.
     */
    private void updateEditUI() {
        if (deviceFunction != null) {
            funid = String.valueOf(deviceFunction.id);
        }
        if (isEdit) {
            // INVISIBLE keeps the hidden views' space in the layout, while the cook buttons use
            // GONE and give up their space.
            titleBar.setVisibility(View.INVISIBLE);
            llEdit.setVisibility(View.VISIBLE);
            customFunctionName.setVisibility(View.INVISIBLE);
            llEtName.setVisibility(View.VISIBLE);
            cookBtn.setVisibility(View.GONE);
            if (deviceFunction != null) {
                String functionName = deviceFunction.functionName;
                etCustomFunctionName.setText(functionName);
                // Puts the cursor after the existing name.
                etCustomFunctionName.setSelection(functionName.length());
            }
        } else {
            titleBar.setVisibility(View.VISIBLE);
            llEdit.setVisibility(View.INVISIBLE);
            customFunctionName.setVisibility(View.VISIBLE);
            llEtName.setVisibility(View.INVISIBLE);
            cookBtn.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        // The back, add and menu icons arrive here through titleBar.setOnClick(this).
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            onBackPressed();
        } else if (viewId == R.id.iv_add) {//添加到设备
            showSelectDevice(SELECT_TYPE_ADD);
        } else if (viewId == R.id.iv_menu) {//显示菜单
            showPopup();
        } else if (viewId == R.id.tv_save) {//保存
            // The trimmed name must have 1 to 6 characters: "  abc " trims to 3 and passes, while
            // a 7-character name is rejected.
            String functionName = etCustomFunctionName.getText().toString().trim();
            if (functionName.length() <= 0) {
                ToastUtils.showToast(getContext(), R.string.so_save_function_name_empty);
            } else if (functionName.length() > 6) {
                ToastUtils.showToast(getContext(), R.string.so_save_function_name_length_out);
            } else if (TextUtils.isEmpty(funid)) {
                addCustomFunction();
            } else {
                updateCustomFunction();
            }
        } else if (viewId == R.id.tv_cancel) {//取消
            onBackPressed();
        } else if (viewId == R.id.tv_start_cooking) {//开始烹饪
            showSelectDevice(SELECT_TYPE_START);
        } else if (viewId == R.id.tv_start_pre) {//开始预约
            showSelectDevice(SELECT_TYPE_PRE);
        }
    }

    private void updateCustomFunction() {
        // The showing loading dialog also blocks repeat submissions until the request returns.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            String functionName = etCustomFunctionName.getText().toString().trim();
            ProductService.editCustomFunction2(functionName, funid, "1", customFunctionAdapter.getList(), "4", httpCallback);
        }
    }

    /**
     * The popup is built once; later calls only reset its title and device list. Either path then
     * asks the server which devices already hold this function.
     */
    private void showSelectDevice(int type) {
        selectType = type;
        String titleStr = getString(R.string.so_select_device);
        if (selectType == SELECT_TYPE_ADD){
            titleStr = getString(R.string.so_select_device_add);
        }
        List<CDevice> devices = TokitManager.getDeviceManager().getDevices();
        if (selectDevicePopup != null) {
            selectDevicePopup.setTitle(titleStr);
            selectDevicePopup.setDevices(devices);
            selectDevicePopup.showAndStart();
            getCheckAdd(selectDevicePopup.getDevices());
        } else {
            selectDevicePopup = new SelectDevicePopup(this)
                    .setTitle(titleStr)
                    .setModels(Arrays.asList(Constants.S_OVEN_MODELS))
                    .setOnBindDeviceInfoView(new SelectDevicePopup.OnBindDeviceInfoView() {
                        @Override
                        public void onBindView(BaseViewHolder holder, CDevice device) {
                            // The device name is passed through DisplayUtils with a limit of 12
                            // before display.
                            holder.setText(R.id.tv_name, DisplayUtils.setTextViewLine(device.getName(), 12));
                            CookStatus status = TokitManager.getDeviceManager().getCookStatus(device.getDid());
                            SOvenCookStatus sOvenCookStatus = status.toSOvenCookStatus();
                            String s = "";
                            // The "already added" suffix is shown only when the popup is used for
                            // adding to a device.
                            if (selectType == SELECT_TYPE_ADD){
                                s = "-已添加到设备";
                            }
                            // States are checked in this order: offline, running, sleeping,
                            // standby. The first three dim the row to 0.5. A standby device is
                            // dimmed to 0.4 only when it already holds the function in add mode;
                            // otherwise it is drawn at full opacity.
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
                                }else{
                                    holder.itemView.setAlpha(1f);
                                }
                            }
                        }
                    })
                    .setOnClickDevice(new SelectDevicePopup.OnClickDeviceListener() {
                        @Override
                        public void onClick(View view, CDevice device) {
                            // Checks run in order: offline or sleeping blocks only start and
                            // schedule, an already-added device blocks only add, and a running
                            // device blocks every action. Only then is the click dispatched by
                            // selectType.
                            if (device != null) {
                                CookStatus status = TokitManager.getDeviceManager().getCookStatus(device.getDid());
                                SOvenCookStatus sOvenCookStatus = status.toSOvenCookStatus();
                                if (!sOvenCookStatus.isOnline() && (selectType == SELECT_TYPE_START || selectType == SELECT_TYPE_PRE)) {
                                    ToastUtils.showToast(getContext(), "设备未连接，无法操作");
                                } else if (sOvenCookStatus.isSleep() && (selectType ==SELECT_TYPE_START || selectType == SELECT_TYPE_PRE)) {
                                    ToastUtils.showToast(getContext(), "设备未连接，无法操作");
                                } else if (isDeviceAdd(device.getDid()) && selectType == SELECT_TYPE_ADD) {
                                    ToastUtils.showToast(getContext(), "已添加到设备");
                                } else if (sOvenCookStatus.isRunning()) {
                                    ToastUtils.showToast(getContext(), "设备运行中，无法操作");
                                } else if (selectType == SELECT_TYPE_START) {
                                    // Clears the order flag so that a schedule set earlier on this
                                    // profile is not sent with an immediate start.
                                    profile.setOrder(false);
                                    setStart(device);
                                } else if (selectType == SELECT_TYPE_PRE) {
                                    showOrder(device);
                                }else if (selectType == SELECT_TYPE_ADD){
                                    showDeviceRecipe(device);
                                }
                            }
                        }
                    });

            selectDevicePopup.setDevices(devices);
            selectDevicePopup.showAndStart();
            getCheckAdd(selectDevicePopup.getDevices());
        }
    }

    /**
     * Marks the device as added in the cached check result only when the popup reports an add, so
     * the rows show the suffix without a new query.
     */
    private void showDeviceRecipe(CDevice device) {
        new DeviceRecipePopup(this,deviceFunction)
                .setOnAddListener(new DeviceRecipePopup.OnAddListener() {
                    @Override
                    public void notify(boolean add) {
                        if (add){
                            setDeviceAdd(device.getDid());
                        }
                    }
                })
                .setDevice(device)
                .show(this);
    }

    private void showOrder(CDevice device) {
        orderDevice = device;
        // Built once; its confirm listener reads the hour and minute from the popup and schedules
        // on orderDevice.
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
        // Passes the function id and the profile duration to the popup before each showing.
        preTimePopup.setFunId(String.valueOf(deviceFunction.id), profile.getDuration());
        preTimePopup.show(this);
    }

    /**
     * Schedules so that cooking ends at the chosen time. The start time is that time minus the
     * profile duration, wrapped around midnight.
     */
    private void setStartPre(CDevice device, int c_hour, int c_minute) {
        Calendar calendar = Calendar.getInstance();
        int cd_hour = calendar.get(Calendar.HOUR_OF_DAY);
        int cd_minute = calendar.get(Calendar.MINUTE);

        // Integer division drops leftover seconds, so a 90-second profile counts as 1 minute.
        int duration = profile.getDuration() / 60; // the profile counts seconds
        int curT = cd_hour * 60 + cd_minute;
        int finT = c_hour * 60 + c_minute;
        // Example: at 22:30 (1350) with an end time of 01:00 (60), finT becomes 60 + 1440 = 1500.
        if (finT < curT) {
            finT += 1440;
        }

        // A finish time that falls inside the cooking duration counts as too short. A finish time
        // earlier than now is taken as the next day.
        if (curT + duration >= finT) {// 应弹出提示框，建议立即开始
            // The too-short case clears any countdown and order flag, so the offered immediate
            // start runs as a plain start.
            profile.setOrderCountdownTime(0);
            profile.setOrder(false);
            preTimePopup.setBgHide(false);
            showTimeOut(device);
        } else {
            // Continuing the example with a 90-minute duration: 1350 + 90 = 1440 is below 1500, so
            // s_time = (60 - 90 + 1440) % 1440 = 1410, a start at 23:30.
            int s_time = (c_hour * 60 + c_minute - duration + 1440) % 1440;
            int s_hour = s_time / 60;
            int s_minute = s_time % 60;

            // The profile stores the end time, while the countdown comes from the computed start
            // time.
            profile.setOrderTime(c_hour, c_minute);
            int countTime = CookUtils.getPreCountdownTime(s_hour, s_minute);
            profile.setOrderCountdownTime(countTime);
            profile.setOrder(true);
            setStart(device);
        }
    }

    /**
     * Offers to start at once when the chosen end time leaves too little time; confirming sends
     * the profile as it now stands.
     */
    private void showTimeOut(CDevice device) {
        new ConfirmPopup(this).setTitle("设置预约时间过短，建议立即开始")
                .setConfirmTitle("立即开始")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setStart(device);
                    }
                })
                .show(this);
    }

    /**
     * Checks the device status again, because this can run later than the popup check, for example
     * after the schedule or time-out dialogs.
     */
    private void setStart(CDevice device) {
        CookStatus status = TokitManager.getDeviceManager().getCookStatus(device.getDid());
        SOvenCookStatus sOvenCookStatus = status.toSOvenCookStatus();
        if (!sOvenCookStatus.isOnline()) {
            ToastUtils.showToast(getContext(), "设备未连接，无法操作");
        } else if (sOvenCookStatus.isRunning()) {
            ToastUtils.showToast(getContext(), "设备运行中，无法操作");
        } else {
            // The recipe id and menu index are written into the profile before it is turned into
            // hex for the start command.
            profile.setRecipeId(deviceFunction.id);
            profile.setMenuIndex(9);
            // Stored before the command is sent, so the receiver can match the running-state
            // broadcast to this device.
            did = device.getDid();
            loadingDialog.show();
            SOvenCookerDevice.setStart(device.getDid(), deviceFunction.functionName, profile.toHexData(),
                    new BaseCookDevice.CommonHandler<String>() {
                        @Override
                        public void onSucceed(String result) {
                            loadingDialog.dismiss();
                            // On success the loading dialog is closed and the device manager gets
                            // this did through setGetProp.
                            TokitManager.getDeviceManager().setGetProp(did);
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            loadingDialog.dismiss();
                            ToastUtils.showToast(getContext(), "开始失败");
                        }
                    });
        }
    }

    /**
     * 查询是否已添加到设备
     */
    private void getCheckAdd(List<CDevice> devices) {
        // Only the first call sends a query; a failure leaves the result null, so the next popup
        // showing tries again.
        if (deviceFunctionCheck == null){
            ProductService.queryFuncAddDevice(String.valueOf(deviceFunction.id), "1", devices, new HttpCallback<DeviceFunctionCheck>() {
                @Override
                public void onSuccess(DeviceFunctionCheck result) {
                    deviceFunctionCheck = result;
                    if (selectDevicePopup != null){
                        // Rebinds the popup rows so the added suffix and dimming reflect the
                        // result.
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
     * 判断是否已添加到设备
     */
    private boolean isDeviceAdd(String did){
        // Returns the isExist flag of the first entry whose did matches; a device missing from the
        // result counts as not added.
        if (deviceFunctionCheck != null && deviceFunctionCheck.devices != null && deviceFunctionCheck.devices.size() > 0){
            for (DeviceFunctionCheck.Device device : deviceFunctionCheck.devices) {
                if (did.equals(device.did)){//表示同一个
                    return device.isExist;
                }
            }

        }
        return false;
    }

    /**
     * Updates the cached entry for this did in place; a did that is not in the result leaves the
     * cache unchanged.
     */
    private void setDeviceAdd(String did){
        if (deviceFunctionCheck != null && deviceFunctionCheck.devices != null && deviceFunctionCheck.devices.size() > 0){
            for (DeviceFunctionCheck.Device device : deviceFunctionCheck.devices) {
                if (did.equals(device.did)){//表示同一个
                    device.isExist = true;
                    break;
                }
            }
        }
    }

    private void addCustomFunction() {
        // Same double-submit guard as the update path; both share httpCallback.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            String functionName = etCustomFunctionName.getText().toString().trim();
            ProductService.addCustomFunction2(functionName, customFunctionAdapter.getList(), "1", "4", httpCallback);
        }
    }

    /**
     * Shared by add and update. On success it leaves edit mode, takes the profile, name and steps
     * from the returned function, and through updateEditUI sets funid to the returned id.
     */
    private HttpCallback httpCallback = new HttpCallback<DeviceFunction>() {
        @Override
        public void onSuccess(DeviceFunction result) {
            loadingDialog.dismiss();
            profile = SOvenCookProfile.fromData(result.cookScript);
            deviceFunction = result;

            isEdit = false;
            updateEditUI();
            customFunctionAdapter.setEdit(isEdit);
            customFunctionName.setText(result.functionName);
            customFunctionAdapter.setList(result.steps);
        }

        @Override
        public void onFailure(int code, String msg) {
            loadingDialog.dismiss();
            ToastUtils.showToast(getContext(), R.string.so_no_network);
        }
    };

    private void showPopup() {
        FunctionMenuPop functionMenuPop = new FunctionMenuPop(this);
        ImageView barMenu = titleBar.getBarMenu();
        // Shifts the menu left by its own width minus 32dp and places it 10dp below the title-bar
        // menu icon.
        functionMenuPop.showAsDropDown(barMenu, -(functionMenuPop.getPopupWidth() - Utils.dipToPx(getContext(), 32)), Utils.dipToPx(getContext(), 10));
        functionMenuPop.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onSuccess(View view, Object result) {
                super.onSuccess(view, result);
                int itemId = view.getId();
                // Edit switches both the layout and the adapter into edit mode; delete removes the
                // function on the server.
                if (itemId == R.id.ll_edit) {
                    isEdit = true;
                    updateEditUI();
                    customFunctionAdapter.setEdit(isEdit);
                } else if (itemId == R.id.ll_del) {
                    delCustomFunction();
                }
            }
        });
    }

    /**
     * 删除自定义功能
     */
    private void delCustomFunction() {
        // On success the screen closes; on failure the dialog is dismissed and an error toast is
        // shown.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            ProductService.delCustomFunction(funid, new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    ToastUtils.showToast(getContext(), getString(R.string.so_del_function_complete));
                    finish();
                }

                @Override
                public void onFailure(int code, String msg) {
                    loadingDialog.dismiss();
                    ToastUtils.showToast(getContext(), getString(R.string.so_del_function_error));

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only while the screen is in the foreground; onPause unregisters the same
        // receiver. Only the property action is acted on below.
        IntentFilter filter = new IntentFilter();
        filter.addAction("GET_DEVICE_ACTION");
        filter.addAction("GET_DEVICE_PROP_ACTION");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "GET_DEVICE_PROP_ACTION":
                    String id = intent.getStringExtra("did");
                    // The id must match the device last started; did is null before any start and
                    // an empty string after openCooking, so other devices and repeat broadcasts
                    // are ignored.
                    if (id != null && id.equals(did)) {
                        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did);
                        // Opens the cooking screen only once the device's status shows it as
                        // running.
                        if (cookStatus.toSOvenCookStatus().isRunning()) {
                            openCooking(did);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void openCooking(String did) {
        Intent intent = new Intent();
        intent.setClass(getContext(), CookingActivity.class);
        intent.putExtra("did", did);
        intent.putExtra("tag", "cooking");
        startActivity(intent);
        // Clears did so that a property broadcast arriving before finish takes effect cannot open
        // the cooking screen again.
        this.did = "";
        loadingDialog.dismiss();
        finish();
    }
}
