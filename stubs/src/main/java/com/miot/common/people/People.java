// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.people;

/** A signed-in Xiaomi account (OAuth session). */
public class People {
    private final String accessToken;
    private final String userId;
    private final Long expiresIn;
    private final String macKey;
    private final String macAlgorithm;

    People(String accessToken, String userId, Long expiresIn, String macKey, String macAlgorithm) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.expiresIn = expiresIn;
        this.macKey = macKey;
        this.macAlgorithm = macAlgorithm;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
