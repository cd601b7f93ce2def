// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.people;

/** Builds People from an OAuth result. */
public final class PeopleFactory {
    private PeopleFactory() {
    }

    public static People createOauthPeople(String accessToken, String userId, Long expiresIn,
                                           String macKey, String macAlgorithm) {
        return new People(accessToken, userId, expiresIn, macKey, macAlgorithm);
    }
}
