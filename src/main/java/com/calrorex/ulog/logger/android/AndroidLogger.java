/*
 * Forwards each Logger call straight to android.util.Log under the tag given at construction, with
 * no filtering.
 */
package com.calrorex.ulog.logger.android;

import android.util.Log;

import com.calrorex.ulog.Logger;

/**
 * Writes every message to android.util.Log under its tag, at the level of the method called.
 */
public class AndroidLogger implements Logger {

    private final String mTag;

    public AndroidLogger(String tag) {
        mTag = tag;
    }

    @Override
    public void v(String msg) {
        Log.v(mTag, msg);
    }

    @Override
    public void i(String msg) {
        Log.i(mTag, msg);
    }

    @Override
    public void w(String msg) {
        Log.w(mTag, msg);
    }

    @Override
    public void w(Throwable tr) {
        // Throwable-only form: Log gets the throwable and no separate message.
        Log.w(mTag, tr);
    }

    @Override
    public void w(Throwable tr, String msg) {
        Log.w(mTag, msg, tr);
    }

    @Override
    public void e(Throwable tr) {
        // The throwable's text doubles as the message, so a null tr logs "null".
        Log.e(mTag, String.valueOf(tr), tr);
    }
}
