// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.exception;

/** Checked error of the MIoT calls. */
public class MiotException extends Exception {
    public MiotException(String message) {
        super(message);
    }
}
