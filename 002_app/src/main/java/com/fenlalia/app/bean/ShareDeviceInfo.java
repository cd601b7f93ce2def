/*
 * Plain holder of a shared device's state and name, both as strings.
 */
package com.fenlalia.app.bean;

public class ShareDeviceInfo {

    public String deviceState;

    public String deviceName;

}
