/*
 * One step of a recipe, with its text, media links, step type and duration, and two step flags. It
 * is parceled field by field so that it can travel inside RecipeDetailInfo's step array, and the
 * constructor and writeToParcel share one field order.
 */
package tokit.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecipeStep implements Parcelable {
    public int id;
    public String content;
    public String delFlag;
    public String proGroupType;
    public int recipeId;
    public String coverUrl;
    public String videoUrl;
    public boolean isVideo;
    /**
     * Starts empty rather than null, but a parceled null string still reads back as null.
     */
    public String stepType = "";
    /**
     * The default of 2 holds only until something assigns the field; the parcel constructor
     * overwrites it with the stored value.
     */
    public int stepDuration = 2;
    public boolean isFirstCookStep;
    public boolean isSpecialStep;
    public int countDownTime;

    /**
     * Reads in writeToParcel's order: ids and text, media, stepType and stepDuration, then the two
     * flags.
     */
    protected RecipeStep(Parcel in) {
        id = in.readInt();
        content = in.readString();
        delFlag = in.readString();
        proGroupType = in.readString();
        recipeId = in.readInt();
        coverUrl = in.readString();
        videoUrl = in.readString();
        isVideo = in.readByte() != 0;

        stepType = in.readString();
        stepDuration = in.readInt();

        // Each flag is one byte, and any nonzero value reads as true.
        isFirstCookStep = in.readByte() != 0;
        isSpecialStep = in.readByte() != 0;
    }


    public static final Creator<RecipeStep> CREATOR = new Creator<RecipeStep>() {
        @Override
        public RecipeStep createFromParcel(Parcel in) {
            return new RecipeStep(in);
        }

        @Override
        public RecipeStep[] newArray(int size) {
            return new RecipeStep[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(content);
        dest.writeString(delFlag);
        dest.writeString(proGroupType);
        dest.writeInt(recipeId);
        dest.writeString(coverUrl);
        dest.writeString(videoUrl);
        dest.writeByte((byte) (isVideo ? 1 : 0));

        dest.writeString(stepType);
        dest.writeInt(stepDuration);
        dest.writeByte((byte) (isFirstCookStep ? 1 : 0));
        dest.writeByte((byte) (isSpecialStep ? 1 : 0));

    }
}
