/*
 * One stage of an oven program: bottom and top tube temperatures, fan temperature, heating and fan
 * modes, and a duration. Gson fills the stage from JSON, and it is parceled field by field. The
 * constructor and writeToParcel must keep the same field order.
 */
package tokit.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OvenFunctionStep implements Parcelable {

    public OvenFunctionStep() {
    }

    //底管温度
    @SerializedName("bottomTubeTemp")
    public int bottomTubeTemp;
    //顶管温度
    @SerializedName("topTubeTemp")
    public int topTubeTemp;
    @SerializedName("windTemp")
    public int windTemp;
    @SerializedName("warmMode")
    public String warmMode;
    @SerializedName("windMode")
    public String windMode;
    @SerializedName("duration")
    public int duration;

    /**
     * Because the field is transient, Gson neither reads nor writes index, so it is set only in
     * code, yet it is still copied through the parcel.
     */
    public transient int index;


    /**
     * Mirrors writeToParcel by reading the seven values in the order they were written, with index
     * last.
     */
    protected OvenFunctionStep(Parcel in) {
        bottomTubeTemp = in.readInt();
        topTubeTemp = in.readInt();
        windTemp = in.readInt();
        warmMode = in.readString();
        windMode = in.readString();
        duration = in.readInt();
        index = in.readInt();
    }

    public static final Creator<OvenFunctionStep> CREATOR = new Creator<OvenFunctionStep>() {
        @Override
        public OvenFunctionStep createFromParcel(Parcel in) {
            return new OvenFunctionStep(in);
        }

        @Override
        public OvenFunctionStep[] newArray(int size) {
            return new OvenFunctionStep[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bottomTubeTemp);
        dest.writeInt(topTubeTemp);
        dest.writeInt(windTemp);
        dest.writeString(warmMode);
        dest.writeString(windMode);
        dest.writeInt(duration);
        dest.writeInt(index);
    }

    @Override
    public String toString() {
        // Prints every field, including index.
        return "OvenFunctionStep{" +
                "bottomTubeTemp=" + bottomTubeTemp +
                ", topTubeTemp=" + topTubeTemp +
                ", windTemp=" + windTemp +
                ", warmMode='" + warmMode + '\'' +
                ", windMode='" + windMode + '\'' +
                ", duration=" + duration +
                ", index=" + index +
                '}';
    }
}
