/*
 * Lets the user view, edit, save, delete and run one custom heating-step function for induction
 * cooker devices. The steps live in EditFireStepAdapter. They are filled from a server query, or
 * one at a time from results returned by AddFireStepActivity. setEdit and setHeadView switch
 * between a read-only header and an editable name field. Starting or scheduling writes the
 * function into the IHCookProfile field, sends its hex form to a chosen device, and then waits for
 * a device-property broadcast showing that device running before opening CookingActivity. A
 * per-device check fetched from the server is cached in deviceFunctionCheck. It marks which
 * devices already hold the function, and it blocks editing or deleting while such a device is
 * cooking.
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
import android.text.TextUtils;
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
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.ConfirmPopup;
import com.fenlalia.core.widget.popup.PreTimePopup;
import com.fenlalia.core.widget.popup.SelectDevicePopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tokit.ihcooker.adapter.EditFireStepAdapter;
import tokit.ihcooker.widget.popup.DeviceRecipePopup;
import tokit.net.api.PostDataService;
import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;
import tokit.net.bean.DeviceFunctionCheck;
import tokit.net.bean.FunctionStep;

/**
 * Acts as its own click listener; onClick routes the header, menu and bottom buttons by view id,
 * while the adapter's buttons use the listener fields below.
 */
public class EditFireStepActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView dataView;
    private EditText ed_name;
    private TextView tv_state;
    private TextView tv_name;
    private TextView tv_save;
    private EditFireStepAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Server id of the function; null or empty means it has never been saved, so saveFireInfo adds
     * instead of edits. It comes from the "id" extra in getFireInfo and from data.id in setEdit.
     */
    private String customId;
    /**
     * Last function loaded or saved; null until then, and setEdit replaces it only in view mode.
     */
    private DeviceFunction function;
    /**
     * Adapter index of the step sent out for editing with request 1234; setEditStep writes the
     * returned step back at this index. Starts at -1 before any step is opened.
     */
    private int firePosition = -1;
    private SelectDevicePopup selectDevicePopup;//设备选择
    private PreTimePopup preTimePopup;//预约时间弹窗
    /**
     * Device the order popup is currently for; the reused popup's confirm handler reads this
     * field, so each showing targets the latest device.
     */
    private CDevice preDevice;
    /**
     * Set by setStart; the receiver compares incoming broadcasts with it and openCooking clears it
     * to "" so later broadcasts do not open the cooking screen again.
     */
    private String did;//下发菜单设备did
    /**
     * When set, start and order narrow the device list with setDevicesDid, and the owner's add
     * icon is made invisible.
     */
    private String newDid;//指定设备DID
    private RelativeLayout rl_content;
