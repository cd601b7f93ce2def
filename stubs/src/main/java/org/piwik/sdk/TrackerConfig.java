// Stand-in for the Piwik SDK: the address and site of a tracker (nothing is sent there).
package org.piwik.sdk;

public class TrackerConfig {
    private final String apiUrl;
    private final int siteId;

    private TrackerConfig(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public static TrackerConfig createDefault(String apiUrl, int siteId) {
        return new TrackerConfig(apiUrl, siteId);
    }

    @Override
    public String toString() {
        return apiUrl + "#" + siteId;
    }
}
