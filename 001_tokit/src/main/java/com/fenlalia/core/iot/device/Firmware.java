package com.fenlalia.core.iot.device;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Firmware versions of a device as the cloud reports them.
 */
public class Firmware implements Parcelable {

    private String currentVersion;
    private String latestVersion;
    private String description;

    public Firmware() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Firmware(Parcel in) {
        currentVersion = in.readString();
        latestVersion = in.readString();
        description = in.readString();
    }

    public static final Creator<Firmware> CREATOR = new Creator<Firmware>() {
        @Override
        public Firmware createFromParcel(Parcel in) {
            return new Firmware(in);
        }

        @Override
        public Firmware[] newArray(int size) {
            return new Firmware[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currentVersion);
        dest.writeString(latestVersion);
        dest.writeString(description);
    }

    /**
     * True when a latest version is known and differs from the current one, e.g. "1.0.2" and
     * "1.0.5". An empty or missing latest version never counts as an update.
     */
    public boolean isUpdate() {
        return latestVersion != null && latestVersion.length() > 0 && !latestVersion.equals(currentVersion);
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
