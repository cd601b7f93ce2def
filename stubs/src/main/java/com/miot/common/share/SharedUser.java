// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.share;

/** An account a device of the logged-in user is shared with. */
public class SharedUser {
    private final String userId;
    private final String userName;
    private final String icon;
    private final ShareStatus status;

    public SharedUser(String userId, String userName, String icon, ShareStatus status) {
        this.userId = userId;
        this.userName = userName;
        this.icon = icon;
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getIcon() {
        return icon;
    }

    public ShareStatus getStatus() {
        return status;
    }
}
