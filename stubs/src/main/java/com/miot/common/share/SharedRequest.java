// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.share;

import com.miot.common.abstractdevice.AbstractDevice;

/** A device another account shared with the logged-in one; set the status and reply to answer it. */
public class SharedRequest {
    private final AbstractDevice sharedDevice;
    private final String senderName;
    private ShareStatus shareStatus;

    public SharedRequest(AbstractDevice sharedDevice, String senderName, ShareStatus shareStatus) {
        this.sharedDevice = sharedDevice;
        this.senderName = senderName;
        this.shareStatus = shareStatus;
    }

    public AbstractDevice getSharedDevice() {
        return sharedDevice;
    }

    public String getSenderName() {
        return senderName;
    }

    public ShareStatus getShareStatus() {
        return shareStatus;
    }

    public void setShareStatus(ShareStatus shareStatus) {
        this.shareStatus = shareStatus;
    }
}
