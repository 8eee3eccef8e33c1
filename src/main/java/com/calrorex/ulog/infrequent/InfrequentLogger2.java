/*
 * Wraps each AndroidLogger call in a gate that drops a line identical to the previous one when it
 * comes within a second. All six overrides build a key from level, message and throwable and ask
 * one synchronized check, which keeps the last key and its time.
 */
package com.calrorex.ulog.infrequent;

import android.os.SystemClock;

import com.calrorex.ulog.logger.android.AndroidLogger;

/**
 * An AndroidLogger that drops a line equal to the one it logged last (same level, message and
 * throwable text) when it comes again within INTERVAL_MS. Any other line is logged at once, so
 * only bursts of the same line are thinned out.
 */
public class InfrequentLogger2 extends AndroidLogger {

    /**
     * Repeats of the last line within this many milliseconds are dropped.
     */
    static final long INTERVAL_MS = 1000;

    /**
     * Both fields are read and written only inside the synchronized shouldLog.
     */
    private String mLastLine;
    private long mLastTime;

    public InfrequentLogger2(String tag) {
        super(tag);
    }

    /**
     * True when the line should be written; records it as the last line then.
     */
    private synchronized boolean shouldLog(char level, String msg, Throwable tr) {
        // A null message becomes "null" and a null throwable "". A throwable is compared by its
        // toString, so two distinct exceptions with the same class and message count as the same
        // line.
        String line = level + "|" + msg + "|" + (tr == null ? "" : tr.toString());
        long now = SystemClock.elapsedRealtime();
        // Dropped repeats do not move mLastTime: a line sent at 0, 600 and 1200 ms is written at
        // 0, dropped at 600 and written again at 1200.
        if (line.equals(mLastLine) && now - mLastTime < INTERVAL_MS) {
            return false;
        }

        mLastLine = line;
        mLastTime = now;
        return true;
    }

    @Override
    public void v(String msg) {
        if (shouldLog('V', msg, null)) {
            super.v(msg);
        }
    }

    @Override
    public void i(String msg) {
        if (shouldLog('I', msg, null)) {
            super.i(msg);
        }
    }

    @Override
    public void w(String msg) {
        if (shouldLog('W', msg, null)) {
            super.w(msg);
        }
    }

    @Override
    public void w(Throwable tr) {
        if (shouldLog('W', null, tr)) {
            super.w(tr);
        }
    }

    @Override
    public void w(Throwable tr, String msg) {
        if (shouldLog('W', msg, tr)) {
            super.w(tr, msg);
        }
    }

    @Override
    public void e(Throwable tr) {
        if (shouldLog('E', null, tr)) {
            super.e(tr);
        }
    }
}
