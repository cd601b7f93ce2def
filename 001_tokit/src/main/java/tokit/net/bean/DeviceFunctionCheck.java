package tokit.net.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * JSON businessId is read into id and deviceList into devices; each Device holds deviceNo as did.
 */
public class DeviceFunctionCheck {
    public static class Device {
        @SerializedName("deviceNo")
        public String  did;

        @SerializedName("model")
        public String  model;

        @SerializedName("isExist")
        public boolean isExist;
    }

    @SerializedName("businessId")
    public int         id;

    @SerializedName("deviceList")
    public List<Device> devices;
}
