/*
 * Builds ids from a five-character UUID prefix fixed at class load, a dash, and an atomic counter
 * whose first value is 1.
 */
package com.common.channel.net;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * IdGenerator
 */
public class IdGenerator {

    private static AtomicLong sGlobalId = new AtomicLong(0);
    private static final String PREFIX = UUID.randomUUID().toString().substring(0, 5) + "-";

    public static String nextId() {
        return PREFIX + sGlobalId.incrementAndGet();
    }
}
