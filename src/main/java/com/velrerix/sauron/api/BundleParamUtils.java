/*
 * Helpers for moving values into and out of transport Params: unwrapping a Bundle from a received
 * Param, and building a Param that carries a timeout raised to a floor.
 */
package com.velrerix.sauron.api;

import android.os.Bundle;

import com.ubtech.utilcode.utils.LogUtils;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.transport.message.Param;

public class BundleParamUtils {
    public static final String TAG = "BundleParamUtils";

    public static Bundle getBundle(Param param) {
        return tryGetBundle(param, false);
    }

    /**
     * Returns null when the Param does not hold a parcelable Bundle. The tips flag only decides
     * whether that failure is logged, and getBundle passes false, so there it is silent. The class
     * loader is set from the Param's own class so that parcelables inside the Bundle can be read.
     */
    public static Bundle tryGetBundle(Param param, boolean tips) {
        Bundle bundle = null;
        try {
            ParcelableParam<Bundle> parcelableParam = ParcelableParam.from(param, Bundle.class);
            bundle = parcelableParam.getParcelable();
            bundle.setClassLoader(param.getClass().getClassLoader());
        } catch (ParcelableParam.InvalidParcelableParamException e) {
            if (tips) {
                LogUtils.w(TAG, "from Param fail", e);
            }
            bundle = null;
        }
        return bundle;
    }

    public static Param buildTimeOutParam(long timeout) {
        return buildTimeOutParam(timeout, 7);
    }

    /**
     * Values below minLimit are raised to it, never rejected. With the one-argument form, 3
     * becomes 7 while 10 stays 10.
     */
    public static Param buildTimeOutParam(long timeout, long minLimit) {
        if (timeout < minLimit) {
            LogUtils.w(TAG, "timeout(%d) is less then minLimit(%d) , will be ignore ,and set to minLimit(%d)",
                    timeout, minLimit, minLimit);
            timeout = minLimit;
        }
        return new ParcelableParamBuilder().putLong(ParamKeys.COMMON_TIMEOUT, timeout).build();
    }
}
