package com.fenlalia.core.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the live activities (BaseActivity adds itself in onCreate and removes itself in
 * onDestroy), so all of them can be closed at once, e.g. on logout.
 */
public class CloseAllManager {

    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        if (!ACTIVITIES.contains(activity)) {
            ACTIVITIES.add(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        ACTIVITIES.remove(activity);
    }

    /**
     * Finishes every registered activity. An activity started just before this call is created
     * later, so it stays open.
     */
    public static synchronized void finishAll() {
        // A copy, since finishing leads to removeActivity.
        for (Activity activity : new ArrayList<>(ACTIVITIES)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        ACTIVITIES.clear();
    }
}
