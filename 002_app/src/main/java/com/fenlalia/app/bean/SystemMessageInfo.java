/*
 * Holds a message's fields and passes them between Android components as a Parcelable. Only eight
 * fields go through the parcel: id, read, title, type, userType, content, createTime and iconUrl.
 * They are read back in the order they are written. activityName, prizeType, receiveAddress,
 * endTime, hasAddress and confirm are not written, so a copy rebuilt through CREATOR holds them at
 * their defaults.
 */
package com.fenlalia.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 系统消息
 */
public class SystemMessageInfo implements Parcelable {

     public int id;

     public String createTime;

     public String read;

     public String title;

     public String type;

     public String content;

     public String userType;

     public String iconUrl;

     public String activityName;

     public String prizeType;

     public AddressInfo receiveAddress;

     public String endTime;

     public String hasAddress;

     public String confirm;

    /**
     * Reads in the order id, read, title, type, userType, content, createTime, iconUrl, mirroring
     * writeToParcel; the order in which the fields are declared plays no part.
     */
    protected SystemMessageInfo(Parcel in) {
        id = in.readInt();
        read = in.readString();
        title = in.readString();
        type = in.readString();
        userType = in.readString();
        content = in.readString();
        createTime = in.readString();
        iconUrl = in.readString();
    }

    /**
     * A field added to the parcel has to be written here and read at the same position in the
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(read);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(userType);
        dest.writeString(content);
        dest.writeString(createTime);
        dest.writeString(iconUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SystemMessageInfo> CREATOR = new Creator<SystemMessageInfo>() {
        @Override
        public SystemMessageInfo createFromParcel(Parcel in) {
            return new SystemMessageInfo(in);
        }

        @Override
        public SystemMessageInfo[] newArray(int size) {
            return new SystemMessageInfo[size];
        }
    };

}
