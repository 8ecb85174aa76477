package com.valletra.sdk.litego;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs background tasks on one thread pool shared by all instances; idle threads end after a
 * minute.
 */
public class SmartExecutor {
    /**
     * Core and maximum size are both the processor count, and the queue has no bound, so extra
     * tasks wait instead of adding threads.
     */
    private static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
            Runtime.getRuntime().availableProcessors(), Runtime.getRuntime().availableProcessors(),
            60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    static {
        // Core threads end after 60 s idle too, so an idle pool holds no threads.
        threadPool.allowCoreThreadTimeOut(true);
    }

    public static ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }
}
