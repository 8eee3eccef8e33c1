// Replacement of the outside utility library the code imports as "...utilcode.utils": only the
// members the SDK calls.
package com.ubtech.utilcode.utils;

import android.content.Context;

/**
 * Gives the application context. The SDK never calls an init method, so the context is looked
 * up on every call from the process's ActivityThread (a hidden platform class, reached by
 * reflection; Robolectric sets it up as well).
 */
public final class Utils {

    private Utils() {
    }

    /**
     * @return the current application, or null if the process has none yet
     */
    public static Context getContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Context) activityThread.getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot reach the application context", e);
        }
    }
}
