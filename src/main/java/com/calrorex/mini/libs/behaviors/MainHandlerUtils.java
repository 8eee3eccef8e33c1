/*
 * Static helpers that hand a Runnable to the main thread's message queue, either right away or
 * after a delay in milliseconds.
 */
package com.calrorex.mini.libs.behaviors;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main (UI) thread. Tasks are always posted to the main looper, never run
 * inline, so a caller on the main thread sees them only after it returns.
 */
final class MainHandlerUtils {

    private MainHandlerUtils() {
        throw new UnsupportedOperationException("U can't new MainHandlerUtils!");
    }

    static void runUITask(Runnable task) {
        // A new Handler bound to the main looper is made on every call; no handler is kept between
        // calls.
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * @param delay 延时，单位毫秒
     */
    static void runUITask(Runnable task, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delay);
    }
}
