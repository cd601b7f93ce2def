/*
 * Loads one cooking function from the server by the "id" extra and lets the user set its duration,
 * then start it, reserve it or add it to an induction cooker picked from a device list.
 * setViewInfo replaces the profile with the function's cook script, and only after that are the
 * time, reservation and start actions meaningful. The picker is built once, and its callbacks read
 * selectType, so one popup serves all three modes. setStart sends the profile to the device and
 * records its did. While the activity is resumed, the receiver opens CookingActivity once that
 * device reports it is running.
 */
package tokit.ihcooker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import java.util.List;
import java.util.Map;

import tokit.ihcooker.widget.popup.DeviceRecipePopup;
import tokit.net.api.PostDataService;
import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;
import tokit.net.bean.DeviceFunctionCheck;

public class CookingOptionsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_name, tv_state, tv_select_time;
    private RelativeLayout rl_content;
    private ChoseTimePopup choseTimePopup;
    private PreTimePopup preTimePopup;
    private CDevice orderDevice;
    private SelectCookingTimePopup selectCookingTimePopup;
    private SelectDevicePopup selectDevicePopup;
    private LoadingDialog loadingDialog;
    /**
     * funId comes from the "id" extra and names the function to load. newDid comes from the "did"
     * extra; when it is set, the add button stays hidden, and the picker uses setDevicesDid for
     * start and reserve.
     */
    private String funId = "", newDid;
    /**
     * Holds which devices already contain this function. It stays null until queryFuncAddDevice
     * succeeds, and getCheckAdd only queries while it is null, so the result is fetched once and
     * then only patched locally by setDeviceAdd.
     */
    private DeviceFunctionCheck deviceFunctionCheck;
    /**
     * Null until getFunInfo succeeds; showSetTime and showSelectDevice check it, while setStart
     * and the duration callbacks assume it is loaded.
     */
    private DeviceFunction function;
    /**
     * Default profile used until setViewInfo replaces it with the loaded function's cook script.
     */
    private IHCookProfile profile = IHCookProfile.fromData("030a0900000000800200040000000000000000000000000000000000008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414000000000000000000038c57", "");
    private ImageView iv_add;
    private SharedPreferences sharedPreferences;
    /**
     * Preference file for saved durations; each key is "ih_function" plus the function id, and the
     * value is the total in minutes.
     */
    private String spName = "IH_OPTIONS_FUNCTION";
    /**
     * Set by showSelectDevice before the picker is shown; the picker's bind and click callbacks
     * are created once and read this field, so they follow the current mode.
     */
    private int selectType = SELECT_TYPE_START;
    private static final int SELECT_TYPE_START = 1;
    private static final int SELECT_TYPE_PRE = 2;
    private static final int SELECT_TYPE_ADD = 3;
    /**
     * Device that last received a start command; the receiver compares incoming dids against it,
     * and openCooking clears it.
     */
    private String did = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ih_activity_start_cooking);
        sharedPreferences = getSharedPreferences(spName, Context.MODE_PRIVATE);
        upScreen("/电磁炉烹饪页", "电磁炉烹饪页", "");
        tv_name = (TextView) getView(R.id.tv_name);
        tv_state = (TextView) getView(R.id.tv_state);
        rl_content = (RelativeLayout) getView(R.id.rl_content);
        tv_select_time = (TextView) getView(R.id.tv_select_time);
        iv_add = (ImageView) getView(R.id.iv_edit);
        // The edit button in the layout is reused as a save icon and opens the picker in add mode.
        iv_add.setImageResource(R.mipmap.ic_nav_save);
        loadingDialog = new LoadingDialog(this);
        Intent intent = getIntent();
        funId = intent.getStringExtra("id");
        newDid = intent.getStringExtra("did");
        setInitView();
        // Starts the added-to-device check right away, using the function id from the intent, so
        // the picker can mark added devices when first shown.
        getCheckAdd();
    }

    /**
     * Resets the screen to its waiting state: reservation hidden, start shown, waiting background.
     * It then reloads the function, which decides the final visibility of the reservation and edit
     * arrows. The stop buttons call it as well.
     */
    private void setInitView() {
        getView(R.id.tv_select_time).setVisibility(View.VISIBLE);
        getView(R.id.iv_next).setVisibility(View.VISIBLE);
        getView(R.id.ll_tips_des).setVisibility(View.VISIBLE);
        getView(R.id.ll_state_func).setVisibility(View.VISIBLE);

        getView(R.id.tv_order).setVisibility(View.GONE);
        getView(R.id.tv_start).setVisibility(View.VISIBLE);

        getView(R.id.tv_title).setVisibility(View.GONE);
        tv_state.setTextColor(getResources().getColor(R.color.color_1c1f1c));
        tv_name.setTextColor(getResources().getColor(R.color.color_1c1f1c));
        tv_state.setText("烹饪时长");
        setContentViewBg(0);
        getFunInfo();
    }

    /**
     * Applies a loaded function to the screen; the profile is replaced first, so isCanOrder and
     * the default duration come from this function's script.
     */
    private void setViewInfo(DeviceFunction result) {
        TextView tv_tips = (TextView) getView(R.id.tv_tips);
        TextView tv_des = (TextView) getView(R.id.tv_des);
        profile = IHCookProfile.fromData(result.cookScript, "");
        if (result.allowEdit) {
            getView(R.id.iv_next).setVisibility(View.VISIBLE);
        } else {
            getView(R.id.iv_next).setVisibility(View.GONE);
        }
        if (profile.isCanOrder()) {
            findViewById(R.id.tv_order).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_order).setVisibility(View.GONE);
        }
        tv_name.setText(result.functionName);
        tv_tips.setText(result.functionTips);
        tv_des.setText(result.functionIntro);
        // -1 means nothing was saved; 0 is a valid saved value and is applied.
        long savedMinutes = sharedPreferences.getLong("ih_function" + result.id, -1);
        if (savedMinutes >= 0) {
            // A saved value overrides the script duration; for example, 95 minutes shows
            // "01:35:00" and sets hour 1, minute 35 on the profile.
            tv_select_time.setText(String.format("%02d:%02d:00", savedMinutes / 60, savedMinutes % 60));
            profile.setDurationHour((int) (savedMinutes / 60));
            profile.setDurationMinute((int) (savedMinutes % 60));
        } else {
            tv_select_time.setText(String.format("%02d:%02d:00", profile.getDurationHour(), profile.getDurationMinute()));
        }
        // Assigned last, after the profile and views are updated for this function.
        function = result;
        if (TextUtils.isEmpty(newDid)) {
            iv_add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the loading dialog while the function is queried; a null result shows a failure toast,
     * onFailure does nothing, and onFinish dismisses the dialog.
     */
    private void getFunInfo() {
        loadingDialog.show();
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

    /**
     * Type 1 is running, 2 is reserved, and 0 is waiting; any other value leaves the background as
     * it is. The new drawable fades in over 500 ms from the current background, which becomes the
     * transition's first layer, so repeated calls wrap earlier transitions.
     */
    private void setContentViewBg(int type) {
        Drawable newBg = null;
        if (type == 1) {
            newBg = getResources().getDrawable(R.drawable.ih_cooking_running_bg);
        } else if (type == 2) {
            newBg = getResources().getDrawable(R.drawable.ih_cooking_order_bg);
        } else if (type == 0) {
            newBg = getResources().getDrawable(R.drawable.ih_cooking_waiting_bg);
        }
        if (newBg != null) {
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                    rl_content.getBackground(), newBg
            });
            rl_content.setBackground(td);
            td.startTransition(500);
        }
    }

    /**
     * The popup is built once, and its confirm handler reads orderDevice, so it reserves on the
     * device chosen most recently. The function id and current duration are passed again on every
     * show.
     */
    private void showOrder(CDevice device) {
        orderDevice = device;
        if (preTimePopup == null) {
            preTimePopup = new PreTimePopup(this).setConfirmOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int c_hour = preTimePopup.getHourValue();
                    int c_minute = preTimePopup.getMinuteValue();
                    setStartPre(orderDevice, c_hour, c_minute);
                }
            });
        }
        preTimePopup.setFunId(funId, profile.getDuration());
        preTimePopup.show(this);
    }

    /**
     * Does nothing until the function is loaded and allows editing.
     */
    private void showSetTime() {
        if (function != null && function.allowEdit) {
            if (selectCookingTimePopup == null) {
                selectCookingTimePopup = new SelectCookingTimePopup(this).setTitle("设置烹饪时长")
                        .setOnSelectListener(new SelectCookingTimePopup.onSelectClickListener() {
                            @Override
                            public void onChanged(String value, Object map) {

                                // A Map value is a preset choice with "hour" and "minute" strings;
                                // for example, "1" and "30" store 90 minutes. Any other value
                                // means the custom option was chosen, which opens ChoseTimePopup.
                                if (map instanceof Map) {
                                    TextView time = (TextView) getView(R.id.tv_select_time);
                                    Map<String, String> item = (Map<String, String>) map;
                                    int hour = CookUtils.strToInt(item.get("hour"));
                                    int minute = CookUtils.strToInt(item.get("minute"));
                                    profile.setDurationHour(hour);
                                    profile.setDurationMinute(minute);
                                    long totalMinutes = hour * 60 + minute;
                                    // commit writes synchronously, so the saved duration is on
                                    // disk before the label changes.
                                    sharedPreferences.edit().putLong("ih_function" + function.id, totalMinutes).commit();
                                    time.setText(String.format("%02d:%02d:00", hour, minute));
                                } else {
                                    selectCookingTimePopup.setBgHide(false);
                                    showSetChoseTime();
                                }
                            }
                        });
            }
            // Range and current duration are refreshed from the profile on every show.
            selectCookingTimePopup.setItem(funId, profile.getDuration(), profile.getMinDuration(), profile.getMaxDuration());
            selectCookingTimePopup.setChoseTime("自定义烹饪时长");
            selectCookingTimePopup.setBgHide(true);
            selectCookingTimePopup.show();
        }
    }

    /**
     * Custom duration entry, reached only from the preset popup's listener, so
     * selectCookingTimePopup is already built. The duration and its bounds are passed to
     * ChoseTimePopup only when it is first created.
     */
    private void showSetChoseTime() {
        if (choseTimePopup == null) {
            choseTimePopup = new ChoseTimePopup(this)
                    .setDuration(profile.getDuration(), profile.getMinDuration(), profile.getMaxDuration())
                    .setTitle("自定义烹饪时长")
                    .setConfirmOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            profile.setDurationHour(choseTimePopup.getHourValue());
                            profile.setDurationMinute(choseTimePopup.getMinuteValue());
                            TextView time = (TextView) getView(R.id.tv_select_time);
                            long totalMinutes = choseTimePopup.getHourValue() * 60 + choseTimePopup.getMinuteValue();
                            sharedPreferences.edit().putLong("ih_function" + function.id, totalMinutes).commit();
                            time.setText(String.format("%02d:%02d:00", choseTimePopup.getHourValue(), choseTimePopup.getMinuteValue()));
                            // Hands the custom value back to the preset popup.
                            selectCookingTimePopup.setSaveChoseTime(choseTimePopup.getHourValue(), choseTimePopup.getMinuteValue());
                        }
                    });
        }
        choseTimePopup.show(this);
    }

    /**
     * Sets the function type to "2", the same type the added-to-device check queries with, before
     * the add popup sends it.
     */
    private void showDeviceRecipe(CDevice device) {
        function.type = "2";
        new DeviceRecipePopup(this, function).setDevice(device).setOnAddListener(new DeviceRecipePopup.OnAddListener() {
            @Override
            public void notify(boolean add) {
                if (add) {
                    // Marks the device as added in the cached check, so the picker shows it
                    // without another query.
                    setDeviceAdd(device.getDid());
                }
            }
        }).show(this);
    }

    /**
     * Shows the device picker in one of three modes; the mode is stored in selectType before any
     * callback can run.
     */
    private void showSelectDevice(int type) {
        if (function == null) {
            ToastUtils.showToast(getContext(), "获取失败");
            return;
        }
        selectType = type;
        String titleStr = getString(R.string.ih_select_device);
        if (selectType == SELECT_TYPE_ADD) {
            titleStr = getString(R.string.ih_select_device_add);
        }
        // Has no effect once the check result is cached; otherwise it retries the query, and
        // onSuccess refreshes the open picker.
        getCheckAdd();
        List<CDevice> devices = getDevice();
        if (selectDevicePopup != null) {
            selectDevicePopup.setTitle(titleStr);
            // In add mode, newDid is ignored and the full device list is shown.
            if (!TextUtils.isEmpty(newDid) && selectType != SELECT_TYPE_ADD) {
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
                            holder.setText(R.id.tv_name, DisplayUtils.setTextViewLine(device.getName(), 12));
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
                            } else if (ihCookStatus.isStandby2()) {
                                boolean isAdd = isDeviceAdd(device.getDid());
                                holder.setText(R.id.tv_state, "待机中" + (!isAdd ? "" : s));
                                if (isAdd && selectType == SELECT_TYPE_ADD) {
                                    holder.itemView.setAlpha(0.4f);
                                } else {
                                    holder.itemView.setAlpha(1f);
                                }
                            }
                        }
                    }).setOnClickDevice(new SelectDevicePopup.OnClickDeviceListener() {
                        @Override
                        public void onClick(View view, CDevice device) {
                            if (device != null) {
                                CookStatus status = TokitManager.getDeviceManager().getCookStatus(device.getDid());
                                IHCookStatus ihCookStatus = status.toIHCookStatus();
                                if (!ihCookStatus.isOnline() && (selectType == SELECT_TYPE_START || selectType == SELECT_TYPE_PRE)) {
                                    ToastUtils.showToast(getContext(), "设备未连接，无法操作");
                                } else if (ihCookStatus.isSleep() && (selectType == SELECT_TYPE_START || selectType == SELECT_TYPE_PRE)) {
                                    ToastUtils.showToast(getContext(), "设备未连接，无法操作");
                                } else if (isDeviceAdd(device.getDid()) && selectType == SELECT_TYPE_ADD) {
                                    ToastUtils.showToast(getContext(), "已添加到设备");
                                } else if (!ihCookStatus.isRunning() && !ihCookStatus.isError()) {
                                    if (selectType == SELECT_TYPE_START) {
                                        // Clears any reservation flag left on the profile, so a
                                        // plain start is not sent as a reservation.
                                        profile.setOrder(false);
                                        setStart(device);
                                    } else if (selectType == SELECT_TYPE_PRE) {
                                        showOrder(device);
                                    } else if (selectType == SELECT_TYPE_ADD) {
                                        showDeviceRecipe(device);
                                    }
                                } else {
                                    ToastUtils.showToast(getContext(), "设备运行中，无法操作");
                                }
                            }
                        }
                    });
            if (!TextUtils.isEmpty(newDid) && selectType != SELECT_TYPE_ADD) {
                selectDevicePopup.setDevicesDid(devices, newDid);
            } else {
                selectDevicePopup.setDevices(devices);
            }
            selectDevicePopup.showAndStart();
        }
    }

    /**
     * Queries with the function id, type "2" and the current device list. A failure leaves the
     * cache null, so the next picker opening queries again.
     */
    private void getCheckAdd() {
        List<CDevice> devices = getDevice();
        if (deviceFunctionCheck == null) {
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
     * Returns isExist for the first entry whose did matches; it returns false when the check is
     * not loaded or the device is not listed. did must not be null.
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
     * Updates only the local cached entry; nothing happens if the check is not loaded or the did
     * is absent.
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
     * Builds a new list each call, holding only devices whose model is among the induction cooker
     * models. It returns an empty list when there is no device manager.
     */
    private List<CDevice> getDevice() {
        List<CDevice> cDevices = null;
        if (TokitManager.getDeviceManager() == null) {
            cDevices = new ArrayList<>();
        } else {
            List<CDevice> devices = TokitManager.getDeviceManager().getDevices();
            cDevices = new ArrayList<>();
            for (CDevice device : devices) {
                if (CookUtils.isInGroupModels(device.getModel(), Arrays.asList(Constants.IH_MODELS))) {
                    cDevices.add(device);
                }
            }
        }
        return cDevices;
    }

    /**
     * Shown when the reservation cannot finish on time; confirming starts the function now on the
     * same device.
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
     * Works in minutes since midnight. A finish time earlier than now moves to the next day; for
     * example, at 22:00 (1320) a finish of 06:30 (390) becomes 1830.
     */
    private void setStartPre(CDevice device, int c_hour, int c_minute) {
        Calendar calendar = Calendar.getInstance();
        int cd_hour = calendar.get(Calendar.HOUR_OF_DAY);
        int cd_minute = calendar.get(Calendar.MINUTE);
        int duration = profile.getDuration();
        int curT = cd_hour * 60 + cd_minute;
        int finT = c_hour * 60 + c_minute;
        if (finT < curT) {
            finT += 1440;
        }
        // Rejects a reservation whose finish time falls between now and now plus the cooking time.
        // For example, at 10:00 (600) with a 90-minute duration and a finish time of 11:00 (660),
        // 600 + 90 >= 660, so the user is offered an immediate start instead.
        if (curT + duration >= finT) {
            // Clears the countdown and reservation flag so the offered immediate start is a plain
            // start, and shows the reservation popup's background again before the confirm popup
            // opens.
            profile.setOrderCountdownTime(0);
            profile.setOrder(false);
            preTimePopup.setBgHide(false);
            showTimeOut(device);
        } else {
            // Start time is the finish minus the duration, wrapped into one day; for example, a
            // finish of 18:00 (1080) with 90 minutes gives 990, which is 16:30.
            int s_time = (c_hour * 60 + c_minute - duration + 1440) % 1440;
            int s_hour = s_time / 60;
            int s_minute = s_time % 60;
            profile.setOrderTimeHour(c_hour);
            profile.setOrderTimeMinute(c_minute);
            // The countdown is computed from that start time and sent with the reservation flag
            // set.
            int countTime = CookUtils.getPreCountdownTime(s_hour, s_minute);
            profile.setOrderCountdownTime(countTime);
            profile.setOrder(true);
            setStart(device);
        }
    }

    /**
     * Rechecks the device state at send time, because it can also be reached from the timeout
     * popup after the list was shown.
     */
    private void setStart(CDevice device) {
        CookStatus status = TokitManager.getDeviceManager().getCookStatus(device.getDid());
        IHCookStatus ihCookStatus = status.toIHCookStatus();
        if (!ihCookStatus.isOnline()) {
            ToastUtils.showToast(getContext(), "设备未连接，无法操作");
        } else if (ihCookStatus.isRunning()) {
            ToastUtils.showToast(getContext(), "设备运行中，无法操作");
        } else {
            // Fills in the function type, recipe id, menu index 9 and no weighing before the
            // profile is encoded to hex.
            profile.setFunctionType();
            profile.setRecipeId(function.id);
            profile.setMenuIndex(9);
            profile.setWeigh(false);
            // Recorded before sending, so the receiver can match this device's property broadcast.
            did = device.getDid();
            loadingDialog.show();
            IHCookerDevice.setStart(device.getDid(), function.functionName, profile.toHexData(), new IHCookerDevice.CommonHandler<String>() {
                @Override
                public void onSucceed(String result) {
                    // On success the dialog stays up and device properties are requested; the
                    // receiver then opens the cooking screen, which dismisses it.
                    TokitManager.getDeviceManager().setGetProp(did);
                }

                @Override
                public void onFailed(int code, String msg) {
                    loadingDialog.dismiss();
                    ToastUtils.showToast(getContext(), "开始失败");
                }
            });
            String tId = TokitManager.getUserManager().getUserId();
            // The start is reported right after the command is sent, whatever its outcome, using
            // the reservation flag before it is cleared.
            PostDataService.pushStartCookData("3", device.getModel(), device.getDid(), tId, profile.getDuration(), String.valueOf(profile.getRecipeId()), profile.isOrder());
            // Clears the reservation flag so the next start from this screen is not sent as a
            // reservation.
            profile.setOrder(false);
        }
    }

    /**
     * Opens the cooking screen for the started device. It clears did so later broadcasts are
     * ignored, then dismisses the dialog and closes this screen.
     */
    private void openCooking(String did) {
        Intent intent = new Intent();
        intent.setClass(getContext(), CookingActivity.class);
        intent.putExtra("did", did);
        intent.putExtra("tag", "cooking");
        startActivity(intent);
        this.did = "";
        loadingDialog.dismiss();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("GET_DEVICE_ACTION");
        filter.addAction("GET_DEVICE_PROP_ACTION");
        // Registered in onResume and unregistered in onPause, so property updates that arrive
        // while the activity is paused are not handled.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    /**
     * Reacts only to a property broadcast for the device last started here, and only when that
     * device now reports running.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "GET_DEVICE_PROP_ACTION":
                    String id = intent.getStringExtra("did");
                    if (id != null && id.equals(did)) {
                        //收到获取状态的通知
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
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {        //返回
            finish();
        } else if (id == R.id.iv_edit) {     //添加数据
            upEvent("烹饪页", "操作", "烹饪页-操作-电磁炉.选择添加到的设备", "");
            showSelectDevice(SELECT_TYPE_ADD);
        } else if (id == R.id.tv_select_time || id == R.id.iv_next) {        //设置烹饪时间
            showSetTime();
        } else if (id == R.id.tv_order) {        //预约
            upEvent("烹饪页", "操作", "烹饪页-操作-电磁炉.预约", "");
            showSelectDevice(SELECT_TYPE_PRE);
        } else if (id == R.id.tv_start) {        //开始烹饪
            upEvent("烹饪页", "操作", "烹饪页-操作-电磁炉.开始烹饪", "");
            showSelectDevice(SELECT_TYPE_START);
        } else if (id == R.id.tv_stop) {
            setInitView();
        } else if (id == R.id.tv_stop_order) {        //停止预约
            setInitView();
        }
    }
}
