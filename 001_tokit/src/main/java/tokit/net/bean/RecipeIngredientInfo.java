/*
 * One ingredient row of a recipe, parceled as nine values in declaration order, with allowedEdit
 * stored as a single byte. RecipeDetailInfo carries these rows inside its parcelable ingredient
 * array.
 */
package tokit.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecipeIngredientInfo implements Parcelable {
    public int id;
    public String addTime;
    public boolean allowedEdit;
    public String delFlag;
    public String name;
    public String quality;
    public int recipeId;
    public String type;
    public String coverImg;

    /**
     * Must read in the order writeToParcel writes; allowedEdit is true for any nonzero byte.
     */
    protected RecipeIngredientInfo(Parcel in) {
        id = in.readInt();
        addTime = in.readString();
        allowedEdit = in.readByte() != 0;
        delFlag = in.readString();
        name = in.readString();
        quality = in.readString();
        recipeId = in.readInt();
        type = in.readString();
        coverImg = in.readString();
    }

    /**
     * Used through RecipeIngredientInfo's class loader when RecipeDetailInfo rebuilds its
     * ingredient array.
     */
    public static final Creator<RecipeIngredientInfo> CREATOR = new Creator<RecipeIngredientInfo>() {
        @Override
        public RecipeIngredientInfo createFromParcel(Parcel in) {
            return new RecipeIngredientInfo(in);
        }

        @Override
        public RecipeIngredientInfo[] newArray(int size) {
            return new RecipeIngredientInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(addTime);
        // Stores true as 1 and false as 0.
        dest.writeByte((byte) (allowedEdit ? 1 : 0));
        dest.writeString(delFlag);
        dest.writeString(name);
        dest.writeString(quality);
        dest.writeInt(recipeId);
        dest.writeString(type);
        dest.writeString(coverImg);
    }
}
