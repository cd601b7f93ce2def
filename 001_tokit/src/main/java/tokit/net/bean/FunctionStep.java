package tokit.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One step of a custom function (customFunctionInfos[]): a fire level or a temperature held for a
 * number of minutes. Parcelable: read order mirrors writeToParcel.
 */
public class FunctionStep implements Parcelable {

    /** Fire level 1..99, or the temperature in degrees. */
    @SerializedName("definedValue")
    public int value;
    /** Minutes. */
    @SerializedName("duration")
    public Integer duration;
    /**
     * Kept off the JSON like OvenFunctionStep.index: the low/high range of a temperature step, or
     * the step's place in a list.
     */
    public transient int tag;

    public FunctionStep() {
    }

    protected FunctionStep(Parcel in) {
        value = in.readInt();
        duration = in.readByte() == 0 ? null : in.readInt();
        tag = in.readInt();
    }

    /** The duration as "HH:mm". */
    public String getDuration() {
        int minutes = duration == null ? 0 : duration;
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    public static final Creator<FunctionStep> CREATOR = new Creator<FunctionStep>() {
        @Override
        public FunctionStep createFromParcel(Parcel in) {
            return new FunctionStep(in);
        }

        @Override
        public FunctionStep[] newArray(int size) {
            return new FunctionStep[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
        if (duration == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(duration);
        }
        dest.writeInt(tag);
    }

    @Override
    public String toString() {
        return "FunctionStep{value=" + value + ", duration=" + duration + ", tag=" + tag + '}';
    }
}
