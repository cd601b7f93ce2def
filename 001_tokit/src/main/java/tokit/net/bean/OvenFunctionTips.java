/*
 * Holds one tip image string, which Gson fills from the "image" key, and carries it between
 * Android components as a Parcelable. The parcel constructor reads back the single string that
 * writeToParcel writes.
 */
package tokit.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** A cooking tip picture of a function (officialFunctionTipsIcons[]). */
public class OvenFunctionTips implements Parcelable {

    @SerializedName("image")
    public String image;

    public OvenFunctionTips() {
    }

    /**
     * Must read fields in the order writeToParcel writes them, so any new field belongs in both
     * places.
     */
    protected OvenFunctionTips(Parcel in) {
        image = in.readString();
    }

    public static final Creator<OvenFunctionTips> CREATOR = new Creator<OvenFunctionTips>() {
        @Override
        public OvenFunctionTips createFromParcel(Parcel in) {
            return new OvenFunctionTips(in);
        }

        @Override
        public OvenFunctionTips[] newArray(int size) {
            return new OvenFunctionTips[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
    }
}
