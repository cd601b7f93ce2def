/*
 * Carries the settings of a user-designed recipe as parsed by Gson: ids, names and icon strings
 * for the chosen ingredient, practice and texture, plus the cook script, an auto keep-warm flag
 * and a hold-pressure duration. Each JSON key is bound by @SerializedName, and the class only
 * stores and returns values, so any range or consistency rule must be kept by the code that builds
 * or reads it. CustomerFunction holds one instance of it.
 */
package tokit.net.bean.epc;

import com.google.gson.annotations.SerializedName;

/**
 * Class: 用户设计的菜谱详情。
 */
public class CustomerFunctionDetail {
    /**
     * Gson sets fields directly and does not go through these setters, so the setters serve only
     * code that builds an instance by hand.
     */
    @SerializedName("id")
    private int mId;
    /**
     * Read from the key cfId; nothing here ties it to a CustomerFunction id, so matching the two
     * is up to callers.
     */
    @SerializedName("cfId")
    private int mCustomerFunctionId;
    @SerializedName("name")
    private String mName;
    @SerializedName("cookScript")
    private String mCookProfile;
    /**
     * The ingredient keys map to the material fields, and further down the texture keys map to the
     * taste fields; the getter names follow the Java names, not the JSON keys.
     */
    @SerializedName("ingredientId")
    private int mMaterialId;
    @SerializedName("ingredientName")
    private String mMaterialName;
    @SerializedName("ingredientIcon")
    private String mMaterialIcon;
    @SerializedName("practiceId")
    private int mPracticeId;
    @SerializedName("practiceName")
    private String mPracticeName;
    @SerializedName("practiceIcon")
    private String mPracticeIcon;
    @SerializedName("textureId")
    private int mTasteId;
    @SerializedName("textureName")
    private String mTasteName;
    @SerializedName("textureIcon")
    private String mTasteIcon;
    // 自动保温
    @SerializedName("autoKeepWarm")
    private boolean isAutoKeepWarm;
    // 保压时长
    @SerializedName("holdPressureDuration")
    private int mHoldPressureDuration;

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setCustomerFunctionId(int customerFunctionId) {
        mCustomerFunctionId = customerFunctionId;
    }

    public int getCustomerFunctionId() {
        return mCustomerFunctionId;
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

    public void setMaterialId(int materialId) {
        mMaterialId = materialId;
    }

    public int getMaterialId() {
        return mMaterialId;
    }

    public void setMaterialName(String materialName) {
        mMaterialName = materialName;
    }

    public String getMaterialName() {
        return mMaterialName;
    }

    public void setMaterialIcon(String materialIcon) {
        mMaterialIcon = materialIcon;
    }

    public String getMaterialIcon() {
        return mMaterialIcon;
    }

    public void setPracticeId(int practiceId) {
        mPracticeId = practiceId;
    }

    public int getPracticeId() {
        return mPracticeId;
    }

    public void setPracticeName(String practiceName) {
        mPracticeName = practiceName;
    }

    public String getPracticeName() {
        return mPracticeName;
    }

    public void setPracticeIcon(String practiceIcon) {
        mPracticeIcon = practiceIcon;
    }

    public String getPracticeIcon() {
        return mPracticeIcon;
    }

    public void setTasteId(int tasteId) {
        mTasteId = tasteId;
    }

    public int getTasteId() {
        return mTasteId;
    }

    public void setTasteName(String tasteName) {
        mTasteName = tasteName;
    }

    public String getTasteName() {
        return mTasteName;
    }

    public void setTasteIcon(String tasteIcon) {
        mTasteIcon = tasteIcon;
    }

    public String getTasteIcon() {
        return mTasteIcon;
    }

    public void setAutoKeepWarm(boolean autoKeepWarm) {
        isAutoKeepWarm = autoKeepWarm;
    }

    /**
     * The getter shares the field's name isAutoKeepWarm; when the autoKeepWarm key is absent from
     * the JSON the field stays false.
     */
    public boolean isAutoKeepWarm() {
        return isAutoKeepWarm;
    }

    /**
     * Stored as given with no range check; this class fixes no unit, and a missing key leaves 0.
     */
    public void setHoldPressureDuration(int holdPressureDuration) {
        this.mHoldPressureDuration = holdPressureDuration;
    }

    public int getHoldPressureDuration() {
        return mHoldPressureDuration;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes, and a null string prints as 'null', which can look
        // like a real value in logs.
        return "CustomerFunctionDetail{" +
            "mId=" + mId +
            ", mCustomerFunctionId=" + mCustomerFunctionId +
            ", mName='" + mName + '\'' +
            ", mCookProfile='" + mCookProfile + '\'' +
            ", mMaterialId=" + mMaterialId +
            ", mMaterialName='" + mMaterialName + '\'' +
            ", mMaterialIcon='" + mMaterialIcon + '\'' +
            ", mPracticeId=" + mPracticeId +
            ", mPracticeName='" + mPracticeName + '\'' +
            ", mPracticeIcon='" + mPracticeIcon + '\'' +
            ", mTasteId=" + mTasteId +
            ", mTasteName='" + mTasteName + '\'' +
            ", mTasteIcon='" + mTasteIcon + '\'' +
            ", isAutoKeepWarm=" + isAutoKeepWarm +
            ", mHoldPressureDuration=" + mHoldPressureDuration +
            '}';
    }
}
