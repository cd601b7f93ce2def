/*
 * Holds a province, city and district, each as a numeric id plus a display name, filled from JSON
 * by Gson through the serialized key names.
 */
package tokit.net.bean;

import com.google.gson.annotations.SerializedName;

public class AddressInfo {

    @SerializedName("provinceId")
    public int provinceId;

    @SerializedName("provinceName")
    public String provinceName;

    @SerializedName("cityId")
    public int cityId;

    @SerializedName("cityName")
    public String cityName;

    @SerializedName("districtId")
    public int districtId;

    @SerializedName("districtName")
    public String districtName;
}
