package com.common.channel.security;

import com.common.channel.security.utils.MD5Utils;

/**
 * internal auth
 */
public class Auth {

    private static final String TAG = "Auth";

    /**
     * ALGORITHM : md5( salt + sourceStr ), 32 bit
     *
     * @param srcStr 前台传入的字符串
     * @return
     */
    public static String getSignature(String srcStr) {
        // The salt goes before the input. Changing it changes every signature produced.
        return MD5Utils.md5("YOUR_SIGNATURE_SALT" + srcStr, 32);
    }

}
