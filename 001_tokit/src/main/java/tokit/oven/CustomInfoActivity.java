/*
 * Shows one user-defined oven cooking function, which is a name plus a list of steps loaded from
 * the server by the "id" extra. It lets the owner edit, save or delete it, start it on a chosen
 * oven, or add it to an oven. The screen has a view mode and an edit mode. showEditView and
 * hideEditView switch between them, and the adapter's edit flag records which one is active. Steps
 * are added or changed in EditCustomActivity, and onActivityResult merges the returned step into
 * the adapter. To start cooking, startCook sends the profile to the device and remembers its did.
 * The handler then requests properties, and the "GET_DEVICE_PROP_ACTION" broadcast, registered
 * between onResume and onPause, drives openCooking, which opens CookingActivity once that device
 * reports running.
 */
package tokit.oven;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlalia.core.Constants;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.OvenCookerDevice;
import com.fenlalia.core.iot.profile.OvenCookProfile;
import com.fenlalia.core.iot.status.OvenCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.utils.Utils;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.ConfirmPopup;
import com.fenlalia.core.widget.popup.SelectDevicePopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tokit.net.api.PostDataService;
import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;
import tokit.net.bean.DeviceFunctionCheck;
import tokit.net.bean.OvenFunctionStep;
import tokit.oven.adapter.CustomInfoAdapter;

/**
 * 自定义烹饪详情
 */
