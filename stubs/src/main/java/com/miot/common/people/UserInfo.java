// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.people;

import android.os.Parcel;
import android.os.Parcelable;

/** A Xiaomi account's public profile; an empty MiId means "no such user". */
public class UserInfo implements Parcelable {
    private final String miId;
    private final String nickName;
    private final String icon320;

    public UserInfo(String miId, String nickName, String icon320) {
        this.miId = miId;
        this.nickName = nickName;
        this.icon320 = icon320;
    }

    protected UserInfo(Parcel in) {
        miId = in.readString();
        nickName = in.readString();
        icon320 = in.readString();
    }

    public String getMiId() {
        return miId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getIcon320() {
        return icon320;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(miId);
        dest.writeString(nickName);
        dest.writeString(icon320);
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
