// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.model;

import com.miot.common.exception.MiotException;

/** Raised when a device model cannot be built or registered. */
public class DeviceModelException extends MiotException {
    public DeviceModelException(String message) {
        super(message);
    }
}
