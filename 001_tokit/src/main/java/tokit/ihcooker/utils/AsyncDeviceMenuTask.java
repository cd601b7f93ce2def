/*
 * Brings a cooker's eight stored menu slots in line with a list of device functions, off the main
 * thread. doInBackground takes the device, its cached status and the function list as parameters
 * 0, 1 and 2, and returns the string "ok" or "error". When the device's menu ids already match the
 * list ids in order, nothing is written. Otherwise every slot is rewritten through the shared
 * commonHandler.
 */
package tokit.ihcooker.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.IHCookerDevice;
import com.fenlalia.core.iot.profile.IHCookProfile;
import com.fenlalia.core.iot.status.IHCookStatus;
import com.fenlalia.core.utils.TextUtils;

import java.util.List;

import tokit.net.bean.DeviceFunction;

public class AsyncDeviceMenuTask extends AsyncTask {

    /**
     * Shared callback for every delete and set command. Its methods are empty, so device replies
     * are not checked and the task's result does not depend on them.
     */
    IHCookerDevice.CommonHandler commonHandler = new IHCookerDevice.CommonHandler() {
        @Override
        public void onSucceed(Object obj) {

        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {

        }
    };

    @Override
    protected Object doInBackground(Object[] objects) {
        CDevice cDevice = (CDevice) objects[0];
        IHCookStatus status = (IHCookStatus) objects[1];
        List<DeviceFunction> data = (List<DeviceFunction>) objects[2];
        if (data == null) {
            return "error";
        } else if (status == null) {
            return "error";
        } else if (cDevice != null && cDevice.isOnline() && !status.isRunning() && status.isOnline()) {
            List<Integer> menus = status.getMenuList();
            Log.d("AsyncDeviceMenuTask", "menus:" + status.custom_details + "\n");
            Log.d("AsyncDeviceMenuTask", "data:" + data + "\n");
            // Both lists become space-joined id strings, so equality means the same ids in the
            // same order. For example, menus [3, 7] and function ids 3, 7 both give "3 7 ".
            if (menus.size() == data.size()) {
                StringBuilder service = new StringBuilder();
                StringBuilder device = new StringBuilder();
                for (Integer menu : menus) {
                    device.append(menu).append(" ");
                }
                for (DeviceFunction serviceData : data) {
                    service.append(serviceData.id).append(" ");
                }
                Log.d("AsyncDeviceMenuTask", "service:" + service + "\n");
                Log.d("AsyncDeviceMenuTask", "device:" + device + "\n");
                if (service.toString().equals(device.toString())) {
                    Log.d("AsyncDeviceMenuTask", "ids==ids");
                    return "ok";
                }
            }
            // 添加菜单列表
            for (int index = 0; index < 8; index++) {
                if (index >= data.size()) {
                    IHCookerDevice.setDelMenu(cDevice.getDid(), index + 1, false, commonHandler);
                } else {
                    DeviceFunction deviceFunction = data.get(index);
                    if (deviceFunction == null || TextUtils.isEmpty(deviceFunction.cookScript)) {
                        // Returning here leaves the slots already written earlier in this loop in
                        // place.
                        return "error";
                    }
                    IHCookProfile profile = IHCookProfile.fromData(deviceFunction.cookScript, "");
                    profile.setSaveMenu(true);
                    profile.setRecipeId(deviceFunction.id);
                    profile.setMenuIndex(index + 1);
                    profile.setOrder(false);
                    profile.setOrderCountdownTime(0);
                    // The last-write flag is true only for the final entry of the list.
                    IHCookerDevice.setMenu(cDevice.getDid(), deviceFunction.functionName, profile.toHexData(), (data.size() - 1) == index, commonHandler);
                    try {
                        // Spaces successive set commands 100 ms apart; delete commands are sent
                        // without a pause.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d("AsyncDeviceMenuTask", "async");
            return "ok";
        } else {
            return "error";
        }
    }
}
