/*
 * Holds one user-designed recipe as Gson reads it from JSON, with each field bound to a JSON key
 * by @SerializedName rather than by its Java name. The pressure settings sit in a nested
 * CustomerFunctionDetail taken from the customFunctionPressureVo object. Getters and setters only
 * store and return fields, with no checks.
 */
package tokit.net.bean.epc;

import com.google.gson.annotations.SerializedName;

/**
 * Class: 用户设计的菜谱
 */
public class CustomerFunction {
    /**
     * Gson fills fields by reflection through these key names, so a key missing from the JSON
     * leaves the ints at 0 and the strings and nested detail at null.
     */
    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    /**
     * The JSON key cookScript is kept here under the name cookProfile; the annotation value, not
     * the field name, decides which key is read.
     */
    @SerializedName("cookScript")
    private String mCookProfile;
    @SerializedName("customFunctionPressureVo")
    private CustomerFunctionDetail mCustomerFunctionDetail;
    @SerializedName("proGroupId")
    private int mProGroupId;
    @SerializedName("proGroupName")
    private String mProGroupName;
    @SerializedName("proGroupType")
    private String mProGroupType;

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setCookProfile(String cookProfile) {
        mCookProfile = cookProfile;
    }

    public String getCookProfile() {
        return mCookProfile;
    }

    public void setCustomerFunctionDetail(CustomerFunctionDetail customerFunctionDetail) {
        mCustomerFunctionDetail = customerFunctionDetail;
    }

    public CustomerFunctionDetail getCustomerFunctionDetail() {
        return mCustomerFunctionDetail;
    }

    public void setProGroupId(int proGroupId) {
        mProGroupId = proGroupId;
    }

    public int getProGroupId() {
        return mProGroupId;
    }

    public void setProGroupName(String proGroupName) {
        mProGroupName = proGroupName;
    }

    public String getProGroupName() {
        return mProGroupName;
    }

    public void setProGroupType(String proGroupType) {
        mProGroupType = proGroupType;
    }

    public String getProGroupType() {
        return mProGroupType;
    }

    @Override
    public String toString() {
        // The nested detail is printed through its own toString, and a null detail prints as null.
        return "CustomerFunction{" +
            "mId=" + mId +
            ", mName='" + mName + '\'' +
            ", mCookProfile='" + mCookProfile + '\'' +
            ", mCustomerFunctionDetail=" + mCustomerFunctionDetail +
            ", mProGroupId=" + mProGroupId +
            ", mProGroupName='" + mProGroupName + '\'' +
            ", mProGroupType='" + mProGroupType + '\'' +
            '}';
    }
}
