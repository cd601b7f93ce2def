/*
 * Plain data for a device product: icon, name, model and the group it belongs to.
 */
package com.fenlalia.app.bean;

public class DeviceProduct {

    public String proIcon;
    public String proName;

    public String proModel;

    public DeviceProductGroup productGroup;

}
