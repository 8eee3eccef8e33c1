/*
 * Provides one shared scheduled executor with a single worker thread, created lazily on the first
 * getInstance call through the holder class. DiscardPolicy silently drops rejected tasks, such as
 * those submitted after shutdown.
 */
package com.calrorex.mini.libs.scenes;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

final class ThreadPool extends ScheduledThreadPoolExecutor {
    private ThreadPool() {
        super(1, new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * Thread pool instance
     *
     * @return the shared single-thread pool
     */
    static ThreadPool getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final ThreadPool INSTANCE = new ThreadPool();
    }
}
