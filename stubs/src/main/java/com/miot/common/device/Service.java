// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.device;

/** A device service; property subscriptions are made per service. */
public class Service {
}
