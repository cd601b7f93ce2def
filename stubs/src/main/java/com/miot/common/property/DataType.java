// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.property;

/** Value type of a property. */
public enum DataType {
    STRING
}
