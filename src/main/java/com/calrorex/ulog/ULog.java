/*
 * Keeps one shared Logger in a volatile static, so a setup on one thread is seen by the threads
 * that log.
 */
package com.calrorex.ulog;

/**
 * The app-wide log. setup() picks the tag and the factory once, at start, and the static methods
 * write through the logger that the factory made for that tag. Messages logged before setup() are
 * dropped.
 */
public final class ULog {

    private static volatile Logger sLogger;

    private ULog() {
    }

    /**
     * A later call replaces the logger, so the last setup wins.
     */
    public static void setup(String tag, LoggerFactory factory) {
        // factory is used directly, so it must not be null.
        sLogger = factory.getLogger(tag);
    }

    public static void v(String msg) {
        // Read once into a local, so a concurrent setup cannot make the null check and the call
        // see different loggers.
        Logger logger = sLogger;
        if (logger != null) {
            logger.v(msg);
        }
    }
}
