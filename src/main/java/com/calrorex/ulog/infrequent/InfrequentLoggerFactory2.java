/*
 * Implements LoggerFactory by building a fresh InfrequentLogger2 for every tag requested, with no
 * caching.
 */
package com.calrorex.ulog.infrequent;

import com.calrorex.ulog.Logger;
import com.calrorex.ulog.LoggerFactory;

public class InfrequentLoggerFactory2 implements LoggerFactory {
    @Override
    public Logger getLogger(String tag) {
        return new InfrequentLogger2(tag);
    }
}
