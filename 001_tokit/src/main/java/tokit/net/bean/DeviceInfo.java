package tokit.net.bean;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {

    @SerializedName("userId")
    public String userId;

    @SerializedName("model")
    public String model;

    /**
     * JSON deviceNo is read into did; userId here is a String, unlike the long in DeviceFunction.
     */
    @SerializedName("deviceNo")
    public String did;

    @SerializedName("elevation")
    public float elevation;

    @SerializedName("city")
    public String city;

    @SerializedName("watermarkSwitch")
    public boolean watermarkSwitch;

    @SerializedName("cameraSwitch")
    public boolean cameraSwitch;
}
