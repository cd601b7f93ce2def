/*
 * Callback for EPCDeviceStatusAdapter: card taps call onItemClick and action-button taps call
 * onClickAction, each with the bound device and status.
 */
package com.fenlalia.app.adapter.epcooker;

import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.status.EPCookStatus;

public interface OnEPCDeviceStatusAdapterListener {
    void onItemClick(EPCDeviceStatusAdapter adapter, CDevice device, EPCookStatus cookStatus);

    void onClickAction(EPCDeviceStatusAdapter adapter, CDevice device, EPCookStatus cookStatus);
}
