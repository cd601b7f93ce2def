// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.share;

/** State of a device share. */
public enum ShareStatus {
    pending, accept, reject
}
