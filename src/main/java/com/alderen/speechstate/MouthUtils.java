/*
 * Both methods are fire-and-forget. They return at once, and one shared listener only logs a
 * refusal or failure, so callers never learn whether the mouth LED changed. Calling normalMouthLed
 * after ttsMouthLed asks for a steady mouth in place of the breath.
 */
package com.alderen.speechstate;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.Log;

import com.calrorex.commons.Priority;
import com.calrorex.commons.ResponseListener;
import com.calrorex.lib.mouthledapi.MouthLedApi;

/**
 * Switches the mouth LED for speech: it breathes while the robot speaks and goes back to the plain
 * lit mouth afterwards. Both go through MouthLedApi at NORMAL priority, so a stronger holder of
 * the mouth LED wins; a refusal or failure is only logged.
 */
public class MouthUtils {

    private static final String TAG = "MouthUtils";

    /** The mouth's own colour, the one MouthLedApi.turnOn lights. */
    private static final int MOUTH_COLOR = Color.argb(0, 255, 255, 255);

    /** One breath while speaking, in ms: quicker than the LED's default 2000 ms breath. */
    private static final int TTS_BREATH_DURATION = 600;

    /**
     * How long the speaking breath may last, in ms. It is longer than any one TTS sentence, and
     * normalMouthLed() ends it when the TTS ends.
     */
    private static final int TTS_DURATION = 60 * 1000;

    /**
     * Keeps no per-call state, so one instance serves both methods. Success does nothing.
     */
    private static final ResponseListener<Void> LOG_FAILURE = new ResponseListener<Void>() {
        @Override
        public void onResponseSuccess(Void data) {
        }

        @Override
        public void onFailure(int errCode, @NonNull String reason) {
            Log.w(TAG, "mouth led failed: " + errCode + ", " + reason);
        }
    };

    private MouthUtils() {
    }

    /**
     * 说话时嘴巴灯呼吸
     */
    public static void ttsMouthLed() {
        // The arguments are colour, one breath in ms, then the whole run in ms. With 600 and
        // 60000, the run allows at most 100 breaths.
        MouthLedApi.get().startBreathModel(MOUTH_COLOR, TTS_BREATH_DURATION, TTS_DURATION,
                Priority.NORMAL, LOG_FAILURE);
    }

    /**
     * 嘴巴灯恢复常亮
     */
    public static void normalMouthLed() {
        // Takes no colour. The steady light is whatever MouthLedApi.turnOn shows.
        MouthLedApi.get().turnOn(Priority.NORMAL, LOG_FAILURE);
    }
}
