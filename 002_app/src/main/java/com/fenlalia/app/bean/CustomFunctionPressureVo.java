/*
 * Parameters of one custom pressure-cooking function, mapped to JSON by Gson. Each private field
 * carries a SerializedName, so the JSON keys differ from the Java names: ingredient keys fill the
 * material fields, texture keys fill the taste fields and cfId fills mCustomerFunctionId. Plain
 * getters and setters read and write each field directly. toString dumps all fields for logging.
 */
package com.fenlalia.app.bean;

import com.google.gson.annotations.SerializedName;

public class CustomFunctionPressureVo {

    /**
     * Gson reads and writes JSON key id into mId. A Java field can be renamed freely, but changing
     * a SerializedName value changes which JSON key is used.
     */
    @SerializedName("id")
    private int mId;
    @SerializedName("cfId")
    private int mCustomerFunctionId;
    @SerializedName("name")
    private String mName;
    /**
     * The three ingredient keys map to the material fields.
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
    /**
     * The texture keys map to the taste fields, so JSON textureId ends up in mTasteId.
     */
    @SerializedName("textureId")
    private int mTasteId;
    @SerializedName("textureName")
    private String mTasteName;
    @SerializedName("textureIcon")
    private String mTasteIcon;
    /**
     * This is a primitive boolean, so if the JSON has no autoKeepWarm key, the value stays false.
     */
    @SerializedName("autoKeepWarm")
    private boolean isAutoKeepWarm;
    /**
     * This is a primitive int, so a missing key leaves 0.
     */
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

    /**
     * The parameter has the same name as the field, so this is needed to assign the field.
     */
    public void setAutoKeepWarm(boolean isAutoKeepWarm) {
        this.isAutoKeepWarm = isAutoKeepWarm;
    }

    /**
     * A boolean getter with the is prefix, returning the flag as stored.
     */
    public boolean isAutoKeepWarm() {
        return isAutoKeepWarm;
    }

    public void setHoldPressureDuration(int holdPressureDuration) {
        mHoldPressureDuration = holdPressureDuration;
    }

    public int getHoldPressureDuration() {
        return mHoldPressureDuration;
    }


    @Override
    public String toString() {
        // The log text starts with the label CustomerFunctionDetail, not the class name, so search
        // logs for that label.
        return "CustomerFunctionDetail{" +
                "mId=" + mId +
                ", mCustomerFunctionId=" + mCustomerFunctionId +
                ", mName='" + mName + '\'' +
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
