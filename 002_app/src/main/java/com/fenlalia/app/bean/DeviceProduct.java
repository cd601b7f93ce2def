package com.fenlalia.app.bean;

public class DeviceProduct {

    public String proIcon;
    public String proName;

    /**
     * productGroup stays null when no group is supplied.
     */
    public String proModel;

    public DeviceProductGroup productGroup;

}
