// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.property;

/** Describes one device property (names, type, access). */
public class PropertyDefinition {
    private boolean notifiable;
    private boolean gettable;
    private String friendlyName;
    private String internalName;
    private DataType dataType;

    public void setNotifiable(boolean notifiable) {
        this.notifiable = notifiable;
    }

    public void setGettable(boolean gettable) {
        this.gettable = gettable;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }
}
