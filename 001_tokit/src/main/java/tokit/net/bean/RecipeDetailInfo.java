/*
 * Full detail of one recipe: metadata, media links, ingredient and step lists, cooker settings and
 * the cook scripts. weighCookscript also accepts an alternate JSON key. For Parcel transfer,
 * writeToParcel turns the ingredient and step lists into parcelable arrays, and the constructor
 * turns them back into lists, reading every value in the order it was written. recipeCooker is
 * nested last, in its own parcel format.
 */
package tokit.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecipeDetailInfo implements Parcelable {


    public int id;
    public boolean isCollect;
    public List<RecipeIngredientInfo> ingredients; // 食材
    public int userId;
    /* ----------------- recipe data-------------*/
    public String name;
    public String coverImg;
    public int auditState;
    public int skimCount;
    public String type;

    public boolean isVideo;
    public String videoUrl;
    public String firstFrame;

    public int duration;
    public String proType;
    public String description;
    public String tips;
    public RecipeCooker recipeCooker;
    public List<RecipeStep> steps;
    /* ----------------- user data-------------*/
    public String offUserIcon;


    /**
     * The read order here must match writeToParcel exactly; the two cook scripts and recipeCooker,
     * though declared at the bottom of the class, sit at the end of the stream.
     */
    protected RecipeDetailInfo(Parcel in) {
        id = in.readInt();
        auditState = in.readInt();
        coverImg = in.readString();
        description = in.readString();
        duration = in.readInt();
        firstFrame = in.readString();
        isVideo = in.readByte() != 0;
        name = in.readString();
        proType = in.readString();
        skimCount = in.readInt();
        tips = in.readString();
        type = in.readString();
        videoUrl = in.readString();
        userId = in.readInt();
        // The class loader lets Parcel find RecipeIngredientInfo's CREATOR for each element of the
        // array.
        Parcelable[] parcelables = in.readParcelableArray(RecipeIngredientInfo.class.getClassLoader());
        if (parcelables != null) {
            // Copies the elements into a typed array and wraps it with Arrays.asList, giving a
            // fixed-size list: set works, but add or remove throws UnsupportedOperationException.
            ingredients = Arrays.asList(Arrays.asList(parcelables).toArray(new RecipeIngredientInfo[parcelables.length]));
        }


        Parcelable[] stepArray = in.readParcelableArray(RecipeStep.class.getClassLoader());
        if (parcelables != null) {
            steps = Arrays.asList(Arrays.asList(stepArray).toArray(new RecipeStep[stepArray.length]));
        }

        isCollect = in.readByte() != 0;
        offUserIcon = in.readString();

        cookscript = in.readString();
        weighCookscript = in.readString();

        // The loader lets readParcelable locate RecipeCooker's CREATOR; a null recipeCooker
        // written by writeParcelable reads back as null.
        recipeCooker = in.readParcelable(RecipeCooker.class.getClassLoader());
    }

    public static final Creator<RecipeDetailInfo> CREATOR = new Creator<RecipeDetailInfo>() {
        @Override
        public RecipeDetailInfo createFromParcel(Parcel in) {
            return new RecipeDetailInfo(in);
        }

        @Override
        public RecipeDetailInfo[] newArray(int size) {
            return new RecipeDetailInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Replaces null lists with empty ones on this object before writing, so the arrays below
        // can be built and the receiver reads empty lists instead of null.
        if (ingredients == null) ingredients = new ArrayList<>();
        if (steps == null) steps = new ArrayList<>();

        dest.writeInt(id);
        dest.writeInt(auditState);
        dest.writeString(coverImg);
        dest.writeString(description);
        dest.writeInt(duration);
        dest.writeString(firstFrame);
        dest.writeByte((byte) (isVideo ? 1 : 0));
        dest.writeString(name);
        dest.writeString(proType);
        dest.writeInt(skimCount);
        dest.writeString(tips);
        dest.writeString(type);
        dest.writeString(videoUrl);

        dest.writeInt(userId);
        // Turns each list into a typed array so that writeParcelableArray can store every element
        // together with its class name.
        dest.writeParcelableArray(ingredients.toArray(new RecipeIngredientInfo[ingredients.size()]), flags);

        dest.writeParcelableArray(steps.toArray(new RecipeStep[steps.size()]), flags);

        dest.writeByte((byte) (isCollect ? 1 : 0));
        dest.writeString(offUserIcon);

        dest.writeString(cookscript);
        dest.writeString(weighCookscript);

        dest.writeParcelable(recipeCooker, flags);
    }

    /* ------------------ recipe cooking ---------------------*/

    public String cookscript;
    /**
     * Accepts either "weighCookscript" or "weightCookscript" from JSON; both cook scripts are
     * parceled right after offUserIcon.
     */
    @SerializedName(value = "weighCookscript", alternate = "weightCookscript")
    public String weighCookscript;
}
