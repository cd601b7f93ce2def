// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.abstractdevice;

import com.miot.common.device.Device;
import com.miot.common.device.firmware.MiotFirmware;
import com.miot.common.people.OwnerInfo;

/** A device as the cloud lists it for the logged-in account (a snapshot taken when listed). */
public class AbstractDevice {
    private final Device device;
    private final String deviceId;
    private final String deviceModel;
    private final String name;
    private final String address;
    private final boolean online;
    private final Device.Ownership ownership;
    private final OwnerInfo ownerInfo;
    private final MiotFirmware miotFirmware;

    public AbstractDevice(Device device, String deviceId, String deviceModel, String name, String address,
                          boolean online, Device.Ownership ownership, OwnerInfo ownerInfo,
                          MiotFirmware miotFirmware) {
        this.device = device;
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
        this.name = name;
        this.address = address;
        this.online = online;
        this.ownership = ownership;
        this.ownerInfo = ownerInfo;
        this.miotFirmware = miotFirmware;
    }

    public Device getDevice() {
        return device;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public boolean isOnline() {
        return online;
    }

    public Device.Ownership getOwnership() {
        return ownership;
    }

    /** Null when nobody owns the device. */
    public OwnerInfo getOwnerInfo() {
        return ownerInfo;
    }

    public MiotFirmware getMiotFirmware() {
        return miotFirmware;
    }
}
