package com.fenlalia.app.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared thread pools for background work that is not network (e.g. decoding video frames).
 */
public class ThreadPoolProxyFactory {

    private static ThreadPoolProxy normalThreadPoolProxy;

    /**
     * The general pool: 3 threads, tasks queued in order.
     */
    public static synchronized ThreadPoolProxy getNormalThreadPoolProxy() {
        if (normalThreadPoolProxy == null) {
            normalThreadPoolProxy = new ThreadPoolProxy(3);
        }
        return normalThreadPoolProxy;
    }

    public static class ThreadPoolProxy implements Executor {
        private final ThreadPoolExecutor executor;

        ThreadPoolProxy(int threads) {
            executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
            // Idle threads end, so the pool costs nothing while unused.
            executor.allowCoreThreadTimeOut(true);
        }

        @Override
        public void execute(Runnable task) {
            executor.execute(task);
        }
    }
}
