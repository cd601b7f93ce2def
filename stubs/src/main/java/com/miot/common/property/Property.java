// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.property;

/** A property built from its definition. */
public class Property {
    private final PropertyDefinition definition;

    public Property(PropertyDefinition definition) {
        this.definition = definition;
    }
}
