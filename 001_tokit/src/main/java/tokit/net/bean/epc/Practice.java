/*
 * Describes one way of cooking an ingredient, which Gson fills from the "id", "name", "icon" and
 * "cookScript" keys; callers read it through the getters. The cook script string is kept unchanged
 * and returned by getCookProfile. As a Parcelable, writeToParcel writes id, name, icon and cook
 * script in that order, and the parcel constructor reads them back in the same order.
 */
package tokit.net.bean.epc;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Class: 做法. a way to cook the ingredient; its detail carries the cook profile.
 */
public class Practice implements Parcelable {
    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("icon")
    private String mIcon;
    @SerializedName("cookScript")
    private String mCookProfile;

    public Practice() {
    }

    /**
     * The three strings have the same type, so a change in order would go unnoticed and quietly
     * shift each value into the wrong field.
     */
    protected Practice(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mIcon = in.readString();
        mCookProfile = in.readString();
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

    public String getCookProfile() {
        return mCookProfile;
    }

    public static final Creator<Practice> CREATOR = new Creator<Practice>() {
        @Override
        public Practice createFromParcel(Parcel in) {
            return new Practice(in);
        }

        @Override
        public Practice[] newArray(int size) {
            return new Practice[size];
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
        dest.writeString(mCookProfile);
    }
}
