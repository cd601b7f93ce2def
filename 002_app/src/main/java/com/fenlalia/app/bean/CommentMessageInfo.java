/*
 * A comment record that can travel in a Parcel, for example between activities. The Parcel
 * constructor and writeToParcel are mirror images: fifteen fields in one fixed order, with ints
 * via readInt or writeInt and strings via readString or writeString. CREATOR rebuilds instances
 * through that constructor.
 */
package com.fenlalia.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评论详情
 */
public class CommentMessageInfo implements Parcelable {
    public int id;
    public String contents;
    public String commentType;
    public String coverImg;
    public String nickName;
    public String read;
    public int parentId;
    public String userIcon;
    public String type;
    public String commentTime;
    public int businessId;
    public int userId;
    public String delFlag;
    public String businessAuditState;
    public String businessDelFlag;

    /**
     * Fields are read in exactly the order writeToParcel writes them. To add or move a field,
     * change both methods the same way; otherwise every later field is read from the wrong
     * position.
     */
    protected CommentMessageInfo(Parcel in) {
        id = in.readInt();
        contents = in.readString();
        commentType = in.readString();
        coverImg = in.readString();
        nickName = in.readString();
        read = in.readString();
        parentId = in.readInt();
        userIcon = in.readString();
        type = in.readString();
        commentTime = in.readString();
        businessId = in.readInt();
        userId = in.readInt();
        delFlag = in.readString();
        businessAuditState = in.readString();
        businessDelFlag = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel. newArray only allocates an array of
     * nulls.
     */
    public static final Creator<CommentMessageInfo> CREATOR = new Creator<CommentMessageInfo>() {
        @Override
        public CommentMessageInfo createFromParcel(Parcel in) {
            return new CommentMessageInfo(in);
        }

        @Override
        public CommentMessageInfo[] newArray(int size) {
            return new CommentMessageInfo[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(contents);
        dest.writeString(commentType);
        dest.writeString(coverImg);
        dest.writeString(nickName);
        dest.writeString(read);
        dest.writeInt(parentId);
        dest.writeString(userIcon);
        dest.writeString(type);
        dest.writeString(commentTime);
        dest.writeInt(businessId);
        dest.writeInt(userId);
        dest.writeString(delFlag);
        dest.writeString(businessAuditState);
        dest.writeString(businessDelFlag);
    }
}
