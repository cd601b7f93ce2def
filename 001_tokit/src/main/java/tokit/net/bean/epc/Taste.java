/*
 * Describes a texture choice, which Gson fills from the "id", "name" and "icon" keys; callers read
 * it only through the getters. As a Parcelable, writeToParcel writes id, name and icon in that
 * order, and the parcel constructor reads them back in the same order, so the two must change
 * together.
 */
package tokit.net.bean.epc;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Class: 口感. a texture; the id is the server's texture id, not the profile's taste byte.
 */
public class Taste implements Parcelable {
    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("icon")
    private String mIcon;

    public Taste() {
    }

    /**
     * The int comes first, then name and icon; swapping the two string reads would exchange them
     * without any error.
     */
    protected Taste(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mIcon = in.readString();
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getIcon() {
        return mIcon;
    }

    public static final Creator<Taste> CREATOR = new Creator<Taste>() {
        @Override
        public Taste createFromParcel(Parcel in) {
            return new Taste(in);
        }

        @Override
        public Taste[] newArray(int size) {
            return new Taste[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mIcon);
    }
}
