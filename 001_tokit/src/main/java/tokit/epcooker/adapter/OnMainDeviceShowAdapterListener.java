/*
 * Receives taps on MainDeviceShowAdapter data slots, never on its empty placeholders.
 */
package tokit.epcooker.adapter;

import tokit.net.bean.DeviceFunction;

/**
 * 主设备展现的监听
 */

public interface OnMainDeviceShowAdapterListener {
    void onItemClick(MainDeviceShowAdapter adapter, DeviceFunction deviceFunction);
}
