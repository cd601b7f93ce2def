/*
 * Holds a media entry tied to a device, with its cover image, video URL and duration, and passes
 * it between Android components as a Parcelable. The Parcel constructor reads the fields in the
 * order writeToParcel writes them, and CREATOR calls that constructor to rebuild instances.
 * Equality and hash code depend only on id, so two entries with the same id match in sets and list
 * lookups even when their other fields differ.
 */
package com.fenlalia.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OvenAlbum implements Parcelable {

    public int id;

    public String deviceNo;

    public String deviceModel;

    public String createTime;

    public long duration;

    public String coverImg;

    public String videoUrl;

    public String type;

    public int index;

    public boolean select = false;

    public OvenAlbum() { }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other shifts every later value.
     */
    protected OvenAlbum(Parcel in) {
        id = in.readInt();
        deviceNo = in.readString();
        deviceModel = in.readString();
        createTime = in.readString();
        duration = in.readLong();
        coverImg = in.readString();
        videoUrl = in.readString();
        type = in.readString();
        index = in.readInt();
        // The flag travels as one byte, 1 for true and 0 for false, so any nonzero byte reads back
        // as true.
        select = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(deviceNo);
        dest.writeString(deviceModel);
        dest.writeString(createTime);
        dest.writeLong(duration);
        dest.writeString(coverImg);
        dest.writeString(videoUrl);
        dest.writeString(type);
        dest.writeInt(index);
        dest.writeByte((byte) (select ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // Uses id alone, matching equals, so equal objects always share a hash.
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        // Anything that is not an OvenAlbum, including null, is unequal, since instanceof is false
        // for null.
        if (obj instanceof OvenAlbum) {
            OvenAlbum ovenAlbum = (OvenAlbum) obj;
            return ovenAlbum.id == id;
        } else {
            return false;
        }
    }

    public static final Creator<OvenAlbum> CREATOR = new Creator<OvenAlbum>() {
        @Override
        public OvenAlbum createFromParcel(Parcel in) {
            return new OvenAlbum(in);
        }

        @Override
        public OvenAlbum[] newArray(int size) {
            return new OvenAlbum[size];
        }
    };

    /**
     * The select flag is not part of the text.
     */
    @Override
    public String toString() {
        return "OvenAlbum{" +
                "id=" + id +
                ", deviceNo='" + deviceNo + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", createTime='" + createTime + '\'' +
                ", duration=" + duration +
                ", coverImg='" + coverImg + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", type='" + type + '\'' +
                ", index=" + index +
                '}';
    }
}
