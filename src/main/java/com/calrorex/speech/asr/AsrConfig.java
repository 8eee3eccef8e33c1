/*
 * Holds ASR settings: public static flags and constants read across the speech code, and a lazily
 * built single instance. The instance caches the QUA string and keeps the multi-conversation flag
 * read from the "avsconfig" preferences file. refreshConfig reads that file through
 * AsrUtils.getContext(). setEndPoint writes to it through the context passed to getInstance.
 */
package com.calrorex.speech.asr;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class AsrConfig {

    /**
     * productId
     */
    public static final String PRODUCT_ID = "YOUR_PRODUCT_ID";

    private static final String SP_FILE = "avsconfig";
    private static final String ENDPOINT_KEY = "endPoint";
    private static final String MULTICONVERSATION_KEY = "multi_conversation";
    /**
     * Used by refreshConfig when the preferences hold no multi-conversation entry.
     */
    private static boolean MULTICONVERSATION_DEFAULT_VALUE = true;

    private static final String DEV_TEST = "https://tvstest.html5.qq.com";
    private static final String GRAY_TEST = "https://tvsexp.html5.qq.com";
    private static final String RELEASE_TEST = "https://tvs.html5.qq.com";

    public static final String TVS_DEV = "dev";
    public static final String TVS_GRAY = "gray";
    public static final String TVS_RELEASE = "release";


    //qua generate
    private static final String baseQUA = "QV=3&PL=ADR&PR=TVS&VE=GA&VN=TODO&PP=com.tencent.ai.tvs&DE=SPEAKER";
    private static final String TVS_VN_VERSION = "1.0.0.0";

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_APP_SECRETE = "YOUR_WX_APP_SECRET";

    public static final String TAG = "AsrConfig";
    public static boolean forbidenStandby = false;

    public static final String TVS_ENVIRONMENT_KEY = "ubt.tvs.environment.key";

    public static String DEFAULT_AUDIO_TYPE = "AUDIO_L16_RATE_16000_CHANNELS_1";
    /**
     * Starts as DEFAULT_AUDIO_TYPE; it is public, static and not final, so any caller can change
     * it for the whole process.
     */
    public static String AUDIO_TYPE = DEFAULT_AUDIO_TYPE;


    public static float vadSense = 1.0f;
    public static float vadSilentTime = 500.0f;

    public enum VadMode {
        ONLY_CLOUD,
        ONLY_LOCAL,
        CLOUD_LOCAL,
        NONE
    }

    public static boolean speakPlayActionFlag = true;
    public static boolean needShakeHead = true;
    public static boolean enableOfflineRecognize = false;
    public static boolean enableOneshot = true;
    public static boolean weinaDoubleBuffer = true;
    /**
     * Public static and mutable, like the flags above, so a change is seen process-wide.
     */
    public static VadMode vadMode = VadMode.CLOUD_LOCAL;



    private Context context;
    private String qua;

    public static final boolean isDevEnvironmentDefault = false;

    private static AsrConfig sInstance;

    private String endPoint ;





    /**
     * Reads preferences straight away, so AsrUtils.getContext() must be usable before the first
     * getInstance call.
     */
    private AsrConfig(Context context) {
        this.context = context;
        refreshConfig();
    }

    public synchronized String getQUA(){
        if(TextUtils.isEmpty(qua)){
            qua = baseQUA.replace("TODO", TVS_VN_VERSION);
            Log.d(TAG,"getQUA---qua = " + qua);
        }
        return qua;
    }


    /**
     * Only the context from the first call is kept; arguments to later calls are ignored.
     */
    public static AsrConfig getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AsrConfig.class) {
                if (sInstance == null) {
                    sInstance = new AsrConfig(context);
                }
            }
        }
        return sInstance;
    }



    private boolean enableMultiConversation = true;

    public static final boolean allowWakeupInAsr = true;
    public static final boolean needPowerOff = true;


    public boolean isEnableMultiConversation() {
        return enableMultiConversation;
    }

    public void refreshConfig(){
        final Context context = AsrUtils.getContext();
        // Mode 0 is Context.MODE_PRIVATE; call this again to pick up a flag written to the file
        // after construction.
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, 0);
        enableMultiConversation = sp.getBoolean(MULTICONVERSATION_KEY, MULTICONVERSATION_DEFAULT_VALUE);
    }


    private static int segmentSize = 0;
    public static int getAudioSegmentSize() {
        // Always returns 160.
        return 160;
    }

    public void setEndPoint(final String endPoint){
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, 0);
        // commit() writes synchronously and blocks until the value is stored, unlike apply().
        sp.edit().putString(ENDPOINT_KEY, endPoint).commit();
    }

    public static String getPayloadProfile() {
        return "FAR_FIELD";
    }
}
