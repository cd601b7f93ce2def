/*
 * A device group with its FAQ list, passed in a Parcel. The constructor reads the two group
 * strings and then a typed list. writeToParcel writes the same three parts in the same order, and
 * CREATOR rebuilds instances through the constructor.
 */
package com.fenlalia.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * FAQ主界面右侧RecyclerView的数据模型
 */

public class FAQDeviceInfo implements Parcelable {
    public String proGroupName;
    public String proGroupType;
    public List<FAQInfo> faqList;

    protected FAQDeviceInfo(Parcel in) {
        proGroupName = in.readString();
        proGroupType = in.readString();
        // Builds the list with FAQInfo.CREATOR. This pairs with writeTypedList in writeToParcel,
        // so FAQInfo must stay Parcelable.
        faqList = in.createTypedArrayList(FAQInfo.CREATOR);
    }

    public static final Creator<FAQDeviceInfo> CREATOR = new Creator<FAQDeviceInfo>() {
        @Override
        public FAQDeviceInfo createFromParcel(Parcel in) {
            return new FAQDeviceInfo(in);
        }

        @Override
        public FAQDeviceInfo[] newArray(int size) {
            return new FAQDeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(proGroupName);
        dest.writeString(proGroupType);
        // writeTypedList accepts a null list, and the matching read then returns null.
        dest.writeTypedList(faqList);
    }
}
