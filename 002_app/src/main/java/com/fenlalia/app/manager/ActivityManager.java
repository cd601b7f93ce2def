package com.fenlalia.app.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenlalia.app.BuglyTinkerApplicarion;
import com.fenlalia.app.bean.UserInfo;
import com.fenlalia.app.ui.MainActivity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps track of the app's activities (registered as the Application's lifecycle callbacks):
 * how many are resumed, the last one resumed, and the live ones, so the login flow can be closed
 * when it ends.
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {

    /**
     * The screens of the login flow, closed by {@link #loginEnd()}.
     */
    private static final Set<String> LOGIN_ACTIVITIES = new HashSet<>(Arrays.asList(
            "com.fenlalia.app.ui.login.LoginActivity",
            "com.fenlalia.app.ui.login.BindLoginActivity"));

    private static ActivityManager instance;

    /**
     * The number of activities between onResume and onPause: 0 while the app is in the
     * background.
     */
    public int resumeCount;
    /**
     * The activity resumed last.
     */
    public SoftReference<Activity> resumeActivity;

    private final List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * Ends the login flow after a login, registration, password reset, account bind or guest
     * entry: closes the login screens and makes sure the main screen is shown (it is started when
     * login was opened from the start-up screens, which closed themselves). A caller waiting
     * through TokitUserManager's "loginUserCallback" gets the signed-in user.
     */
    public void loginEnd() {
        boolean mainAlive = false;
        Activity login = null;
        for (Activity activity : new ArrayList<>(activities)) {
            if (LOGIN_ACTIVITIES.contains(activity.getClass().getName())) {
                login = activity;
                activity.finish();
            } else if (activity instanceof MainActivity && !activity.isFinishing()) {
                mainAlive = true;
            }
        }
        if (!mainAlive) {
            Context context = login != null ? login : BuglyTinkerApplicarion.context;
            Intent intent = new Intent(context, MainActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        TokitUserManager userManager = TokitUserManager.getInstance();
        TokitUserManager.UserCallback callback = userManager.getUserCallback("loginUserCallback");
        UserInfo userInfo = userManager.getUserInfo();
        if (callback != null && userInfo != null) {
            userManager.putUserCallback("loginUserCallback", null);
            callback.onSuccess(userInfo);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumeCount++;
        resumeActivity = new SoftReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumeCount > 0) {
            resumeCount--;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        if (resumeActivity != null && resumeActivity.get() == activity) {
            resumeActivity = null;
        }
    }
}
