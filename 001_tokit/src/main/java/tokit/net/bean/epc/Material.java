/*
 * Carries an ingredient's id, name and icon, which Gson fills from the "id", "name" and "icon"
 * keys; callers read them only through the getters. As a Parcelable, writeToParcel writes id, name
 * and icon in that order, and the parcel constructor reads them back in the same order, so the two
 * must change together.
 */
package tokit.net.bean.epc;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Class: 食材. an ingredient of the pressure cooker's custom cook.
 */
public class Material implements Parcelable {
    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("icon")
    private String mIcon;

    public Material() {
    }

    /**
     * The int comes first, then the two strings; reading the strings in a different order would
     * swap name and icon.
     */
    protected Material(Parcel in) {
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

    public static final Creator<Material> CREATOR = new Creator<Material>() {
        @Override
        public Material createFromParcel(Parcel in) {
            return new Material(in);
        }

        @Override
        public Material[] newArray(int size) {
            return new Material[size];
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
