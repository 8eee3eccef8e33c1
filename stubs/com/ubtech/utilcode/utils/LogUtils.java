// Replacement of the outside utility library the code imports as "...utilcode.utils": only the
// members the SDK calls. Logs go to android.util.Log.
package com.ubtech.utilcode.utils;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * Logging in the callers' form: element 0 is the tag, element 1 the message or a format, and the
 * rest are format arguments, except a last Throwable, which is logged with its stack trace.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void d(Object... contents) {
        log(Log.DEBUG, contents);
    }

    public static void w(Object... contents) {
        log(Log.WARN, contents);
    }

    private static void log(int level, Object[] contents) {
        String tag = contents.length > 0 ? String.valueOf(contents[0]) : "LogUtils";
        int end = contents.length;
        Throwable tr = null;
        if (end > 2 && contents[end - 1] instanceof Throwable) {
            tr = (Throwable) contents[end - 1];
            end--;
        }
        String msg = end > 1 ? String.valueOf(contents[1]) : "";
        // A message without arguments is logged as written, even if it holds '%' patterns.
        if (end > 2) {
            Object[] args = Arrays.copyOfRange(contents, 2, end);
            try {
                msg = String.format(msg, args);
            } catch (IllegalFormatException e) {
                msg = msg + " " + Arrays.toString(args);
            }
        }
        if (level == Log.WARN) {
            Log.w(tag, msg, tr);
        } else {
            Log.d(tag, msg, tr);
        }
    }
}
