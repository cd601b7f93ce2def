/*
 * Keeps an oven's eight stored menu slots in step with a list of functions, on a background
 * thread. executeParams hands over the device, its status, the function list and a bell flag, and
 * doInBackground casts them back by position. It stops with "error" if the device, status or list
 * is null, or if the device is offline or running. If the device's menu ids already match the
 * list's ids in order, nothing is sent. Otherwise each slot is rewritten or deleted through a
 * single shared handler, and the task returns "ok".
 */
package tokit.oven.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.OvenCookerDevice;
import com.fenlalia.core.iot.profile.OvenCookProfile;
import com.fenlalia.core.iot.status.OvenCookStatus;
import com.fenlalia.core.utils.TextUtils;

import java.util.List;

import tokit.net.bean.DeviceFunction;

public class AsyncDeviceMenuTask extends AsyncTask {

    /**
     * Shared by every setMenu and setDelMenu call. Its callbacks do nothing, so the outcome of a
     * single slot write never changes what the task returns.
     */
    OvenCookerDevice.CommonHandler commonHandler = new OvenCookerDevice.CommonHandler() {
        @Override
        public void onSucceed(String response) {

        }

        @Override
        public void onFailed(int code, String msg) {

        }
    };

    @Override
    protected Object doInBackground(Object[] objects) {
        // The cast order must match executeParams; arguments passed in any other order fail here
        // with a ClassCastException.
        CDevice device = (CDevice) objects[0];
        OvenCookStatus status = (OvenCookStatus) objects[1];
        List<DeviceFunction> data = (List<DeviceFunction>) objects[2];
        // This flag is only read for the first slot.
        Boolean isBell = (Boolean) objects[3];
        if (data == null) {
            return "error";
        }
        if (status == null) {
            return "error";
        }
        if (device == null || !device.isOnline() || status.isRunning()) {
            return "error";
        }

        List<Integer> menus = status.getMenuList();

        Log.d("AsyncDeviceMenuTask", "data:" + data + "\n");
        Log.d("AsyncDeviceMenuTask", "device_menu:" + menus + "\n");

        // Lists of different lengths always go to the rewrite. With equal lengths, menus [3, 7]
        // and function ids 3 and 7 both join to "3 7 ", so nothing is sent. Order counts, so [7,
        // 3] would still be rewritten.
        if (menus.size() == data.size()) {
            StringBuilder service = new StringBuilder();
            StringBuilder device_menu = new StringBuilder();
            for (Integer id : menus) {
                device_menu.append(id).append(" ");
            }

            for (DeviceFunction item : data) {
                // Device-default functions are matched by their device function id, and all others
                // by their own id.
                if (item.isDeviceDef()) {
                    service.append(item.deviceFuncId).append(" ");
                } else {
                    service.append(item.id).append(" ");
                }
            }
            Log.d("AsyncDeviceMenuTask", "service:" + service + "\n");
            Log.d("AsyncDeviceMenuTask", "device:" + device_menu + "\n");
            if (service.toString().equals(device_menu.toString())) {
                Log.d("AsyncDeviceMenuTask", "ids==ids");
                return "ok";
            }
        }

        // Rewrite the 8 device menu slots; slots past the list are deleted
        for (int index = 7; index >= 0; index--) {
            Log.d("AsyncDeviceMenuTask", "index:" + index);
            // With 5 functions, indexes 7 to 5 delete slots 8 to 6.
            if (index >= data.size()) {
                OvenCookerDevice.setDelMenu(device.getDid(), index + 1, false, commonHandler);
            } else {
                DeviceFunction item = data.get(index);
                // The loop runs downward, so any higher slots already written or deleted stay
                // changed when this aborts.
                if (item == null || TextUtils.isEmpty(item.cookScript)) {
                    return "error";
                }
                OvenCookProfile profile = OvenCookProfile.fromData(item.cookScript);
                // Slot numbers are one-based: list index 0 becomes sequence 1.
                profile.setSequence(index + 1);
                OvenCookerDevice.setMenu(device.getDid(), item.functionName, profile.toHexData(), index == 0 && isBell, commonHandler);
                try {
                    // Waits 100 ms after each write; deletes are sent with no pause.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.d("AsyncDeviceMenuTask", "async");

        return "ok";
    }


    /**
     * Use this instead of execute so the four arguments reach doInBackground in the order it casts
     * them.
     */
    public void executeParams(CDevice device, OvenCookStatus status, List<DeviceFunction> menuList, boolean isBell) {
        super.execute(device, status, menuList, isBell);
    }
}