public class CustomInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * group_info and group_edit are always switched as a pair: one shows the view-mode widgets and
     * the other the edit-mode widgets.
     */
    private Group group_info;
    private Group group_edit;
    private EditText ed_name;
    private RecyclerView dataView;
    /**
     * Holds the step rows. Its edit flag is what the item click listener and onBackPressed read to
     * tell whether the screen is in edit mode.
     */
    private CustomInfoAdapter adapter = new CustomInfoAdapter();
    /**
     * Server answer for which ovens already have this function. It stays null until getCheckAdd's
     * request succeeds, and isDeviceAdd reads null as not added.
     */
    private DeviceFunctionCheck deviceFunctionCheck;
    /**
     * Null or empty means the function has not been saved yet. In that case saveCustom creates it
     * instead of editing, and the discard prompt finishes the activity. setCustomInfo overwrites
     * it with the server id.
     */
    private String funcId = "";
    private TextView tv_name;
    /**
     * Last copy received from the server. hideEditView rebuilds the list from it, which discards
     * unsaved edits, and startCook and showAddFunc read it.
     */
    private DeviceFunction info;

    private Group group_info_icon;
    private Group group_info_icon_add;
    private Group group_menu;
    private LoadingDialog loadingDialog;
    /**
     * Default profile parsed from a fixed hex string. setCustomInfo replaces it with the
     * function's cookScript, and startCook stamps it and sends its hex form to the device.
     */
    private OvenCookProfile profile = OvenCookProfile.fromData("04010000000000e00100100000000000000105000000000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b40000000000000000000000000000");
    /**
     * Tells the shared device popup which action it serves. The popup's bind and click callbacks
     * read this field when they run, so it must be set before the popup is shown. SELECT_START (1)
     * and SELECT_ADD (2) match showSelectDevice's type values.
     */
    private int selectType = 1;
    private int SELECT_START = 1;
    private int SELECT_ADD = 2;

    /**
     * Device id passed in by the caller. When present, the start popup preselects that device and
     * the add-to-oven icon group stays hidden.
     */
    private String newDid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oven_activity_custom_info);

        loadingDialog = new LoadingDialog(getContext());

        newDid = getIntent().getStringExtra("did");

        group_info = findViewById(R.id.group_info);
        group_edit = findViewById(R.id.group_edit);

        ed_name = findViewById(R.id.ed_name);
        tv_name = findViewById(R.id.tv_name);

        group_info_icon = findViewById(R.id.group_info_icon);
        group_info_icon_add = findViewById(R.id.group_info_icon_add);
        group_menu = findViewById(R.id.group_menu);
        dataView = findViewById(R.id.data_view);
        dataView.setLayoutManager(new LinearLayoutManager(getContext()));
        dataView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = Utils.dipToPx(getContext(), 21);
                outRect.right = Utils.dipToPx(getContext(), 21);
                outRect.top = Utils.dipToPx(getContext(), 20);
                int position = parent.getChildAdapterPosition(view);
                // Every row gets 21dp side margins and a 20dp top margin. Add rows (TYPE_ITEM_ADD)
                // get more top space: the first row gets 20 + 150 = 170dp, any later one 20 + 20 =
                // 40dp. The last row gets 90dp below it.
                if (adapter.getItemType(position) == CustomInfoAdapter.TYPE_ITEM_ADD) {
                    if (position == 0) {
                        outRect.top = outRect.top + Utils.dipToPx(getContext(), 150);
                    } else {
                        outRect.top = outRect.top + Utils.dipToPx(getContext(), 20);
                    }
                }
                if (position == adapter.getItemCount() - 1) {
                    outRect.bottom = outRect.bottom + Utils.dipToPx(getContext(), 90);
                }
            }
        });
        // An empty list is set before the adapter is attached, so getData() is non-null when
        // setHeadView appends or replaces a step.
        adapter.setNewData(new ArrayList<>());
        dataView.setAdapter(adapter);
        // A null item opens the add-step screen. A step opens the edit screen only while the
        // adapter is in edit mode, so taps on steps in view mode do nothing.
        adapter.setItemClickListener(new BaseAdapter.onClickListener() {
            @Override
            public void onClick(View view, Object data) {
                if (data == null) {
                    openAddItem();
                } else if (data instanceof OvenFunctionStep) {
                    if (adapter.isEdit()) {
                        openEditItem((OvenFunctionStep) data);
                    }
                }
            }
        });

        // May be null when the extra is absent; getCustomInfo tests for both null and empty.
        funcId = getIntent().getStringExtra("id");

        // The TAG extra picks the starting mode. If an id is also given, the later server response
        // runs setCustomInfo, which switches back to view mode.
        setHeadView(getIntent());

        getCustomInfo();

        // Issued once, at creation, with the id from the intent.
        getCheckAdd();
    }

    /**
     * 设置头部控件
     */
    private void setHeadView(Intent intent) {
        // "add" appends the returned step and "edit" replaces the step at its index. Both then
        // enter edit mode; any other tag, null included, gives view mode. For example, an edited
        // step with index 2 runs set(2, step) and notifyItemChanged(2), so the index must already
        // exist in the list.
        String tag = intent.getStringExtra("TAG");
        if ("add".equals(tag)) {
            OvenFunctionStep functionStep = intent.getParcelableExtra("data");
            if (functionStep != null) {
                adapter.addData(functionStep);
            }
            showEditView();
        } else if ("edit".equals(tag)) {
            OvenFunctionStep functionStep = intent.getParcelableExtra("data");
            if (functionStep != null) {
                adapter.getData().set(functionStep.index, functionStep);
                adapter.notifyItemChanged(functionStep.index);
            }
            showEditView();
        } else {
            hideEditView();
        }
    }

    /**
     * 获取自定义菜谱步骤信息
     */
    private void getCustomInfo() {
        // The comparison is called on the literal, so a null funcId reaches the null test instead
        // of throwing.
        if (!"".equals(funcId) && funcId != null) {
            loadingDialog.show();
            // The loading dialog shown here is dismissed in onFinish, whichever result arrives.
            ProductService.queryCustomFunction(funcId, new HttpCallback<DeviceFunction>() {
                @Override
                public void onSuccess(DeviceFunction response) {
                    setCustomInfo(response);
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    ToastUtils.showToast(getContext(), message);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loadingDialog.dismiss();
                }
            });
        }
    }


    /**
     * 设置自定义菜谱信息，并显示
     *
     * @param info 自定义菜谱信息
     */
    private void setCustomInfo(DeviceFunction info) {
        if (info != null) {
            this.info = info;
            // The profile is replaced so that a later startCook sends this function's script, not
            // the default.
            profile = OvenCookProfile.fromData(info.cookScript);
            funcId = String.valueOf(info.id);
            hideEditView();

            // Fits the title to the screen. The name is measured at 28sp, and if it is wider than
            // the display minus 28dp on each side, 25sp is used. Example: on a 1080px screen at
            // density 3, w = 1080 - 2 * 84 = 912px, so a name measuring 950px drops to 25sp.
            Paint paint = new Paint();
            paint.setTextSize(Utils.sp2px(this, 28));
            float width = paint.measureText(info.functionName);
            int w = DisplayUtils.getDisplayWidth(this) - Utils.dipToPx(this, 28) * 2;
            if (width > w) {
                tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2px(this, 25));
            } else {
                tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2px(this, 28));
            }
            tv_name.setText(info.functionName);
            // The list is copied, so adding or replacing steps in the adapter leaves info.modeStep
            // unchanged. hideEditView relies on that to discard edits.
            adapter.setNewData(new ArrayList<>(info.modeStep));

            // Only the owner sees the edit and add icons; the ids are compared as strings,
            // ignoring case. The add-to-oven group appears only when no device id was passed in.
            String userId = TokitManager.getUserManager().getUserId();
            if (String.valueOf(info.userId).equalsIgnoreCase(userId)) {
                group_info_icon.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(newDid)) {
                    group_info_icon_add.setVisibility(View.VISIBLE);
                } else {
                    group_info_icon_add.setVisibility(View.GONE);
                }
            } else {
                group_info_icon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 显示信息界面
     */
    private void hideEditView() {
        group_edit.setVisibility(View.INVISIBLE);
        group_info.setVisibility(View.VISIBLE);
        getView(R.id.iv_back).setVisibility(View.VISIBLE);
        adapter.setEdit(false);
        findViewById(R.id.tv_btn_start).setVisibility(View.VISIBLE);
        if (info != null) {
            // Rebuilding from info throws away unsaved step changes when edit mode is left.
            adapter.setNewData(new ArrayList<>(info.modeStep));

            // Reapplies the owner rule from setCustomInfo, because showEditView hid both icon
            // groups.
            String userId = TokitManager.getUserManager().getUserId();
            if (String.valueOf(info.userId).equalsIgnoreCase(userId)) {
                group_info_icon.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(newDid)) {
                    group_info_icon_add.setVisibility(View.VISIBLE);
                } else {
                    group_info_icon_add.setVisibility(View.GONE);
                }
            } else {
                group_info_icon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 显示编辑界面
     */
    private void showEditView() {
        // Edit mode hides the back and start buttons, so leaving goes through onBackPressed and
        // its discard prompt.
        group_edit.setVisibility(View.VISIBLE);
        group_info.setVisibility(View.GONE);

        group_info_icon.setVisibility(View.INVISIBLE);
        group_info_icon_add.setVisibility(View.INVISIBLE);
        getView(R.id.iv_back).setVisibility(View.GONE);
        adapter.setEdit(true);
        findViewById(R.id.tv_btn_start).setVisibility(View.GONE);
    }

    /**
     * 打开添加步骤界面
     */
    private void openAddItem() {
        Intent intent = new Intent();
        intent.setClass(getContext(), EditCustomActivity.class);
        intent.putExtra("TAG", "add");
        // Request code 1024 marks an added step; onActivityResult matches it.
        startActivityForResult(intent, 1024);
    }

    /**
     * 打开编辑步骤界面
     *
     * @param data 步骤信息
     */
    private void openEditItem(OvenFunctionStep data) {
        Intent intent = new Intent();
        intent.setClass(getContext(), EditCustomActivity.class);
        intent.putExtra("TAG", "edit");
        intent.putExtra("data", data);
        // Request code 1023 marks an edited step, which comes back with its index.
        startActivityForResult(intent, 1023);
    }

    /**
     * 保存自定义菜谱步骤
     * <p>
     * • 此界面自定义功能创建生成或者编辑生成
     * • 名称限制≤12个字
     */
    private void saveCustom() {
        // Checks run in order: at least one step, then a non-empty trimmed name, then at most 12
        // chars. length() counts UTF-16 units, so a 12-character Chinese name passes and a
        // 13-character one fails.
        if (adapter.getData().size() == 0) {
            ToastUtils.showToast(getContext(), "请添加自定义烹饪");
            return;
        }
        String recipe_name = ed_name.getText().toString().trim();
        if (recipe_name.isEmpty()) {
            ToastUtils.showToast(getContext(), "请输入自定义名称");
            return;
        }
        if (recipe_name.length() > 12) {
            ToastUtils.showToast(getContext(), "名称过长，请重新输入");
            return;
        }

        HttpCallback<DeviceFunction> httpCallback = new HttpCallback<DeviceFunction>() {
            @Override
            public void onSuccess(DeviceFunction response) {
                if (response != null) {
                    // Tested before setCustomInfo sets funcId, so the toast appears only when a
                    // new function was created.
                    if (com.fenlalia.core.utils.TextUtils.isEmpty(funcId)) {
                        ToastUtils.showToast(getContext(), "已添加到快捷功能");
                    }
                    setCustomInfo(response);
                }
                // Returns to view mode even when the response body is null.
                hideEditView();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                ToastUtils.showToast(getContext(), message);
            }

            @Override
            public void onFinish() {
                // The loading dialog is dismissed whether the save succeeded or not.
                loadingDialog.dismiss();
            }
        };
        loadingDialog.show();

        // An empty id means create; otherwise the existing function is updated under funcId.
        if (com.fenlalia.core.utils.TextUtils.isEmpty(funcId)) {
            ProductService.addCustomFunction(recipe_name, adapter.getData(), httpCallback);
        } else {
            ProductService.editCustomFunction(recipe_name, funcId, adapter.getData(), httpCallback);
        }
    }


    private void showDelHint() {
        // Deletion is refused while a relevant oven is busy; isRunDevice shows its own toast.
        if (isRunDevice()) {
            return;
        }

        new ConfirmPopup(this)
                .setTitle("确认删除此功能吗？")
                .setConfirmTitle("删除")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delCustom();
                    }
                }).show();
    }

    private void showEditHint() {
        new ConfirmPopup(this)
                .setTitle("放弃编辑自定义功能吗？")
                .setConfirmTitle("放弃")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An unsaved new function has nothing to return to, so the screen closes.
                        // An existing one goes back to view mode with its saved steps.
                        if (funcId == null || funcId.isEmpty()) {
                            finish();
                        } else {
                            hideEditView();
                        }
                    }
                }).show();
    }

    /**
     * 删除自定义功能
     */
    private void delCustom() {
        loadingDialog.show();
        ProductService.delCustomFunction(funcId, new HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                // On success the screen closes, since the function no longer exists. On failure a
                // fixed message is shown instead of the server's.
                ToastUtils.showToast(getContext(), "功能已删除");
                finish();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                ToastUtils.showToast(getContext(), "功能删除失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 获取已绑定的电烤箱设备
     */
    private List<CDevice> getDevice() {
        List<CDevice> cDevices;
        // With no device manager the list is empty. Otherwise only devices whose model is in
        // Constants.OVEN_MODELS are kept.
        if (TokitManager.getDeviceManager() == null) {
            cDevices = new ArrayList<>();
        } else {
            List<CDevice> allDevices = TokitManager.getDeviceManager().getDevices();
            cDevices = new ArrayList<>();
            for (CDevice device : allDevices) {
                if (CookUtils.isInGroupModels(device.getModel(), Arrays.asList(Constants.OVEN_MODELS))) {
                    cDevices.add(device);
                }
            }
        }
        return cDevices;
    }

    /**
     * 查询菜谱是否已经添加到设备
     */
    private void getCheckAdd() {
        // The query runs only while no result is cached, and is skipped when no ovens are bound. A
        // failure leaves the field null.
        if (deviceFunctionCheck == null) {
            List<CDevice> devices = getDevice();
            if (devices.size() == 0) {
                return;
            }
            ProductService.queryFuncAddDevice(funcId, "1", devices, new HttpCallback<DeviceFunctionCheck>() {
                @Override
                public void onSuccess(DeviceFunctionCheck response) {
                    deviceFunctionCheck = response;
                }

                @Override
                public void onFailure(int errorCode, String message) {

                }
            });
        }
    }

    /**
     * 设备正在运行
     */
    private boolean isRunDevice() {
        // For each oven, blocks when it has this function added and is running, or when its status
        // menu id equals funcId parsed by CookUtils.strToInt. The second test does not check
        // running. Example: with funcId "57", a status menu id of 57 blocks. The first match shows
        // a toast and stops the loop.
        boolean run = false;
        List<CDevice> cDevices = getDevice();
        for (CDevice device : cDevices) {
            OvenCookStatus status = TokitManager.getDeviceManager().getCookStatus(device.getDid()).toOvenCookStatus();
            if (isDeviceAdd(device.getDid()) && status.isRunning()) {
                run = true;
                ToastUtils.showToast(getContext(), "添加此功能的设备正在运行，无法进行操作");
                break;
            }
            if (status.getMenuId() == CookUtils.strToInt(funcId)) {
                run = true;
                ToastUtils.showToast(getContext(), "设备正在运行此功能，无法进行操作");
                break;
            }
        }
        return run;
    }


    /**
     * 菜谱是否添加到了设备
     */
    private boolean isDeviceAdd(String did) {
        // Returns the isExist flag of the first entry with a matching did. A null result, a null
        // list or no match gives false. did must be non-null.
        if (deviceFunctionCheck == null) {
            return false;
        }
        if (deviceFunctionCheck.devices == null) {
            return false;
        }
        if (deviceFunctionCheck.devices.size() > 0) {
            for (DeviceFunctionCheck.Device device : deviceFunctionCheck.devices) {
                if (did.equals(device.did)) {
                    return device.isExist;
                }
            }
        }
        return false;
    }

    /**
     * 设定菜谱已添加到设备
     */
    private void setDeviceAdd(String did) {
        // Marks the cached entry after DeviceRecipePopup reports an add, so later rows and clicks
        // show it as added without a new query. Does nothing if the cache was never loaded.
        if (deviceFunctionCheck == null) {
            return;
        }
        if (deviceFunctionCheck.devices == null) {
            return;
        }
        if (deviceFunctionCheck.devices.size() > 0) {
            for (DeviceFunctionCheck.Device device : deviceFunctionCheck.devices) {
                if (did.equals(device.did)) {
                    device.isExist = true;
                    break;
                }
            }
        }
    }

    private SelectDevicePopup selectDevicePopup;

    /**
     * 选择添加功能的设备
     *
     * @param type 1.启动烹饪,2.添加到电烤箱
     */
    private void showSelectDevice(int type) {
        // The popup is built once and reused. Later calls only refresh its title and device list,
        // and the listeners pick up the new selectType through the field.
        selectType = type;
        String title = "选择电烤箱";
        if (selectType == SELECT_ADD) {
            title = "选择添加到的设备";
        }
        if (selectDevicePopup != null) {
            selectDevicePopup.setTitle(title);
            // Preselection by device id applies only to starting, not to adding.
            if (!TextUtils.isEmpty(newDid) && selectType != SELECT_ADD) {
                selectDevicePopup.setDevicesDid(getDevice(), newDid);
            } else {
                selectDevicePopup.setDevices(getDevice());
            }
            selectDevicePopup.showAndStart();
            return;
        }
        selectDevicePopup = new SelectDevicePopup(this)
                .setModels(Arrays.asList(Constants.OVEN_MODELS))
                .setDevices(getDevice())
                .setOnBindDeviceInfoView(new SelectDevicePopup.OnBindDeviceInfoView() {
                    @Override
                    public void onBindView(BaseViewHolder holder, CDevice cDevice) {
                        // Rows start dimmed at 0.4 and labelled as offline. The label is then
                        // chosen in this order: offline, running, standby, shutdown. Full opacity
                        // means selectable: for add, the oven is not yet added and not running;
                        // for start, the oven is in standby.
                        String add = "";
                        if (selectType == SELECT_ADD) {
                            if (isDeviceAdd(cDevice.getDid())) {
                                add = "-已添加到设备";
                            }
                        }
                        String state = "离线中";
                        holder.itemView.setAlpha(0.4f);
                        OvenCookStatus status = TokitManager.getDeviceManager().getCookStatus(cDevice.getDid()).toOvenCookStatus();
                        if (!status.isOnline()) {
                            state = "离线中";
                        } else if (status.isRunning()) {
                            state = "烹饪中";
                        } else if (status.isStandby()) {
                            state = "待机中";
                        } else if (status.isShutdown()) {
                            state = "休眠中";
                        }
                        holder.setText(R.id.tv_state, state + add);
                        if (selectType == SELECT_ADD && !isDeviceAdd(cDevice.getDid()) && !status.isRunning()) {
                            holder.itemView.setAlpha(1.0f);
                        }
                        if (selectType == SELECT_START && status.isStandby()) {
                            holder.itemView.setAlpha(1.0f);
                        }
                    }
                })
                .setOnClickDevice(new SelectDevicePopup.OnClickDeviceListener() {
                    @Override
                    public void onClick(View view, CDevice device) {
                        // Checks run in order. For start, the oven must be online and not shut
                        // down. A running oven is refused for both actions, and an already-added
                        // one is refused for add. Start then needs standby and a closed door. An
                        // online oven matching none of these states does nothing on start.
                        OvenCookStatus status = TokitManager.getDeviceManager().getCookStatus(device.getDid()).toOvenCookStatus();
                        if (selectType == SELECT_START && (!status.isOnline() || status.isShutdown())) {
                            ToastUtils.showToast(getContext(), "设备未连接，无法进行操作");
                            return;
                        }
                        if (status.isRunning()) {
                            ToastUtils.showToast(getContext(), "设备运行中，无法进行操作");
                            return;
                        }
                        if (isDeviceAdd(device.getDid()) && selectType == SELECT_ADD) {
                            ToastUtils.showToast(getContext(), "已添加到设备");
                            return;
                        }
                        if (selectType == SELECT_START && status.isStandby()) {
                            if (status.isDoorOpen()) {
                                ToastUtils.showToast(getContext(), "请关闭箱门");
                            } else {
                                startCook(device);
                            }
                        } else if (selectType == SELECT_ADD) {
                            showAddFunc(device);
                        }
                    }
                });
        if (!TextUtils.isEmpty(newDid) && selectType != SELECT_ADD) {
            selectDevicePopup.setDevicesDid(getDevice(), newDid);
        } else {
            selectDevicePopup.setDevices(getDevice());
        }
        selectDevicePopup.setTitle(title);
        selectDevicePopup.showAndStart();
    }

    /**
     * 显示添加功能到设备弹窗
     */
    private void showAddFunc(CDevice device) {
        // Marks the function's type before handing info to the popup; info must already be loaded.
        info.type = "1";
        new DeviceRecipePopup(this)
                .setDevice(device)
                .setFunction(info)
                .setOnAddListener(new DeviceRecipePopup.OnAddListener() {
                    @Override
                    public void notify(boolean isAdd) {
                        if (isAdd) {
                            setDeviceAdd(device.getDid());
                        }
                    }
                })
                .show();
    }

    /**
     * 开始烹饪功能
     *
     * @param cDevice 要启动的设备
     */
    private void startCook(CDevice cDevice) {
        // The dialog stays up until the handler reports failure or openCooking sees the oven
        // running. did is stored so the property broadcast can be matched to this start.
        loadingDialog.show();
        did = cDevice.getDid();
        // Sequence 10 and the function id are written into the profile before it is hex-encoded
        // and sent.
        profile.setSequence(10);
        profile.setId(info.id);
        OvenCookerDevice.setStart(cDevice.getDid(), info.functionName, profile.toHexData(), handler);
        String userId = TokitManager.getUserManager().getUserId();
        // The start report is pushed right after the command is sent, without waiting for the
        // device's answer.
        PostDataService.pushStartCookData("4", cDevice.getModel(), cDevice.getDid(), userId, profile.getDuration(), String.valueOf(profile.getId()), false);
    }

    /**
     * Device waiting for start confirmation; empty means none.
     */
    private String did = "";
    private OvenCookerDevice.CommonHandler handler = new OvenCookerDevice.CommonHandler() {
        @Override
        public void onSucceed(String result) {
            // Success only asks for fresh properties. Their arrival is announced by the broadcast
            // that reaches openCooking.
            TokitManager.getDeviceManager().setGetProp(CustomInfoActivity.this.did);
        }

        @Override
        public void onFailed(int code, String msg) {
            loadingDialog.dismiss();
            ToastUtils.showToast(getContext(), "开始失败");
            // Clearing did makes openCooking ignore later property broadcasts.
            did = "";
        }
    };


    /**
     * 打开烹饪工作界面
     *
     * @param data 设备属性广播
     */
    private void openCooking(Intent data) {
        // The broadcast must carry a did. Only the awaited device counts, and it must already
        // report running. Otherwise the dialog stays and the next broadcast is checked. Clearing
        // did afterwards stops CookingActivity from opening twice.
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
        } else if (id == R.id.tv_cancel) {
            // Cancel goes through onBackPressed, so unsaved edits get the discard prompt.
            onBackPressed();
        } else if (id == R.id.tv_save) {
            saveCustom();
        } else if (id == R.id.v_mask) {
            group_menu.setVisibility(View.GONE);
        } else if (id == R.id.ll_edit) {
            // Editing is refused while a relevant oven is busy. Otherwise the name field is filled
            // from the saved function before entering edit mode.
            if (isRunDevice()) {
                group_menu.setVisibility(View.GONE);
            } else {
                if (info != null) {
                    ed_name.setText(String.valueOf(info.functionName));
                    ed_name.requestLayout();
                }
                showEditView();
                group_menu.setVisibility(View.GONE);
            }
        } else if (id == R.id.ll_del) {
            showDelHint();
            group_menu.setVisibility(View.GONE);
        } else if (id == R.id.iv_menu) {
            group_menu.setVisibility(View.VISIBLE);
        } else if (id == R.id.tv_btn_start) {
            showSelectDevice(SELECT_START);
        } else if (id == R.id.iv_add) {
            showSelectDevice(SELECT_ADD);
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back asks before discarding changes.
        if (adapter.isEdit()) {
            showEditHint();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1024 && resultCode == Activity.RESULT_OK) {
            // The returned intent goes through setHeadView, so it must carry TAG "add" for the
            // step to be appended. Any other tag switches to view mode.
            setHeadView(data);
        } else if (requestCode == 1023 && resultCode == Activity.RESULT_OK) {
            OvenFunctionStep functionStep = data.getParcelableExtra("data");
            if (functionStep != null) {
                // The returned step replaces the one at its own index, so the index must still
                // exist in the list.
                adapter.getData().set(functionStep.index, functionStep);
                adapter.notifyItemChanged(functionStep.index);
            }
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openCooking(intent);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Registered in onResume and removed in onPause, so broadcasts arriving while paused are
        // missed and openCooking runs only while the screen is in the foreground.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GET_DEVICE_PROP_ACTION");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

}
