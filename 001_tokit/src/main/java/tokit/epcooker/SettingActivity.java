/*
 * Shows a device's settings page, where the only editable item is the device city. On start it
 * reads the device from the device manager and loads the saved city from the server. Tapping the
 * city row opens an address picker in another package; its result passes its last entry to the
 * server, and the label is set from the server's reply.
 */
package tokit.epcooker;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.widget.ToastUtils;

import java.util.ArrayList;

import tokit.net.api.ProductService;
import tokit.net.bean.DeviceInfo;

public class SettingActivity extends BaseActivity {

    private static final String TAG = "SettingActivity";

    /**
     * Set in initData from the intent's did extra; mDevice supplies the did and model sent in both
     * server calls.
     */
    private String mDid;
    private CDevice mDevice;

    private TextView tvDeviceCity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epc_activity_setting);

        initView();
        initData();
    }

    private void initView() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        LinearLayout llDeviceCity = (LinearLayout) findViewById(R.id.ll_device_city);
        tvDeviceCity = (TextView) findViewById(R.id.tv_device_city);

        ivBack.setOnClickListener(onClickListener);
        llDeviceCity.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            if (viewId == R.id.iv_back) {
                onBackPressed();
            } else if (viewId == R.id.ll_device_city) {
                Intent intent = new Intent();
                // Explicit component in another package; request code 1024 is matched in
                // onActivityResult.
                ComponentName componentName = new ComponentName("com.fenlalia.app",
                        "com.fenlalia.app.ui.AddressPopupActivity");
                intent.setComponent(componentName);
                startActivityForResult(intent, 1024);
            }
        }
    };

    private void initData() {
        mDid = getIntent().getStringExtra("did");

        // The device id from the intent must be known to the device manager, since the query reads
        // did and model from the returned device.
        mDevice = TokitManager.getDeviceManager().getDevice(mDid);
        ProductService.queryDeviceInfo(mDevice.getDid(), mDevice.getModel(), new HttpCallback<DeviceInfo>() {
            @Override
            public void onSuccess(DeviceInfo result) {
                // A null result or city leaves the layout's default text and color; the darker
                // color is applied only once a real city arrives.
                if (result == null || result.city == null) {
                    return;
                }

                tvDeviceCity.setText(result.city);
                tvDeviceCity.setTextColor(getResources().getColor(R.color.epc_color_1c1f1c));
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private void updateCityName(String cityName) {
        // The label is updated from the city in the server's reply, not from the name passed in,
        // so it changes only after the edit succeeds.
        ProductService.editDeviceCity(mDevice.getDid(), mDevice.getModel(), cityName, new HttpCallback<DeviceInfo>() {
            @Override
            public void onSuccess(DeviceInfo result) {
                if (result == null || result.city == null) {
                    return;
                }

                tvDeviceCity.setText(result.city);
                tvDeviceCity.setTextColor(getResources().getColor(R.color.epc_color_1c1f1c));
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed edit shows the server's message and keeps the old label.
                ToastUtils.showToast(getContext(), msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1024 && resultCode == RESULT_OK) {
            // Only the last entry of the returned list is used as the city name; for example, a
            // list of three entries passes its third.
            ArrayList<String> address = data.getStringArrayListExtra("data");

            if (address != null && !address.isEmpty()) {
                updateCityName(address.get(address.size() - 1));
            }
        }
    }
}
