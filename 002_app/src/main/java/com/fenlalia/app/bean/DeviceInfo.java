/*
 * Device product information that can travel in a Parcel. writeToParcel writes the id, five
 * strings, then proGroupId. The anonymous CREATOR reads them back in that same order into an
 * instance made by the implicit no-arg constructor. toString lists every field for logging.
 */
package com.fenlalia.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备信息
 */

public class DeviceInfo implements Parcelable {

    public int id;
    public String proName;
    public String proModel;
    public String proIcon;
    public String proType;
    public String proDes;
    public int proGroupId;

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "id=" + id +
                ", proName='" + proName + '\'' +
                ", proModel='" + proModel + '\'' +
                ", proIcon='" + proIcon + '\'' +
                ", proType='" + proType + '\'' +
                ", proDes='" + proDes + '\'' +
                ", proGroupId='" + proGroupId + '\'' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in CREATOR.createFromParcel, or fields are filled
        // from the wrong position.
        dest.writeInt(id);
        dest.writeString(proName);
        dest.writeString(proModel);
        dest.writeString(proIcon);
        dest.writeString(proType);
        dest.writeString(proDes);
        dest.writeInt(proGroupId);
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            // There is no Parcel constructor. Fields are assigned one by one, in the order
            // writeToParcel wrote them.
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.id = source.readInt();
            deviceInfo.proName = source.readString();
            deviceInfo.proModel = source.readString();
            deviceInfo.proIcon = source.readString();
            deviceInfo.proType = source.readString();
            deviceInfo.proDes = source.readString();
            deviceInfo.proGroupId = source.readInt();
            return deviceInfo;
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            // Allocates an array of nulls of the given size.
            return new DeviceInfo[size];
        }
    };


}
