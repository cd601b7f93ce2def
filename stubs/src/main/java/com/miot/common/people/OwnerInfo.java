// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.people;

/** The account that owns a device. */
public class OwnerInfo {
    private final String userId;
    private final String userName;

    public OwnerInfo(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
