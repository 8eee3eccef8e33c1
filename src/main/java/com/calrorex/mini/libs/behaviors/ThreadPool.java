/*
 * Lazily creates one shared scheduled executor with a single core thread. The holder class delays
 * construction until the first getInstance call, and rejected tasks are silently discarded.
 */
package com.calrorex.mini.libs.behaviors;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

final class ThreadPool extends ScheduledThreadPoolExecutor {

    private static final class InstanceHolder {
        private static final ThreadPool INSTANCE = new ThreadPool();
    }

    private ThreadPool() {
        //只有一个线程
        super(1, new ThreadPoolExecutor.DiscardPolicy());
    }
    static ThreadPool getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