//默认数据
    private IHCookProfile profile = IHCookProfile.fromData("030a0900000000800200040000000000000000000000000000000000008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414000000000000000000038c57", "");
    /**
     * Fetched once by getCheckAdd; while it is null, isDeviceAdd returns false for every device.
     */
    private DeviceFunctionCheck deviceFunctionCheck;//自定义菜谱下是否有设备

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ih_activity_edit_fire_step);
        dataView = (RecyclerView) findViewById(R.id.data_view);
        tv_save = (TextView) findViewById(R.id.tv_save);
        ed_name = (EditText) findViewById(R.id.ed_name);
        tv_name = (TextView) findViewById(R.id.tv_name);
        rl_content = (RelativeLayout)getView(R.id.rl_content);
        tv_state = (TextView)findViewById(R.id.tv_state);
        // Keeps the save button's alpha in step with the name text and the adapter's save state.
        ed_name.addTextChangedListener(watcher);
        dataView.setLayoutManager(new LinearLayoutManager(getContext()));
        loadingDialog = new LoadingDialog(this);
        adapter = new EditFireStepAdapter();
        dataView.setAdapter(adapter);
        // The adapter's add button, save-state changes and step clicks all report back through the
        // listener fields of this activity.
        adapter.setAddStepOnClick(addFireStepClickListener);
        adapter.setSaveListener(iSaveListener);
        adapter.setItemClickListener(onItemClickListener);
        // The launch intent picks the first mode; with no "TAG" extra it falls to "info", which
        // loads the function from the server.
        disIntent(getIntent());
        // Hides the soft keyboard when the content area is touched; returning false leaves the
        // event unconsumed so child views still receive it.
        findViewById(R.id.rl_content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
            if(!(view instanceof EditText)){
                KeyboardUtils.hideSoftInput(EditFireStepActivity.this);
                }
                return false;
            }
        });
        //获取菜单下设备
        getCheckAdd();
    }

    /**
     * Serves both the launch intent and result intents from AddFireStepActivity. "info" loads the
     * function, "add" and "add2" append a step, and "edit" replaces the step at firePosition; any
     * other TAG does nothing. newDid is reassigned from every intent passed in, result intents
     * included.
     */
    private void disIntent(Intent intent) {
        String TAG = intent.getStringExtra("TAG");
        newDid = intent.getStringExtra("did");
        if (TAG == null) {
            TAG = "info";
        }
        switch (TAG) {
            case "info":
                KeyboardUtils.hideSoftInput(this);
                getFireInfo();
                break;
            case "add":
            case "add2":
                setAddStep(intent);
                break;
            case "edit":
                setEditStep(intent);
                break;
        }
    }

    /**
     * 保存按钮状态
     */
    private EditFireStepAdapter.ISaveListener iSaveListener = new EditFireStepAdapter.ISaveListener() {
        @Override
        public void onSave(boolean isSave) {
            tv_save.setAlpha(isSave ? 1 : 0.5f);
        }
    };

    /**
     * 查询指定功能详情
     */
    private void getFireInfo() {
        // Reads "id" from the launching intent, not from a result intent; on success the function
        // is shown in view mode.
        customId = getIntent().getStringExtra("id");
        loadingDialog.show();
        // Failures show the server message; the loading dialog is closed either way.
        ProductService.queryCustomFunction(customId, new HttpCallback<DeviceFunction>() {

            @Override
            public void onSuccess(DeviceFunction data) {
                setEdit(data,false);
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.showToast(getContext(), message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 保存全部数据
     */
    private void saveFireInfo() {
        // Checks run in order: step state (through the save button alpha), then an empty name,
        // then a name longer than 6 chars. A 3-char name passes, a 7-char name is rejected.
        String name = ed_name.getText().toString();
        KeyboardUtils.hideSoftInput(this);
        if (tv_save.getAlpha() < 1) {
            ToastUtils.showToast(getContext(), getString(R.string.ih_save_function_step_empty));
        } else if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(getContext(), getString(R.string.ih_save_function_name_empty));
        } else if (name.length() > 6) {
            ToastUtils.showToast(getContext(), getString(R.string.ih_save_function_name_length_out));
        } else {
            // The adapter's own list is reused as function.steps and as the request body, not a
            // copy built here.
            List<FunctionStep> info = adapter.getData();
            if (function == null) {
                function = new DeviceFunction();
            }
            function.functionName = name;
            function.steps = info;
            Map<String, Object> params = new HashMap<>();
            params.put("name", name);
            params.put("type", "0");
            params.put("proGroupType","0");
            params.put("customFunctionInfos", info);
            loadingDialog.show();
            HttpCallback<DeviceFunction> httpCallback = new HttpCallback<DeviceFunction>() {
                @Override
                public void onSuccess(DeviceFunction data) {
                    // Success returns to view mode with the server's copy, and setEdit stores its
                    // id in customId, so a later save edits instead of adding again.
                    setEdit(data,false);
                    ToastUtils.showToast(getContext(), getString(R.string.ih_add_custom_function));
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loadingDialog.dismiss();
                }

                @Override
                public void onFailure(int code, String message) {
                    ToastUtils.showToast(getContext(), message);
                }
            };
            // An existing id means an edit of that function; otherwise a new function is created.
            if (customId != null && !"".equals(customId)) {
                ProductService.editCustomFunction(name, customId,"0", info, httpCallback);
            } else {
                ProductService.addCustomFunction(name, info, "0", httpCallback);
            }
        }
    }

    /**
     * 删除功能
     */
    private void delFireInfo() {
        loadingDialog.show();
        // The screen closes only on success; on failure it stays open and shows the server
        // message.
        ProductService.delCustomFunction(customId, new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.showToast(getContext(),getString(R.string.ih_del_function_complete));
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.showToast(getContext(), message);
            }
        });
    }


    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Full alpha needs both a non-empty name and adapter.isSave(); the 6-char limit is
            // checked only when saving.
            if (charSequence.length() > 0 && adapter.isSave()) {
                tv_save.setAlpha(1);
            } else {
                tv_save.setAlpha(0.5f);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    /**
     * 添加自定义功能
     */
    private View.OnClickListener addFireStepClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Only tv_btn_action opens AddFireStepActivity, with TAG "add2" and request 123; the
            // returned step arrives through onActivityResult and disIntent. Any other view just
            // hides the keyboard.
            if (view.getId() == R.id.tv_btn_action) {
                Intent intent = new Intent();
                intent.setClass(getContext(), AddFireStepActivity.class);
                intent.putExtra("TAG", "add2");
                startActivityForResult(intent, 123);
            } else {
                KeyboardUtils.hideSoftInput(EditFireStepActivity.this);
            }
        }
    };

    /**
     * 编辑自定义功能
     */
    private EditFireStepAdapter.OnItemClickListener onItemClickListener = new EditFireStepAdapter.OnItemClickListener() {
        @Override
        public void onClick(View view, FunctionStep step, int position) {
            // Steps open for editing only in edit mode; the position is stored before launching so
            // setEditStep knows which row to replace.
            if(adapter.isEdit()){
                Intent intent = new Intent();
                firePosition = position;
                intent.setClass(getContext(), AddFireStepActivity.class);
                intent.putExtra("TAG", "edit");
                intent.putExtra("step", step);
                startActivityForResult(intent, 1234);
            }
        }
    };

    /**
     * 添加步骤回调
     *
     * @param intent
     */
    private void setAddStep(Intent intent) {
        // A result without a step still switches to edit mode. Because edit is true, setEdit keeps
        // the current function unchanged.
        FunctionStep step = intent.getParcelableExtra("step");
        if (step != null) {
            adapter.addItem(step);
        }
        setEdit(function, true);
    }

    /**
     * 编辑后回调
     *
     * @param intent
     */
    private void setEditStep(Intent intent) {
        FunctionStep step = intent.getParcelableExtra("step");
        if (step != null) {
            // Replaces the entry in the adapter's list and redraws only that row; with no returned
            // step nothing changes and the mode stays as it was.
            adapter.getData().set(firePosition, step);
            adapter.notifyItemChanged(firePosition);
            setEdit(function, true);
        }
    }

    /**
     * 设置Head为编辑或查看状态
     *
     * @param edit
     */
    private void setHeadView(boolean edit) {
        // Edit mode shows the edit header and name field and hides the info header and bottom
        // buttons; view mode does the reverse. The name views use INVISIBLE, so they keep their
        // place in the layout.
        getView(R.id.rl_head_info).setVisibility(edit ? View.GONE : View.VISIBLE);
        getView(R.id.ll_btn).setVisibility(edit ? View.GONE : View.VISIBLE);
        getView(R.id.rl_head_edit).setVisibility(edit ? View.VISIBLE : View.GONE);
        getView(R.id.v_line).setVisibility(edit ? View.VISIBLE : View.GONE);
        ed_name.setVisibility(edit ? View.VISIBLE : View.INVISIBLE);
        tv_name.setVisibility(!edit ? View.VISIBLE : View.INVISIBLE);
        // The popup menu and its backdrop are always closed on a mode switch.
        findViewById(R.id.ll_menu).setVisibility(View.GONE);
        findViewById(R.id.v_flag).setVisibility(View.GONE);
        // The name goes to whichever field is visible; setting ed_name's text fires the watcher,
        // which recomputes the save alpha.
        if (edit && function != null) {
            ed_name.setText(function.functionName);
        } else if (!edit && function != null) {
            tv_name.setText(function.functionName);
        }
        adapter.setEdit(edit);
    }

    /**
     * Data is applied only in view mode (edit false); in edit mode just the header switches. Both
     * save and query successes come through here.
     */
    private void setEdit(DeviceFunction data, boolean edit) {
        if (data != null && !edit) {
            function = data;
            customId = data.id + "";
            // A non-empty cookScript replaces the profile; otherwise the default profile, or the
            // one from an earlier load, stays in use.
            if(!com.fenlalia.core.utils.TextUtils.isEmpty(data.cookScript)){
                profile = IHCookProfile.fromData(data.cookScript,"");
            }
            adapter.setData(data.steps);
            // Ownership is a case-insensitive string match of data.userId against the current user
            // id. Non-owners lose the add and menu icons. Owners get the menu, and the add icon
            // only when no newDid is given. Without a user manager the icons keep their current
            // state.
            if (TokitManager.getUserManager() != null) {
                String user = TokitManager.getUserManager().getUserId();
                if (!String.valueOf(data.userId).equalsIgnoreCase(user)) {
                    //系统功能不可编辑
                    getView(R.id.iv_add).setVisibility(View.GONE);
                    getView(R.id.iv_menu).setVisibility(View.GONE);
                } else {
                    getView(R.id.iv_menu).setVisibility(View.VISIBLE);

                    if(TextUtils.isEmpty(newDid)){
                        getView(R.id.iv_add).setVisibility(View.VISIBLE);
                    }else {
                        getView(R.id.iv_add).setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        setHeadView(edit);
    }


    /**
     * 设置菜单布局
     *
     * @param show
     */
    private void setMenuView(boolean show) {
        // v_flag is shown together with the menu, and a click on it closes the menu again (see
        // onClick).
        View menu = getView(R.id.ll_menu);
        if (show) {
            menu.setVisibility(View.VISIBLE);
            getView(R.id.v_flag).setVisibility(View.VISIBLE);
        } else {
            menu.setVisibility(View.GONE);
            getView(R.id.v_flag).setVisibility(View.GONE);
        }
    }

    /**
     * 显示删除提示
     */
    private void showDelHint() {
        // isRunDevice shows its own toast when it blocks, so no message is needed here; deletion
        // happens only after confirmation.
        if(!isRunDevice()){
            new ConfirmPopup(this).setTitle(getString(R.string.ih_del_function)).setConfirmOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delFireInfo();
                }
            }).show(this);
        }
    }

    /**
     * 预约
     *
     * @param device
     */
    private void setStartPre(CDevice device, int hour, int minute) {
        // The check compares minutes of the day, so duration is taken in minutes. Example: now
        // 10:00 (600), duration 90. A target of 12:00 (720) passes because 120 minutes remain, more
        // than 90, and the start is 630, i.e. 10:30. A target of 11:00 (660) leaves only 60 and
        // shows the "too short" popup. A target of 08:00 (480) passes because 1320 minutes remain
        // until it, so an earlier clock time counts as a later day.
        Calendar calendar = Calendar.getInstance();
        int cd_hour = calendar.get(Calendar.HOUR_OF_DAY);
        int cd_minute = calendar.get(Calendar.MINUTE);
        int duration = profile.getDuration();
        int curT = (cd_hour * 60) + cd_minute;
        int finT = (hour * 60) + minute;
        int remaining = (finT - curT + 1440) % 1440;
        if (remaining > duration){
            // The start minute wraps past midnight. Example: target 00:30 (30) with duration 60
            // gives (30 - 60 + 1440) % 1440 = 1410, so the start is 23:30.
            int s_time = (((hour * 60) + minute) - duration + 1440) % 1440;
            int s_hour = s_time / 60;
            int s_minute = s_time % 60;
            // The profile holds the target finish time; the countdown is computed from the derived
            // start time.
            profile.setOrderTimeHour(hour);
            profile.setOrderTimeMinute(minute);
            int countTime = CookUtils.getPreCountdownTime(s_hour, s_minute);
            profile.setOrderCountdownTime(countTime);
            profile.setOrder(true);
            // setStart sends the order flag with the command and then clears it, so the next start
            // runs immediately unless scheduled again.
            setStart(device);
        } else {
            profile.setOrderCountdownTime(0);
            profile.setOrder(false);
            preTimePopup.setBgHide(false);
            showTimeOut(device);
        }
    }


    private void showTimeOut(CDevice device) {
        // Confirming starts at once. setStartPre has already cleared the order flag, so the
        // command goes out as an immediate start.
        new ConfirmPopup(this).setTitle("设置预约时间过短，建议立即开始").setConfirmTitle("立即开始").setConfirmOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStart(device);
            }
        }).show(this);
    }

    /**
     * 显示预约弹窗
     *
     * @param device
     */
    private void showOrder(CDevice device) {
        // The popup is built once and reused; each show refreshes the device, function id and duration.
        preDevice = device;
        if (preTimePopup == null) {
            preTimePopup = new PreTimePopup(this).setConfirmOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setStartPre(preDevice,
                            preTimePopup.getHourValue(),
                            preTimePopup.getMinuteValue());
                }
            });
        }
        // The popup's function id and duration are refreshed on every showing, since customId and
        // the profile may have changed since it was built.
        preTimePopup.setFunId(customId,profile.getDuration());
        preTimePopup.show(this);
    }

    /**
     * Shared by the single popup's bind and click callbacks. showSelectDevice sets it before each
     * showing so those callbacks act for the current purpose.
     */
    private int selectType = SELECT_TYPE_START;
    private static final int SELECT_TYPE_START = 1;//开始
    private static final int SELECT_TYPE_PRE = 2;//预约
    private static final int SELECT_TYPE_ADD = 3;//添加

    /**
     * 选择设备
     *
     * @param  type  开始=1，预约=2，添加=3
     */
    private void showSelectDevice(int type) {
        // The first call builds the popup and later calls only retitle, reload and show it. Both
        // paths call getCheckAdd, which makes no request once the check is cached.
        selectType = type;
        String titleStr = getString(R.string.ih_select_device);
        if(selectType == SELECT_TYPE_ADD){
            titleStr = getString(R.string.ih_select_device_add);
        }
        List<CDevice> devices = TokitManager.getDeviceManager().getDevices();
        if (selectDevicePopup != null) {
            selectDevicePopup.setTitle(titleStr);
            // The newDid filter applies to start and order but never to add.
            if(!TextUtils.isEmpty(newDid) && selectType != SELECT_TYPE_ADD){
                selectDevicePopup.setDevicesDid(devices,newDid);
            }else {
                selectDevicePopup.setDevices(devices);
            }
            selectDevicePopup.showAndStart();
            getCheckAdd();
            return;
        }
        selectDevicePopup = new SelectDevicePopup(this)
                .setTitle(titleStr)
                .setModels(Arrays.asList(Constants.IH_MODELS))
                .setOnBindDeviceInfoView(new SelectDevicePopup.OnBindDeviceInfoView() {
                    @Override
                    public void onBindView(BaseViewHolder holder, CDevice device) {
                        holder.setText(R.id.tv_name, DisplayUtils.setTextViewLine(device.getName(), 12));
                        CookStatus status = TokitManager.getDeviceManager().getCookStatus(device.getDid());
                        IHCookStatus ihCookStatus = status.toIHCookStatus();
                        String s ="";
                        // The "already added" suffix is shown only in add mode. It is appended to
                        // offline, sleeping and standby rows when isDeviceAdd is true; running
                        // rows never get it.
                        if(selectType == SELECT_TYPE_ADD){
                            s = "-已添加到设备";
                        }
                        if (!ihCookStatus.isOnline()) {
                            holder.setText(R.id.tv_state, "离线中" + (isDeviceAdd(device.getDid()) ? s : ""));
                            holder.itemView.setAlpha(0.5f);
                        } else if (ihCookStatus.isRunning()) {
                            holder.setText(R.id.tv_state, "烹饪中");
                            holder.itemView.setAlpha(0.5f);
                        } else if (ihCookStatus.isSleep()) {
                            holder.setText(R.id.tv_state, "休眠中" + (isDeviceAdd(device.getDid()) ? s : ""));
                            holder.itemView.setAlpha(0.5f);
                        } else if (ihCookStatus.isStandby()) {
                            boolean isDeviceAdd = isDeviceAdd(device.getDid());
                            holder.setText(R.id.tv_state, "待机中" + (isDeviceAdd ? s : ""));
                            // A standby row is dimmed only when the device already holds the
                            // function in add mode; otherwise it shows at full alpha.
                            if(isDeviceAdd && selectType == SELECT_TYPE_ADD){
                                holder.itemView.setAlpha(0.4f);
                            }else {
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
                            // Offline and sleeping devices are refused only for start and order,
                            // so in add mode such a device goes on to the next check. Running or
                            // faulted devices are refused in every mode.
                            if (!ihCookStatus.isOnline() && (selectType == SELECT_TYPE_START || selectType == SELECT_TYPE_PRE)) {
                                ToastUtils.showToast(getContext(), "设备未连接，无法操作");
                            } else if (ihCookStatus.isSleep() && (selectType == SELECT_TYPE_START || selectType == SELECT_TYPE_PRE)) {
                                ToastUtils.showToast(getContext(), "设备未连接，无法操作");
                            } else if (!ihCookStatus.isRunning() && !ihCookStatus.isError()) {
                                // In add mode a device that already holds the function gets a
                                // toast instead of the recipe popup.
                                if(isDeviceAdd(device.getDid()) && selectType == SELECT_TYPE_ADD){
                                    ToastUtils.showToast(getContext(), "已添加到设备");
                                }else {
                                    if (selectType == SELECT_TYPE_START) {
                                        profile.setOrder(false);
                                        setStart(device);
                                    } else if (selectType == SELECT_TYPE_PRE) {
                                        showOrder(device);
                                    } else if(selectType == SELECT_TYPE_ADD){
                                        showDeviceRecipe(device);
                                    }
                                }
                            } else {
                                ToastUtils.showToast(getContext(), "设备运行中，无法操作");
                            }
                        }
                    }
                });
        if(!TextUtils.isEmpty(newDid) && selectType != SELECT_TYPE_ADD){
            selectDevicePopup.setDevicesDid(devices,newDid);
        }else {
            selectDevicePopup.setDevices(devices);
        }
        selectDevicePopup.showAndStart();
        getCheckAdd();
    }

    /**
     * 获取菜单设备添加列表
     */
    private List<CDevice> getDevice(){
        // Keeps only devices whose model is in Constants.IH_MODELS; with no device manager the
        // list is empty.
        List<CDevice> newList ;
        if (TokitManager.getDeviceManager() == null) {
            newList = new ArrayList<>();
        }else {
            List<CDevice> devices = TokitManager.getDeviceManager().getDevices();
            newList = new ArrayList<>();
            for (CDevice dd: devices ) {
                if(CookUtils.isInGroupModels(dd.getModel(), Arrays.asList(Constants.IH_MODELS))){
                    newList.add(dd);
                }
            }
        }
        return newList;
    }

    /**
     * 获取菜单设备添加
     */
    private void getCheckAdd(){
        // Requests at most until one call succeeds. It skips the request when no matching device
        // exists, and a failure leaves the cache null, so the next call tries again. On success
        // the open popup is redrawn so suffixes and dimming appear.
        if(deviceFunctionCheck == null){
            List<CDevice> list = getDevice();
            if(list.size() == 0)
                return;
            ProductService.queryFuncAddDevice(customId, "1",list , new HttpCallback<DeviceFunctionCheck>() {
                @Override
                public void onSuccess(DeviceFunctionCheck data) {
                    deviceFunctionCheck = data;
                    if(selectDevicePopup != null){
                        selectDevicePopup.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                }
            });
        }
    }

    /**
     * 是否有设备在运行
     *
     * @return
     */
    private boolean isRunDevice(){
        // Blocks for either of two reasons: a device holding this function is running, or a device
        // is running a one-fire or more-fire program whose menu id equals customId as an int. The
        // first match shows a toast and returns true.
        List<CDevice> list = getDevice();
        for (CDevice dd: list ) {
            IHCookStatus status = TokitManager.getDeviceManager().getCookStatus(dd.getDid()).toIHCookStatus();
            if(isDeviceAdd(dd.getDid()) && status.isRunning()){
                ToastUtils.showToast(getContext(), "添加此功能的设备正在运行，无法进行操作");
                return true;
            }
            if(status.isRunning() && (status.isOneFire() || status.isMoreFire()) && status.getMenuId() == CookUtils.strToInt(customId)){
                ToastUtils.showToast(getContext(), "设备正在运行此功能，无法进行操作");
                return true;
            }
        }
        return false;
    }

    /**
     * 功能是否在设备中存在
     * @param did
     * @return
     */
    private boolean isDeviceAdd(String did){
        // Returns isExist of the first entry with a matching did; false when nothing matches or
        // the check is not loaded yet.
        if(deviceFunctionCheck != null && deviceFunctionCheck.devices != null && deviceFunctionCheck.devices.size() > 0){
            for (DeviceFunctionCheck.Device dd: deviceFunctionCheck.devices ) {
                if(did.equals(dd.did)){
                    return dd.isExist;
                }
            }
        }
        return false;
    }

    /**
     * 将功能加入设备
     * @param did
     */
    private void setDeviceAdd(String did){
        // Updates only the local cache, so the device list shows the device as added without
        // another server query.
        if(deviceFunctionCheck != null && deviceFunctionCheck.devices != null && deviceFunctionCheck.devices.size() > 0){
            for (DeviceFunctionCheck.Device dd: deviceFunctionCheck.devices ) {
                if(did.equals(dd.did)){
                    dd.isExist = true;
                    return;
                }
            }
        }
    }

    /**
     * 下发到设备
     * @param device
     */
    private void showDeviceRecipe(CDevice device){
        // Builds the function sent to the device from the loaded function, with sequence 1, an
        // empty icon and type "0". A positive result from the popup marks the device as added
        // locally.
        DeviceFunction data = new DeviceFunction();
        data.id = function.id.longValue();
        data.sequence = 1;
        data.cookScript = function.cookScript;
        data.icon= "";
        data.functionName = function.functionName;
        data.type = "0";
        new DeviceRecipePopup(this, data).setDevice(device).setOnAddListener(new DeviceRecipePopup.OnAddListener() {
            @Override
            public void notify(boolean isAdd) {
                if(isAdd){
                    setDeviceAdd(device.getDid());
                }
            }
        }).show(this);
    }

    /**
     * 单击
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            showCancelHint();
        } else if (id == R.id.iv_add) {
            showSelectDevice(SELECT_TYPE_ADD);
        } else if (id == R.id.tv_save) {
            saveFireInfo();
        } else if (id == R.id.ll_edit) {
            // Edit mode is entered only when no device is blocking; the menu closes in both cases.
            if(isRunDevice()){
                setMenuView(false);
            }else {
                setEdit(function, true);
                setMenuView(false);
            }
        } else if (id == R.id.ll_del) {
            // The menu closes as soon as the prompt appears, whether or not deletion is confirmed.
            showDelHint();
            setMenuView(false);
        } else if (id == R.id.iv_menu) {
            setMenuView(true);
        } else if (id == R.id.iv_back) {
            EditFireStepActivity.this.finish();
        } else if (id == R.id.tv_order) {
            showSelectDevice(SELECT_TYPE_PRE);
        } else if (id == R.id.tv_start) {
            showSelectDevice(SELECT_TYPE_START);
        } else if (id == R.id.v_flag) {
            setMenuView(false);
        }
    }

    /**
     * 返回
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 123 and 1234 are not told apart here; the TAG extra in the returned data
        // decides, as in disIntent.
        if (resultCode == RESULT_OK) {
            disIntent(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 注册广播
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so device updates are handled only
        // while the screen is shown.
        IntentFilter filter = new IntentFilter();
        filter.addAction("GET_DEVICE_ACTION");
        filter.addAction("GET_DEVICE_PROP_ACTION");
        registerReceiver(receiver, filter);
    }

    /**
     * 解绑广播
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ed_name.removeTextChangedListener(watcher);
    }

    /**
     * 设备广播控制器
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when the broadcast's did equals the one set by the last setStart and that
            // device now reports running.
            switch (intent.getAction()) {
                case "GET_DEVICE_PROP_ACTION":
                    String id = intent.getStringExtra("did");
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

    /**
     * 开始跳转到烹饪页面
     *
     * @param did
     */
    private void openCooking(String did) {
        Intent intent = new Intent();
        intent.setClass(getContext(), CookingActivity.class);
        intent.putExtra("did", did);
        intent.putExtra("tag", "cooking");
        startActivity(intent);
        // Clearing did makes later property broadcasts for the same device ignored, so only one
        // CookingActivity is opened; the loading dialog shown by setStart closes here.
        this.did = "";
        loadingDialog.dismiss();
    }

    /**
     * 下指令，开始烹饪
     *
     * @param device
     */
    private void setStart(CDevice device) {
        // Offline and running devices get a toast. With an empty step list nothing happens at all:
        // no toast, no command.
        CookStatus status = TokitManager.getDeviceManager().getCookStatus(device.getDid());
        IHCookStatus ihCookStatus = status.toIHCookStatus();
        if (!ihCookStatus.isOnline()) {
            ToastUtils.showToast(getContext(), "设备未连接，无法操作");
        } else if (ihCookStatus.isRunning()) {
            ToastUtils.showToast(getContext(), "设备运行中，无法操作");
        } else if(!adapter.getData().isEmpty()) {
            String name = tv_name.getText().toString();
            if (function != null) {
                // The loaded function's id becomes the recipe id, which the stats push below also
                // reports.
                profile.setRecipeId(function.id);
            }
            loadingDialog.show();
            did = device.getDid();
            profile.setWeigh(false);//自定义菜谱不称重
            profile.setMenuIndex(9);
            IHCookerDevice.setStart(device.getDid(), name, profile.toHexData(), new IHCookerDevice.CommonHandler<String>() {
                @Override
                public void onSucceed(String data) {
                    // Success only asks the device manager to fetch properties. The resulting
                    // broadcast makes the receiver open the cooking screen, and the loading dialog
                    // stays open until then.
                    TokitManager.getDeviceManager().setGetProp(device.getDid());
                }

                @Override
                public void onFailed(int code, String errorMessage) {
                    ToastUtils.showToast(getContext(), "开始失败");
                    loadingDialog.dismiss();
                }
            });
                // The stats push goes out right after the command is issued, without waiting for
                // its result, and carries the current order flag. The flag is then reset for the
                // next start.
                String tId = TokitManager.getUserManager().getUserId();
                PostDataService.pushStartCookData("3", device.getModel(), device.getDid(), tId, profile.getDuration(), String.valueOf(profile.getRecipeId()), profile.isOrder());
                profile.setOrder(false);
        }
    }

    /**
     * 显示退出编辑提示
     */
    private void showCancelHint() {
        // Confirming closes the screen without saving the name or steps.
        new ConfirmPopup(this)
                .setTitle(getString(R.string.ih_cancel_edit_custom))
                .setConfirmTitle(getString(R.string.ih_backout))
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).show(this);
    }
}
