/*
 * Settings screen for one device, identified by the "did" intent extra. On creation it reads the
 * device's "bell" property into a checkbox and loads the device's city from the server. Toggling
 * the checkbox writes the new value to the device, but only while canOperateDevice allows it;
 * otherwise, or when the write fails, the box is flipped back. Tapping the city row opens an
 * address picker in another package, and the picked city is saved to the server and shown.
 */
package tokit.ihcooker;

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
import com.fenlalia.core.iot.method.IHCookerDevice;
import com.fenlalia.core.iot.status.IHCookStatus;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tokit.net.api.ProductService;
import tokit.net.bean.DeviceInfo;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_city;
    private CheckBox cb_misc;
    private String did;
    private CDevice device;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ih_activity_setting);
        TextView tvTitle=findViewById(R.id.tv_title);
        loadingDialog=new LoadingDialog(this);
        tvTitle.setText(R.string.ih_setting);
        did=getIntent().getStringExtra("did");
        if (TokitManager.getDeviceManager()!=null){
            device=TokitManager.getDeviceManager().getDevice(did);
        }

        cb_misc=findViewById(R.id.cb_misc);
        tv_city=findViewById(R.id.tv_city);

        cb_misc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox has already toggled itself before onClick runs, so refusing the
                // operation flips it back to its previous state.
                if (!canOperateDevice()){
                    cb_misc.setChecked(!cb_misc.isChecked());
                }else {
                    pushMisc();
                }
            }
        });

        getProp();
        getDeviceInfo();
    }

    /**
     * Requests only the "bell" property. The reply is parsed as JSON, and a code of 0 with a
     * non-empty "result" array sets the checkbox.
     */
    private void getProp(){
        List<String>props=new ArrayList<>();
        props.add("bell");
        IHCookerDevice.getProp(did, props, new IHCookerDevice.CommonHandler() {
            @Override
            public void onSucceed(Object result) {
                try {
                    JSONObject object=new JSONObject(result.toString());
                    int code=object.optInt("code");
                    if (code==0){
                        JSONArray list=object.optJSONArray("result");
                        if (list!=null&&list.length()>0){
                            // A missing first element defaults to "01". Only "00" checks the box,
                            // so "01" or any other value leaves it unchecked.
                            String bell=list.optString(0,"01");
                            if ("00".equals(bell)){
                                cb_misc.setChecked(true);
                            }else {
                                cb_misc.setChecked(false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failed read leaves the checkbox in its layout default.
                ToastUtils.showToast(getContext(),"获取失败");
            }
        });
    }

    /**
     * 下发微动开关
     */
    private void pushMisc(){
        // Sends the state the box already shows after the click.
        IHCookerDevice.setOpenMisc(did, cb_misc.isChecked(), new IHCookerDevice.CommonHandler() {
            @Override
            public void onSucceed(Object result) {

            }

            @Override
            public void onFailed(int code, String msg) {
                // Undoes the user's toggle so the box again matches the device.
                cb_misc.setChecked(!cb_misc.isChecked());
                ToastUtils.showToast(getContext(),"设置失败");
            }
        });
    }

    private void getDeviceInfo(){
        if (TokitManager.getDeviceManager()==null){
            return;
        }
        CDevice device=TokitManager.getDeviceManager().getDevice(did);
        if (device==null){
            return;
        }

        // The model is read from the device found just above. Without a manager or device, no
        // request is made and the city label keeps its layout text.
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

    private void setDeviceInfo(DeviceInfo deviceInfo){
        // A null info or null city shows the "tap to add" prompt. An empty city string is shown as
        // is.
        if (deviceInfo==null||deviceInfo.city==null){
            tv_city.setText("点击添加");
        }else {
            tv_city.setText(deviceInfo.city);
        }
    }

    private void showSetCity(){
        Intent intent=new Intent();

        // The picker is launched by explicit component in another package. Its reply arrives in
        // onActivityResult under request code 1024.
        intent.setComponent(new ComponentName("com.fenlalia.app","com.fenlalia.app.ui.AddressPopupActivity"));

        startActivityForResult(intent,1024);
    }

    private void upDeviceCity(String city){
        if (TokitManager.getDeviceManager()==null){
            return;
        }
        CDevice device=TokitManager.getDeviceManager().getDevice(did);
        if (device==null){
            return;
        }
        // The dialog is dismissed in onFinish. A successful reply shows the city returned by the
        // server.
        loadingDialog.show();
        ProductService.editDeviceCity(did, device.getModel(), city, new HttpCallback<DeviceInfo>() {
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

    @Override
    public void onClick(View v) {
        // Only the back button and the city row are handled; other ids do nothing.
        int id=v.getId();
        if (id==R.id.iv_back){
            finish();
        }else if (id==R.id.rl_city){
            showSetCity();
        }
    }

    /**
     * 判断设备是否可以操作
     */
    private boolean canOperateDevice(){
        // Allowed only in standby. An offline or running device gets a toast explaining the
        // refusal, and any other non-standby state is refused silently.
        boolean canOperate=false;
         CDevice device=TokitManager.getDeviceManager().getDevice(did);
         if (device==null){
             return false;
         }
         IHCookStatus ihCookStatus=TokitManager.getDeviceManager().getCookStatus(did).toIHCookStatus();
         if (ihCookStatus.isStandby()){
             canOperate=true;
         }else {
             if (!ihCookStatus.isOnline()) {
                 ToastUtils.showToast(getContext(),"设备未连接，无法操作");
             } else if (ihCookStatus.isRunning()){
                 ToastUtils.showToast(getContext(),"设备运行中，无法操作");
             }
         }

         return canOperate;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode==1024&&resultCode==RESULT_OK){
            // The picker returns an address list in the "data" extra. Its last element is taken as
            // the city, for example the third entry of a three-level address.
            ArrayList<String> address=data.getStringArrayListExtra("data");
            Log.d("ihCook",String.valueOf(address));
            if (address!=null&&address.size()>0){
                String city=address.get(address.size()-1);
               upDeviceCity(city);
            }
        }
    }
}
