/*
 * Shows a device's extra settings screen for the device id passed in the launching intent.
 * onCreate reads the intent extras and fills the name row once from the device manager. onResume
 * fetches the firmware version again each time the screen returns to the foreground. Rename,
 * unbind and version lookups go through CiotManager callbacks that post their view work back to
 * the main thread. The version result is kept in isUpdate, which decides whether tapping the
 * version row offers an upgrade. onClick sends row taps to popups, to a plugin activity through
 * RePlugin, or to app screens through one shared Intent.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.replugin.RePlugin;
import com.fenlalia.app.R;
import com.fenlalia.app.base.BaseActivity;
import com.fenlalia.app.manager.CiotManager;
import com.fenlalia.app.utils.Constants;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.device.Firmware;
import com.fenlalia.core.utils.AppExecutors;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.utils.TextUtils;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.ConfirmPopup;
import com.fenlalia.core.widget.popup.InputConfirmPopup;

public class MoreSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Activity class name and plugin name from the launching intent; the settings row starts the
     * plugin screen only when both are non-empty.
     */
    private String settingClass = "";
    private String pluginName = "";
    private TextView tvName;
    private TextView tvVersion;
    private View v_update;
    /**
     * Set only by getVersion. It is true when the last lookup reported newer firmware and false
     * after an up-to-date or failed lookup. The version row reads it to choose between a toast and
     * the upgrade popup.
     */
    private boolean isUpdate = false;
    /**
     * Looked up once in setDeviceInfo and null if the manager has no device for did; the tips row
     * ignores taps in that case.
     */
    private CDevice device;
    private LoadingDialog loadingDialog;
    /**
     * Device id from the intent; it is the key for every manager call and is forwarded to the
     * screens this activity opens.
     */
    private String did;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ih_activity_more_setting);
        tvName = findViewById(R.id.tv_name);
        tvVersion = findViewById(R.id.tv_version);
        v_update = findViewById(R.id.v_update);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("更多");
        Intent it = getIntent();
        settingClass = it.getStringExtra("settingClass");
        pluginName = it.getStringExtra("pluginName");
        did = it.getStringExtra("did");
        loadingDialog = new LoadingDialog(this);
        // Runs only here, so the ownership-based row visibility is not refreshed on resume; later
        // only a successful rename changes the name text.
        setDeviceInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on every resume so the version row and isUpdate are current after returning
        // from FirmwareUpdateActivity.
        getVersion();
    }

    /**
     * 设置当前设备的信息
     * */
    private void setDeviceInfo(){
        device = TokitManager.getDeviceManager().getDevice(did);
        // If no device is found, the rows keep whatever visibility the layout gives them.
        if(device != null){
            DisplayUtils.setTextViewLine(tvName,device.getName(),12);
            // Only the owner gets the rename, firmware and device info rows; for other devices all
            // three are hidden.
            if(device.isOwn()) {
                findViewById(R.id.ll_device_name).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_version).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_sharp).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.ll_device_name).setVisibility(View.GONE);
                findViewById(R.id.ll_version).setVisibility(View.GONE);
                findViewById(R.id.ll_sharp).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 修改名称弹框
     * */
    InputConfirmPopup confirmPopup;
    private void showEditName(){
        // The popup is built on first use and then reused, so its confirm listener is attached
        // once.
        if(confirmPopup == null){
            confirmPopup = new InputConfirmPopup(this).setTitle("设备名称")
                    .showEditHint("请设置设备名称")
                    .setOnClickConfirmDismiss(false)
                    .setConfirmOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            edName(confirmPopup.getEditStr());
                            confirmPopup.dismiss();
                        }
                    });
        }
        // The device is read again rather than taken from the field, so the prefilled text follows
        // the manager's current name. If the device is gone, the displayed name is used instead.
        CDevice device = TokitManager.getDeviceManager().getDevice(did);
        if(device  == null){
            confirmPopup.showEdit(tvName.getText().toString());
        }else{
            confirmPopup.showEdit(device.getName() + "");
        }
        confirmPopup.show();
    }

    /**
     * 解绑
     */
    private void unBind(){
        // The dialog stays up until one of the callbacks dismisses it on the UI thread.
        loadingDialog.show();
        CiotManager.getInstance().unBindDevice(did, new CiotManager.CompletionHandler() {
            @Override
            public void onSucceed() {
                // The callback may arrive off the main thread, so the dialog, toast, result and
                // finish are posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        ToastUtils.showToast(getContext(),"解绑成功");
                        // RESULT_OK tells a caller that started this screen for a result that the
                        // device was removed.
                        setResult(RESULT_OK,new Intent());
                        unBindNotify();
                        finish();
                    }
                });
                //更新设备列表
                TokitManager.getDeviceManager().sendGetDevices();
            }

            @Override
            public void onFailed(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        ToastUtils.showToast(getContext(),"解绑失败");
                    }
                });

            }
        });
    }

    private void unBindNotify(){
    }

    public void edName(final String name){
        // A null or empty name is rejected with a toast, and no request is sent.
        if(name != null && name.length() > 0){
            loadingDialog.show();
            CiotManager.getInstance().editDeviceName(did, name, new CiotManager.CompletionHandler() {
                @Override
                public void onSucceed() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            // The label is set from the submitted name right away, instead of
                            // waiting for the device list refresh requested after this.
                            DisplayUtils.setTextViewLine(tvName,name,12);
                            ToastUtils.showToast(getContext(),"重命名成功");
                        }
                    });
                    //更新设备列表
                    TokitManager.getDeviceManager().sendGetDevices();
                }

                @Override
                public void onFailed(int code, String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            ToastUtils.showToast(getContext(),"重命名失败");
                        }
                    });

                }
            });
        }else{
            ToastUtils.showToast(getContext(),"请输入设备名称");
        }
    }

    //获取版本信息
    private void getVersion(){
        // Firmware info is fetched for did. Both outcomes are handed to the main thread through
        // AppExecutors before any view is touched.
        CiotManager.getInstance().getFirmwareNet(did, new CiotManager.CommonHandler<Firmware>() {
            @Override
            public void onSucceed(final Firmware result) {
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // With an update available, the row joins current and latest with a slash,
                        // so current 1.2 and latest 1.3 give "1.2/1.3", and the update marker is
                        // shown.
                        if(result.isUpdate()){
                            isUpdate = true;
                            v_update.setVisibility(View.VISIBLE);
                            tvVersion.setText(result.getCurrentVersion() + "/" + result.getLatestVersion());
                        }else{
                            v_update.setVisibility(View.GONE);
                            isUpdate = false;
                            tvVersion.setText(result.getCurrentVersion());
                        }
                    }
                });
            }
            @Override
            public void onFailed(int code, String msg) {
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getContext(),"获取固件版本失败");
                        // On failure the marker is hidden and isUpdate is cleared, so a tap on the
                        // version row reports that no upgrade is needed.
                        tvVersion.setText("获取失败");
                        v_update.setVisibility(View.GONE);
                        isUpdate = false;
                    }
                });

            }
        });
    }

    /**
     * Opens the firmware upgrade screen for this device; when the user comes back, onResume
     * fetches the version again.
     */
    private void updateVersion(){
        Intent itFirmware = new Intent();
        itFirmware.setClass(getContext(),FirmwareUpdateActivity.class);
        itFirmware.putExtra("did",did);
        startActivity(itFirmware);
    }
    @Override
    public void onClick(View v) {
        // Cases that break fall through to startActivity with this intent once its target is set;
        // cases that return handle the tap themselves.
        Intent it = new Intent();
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                return;
            case R.id.ll_setting:
                if(TextUtils.isEmpty(settingClass) || TextUtils.isEmpty(pluginName)){
                    return;
                }
                // The plugin intent replaces the shared one, so this case starts its activity
                // through RePlugin and returns.
                it = RePlugin.createIntent(pluginName, settingClass);
                it.putExtra("did",did);
                // Copies every extra of the launching intent onto the plugin intent, after the
                // explicit did.
                it.putExtras(getIntent());
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RePlugin.startActivity(getContext(), it);
                return;
            case R.id.ll_tips:
                // getTipUrl calls getModel on device, so the tap is ignored if setDeviceInfo did
                // not find the device.
                if(device == null){
                    return;
                }
                String url = getTipUrl(device);
                it.putExtra(Constants.TOKIT_URL,url);
                it.putExtra(Constants.TOKIT_URL_TITLE,"使用贴士");
                it.setClass(this,WebViewActivity.class);
                break;
            case R.id.ll_device_name:
                showEditName();
                return;
            case R.id.ll_version:
                // Until the first getVersion result arrives, isUpdate is still false and the tap
                // shows the up-to-date toast.
                if(!isUpdate){
                    ToastUtils.showToast(getContext(),"当前版本为最新固件，无需升级");
                    return;
                }
                // A new popup is created on each tap; its confirm button opens the upgrade screen.
                ConfirmPopup confirmPopup = new ConfirmPopup(this);
                confirmPopup.setTitle("发现新版本，立即升级固件吗?")
                    .setConfirmTitle("立即升级")
                    .setConfirmOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateVersion();
                        }
                    })
                    .showAtLocation(findViewById(android.R.id.content));
                return;
            case R.id.ll_sharp:
                it.putExtra("did",did);
                it.setClass(getContext(),DeviceInfoActivity.class);
                break;
            case R.id.ll_unbind:
                // Unbinding starts only after the user confirms in this popup.
                ConfirmPopup confirmPopup2 = new ConfirmPopup(this);
                confirmPopup2.setTitle("确认解绑设备吗?")
                        .setConfirmTitle("解绑")
                        .setConfirmOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                unBind();
                            }
                        })
                        .showAtLocation(findViewById(android.R.id.content));
                return;
        }
        startActivity(it);
    }

    private String getTipUrl(CDevice cDevice){
        String url = "";
        // Maps the device model to its tips page. Any model not listed returns the initial empty
        // string, and that value is still passed to WebViewActivity.
        switch (cDevice.getModel()){
            case "tokit.ihcooker.tkv1":
                url = "https://tips.appmaker.example/static/induction_entry/cn/index.html";
                break;
            case "tokit.ihcooker.tkpro1":
                url = "https://tips.appmaker.example/static/induction_pro/cn/index.html";
                break;
            case "tokit.cooker.tk20l01":
                url = "https://tips.appmaker.example/static/spot/cn/index.html";
                break;
            case "tokit.oven.tk32pro1":
                url = "https://tips.appmaker.example/static/oven/cn/index.html";
                break;
            case "tokit.oven.tk12l01":
                url = "https://tips.appmaker.example/static/oven_small/cn/index.html";
                break;
            case "tokit.cooker.tk4001":
                url = "https://tips.appmaker.example/static/pot4l/cn/index.html";
                break;
            case "tokit.pre_cooker.tkih1":
                url = "https://tips.appmaker.example/static/pressure/cn/index.html";
                break;
            default:
                break;
        }
        return url;
    }
}
