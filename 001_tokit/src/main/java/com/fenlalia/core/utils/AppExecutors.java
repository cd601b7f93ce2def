package com.fenlalia.core.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Shared executors: the main thread, and a pool of 3 threads for network work.
 */
public class AppExecutors {

    private static AppExecutors sInstance;

    private final Executor mainThread;
    private final Executor networkIO;

    private AppExecutors() {
        mainThread = new MainThreadExecutor();
        networkIO = Executors.newFixedThreadPool(3);
    }

    public static synchronized AppExecutors getInstance() {
        if (sInstance == null) {
            sInstance = new AppExecutors();
        }
        return sInstance;
    }

    /**
     * Runs each task on the main thread, posted to the main looper.
     */
    public Executor mainThread() {
        return mainThread;
    }

    public Executor networkIO() {
        return networkIO;
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mainThreadHandler.post(command);
        }
    }
}
