package com.fenlalia.app.bean;

import com.google.gson.annotations.SerializedName;

/**
 * An official (built-in) cooking function of a device group, as listed on the kitchen page
 * (CookerIndex.officialFunctions). Same JSON as the plug-in's tokit.net.bean.DeviceFunction.
 */
public class DeviceFunction {

    private long id;
    @SerializedName(value = "functionName", alternate = {"name"})
    private String functionName;
    private String icon;

    public long getId() {
        return id;
    }

    public String getFunctionName() {
        return functionName;
    }

    public String getIcon() {
        return icon;
    }
}
