// Stand-in for the Piwik SDK: a tracker that logs and records each tracked call instead of sending it.
package org.piwik.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {
    private final TrackerConfig config;
    private final List<String> tracked = Collections.synchronizedList(new ArrayList<String>());
    private String userId;

    Tracker(TrackerConfig config) {
        this.config = config;
    }

    public Tracker setUserId(String userId) {
        this.userId = userId;
        track("userId " + userId);
        return this;
    }

    /** Logs and records one tracked call (used by TrackHelper). */
    public void track(String what) {
        String line = what + " (uid=" + userId + ")";
        tracked.add(line);
        Log.d("Piwik", config + " " + line);
    }

    /** The calls tracked so far, oldest first. */
    public List<String> getTracked() {
        synchronized (tracked) {
            return new ArrayList<>(tracked);
        }
    }
}
