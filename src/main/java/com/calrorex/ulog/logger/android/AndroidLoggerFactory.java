/*
 * Implements LoggerFactory by returning a new AndroidLogger for the given tag on every call, with
 * no caching.
 */
package com.calrorex.ulog.logger.android;

import com.calrorex.ulog.Logger;
import com.calrorex.ulog.LoggerFactory;

public class AndroidLoggerFactory implements LoggerFactory {
    @Override
    public Logger getLogger(String tag) {
        return new AndroidLogger(tag);
    }
}
