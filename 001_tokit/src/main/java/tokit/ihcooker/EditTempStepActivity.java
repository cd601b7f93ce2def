/*
 * Screen for viewing, creating and editing a user's custom temperature-step cooking function, and
 * for running it on an induction cooker. The launching intent picks the mode. An "info" launch
 * loads the function from the server and shows it read-only. An "add" or "edit" launch starts in
 * edit mode with one step passed in. Saving sends the adapter's steps to the server and rebuilds
 * the device profile from the returned cook script. Start, schedule and add-to-device actions go
 * through a shared device picker whose behaviour depends on `selectType`. After a start, a
 * device-property broadcast for the same `did` opens the cooking screen.
 */
package tokit.ihcooker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalia.core.Constants;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.IHCookerDevice;
import com.fenlalia.core.iot.profile.IHCookProfile;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.IHCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.utils.KeyboardUtils;
import com.fenlalia.core.utils.TextUtils;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.ConfirmPopup;
import com.fenlalia.core.widget.popup.PreTimePopup;
import com.fenlalia.core.widget.popup.SelectDevicePopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import tokit.ihcooker.adapter.EditTempAdapter;
import tokit.ihcooker.widget.popup.DeviceRecipePopup;
import tokit.ihcooker.widget.popup.TempReadPopup;
import tokit.net.api.PostDataService;
import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;
import tokit.net.bean.DeviceFunctionCheck;
import tokit.net.bean.FunctionStep;

