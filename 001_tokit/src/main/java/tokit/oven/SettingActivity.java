/*
 * Settings screen for one device: its city, two server-side switches (cb_auto_rec and
 * cb_video_icon) and a bell switch (cb_open_misc) sent to the device itself. onCreate reads did
 * and model from the intent, then getDeviceInfo loads the server info and the bell state in
 * parallel. When a checkbox is clicked it has already toggled, so onClick sends the new value, and
 * a failed call puts the old value back. The city is picked in an address activity in another
 * package (request 1024); the chosen value is sent to the server, and the reply redraws the screen
 * through setDeviceInfo.
 */
package tokit.oven;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.OvenCookerDevice;
import com.fenlalia.core.iot.status.OvenCookStatus;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tokit.net.api.ProductService;
import tokit.net.bean.DeviceInfo;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_city;
    private CheckBox cb_auto_rec;
    private CheckBox cb_video_icon;
    private CheckBox cb_open_misc;
    private LoadingDialog loadingDialog;
    private String did;
    private String model;
    /**
     * Cached from the device manager and possibly null; it is only used to replace model.
     */
    private CDevice device;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oven_activity_setting);
        loadingDialog = new LoadingDialog(getContext());
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_city = (TextView) findViewById(R.id.tv_city);
        cb_auto_rec = (CheckBox) findViewById(R.id.cb_auto_rec);
        cb_video_icon = (CheckBox) findViewById(R.id.cb_video_icon);
        cb_open_misc = (CheckBox) findViewById(R.id.cb_open_misc);
        tv_title.setText("设置");
        did = getIntent().getStringExtra("did");
        model = getIntent().getStringExtra("model");
        getDeviceInfo();
    }

    private void showSetCity() {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.fenlalia.app", "com.fenlalia.app.ui.AddressPopupActivity");
        intent.setComponent(componentName);
        startActivityForResult(intent, 1024);
    }

    private void setDeviceInfo(DeviceInfo info) {
        // A missing city treats the whole reply as absent, so the switches keep their state and
        // the label shows the placeholder; a reply with a city sets the label and both server
        // switches.
        if (info != null && info.city != null) {
            tv_city.setText(info.city);
            cb_auto_rec.setChecked(info.cameraSwitch);
            cb_video_icon.setChecked(info.watermarkSwitch);
        } else {
            tv_city.setText("点击添加");
        }
    }

    private void getDeviceInfo() {
        device = TokitManager.getDeviceManager().getDevice(did);
        if (device != null) {
            // When the device is known, its model overrides the "model" extra for every later
            // server call.
            model = device.getModel();
        }
        // The dialog covers only the info request; the bell query runs alongside it with no
        // dialog.
        loadingDialog.show();
        ProductService.queryDeviceInfo(did, model, new HttpCallback<DeviceInfo>() {
            @Override
            public void onSuccess(DeviceInfo result) {
                setDeviceInfo(result);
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
        OvenCookerDevice.getBell(did, new OvenCookerDevice.CommonHandler() {
            @Override
            public void onSucceed(String result) {
                try {
                    // Only a code of 0 with a non-empty result array changes the box. A first
                    // element of "00" checks it, and any other value unchecks it; a missing first
                    // element defaults to "01", which unchecks it. A parse error is only printed.
                    JSONObject object = new JSONObject(result.toString());
                    int code = object.optInt("code");
                    if (code == 0) {
                        JSONArray list = object.optJSONArray("result");
                        if (list != null && list.length() > 0) {
                            String bell = list.optString(0, "01");
                            if ("00".equals(bell)) {
                                cb_open_misc.setChecked(true);
                            } else {
                                cb_open_misc.setChecked(false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });
    }

    private void upMiscOpen(final boolean isMisc) {
        OvenCookStatus status = TokitManager.getDeviceManager().getCookStatus(did).toOvenCookStatus();
        // A device that is offline or shut down is refused before a running one is. In both
        // refused cases the checkbox goes back to its value before the click.
        if (!status.isOnline() || status.isShutdown()) {
            cb_open_misc.setChecked(!isMisc);
            ToastUtils.showToast(getContext(), "设备未连接，无法进行操作");
        } else if (status.isRunning()) {
            cb_open_misc.setChecked(!isMisc);
            ToastUtils.showToast(getContext(), "设备运行中，无法进行操作");
        } else {
            // The dialog is shown only when the command is actually sent, and both callbacks
            // dismiss it.
            loadingDialog.show();
            OvenCookerDevice.setBell(did, isMisc, new OvenCookerDevice.CommonHandler() {
                @Override
                public void onSucceed(String result) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onFailed(int code, String msg) {
                    loadingDialog.dismiss();
                    // The bell switch is reverted on failure, back to its value before the
                    // click.
                    cb_open_misc.setChecked(!isMisc);
                    ToastUtils.showToast(getContext(), "设置失败");
                }
            });
        }
    }

    private void upDeviceCity(String city) {
        loadingDialog.show();
        // On success the server's reply redraws the city label and both switches; on failure the
        // screen stays as it was.
        ProductService.editDeviceCity(did, model, city, new HttpCallback<DeviceInfo>() {
            @Override
            public void onSuccess(DeviceInfo result) {
                setDeviceInfo(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(getContext(), "设置失败");
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    private void upAutoVideo() {
        loadingDialog.show();
        // Sends the checkbox state after the click has toggled it. The checkbox is reverted if
        // the call fails.
        final boolean checked = cb_auto_rec.isChecked();
        ProductService.editDeviceVideo(did, model, checked, new HttpCallback<DeviceInfo>() {
            @Override
            public void onSuccess(DeviceInfo result) {

            }

            @Override
            public void onFailure(int code, String msg) {
                cb_auto_rec.setChecked(!checked);
                ToastUtils.showToast(getContext(), "设置失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    private void upVideoIcon() {
        loadingDialog.show();
        // Same flow as upAutoVideo: the toggled value is sent, and failure restores the opposite
        // value.
        final boolean checked = cb_video_icon.isChecked();
        ProductService.editDeviceVideoIcon(did, model, checked, new HttpCallback<DeviceInfo>() {
            @Override
            public void onSuccess(DeviceInfo result) {

            }

            @Override
            public void onFailure(int code, String msg) {
                cb_video_icon.setChecked(!checked);
                ToastUtils.showToast(getContext(), "设置失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.rl_city) {
            showSetCity();
        } else if (id == R.id.cb_auto_rec) {
            upAutoVideo();
        } else if (id == R.id.cb_video_icon) {
            upVideoIcon();
        } else if (id == R.id.cb_open_misc) {
            // The value passed is the state after the click, so upMiscOpen can restore the
            // opposite state if it refuses.
            upMiscOpen(cb_open_misc.isChecked());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1024 && resultCode == Activity.RESULT_OK) {
            // The address list comes back in the "data" extra. Only its last entry is sent as the
            // city, so a list of three strings sends the third; an empty or missing list sends
            // nothing.
            ArrayList<String> address = data.getStringArrayListExtra("data");
            Log.d("ovenCook", String.valueOf(address));
            if (address != null && address.size() > 0) {
                upDeviceCity(address.get(address.size() - 1));
            }
        }
    }
}
