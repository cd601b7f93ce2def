/*
 * Cooker settings attached to a recipe: the cooker type, default, maximum and minimum durations,
 * and the isAppointment flag. Gson maps the JSON keys onto shorter field names, and Parcel round
 * trips go through the constructor and writeToParcel. All numeric and boolean fields are wrappers,
 * so each one carries a marker byte that keeps null distinct from a real value.
 */
package tokit.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RecipeCooker implements Parcelable {
    @SerializedName("recipeCookerType")
    public String  type;
    @SerializedName("defaultDuration")
    public Integer duration;
    @SerializedName("isAppointment")
    public Boolean isAppointment;
    @SerializedName("maxDuration")
    public Integer maxDuration;
    @SerializedName("minDuration")
    public Integer minDuration;

    /**
     * Reads in writeToParcel's order: duration, isAppointment, maxDuration, minDuration, and type
     * last, unlike the order of the field declarations.
     */
    protected RecipeCooker(Parcel in) {
        // Marker 0 restores null, and marker 1 means an int follows; for duration 30 the parcel
        // holds byte 1 and then int 30.
        if (in.readByte() == 0) {
            duration = null;
        } else {
            duration = in.readInt();
        }
        byte tmpIsAppointment = in.readByte();
        // Byte 0 gives null, 1 gives true, and anything else gives false.
        isAppointment = tmpIsAppointment == 0 ? null : tmpIsAppointment == 1;
        if (in.readByte() == 0) {
            maxDuration = null;
        } else {
            maxDuration = in.readInt();
        }
        if (in.readByte() == 0) {
            minDuration = null;
        } else {
            minDuration = in.readInt();
        }
        type = in.readString();
    }

    public static final Creator<RecipeCooker> CREATOR = new Creator<RecipeCooker>() {
        @Override
        public RecipeCooker createFromParcel(Parcel in) {
            return new RecipeCooker(in);
        }

        @Override
        public RecipeCooker[] newArray(int size) {
            return new RecipeCooker[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (duration == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(duration);
        }
        // Writes isAppointment as one byte: null as 0, true as 1, false as 2.
        dest.writeByte((byte) (isAppointment == null ? 0 : isAppointment ? 1 : 2));
        if (maxDuration == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(maxDuration);
        }
        if (minDuration == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(minDuration);
        }
        // The type string goes last, where the constructor expects it.
        dest.writeString(type);
    }
}
