/*
 * Shows and edits a cooker's settings: the lid-open alarm switch, the alarm delay in minutes, and
 * the city stored for the device. Values saved in activity preferences fill the screen first.
 * getSetting then reads both properties from the device, and getDeviceInfo fetches the city, each
 * reply overwriting the fields. Changes to the switch or the delay pass through isRunDevice, which
 * allows them only in standby, and saveSetting then writes both preferences and the device. The
 * city is picked in an external activity and sent on through onActivityResult and upDeviceCity.
 */
package tokit.skcooker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.SKCookerDevice;
import com.fenlalia.core.iot.status.SKCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tokit.net.api.ProductService;
import tokit.net.bean.DeviceInfo;
import tokit.skcooker.popup.SettingTimePopup;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Device identifier from the launching intent. It keys the preferences, the property calls and
     * the device-manager lookups, so every step depends on it being set in onCreate.
     */
    private String did = "";
    private CheckBox cb_open_alarm;
    private SharedPreferences preferences;
    private TextView tv_time;
    /**
     * Alarm delay in minutes, shared by both labels, the preferences and the value sent to the
     * device. The device reply and the popup choice each overwrite it.
     */
    private int delay_cancel;
    private TextView tv_city;
    private LoadingDialog loadingDialog;
    private TextView tv_time_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sk_activity_setting);
        did = getIntent().getStringExtra("did");
        loadingDialog = new LoadingDialog(this);
        preferences = getPreferences(Context.MODE_PRIVATE);
        ((TextView) getView(R.id.tv_title)).setText("设置");
        cb_open_alarm = (CheckBox) findViewById(R.id.cb_open_alarm);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time_2 = (TextView) findViewById(R.id.tv_time_2);
        tv_city = (TextView) findViewById(R.id.tv_city);
        // Preferences keep the delay under the bare did key (default 4) and the switch under
        // "cb_open_alarm" plus did (default on), so each device has its own pair.
        delay_cancel = preferences.getInt(did, 4);
        cb_open_alarm.setChecked(preferences.getBoolean("cb_open_alarm"+did, true));
        tv_time.setText(delay_cancel +"分钟");
        String str = "自动保温中开盖超过%d分45秒响铃报警";
        // The second label shows one minute less plus 45 seconds: a delay of 4 gives 3分45秒.
        tv_time_2.setText(String.format(str,delay_cancel-1));
        // Both requests are asynchronous, so the screen first shows the saved values and is
        // updated when the replies arrive.
        getSetting();
        getDeviceInfo();
        cb_open_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox has already toggled itself by the time this listener runs, so outside
                // standby the state must be flipped back rather than saved.
                if (isRunDevice()) {
                    saveSetting();
                }else{
                    // device cannot be changed now, revert the toggle
                    cb_open_alarm.setChecked(!cb_open_alarm.isChecked());
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        }else if (id ==R.id.rl_city){
            showSetCity();
        }else if(id ==R.id.rl_open_time){
            if (isRunDevice()) {
                showOpenTime();
            }
        }
    }

    private void setSettingInfo(String json) {
        Log.d(SettingActivity.class.getSimpleName() + ":", json);
        try {
            JSONObject object  = new JSONObject(json);
            int code = object.optInt("code",-1);
            JSONArray result = object.optJSONArray("result");
            // Only a reply with code 0 and at least two entries is applied. Entry 0 is
            // delay_cancel and entry 1 is open_alarm, matching the order requested in getSetting;
            // otherwise the saved values stay on screen.
            if(code==0&& result!=null&& result.length()>1){
                String time = result.optString(0);
                delay_cancel = CookUtils.hexToInt(time);
                String cb_str = result.optString(1);
                // The switch is on only for the exact string "01"; any other entry turns it off.
                // These device values reach preferences only when saveSetting next runs.
                cb_open_alarm.setChecked("01".equals(cb_str));
                tv_time.setText(delay_cancel +"分钟");
                String str = "自动保温中开盖超过%d分45秒响铃报警";
                tv_time_2.setText(String.format(str,delay_cancel-1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void getSetting(){
        List<String> props = new ArrayList<>();
        props.add("delay_cancel");
        props.add("open_alarm");
        SKCookerDevice.getProp(did,props, new SKCookerDevice.CommonHandler<String>() {
            @Override
            public void onSucceed(final String result) {
                // The reply is moved to the UI thread because setSettingInfo changes views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSettingInfo(result);
                    }
                });
            }

            @Override
            public void onFailed(int code , String msg) {

            }
        });
    }
    private void saveSetting(){
        final boolean bell = cb_open_alarm.isChecked();
        // Preferences are committed synchronously before the device call, so the local copy keeps
        // the choice whatever the device call does, since both of its callbacks ignore the
        // outcome.
        preferences.edit()
                .putInt(did,delay_cancel)
                .putBoolean("cb_open_alarm"+did,cb_open_alarm.isChecked())
                .commit();
        SKCookerDevice.setInteraction(did,bell,delay_cancel, new SKCookerDevice.CommonHandler<String>() {
            @Override
            public void onSucceed(String result) {

            }

            @Override
            public void onFailed(int code , String msg) {

            }
        });
    }

    private void setDeviceInfo(DeviceInfo deviceInfo) {
        // A null reply, or a null or empty city, shows the "点击添加" prompt instead.
        if(deviceInfo!=null&&deviceInfo.city!=null&&deviceInfo.city.length()>0){
            tv_city.setText(deviceInfo.city);
        }else{
            tv_city.setText("点击添加");
        }
    }

    private static final int REQUEST_CITY = 1024;

    private void showSetCity() {
        Intent intent = new Intent();
        // Opens an activity of another package by explicit component name; its result comes back
        // to onActivityResult under REQUEST_CITY.
        intent.setComponent(new ComponentName("com.fenlalia.app","com.fenlalia.app.ui.AddressPopupActivity"));
        startActivityForResult(intent ,REQUEST_CITY);
    }
    private void getDeviceInfo(){
        if(TokitManager.getDeviceManager()!=null) {
            CDevice mDevice = TokitManager.getDeviceManager().getDevice(did);
            if (mDevice != null) {
                 ProductService.queryDeviceInfo(did,mDevice.getModel(), new HttpCallback<DeviceInfo>() {
                    @Override
                    public void onSuccess(DeviceInfo data) {
                        setDeviceInfo(data);
                    }

                    @Override
                    public void onFailure(int status, String msg) {

                    }
                });
            }
        }
    }
    private void upDeviceCity(String city){
        if(TokitManager.getDeviceManager()!=null) {
            CDevice mDevice = TokitManager.getDeviceManager().getDevice(did);
            if (mDevice != null) {
                // The loading dialog is shown only when a request is actually sent, and onFinish
                // dismisses it.
                loadingDialog.show();
                ProductService.editDeviceCity(did, mDevice.getModel(),city, new HttpCallback<DeviceInfo>() {
                    @Override
                    public void onSuccess(DeviceInfo data) {
                        setDeviceInfo(data);
                    }

                    @Override
                    public void onFailure(int status, String msg) {

                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                    }
                });
            }
        }
    }

    private void showOpenTime(){
        new SettingTimePopup(this)
                .setSelectorItem(new SettingTimePopup.SelectorItem() {
                    @Override
                    public void OnClick(View v, int time) {
                        tv_time.setText(time+"分钟");
                        String str = "自动保温中开盖超过%d分45秒响铃报警";
                        tv_time_2.setText(String.format(str,time-1));
                        // delay_cancel is updated before saveSetting because saveSetting reads
                        // this field for both the preferences and the device call.
                        delay_cancel = time;
                        saveSetting();
                    }
                })
                .show();
    }

    /**
     * Returns true only when the device is in standby; otherwise shows why it cannot be changed.
     */
    private boolean isRunDevice(){
        // Returns false without a message when the device is unknown. Offline and running states
        // get a toast, and any other non-standby state returns false without one. Standby is
        // checked first, so a standby status always returns true.
        boolean stan = false;
        CDevice mDevice = TokitManager.getDeviceManager().getDevice(did);
        if (mDevice != null) {
            SKCookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did).toSKCookStatus();
            if (cookStatus.isStandby()) {
                stan = true;
            } else if (!cookStatus.isOnline()) {
                ToastUtils.showToast(getContext(), "设备未连接，无法操作");
            } else if (cookStatus.isRunning()) {
                ToastUtils.showToast(getContext(), "设备运行中，无法操作");
            }
        }
        return stan;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CITY && resultCode == RESULT_OK){
            ArrayList<String> address = data.getStringArrayListExtra("data");
            Log.d("kcook", String.valueOf(address));
            // The last entry of the returned list is taken as the city: for ["A", "B"] the device
            // city becomes "B". A missing or empty list changes nothing.
            if(address!=null&&address.size()>0)
                upDeviceCity(address.get(address.size()-1));
        }
    }
}
