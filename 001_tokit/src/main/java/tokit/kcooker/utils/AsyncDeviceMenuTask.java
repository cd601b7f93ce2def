/*
 * Writes an ordered list of device functions into the cooker's eight menu slots in the background.
 * doInBackground takes the device, its current status, the list and an optional bell flag. It
 * returns "error" when any of the first three is missing, the device is offline or cooking is
 * running, and returns "ok" early when the device's menu ids already match the list. Otherwise
 * each slot is written or deleted through KCookerDevice with a handler that ignores results, so
 * "ok" does not confirm the device accepted the writes.
 */
package tokit.kcooker.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.KCookerDevice;
import com.fenlalia.core.iot.profile.KCookProfile;
import com.fenlalia.core.iot.status.KCookStatus;
import com.fenlalia.core.utils.TextUtils;

import java.util.List;

import tokit.net.bean.DeviceFunction;

public class AsyncDeviceMenuTask extends AsyncTask {
    //保存菜谱
    KCookerDevice.CommonHandler<String> commonHandler = new KCookerDevice.CommonHandler<String>() {

        @Override
        public void onSucceed(String s) {

        }

        @Override
        public void onFailed(int i, String s) {

        }
    };

    @Override
    protected Object doInBackground(Object[] objects) {
        CDevice device = (CDevice)objects[0];
        KCookStatus status =(KCookStatus)objects[1];
        List<DeviceFunction> data =(List<DeviceFunction>)objects[2];
        if (data == null)
            return "error";
        if (status == null)
            return "error";
        if (device == null || !device.isOnline() || status.isRunning())
            return "error";


        List<Integer> menus = status.getMenuList();
        Log.d("AsyncDeviceMenuTask", "menus:" + status.custom_details+"\n");
        Log.d("AsyncDeviceMenuTask", "data:" +data+"\n");


        //列表一样，不做处理
        if(menus.size()==data.size()){

            StringBuilder service_menu=new StringBuilder() ;
            StringBuilder device_menu=new StringBuilder() ;

            for (Integer id : menus){
                device_menu.append(id).append(',');
            }

            for(DeviceFunction item:data){
                if(item.isDeviceDef()){
                    service_menu.append(item.deviceFuncId).append(',');
                }else {
                    service_menu.append(item.id).append(',');
                }
            }
            Log.d("AsyncDeviceMenuTask", "service:" +service_menu+"\n");
            Log.d("AsyncDeviceMenuTask", "device:" +device_menu+"\n");

            if(service_menu.toString().equals(device_menu.toString())){
                Log.d("AsyncDeviceMenuTask", "ids==ids");
                return "ok";
            }

        }

        // Slots are handled from index 7 down to 0, as device slot number i + 1. Slots past the
        // end of the list are deleted, and list items beyond eight are never written.
        for (int i = 7; i >= 0; i--) {
            Log.d("AsyncDeviceMenuTask", "index:" + i);
            //删除操作
            if (i >= data.size()) {
                KCookerDevice.setDelMenu(device.getDid(), i + 1, false, commonHandler);
                continue;
            }
            DeviceFunction item = data.get(i);
            // An item without a cook script stops the task here, after the higher slots were
            // already written.
            if (item == null || TextUtils.isEmpty(item.cookScript))
                return "error";
            KCookProfile profile = KCookProfile.fromData(item.cookScript, "");
            profile.setSaveMenu(true);
            profile.setMenuIndex(i + 1);
            profile.setOrder(false);
            boolean isBell=true;
            if (objects.length>3) {

                isBell = (Boolean)objects[3];
            }
            Log.d("AsyncDeviceMenuTask", "doInBackground: d-id:" + profile.getRecipeId());
            // The bell is requested only for slot 1, which is the last write, and only when the
            // optional flag is true or absent.
            KCookerDevice.setMenu(device.getDid(), item.functionName, profile.toHexData(), isBell&&i==0, commonHandler);
            try {
                // A 100 ms pause separates consecutive writes.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.d("AsyncDeviceMenuTask", "async");
        return "ok";
    }


}
