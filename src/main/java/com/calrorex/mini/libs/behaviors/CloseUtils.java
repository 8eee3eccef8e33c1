/*
 * Static helper that closes any number of streams without the caller handling IOException; the
 * private constructor throws, so the class is never instantiated.
 */
package com.calrorex.mini.libs.behaviors;

import java.io.Closeable;
import java.io.IOException;

/**
 * 关闭流的工具类
 */
final class CloseUtils {

    private CloseUtils() {
        throw new UnsupportedOperationException("U can't new CloseUtils!");
    }

    /**
     * Closes each non-null stream; an IOException on close is ignored.
     */
    static void closeIOQuietly(Closeable... closeables) {
        // A null array, as from a single null argument, does nothing.
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
