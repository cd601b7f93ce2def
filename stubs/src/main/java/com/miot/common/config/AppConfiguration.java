// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.config;

import com.miot.common.device.DiscoveryType;

import java.util.ArrayList;
import java.util.List;

/** The app's MIoT id, key and discovery types; the simulated cloud only keeps them. */
public class AppConfiguration {
    private Long appId;
    private String appKey;
    private List<DiscoveryType> discoveryTypes = new ArrayList<>();

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setDiscoveryTypes(List<DiscoveryType> discoveryTypes) {
        this.discoveryTypes = discoveryTypes;
    }

    @Override
    public String toString() {
        return "AppConfiguration{appId=" + appId + ", discoveryTypes=" + discoveryTypes + "}";
    }
}
