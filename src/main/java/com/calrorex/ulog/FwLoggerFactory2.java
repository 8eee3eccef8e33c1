/*
 * Hands out loggers for framework classes, all made by one InfrequentLoggerFactory2, so repeated
 * identical lines are throttled.
 */
package com.calrorex.ulog;

import com.calrorex.ulog.infrequent.InfrequentLoggerFactory2;

/**
 * Loggers for the SDK's own framework classes (module registry, overseas speech, microphone array).
 * They are InfrequentLogger2s, so a warning that repeats, e.g. from an event receiver, does not
 * flood the log.
 */
public final class FwLoggerFactory2 {

    /**
     * Built once at class load and shared by every getLogger call.
     */
    private static final LoggerFactory FACTORY = new InfrequentLoggerFactory2();

    private FwLoggerFactory2() {
    }

    public static Logger getLogger(String tag) {
        return FACTORY.getLogger(tag);
    }
}
