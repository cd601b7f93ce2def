// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.device.invocation;

import com.miot.common.device.Service;
import com.miot.common.property.Property;

import java.util.ArrayList;
import java.util.List;

/** The properties of one service that a listener subscribes to. */
public class PropertyInfo {
    private final Service service;
    private final List<Property> properties = new ArrayList<>();

    PropertyInfo(Service service) {
        this.service = service;
    }

    public void addProperty(Property property) {
        properties.add(property);
    }
}
