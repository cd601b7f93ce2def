/*
 * Lets a FAQ entry travel in an Intent or Bundle by writing its three fields to a Parcel and
 * reading them back.
 */
package com.fenlalia.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One question and its answer in a device group's FAQ (FAQDeviceInfo.faqList).
 */
public class FAQInfo implements Parcelable {
    public int id;
    public String question;
    public String answer;

    public FAQInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes: id, question, answer; changing one order
     * without the other mixes the fields up.
     */
    protected FAQInfo(Parcel in) {
        id = in.readInt();
        question = in.readString();
        answer = in.readString();
    }

    public static final Creator<FAQInfo> CREATOR = new Creator<FAQInfo>() {
        @Override
        public FAQInfo createFromParcel(Parcel in) {
            return new FAQInfo(in);
        }

        @Override
        public FAQInfo[] newArray(int size) {
            return new FAQInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are held.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(question);
        dest.writeString(answer);
    }
}
