/*
 * Describes one cooking function of a device, read from JSON by Gson and passed between Android
 * components as a Parcelable. Gson fills the fields from their serialized keys, and several keys
 * also accept an alternate name. The Parcel constructor and writeToParcel copy the same fields in
 * one fixed order. Nullable wrapper fields are preceded by a marker byte so that null survives the
 * round trip. The nested step and tip lists are parceled through their element types' CREATORs.
 */
package tokit.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DeviceFunction implements Parcelable {
    @SerializedName("id")
    public Long id;
    /**
     * Filled from either "functionName" or "name", whichever the JSON carries.
     */
    @SerializedName(value = "functionName", alternate = { "name" })
    public String functionName;

    @SerializedName("functionIntro")
    public String functionIntro;
    @SerializedName("functionTips")
    public String functionTips;
    @SerializedName("cookScript")
    public String cookScript;

    @SerializedName("icon")
    public String icon;
    @SerializedName("type")
    public String type;
    /**
     * Defaults to false through its initializer, but as a Boolean it may still hold null, and the
     * parcel form keeps that third state.
     */
    @SerializedName("allowEdit")
    public Boolean allowEdit = false;

    @SerializedName("sequence")
    public Integer sequence;
    /**
     * Read from "duration" or "defaultDuration"; as an int, it stays 0 when neither key is
     * present.
     */
    @SerializedName(value = "duration", alternate = { "defaultDuration" })
    public int duration;
    @SerializedName(value = "customFunctionInfos")
    public List<FunctionStep> steps;

    @SerializedName("proGroupType")
    public String proGroupType;
    @SerializedName("maxDuration")
    public int maxDuration;
    @SerializedName("minDuration")
    public int minDuration;

    //烤箱步骤模式
    @SerializedName(value = "officialFunctionOvenInfos", alternate = { "customFunctionOvenInfoList" })
    public ArrayList<OvenFunctionStep> modeStep;
    //烹饪提示
    @SerializedName("officialFunctionTipsIcons")
    public ArrayList<OvenFunctionTips> imageTips;
    //内建功能ID
    @SerializedName("defaultFunctionId")
    public int deviceFuncId;

    @SerializedName("userId")
    public long userId;
    /**
     * 是否为系统默认功能
     */
    public boolean isDeviceDef(){
        // True only for ids 1 through 8: deviceFuncId 8 gives true, while 9, 0 (the value when the
        // key is absent) and negative ids give false.
        return deviceFuncId > 0 && deviceFuncId < 9;
    }

    public DeviceFunction() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding, removing or moving a
     * field in one method without the other makes every later value misread.
     */
    protected DeviceFunction(Parcel in) {
        // A 0 marker means id was null; otherwise a long follows.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        functionName = in.readString();
        functionIntro = in.readString();
        functionTips = in.readString();
        cookScript = in.readString();
        icon = in.readString();
        type = in.readString();
        byte tmpAllowEdit = in.readByte();
        // The marker byte decodes as 0 to null, 1 to true, and any other value (written as 2) to
        // false.
        allowEdit = tmpAllowEdit == 0 ? null : tmpAllowEdit == 1;
        if (in.readByte() == 0) {
            sequence = null;
        } else {
            sequence = in.readInt();
        }
        duration = in.readInt();
        // Each list is rebuilt as a new ArrayList through its element type's CREATOR; a list
        // written as null by writeTypedList reads back as null.
        steps = in.createTypedArrayList(FunctionStep.CREATOR);
        proGroupType = in.readString();
        maxDuration = in.readInt();
        minDuration = in.readInt();
        modeStep = in.createTypedArrayList(OvenFunctionStep.CREATOR);
        imageTips = in.createTypedArrayList(OvenFunctionTips.CREATOR);
        deviceFuncId = in.readInt();
        userId = in.readLong();
    }

    @Override
    public String toString() {
        return "{" +
                "id=" + id +
                ", functionName='" + functionName + '\'' +
                '}';
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor.
     */
    public static final Creator<DeviceFunction> CREATOR = new Creator<DeviceFunction>() {
        @Override
        public DeviceFunction createFromParcel(Parcel in) {
            return new DeviceFunction(in);
        }

        @Override
        public DeviceFunction[] newArray(int size) {
            return new DeviceFunction[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(functionName);
        dest.writeString(functionIntro);
        dest.writeString(functionTips);
        dest.writeString(cookScript);
        dest.writeString(icon);
        dest.writeString(type);
        // Encodes allowEdit in three states as null 0, true 1 and false 2, matching the
        // constructor's decoding.
        dest.writeByte((byte) (allowEdit == null ? 0 : allowEdit ? 1 : 2));
        if (sequence == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(sequence);
        }
        dest.writeInt(duration);
        // writeTypedList also records a null list, so steps, modeStep and imageTips may be null
        // here.
        dest.writeTypedList(steps);
        dest.writeString(proGroupType);
        dest.writeInt(maxDuration);
        dest.writeInt(minDuration);
        dest.writeTypedList(modeStep);
        dest.writeTypedList(imageTips);
        dest.writeInt(deviceFuncId);
        dest.writeLong(userId);
    }
}
