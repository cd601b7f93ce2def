/*
 * A cooking history record that can be sent through a Parcel. It also builds a display name that
 * joins the work name and the rice name. The Parcel constructor and writeToParcel must keep the
 * same order for all sixteen fields. CREATOR rebuilds instances from a Parcel through the
 * constructor.
 */
package com.fenlalia.app.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class CookHistoryInfo implements Parcelable {
    public int id;
    public int businessId;//作品ID
    public String cookName;//作品名称
    public String cookType;//作品类型: 0 菜谱，1 功能、 2 定制
    public String createTime;
    public int duration;//时长 单位：秒
    public int proId;//产品主键id
    public String proName;//产品名称
    public String recipeCover;//菜谱封面
    public int riceId;//米饭主键id
    public String riceName;//米饭名称
    public String iconUrl;//头像
    public String nickName;//用户昵称
    public int cookNo;//编号
    public int auditState;//审核状态
    public String delFlag;



    /**
     * Reads fields in the same order writeToParcel writes them. A change to one method must be
     * copied in the other.
     */
    protected CookHistoryInfo(Parcel in) {
        id = in.readInt();
        businessId = in.readInt();
        cookName = in.readString();
        cookType = in.readString();
        createTime = in.readString();
        duration = in.readInt();
        proId = in.readInt();
        proName = in.readString();
        recipeCover = in.readString();
        riceId = in.readInt();
        riceName = in.readString();
        iconUrl = in.readString();
        nickName = in.readString();
        cookNo = in.readInt();
        auditState = in.readInt();
        delFlag = in.readString();
    }


    /**
     * Android uses this to rebuild instances from a Parcel. newArray allocates an empty array of
     * the given size.
     */
    public static final Creator<CookHistoryInfo> CREATOR = new Creator<CookHistoryInfo>() {
        @Override
        public CookHistoryInfo createFromParcel(Parcel in) {
            return new CookHistoryInfo(in);
        }

        @Override
        public CookHistoryInfo[] newArray(int size) {
            return new CookHistoryInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(businessId);
        dest.writeString(cookName);
        dest.writeString(cookType);
        dest.writeString(createTime);
        dest.writeInt(duration);
        dest.writeInt(proId);
        dest.writeString(proName);
        dest.writeString(recipeCover);
        dest.writeInt(riceId);
        dest.writeString(riceName);
        dest.writeString(iconUrl);
        dest.writeString(nickName);
        dest.writeInt(cookNo);
        dest.writeInt(auditState);
        dest.writeString(delFlag);
    }


    /**
     * 拼装菜谱名字，形如“菜谱名 | 米饭名”
     */
    public String getCookName() {
        // This has a side effect: a null or empty cookName is replaced in the field itself by a
        // placeholder. After that, direct reads of the field and later parcels also carry the
        // placeholder.
        if (TextUtils.isEmpty(cookName)) {
            cookName = "未命名";
        }
        String cookAndRice;
        // Example: cookName "A" and riceName "B" give "A | B". If riceName is null or empty, the
        // result is just "A".
        if (!TextUtils.isEmpty(riceName)) {
            cookAndRice = cookName + " | " + riceName;
        } else {
            cookAndRice = cookName;
        }
        return cookAndRice;
    }
}
