/*
 * Syncs a device's stored menu slots with a list of functions fetched from the server, working on
 * a background thread. It is started through executeParams with the device, its latest status and
 * the list. It gives up with "error" when any input is missing, the device is offline or it is
 * cooking. It also returns early with "ok" when the device's menu ids already match the list in
 * the same order. Otherwise it writes up to 8 slots one after another and clears the slots the
 * list does not fill.
 */
package tokit.soven.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.BaseCookDevice;
import com.fenlalia.core.iot.method.SOvenCookerDevice;
import com.fenlalia.core.iot.profile.SOvenCookProfile;
import com.fenlalia.core.iot.status.SOvenCookStatus;
import com.fenlalia.core.utils.TextUtils;

import java.util.List;

import tokit.net.bean.DeviceFunction;

public class AsyncDeviceMenuTask extends AsyncTask {

    /**
     * The handler's callbacks do nothing, so the task returns "ok" without waiting for or checking
     * the device's replies.
     */
    BaseCookDevice.CommonHandler commonHandler = new BaseCookDevice.CommonHandler() {
        @Override
        public void onSucceed(Object o) {

        }

        @Override
        public void onFailed(int i, String s) {

        }
    };

    @Override
    protected Object doInBackground(Object[] objects) {
        // The argument order must match executeParams: device, then status, then the function
        // list.
        CDevice cDevice = (CDevice) objects[0];//设备信息
        SOvenCookStatus status = (SOvenCookStatus) objects[1];//设备状态
        List<DeviceFunction> result = (List<DeviceFunction>) objects[2];//后台数据列表

        if(result == null) {
            return "error";
        }

        if(status==null) {
            return "error";
        }

        //判断状态
        if(cDevice == null || !cDevice.isOnline() || status.isRunning() || !status.isOnline()){
            return "error";
        }
        List<Integer> list = status.getMenuList();
        Log.d("AsyncDeviceMenuTask", "data:" + result +  "\n");
        // The ids are compared as space-joined strings, so both order and values must match. For
        // example, device menu [3, 7] and function ids 3, 7 both give "3 7 ", which skips the
        // update.
        if (list.size() == result.size()) {
            //判断id是否一样 如果一样 结束当前异步
            StringBuilder service = new StringBuilder();
            StringBuilder device = new StringBuilder();

            for(Integer d:list){
                device.append(d).append(" ");
            }

            for(DeviceFunction d:result){
                service.append(d.id).append(" ");
            }

            Log.d("AsyncDeviceMenuTask", "service:" + service +  "\n");
            Log.d("AsyncDeviceMenuTask", "device:" + device +  "\n");

            if(service.toString().equals(device.toString())){
                Log.d("AsyncDeviceMenuTask", "ids==ids");
                return "ok";
            }

        }

        //更新设备
        for (int i = 0; i < 8; i++) {
            if(i >= result.size()){
                SOvenCookerDevice.setDelMenu(cDevice.getDid(), (i + 1), false,commonHandler);
                continue;
            }
            DeviceFunction function = result.get(i);
            // A null entry or an empty cook script stops the whole sync, but the slots written
            // before it have already been sent.
            if(function == null || TextUtils.isEmpty(function.cookScript)){
                return "error";
            }

            SOvenCookProfile profile = SOvenCookProfile.fromData(function.cookScript);

            // The profile is stored as a saved menu for this slot, with its recipe id, and with no
            // scheduled start and a zero countdown.
            profile.setSaveMenu(true);
            profile.setRecipeId(function.id);
            profile.setMenuIndex(i + 1);
            profile.setOrder(false);
            profile.setOrderCountdownTime(0);

            SOvenCookerDevice.setMenu(cDevice.getDid(), function.functionName, profile.toHexData(), result.size()-1 == i , commonHandler);

            try {
                // Waits 100 ms after each slot write before sending the next one.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.d("AsyncDeviceMenuTask", "async");
        return "ok";
    }

    /**
     * Passes the three values in the order doInBackground reads them by index.
     */
    public void executeParams(CDevice cDevice, SOvenCookStatus status, List<DeviceFunction> data) {
        super.execute(cDevice, status, data);
    }


}
