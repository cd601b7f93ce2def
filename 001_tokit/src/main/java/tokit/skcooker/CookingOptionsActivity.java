/*
 * Shows the settings of one rice-cooker function and lets the user start it, schedule it, or add
 * it as a favorite on a chosen cooker of the supported models. Function data comes first from the
 * intent extra and then from the server. setFuncInfo swaps in its cook profile and shows or hides
 * rows by the profile id. Rice, taste, keep-warm and duration choices are kept in this activity's
 * private preferences. A start goes through the device picker to startCook, or through getRiceCook
 * and startRiceCook for ids 1 and 2, then to SKCookerDevice.setStart. commonHandler then requests
 * device properties, and the receiver opens the cooking screen once that device reports running.
 */
package tokit.skcooker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.core.Constants;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.SKCookerDevice;
import com.fenlalia.core.iot.profile.SKCookProfile;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.SKCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.IotResultUtils;
import com.fenlalia.core.utils.TextUtils;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.ChoseTimePopup;
import com.fenlalia.core.widget.popup.ConfirmPopup;
import com.fenlalia.core.widget.popup.PreTimePopup;
import com.fenlalia.core.widget.popup.SelectCookingTimePopup;
import com.fenlalia.core.widget.popup.SelectDevicePopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tokit.net.api.PostDataService;
import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;
import tokit.net.bean.DeviceFunctionCheck;
import tokit.net.bean.RiceProfile;

/**
 * Handles its own click events through onClick. Most work happens in async callbacks that read and
 * replace the shared fields below, so the order in which replies arrive decides what profile and
 * function a later action uses.
 */
