/*
 * Initializes Master with the given context and keeps the application context in a static field,
 * for later lookup through getContext.
 */
package com.calrorex.mini;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Keep;

import com.calrorex.master.Master;

@Keep
public final class SDKInit {
    private SDKInit() {
    }

    @SuppressLint("StaticFieldLeak")
    private static Context mContext;

    public static void initialize(Context context) {
        Master.initialize(context);
        mContext = context.getApplicationContext();
    }

    /**
     * Returns null until initialize has run.
     */
    public static Context getContext() {
        return mContext;
    }

}
