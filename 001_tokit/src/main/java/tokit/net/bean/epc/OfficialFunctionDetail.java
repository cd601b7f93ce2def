/*
 * Holds an official recipe's detail as parsed by Gson: name, intro, tips, icon, cook script and
 * the list of Taste entries it supports, with each field bound to its JSON key by @SerializedName.
 * Values are only stored and returned.
 */
package tokit.net.bean.epc;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class: 官方菜谱详情。
 */
public class OfficialFunctionDetail {
    @SerializedName("id")
    private int mId;
    /**
     * The key cookScript lands in mCookProfile, the same key-to-field mapping the user recipe
     * classes use.
     */
    @SerializedName("cookScript")
    private String mCookProfile;
    @SerializedName("functionIntro")
    private String mIntroduction;
    @SerializedName("functionName")
    private String mName;
    @SerializedName("functionTips")
    private String mTips;
    @SerializedName("icon")
    private String mIcon;
    // 可支持的口感列表
    @SerializedName("textureList")
    private List<Taste> mTasteList;

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setCookProfile(String cookProfile) {
        mCookProfile = cookProfile;
    }

    public String getCookProfile() {
        return mCookProfile;
    }

    public void setIntroduction(String introduction) {
        mIntroduction = introduction;
    }

    public String getIntroduction() {
        return mIntroduction;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setTips(String tips) {
        mTips = tips;
    }

    public String getTips() {
        return mTips;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setTasteList(List<Taste> tasteList) {
        mTasteList = tasteList;
    }

    /**
     * Returns the stored list itself, so changes made by a caller change this object. It is null
     * when textureList is absent from the JSON and empty when the JSON gives an empty array.
     */
    public List<Taste> getTasteList() {
        return mTasteList;
    }

    @Override
    public String toString() {
        // The taste list prints through List.toString, which calls each Taste element's toString.
        return "OfficialFunctionDetail{" +
            "mId=" + mId +
            ", mCookProfile='" + mCookProfile + '\'' +
            ", mIntroduction='" + mIntroduction + '\'' +
            ", mName='" + mName + '\'' +
            ", mTips='" + mTips + '\'' +
            ", mIcon='" + mIcon + '\'' +
            ", mTasteList=" + mTasteList +
            '}';
    }
}
