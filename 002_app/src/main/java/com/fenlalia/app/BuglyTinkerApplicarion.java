package com.fenlalia.app;

import android.content.Context;

import com.tencent.tinker.loader.app.TinkerApplication;

/**
 * The manifest's Application. Tinker's shell: all start-up work is done by the delegate
 * {@link TokitApplication}, which this class creates and forwards every call to.
 * {@link #context} is the application context read across the app.
 */
public class BuglyTinkerApplicarion extends TinkerApplication {

    /**
     * Tinker's ShareConstants.TINKER_ENABLE_ALL (dex, library and resource patches).
     */
    private static final int TINKER_ENABLE_ALL = 0x7;

    public static Context context;

    public BuglyTinkerApplicarion() {
        super(TINKER_ENABLE_ALL, "com.fenlalia.app.TokitApplication",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Set before the delegate's onBaseContextAttached runs, which happens inside super.
        context = this;
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        context = this;
        super.onCreate();
    }
}
