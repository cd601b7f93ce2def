/*
 * Arguments for opening a work's detail screen, carried in a Parcel. Callers fill the public int
 * fields through the no-arg constructor. writeToParcel writes the seven ints in declaration order,
 * and the Parcel constructor reads them back in that same order.
 */
package com.fenlalia.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 跳转到作品详情时需要传递的数据
 */
public class OpusIntentInfo implements Parcelable {

    public int curPage;
    public int type;
    public int position;//当前点击的位置
    public int actionId;//活动id
    public int kolUserId;
    public int offset;
    //数据来源类型  0：菜谱，1：功能
    //当type==0(菜谱)时，数据来源： 0： 达人直播  1：活动 2：搜索 3：用户详情
    //当type==1(功能)时，数据来源： 0:官方功能 3：用户详情 4：达人直播

    //传递过来的参数opusId
    public int opusId;

    /**
     * Declaring the Parcel constructor removes the implicit no-arg one, so it is restated here.
     */
    public OpusIntentInfo() {
        super();
    }

    /**
     * Reads the seven ints in the order writeToParcel writes them. Reordering either method shifts
     * the values into the wrong fields.
     */
    public OpusIntentInfo(Parcel in) {
        curPage = in.readInt();
        type = in.readInt();
        position = in.readInt();
        actionId = in.readInt();
        kolUserId = in.readInt();
        offset = in.readInt();
        opusId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(curPage);
        dest.writeInt(type);
        dest.writeInt(position);
        dest.writeInt(actionId);
        dest.writeInt(kolUserId);
        dest.writeInt(offset);
        dest.writeInt(opusId);
    }

    /**
     * Android uses this to rebuild instances from a Parcel. newArray allocates an array of nulls.
     */
    public static final Creator<OpusIntentInfo> CREATOR = new Creator<OpusIntentInfo>() {
        @Override
        public OpusIntentInfo createFromParcel(Parcel in) {
            return new OpusIntentInfo(in);
        }

        @Override
        public OpusIntentInfo[] newArray(int size) {
            return new OpusIntentInfo[size];
        }
    };

}
