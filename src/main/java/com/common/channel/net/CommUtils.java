/*
 * Reports whether the app is debuggable by testing the FLAG_DEBUGGABLE bit in its application info
 * flags. It logs the package name with either outcome.
 */
package com.common.channel.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class CommUtils {

    private static final String TAG = "CommUtils";

    public static boolean isDebugVersion(Context context) {
        int flags = context.getApplicationInfo().flags;
        // Masking isolates this one bit, so other flags set on the application do not affect the
        // result.
        if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // debug version
            Log.i(TAG, context.getPackageName() + " is debug version");
            return true;
        }
        // release version
        Log.i(TAG, context.getPackageName() + " is release version");
        return false;
    }
}
