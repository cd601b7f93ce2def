/*
 * A plain bean that holds one device's identity, state, owner and firmware. writeToParcel flattens
 * it field by field, and the Parcel constructor rebuilds it in the same order, with CREATOR as the
 * entry point Android uses. compareTo looks at level alone, so sorting a list of devices puts the
 * lowest levels first whatever their other fields.
 */
package com.fenlalia.core.iot.device;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device of the user's list. It crosses the binder between host and plug-in, so every field,
 * the firmware included, is written to the Parcel. The natural order is by level: the host gives
 * offline devices level 999 so they sort last.
 */
public class CDevice implements Parcelable, Comparable<CDevice> {

    private String did;
    private String model;
    private String name;
    private boolean online;
    private boolean own;
    private String address;
    private String userId;
    private Firmware firmware;
    /**
     * Sort key only; it has a setter but no getter, and it travels last in the Parcel.
     */
    private int level;

    public CDevice() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected CDevice(Parcel in) {
        did = in.readString();
        model = in.readString();
        name = in.readString();
        // Each boolean travels as one byte, and any non-zero byte reads back as true.
        online = in.readByte() != 0;
        own = in.readByte() != 0;
        address = in.readString();
        userId = in.readString();
        // Firmware is read with its own class loader so the nested Parcelable can be resolved on
        // the receiving side; a firmware written as null comes back as null.
        firmware = in.readParcelable(Firmware.class.getClassLoader());
        level = in.readInt();
    }

    /**
     * Android finds this field by name to rebuild the class from a Parcel, so it has to stay
     * public static final and be called CREATOR.
     */
    public static final Creator<CDevice> CREATOR = new Creator<CDevice>() {
        @Override
        public CDevice createFromParcel(Parcel in) {
            return new CDevice(in);
        }

        @Override
        public CDevice[] newArray(int size) {
            return new CDevice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read in the constructor at the same position, or
        // every field after it is misread.
        dest.writeString(did);
        dest.writeString(model);
        dest.writeString(name);
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeByte((byte) (own ? 1 : 0));
        dest.writeString(address);
        dest.writeString(userId);
        dest.writeParcelable(firmware, flags);
        dest.writeInt(level);
    }

    /**
     * Lower level first; equal levels keep their relative order in a stable sort.
     */
    @Override
    public int compareTo(CDevice o) {
        // Plain comparisons keep the sign right even for extreme levels, where a subtraction could
        // overflow; e.g. 3 against 999 gives -1, and 999 against 999 gives 0.
        if (level < o.level) {
            return -1;
        }
        return level == o.level ? 0 : 1;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOwn() {
        return own;
    }

    public void setOwn(boolean own) {
        this.own = own;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Firmware getFirmware() {
        return firmware;
    }

    public void setFirmware(Firmware firmware) {
        this.firmware = firmware;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
