/*
 * Process-wide entry point for the mouth LED. It forwards every ILedController call, with the same
 * arguments, to a single MouthLedImpl created along with it. It adds no checks or state, so
 * results and listener callbacks come entirely from MouthLedImpl and LedApi.
 */
package com.calrorex.lib.mouthledapi;

import android.support.annotation.Keep;

import com.calrorex.commons.Priority;
import com.calrorex.commons.ResponseListener;

@Keep
public class MouthLedApi implements ILedController {

    /**
     * volatile makes the fully constructed instance visible to threads that read it outside the
     * lock in get().
     */
    private volatile static MouthLedApi mouthLedApi;
    private static final Object lock = new Object();
    private ILedController ledController;

    private MouthLedApi() {
        ledController = new MouthLedImpl();
    }

    public static MouthLedApi get() {
        // The unlocked check skips locking once the instance exists. The second check, under the
        // lock, stops two threads that both saw null from each building one.
        if (mouthLedApi == null) {
            synchronized (lock) {
                if (mouthLedApi == null) {
                    mouthLedApi = new MouthLedApi();
                }
            }
        }
        return mouthLedApi;
    }

    @Override
    public void turnOn(Priority pri, ResponseListener listener) {
        ledController.turnOn(pri, listener);
    }

    @Override
    public void turnOff(Priority pri, ResponseListener listener) {
        ledController.turnOff(pri, listener);
    }

    @Override
    public void startNormalModel(int color, int duration, Priority pri, ResponseListener listener) {
        ledController.startNormalModel(color, duration, pri, listener);
    }

    @Override
    public void startBreathModel(int color, int breathDuration, int duration, Priority pri, ResponseListener listener) {
        ledController.startBreathModel(color, breathDuration, duration, pri, listener);
    }

    @Override
    public void startBreathModel(int color, int duration, Priority pri, ResponseListener listener) {
        ledController.startBreathModel(color, duration, pri, listener);
    }

    @Override
    public void startBreathModel(int color, int blindToLight, int lightDuration, int lightToBlind, int gap,
                                 int duration, Priority pri, ResponseListener listener) {
        ledController.startBreathModel(color, blindToLight, lightDuration, lightToBlind,
                gap, duration, pri, listener);
    }
}
