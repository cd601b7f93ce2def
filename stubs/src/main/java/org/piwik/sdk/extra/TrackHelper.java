// Stand-in for the Piwik SDK: builders that hand each call to the log-only Tracker.
package org.piwik.sdk.extra;

import org.piwik.sdk.Tracker;

/**
 * Each builder collects its fields and, on with(), hands Tracker.track one flat text line rather
 * than the structured tracking data the Piwik SDK builds.
 */
public class TrackHelper {
    private TrackHelper() {
    }

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public Download download() {
        return new Download();
    }

    public Screen screen(String path) {
        return new Screen(path);
    }

    public Event event(String category, String action) {
        return new Event(category, action);
    }

    public Search search(String keyword) {
        return new Search(keyword);
    }

    public static class Download {
        private String identifier = "";

        public Download identifier(DownloadTracker.Extra extra) {
            identifier = extra.describe();
            return this;
        }

        /**
         * Tracks on every call, whereas the Piwik SDK by default records a download once per app
         * version.
         */
        public void with(Tracker tracker) {
            tracker.track("download " + identifier);
        }
    }

    public static class Screen {
        private final String path;
        private String title;

        Screen(String path) {
            this.path = path;
        }

        public Screen title(String title) {
            this.title = title;
            return this;
        }

        public void with(Tracker tracker) {
            tracker.track("screen " + path + " title=" + title);
        }
    }

    public static class Event {
        private final String category;
        private final String action;
        private String name;

        Event(String category, String action) {
            this.category = category;
            this.action = action;
        }

        public Event name(String name) {
            this.name = name;
            return this;
        }

        public void with(Tracker tracker) {
            tracker.track("event " + category + "/" + action + " name=" + name);
        }
    }

    public static class Search {
        private final String keyword;
        private String category;

        Search(String keyword) {
            this.keyword = keyword;
        }

        public Search category(String category) {
            this.category = category;
            return this;
        }

        public void with(Tracker tracker) {
            tracker.track("search " + keyword + " category=" + category);
        }
    }
}