public class CookingOptionsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_tips;
    private TextView tv_rice_name;
    private TextView tv_taste;
    private ImageView iv_add;

    /**
     * The checked state is saved per funcId when toggled and copied into the profile just before
     * each start or menu command.
     */
    private CheckBox cb_AutoKeepWarm;

    private PreTimePopup preTimePopup;
    /**
     * Holds the device picked for scheduling. The pre-time popup's confirm listener is built once
     * and reads this field on every click, so showSetOrder must refresh it before each show.
     */
    private CDevice orderDevice;
    private SelectCookingTimePopup selectCookingTimePopup;
    private ChoseTimePopup choseTimePopup;
    private SelectDevicePopup selectDevicePopup;

    private LoadingDialog loadingDialog;
    private SharedPreferences preferences;

    /**
     * Server answer on which devices already hold this function as a favorite. It stays null until
     * getCheckAdd succeeds, and until then isDeviceAdd reports false for every device.
     */
    private DeviceFunctionCheck deviceFunctionCheck;
    /**
     * Set only by setFuncInfo, and only when the script is non-empty and the group type is "3".
     * While it is null, showSelectDevice refuses to open the picker.
     */
    private DeviceFunction function;
    /**
     * Read from the intent extra "id". It is the query key for the function and the suffix of the
     * per-function keep-warm preference key.
     */
    private String funcId = "";
    /**
     * Device id from the intent extra "did". When non-empty, the add button stays hidden and the
     * picker preselects this device in start and schedule modes.
     */
    private String newDid;
    /**
     * Default profile built from a fixed script, so the duration and schedule calls have a profile
     * before any function data arrives. setFuncInfo replaces it, and getRiceCook may replace it
     * again.
     */
    private SKCookProfile profile = SKCookProfile.fromData("02010100000002e100280000000000800101050614000000002091827d7800000091824678200000918246781c1e0091ff7d7820ffff91827d78000500ffff7d78ffffff91827d78000d00ff827d78ff000082827d7800000091827d7800ffff91826678ff0169570163781401127d00780a04029b5a0163781801167d00780a0603005a016e7b1c01147e007a0a06ffff5a016e7b1c001687007d0a062005000000000000000000000000000000ef20");
    /**
     * Device of the last start or menu command. The broadcast receiver matches property updates
     * against it, and openCooking clears it so later updates do not reopen the cooking screen.
     */
    private String did = "";
    private String riceId;
    private String riceName;
    private String taste;
    /**
     * Taste slider value, passed to TasteActivity and written into the profile on start.
     */
    private int taste_value = 50;
    /**
     * Index into TASTE_HARDNESS_MODE, so it must be 0, 1 or 2. setTaste maps each index to a taste
     * code.
     */
    private int taste_index = 1;
    /**
     * Three labels whose order matches taste indices 0 to 2 in setTaste.
     */
    public static final String[] TASTE_HARDNESS_MODE = new String[]{"松软可口", "香糯适口", "劲道Q弹"};
    private boolean resetTried = false;

    // 选择类型
    private int selectType = 1;
    private int SELECT_TYPE_START = 100;
    private int SELECT_TYPE_PRE = 200 + 1;
    private int SELECT_TYPE_ADD = 300 + 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sk_activity_cooking_options);
        upScreen("/小饭煲烹饪页","小饭煲烹饪页","");
        loadingDialog = new LoadingDialog(this);
        // getPreferences gives a file private to this activity class, so saved choices are shared
        // by every opening of this screen and by nothing else.
        preferences = getPreferences(MODE_PRIVATE);

        Intent intent = getIntent();
        funcId = intent.getStringExtra("id");
        newDid = intent.getStringExtra("did");

        tv_name = findViewById(R.id.tv_name);
        tv_time = findViewById(R.id.tv_time);

        tv_tips = findViewById(R.id.tv_tips);
        tv_rice_name = findViewById(R.id.tv_rice_name);
        cb_AutoKeepWarm = findViewById(R.id.cb_auto_keep_warm);
        tv_taste = findViewById(R.id.tv_taste);
        iv_add = getView(R.id.iv_edit);
        iv_add.setVisibility(View.INVISIBLE);
        iv_add.setImageResource(R.mipmap.ic_nav_save);

        // Defaults apply on first use: rice id "1", taste index 1 with code "4111", and slider
        // value 50.
        riceId = preferences.getString("riceId", "1");
        riceName = preferences.getString("riceName", "东北米");
        taste = preferences.getString("taste", "4111");
        taste_value = preferences.getInt("taste_value", 50);
        taste_index = preferences.getInt("taste_index", 1);

        cb_AutoKeepWarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    upEvent("烹饪页","操作","烹饪页-操作-小饭煲.自动保温开","");
                }else{
                    upEvent("烹饪页","操作","烹饪页-操作-小饭煲.自动保温关","");
                }
                // Saved synchronously under a key per funcId, so each function keeps its own
                // choice. setFuncInfo reads it back with a default of true.
                preferences.edit().putBoolean("autoKeepWarm" + funcId, isChecked).commit();
            }
        });

        // The intent data is applied at once and the server copy follows. getCheckAdd then
        // preloads the favorite status used by the device picker.
        getFunctionInfo();

        getCheckAdd();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GET_DEVICE_ACTION");
        intentFilter.addAction("GET_DEVICE_PROP_ACTION");
        // Registered here and unregistered in onDestroy; these two calls must stay paired.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * The intent's "data" extra fills the screen immediately, then the server reply overwrites it.
     * setFuncInfo ignores null or unsuitable data, so a bad reply leaves the intent version in
     * place. The loading dialog closes in onFinish rather than in onSuccess or onFailure.
     */
    private void getFunctionInfo() {
        loadingDialog.show();
        DeviceFunction function1 = getIntent().getParcelableExtra("data");
        if (function1 != null) {
            setFuncInfo(function1);
        }
        ProductService.queryFunction(funcId, new HttpCallback<DeviceFunction>() {
            @Override
            public void onSuccess(DeviceFunction result) {
                setFuncInfo(result);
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
     * Fetches the device's favorite list for group "3". Only a list of exactly five entries is
     * edited in place: index 4, the fifth slot, is overwritten with addFunc and the list is saved.
     * Any other size, or a null list, leads to resetDeviceFunctions, which calls back here after a
     * successful reset.
     */
    private void setDeviceFunctions(CDevice device, DeviceFunction addFunc) {

        ProductService.queryDeviceFunction(device.getDid(), device.getModel(), "3", new HttpCallback<List<DeviceFunction>>() {
            @Override
            public void onSuccess(List<DeviceFunction> result) {
                if (result != null && result.size() == 5) {
                    result.set(4, addFunc);
                    saveDeviceFunctions(result, device);
                } else {
                    resetDeviceFunctions(device, addFunc);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(getContext(), "添加自选失败");
            }
        });
    }

    /**
     * Renumbers every entry 1 to 5 in list order and sets its type to "2" before upload. For
     * example, a five-item list whose new favorite sits at index 4 ends with that item at sequence
     * 5.
     */
    private void saveDeviceFunctions(List<DeviceFunction> data, CDevice device) {
        int count = 1;
        for (DeviceFunction function : data) {
            function.sequence = count;
            function.type = "2";
            count++;
        }
        ProductService.shortDeviceFunction(device.getDid(), device.getModel(), "3", data, new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // Marks the device locally so the picker shows it as added without a new server
                // check.
                setDeviceAdd(device.getDid());
                ToastUtils.showToast(getContext(), "添加自选成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(getContext(), "添加自选失败");
            }
        });
    }

    /**
     * A failed reset shows nothing to the user and leaves the favorite list unchanged.
     */
    private void resetDeviceFunctions(CDevice device, DeviceFunction addFunc) {
        // resetTried lets the reset run once per activity. If the list still lacks five entries after
        // the reset, nothing further is sent, which stops a reset/query loop.
        if (!resetTried) {
            resetTried = true;
            ProductService.resetDevice(device.getDid(), device.getModel(), "3", new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    setDeviceFunctions(device, addFunc);
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });
        }
    }

    /**
     * Always returns a new list holding only devices whose model is in S_K_MODELS. The list is
     * empty when no device manager exists, so callers may modify it freely.
     */
    private List<CDevice> getDevice() {
        List<CDevice> newList;
        if (TokitManager.getDeviceManager() == null) {
            newList = new ArrayList<>();
        } else {
            List<CDevice> devices = TokitManager.getDeviceManager().getDevices();
            newList = new ArrayList<>();
            for (CDevice device : devices) {
                if(CookUtils.isInGroupModels(device.getModel(), Arrays.asList(Constants.S_K_MODELS))){
                    newList.add(device);
                }
            }
        }
        return  newList;
    }

    /**
     * Queries only while nothing is cached, so one successful answer serves the rest of the
     * activity's life. A failure leaves the field null, and the next showSelectDevice call tries
     * again.
     */
    private void getCheckAdd() {

        if (deviceFunctionCheck == null) {
            List<CDevice> devices = getDevice();
            ProductService.queryFuncAddDevice(funcId, "2", devices, new HttpCallback<DeviceFunctionCheck>() {
                @Override
                public void onSuccess(DeviceFunctionCheck result) {
                    deviceFunctionCheck = result;
                    // The reply may arrive after the picker is already showing, so its rows are
                    // rebound to pick up the new added flags.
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
     * Linear search by device id, returning the first matching entry's flag. It returns false when
     * there is no data or the id is not listed. did must be non-null because equals is called on
     * it.
     */
    private boolean isDeviceAdd(String did) {
        if (deviceFunctionCheck != null && deviceFunctionCheck.devices != null && deviceFunctionCheck.devices.size() > 0) {
            for (DeviceFunctionCheck.Device item : deviceFunctionCheck.devices) {
                if (did.equals(item.did)) {
                    return item.isExist;
                }
            }
        }
        return false;
    }

    /**
     * Mirrors a successful server or device add into the cached check data. Nothing happens if the
     * device is not listed or the data is absent.
     */
    private void setDeviceAdd(String did) {
        if (deviceFunctionCheck != null && deviceFunctionCheck.devices != null && deviceFunctionCheck.devices.size() > 0) {
            for (DeviceFunctionCheck.Device item : deviceFunctionCheck.devices) {
                if (did.equals(item.did)) {
                    item.isExist = true;
                    break;
                }
            }
        }
    }

    /**
     * Only non-empty scripts in group type "3" are accepted. Everything from here on assumes
     * function and profile are set together.
     */
    private void setFuncInfo(DeviceFunction funcInfo) {
        if (funcInfo == null || funcInfo.cookScript == null || "".equals(funcInfo.cookScript)) {
            return;
        }

        if (!"3".equals(funcInfo.proGroupType)) {
            return;
        }

        function = funcInfo;
        // Replacing the profile drops any duration set on the previous one. The saved-duration
        // lookup at the end of this method restores it.
        profile = SKCookProfile.fromData(funcInfo.cookScript);
        if ("热饭".equals(funcInfo.functionName)) {
            findViewById(R.id.ll_tips).setVisibility(View.VISIBLE);
            tv_tips.setText("提示: 热饭不能煲粥");
        } else if ("再加热".equals(funcInfo.functionName)) {
            tv_tips.setText("提示：再加热不能煲粥");
            findViewById(R.id.ll_tips).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_tips).setVisibility(View.GONE);
        }

        // allowEdit both shows the arrow and gates showSelectTime, so a non-editable function has
        // a fixed duration.
        findViewById(R.id.iv_next_icon).setVisibility(funcInfo.allowEdit ? View.VISIBLE : View.GONE);
        // The schedule button appears only when the profile allows scheduling.
        findViewById(R.id.tv_order).setVisibility(profile.isCanSchedule() ? View.VISIBLE : View.GONE);

        tv_name.setText(funcInfo.functionName);

        // Ids 1 to 4 never offer the add button. Other ids show it only when no device id came
        // with the intent; otherwise it keeps the visibility it already had.
        long id = profile.getId();
        if (id == 1 || id == 2 || id == 3 || id == 4) {
            iv_add.setVisibility(View.INVISIBLE);
        } else {
            if (android.text.TextUtils.isEmpty(newDid)) {
                iv_add.setVisibility(View.VISIBLE);
            }
        }

        // Id 1 shows both rice and taste rows, id 2 shows the rice row only, and every other id
        // hides both.
        if (id == 1 || id == 2) {
            findViewById(R.id.ll_rice).setVisibility(View.VISIBLE);
            if (id == 1) {
                findViewById(R.id.ll_taste).setVisibility(View.VISIBLE);
                setTaste(taste_value, taste_index);
            } else {
                findViewById(R.id.ll_taste).setVisibility(View.GONE);
            }
            tv_rice_name.setText(riceName);
        } else {
            findViewById(R.id.ll_taste).setVisibility(View.GONE);
            findViewById(R.id.ll_rice).setVisibility(View.GONE);
        }

        if (profile.isCanAutoKeepWarm()) {
            findViewById(R.id.ll_keep_war).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_keep_war).setVisibility(View.GONE);
        }

        if (profile.isCanAutoKeepWarm()) {
            boolean keepWarm = preferences.getBoolean("autoKeepWarm" + funcId, true);
            cb_AutoKeepWarm.setChecked(keepWarm);

            // Id 4 hides the keep-warm, taste, rice and schedule controls. This only runs when
            // keep-warm is allowed, and in that branch the stored keep-warm choice has already
            // been applied to the checkbox.
            if (id == 4) {
                findViewById(R.id.ll_keep_war).setVisibility(View.GONE);
                findViewById(R.id.ll_taste).setVisibility(View.GONE);
                findViewById(R.id.ll_rice).setVisibility(View.GONE);
                findViewById(R.id.tv_order).setVisibility(View.GONE);
            }
        }

        // The saved duration is in minutes and keyed by function id, with -1 meaning none was
        // saved. For example, 95 shows "01:35:00" and sets the profile duration to 95.
        long time = preferences.getLong("skc_function" + function.id, -1);
        if (time >= 0) {
            tv_time.setText(String.format("%02d:%02d:00", time / 60, time % 60));
            profile.setDuration((int) time);
        } else {
            tv_time.setText(String.format("%02d:%02d:00", profile.getDurationHour(), profile.getDurationMinute()));
        }

    }

    /**
     * Launches a rice picker by explicit component name in another package. Its result comes back
     * under request code 1024 in onActivityResult.
     */
    private void openChooseRice() {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.fenlalia.app", "com.fenlalia.app.ui.ChooseRiceActivity");
        intent.setComponent(componentName);
        intent.putExtra("riceId", riceId);
        startActivityForResult(intent, 1024);
    }

    /**
     * The current slider value is passed in, and the result comes back under request code 1023.
     */
    private void openChooseTaste() {
        Intent intent = new Intent();
        intent.setClass(getContext(), TasteActivity.class);
        intent.putExtra("taste_value", taste_value);
        startActivityForResult(intent, 1023);
    }

    /**
     * The popup is built once, and its listener reads orderDevice at click time. The current
     * duration is passed on every show so the popup works from the latest value.
     */
    private void showSetOrder(CDevice device) {
        orderDevice = device;
        if (preTimePopup == null) {
            preTimePopup = new PreTimePopup(this).setConfirmOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStartPre(orderDevice, preTimePopup.getHourValue(), preTimePopup.getMinuteValue());
                }
            });
        }
        preTimePopup.setFunId(funcId, profile.getDuration());
        preTimePopup.show();
    }

    /**
     * Does nothing unless function data allows editing. The popup and its listener are created
     * once, but the recipe type, duration bounds and state are refreshed on each show.
     */
    private void showSelectTime() {
        if (function != null && function.allowEdit) {
            if (selectCookingTimePopup == null) {
                selectCookingTimePopup = new SelectCookingTimePopup(this)
                        .setTitle("设置烹饪时长")
                        .setOnSelectListener(new SelectCookingTimePopup.onSelectClickListener() {
                            @Override
                            public void onChanged(String text, Object map) {
                                // A preset arrives as a map of hour and minute strings. For
                                // example, "1" and "30" give 90 minutes, which is shown as
                                // "01:30:00", set on the profile and saved under the function id.
                                // Any other value means the custom entry was chosen.
                                if (map instanceof Map) {
                                    Map<String, String> item = (Map) map;
                                    int hour = CookUtils.strToInt(item.get("hour"));
                                    int minute = CookUtils.strToInt(item.get("minute"));
                                    tv_time.setText(String.format("%02d:%02d:00", hour, minute));
                                    profile.setDuration(hour * 60 + minute);
                                    long dur = hour*60+minute;
                                    preferences.edit().putLong("skc_function" + function.id, dur).commit();
                                } else {
                                    selectCookingTimePopup.setBgHide(false);
                                    showChoseTime();
                                }
                            }
                        });
            }
            selectCookingTimePopup.setRecipeType((int) profile.getId());
            selectCookingTimePopup.setItem(funcId, profile.getDuration(), profile.getMinDuration(), profile.getMaxDuration());
            selectCookingTimePopup.setChoseTime("自定义烹饪时长");
            selectCookingTimePopup.setBgHide(true);
            selectCookingTimePopup.show();
        }
    }

    /**
     * Reached only from the cooking-time popup, which is therefore already built when the confirm
     * listener uses it. The bounds are passed only when this popup is first created.
     */
    private void showChoseTime() {
        if (choseTimePopup == null) {
            choseTimePopup = new ChoseTimePopup(this)
                    .setDuration(profile.getDuration(), profile.getMinDuration(), profile.getMaxDuration())
                    .setTitle("自定义烹饪时长")
                    .setConfirmOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same minutes arithmetic as a preset: hours times 60 plus minutes.
                            // The choice is also handed back to the cooking-time popup so it can
                            // show it.
                            profile.setDuration(choseTimePopup.getHourValue()*60+choseTimePopup.getMinuteValue());
                            tv_time.setText(String.format("%02d:%02d:00",
                                    choseTimePopup.getHourValue(),
                                    choseTimePopup.getMinuteValue()));
                            selectCookingTimePopup.setSaveChoseTime(choseTimePopup.getHourValue(),
                                    choseTimePopup.getMinuteValue());
                            long dur = choseTimePopup.getHourValue() * 60 + choseTimePopup.getMinuteValue();
                            preferences.edit().putLong("skc_function" + function.id, dur).commit();
                        }
                    });
        }
        choseTimePopup.show();
    }

    /**
     * The mode decides the title, the row states and what a click does. getCheckAdd may refresh
     * the added flags asynchronously after the list is set. An existing popup is reused, and its
     * listeners pick up the new mode through selectType.
     */
    private void showSelectDevice(int type) {
        if (function == null) {
            ToastUtils.showToast(getContext(), "获取失败");
            return;
        }
        selectType = type;
        List<CDevice> devices = getDevice();
        getCheckAdd();

        String title = "选择小饭煲";
        if (selectType == SELECT_TYPE_ADD) {
            title = "选择设备添加为自选";
        }

        if (selectDevicePopup != null) {
            selectDevicePopup.setTitle(title);
            // 如果不为空，使用当前添加的设备
            if (!android.text.TextUtils.isEmpty(newDid) && selectType != SELECT_TYPE_ADD) {
                selectDevicePopup.setDevicesDid(devices, newDid);
            } else {
                selectDevicePopup.setDevices(devices);
            }
            selectDevicePopup.showAndStart();
            selectDevicePopup.setBgHide(true);
        } else {
            selectDevicePopup = new SelectDevicePopup(this).setModels(Arrays.asList(Constants.S_K_MODELS))
                    .setOnBindDeviceInfoView(new SelectDevicePopup.OnBindDeviceInfoView() {
                        @Override
                        public void onBindView(BaseViewHolder holder, CDevice item) {
                            String addText = "";
                            if (selectType == SELECT_TYPE_ADD) {
                                addText = "-已添加到设备";
                            }

                            // Row state is read from the device manager's cached cook status for
                            // each device.
                            CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(item.getDid());
                            SKCookStatus skCookStatus = cookStatus.toSKCookStatus();
                            if (!skCookStatus.isOnline()) {
                                holder.setText(R.id.tv_state, "离线中" + (!isDeviceAdd(item.getDid()) ? "" : addText));
                                // 离线时只有添加自选且尚未添加的设备可用
                                if ((selectType == SELECT_TYPE_ADD && isDeviceAdd(item.getDid())) || (selectType != SELECT_TYPE_ADD)) {
                                    // Dimmed rows signal devices that cannot be used in this mode.
                                    // Offline devices are dimmed unless adding a function not yet
                                    // on them. Running and scheduled devices are always dimmed.
                                    holder.itemView.setAlpha((float) 0.4);
                                } else {
                                    holder.itemView.setAlpha(1);
                                }
                            } else if (skCookStatus.isRunning()) {
                                holder.setText(R.id.tv_state, "烹饪中");
                                holder.itemView.setAlpha((float) 0.4);
                            } else if (skCookStatus.isPre()) {
                                holder.setText(R.id.tv_state, "预约中");
                                holder.itemView.setAlpha((float) 0.4);
                            } else {
                                // Idle devices are dimmed only in add mode when the function is
                                // already on them. The "added" suffix appears only in add mode.
                                boolean isAdd = isDeviceAdd(item.getDid());
                                holder.setText(R.id.tv_state, "待机中" + (!isAdd ? "" : addText));
                                if (isAdd && selectType == SELECT_TYPE_ADD) {
                                    holder.itemView.setAlpha((float) 0.4);
                                } else {
                                    holder.itemView.setAlpha(1);
                                }
                            }
                        }
                    }).setOnClickDevice(new SelectDevicePopup.OnClickDeviceListener() {
                        @Override
                        public void onClick(View view, CDevice device) {
                            if (device == null) {
                                return;
                            }
                            CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(device.getDid());
                            SKCookStatus skCookStatus = cookStatus.toSKCookStatus();
                            // Checks run in order. Offline blocks start and schedule but not add.
                            // Running blocks every mode, and an already-added device blocks add.
                            // Only then does the mode choose the action.
                            if (!skCookStatus.isOnline() && (selectType == SELECT_TYPE_START || selectType == SELECT_TYPE_PRE)) {
                                ToastUtils.showToast(getContext(), "设备未连接，无法进行操作");
                            } else if (skCookStatus.isRunning()) {
                                ToastUtils.showToast(getContext(), "设备烹饪中");
                            } else if (isDeviceAdd(device.getDid()) && selectType == SELECT_TYPE_ADD) {
                                ToastUtils.showToast(getContext(), "已添加到设备");
                            } else if (selectType == SELECT_TYPE_START) {
                                // Clears any schedule left over from earlier, so a plain start is
                                // not sent as a reservation.
                                profile.setScheduleEnabled(false);
                                startCook(device);
                            } else if (selectType == SELECT_TYPE_PRE) {
                                selectDevicePopup.setBgHide(false);
                                showSetOrder(device);
                            } else if (selectType == SELECT_TYPE_ADD) {
                                setMenu(device);
                            }
                        }
                    });

            // 如果不为空，使用当前添加的设备
            if (!android.text.TextUtils.isEmpty(newDid) && selectType != SELECT_TYPE_ADD) {
                selectDevicePopup.setDevicesDid(devices, newDid);
            } else {
                selectDevicePopup.setDevices(devices);
            }
            selectDevicePopup.setTitle(title);
            selectDevicePopup.showAndStart();
            selectDevicePopup.setBgHide(true);
        }
    }

    /**
     * Builds a new prompt each time. Confirming starts the cook at once through startCook.
     */
    private void showTimeOut(CDevice device) {
        new ConfirmPopup(this)
                .setTitle("设置预约时间过短，建议立即开始")
                .setConfirmTitle("立即开始")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCook(device);
                    }
                }).show();
    }

    /**
     * Times are compared as minutes since midnight. If the target finish lies between now and now
     * plus the cook duration, the schedule is too short and immediate start is offered instead.
     * For example, now 08:00 (480), duration 60 and target 08:30 (510) gives 480+60 >= 510, so the
     * prompt is shown. A target earlier than now is taken as the next day.
     */
    private void setStartPre(CDevice device, int c_hour, int c_minute) {
        Calendar c = Calendar.getInstance();
        int cd_hour = c.get(Calendar.HOUR_OF_DAY);
        int cd_minute = c.get(Calendar.MINUTE);
        int duration = profile.getDuration();
        int curT = cd_hour * 60 + cd_minute;
        int finT = c_hour * 60 + c_minute;
        // Adding 1440 treats a finish time before now as the next day. For example, now 23:00
        // (1380) and target 06:00 (360) give 1800.
        if (finT < curT) {
            finT += 1440;
        }
        if (curT + duration >= finT) {
            showTimeOut(device);
            preTimePopup.setBgHide(false);
        } else {
            // The stored schedule value is the target finish time in minutes since midnight, not
            // the distance from now. For example, 18:30 stores 1110.
            profile.setScheduleDuration(c_hour * 60 + c_minute);
            profile.setScheduleEnabled(true);
            startCook(device);

        }
    }

    /**
     * taste_index1 must be 0, 1 or 2 because it indexes TASTE_HARDNESS_MODE. Index 0 gives "4011",
     * 1 gives "4111" and 2 gives "4121". All three values are saved together so they stay
     * consistent on the next opening.
     */
    private void setTaste(int progress, int taste_index1) {
        taste_index = taste_index1;
        if (taste_index == 0) {
            taste = "4011";
        } else if (taste_index == 1) {
            taste = "4111";
        } else if (taste_index == 2) {
            taste = "4121";
        }
        tv_taste.setText(TASTE_HARDNESS_MODE[taste_index]);
        taste_value = progress;

        preferences.edit()
                .putString("taste", taste)
                .putInt("taste_value", taste_value)
                .putInt("taste_index", taste_index)
                .commit();
    }

    private void startCook(CDevice device) {
        // did is set before the command so the receiver can match this device's property updates.
        did = device.getDid();
        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did);
        SKCookStatus skCookStatus = cookStatus.toSKCookStatus();
        profile.setAutoKeepWarmEnabled(cb_AutoKeepWarm.isChecked());
        // Ids below 5 use slot id minus 1; for example, id 3 goes to slot 2. Other ids use slot 4
        // if the device lists the id as a favorite, and slot 5 otherwise.
        if (profile.getId() < 5) {
            profile.setSequence((int) (profile.getId() - 1));
        } else if (skCookStatus.isFavorite((int) profile.getId())) {
            profile.setSequence(4);
        } else {
            profile.setSequence(5);
        }

        // 配方id为1或2时，先查询米种配方再开始
        loadingDialog.show();
        if (profile.getId() != 1 && profile.getId() != 2) {
            profile.setTaste(taste_value);
            profile.setFunctionType();
            SKCookerDevice.setStart(device.getDid(), function.functionName, profile.toHexData(), commonHandler);

            String userId = TokitManager.getUserManager().getUserId();
            PostDataService.pushStartCookData("1", device.getModel(), device.getDid(), userId,
                    profile.getDuration(), String.valueOf(profile.getId()), profile.isScheduleEnabled());
            // The schedule flag is cleared only after the command and the usage report have read
            // it, so a later start is immediate unless scheduled again.
            profile.setScheduleEnabled(false);
        } else {
            getRiceCook(device);
        }
    }

    /**
     * Repeats startCook's slot choice against the profile now in place, because getRiceCook may
     * have swapped it for a rice profile. The rice id and taste are written onto that profile
     * before sending.
     */
    private void startRiceCook(CDevice device) {
        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(device.getDid());
        SKCookStatus skCookStatus = cookStatus.toSKCookStatus();
        profile.setAutoKeepWarmEnabled(cb_AutoKeepWarm.isChecked());
        if (profile.getId() < 5) {
            profile.setSequence((int) (profile.getId() - 1));
        } else if (skCookStatus.isFavorite((int) profile.getId())) {
            profile.setSequence(4);
        } else {
            profile.setSequence(5);
        }
        profile.setRiceId(CookUtils.strToInt(riceId));
        profile.setTaste(taste_value);
        profile.setFunctionType();
        SKCookerDevice.setStart(device.getDid(), function.functionName, profile.toHexData(), commonHandler);

        String userId = TokitManager.getUserManager().getUserId();
        PostDataService.pushStartCookData("1", device.getModel(), device.getDid(), userId,
                profile.getDuration(), String.valueOf(profile.getId()), profile.isScheduleEnabled());
        profile.setScheduleEnabled(false);
    }

    private void getRiceCook(CDevice device) {
        long id = profile.getId();
        // The cook style depends only on the profile id: id 2 uses "1200" and every other id
        // reaching here uses "1100".
        String cookStyle = "1100";
        if (id == 2) {
            cookStyle = "1200";
        }
        // Group type and level are fixed for every query; only the cook style, rice id and taste
        // code vary.
        String proGroupType = "3";

        String elelevel = "3100";

        // Set before the query so the current profile still carries the rice id if the server
        // profile is not used.
        profile.setRiceId(CookUtils.strToInt(riceId));
        ProductService.queryRiceProfile(cookStyle, proGroupType, riceId, taste, elelevel, new HttpCallback<RiceProfile>() {
            @Override
            public void onSuccess(RiceProfile result) {
                // A reply is used only if its script is hexadecimal and exactly 352 characters
                // long. Otherwise the current profile is kept.
                if (result != null && CookUtils.checkStrIsHexStr(result.cookscript) && result.cookscript.length() == 352) {
                    SKCookProfile rice = SKCookProfile.fromData(result.cookscript);
                    // The reservation set for this start goes on with the rice curve.
                    rice.setScheduleDuration(profile.getScheduleDuration());
                    rice.setScheduleEnabled(profile.isScheduleEnabled());
                    profile = rice;
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onFinish() {
                // The start happens here rather than in onSuccess, and onFailure does nothing. If
                // this callback runs after a failed or rejected query, the profile from before the
                // query is the one started.
                startRiceCook(device);
            }
        });
    }

    /**
     * A running device only gets a message. Otherwise the server favorite list is updated whether
     * or not the device is online. The menu command is sent only to an online device, at slot 4
     * with the function's id.
     */
    private void setMenu(CDevice device) {
        did = device.getDid();
        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did);
        SKCookStatus skCookStatus = cookStatus.toSKCookStatus();
        if (skCookStatus.isRunning()) {
            ToastUtils.showToast(getContext(), "设备烹饪中");
        } else {
            setDeviceFunctions(device, function);
            if (skCookStatus.isOnline()) {
                // These changes stay on the profile, so they carry into any later start from this
                // screen.
                profile.setAutoKeepWarmEnabled(cb_AutoKeepWarm.isChecked());
                profile.setSequence(4);
                profile.setId(function.id);

                loadingDialog.show();
                profile.setFunctionType();
                SKCookerDevice.setMenu(did, function.functionName, profile.toHexData(), new SKCookerDevice.CommonHandler<String>() {
                    @Override
                    public void onSucceed(String data) {
                        IotResultUtils.getMiotResult(data);
                        loadingDialog.dismiss();
                        setDeviceAdd(did);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        ToastUtils.showToast(getContext(), "添加自选失败");
                        loadingDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Clearing did stops further property broadcasts from reopening the cooking screen before this
     * activity finishes.
     */
    private void openCooking(String did) {
        Intent intent = new Intent();
        intent.setClass(this, CookingActivity.class);
        intent.putExtra("did", did);
        intent.putExtra("tag", "cooking");
        startActivity(intent);
        this.did = "";
        loadingDialog.dismiss();
        finish();
    }

    /**
     * Success does not close the loading dialog. It asks the device manager to fetch properties
     * for did, and the screen moves on when the receiver sees the device running.
     */
    private SKCookerDevice.CommonHandler commonHandler = new SKCookerDevice.CommonHandler<String>() {
        @Override
        public void onSucceed(String data) {
            TokitManager.getDeviceManager().setGetProp(did);
        }

        @Override
        public void onFailed(int code, String msg) {
            loadingDialog.dismiss();
            ToastUtils.showToast(getContext(), "开始失败");
        }
    };

    /**
     * Each start, schedule or add control opens the device picker in its own mode. Rice, time and
     * taste open their own pickers.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_back) {
            finish();
        } else if (i == R.id.ll_rice) {
            upEvent("烹饪页","操作","烹饪页-操作-小饭煲.米种","");
            openChooseRice();
        } else if (i == R.id.ll_time) {
            showSelectTime();
        } else if (i == R.id.tv_order) {
            upEvent("烹饪页","操作","烹饪页-操作-小饭煲.预约","");
            showSelectDevice(SELECT_TYPE_PRE);
        } else if (i == R.id.tv_start) {
            upEvent("烹饪页","操作","烹饪页-操作-小饭煲.开始烹饪","");
            showSelectDevice(SELECT_TYPE_START);
        } else if (i == R.id.iv_edit) {
            upEvent("烹饪页","操作","烹饪页-操作-小饭煲.选择添加到的设备","");
            showSelectDevice(SELECT_TYPE_ADD);
        } else if (i == R.id.ll_taste) {
            upEvent("烹饪页","操作","烹饪页-操作-小饭煲.口感","");
            openChooseTaste();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both results are handled only on RESULT_OK, and the returned data is read without a null
        // check. A chosen rice updates the label and is saved for the next opening.
        if (requestCode == 1024 && Activity.RESULT_OK == resultCode) {
            riceId = data.getStringExtra("id");
            String name = data.getStringExtra("name");
            tv_rice_name.setText(name);
            preferences.edit()
                    .putString("riceId", riceId)
                    .putString("riceName", name)
                    .commit();
        } else if (requestCode == 1023 && Activity.RESULT_OK == resultCode) {
            // Missing taste extras fall back to value 50 and index 1. setTaste then saves both
            // values.
            taste_value = data.getIntExtra("taste_value", 50);
            taste_index = data.getIntExtra("taste", 1);
            setTaste(taste_value, taste_index);
        }
    }

    @Override
    protected void onResume() {
        // Restarts device property polling on every resume, so the picker and the receiver work
        // with current device states.
        super.onResume();
        if (TokitManager.getUserManager() != null) {
            // 获取设备属性
            TokitManager.getDeviceManager().startGetProp(getContext());
        }
    }

    /**
     * Only GET_DEVICE_PROP_ACTION is handled, even though two actions are registered. The cooking
     * screen opens only when the update is for did and that device now reports running.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "GET_DEVICE_PROP_ACTION":
                    String id = intent.getStringExtra("did");
                    if (TextUtils.isEquals(id, did)) {
                        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did);
                        SKCookStatus skCookStatus = cookStatus.toSKCookStatus();
                        if (skCookStatus.isRunning()) {
                            openCooking(did);
                        }
                    }
                    break;
            }
        }
    };
}
