// Stand-in for the Piwik SDK: makes log-only trackers.
package org.piwik.sdk;

import android.content.Context;

public class Piwik {
    private static Piwik sInstance;

    private Piwik() {
    }

    public static synchronized Piwik getInstance(Context context) {
        if (sInstance == null) sInstance = new Piwik();
        return sInstance;
    }

    /**
     * Trackers made here only log and record each call, whereas the Piwik SDK's trackers send the
     * calls to the configured server.
     */
    public Tracker newTracker(TrackerConfig config) {
        return new Tracker(config);
    }
}