public class EditTempStepActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The list of steps, backed by `adapter`; the adapter's data is what gets saved, started and
     * edited in place.
     */
    private RecyclerView dataView;
    private EditTempAdapter adapter;
    private RelativeLayout rl_content;
    private TextView tv_name, tv_save, tv_state;
    private EditText ed_name;
    /**
     * The function being shown or edited. It stays null until the server returns it or a step is
     * passed in, and several actions read its id, name and cook script.
     */
    private DeviceFunction function;
    /**
     * Server answer on which devices already hold this function. It is fetched once and read by
     * `isDeviceAdd`; while it is null, every device counts as not added.
     */
    private DeviceFunctionCheck deviceFunctionCheck;
    private LoadingDialog loadingDialog;
    /**
     * Adapter position of the step sent to the step editor, kept so the edited step returned in
     * `onActivityResult` replaces the same row.
     */
    private int tempPosition = -1;
    /**
     * Server id of the function. Empty means it was never saved, so `saveAddTempInfo` creates it;
     * otherwise it edits that id.
     */
    private String customId = "";
    /**
     * Device cook profile sent to the cooker on start. It begins from a fixed built-in encoded
     * default and is replaced by the function's own cook script when the server returns one.
     */
    private IHCookProfile profile = IHCookProfile.fromData("030a0900000000800200040000000000000000000000000000000000008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414000000000000000000038c57", "");
    private SelectDevicePopup selectDevicePopup;
    private PreTimePopup preTimePopup;
    /**
     * Which action the device picker serves (start now, schedule, or add to device). The picker
     * callbacks read this field when they run, so a reused popup follows the latest choice.
     */
    private int selectType = SELECT_TYPE_START;
    /**
     * Device a start command was just sent to; the broadcast receiver opens the cooking screen
     * only for this id, and `openCooking` clears it.
     */
    private String did;
    /**
     * Device id passed in by the launching intent. When set, it preselects that device for start
     * and schedule and hides the add button for the function's owner.
     */
    private String newDid;
    private static final int SELECT_TYPE_START = 1;
    private static final int SELECT_TYPE_PRE = 2;
    private static final int SELECT_TYPE_ADD = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The adapter and loading dialog are built before `disIntent`, because the mode setup
        // calls `setHeadView`, `adapter.setData` and `loadingDialog.show`.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ih_activity_edit_temp_step);
        dataView = getView(R.id.data_view);
        rl_content = getView(R.id.rl_content);
        ed_name = getView(R.id.ed_name);
        tv_name = getView(R.id.tv_name);
        tv_save = getView(R.id.tv_save);
        tv_state = getView(R.id.tv_state);
        ed_name.addTextChangedListener(watcher);
        adapter = new EditTempAdapter();
        dataView.setLayoutManager(new LinearLayoutManager(getContext()));
        dataView.setAdapter(adapter);
        loadingDialog = new LoadingDialog(this);
        // Row taps only open the step editor while the adapter is in edit mode; the step and its
        // position go to `AddTempStepActivity` under request code 123.
        adapter.setItemClickListener(new EditTempAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, FunctionStep step, int position) {
                if (adapter.isEdit()) {
                    tempPosition = position;
                    Intent intent = new Intent();
                    intent.setClass(getContext(), AddTempStepActivity.class);
                    intent.putExtra("step", step);
                    intent.putExtra("TAG", "edit");
                    startActivityForResult(intent, 123);
                }
            }
        });
        Intent intent = getIntent();
        // This must run before `getCheckAdd`. For an "info" launch, `getTempInfo` copies the id
        // from the intent into `customId` synchronously, and the added-device query needs that id.
        disIntent(intent);
        findViewById(R.id.rl_content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the content area hides the soft keyboard. Returning false lets the
                // touch continue to normal handling.
                if (!(v instanceof EditText)) {
                    KeyboardUtils.hideSoftInput(EditTempStepActivity.this);
                }
                return false;
            }
        });
        getCheckAdd();
    }

    private void disIntent(Intent intent) {
        // A missing TAG is treated as "info". "add" and "edit" take the same path: a single step
        // from the intent is shown in edit mode.
        String TAG = intent.getStringExtra("TAG");
        newDid = intent.getStringExtra("did");
        if (TAG == null) TAG = "info";
        switch (TAG) {
            case "info":
                KeyboardUtils.hideSoftInput(this);
                setHeadView(false);
                getTempInfo();
                break;
            case "add":
                setItem(intent);
                break;
            case "edit":
                setItem(intent);
                break;
        }
    }

    private void getTempInfo() {
        // The dialog is shown before the request and dismissed in `onFinish`, which runs after
        // both success and failure.
        customId = getIntent().getStringExtra("id");
        loadingDialog.show();
        ProductService.queryCustomFunction(customId, new HttpCallback<DeviceFunction>() {
            @Override
            public void onSuccess(DeviceFunction result) {
                setData(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(getContext(), msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Each step is written into the device profile as a target temperature plus hours and minutes
     * split from `duration`; for example, a duration of 95 gives 1 hour and 35 minutes. Scheduling
     * is turned off for the profile here.
     */
    private void saveAddTempInfo() {
        String name = ed_name.getText().toString();
        List<FunctionStep> info = new ArrayList<>();
        List<FunctionStep> steps = adapter.getData();
        for (FunctionStep step : steps) {
            info.add(step);
            int hour = step.duration / 60;
            int minute = step.duration % 60;
            profile.setAddTemp(step.value, hour, minute);
            profile.setOrder(false);
        }
        // A new function record takes its name from the name field only when none exists yet.
        // Afterwards the name is sent separately to the add or edit call.
        if (function == null) {
            function = new DeviceFunction();
            function.functionName = name;
        }
        function.steps = info;
        HttpCallback<DeviceFunction> httpCallback = new HttpCallback<DeviceFunction>() {
            @Override
            public void onSuccess(DeviceFunction result) {
                // On success the server's copy replaces `function`, and `setData` also updates
                // `customId`, so later saves become edits of that id.
                setData(result);
                ToastUtils.showToast(getContext(), getString(R.string.ih_add_custom_function));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(getContext(), msg);
            }
        };
        loadingDialog.show();
        // An empty or null `customId` means the function has no server id yet, so it is created;
        // otherwise the existing id is edited. Both calls pass type "1".
        if (customId == null || "".equals(customId)) {
            ProductService.addCustomFunction(name, info, "1", httpCallback);
        } else {
            ProductService.editCustomFunction(name, customId, "1", info, httpCallback);
        }
    }

    private void delTempStep() {
        loadingDialog.show();
        // On success the screen closes, because the function it shows no longer exists on the
        // server.
        ProductService.delCustomFunction(customId, new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                ToastUtils.showToast(getContext(), getString(R.string.ih_del_function_complete));
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(getContext(), msg);
            }
        });
    }

    private void setData(DeviceFunction data) {
        if (data != null) {
            function = data;
            // The profile is rebuilt from the server's cook script only when one is present;
            // otherwise the current profile stays, including any steps written during save.
            if (!TextUtils.isEmpty(function.cookScript)) {
                profile = IHCookProfile.fromData(function.cookScript, "");
            }
            // The numeric id is turned into a string so that save and delete calls use it as the
            // function's key.
            customId = data.id + "";
            List<FunctionStep> list = data.steps;
            setHeadView(false);
            tv_name.setText(data.functionName);
            adapter.setData(list);
            // Users who do not own the function lose add, edit and delete. For the owner, the add
            // button stays in the layout but is hidden when a device id came with the intent.
            if (TokitManager.getUserManager() != null) {
                String userId = TokitManager.getUserManager().getUserId();
                if (!String.valueOf(data.userId).equalsIgnoreCase(userId)) {
                    getView(R.id.iv_add).setVisibility(View.GONE); // 隐藏添加
                    getView(R.id.ll_edit).setVisibility(View.GONE);
                    getView(R.id.ll_del).setVisibility(View.GONE);
                } else {
                    if (android.text.TextUtils.isEmpty(newDid)) {
                        getView(R.id.iv_add).setVisibility(View.VISIBLE);
                    } else {
                        getView(R.id.iv_add).setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    private void setItem(Intent intent) {
        // A missing step leaves the screen unchanged. Otherwise the step list is replaced with
        // that one step, and a blank function record is created if none exists.
        FunctionStep step = intent.getParcelableExtra("step");
        if (step != null) {
            ArrayList<FunctionStep> steps = new ArrayList<>();
            steps.add(step);
            if (function == null) function = new DeviceFunction();
            function.steps = steps;
            setHeadView(true);
            adapter.setData(steps);
        }
    }

    /**
     * 设置Head切换
     *
     * @param edit
     */
    private void setHeadView(boolean edit) {
        // Edit mode shows the edit header and name field and hides the info header, add, menu,
        // start, schedule and bottom buttons. Info mode does the reverse. The adapter flag decides
        // whether row taps open the step editor.
        getView(R.id.rl_head_edit).setVisibility(edit ? View.VISIBLE : View.GONE);
        getView(R.id.rl_head_info).setVisibility(!edit ? View.VISIBLE : View.GONE);
        getView(R.id.iv_add).setVisibility(edit ? View.GONE : View.VISIBLE);
        getView(R.id.iv_menu).setVisibility(edit ? View.GONE : View.VISIBLE);
        getView(R.id.tv_start).setVisibility(edit ? View.GONE : View.VISIBLE);
        getView(R.id.tv_order).setVisibility(edit ? View.GONE : View.VISIBLE);
        getView(R.id.rl_name).setVisibility(edit ? View.VISIBLE : View.GONE);
        getView(R.id.ll_btn).setVisibility(edit ? View.GONE : View.VISIBLE);
        tv_name.setVisibility(!edit ? View.VISIBLE : View.GONE);
        adapter.setEdit(edit);
        tv_name.setTextColor(getResources().getColor(R.color.color_1c1f1c));
        if (edit && function != null) {
            ed_name.setText(function.functionName);
        } else if (!edit && function != null) {
            tv_name.setText(function.functionName);
        }
    }

    /**
     * 显示菜单
     *
     * @param show
     */
    private void showMenu(boolean show) {
        // `v_flag` is shown with the menu and closes it when tapped (see `onClick`).
        getView(R.id.ll_menu).setVisibility(show ? View.VISIBLE : View.GONE);
        getView(R.id.v_flag).setVisibility(!show ? View.GONE : View.VISIBLE);
    }

    /**
     * 选择设备
     */
    private void showSelectDevice(int type) {
        selectType = type;
        String titleStr = getString(R.string.ih_select_device);
        if (selectType == SELECT_TYPE_ADD) {
            titleStr = getString(R.string.ih_select_device_add);
        }
        // Both branches use the full device list from the device manager. The popup is configured
        // with the IH model list on creation. A device id from the intent is preselected for start
        // and schedule, but never for adding.
        List<CDevice> devices = TokitManager.getDeviceManager().getDevices();
        if (selectDevicePopup != null) {
            selectDevicePopup.setTitle(titleStr);
            if (!android.text.TextUtils.isEmpty(newDid) && selectType != SELECT_TYPE_ADD) {
                selectDevicePopup.setDevicesDid(devices, newDid);
            } else {
                selectDevicePopup.setDevices(devices);
            }
            selectDevicePopup.showAndStart();
        } else {
            selectDevicePopup = new SelectDevicePopup(this)
                    .setTitle(titleStr)
                    .setModels(Arrays.asList(Constants.IH_MODELS))
                    .setOnBindDeviceInfoView(new SelectDevicePopup.OnBindDeviceInfoView() {
                        @Override
                        public void onBindView(BaseViewHolder holder, CDevice device) {
                            // Each row shows a state label and an alpha value. Offline, running
                            // and sleeping devices are dimmed to 0.5. A standby device is dimmed
                            // to 0.4 only when adding and the function is already on it. In add
                            // mode, the already-added marker is appended for offline, sleeping and
                            // standby devices.
                            holder.setText(R.id.tv_name, DisplayUtils.setTextViewLine(device.getName(), 12));
                            // These lookups assume the manager has a status for each listed
                            // device.
                            CookStatus status = TokitManager.getDeviceManager().getCookStatus(device.getDid());
                            IHCookStatus ihCookStatus = status.toIHCookStatus();
                            String s = "";
                            if (selectType == SELECT_TYPE_ADD) {
                                s = "-已添加到设备";
                            }
                            if (!ihCookStatus.isOnline()) {
                                holder.setText(R.id.tv_state, "离线中" + (!isDeviceAdd(device.getDid()) ? "" : s));
                                holder.itemView.setAlpha(0.5f);
                            } else if (ihCookStatus.isRunning()) {
                                holder.setText(R.id.tv_state, "烹饪中");
                                holder.itemView.setAlpha(0.5f);
                            } else if (ihCookStatus.isSleep()) {
                                holder.setText(R.id.tv_state, "休眠中" + (!isDeviceAdd(device.getDid()) ? "" : s));
                                holder.itemView.setAlpha(0.5f);
                            } else if (ihCookStatus.isStandby()) {
                                boolean isAdd = isDeviceAdd(device.getDid());
                                holder.setText(R.id.tv_state, "待机中" + (!isAdd ? "" : s));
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
                                IHCookStatus ihCookStatus = status.toIHCookStatus();
                                // Checks run in order. Offline or sleeping devices are refused
                                // only for start and schedule. Running or faulted devices are
                                // refused for every action. Adding to a device that already has
                                // the function shows a notice instead of opening the add popup.
                                if (!ihCookStatus.isOnline()
                                        && (selectType == SELECT_TYPE_START || selectType == SELECT_TYPE_PRE)) {
                                    ToastUtils.showToast(getContext(), "设备未连接，无法操作");
                                } else if (ihCookStatus.isSleep() && (selectType == SELECT_TYPE_START || selectType == SELECT_TYPE_PRE)) {
                                    ToastUtils.showToast(getContext(), "设备未连接，无法操作");
                                } else if (ihCookStatus.isRunning() || ihCookStatus.isError()) {
                                    ToastUtils.showToast(getContext(), "设备运行中，无法操作");
                                } else {
                                    if (isDeviceAdd(device.getDid()) && selectType == SELECT_TYPE_ADD) {
                                        ToastUtils.showToast(getContext(), "已添加到设备");
                                    } else {
                                        if (selectType == SELECT_TYPE_START) {
                                            // Starting immediately clears any scheduling left in
                                            // the profile from an earlier schedule attempt.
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
                        }
                    });
            if (!android.text.TextUtils.isEmpty(newDid) && selectType != SELECT_TYPE_ADD) {
                selectDevicePopup.setDevicesDid(devices, newDid);
            } else {
                selectDevicePopup.setDevices(devices);
            }
            selectDevicePopup.showAndStart();
        }
    }

    /**
     * 获取可以操作的设备
     *
     * @return
     */
    private List<CDevice> getDevice() {
        // Keeps only devices whose model belongs to the IH model group. The result is an empty
        // list when no device manager is available.
        List<CDevice> newList;
        if (TokitManager.getDeviceManager() == null) {
            newList = new ArrayList<>();
        } else {
            List<CDevice> devices = TokitManager.getDeviceManager().getDevices();
            newList = new ArrayList<>();
            for (CDevice device : devices) {
                if (CookUtils.isInGroupModels(device.getModel(), Arrays.asList(Constants.IH_MODELS))) {
                    newList.add(device);
                }
            }
        }
        return newList;
    }

    /**
     * 获取添加过的情况
     */
    private void getCheckAdd() {
        // The query runs only while no answer is cached, and is skipped when the user has no
        // matching devices. A failure is ignored, so every device then counts as not added.
        if (deviceFunctionCheck == null) {
            List<CDevice> devices = getDevice();
            if (devices.size() == 0) return;
            ProductService.queryFuncAddDevice(customId,"1", devices, new HttpCallback<DeviceFunctionCheck>() {
                @Override
                public void onSuccess(DeviceFunctionCheck result) {
                    deviceFunctionCheck = result;
                    // Refreshes the picker if it is already open, so the added labels and dimming
                    // appear once the answer arrives.
                    if (selectDevicePopup != null) selectDevicePopup.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int code, String msg) {
                }

            });
        }
    }

    /**
     * 判断当前设备是否正运行中
     */
    private boolean isRunDevice() {
        // Returns true, after showing a notice, at the first matching device that either holds
        // this function and is running, or is running a temperature-type menu whose id equals
        // `customId`. Edit and delete use it to block changes while the function is in use.
        List<CDevice> devices = getDevice();
        IHCookStatus status;
        for (CDevice device : devices) {
            status = TokitManager.getDeviceManager().getCookStatus(device.getDid()).toIHCookStatus();
            if (isDeviceAdd(device.getDid()) && status.isRunning()) {
                ToastUtils.showToast(getContext(), "添加此功能的设备正在运行，无法进行操作");
                return true;
            } else if (status.isRunning()
                    && status.isTempType()
                    && status.getMenuId() == CookUtils.strToInt(customId)) {
                ToastUtils.showToast(getContext(), "设备正在运行此功能，无法进行操作");
                return true;
            }
        }
        return false;
    }

    /**
     * 判断设备是否添加了
     *
     * @param did
     * @return
     */
    private boolean isDeviceAdd(String did) {
        // Returns the `isExist` flag of the first entry whose did matches. It returns false when
        // the cache is missing or empty, or when the device is not listed.
        if (deviceFunctionCheck == null || deviceFunctionCheck.devices == null || deviceFunctionCheck.devices.size() <= 0)
            return false;
        for (DeviceFunctionCheck.Device device : deviceFunctionCheck.devices) {
            if (did.equals(device.did)) {
                return device.isExist;
            }
        }
        return false;
    }

    /**
     * 添加成功 将设备改为已添加
     *
     * @param did
     */
    private void setDeviceAdd(String did) {
        // Updates only the local cache, so the picker treats the device as added without a new
        // server query. A device not in the cache stays unmarked.
        if (deviceFunctionCheck == null || deviceFunctionCheck.devices == null || deviceFunctionCheck.devices.size() <= 0)
            return;
        for (DeviceFunctionCheck.Device device : deviceFunctionCheck.devices) {
            if (did.equals(device.did)) {
                device.isExist = true;
                break;
            }
        }
    }

    /**
     * 显示设备添加弹窗
     *
     * @param device
     */
    private void showDeviceRecipe(final CDevice device) {
        // A separate record is built for the add popup from the current function's id, name and
        // cook script, with sequence 1, an empty icon and type "1".
        DeviceFunction data = new DeviceFunction();
        data.id = function.id;
        data.sequence = 1;
        data.cookScript = function.cookScript;
        data.icon = "";
        data.functionName = function.functionName;
        data.type = "1";
        new DeviceRecipePopup(this, data)
                .setOnAddListener(new DeviceRecipePopup.OnAddListener() {
                    @Override
                    public void notify(boolean add) {
                        // The device is marked as added only when the popup reports success.
                        if (add) setDeviceAdd(device.getDid());
                    }
                })
                .setDevice(device).show(this);
    }

    private void showTempRead() {
        new TempReadPopup(this).show(this);
    }

    /**
     * 取消编辑
     */
    private void showCancelHint() {
        new ConfirmPopup(this)
                .setTitle(getString(R.string.ih_cancel_edit_custom))
                .setConfirmTitle(getString(R.string.ih_backout))
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).show(this);
    }

    /**
     * 删除功能询问
     */
    private void showDelHint() {
        // The confirmation is never shown while a device holding or running this function is
        // cooking.
        if (isRunDevice()) return;
        new ConfirmPopup(this)
                .setTitle(getString(R.string.ih_del_function))
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delTempStep();
                    }
                }).show(this);
    }

    /**
     * 预约的时间差
     *
     * @param device
     * @param c_hour
     * @param c_minute
     */
    private void setStartPre(final CDevice device, int c_hour, int c_minute) {
        Calendar calendar = Calendar.getInstance();
        int cd_hour = calendar.get(Calendar.HOUR_OF_DAY);
        int cd_minute = calendar.get(Calendar.MINUTE);
        // The duration comes from the profile, in the same minutes as the clock values below.
        int duration = profile.getDuration();
        int curT = cd_hour * 60 + cd_minute;
        int finT = c_hour * 60 + c_minute;
        if (finT < curT) {
            finT += 1440;
        }
        // Times are minutes since midnight. If the chosen finish time falls between now and now
        // plus the cook duration, the cook cannot end by then, so the schedule is dropped and an
        // immediate start is offered. Example: now 18:00 (1080), duration 90, target 19:00 (1140):
        // 1080 + 90 >= 1140, so it is too short. A target earlier in the day than now is taken as
        // the next day.
        if (curT + duration >= finT) { // 小于烹饪时间了
            profile.setOrderCountdownTime(0);
            profile.setOrder(false);
            preTimePopup.setBgHide(false);
            showTimeOut(device);
        } else {
            // Start time is the finish time minus the duration, e.g. 20:30 (1230) minus 90 gives
            // 1140, which is 19:00. A start before midnight wraps to the previous day's clock time.
            int s_time = (c_hour * 60 + c_minute - duration + 1440) % 1440;
            int s_hour = s_time / 60;
            int s_minute = s_time % 60;
            profile.setOrderTimeHour(c_hour);
            profile.setOrderTimeMinute(c_minute);
            // The countdown to the start time is computed from the start hour and minute; the
            // finish time itself is stored as the scheduled time.
            int countTime = CookUtils.getPreCountdownTime(s_hour, s_minute);
            profile.setOrderCountdownTime(countTime);
            profile.setOrder(true);
            // `setStart` sends the profile with scheduling on and then switches it off again.
            setStart(device);
        }
    }

    private void showTimeOut(final CDevice device) {
        new ConfirmPopup(this)
                .setTitle("设置预约时间过短，建议立即开始")
                .setConfirmTitle("立即开始")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setStart(device);
                    }
                }).show(this);
    }

    /**
     * 显示预约设备
     *
     * @param device
     */
    private void showOrder(final CDevice device) {
        // One time-picker popup is reused. Its confirm listener is replaced on each call so it
        // targets the device chosen this time.
        if (preTimePopup == null) {
            preTimePopup = new PreTimePopup(this);
        }
        preTimePopup.setConfirmOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setStartPre(device, preTimePopup.getHourValue(), preTimePopup.getMinuteValue());
                        }
                    });
        // The popup gets the function id and the cook duration in minutes.
        preTimePopup.setFunId(customId, profile.getDuration());
        preTimePopup.show(this);
    }

    /**
     * 保存数据到一键烹饪
     */
    private void setSave() {
        KeyboardUtils.hideSoftInput(this);
        String name = ed_name.getText().toString();
        // The name must be non-empty and at most 6 characters, and the step list must not be
        // empty. Only then is the save sent. The displayed name and the switch back to info mode
        // happen at once, before the server replies.
        if (android.text.TextUtils.isEmpty(name)) {
            ToastUtils.showToast(getContext(), getString(R.string.ih_save_function_name_empty));
        } else if (name.length() > 6) {
            ToastUtils.showToast(getContext(), getString(R.string.ih_save_function_name_length_out));
        } else if (adapter.getData() != null && adapter.getData().size() > 0) {
            saveAddTempInfo();
            tv_name.setText(name);
            // On this path the adapter is in edit mode, so passing the negation leaves edit mode.
            setHeadView(!adapter.isEdit());
        } else {
            ToastUtils.showToast(getContext(), getString(R.string.ih_save_function_step_empty));
        }
    }

    /*
    设备开始运行
     */
    private void setStart(final CDevice device) {
        CookStatus status = TokitManager.getDeviceManager().getCookStatus(device.getDid());
        IHCookStatus ihCookStatus = status.toIHCookStatus();
        // The online and running checks are repeated here because the start can also come from the
        // too-short-schedule popup, some time after the device was chosen. An empty step list does
        // nothing.
        if (!ihCookStatus.isOnline()) {
            ToastUtils.showToast(getContext(), "设备未连接，无法操作");
        } else if (ihCookStatus.isRunning()) {
            ToastUtils.showToast(getContext(), "设备运行中，无法操作");
        } else if (!adapter.getData().isEmpty()) {
            String name = tv_name.getText().toString();
            // Recording `did` lets the broadcast receiver recognise the property update that
            // confirms this start.
            did = device.getDid();
            loadingDialog.show();
            // Before sending, the function id is stored as the recipe id, weighing is turned off
            // and menu index 9 is set. The whole profile is then encoded and sent with the
            // displayed name.
            if (function != null) profile.setRecipeId(function.id);
            profile.setWeigh(false);
            profile.setMenuIndex(9);
            IHCookerDevice.setStart(device.getDid(), name, profile.toHexData(), new IHCookerDevice.CommonHandler<String>() {
                @Override
                public void onSucceed(String o) {
                    // Success only asks the device manager to fetch properties. The loading dialog
                    // stays open until the receiver sees the device running and calls
                    // `openCooking`.
                    TokitManager.getDeviceManager().setGetProp(device.getDid());
                }

                @Override
                public void onFailed(int code, String msg) {
                    ToastUtils.showToast(getContext(), "开始失败");
                    loadingDialog.dismiss();
                }
            });
            String tId = TokitManager.getUserManager().getUserId();
            // The start is reported with the duration, recipe id and scheduled flag. This runs
            // right after the command is sent, without waiting for the device's answer.
            PostDataService.pushStartCookData("3", device.getModel(), device.getDid(),tId,profile.getDuration(),String.valueOf(profile.getRecipeId()),profile.isOrder());
            // The scheduled flag is cleared after sending, so the next start is immediate unless a
            // new schedule sets it again.
            profile.setOrder(false);
        }
    }

    private void openCooking(String did) {
        Intent intent = new Intent();
        intent.setClass(getContext(), CookingActivity.class);
        intent.putExtra("did", did);
        intent.putExtra("tag", "cooking");
        startActivity(intent);
        // Clearing `did` stops later property broadcasts for the same device from opening the
        // cooking screen again.
        this.did = "";
        loadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            showCancelHint();
        } else if (id == R.id.tv_save) {
            setSave();
        } else if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_add) {
            showMenu(false);
            showSelectDevice(SELECT_TYPE_ADD);
        } else if (id == R.id.iv_menu) {
            showMenu(true);
        } else if (id == R.id.ll_edit_read) {
            showMenu(false);
            showTempRead();
        } else if (id == R.id.ll_edit) {
            // Edit mode is entered only when no device is cooking with this function; otherwise
            // `isRunDevice` has already shown a notice and the menu just closes.
            if (isRunDevice()) {
                showMenu(false);
            } else {
                setHeadView(!adapter.isEdit());
                showMenu(false);
            }
        } else if (id == R.id.ll_del) {
            showMenu(false);
            showDelHint();
        } else if (id == R.id.tv_order) {
            showSelectDevice(SELECT_TYPE_PRE);
        } else if (id == R.id.tv_start) {
            showSelectDevice(SELECT_TYPE_START);
        } else if (id == R.id.v_flag) {
            showMenu(false);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 123, the step editor opened from a row tap, is handled. The returned step
        // replaces the row at `tempPosition` and that one row is redrawn.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 123:
                    FunctionStep step = data.getParcelableExtra("step");
                    adapter.getData().set(tempPosition, step);
                    adapter.notifyItemChanged(tempPosition);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The save-button watcher was attached in `onCreate` and is detached here.
        ed_name.removeTextChangedListener(watcher);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The save button is dimmed to 0.5 alpha while the name field is empty; its click
            // handler is unchanged.
            if (s.length() <= 0) {
                tv_save.setAlpha(0.5f);
            } else {
                tv_save.setAlpha(1f);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id;
            switch (intent.getAction()) {
                // A property update for the device just started opens the cooking screen once that
                // device reports it is running. Updates for other devices are ignored.
                case "GET_DEVICE_PROP_ACTION": // 获取到设备信息
                    id = intent.getStringExtra("did");
                    if (id.equals(did)) {
                        CookStatus status = TokitManager.getDeviceManager().getCookStatus(did);
                        if (status.toIHCookStatus().isRunning()) {
                            openCooking(did);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered only between `onStart` and `onStop`, so start confirmations
        // that arrive while the screen is stopped are not seen.
        IntentFilter filter = new IntentFilter();
        filter.addAction("GET_DEVICE_ACTION");
        filter.addAction("GET_DEVICE_PROP_ACTION");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }
}
