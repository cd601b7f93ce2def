// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.device.firmware;

/** A device's firmware versions and the progress of a running upgrade (0..100). */
public class MiotFirmware {
    private final String currentVersion;
    private final String latestVersion;
    private final String description;
    private final int otaProgress;

    public MiotFirmware(String currentVersion, String latestVersion, String description, int otaProgress) {
        this.currentVersion = currentVersion;
        this.latestVersion = latestVersion;
        this.description = description;
        this.otaProgress = otaProgress;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getDescription() {
        return description;
    }

    public int getOtaProgress() {
        return otaProgress;
    }
}
