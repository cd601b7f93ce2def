/*
 * Lets the user view and change two cooker settings and the device's city. The keep-warm delay and
 * the lid-open alarm switch are read from the device with getProp and written back together by
 * saveSetting, which uses delay_cancel and the checkbox as the shared current values. The city is
 * read from ProductService, picked in an external address screen and saved through editDeviceCity.
 * Changes to the two device settings are allowed only when isRunDevice returns true.
 */
package tokit.kcooker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.KCookerDevice;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.KCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tokit.kcooker.widget.popup.SettingTimePopup;
import tokit.net.api.ProductService;
import tokit.net.bean.DeviceInfo;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private String did = "";
    private TextView tv_time;
    private TextView tv_time_2, tv_city;
    private LoadingDialog loadingDialog;
    /**
     * Current delay in minutes, used by saveSetting and the alarm text; it stays 4 until the
     * device reply or the time picker replaces it.
     */
    private int delay_cancel = 4;
    private CheckBox cb_open_alarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_activity_setting);
        did = getIntent().getStringExtra("did");
        loadingDialog = new LoadingDialog(this);
        TextView title = getView(R.id.tv_title);
        title.setText(getString(R.string.kc_setting));
        cb_open_alarm = findViewById(R.id.cb_open_alarm);
        tv_time = findViewById(R.id.tv_time);
        tv_time_2 = findViewById(R.id.tv_time_2);
        tv_city = findViewById(R.id.tv_city);
        // Both reads start at once and answer independently, so the screen fills in whichever
        // arrives first.
        getSetting();
        getDeviceInfo();
        cb_open_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled by the time this listener runs. When
                // isRunDevice is false, the toggle is undone and nothing is sent; otherwise the
                // new state is saved with the current delay.
                if (!isRunDevice()) {
                    cb_open_alarm.setChecked(!cb_open_alarm.isChecked());
                } else {
                    saveSetting();
                }
            }
        });
    }

    private void setSettingInfo(String json) {
        Log.d("SettingActivity:", json);
        try {
            JSONObject result = new JSONObject(json);
            // A reply without a code reads as -1 and is ignored, as is one with fewer than two
            // values.
            int code = result.optInt("code", -1);
            JSONArray array = result.optJSONArray("result");
            // Values come back in the order the keys were requested: index 0 is delay_cancel and
            // index 1 is open_alarm. For example, ["5","1"] shows "5分钟", sets delay_cancel to 5,
            // puts 4 in the alarm text and checks the box.
            if (code == 0 && array != null && array.length() > 1) {
                String delay = array.optString(0);
                delay_cancel = CookUtils.strToInt(delay);
                String open = array.optString(1);
                cb_open_alarm.setChecked("1".equals(open));
                tv_time.setText(delay + "分钟");
                String str = "自动保温中开盖超过%d分45秒响铃报警";
                // The alarm minute is always one less than the delay, matching the text built in
                // showOpenTime.
                tv_time_2.setText(String.format(str, delay_cancel - 1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设设备城市信息
     */
    private void setDeviceInfo(DeviceInfo info) {
        // A null reply or a missing city shows the placeholder prompt instead.
        if (info != null && info.city != null) {
            tv_city.setText(info.city);
        } else {
            tv_city.setText("点击添加");
        }
    }

    /**
     * 去设置城市
     */
    private void showSetCity() {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.fenlalia.app", "com.fenlalia.app.ui.AddressPopupActivity");
        intent.setComponent(componentName);
        // The picked address comes back in onActivityResult under request code 1024.
        startActivityForResult(intent, 1024);
    }

    /**
     * 获取设备城市信息
     */
    private void getDeviceInfo() {
        // Needs the device's model, so the query is skipped when the manager or the device is
        // unknown; a failure leaves the city text unchanged.
        if (TokitManager.getDeviceManager() != null) {
            CDevice device = TokitManager.getDeviceManager().getDevice(did);
            if (device != null) {
                ProductService.queryDeviceInfo(did, device.getModel(), new HttpCallback<DeviceInfo>() {
                    @Override
                    public void onSuccess(DeviceInfo result) {
                        setDeviceInfo(result);
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                });
            }
        }
    }

    /**
     * 修改设备城市
     */
    private void upDeviceCity(String address) {
        if (TokitManager.getDeviceManager() != null) {
            CDevice device = TokitManager.getDeviceManager().getDevice(did);
            if (device != null) {
                // The dialog is dismissed in onFinish, and a success redraws the city from the
                // returned info.
                loadingDialog.show();
                ProductService.editDeviceCity(did, device.getModel(), address, new HttpCallback<DeviceInfo>() {
                    @Override
                    public void onSuccess(DeviceInfo result) {
                        setDeviceInfo(result);
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                    }
                });
            }
        }
    }

    private void showOpenTime() {
        // Picking a value updates both labels and delay_cancel before saveSetting runs, so the
        // save uses the new delay; for example, picking 10 shows 10 minutes and an alarm at 9
        // minutes 45 seconds.
        new SettingTimePopup(this).setSelectorItem(new SettingTimePopup.SelectorItem() {
            @Override
            public void OnClick(View v, int data) {
                tv_time.setText(data + "分钟");
                String str = "自动保温中开盖超过%d分45秒响铃报警";
                tv_time_2.setText(String.format(str, data - 1));
                delay_cancel = data;
                saveSetting();
            }
        }).show();
    }

    private void getSetting() {
        // The order of these keys fixes the order of the values in the reply array that
        // setSettingInfo reads.
        List<String> keys = new ArrayList<>();
        keys.add("delay_cancel");
        keys.add("open_alarm");
        KCookerDevice.getProp(did, keys, new KCookerDevice.CommonHandler<String>() {
            @Override
            public void onSucceed(final String result) {
                // The reply may arrive off the main thread, so parsing and view updates are moved
                // onto it.
                SettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSettingInfo(result);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });
    }

    /**
     * Sends the alarm switch and the delay in one call; neither outcome changes the screen.
     */
    private void saveSetting() {
        boolean open = cb_open_alarm.isChecked();
        KCookerDevice.setInteraction(did, open, delay_cancel, new KCookerDevice.CommonHandler<String>() {
            @Override
            public void onSucceed(String result) {

            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });
    }

    /**
     * Returns true only when the cook status is standby. Offline and running each show a toast and
     * return false, while any other state, or an unknown device, returns false with no message.
     * Standby is tested first, so it wins over the later checks.
     */
    private boolean isRunDevice() {
        boolean isRun = false;
        CDevice device = TokitManager.getDeviceManager().getDevice(did);
        if (device != null) {
            CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did);
            KCookStatus kCookStatus = cookStatus.toKCookStatus();
            if (kCookStatus.isStandby()) {
                isRun = true;
            } else if (!kCookStatus.isOnline()) {
                ToastUtils.showToast(getContext(), "设备未连接，无法操作");
            } else if (kCookStatus.isRunning()) {
                ToastUtils.showToast(getContext(), "设备运行中，无法操作");
            }
        }
        return isRun;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.rl_city) {
            showSetCity();
        } else if (id == R.id.rl_open_time) {
            // The delay picker opens only when isRunDevice is true; the city row has no such
            // check.
            if (isRunDevice()) {
                showOpenTime();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1024 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> address = data.getStringArrayListExtra("data");
            Log.d("kcook", String.valueOf(address));
            if (address != null && address.size() > 0) {
                // Only the last entry of the returned list is saved as the city; for example, a
                // three-entry list saves its third entry.
                upDeviceCity(address.get(address.size() - 1));
            }
        }
    }
}
