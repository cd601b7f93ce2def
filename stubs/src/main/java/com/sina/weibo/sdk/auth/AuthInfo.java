// Stand-in for the Sina Weibo SDK: the app's Weibo key, redirect address and scope.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class AuthInfo implements Parcelable {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    /**
     * The context is ignored here; the Weibo SDK's AuthInfo also takes the app's package name and
     * signing key hash from it.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    private AuthInfo(Parcel in) {
        appKey = in.readString();
        redirectUrl = in.readString();
        scope = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appKey);
        dest.writeString(redirectUrl);
        dest.writeString(scope);
    }

    public static final Creator<AuthInfo> CREATOR = new Creator<AuthInfo>() {
        @Override
        public AuthInfo createFromParcel(Parcel in) {
            return new AuthInfo(in);
        }

        @Override
        public AuthInfo[] newArray(int size) {
            return new AuthInfo[size];
        }
    };
}
