/*
 * Device settings screen. It reads the device's WiFi state when created and shows it in a
 * checkbox. Clicking the box sends the new state to the device, and the reply sets the box again.
 * A city name popup, opened from its row, checks the entered name.
 */
package tokit.soven;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.BaseCookDevice;
import com.fenlalia.core.iot.method.SOvenCookerDevice;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.popup.InputConfirmPopup;

public class SettingActivity extends BaseActivity  implements View.OnClickListener{
    private String did ; 
    /**
     * Stays null when the device manager is absent. showSetCity then uses an empty title.
     */
    private CDevice device;
    private CheckBox cb_wifi;
    private InputConfirmPopup cityNamePop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.so_activity_setting);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.so_setting);
        did = getIntent().getStringExtra("did");
        if(TokitManager.getDeviceManager() != null){
            device = TokitManager.getDeviceManager().getDevice(did);
        }
        cb_wifi = (CheckBox) findViewById(R.id.cb_wifi);
        cb_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushWIFI();
            }
        });
        getProp();
    }

    // 设置 wifi
    private void pushWIFI(){
        // Sends the box's state as clicked (it has already toggled when the click arrives). The box
        // is then set from the device's reply. On failure the box goes back to its state before the click.
        final boolean checked = cb_wifi.isChecked();
        // The reply is the same state string getProp receives, so both paths set the box through
        // setWifiChecked.
        SOvenCookerDevice.setWiFiState(did,checked,true, new BaseCookDevice.CommonHandler(){
            @Override
            public void onSucceed(Object o) {
                setWifiChecked((String) o);
            }

            @Override
            public void onFailed(int code, String msg) {
                cb_wifi.setChecked(!checked);
            }
        });
    }

    /**
     * Only a null or empty cityName is handled here, by showing a toast.
     */
    private void regDevice(CDevice device, String cityName){
        if(cityName == null || "".equals(cityName)){
            ToastUtils.showToast(getContext(),"城市名不能为空");
        }
    }

    /**
     * Queries once from onCreate; on failure the box keeps its layout default and a toast is
     * shown.
     */
    private void getProp(){
        SOvenCookerDevice.getWiFiState(did, new BaseCookDevice.CommonHandler(){
            @Override
            public void onSucceed(Object s) {
                setWifiChecked((String) s);

            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.showToast(getContext(),"获取失败");
            }
        });
    }

    private void setWifiChecked(String s){
        // Only "01" checks the box; any other reply, null included, unchecks it.
        if("01".equals(s)){
            cb_wifi.setChecked(true);
        }else{
            cb_wifi.setChecked(false);
        }
    }

    private void showSetCity(){
        String name = "";
        if(device != null){
            name = device.getName();
        }
        // The popup is built once and reused, so its title stays the device name read the first
        // time.
        if (cityNamePop == null) {
            cityNamePop = new InputConfirmPopup(this)
                    .setTitle(name)
                    .showEditHint(getString(R.string.so_edit_device_city_name_hint))
                    .setConfirmOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The text is read when confirm is pressed, not when the popup opens.
                            String cityName = cityNamePop.getEditStr();
                            regDevice(device,cityName);
                        }
                    });
        }
        cityNamePop.show(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back button and the city row are handled; other views routed here do nothing.
        if(id == R.id.iv_back){
            finish();
        }else if(id == R.id.rl_city){
            showSetCity();
        }
    }
}
