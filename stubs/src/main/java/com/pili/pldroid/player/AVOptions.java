// Stand-in for the PLDroidPlayer SDK (com.pili.pldroid.player), written from this project's callers.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

/** Player options by name (such as "timeout" in ms); the stand-in player keeps them only. */
public class AVOptions {
    private final Map<String, Integer> integers = new HashMap<>();

    public void setInteger(String key, int value) {
        integers.put(key, value);
    }
}
