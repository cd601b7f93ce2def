/*
 * Builds the app's CDevice model from a Miot SDK AbstractDevice in one of two ways.
 * createWanDevice copies online state, device ID, model, name, address, ownership and owner user
 * ID. createWifiDevice copies only name, model and address, and marks the device as not owned and
 * offline.
 */
package com.fenlalia.app.manager.device;

import com.miot.common.abstractdevice.AbstractDevice;
import com.miot.common.device.Device;
import com.fenlalia.core.iot.device.CDevice;

/**
 * CDevice工厂
 *
 */
public class CDeviceFactory {
    public static CDevice createWanDevice(AbstractDevice device) {
        
        CDevice cDevice = new CDevice();
        cDevice.setOnline(device.isOnline());
        cDevice.setDid(device.getDeviceId());
        cDevice.setModel(device.getDeviceModel());
        cDevice.setName(device.getName());
        // A device counts as owned only when its ownership is MINE; any other ownership value
        // gives false.
        cDevice.setOwn(device.getOwnership() == Device.Ownership.MINE);
        cDevice.setAddress(device.getAddress());
        // Owner info can be absent, and the userId on the CDevice is then left unset.
        if (device.getOwnerInfo() != null) {
            cDevice.setUserId(device.getOwnerInfo().getUserId());
        }
        return cDevice;
    }

    public static CDevice createWifiDevice(AbstractDevice device) {
        
        CDevice cDevice = new CDevice();
        cDevice.setName(device.getName());
        cDevice.setModel(device.getDeviceModel());
        cDevice.setAddress(device.getAddress());
        cDevice.setOwn(false);
        cDevice.setOnline(false);
        return cDevice;
    }
}
